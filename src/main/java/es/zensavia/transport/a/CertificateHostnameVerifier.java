package es.zensavia.transport.a;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * Checks the host name against the DNS or IP names (or, lacking them, the common name) of the
 * peer's certificate, through httpclient's verifier.
 */
final class CertificateHostnameVerifier implements HostnameVerifier {

    private final HostnameVerifier names = new DefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return names.verify(hostname, session);
    }
}
