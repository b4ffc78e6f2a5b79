/*
 * Keeps the certificates of the RSA provider (PkiCertificates) and the GOST provider (GostCrypto),
 * grouped by type name and then by alias, and loads them on first use. Both public methods treat
 * an empty map as not yet loaded, so the first call fetches from both providers; once filled, the
 * map is never refreshed. getAliasesByType lists the aliases per type, while getCertificate looks
 * an alias up across all types.
 */
package es.zensavia.transport.resources;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import es.zensavia.transport.pki.PkiCertificates;

import lombok.SneakyThrows;

import ru.branora.crypto.GostCrypto;

public final class CertificateStore
{
    /**
     * Maps the type name, RSA or ГОСТ, to a map of alias to X509Certificate.
     */
    private static Map certificates;
    
    public static Map getAliasesByType() {
        if (CertificateStore.certificates.isEmpty()) {
            loadCertificates();
        }
        // A new map of new lists is built, so callers get alias names only and never the
        // certificates or the stored maps.
        final Map types = new HashMap();
        for (final String type : (Set<String>)CertificateStore.certificates.keySet()) {
            final List aliases = new ArrayList();
            for (String alias : (Set<String>)((Map)CertificateStore.certificates.get(type)).keySet()) {
                aliases.add(alias);
            }
            types.put(type, (Object)aliases);
        }
        return types;
    }
    
    public static X509Certificate getCertificate(final String alias) {
        if (CertificateStore.certificates.isEmpty()) {
            loadCertificates();
        }
        X509Certificate cert = null;
        // Types are searched in HashMap order, so if both providers report the same alias, which
        // certificate comes back is not fixed.
        for (final Map aliases : (Collection<Map>)CertificateStore.certificates.values()) {
            if (aliases.containsKey(alias)) {
                cert = (X509Certificate)aliases.get(alias);
                break;
            }
        }
        if (cert == null) {
            // An unknown alias ends in IllegalArgumentException rather than a null return.
            throw new IllegalArgumentException("Нет сертификата с алиасом: [" + alias + "]");
        }
        return cert;
    }
    
    /**
     * Each type holds exactly one alias, the one its provider currently reports. The types are
     * kept only when both providers load, so a failed load is tried again on the next call.
     */
    @SneakyThrows
    private static Map loadCertificates() {
        // Lombok's SneakyThrows lets checked exceptions from the providers reach callers of the
        // public methods without being declared.
        final Map loaded = new HashMap();
        final Map aliases = new HashMap();
        final PkiCertificates pki = PkiCertificates.getInstance();
        aliases.put(pki.getAlias(), pki.getCertificate());
        loaded.put("RSA", aliases);
        final Map aliases2 = new HashMap();
        final GostCrypto gost = GostCrypto.getInstance();
        aliases2.put(gost.getAlias(), gost.getCertificate());
        loaded.put("ГОСТ", aliases2);
        CertificateStore.certificates = loaded;
        return CertificateStore.certificates;
    }
    
    static {
        CertificateStore.certificates = new HashMap();
    }
}
