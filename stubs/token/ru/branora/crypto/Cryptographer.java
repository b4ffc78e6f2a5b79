/*
 * Stand-in for the GOST hardware token as seen through the native crypto provider (libtranscrypt).
 * No token is present: the one key store it offers is the PKCS#12 file named by the system property
 * gost.token.keystore (the same file GostCrypto reads). A wrong password gives a SecurityException,
 * an unknown key store id an IllegalArgumentException, as the callers expect from the token.
 */
package ru.branora.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

public class Cryptographer {

    private final String libraryPath;
    private KeyStore keyStore;
    private String selectedAlias;

    public Cryptographer() {
        this(CryptographerWrapper.getNativeCryptoLibraryPath());
    }

    /** @param libraryPath path of the native library; the stand-in loads nothing */
    public Cryptographer(String libraryPath) {
        this.libraryPath = libraryPath;
    }

    /** Ids of the key stores present: the PKCS#12 file's path, or none. */
    public String[] getAvailableKeyStores() {
        String path = System.getProperty("gost.token.keystore");
        if (path == null || !new File(path).isFile()) {
            return new String[0];
        }
        return new String[] {new File(path).getAbsolutePath()};
    }

    public void loadKeystore(String keyStoreId, char[] password) {
        File file = keyStoreId == null ? null : new File(keyStoreId);
        if (file == null || !file.isFile()) {
            throw new IllegalArgumentException("Unknown key store: " + keyStoreId);
        }
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            keyStore = store;
            selectedAlias = null;
        } catch (IOException | GeneralSecurityException e) {
            throw new SecurityException("Cannot open key store " + keyStoreId, e);
        }
    }

    public String[] getKeyAliases() {
        checkLoaded();
        try {
            List<String> aliases = Collections.list(keyStore.aliases());
            return aliases.toArray(new String[0]);
        } catch (GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }

    public void selectPrivateKey(String alias, char[] password) {
        checkLoaded();
        try {
            Key key = keyStore.getKey(alias, password);
            if (key == null) {
                throw new IllegalArgumentException("No private key: " + alias);
            }
            selectedAlias = alias;
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Cannot open private key " + alias, e);
        }
    }

    public X509Certificate getCurrentCertificate() throws IOException, CertificateException {
        checkLoaded();
        if (selectedAlias == null) {
            throw new IllegalStateException("No private key selected");
        }
        try {
            Certificate certificate = keyStore.getCertificate(selectedAlias);
            if (!(certificate instanceof X509Certificate)) {
                throw new CertificateException("No X.509 certificate for " + selectedAlias);
            }
            return (X509Certificate) certificate;
        } catch (java.security.KeyStoreException e) {
            throw new IOException(e);
        }
    }

    /** Unloads the key store. */
    public void reset() {
        keyStore = null;
        selectedAlias = null;
    }

    private void checkLoaded() {
        if (keyStore == null) {
            throw new IllegalStateException("Key store is not loaded");
        }
    }
}
