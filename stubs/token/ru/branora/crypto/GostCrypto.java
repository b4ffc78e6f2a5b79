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
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collections;

public final class GostCrypto {

    private static GostCrypto instance;
    private static String libraryPath;

    private String alias;
    private X509Certificate certificate;
    private KeyStore store;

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
                        this.store = store;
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

    /** Signs data with the token's key: the data and its signature. */
    public synchronized g a(byte[] data) throws GeneralSecurityException, IOException {
        getCertificate();
        PrivateKey key = (PrivateKey) store.getKey(alias, System.getProperty("gost.token.password", "").toCharArray());
        Signature signer = Signature.getInstance("SHA256with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm()));
        signer.initSign(key);
        signer.update(data);
        return new g(data, signer.sign());
    }

    /**
     * Signs the file origin with the token's key and writes the document to send into signed; the
     * stand-in has no container format of its own, so signed gets the data unchanged.
     */
    public g a(File origin, File signed) throws GeneralSecurityException, IOException {
        java.nio.file.Files.copy(origin.toPath(), signed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return a(java.nio.file.Files.readAllBytes(origin.toPath()));
    }
}
