package es.zensavia.transport.key;

import java.io.File;
import java.io.IOException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the RSA key on the hardware token through the PKCS#11 provider. A wrong PIN ends in an
 * IllegalStateException caused by an IOException, a missing token in one caused by a
 * KeyStoreException.
 */
public class KeyMaster {
    private static final Logger log = LoggerFactory.getLogger(KeyMaster.class);

    private static final KeyMaster instance = new KeyMaster();

    private File pkcs11ConfigFile;
    private char[] keystorePassword;
    private char[] keyPassword;
    private String keyAlias;

    private Provider privateKeyProvider;
    private KeyStore keyStore;
    private PrivateKey privateKey;
    private X509Certificate certificate;

    public static KeyMaster getInstance() {
        return instance;
    }

    public void setPKCS11ConfigFile(File pkcs11ConfigFile) {
        this.pkcs11ConfigFile = pkcs11ConfigFile;
    }

    public void setKeystorePassword(char[] keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    public void setKeyPassword(char[] keyPassword) {
        this.keyPassword = keyPassword;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public Provider getPrivateKeyProvider() {
        return privateKeyProvider;
    }

    private Provider createProvider() {
        if (pkcs11ConfigFile == null) {
            throw new ProviderException("PKCS#11 configuration is not set");
        }
        Provider provider = Security.getProvider("SunPKCS11");
        if (provider == null) {
            throw new ProviderException("SunPKCS11 provider is not available");
        }
        return provider.configure(pkcs11ConfigFile.getAbsolutePath());
    }

    public void initByPKCS11KeyStore() {
        Provider provider = createProvider();
        try {
            KeyStore store = KeyStore.getInstance("PKCS11", provider);
            store.load(null, keystorePassword);
            Security.addProvider(provider);
            privateKeyProvider = provider;
            keyStore = store;
            String alias = keyAlias;
            if (alias == null) {
                List<String> aliases = getKeyAliases();
                if (aliases.isEmpty()) {
                    throw new KeyStoreException("No key found on the token");
                }
                alias = aliases.get(0);
            }
            privateKey = (PrivateKey) store.getKey(alias, keyPassword);
            certificate = (X509Certificate) store.getCertificate(alias);
            log.debug("Key [{}] loaded", alias);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> getKeyAliases() throws KeyStoreException {
        if (keyStore == null) {
            return Collections.emptyList();
        }
        return Collections.list(keyStore.aliases());
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public String getCertificateCN() {
        try {
            for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return String.valueOf(rdn.getValue());
                }
            }
        } catch (InvalidNameException e) {
            log.error("Certificate name cannot be read", e);
        }
        return null;
    }

    public void logout() throws LoginException {
        if (privateKeyProvider instanceof AuthProvider) {
            ((AuthProvider) privateKeyProvider).logout();
        }
        privateKeyProvider = null;
        keyStore = null;
    }

    /**
     * True when the token answers: a key store can be opened through the provider.
     */
    public boolean checkTokenIsInserted() {
        try {
            Provider provider = privateKeyProvider != null ? privateKeyProvider : createProvider();
            KeyStore.getInstance("PKCS11", provider);
            return true;
        } catch (KeyStoreException | ProviderException e) {
            log.debug("Token not found", e);
            return false;
        }
    }
}
