/*
 * Builds a listening server socket on a stored port: a plain ServerSocket when SSL is off,
 * otherwise an SSLServerSocket that requires client authentication. The SSL path reads a
 * passphrase, obtains a KeyStore, loads it from Base64-decoded bytes, initialises key and trust
 * manager factories from that one store, initialises an SSLContext with both, and opens the socket
 * from the context's factory. Each of these steps runs through a private static helper that
 * invokes the target of a call site kept in its own slot of Linkage.cells. A slot is linked on
 * first use through bootstrap, which rebuilds the owner class, member name and descriptor from its
 * arguments; a linkage failure is stored and rethrown on every later use. setPort has to be called
 * before create, since the port field otherwise stays 0.
 */
package es.zensavia.transport.updater.c;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.ServerSocket;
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
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.updater.util.a$a;

public class SslServerSocketCreator {


    private static final Logger LOG = LoggerFactory.getLogger(SslServerSocketCreator.class);
    /**
     * Read by both branches of create; stays 0 until setPort is called.
     */
    private int port;
    /**
     * Nothing in this class reassigns it, so create takes the SSL branch.
     */
    private static boolean useSsl = true;

    /**
     * Returns a bound socket; checked exceptions from the steps escape without being declared,
     * because the outer catch rethrows them through Linkage.pass.
     */
    public final ServerSocket create() {
        try {
            if (useSsl) {
                try {

                    // The same passphrase is used twice, to load the store and to initialise the
                    // key manager factory, so the store password and the key password must match.
                    char[] passphrase = readPassword(a$a.I(""));
                    final KeyStore ks = loadKeyStore(a$a.I(""));

                    // The key data arrives as Base64 bytes and is decoded before being wrapped in
                    // a stream for loading.
                    ByteArrayInputStream in = new ByteArrayInputStream(Base64.decodeBase64(readKeyData(a$a.I(""))));
                    // Loading has to happen before either factory is initialised, because a
                    // KeyStore that has not been loaded cannot be used.
                    loadKeyStoreStream(ks, in, passphrase);

                    KeyManagerFactory kmf = keyManagerFactory(a$a.I(""));
                    initKeyManagerFactory(kmf, ks, passphrase);
                    // The trust factory gets the same store as the key factory, so the peers
                    // accepted are decided by entries in that single store.
                    TrustManagerFactory tmf = trustManagerFactory(a$a.I(""));
                    initTrustManagerFactory(tmf, ks);

                    final SSLContext sslContext = sslContext(a$a.I(""));
                    // The fourth argument is null.
                    initSslContext(sslContext, keyManagers(kmf), trustManagers(tmf), null);

                    final SSLServerSocketFactory ssf = serverSocketFactory(sslContext);
                    // The cast throws ClassCastException if the helper returns a socket that is
                    // not an SSLServerSocket.
                    final SSLServerSocket ss = (SSLServerSocket) createServerSocket(ssf, port);
                    // The port is boxed through its own helper so that it can be passed as the log
                    // call's argument.
                    LOG.debug(a$a.I(""), boxPort(port));
                    // Set before the socket is returned, so the caller never receives it with
                    // client authentication off.
                    setNeedClientAuth(ss,true);
                    return ss;
                } catch (CertificateException | KeyStoreException | SecurityException | NoSuchAlgorithmException | UnrecoverableKeyException | KeyManagementException e) {
                    LOG.error(a$a.I(""), e);
                    throw new IllegalStateException(e);
                }
            } else {
                // A port of 0 makes the ServerSocket pick a free ephemeral port.
                return new ServerSocket(port);
            }
        } catch (Throwable undeclared) {
            // checked exceptions leave unwrapped
            throw Linkage.pass(undeclared);
        }
    }

    /**
     * No range check here; an out-of-range value fails only when create binds.
     */
    public final void setPort(int port) {
        this.port = port;
    }

    // Decodes the owner class, member name and descriptor packed into info, using a key taken from name,
    // and binds a constant call site to that method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String info) {
        // res1 to res4 are four running int accumulators; their sums overflow and wrap as Java int
        // arithmetic does.
        int res1 = 0, res2 = 0, res3 = 0, res4 = 0, idx, i = 0;
        try {
            final char[] chars = name.toCharArray();
            final int[] key = new int[4];
            // Each key word packs two chars of name, with the odd one in the high 16 bits; for
            // example chars 0x0041 and 0x0042 give key[0] = 0x00420041. A name shorter than eight
            // chars throws ArrayIndexOutOfBoundsException, which the catch turns into
            // BootstrapMethodError.
            key[0] = (chars[1] << 16) | (chars[0]);
            key[1] = (chars[3] << 16) | (chars[2]);
            key[2] = (chars[5] << 16) | (chars[4]);
            key[3] = (chars[7] << 16) | (chars[6]);
            char[] encrypted = info.toCharArray();
            for (char c : encrypted) {
                // At the start of every block of eight chars, 48 mixing rounds update all four
                // accumulators, cycling through the key words with idx % 4.
                if (i % 8 == 0) {
                    for (idx = 0; idx <= 47; idx = idx + 1) {
                        res2 += res1 + ((res1 << 6) ^ (res1 >> 8)) + (key[idx % 4] + idx);
                        res1 += res2 + ((res2 << 6) ^ (res2 >> 8)) + (key[idx % 4] + idx);
                        res4 += res3 + ((res3 << 6) ^ (res3 >> 8)) + (key[idx % 4] + idx);
                        res3 += res4 + ((res4 << 6) ^ (res4 >> 8)) + (key[idx % 4] + idx);
                    }
                }
                // Each char is XORed with the high 16 bits of res1 or res3 or the low 16 bits of
                // res2 or res4; the char cast keeps only the low 16 bits, and positions 4 to 7
                // reuse the same four values as positions 0 to 3.
                switch (i % 8) {
                    case 0 -> encrypted[i] = (char) ((res1 >> 16) ^ encrypted[i]);
                    case 1 -> encrypted[i] = (char) ((res2) ^ encrypted[i]);
                    case 2 -> encrypted[i] = (char) ((res3 >> 16) ^ encrypted[i]);
                    case 3 -> encrypted[i] = (char) ((res4) ^ encrypted[i]);
                    case 4 -> encrypted[i] = (char) ((res1 >> 16) ^ encrypted[i]);
                    case 5 -> encrypted[i] = (char) ((res2) ^ encrypted[i]);
                    case 6 -> encrypted[i] = (char) ((res3 >> 16) ^ encrypted[i]);
                    case 7 -> encrypted[i] = (char) ((res4) ^ encrypted[i]);
                }
                i = i + 1;
            }
            // Decoded layout: [0] selects the lookup kind, [1] is the class-name length, the class
            // name starts at 2, the member-name length sits right after it, and the descriptor
            // takes the rest. With [1] = 5, the class name spans 2..6, the name length is at 7 and
            // the name starts at 8.
            final Class<?> clazz = Class.forName(new String(encrypted, 2, encrypted[1]));
            // 0xB8 selects findStatic; any other value selects findVirtual, where the receiver
            // becomes the first parameter.
            MethodHandle m = switch (encrypted[0]) {
                case 0xB8 -> lookup.findStatic(clazz, new String(encrypted, encrypted[1]+3, encrypted[encrypted[1]+2]),
                        MethodType.fromMethodDescriptorString(
                                new String(encrypted, encrypted[1]+encrypted[encrypted[1]+2]+3, encrypted.length-(encrypted[1]+encrypted[encrypted[1]+2]+3)),
                                SslServerSocketCreator.class.getClassLoader()));
                default -> lookup.findVirtual(clazz, new String(encrypted, encrypted[1]+3, encrypted[encrypted[1]+2]),
                        MethodType.fromMethodDescriptorString(
                                new String(encrypted, encrypted[1]+encrypted[encrypted[1]+2]+3, encrypted.length-(encrypted[1]+encrypted[encrypted[1]+2]+3)),
                                SslServerSocketCreator.class.getClassLoader()));};
            // asType adapts the found handle to the call-site type, for example Object parameters
            // to the real receiver type; if they cannot be converted, the WrongMethodTypeException
            // lands in the catch below.
            return new ConstantCallSite(m.asType(type));
        } catch (Exception ignored) {
            // Every exception becomes a BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
    }

    /**
     * The handle for bootstrap is cached in cell 1, which no call site uses.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SslServerSocketCreator.class, "", Types.bootstrap()), null);
            } catch (ReflectiveOperationException cause) {
                // Reflective failures are turned into a LinkageError so that they can be cached
                // like any other linkage error.
                linked = Linkage.keep(1, null, Linkage.failure(cause));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a stored error, so a failed lookup fails every later caller the same way.
        return (MethodHandle) linked.get();
    }

    // Links the call site of the given cell once; a linkage failure is kept and rethrown on every later use.
    private static CallSite callSite(int cell, String name, MethodType type, String info) {
        // Two threads may both link the same cell; keep installs only the first result, and both
        // return that one.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), name, type, info), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }

    /**
     * Each helper uses a fixed cell, and its cast plus argument types must equal the matching
     * Types method exactly, or invokeExact throws WrongMethodTypeException; here (char[]) with one
     * Object argument matches methodType(char[], Object).
     */
    private static char[] readPassword(Object arg0) {
        try {
            return (char[]) callSite(0, "", Types.readPassword(), "").getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static KeyStore loadKeyStore(Object arg0) throws KeyStoreException {
        try {
            return (KeyStore) callSite(2, "", Types.loadKeyStore(), "").getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static byte[] readKeyData(Object arg0) {
        try {
            return (byte[]) callSite(3, "", Types.readKeyData(), "").getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Linkage.pass rethrows whatever the target throws, whether or not it is in this throws
     * clause.
     */
    private static void loadKeyStoreStream(Object store, Object in, char[] passphrase)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        try {
            callSite(4, "", Types.loadKeyStoreStream(), "").getTarget().invokeExact(store, in, passphrase);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void initKeyManagerFactory(Object factory, Object store, char[] passphrase)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        try {
            callSite(5, "", Types.initKeyManagerFactory(), "").getTarget().invokeExact(factory, store, passphrase);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static KeyManagerFactory keyManagerFactory(Object arg0) throws NoSuchAlgorithmException {
        try {
            return (KeyManagerFactory) callSite(6, "", Types.keyManagerFactory(), "").getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void initTrustManagerFactory(Object factory, Object store) throws KeyStoreException {
        try {
            callSite(7, "", Types.initTrustManagerFactory(), "").getTarget().invokeExact(factory, store);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TrustManagerFactory trustManagerFactory(Object arg0) throws NoSuchAlgorithmException {
        try {
            return (TrustManagerFactory) callSite(8, "", Types.trustManagerFactory(), "").getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * random is typed Object so that null can be passed and still match the descriptor.
     */
    private static void initSslContext(Object context, KeyManager[] keyManagers, TrustManager[] trustManagers, Object random)
            throws KeyManagementException {
        try {
            callSite(9, "", Types.initSslContext(), "").getTarget().invokeExact(context, keyManagers, trustManagers, random);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static SSLContext sslContext(Object arg0) throws NoSuchAlgorithmException {
        try {
            return (SSLContext) callSite(10, "", Types.sslContext(), "").getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static KeyManager[] keyManagers(Object arg0) {
        try {
            return (KeyManager[]) callSite(11, "", Types.keyManagers(), "").getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TrustManager[] trustManagers(Object arg0) {
        try {
            return (TrustManager[]) callSite(12, "", Types.trustManagers(), "").getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The port goes in as a primitive int, matching the int parameter in Types.createServerSocket.
     */
    private static ServerSocket createServerSocket(Object factory, int port) throws IOException {
        try {
            return (ServerSocket) callSite(13, "", Types.createServerSocket(), "").getTarget().invokeExact(factory, port);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static SSLServerSocketFactory serverSocketFactory(Object arg0) {
        try {
            return (SSLServerSocketFactory) callSite(14, "", Types.serverSocketFactory(), "").getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The descriptor takes a primitive int and returns Integer, so the boxing happens in the
     * target.
     */
    private static Integer boxPort(int port) {
        try {
            return (Integer) callSite(15, "", Types.boxPort(), "").getTarget().invokeExact(port);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The boolean stays primitive, as the descriptor requires for invokeExact.
     */
    private static void setNeedClientAuth(Object socket, boolean need) {
        try {
            callSite(16, "", Types.setNeedClientAuth(), "").getTarget().invokeExact(socket, need);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Each method gives the exact type that the same-named helper's invokeExact call uses; a
     * helper's cast or parameters and its entry here must change together.
     */
    private static final class Types {
        static MethodType bootstrap() {
            return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class});
        }

        static MethodType readPassword() {
            return MethodType.methodType(char[].class, new Class<?>[] {Object.class});
        }

        static MethodType loadKeyStore() {
            return MethodType.methodType(KeyStore.class, new Class<?>[] {Object.class});
        }

        static MethodType readKeyData() {
            return MethodType.methodType(byte[].class, new Class<?>[] {Object.class});
        }

        static MethodType loadKeyStoreStream() {
            return MethodType.methodType(void.class, new Class<?>[] {Object.class, Object.class, char[].class});
        }

        static MethodType initKeyManagerFactory() {
            return MethodType.methodType(void.class, new Class<?>[] {Object.class, Object.class, char[].class});
        }

        static MethodType keyManagerFactory() {
            return MethodType.methodType(KeyManagerFactory.class, new Class<?>[] {Object.class});
        }

        static MethodType initTrustManagerFactory() {
            return MethodType.methodType(void.class, new Class<?>[] {Object.class, Object.class});
        }

        static MethodType trustManagerFactory() {
            return MethodType.methodType(TrustManagerFactory.class, new Class<?>[] {Object.class});
        }

        static MethodType initSslContext() {
            return MethodType.methodType(void.class, new Class<?>[] {Object.class, KeyManager[].class, TrustManager[].class, Object.class});
        }

        static MethodType sslContext() {
            return MethodType.methodType(SSLContext.class, new Class<?>[] {Object.class});
        }

        static MethodType keyManagers() {
            return MethodType.methodType(KeyManager[].class, new Class<?>[] {Object.class});
        }

        static MethodType trustManagers() {
            return MethodType.methodType(TrustManager[].class, new Class<?>[] {Object.class});
        }

        static MethodType createServerSocket() {
            return MethodType.methodType(ServerSocket.class, new Class<?>[] {Object.class, int.class});
        }

        static MethodType serverSocketFactory() {
            return MethodType.methodType(SSLServerSocketFactory.class, new Class<?>[] {Object.class});
        }

        static MethodType boxPort() {
            return MethodType.methodType(Integer.class, new Class<?>[] {int.class});
        }

        static MethodType setNeedClientAuth() {
            return MethodType.methodType(void.class, new Class<?>[] {Object.class, boolean.class});
        }

        private Types() {
        }
    }

    /**
     * A write-once holder for either a linked value or the LinkageError from linking it.
     */
    private static final class Linkage {
        /**
         * 17 slots: 0 and 2 to 16 hold call sites, and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot, and the value is read back rather than
         * the new object being returned, so racing callers agree on one result.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are lookup, name, type and info, so args[2] is the expected MethodType; the result
         * must be a CallSite whose target has exactly that type.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object made = bsm.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) made;
                if (site.getTarget().type().equals(args[2])) {
                    return site;
                }
                throw new WrongMethodTypeException();
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Accepts only a bootstrap whose first of at least two parameters is a Lookup, and passes
         * its result through identity of the class in args[2], which checks or converts it to that
         * type.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() >= 2 && bsm.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Cause already a LinkageError: returned as is; otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and
         * anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError cause = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                cause = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                cause = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                cause = new NoSuchFieldError(error.getMessage());
            }
            // The original cause is attached, or the exception itself when it has none.
            cause.initCause(error.getCause() == null ? error : error.getCause());
            return cause;
        }

        /**
         * The cast to T is erased, so the throwable is rethrown unchanged even when checked; the
         * method never returns, and its RuntimeException type lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
