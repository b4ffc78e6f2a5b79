package es.zensavia.transport.a;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Checks the host name against the DNS names (or, lacking them, the common name) of the peer's
 * certificate.
 */
final class f implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            Certificate[] chain = session.getPeerCertificates();
            if (chain.length == 0 || !(chain[0] instanceof X509Certificate)) {
                return false;
            }
            X509Certificate cert = (X509Certificate) chain[0];
            String host = hostname.toLowerCase(Locale.ROOT);
            Collection<List<?>> alternatives = cert.getSubjectAlternativeNames();
            boolean anyDns = false;
            if (alternatives != null) {
                for (List<?> entry : alternatives) {
                    if (((Integer) entry.get(0)) == 2) {
                        anyDns = true;
                        if (matches(host, ((String) entry.get(1)).toLowerCase(Locale.ROOT))) {
                            return true;
                        }
                    } else if (((Integer) entry.get(0)) == 7 && host.equals(entry.get(1))) {
                        return true;
                    }
                }
            }
            if (anyDns) {
                return false;
            }
            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName(X500Principal.RFC2253)).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())
                        && matches(host, String.valueOf(rdn.getValue()).toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        } catch (SSLPeerUnverifiedException | CertificateParsingException | InvalidNameException e) {
            return false;
        }
    }

    private static boolean matches(String host, String pattern) {
        if (pattern.startsWith("*.")) {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equals(pattern.substring(1));
        }
        return host.equals(pattern);
    }
}
