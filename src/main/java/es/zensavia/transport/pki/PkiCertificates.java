package es.zensavia.transport.pki;

import java.io.File;
import java.io.IOException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA ключ и сертификат на токене, доступном через библиотеку PKCS#11 из каталога библиотек.
 */
public final class PkiCertificates {

    private static final Logger LOG = LoggerFactory.getLogger(PkiCertificates.class);

    /**
     * Использовать новую библиотеку PKCS#11 (jcPKCS11x) вместо прежней (jcPKCS11).
     */
    public static boolean useAladdin2 = false;

    private static PkiCertificates instance;

    private File libraryDir;
    private char[] keystorePassword;
    private char[] keyPassword;

    private Provider provider;
    private KeyStore keyStore;
    private String alias;
    private X509Certificate certificate;

    private PkiCertificates() {
    }

    public static synchronized PkiCertificates getInstance() {
        if (instance == null) {
            instance = new PkiCertificates();
        }
        return instance;
    }

    public void setLibraryDir(File libraryDir) {
        this.libraryDir = libraryDir;
    }

    public void setKeystorePassword(char[] keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    public void setKeyPassword(char[] keyPassword) {
        this.keyPassword = keyPassword;
    }

    /**
     * Открывает хранилище токена и выбирает первый ключ с сертификатом X.509.
     */
    public synchronized void load() throws GeneralSecurityException, IOException {
        File library = findLibrary();
        LOG.info("Загрузка RSA ключа, библиотека: {}", library);
        Provider pkcs11 = Security.getProvider("SunPKCS11")
                .configure("--name=transport\nlibrary=" + library.getAbsolutePath());
        Security.addProvider(pkcs11);
        KeyStore store = KeyStore.getInstance("PKCS11", pkcs11);
        store.load(null, keystorePassword);
        for (String name : Collections.list(store.aliases())) {
            Certificate cert = store.getCertificate(name);
            if (store.isKeyEntry(name) && cert instanceof X509Certificate) {
                provider = pkcs11;
                keyStore = store;
                alias = name;
                certificate = (X509Certificate) cert;
                LOG.debug("RSA ключ: {}", alias);
                return;
            }
        }
        Security.removeProvider(pkcs11.getName());
        throw new IllegalStateException("RSA хранилище не содержит подходящего сертификата");
    }

    private File findLibrary() {
        String[] names = useAladdin2
                ? new String[]{"jcPKCS11x.dll", "libjcPKCS11x.so.1"}
                : new String[]{"jcPKCS11.dll", "libjcPKCS11.so.1"};
        for (String name : names) {
            File file = new File(libraryDir, name);
            if (file.isFile()) {
                return file;
            }
        }
        throw new IllegalStateException("Библиотека PKCS#11 не найдена в " + libraryDir);
    }

    /**
     * Ключ на токене доступен.
     */
    public synchronized boolean checkKey() {
        try {
            return keyStore != null && keyStore.getKey(alias, keyPassword) != null;
        } catch (GeneralSecurityException e) {
            LOG.error("Ключ RSA недоступен", e);
            return false;
        }
    }

    public boolean getState() {
        return checkKey();
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public String getAlias() {
        return alias;
    }

    public KeyStore getClientKeyStore() {
        return keyStore;
    }

    /**
     * CN сертификата; null, если сертификат не загружен.
     */
    public String getCommonName() {
        if (certificate == null) {
            return null;
        }
        try {
            for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return String.valueOf(rdn.getValue());
                }
            }
        } catch (InvalidNameException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /**
     * Идентификатор ФСРАР (CN RSA сертификата); пустая строка, если сертификат не загружен.
     */
    public String getFsrarId() {
        String cn = getCommonName();
        return cn == null ? "" : cn;
    }

    /**
     * Сбрасывает загруженный ключ после ошибки токена; до новой загрузки checkKey() вернёт false.
     */
    public synchronized void reset() {
        try {
            shutdown();
        } catch (LoginException e) {
            LOG.warn("Ошибка при закрытии сессии токена", e);
        }
    }

    public synchronized void shutdown() throws LoginException {
        if (provider != null) {
            if (provider instanceof AuthProvider) {
                ((AuthProvider) provider).logout();
            }
            Security.removeProvider(provider.getName());
        }
        provider = null;
        keyStore = null;
        alias = null;
        certificate = null;
    }
}
