/*
 * Builds a TLS setup and installs it process-wide: setUp obtains an SSLContext, loads a KeyStore
 * from a class-path resource, initializes a TrustManagerFactory from it, initializes the context
 * with the caller's key managers and the resulting trust managers, then hands the socket factory,
 * an optional CertificateHostnameVerifier and the context to three void handles. Every step after
 * setUp goes through a private wrapper that, on first use, links a call site through the bootstrap
 * method, which decodes the target class, method name and descriptor from an encoded string. Each
 * wrapper owns one slot of the shared 16-entry Link.cache, indexed 0 to 15. A linking failure is
 * cached in the same slot, so every later call rethrows that same error instead of retrying.
 */
package es.zensavia.transport.a;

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
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds an SSL context from a keystore resource and installs it.
 */
public class SslSetup {
    private static final Logger LOG = LoggerFactory.getLogger(SslSetup.class);

    /**
     * Public and mutable; it is read only once, in setUp, to decide whether the hostname verifier
     * is installed, so it must be set before setUp runs.
     */
    public static boolean enabled = true;
    private static boolean initialized = false;
    public static boolean debugging = false;
    /**
     * Shared static holding the store loaded by the most recent setUp; it is read back by the
     * trust-factory step, so repeated setUp calls overwrite it.
     */
    private static KeyStore keyStore;

    /**
     * keyManagers is passed unchanged to initContext. The wrappers rethrow whatever their targets
     * throw without wrapping, so checked exceptions from the targets reach the catch below, while
     * runtime exceptions and cached LinkageErrors escape setUp untouched.
     */
    public static void setUp(KeyManager[] keyManagers) {
        try {
            LOG.debug(e$d.o(""));
            SSLContext sc = createContext(e$d.o(""));
            LOG.debug(e$d.o(""));
            LOG.debug(e$d.o(""));
            KeyStore ks = newKeyStore(defaultKeyStoreType());
            // The keystore is opened from a resource relative to SslSetup and loaded with a
            // password produced by toPassword, whose Object result must be a char[] or this cast
            // fails.
            loadKeyStore(ks, openResource(SslSetup.class, e$d.o("")), (char[]) toPassword(e$d.o("")));
            // Assigned only after loading succeeds, so a failed load leaves the previous store in
            // the field.
            keyStore = ks;
            LOG.debug(e$d.o(""));
            TrustManagerFactory tmf = newTrustManagerFactory(defaultTrustAlgorithm());
            // Reads the static field just written rather than the local, which ties this step to
            // the assignment above.
            initFactory(tmf, keyStore);
            // The factory's result comes back as Object and must be a TrustManager[] at runtime,
            // or a ClassCastException escapes setUp uncaught.
            TrustManager[] trustManagers = (TrustManager[]) trustManagersOf(tmf);
            // The fourth argument is null; the call-site type accepts any Object there.
            initContext(sc, keyManagers, trustManagers, null);
            LOG.debug(e$d.o(""));
            SSLSocketFactory sslSocketFactory = socketFactoryOf(sc);

            // Order matters: the socket factory is handed over first, then the verifier if
            // enabled, and the context last.
            installSocketFactory(sslSocketFactory);
            // When enabled is false no verifier is handed over, and whatever verifier was already
            // in place stays.
            if (enabled) installVerifier(new CertificateHostnameVerifier());
            installContext(sc);
            LOG.debug(e$d.o(""));
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException | CertificateException | IOException e) {
            LOG.debug(e$d.o(""));
            // Each listed checked exception is wrapped with its original as the cause, so callers
            // see one unchecked type.
            throw new IllegalStateException(e);
        }
    }

    // Resolves an encoded method reference: the call site name is the key that decodes
    // the owner class, method name and descriptor carried in the last argument.
    private static Object bootstrap(Object lkp, Object nm, Object mt, Object ky) {
        char[] inChars;
        try {
            int x = 0, y = 0, z = 0, w = 0;
            int[] key4 = new int[4];
            char[] keyRaw;
            while (true) try {
                // The (char[]) cast throws ClassCastException when nm is a String; the catch then
                // converts it, and both paths break, so the loop body runs exactly once.
                keyRaw = (char[]) Object.class.cast(nm);
                break;
            } catch (Exception ex) {
                keyRaw = ((String) nm).toCharArray();
                break;
            }
            // Packs the first eight name chars into four 32-bit words, odd index in the high half:
            // chars 0x61 and 0x62 give key4[0] = 0x00620061. A name shorter than eight chars
            // throws here and ends as a BootstrapMethodError.
            key4[0] = (keyRaw[1] << 16) | keyRaw[0];
            key4[1] = (keyRaw[3] << 16) | keyRaw[2];
            key4[2] = (keyRaw[5] << 16) | keyRaw[4];
            key4[3] = (keyRaw[7] << 16) | keyRaw[6];
            while (true)
                try {
                    // Same one-pass cast-or-convert as for the name; decoding then overwrites this
                    // array in place.
                    inChars = (char[]) Object.class.cast(ky);
                    break;
                } catch (Exception ex) {
                    inChars = ((String) ky).toCharArray();
                    break;
                }
            for (int elements = inChars.length, idx = 0; idx < elements; idx++) {
                // At the start of each block of eight chars the four state words are stirred
                // through 48 rounds mixed with the key words; the state carries over between
                // blocks, so each block's keystream depends on all earlier rounds.
                if (idx % 8 == 0) {
                    int rIdx = 0;
                    do {
                        y += x + ((x << 6) ^ (x >> 8)) + (key4[rIdx % 4] + rIdx);
                        x += y + ((y << 6) ^ (y >> 8)) + (key4[rIdx % 4] + rIdx);
                        w += z + ((z << 6) ^ (z >> 8)) + (key4[rIdx % 4] + rIdx);
                        z += w + ((w << 6) ^ (w >> 8)) + (key4[rIdx % 4] + rIdx);
                    } while (48 > ++rIdx);
                }
                // Keystream per position: 0 and 4 use the high 16 bits of x, 1 and 5 the low 16 of
                // y, 2 and 6 the high 16 of z, 3 and 7 the low 16 of w. The default branch is
                // unreachable because idx % 8 is always 0 to 7.
                switch (idx % 8) {
                    case 0:
                        inChars[idx] = (char) (inChars[idx] ^ (char) (x >> 16)); break;
                    case 1:
                        inChars[idx] = (char) (inChars[idx] ^ (char) y); break;
                    case 2:
                        inChars[idx] = (char) (inChars[idx] ^ (char) (z >> 16)); break;
                    case 3:
                        inChars[idx] = (char) (inChars[idx] ^ (char) w); break;
                    case 4:
                        inChars[idx] = (char) (inChars[idx] ^ (char) (x >> 16)); break;
                    case 5:
                        inChars[idx] = (char) (inChars[idx] ^ (char) y); break;
                    case 6:
                        inChars[idx] = (char) (inChars[idx] ^ (char) (z >> 16)); break;
                    case 7:
                        inChars[idx] = (char) (inChars[idx] ^ (char) w); break;
                    default:
                        break;
                }
            }
            MethodHandle ret, h;
            // Decoded layout: char 0 selects the lookup kind, char 1 is the class-name length n,
            // chars 2 to n+1 the class name, char n+2 the method-name length m, then the name,
            // then the descriptor to the end. With n = 3 and m = 2 the name length sits at 5, the
            // name at 6 and 7, and the descriptor from 8 on.
            Class klass = Class.forName(new String(inChars, 2, inChars[1]));
            // Only the one marker char selects a static lookup; every other value gives a virtual
            // one, and both resolve the descriptor with SslSetup's class loader.
            switch (inChars[0]) {
                default:
                    h = ((MethodHandles.Lookup) Object.class.cast(lkp)).findVirtual(klass, new String(inChars, inChars[1] + 3, inChars[inChars[1] + 2]), MethodType.fromMethodDescriptorString(new String(inChars, inChars[1] + inChars[inChars[1] + 2] + 3, inChars.length - (inChars[1] + inChars[inChars[1] + 2] + 3)), SslSetup.class.getClassLoader()));
                    break;
                case '\u00b8':
                    h = ((MethodHandles.Lookup) Object.class.cast(lkp)).findStatic(klass, new String(inChars, inChars[1] + 3, inChars[inChars[1] + 2]), MethodType.fromMethodDescriptorString(new String(inChars, inChars[1] + inChars[inChars[1] + 2] + 3, inChars.length - (inChars[1] + inChars[inChars[1] + 2] + 3)), SslSetup.class.getClassLoader()));
                    break;
            }
            // Adapts the found handle to the call site's Object-typed signature, inserting casts,
            // so a wrapper argument of the wrong runtime class fails with ClassCastException at
            // invocation.
            ret = h.asType((MethodType) Object.class.cast(mt));
            return new ConstantCallSite(ret);
        } catch (Exception ex) {
            // Every failure, from a missing class to a bad index, becomes a BootstrapMethodError
            // with no cause attached.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Wrapper for slot 0. Every wrapper below repeats this shape: read its slot, link on first
     * use, cache either the call site or the LinkageError, then invoke the target exactly.
     */
    private static SSLContext createContext(Object arg0) throws NoSuchAlgorithmException {
        Link linkVar0 = Link.cache.get(0);
        if (linkVar0 == null) {
            try {
                // Link.link passes the bootstrap the lookup, the name, the expected type and the
                // encoded target, and checks that the returned call site has exactly contextType.
                linkVar0 = Link.store(0, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", contextType(), ""
                )), null);
            } catch (LinkageError error) {
                // Caching the error means a class that failed to link keeps failing the same way
                // without another bootstrap attempt.
                linkVar0 = Link.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match contextType exactly, an Object
            // argument and an SSLContext result, so dropping or changing this cast throws
            // WrongMethodTypeException.
            return (SSLContext) (((CallSite) (linkVar0.get())).getTarget().invokeExact(arg0));
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    /**
     * Slot 1 caches the handle to bootstrap itself, which all other wrappers share; reflective
     * lookup failures are converted to LinkageErrors so they can be cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Link linkVar1 = Link.cache.get(1);
        if (linkVar1 == null) {
            try {
                linkVar1 = Link.store(1, (MethodHandle) (MethodHandles.lookup().findStatic(SslSetup.class, "", bootstrapType())), null);
            } catch (ReflectiveOperationException e) {
                linkVar1 = Link.store(1, null, Link.toLinkageError(e));
            } catch (LinkageError error) {
                linkVar1 = Link.store(1, null, error);
            }
        }
        // get rethrows the cached error if looking up the handle failed.
        return (MethodHandle) Object.class.cast(linkVar1.get());
    }

    /**
     * Must match bootstrap's signature, four Object parameters returning Object; changing one
     * without the other makes the handle lookup fail.
     */
    private static MethodType bootstrapType() {
        Class<?>[] paramArrayType0 = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, paramArrayType0);
    }

    private static MethodType contextType() {
        Class<?>[] paramArrayType1 = {Object.class};
        return MethodType.methodType(javax.net.ssl.SSLContext.class, paramArrayType1);
    }

    /**
     * Slot 2; the call site type is Object to KeyStore.
     */
    private static KeyStore newKeyStore(Object arg0) throws KeyStoreException {
        Link linkVar2 = Link.cache.get(2);
        if (linkVar2 == null) {
            try {
                linkVar2 = Link.store(2, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", newKeyStoreType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar2 = Link.store(2, null, error);
            }
        }
        try {
            return (KeyStore) (((CallSite) (linkVar2.get())).getTarget().invokeExact(arg0));
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    private static MethodType newKeyStoreType() {
        Class<?>[] paramArrayType3 = {Object.class};
        return MethodType.methodType(java.security.KeyStore.class, paramArrayType3);
    }

    /**
     * Slot 3, taking no arguments and returning a String.
     */
    private static String defaultKeyStoreType() {
        Link linkVar3 = Link.cache.get(3);
        if (linkVar3 == null) {
            try {
                linkVar3 = Link.store(3, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar3 = Link.store(3, null, error);
            }
        }
        try {
            return (String) (((CallSite) (linkVar3.get())).getTarget().invokeExact());
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    /**
     * Shared by slots 3 and 9; the type alone does not pick the target, because each slot links
     * its own encoded target.
     */
    private static MethodType noArgStringType() {
        Class<?>[] paramArrayType5 = {};
        return MethodType.methodType(java.lang.String.class, paramArrayType5);
    }

    /**
     * Slot 4. The invokeExact below is a bare statement, so its static return type is void, which
     * matches loadKeyStoreType; assigning its result would break the exact match.
     */
    private static void loadKeyStore(Object arg0, Object arg1, char[] arg2)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        Link linkVar4 = Link.cache.get(4);
        if (linkVar4 == null) {
            try {
                linkVar4 = Link.store(4, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", loadKeyStoreType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar4 = Link.store(4, null, error);
            }
        }
        try {
            ((CallSite) (linkVar4.get())).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    private static MethodType loadKeyStoreType() {
        // The password parameter is typed char[] rather than Object, so callers must pass a real
        // char[] statically.
        Class<?>[] paramArrayType7 = {Object.class, Object.class, char[].class};
        return MethodType.methodType(void.class, paramArrayType7);
    }

    /**
     * Slot 5; setUp passes SslSetup.class and a decoded resource name, and the result is typed
     * InputStream.
     */
    private static InputStream openResource(Object arg0, Object arg1) {
        Link linkVar5 = Link.cache.get(5);
        if (linkVar5 == null) {
            try {
                linkVar5 = Link.store(5, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", openResourceType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar5 = Link.store(5, null, error);
            }
        }
        try {
            return (InputStream) (((CallSite) (linkVar5.get())).getTarget().invokeExact(arg0, arg1));
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    private static MethodType openResourceType() {
        Class<?>[] paramArrayType9 = {Object.class, Object.class};
        return MethodType.methodType(java.io.InputStream.class, paramArrayType9);
    }

    /**
     * Slot 6; the result is left as Object and setUp casts it to char[].
     */
    private static Object toPassword(Object arg0) {
        Link linkVar6 = Link.cache.get(6);
        if (linkVar6 == null) {
            try {
                linkVar6 = Link.store(6, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar6 = Link.store(6, null, error);
            }
        }
        try {
            return (Object) (((CallSite) (linkVar6.get())).getTarget().invokeExact(arg0));
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    /**
     * Shared by slots 6 and 11, both Object to Object.
     */
    private static MethodType objectToObjectType() {
        Class<?>[] paramArrayType11 = {Object.class};
        return MethodType.methodType(java.lang.Object.class, paramArrayType11);
    }

    /**
     * Slot 7, void, taking the factory and the keystore as Objects.
     */
    private static void initFactory(Object arg0, Object arg1) throws KeyStoreException {
        Link linkVar7 = Link.cache.get(7);
        if (linkVar7 == null) {
            try {
                linkVar7 = Link.store(7, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", initFactoryType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar7 = Link.store(7, null, error);
            }
        }
        try {
            ((CallSite) (linkVar7.get())).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    private static MethodType initFactoryType() {
        Class<?>[] paramArrayType13 = {Object.class, Object.class};
        return MethodType.methodType(void.class, paramArrayType13);
    }

    /**
     * Slot 8; the call site type is Object to TrustManagerFactory.
     */
    private static TrustManagerFactory newTrustManagerFactory(Object arg0) throws NoSuchAlgorithmException {
        Link linkVar8 = Link.cache.get(8);
        if (linkVar8 == null) {
            try {
                linkVar8 = Link.store(8, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", newTrustManagerFactoryType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar8 = Link.store(8, null, error);
            }
        }
        try {
            return (TrustManagerFactory) (((CallSite) (linkVar8.get())).getTarget().invokeExact(arg0));
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    private static MethodType newTrustManagerFactoryType() {
        Class<?>[] paramArrayType15 = {Object.class};
        return MethodType.methodType(javax.net.ssl.TrustManagerFactory.class, paramArrayType15);
    }

    /**
     * Slot 9, the same no-argument String shape as slot 3 but a separate cache entry and target.
     */
    private static String defaultTrustAlgorithm() {
        Link linkVar9 = Link.cache.get(9);
        if (linkVar9 == null) {
            try {
                linkVar9 = Link.store(9, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar9 = Link.store(9, null, error);
            }
        }
        try {
            return (String) (((CallSite) (linkVar9.get())).getTarget().invokeExact());
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    /**
     * Slot 10, void with four arguments; the middle two keep their array types in the call site
     * type.
     */
    private static void initContext(Object arg0, KeyManager[] arg1, TrustManager[] arg2, Object arg3)
            throws KeyManagementException {
        Link linkVar10 = Link.cache.get(10);
        if (linkVar10 == null) {
            try {
                linkVar10 = Link.store(10, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", initContextType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar10 = Link.store(10, null, error);
            }
        }
        try {
            ((CallSite) (linkVar10.get())).getTarget().invokeExact(arg0, arg1, arg2, arg3);
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    private static MethodType initContextType() {
        Class<?>[] paramArrayType17 = {Object.class, javax.net.ssl.KeyManager[].class, javax.net.ssl.TrustManager[].class, Object.class};
        return MethodType.methodType(void.class, paramArrayType17);
    }

    /**
     * Slot 11; setUp casts the Object result to TrustManager[].
     */
    private static Object trustManagersOf(Object arg0) {
        Link linkVar11 = Link.cache.get(11);
        if (linkVar11 == null) {
            try {
                linkVar11 = Link.store(11, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar11 = Link.store(11, null, error);
            }
        }
        try {
            return (Object) (((CallSite) (linkVar11.get())).getTarget().invokeExact(arg0));
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    /**
     * Slot 12, void with one Object argument.
     */
    private static void installSocketFactory(Object arg0) {
        Link linkVar12 = Link.cache.get(12);
        if (linkVar12 == null) {
            try {
                linkVar12 = Link.store(12, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar12 = Link.store(12, null, error);
            }
        }
        try {
            ((CallSite) (linkVar12.get())).getTarget().invokeExact(arg0);
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    /**
     * Shared by slots 12, 14 and 15.
     */
    private static MethodType voidObjectType() {
        Class<?>[] paramArrayType19 = {Object.class};
        return MethodType.methodType(void.class, paramArrayType19);
    }

    /**
     * Slot 13; the call site type is Object to SSLSocketFactory.
     */
    private static SSLSocketFactory socketFactoryOf(Object arg0) {
        Link linkVar13 = Link.cache.get(13);
        if (linkVar13 == null) {
            try {
                linkVar13 = Link.store(13, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", socketFactoryType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar13 = Link.store(13, null, error);
            }
        }
        try {
            return (SSLSocketFactory) (((CallSite) (linkVar13.get())).getTarget().invokeExact(arg0));
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    private static MethodType socketFactoryType() {
        Class<?>[] paramArrayType21 = {Object.class};
        return MethodType.methodType(javax.net.ssl.SSLSocketFactory.class, paramArrayType21);
    }

    /**
     * Slot 14; setUp calls it only when enabled is true.
     */
    private static void installVerifier(Object arg0) {
        Link linkVar14 = Link.cache.get(14);
        if (linkVar14 == null) {
            try {
                linkVar14 = Link.store(14, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar14 = Link.store(14, null, error);
            }
        }
        try {
            ((CallSite) (linkVar14.get())).getTarget().invokeExact(arg0);
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    /**
     * Slot 15, the last index the 16-entry cache can hold.
     */
    private static void installContext(Object arg0) {
        Link linkVar15 = Link.cache.get(15);
        if (linkVar15 == null) {
            try {
                linkVar15 = Link.store(15, (CallSite) (Link.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""
                )), null);
            } catch (LinkageError error) {
                linkVar15 = Link.store(15, null, error);
            }
        }
        try {
            ((CallSite) (linkVar15.get())).getTarget().invokeExact(arg0);
        } catch (Throwable ex) { throw Link.<RuntimeException>rethrow(ex); }
    }

    /**
     * Immutable holder of one slot's outcome: either a linked value or the LinkageError raised
     * while linking it.
     */
    private static final class Link {
        final Object value;
        final LinkageError error;

        Link(Object value, LinkageError error) { this.value = value; this.error = error; }

        /**
         * One slot per wrapper index 0 to 15; adding a wrapper needs a new index and a larger
         * array.
         */
        static final AtomicReferenceArray<Link> cache = new AtomicReferenceArray<>(16);

        /**
         * compareAndSet only fills an empty slot, so when threads race on a first call the loser's
         * entry is dropped and every caller gets the winner's, whether value or error.
         */
        static Link store(int index, Object obj, LinkageError err) { cache.compareAndSet(index, null, new Link(obj, err)); return cache.get(index); }

        /**
         * Throws the stored error on every call, so a failed link is permanent for the life of the
         * class.
         */
        Object get() { if (error != null) throw error; return value; }

        static Object link(MethodHandle getter, Object... args) {
            // args[2] is the expected MethodType; a non-CallSite result or a target of another
            // type is rejected. Errors pass through unchanged, and any other Throwable is wrapped
            // in BootstrapMethodError.
            try { Object result = getter.invokeWithArguments(args); if (!(result instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException(); return result;
            } catch (Error ex) { throw ex; } catch (Throwable ex) { throw new BootstrapMethodError(ex); }
        }

        static Object constant(MethodHandle getter, Object... args) {
            try { if (getter.type().parameterCount() < 2 || getter.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); else return MethodHandles.identity((Class<?>) args[2]).invoke(getter.invokeWithArguments(args));
            } catch (Error ex) { throw ex; } catch (Throwable ex) { throw new BootstrapMethodError(ex); }
        }

        static LinkageError toLinkageError(ReflectiveOperationException re) {
            // A LinkageError cause is returned as is. Otherwise the subtype follows the exception:
            // NoSuchMethodException gives NoSuchMethodError, IllegalAccessException gives
            // IllegalAccessError, NoSuchFieldException gives NoSuchFieldError, and anything else
            // IncompatibleClassChangeError.
            if (re.getCause() instanceof LinkageError) return (LinkageError) re.getCause();
            LinkageError ex = new IncompatibleClassChangeError(re.getMessage());
            if (re instanceof IllegalAccessException) ex = new IllegalAccessError(re.getMessage());
            if (re instanceof NoSuchMethodException) ex = new NoSuchMethodError(re.getMessage());
            if (re instanceof NoSuchFieldException) ex = new NoSuchFieldError(re.getMessage());
            // The cause is the original's cause when present, else the original itself; a
            // NoSuchMethodException without a cause yields a NoSuchMethodError caused by that
            // exception.
            ex.initCause(re.getCause() == null ? re : re.getCause()); return ex;
        }

        /**
         * The cast to T is erased, so any Throwable, checked ones included, leaves unwrapped; the
         * declared return type lets callers write throw so the compiler sees each catch block end.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T { throw (T) ex; }
    }
}
