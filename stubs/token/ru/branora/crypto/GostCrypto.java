/*
 * Stand-in for the GOST hardware token and its native crypto library (libtranscrypt). No token is
 * present: the token's contents are read from a PKCS#12 file named by the system property
 * gost.token.keystore (password: gost.token.password). Without that property the token is empty.
 */
package ru.branora.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;

public final class GostCrypto {

    private static GostCrypto instance;
    private static String libraryPath;

    private String alias;
    private X509Certificate certificate;

    public static synchronized GostCrypto getInstance() {
        if (instance == null) {
            instance = new GostCrypto();
        }
        return instance;
    }

    /** Path of the native library; the stand-in loads nothing. */
    public static synchronized void loadLibrary(String path) {
        libraryPath = path;
    }

    public static synchronized void shutdown() {
        instance = null;
    }

    public synchronized X509Certificate getCertificate() throws GeneralSecurityException, IOException {
        if (certificate == null) {
            String path = System.getProperty("gost.token.keystore");
            if (path != null) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                char[] password = System.getProperty("gost.token.password", "").toCharArray();
                try (InputStream in = new FileInputStream(new File(path))) {
                    store.load(in, password);
                }
                for (String name : Collections.list(store.aliases())) {
                    if (store.getCertificate(name) instanceof X509Certificate) {
                        alias = name;
                        certificate = (X509Certificate) store.getCertificate(name);
                        break;
                    }
                }
            }
            if (certificate == null) {
                throw new IllegalStateException("ГОСТ хранилище не содержит подходящего сертификата");
            }
        }
        return certificate;
    }

    public synchronized String getAlias() throws GeneralSecurityException, IOException {
        getCertificate();
        return alias;
    }

    /** true when the token holds a certificate. */
    public boolean getState() {
        try {
            getCertificate();
            return true;
        } catch (GeneralSecurityException | IOException | IllegalStateException e) {
            return false;
        }
    }
}
