/*
 * Answers each hostname check with the JVM's default HTTPS hostname verifier, after writing a
 * debug log entry for every check.
 */
package ru.branora.keytool.a;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class LoggingHostnameVerifier implements HostnameVerifier {

    /**
     * Captured once when the class initializes, so a later
     * HttpsURLConnection.setDefaultHostnameVerifier call does not change what this verifier
     * delegates to.
     */
    private static final HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String s, SSLSession sslSession) {
        ConnectionSetup.LOG.debug(b$d.l(""));
        return platform.verify(s, sslSession);
    }
}
