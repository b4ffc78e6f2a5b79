/*
 * Builds the process-wide SSL context and proxy settings, with every library call sent through a
 * lazily linked call site instead of a direct call. setUpSsl and configure are the entry points.
 * Each calls small private wrappers that, on first use, run the bootstrap method wv through
 * Linkage.createCallSite, cache the resulting CallSite or LinkageError in a fixed slot of
 * Linkage.cells, and then invokeExact its target. wv recovers the owning class, member name and
 * descriptor from its scrambled data argument and looks up a static or virtual handle. configure
 * writes the proxy host and credentials into the shared static proxySettings, which
 * getProxySettings hands out.
 */
package ru.branora.keytool.a;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.keytool.c.KeyTool;

/**
 * Класс для настройки подключения к серверу
 */
public class ConnectionSetup {

    public static final Logger LOG = LoggerFactory.getLogger(ConnectionSetup.class);

    /**
     * Shared proxy state for the whole process. configure sets its host and, when credentials are
     * given, its credentials provider; getProxySettings returns this same instance.
     */
    private static ru.branora.keytool.c.ProxySettings proxySettings = new ru.branora.keytool.c.ProxySettings();

    /**
     * Непосредственно настройка SSL подключения
     */
    public static void setUpSsl() {
        // The steps run in dependency order. Both stores are loaded before the factories are
        // initialised from them, and both factories are initialised before their manager arrays
        // are read into the SSLContext, which is handed to setDefaultContext only at the very end.
        try {
            LOG.debug(ProxyAuthenticator.d.g(""));
            // If this call site failed to link, the cached LinkageError is thrown here and escapes
            // the method, because the multi-catch below handles only the listed checked
            // exceptions.
            final KeyStore keyStore = getKeyStore(ProxyAuthenticator.d.g(""));
            // The stream call site receives KeyTool.class as its first argument. The password
            // result is cast from Object to char[], so a target returning anything else fails with
            // ClassCastException, which is not turned into IllegalStateException.
            loadKeyStore(keyStore, openKeyStream(KeyTool.class, ProxyAuthenticator.d.g("")), (char[]) storePassword(ProxyAuthenticator.d.g("")));
            // The trust store is built the same way as the key store but through its own cells 5
            // to 8, so its linking is cached separately from the key store's.
            final KeyStore trustStore = getTrustStore(ProxyAuthenticator.d.g(""));
            loadTrustStore(trustStore, openTrustStream(KeyTool.class, ProxyAuthenticator.d.g("")), (char[]) trustStorePassword(ProxyAuthenticator.d.g("")));
            final TrustManagerFactory trustFactory = getTrustFactory(ProxyAuthenticator.d.g(""));
            initTrustFactory(trustFactory, trustStore);
            final KeyManagerFactory keyFactory = getKeyFactory(ProxyAuthenticator.d.g(""));
            // The key password is fetched separately from the store password, so the keys inside
            // the store can be protected by a different secret from the store itself.
            initKeyFactory(keyFactory, keyStore, (char[]) keyPassword(ProxyAuthenticator.d.g("")));
            // This happens before the context is created, so if any later step throws, this call
            // has already been made.
            applyDefaults(new LoggingHostnameVerifier());
            final SSLContext sslContext = getContext(ProxyAuthenticator.d.g(""));
            // The manager arrays come back as Object and are cast to match initContextType
            // exactly; the last argument is passed as null.
            initContext(sslContext, (KeyManager[]) getKeyManagers(keyFactory), (TrustManager[]) getTrustManagers(trustFactory), null);
            // On an exception in any earlier step, control jumps to the catch before this line, so
            // the context built here is never handed on.
            setDefaultContext(sslContext);
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException | UnrecoverableKeyException | KeyManagementException ex) {
            // The exception is logged with its stack trace before being replaced, because the
            // IllegalStateException thrown next carries only a message.
            LOG.error(ProxyAuthenticator.d.g(""), ex);
            throw new IllegalStateException(ProxyAuthenticator.d.g(""));
        }
    }

    /**
     * Настройка proxy
     */
    public static void configure(KeyConfig config) {
        // All four values are read before any check, through String-returning call sites in cells
        // 20 to 23, so the user and password reads happen even when the method then returns early.
        final String host = readHost(b.d.l(""));
        final String port = readPort(b.d.l(""));
        final String user = readUser(b.d.l(""));
        final String password = readPassword(b.d.l(""));
        // StringUtils.isBlank treats null, empty and whitespace-only text alike. A missing host or
        // port therefore returns before any setting is made, and proxySettings is left untouched.
        if (StringUtils.isBlank(host) || StringUtils.isBlank(port)) {
            return;
        }
        LOG.info(b.d.l(""), host, port);
        // The nested calls run from the inside out. The StringBuilder starts with a prefix, then
        // host, a separator, port and a suffix are appended in that order. toText turns the result
        // into a String, and printLine writes it to System.out. Example: host h and port 8080 give
        // prefix, h, separator, 8080, suffix.
        printLine(System.out, toText(appendSuffix(appendPort(appendSeparator(appendHost(new StringBuilder(b.d.l("")), host), b.d.l("")), port), b.d.l(""))));
        // The same host and port values go to four two-argument call sites, each with its own key
        // string; their String results are ignored.
        setHttpProxyHost(b.d.l(""), host);
        setHttpProxyPort(b.d.l(""), port);
        setHttpsProxyHost(b.d.l(""), host);
        setHttpsProxyPort(b.d.l(""), port);

        // parsePort turns the port text into an int through cell 34. The HttpHost built from it is
        // stored in proxySettings and also used as the scope for any credentials below.
        final HttpHost target = new HttpHost(host, parsePort(port));
        // The host is recorded before the credential check, so a proxy without a user or password
        // still ends up in proxySettings.
        setHost(proxySettings, target);

        // Credentials are applied only when both user and password are non-blank. If either is
        // missing, nothing here clears a credentials provider that an earlier call set on
        // proxySettings.
        if (StringUtils.isBlank(user) || StringUtils.isBlank(password)) {
            return;
        }
        LOG.info(b.d.l(""));
        // The authenticator is built from the raw user and password and passed to the one-argument
        // void call site in cell 36.
        setAuthenticator(new ProxyAuthenticator(user, password));
        final BasicCredentialsProvider provider = new BasicCredentialsProvider();
        // AuthScope(target) ties the credentials to this proxy's host and port, so the provider
        // does not match them for other hosts.
        provider.setCredentials(new AuthScope(target), new UsernamePasswordCredentials(user, password));
        setCredentialsProvider(proxySettings, provider);
    }

    /**
     * Returns the shared field itself, so changes made through the returned object apply to the
     * one instance that configure also writes.
     */
    public static ru.branora.keytool.c.ProxySettings getProxySettings() {
        return proxySettings;
    }

    /**
     * Bootstrap-метод для invokedynamic: восстанавливает класс, имя и дескриптор
     * целевого метода и связывает с ним точку вызова.
     */
    private static Object wv(Object lookup, Object name, Object type, Object data) {
        MethodHandle handle;
        try {
            // The four mix values are running state that is never reset between blocks. The
            // keystream for each block of eight characters therefore depends on every block before
            // it.
            int mixA = 0, mixB = 0, mixC = 0, mixD = 0;
            // The key comes from the first eight characters of the call-site name. A name shorter
            // than eight characters fails below with an index exception, which the catch turns
            // into BootstrapMethodError.
            final int[] key = new int[4];
            final char[] nameChars = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();
            // Two 16-bit characters are packed per int, with the odd index in the high half.
            // Example: characters c0 and c1 give key[0] = c1 << 16 | c0.
            key[0] = nameChars[1] << 16 | nameChars[0];
            key[1] = nameChars[3] << 16 | nameChars[2];
            key[2] = nameChars[5] << 16 | nameChars[4];
            key[3] = nameChars[7] << 16 | nameChars[6];
            // A char[] argument is modified in place, while a String is first copied by
            // toCharArray.
            final char[] chars = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();
            for (int index = 0, length = chars.length; index < length; ++index) {
                // At every eighth character, starting at index zero, the state advances by 48
                // rounds. Each round updates the four values pairwise using key[round % 4] +
                // round, so each key int is used twelve times per block.
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; ++round) {
                        mixB += mixA + (mixA << 6 ^ mixA >> 8) + (key[round % 4] + round);
                        mixA += mixB + (mixB << 6 ^ mixB >> 8) + (key[round % 4] + round);
                        mixD += mixC + (mixC << 6 ^ mixC >> 8) + (key[round % 4] + round);
                        mixC += mixD + (mixD << 6 ^ mixD >> 8) + (key[round % 4] + round);
                    }
                }
                // Each character is XORed with one mix value, and the cast to char keeps only the
                // low 16 bits. Positions 0, 2, 4 and 6 use the upper halves of mixA and mixC;
                // positions 1, 3, 5 and 7 use the lower halves of mixB and mixD.
                switch (index % 8) {
                    case 0 -> chars[index] = (char) (chars[index] ^ mixA >> 16);
                    case 1 -> chars[index] = (char) (chars[index] ^ mixB);
                    case 2 -> chars[index] = (char) (chars[index] ^ mixC >> 16);
                    case 3 -> chars[index] = (char) (chars[index] ^ mixD);
                    case 4 -> chars[index] = (char) (chars[index] ^ mixA >> 16);
                    case 5 -> chars[index] = (char) (chars[index] ^ mixB);
                    case 6 -> chars[index] = (char) (chars[index] ^ mixC >> 16);
                    case 7 -> chars[index] = (char) (chars[index] ^ mixD);
                }
            }
            // After the pass, chars[0] is a kind tag and chars[1] is the class name length n. The
            // class name sits at indexes 2 to n+1, chars[n+2] holds the method name length m, the
            // method name starts at n+3, and the descriptor fills the rest. Example: n = 5 and m =
            // 3 put the method name at 8 to 10 and the descriptor from 11 to the end.
            final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            // One specific tag character selects a static lookup. Any other value gives a virtual
            // handle, whose first parameter is the receiver. Both branches parse the descriptor
            // with this class's loader.
            switch (chars[0]) {
                case '¸' -> found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ConnectionSetup.class.getClassLoader()));
                default -> found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ConnectionSetup.class.getClassLoader()));
            }
            // asType adapts the found handle to the call-site type, inserting casts for the
            // wrappers' Object-typed parameters, so the handle matches the shape that
            // createCallSite later checks.
            handle = found.asType((MethodType) type);
        } catch (Exception ex) {
            // Every failure, whether from lookup, parsing or indexing, is reported as a
            // BootstrapMethodError with no cause or message.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite is returned, so the target never changes once linked.
        return new ConstantCallSite(handle);
    }

    /**
     * Passes the target, stream and password to the call site in cell 0. Its parameter and return
     * types must match voidWithCharsType exactly, because invokeExact does no type adaptation.
     */
    private static void loadKeyStore(Object target, Object stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        // Every wrapper repeats this pattern: read the cell, and on a miss link once and cache the
        // result. Two threads that miss together may both run the bootstrap, but store keeps only
        // the first result, so all callers end up using the same CallSite.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap arguments are, in order, a lookup carrying this class's access, a
                // name, the expected MethodType and the data. createCallSite checks the resulting
                // target against that MethodType.
                linked = Linkage.store(0, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidWithCharsType(), ""), null);
            } catch (LinkageError error) {
                // A link failure is cached in place of the call site, so every later call rethrows
                // that same error instead of trying to link again.
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, stream, password);
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from the target, such as IOException, escape
            // unchanged, matching this method's throws clause without wrapping.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Finds the static bootstrap method in this class with bootstrapType's shape and caches it in
     * cell 1. It is shared by every other cell's first link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(ConnectionSetup.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become LinkageErrors so that, like any other link failure,
                // they are cached and rethrown by get on each later call.
                linked = Linkage.store(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result is exactly wv's signature, so findStatic can
        // match it and invokeWithArguments can pass the four bootstrap arguments.
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType voidWithCharsType() {
        // Shape shared by cells 0, 5 and 11: two Object arguments and a char[], with no result.
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, char[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Returns the KeyStore from cell 2. The throws clause names only KeyStoreException, but
     * rethrow passes on whatever the target actually throws.
     */
    private static KeyStore getKeyStore(Object type) throws KeyStoreException {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (KeyStore) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * One Object in and a KeyStore out, shared by cells 2 and 6.
     */
    private static MethodType keyStoreType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(KeyStore.class, parameters);
    }

    /**
     * Cell 3 takes an owner class and a resource argument and returns an InputStream; setUpSsl
     * passes KeyTool.class as the owner.
     */
    private static InputStream openKeyStream(Object owner, Object resource) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", streamType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(owner, resource);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Two Objects in and an InputStream out, shared by cells 3 and 7.
     */
    private static MethodType streamType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    /**
     * Cell 4 returns an untyped Object, which setUpSsl casts to char[] for the store password.
     */
    private static Object storePassword(Object source) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * One Object in and an Object out, shared by cells 4, 8, 13, 17 and 18.
     */
    private static MethodType objectType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same shape as loadKeyStore but linked in its own cell 5, so a link failure for one is cached
     * separately from the other.
     */
    private static void loadTrustStore(Object target, Object stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidWithCharsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, stream, password);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 6 returns the trust store in the same way that cell 2 returns the key store.
     */
    private static KeyStore getTrustStore(Object type) throws KeyStoreException {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (KeyStore) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 7 opens the trust-store stream with the same shape as cell 3.
     */
    private static InputStream openTrustStream(Object owner, Object resource) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", streamType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(owner, resource);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 8 returns the trust-store password as an Object, cast to char[] by the caller.
     */
    private static Object trustStorePassword(Object source) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 9 passes the trust factory and the loaded trust store to a two-argument void target.
     */
    private static void initTrustFactory(Object factory, Object store) throws KeyStoreException {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(factory, store);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType voidPairType() {
        // Two Objects in and no result, shared by cells 9, 24, 35 and 37.
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 10 returns the TrustManagerFactory, typed exactly so invokeExact can cast the result
     * without adaptation.
     */
    private static TrustManagerFactory getTrustFactory(Object algorithm) throws NoSuchAlgorithmException {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", trustFactoryType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            return (TrustManagerFactory) ((CallSite) linked.get()).getTarget().invokeExact(algorithm);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType trustFactoryType() {
        // One Object in and a TrustManagerFactory out, used only by cell 10.
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(TrustManagerFactory.class, parameters);
    }

    /**
     * Cell 11 passes the key factory, key store and key password, reusing voidWithCharsType;
     * UnrecoverableKeyException is declared so setUpSsl can catch it.
     */
    private static void initKeyFactory(Object factory, Object store, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidWithCharsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(factory, store, password);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 12 returns the KeyManagerFactory.
     */
    private static KeyManagerFactory getKeyFactory(Object algorithm) throws NoSuchAlgorithmException {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", keyFactoryType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (KeyManagerFactory) ((CallSite) linked.get()).getTarget().invokeExact(algorithm);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType keyFactoryType() {
        // One Object in and a KeyManagerFactory out, used only by cell 12.
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(KeyManagerFactory.class, parameters);
    }

    /**
     * Cell 13 returns the key password as an Object.
     */
    private static Object keyPassword(Object source) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 14 passes one Object to a void target; setUpSsl gives it a new LoggingHostnameVerifier.
     */
    private static void applyDefaults(Object value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType voidSingleType() {
        // One Object in and no result, shared by cells 14, 19 and 36.
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 15 takes the manager arrays at their exact array types and the last argument as an
     * Object, so a null there needs no cast.
     */
    private static void initContext(Object context, KeyManager[] keyManagers, TrustManager[] trustManagers, Object random) throws KeyManagementException {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", initContextType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(context, keyManagers, trustManagers, random);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType initContextType() {
        // The only shape with typed array parameters; it must stay in step with initContext's
        // declared parameters.
        Class<?>[] parameters = new Class<?>[]{Object.class, KeyManager[].class, TrustManager[].class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 16 returns the SSLContext that setUpSsl initialises and passes on.
     */
    private static SSLContext getContext(Object protocol) throws NoSuchAlgorithmException {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", contextType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            return (SSLContext) ((CallSite) linked.get()).getTarget().invokeExact(protocol);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType contextType() {
        // One Object in and an SSLContext out, used only by cell 16.
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(SSLContext.class, parameters);
    }

    /**
     * Cell 17 returns the key manager array as an Object, which the caller casts to KeyManager[].
     */
    private static Object getKeyManagers(Object factory) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(factory);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 18 returns the trust manager array as an Object, which the caller casts to
     * TrustManager[].
     */
    private static Object getTrustManagers(Object factory) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(factory);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 19 receives the finished context; it is the last call in setUpSsl.
     */
    private static void setDefaultContext(Object context) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 20 returns the proxy host text, which configure checks for blankness.
     */
    private static String readHost(Object key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType stringType() {
        // One Object in and a String out, shared by cells 20 to 23 and 25.
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 21 returns the port text, which is later given to parsePort.
     */
    private static String readPort(Object key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 22 returns the proxy user, which may be blank.
     */
    private static String readUser(Object key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 23 returns the proxy password, which may be blank.
     */
    private static String readPassword(Object key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 24 takes the stream and the text as two Objects; configure passes System.out.
     */
    private static void printLine(Object stream, Object text) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 25 turns the finished builder into a String.
     */
    private static String toText(Object builder) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 26 appends the last piece of the printed line and returns the builder, so the calls can
     * nest.
     */
    private static StringBuilder appendSuffix(Object builder, Object text) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType builderType() {
        // Two Objects in and a StringBuilder out, shared by cells 26 to 29.
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 27 appends the port text.
     */
    private static StringBuilder appendPort(Object builder, Object text) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 28 appends the separator between host and port.
     */
    private static StringBuilder appendSeparator(Object builder, Object text) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 29 runs first in the chain, appending the host to the prefix.
     */
    private static StringBuilder appendHost(Object builder, Object text) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 30 takes a key and a value and returns a String, which configure ignores.
     */
    private static String setHttpProxyHost(Object key, Object value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType stringPairType() {
        // Two Objects in and a String out, shared by cells 30 to 33.
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 31 is given the port text with its own key.
     */
    private static String setHttpProxyPort(Object key, Object value) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 32 is given the host with its own key.
     */
    private static String setHttpsProxyHost(Object key, Object value) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 33 is given the port text with its own key.
     */
    private static String setHttpsProxyPort(Object key, Object value) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 34 returns a primitive int. The (int) cast on invokeExact must match intType exactly,
     * or the call fails with WrongMethodTypeException.
     */
    private static int parsePort(Object text) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(34, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType intType() {
        // One Object in and an int out, used only by cell 34.
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 35 passes proxySettings and the built HttpHost to a two-argument void target.
     */
    private static void setHost(Object target, Object host) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(35, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, host);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 36 receives the ProxyAuthenticator built from the proxy user and password.
     */
    private static void setAuthenticator(Object authenticator) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(authenticator);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 37 passes proxySettings and the credentials provider; it is reached only when both user
     * and password are non-blank.
     */
    private static void setCredentialsProvider(Object target, Object provider) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(37, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, provider);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Кэш связанных точек вызова и ошибок их связывания.
     */
    private static final class Linkage {

        /**
         * One slot per cell index, 0 to 37. A slot is null until its first link attempt, and a new
         * wrapper needs an unused index within the array length.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(38);

        /**
         * Every store call in this class passes either a value with a null error or a null value
         * with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so the first stored result wins and later ones
         * are dropped. Reading the slot back returns that winner, which may differ from the
         * Linkage just built.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on each access, and nothing clears a slot, so once a link
         * has failed that wrapper keeps failing.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // Runs the bootstrap with the given arguments and checks its result before the
                // wrapper caches it.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the wrapper passed in. Requiring the target's
                // type to equal it keeps the wrapper's invokeExact shape consistent with the
                // linked handle.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects a bootstrap with fewer than two parameters or whose first parameter is
                // not MethodHandles.Lookup, before running it.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result goes through an identity handle of the class in
                // arguments[2], so a result of another class fails with ClassCastException, which
                // is then wrapped into BootstrapMethodError.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            // A LinkageError already in the cause is returned as it is, without a new wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Other reflective failures default to IncompatibleClassChangeError; for example,
            // ClassNotFoundException ends up here.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original cause when there is one, otherwise the exception itself.
            // Example: NoSuchMethodException with no cause becomes NoSuchMethodError with the same
            // message and that exception as its cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast makes the compiler treat any throwable as unchecked, so the original
         * object, checked or not, is thrown unchanged. The RuntimeException return type lets
         * callers write throw rethrow(...), and the method never actually returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
