/*
 * A Properties subclass that keeps every key and value in transformed form. Each string is turned
 * into bytes, run through a cipher built in the constructor from a DES key spec, and
 * Base64-encoded; reads reverse this with a second cipher. The private static helpers reach the
 * key factory, cipher and Base64 operations through call sites. Each call site is linked once by
 * the bootstrap method Bg and cached in its own slot of Linkage.cells, numbered 0 to 13. The two
 * ciphers are shared by all instance methods, so each use of them goes through one synchronized
 * method.
 */
package es.zensavia.transport.util.a;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Propiedades encriptadas con DES además de cifrada con Base64
 * 
 */
public final class SecureProperties extends Properties {

    /**
     * Filled during class initialization through the call site cached in slot 0; one instance
     * serves every SecureProperties object.
     */
    private static Base64.Encoder encoder = encoder();
    
    /**
     * Filled during class initialization through slot 2; reverses what encoder produces, so a
     * decode failure surfaces inside decryptValue.
     */
    private static Base64.Decoder decoder = decoder();

    /**
     * Used only inside the synchronized encryptKey, which serializes access to this shared Cipher.
     */
    private Cipher encryptor;
    /**
     * Used only inside the synchronized decryptValue; it needs the same key as encryptor, or
     * stored strings cannot be read back.
     */
    private Cipher decryptor;
    
    /**
     * Constructor
     * @param secretKey Clave
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     */
    public SecureProperties(byte[] secretKey) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException {
        // The factory turns the raw key spec into a SecretKey; its algorithm name comes from
        // a$1.W.
        SecretKeyFactory factory = getKeyFactory(a$1.W(""));

        // DESKeySpec reads the first 8 bytes of secretKey and throws InvalidKeyException if fewer
        // than 8 are given, so the constructor fails before any cipher exists.
        DESKeySpec dks = new DESKeySpec(secretKey);

        // The two arguments go through Object-typed parameters; the call site adapts them back to
        // their real types.
        SecretKey key = generateKey(factory, dks);

        // Two separate Cipher objects are built so that encrypting and decrypting never reset each
        // other's mode between calls.
        this.encryptor = newEncryptCipher(a$1.W(""));
        this.decryptor = newDecryptCipher(a$1.W(""));

        // Both ciphers must be initialized here before any property call, because every read or
        // write uses them and an uninitialized Cipher fails.
        initEncrypt(encryptor, Cipher.ENCRYPT_MODE, key);
        initDecrypt(decryptor, Cipher.DECRYPT_MODE, key);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final String getProperty(String key) {
        try {
            // The caller's key is encrypted first, so an entry is found only when encrypting the
            // same plain key again yields exactly the stored string.
            String value = super.getProperty(encryptKey(key));
            // An absent key returns null without touching the decryptor.
            if (value == null) {
                return null;
            }
    
            // A stored value that is not valid Base64 or fails decryption becomes an
            // IllegalStateException rather than a checked exception.
            return decryptValue(value);
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new IllegalStateException(a$1.W(""), e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final String getProperty(String key, String defaultValue) {
        try {
            // Same lookup as the one-argument form; only the missing-key result differs.
            String value = super.getProperty(encryptKey(key));
            if (value == null) {
                // defaultValue is returned as given and is never decrypted.
                return defaultValue;
            }
    
            return decryptValue(value);
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new IllegalStateException(a$1.W(""), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized Object setProperty(String key, String value) {
        try {
            // Key and value both go through encryptKey, so decryptValue can reverse either of
            // them.
            String encryptedKey = encryptKey(key);
            // The return value is the previous entry exactly as stored, which is the encrypted and
            // encoded form, not plain text.
            return super.setProperty(encryptedKey, encryptKey(value));
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new IllegalStateException(a$0.S(""), e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final Set<String> stringPropertyNames() {
        // The names held by the superclass are the encrypted keys, so each one is decrypted below.
        Set<String> keySet = super.stringPropertyNames();

        // The result is a new HashSet built here, so changing it does not change the stored
        // entries.
        Set<String> decryptedKeys = new HashSet<>();
        for (String key : keySet) {
            try {
                // One key that fails to decrypt aborts the whole call with an
                // IllegalStateException, and no partial set is returned.
                decryptedKeys.add(decryptValue(key));
            } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                throw new IllegalStateException(a$0.S(""), e);
            }
        }

        return decryptedKeys;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized boolean containsKey(Object key) {
        try {
            // The cast means any key that is not a String throws ClassCastException, and a plain
            // key is matched only through its encrypted form.
            return super.containsKey(encryptKey((String) key));
        } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new IllegalStateException(a$1.W(""), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized Object remove(Object key) {
        try {
            // Removes by the encrypted key and returns the removed value still encrypted, or null
            // if there was none.
            return super.remove(encryptKey((String) key));
        } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new IllegalStateException(a$1.W(""), e);
        }
    }

    /**
     * Base64-decodes, decrypts, and builds a String with a charset name from a$1.W. It is
     * synchronized because the decryptor keeps state between calls.
     */
    private synchronized String decryptValue(String value) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] base64enc = (byte[]) decode(decoder, value);
        byte[] decrypt = (byte[]) decryptBytes(decryptor, base64enc);
        return new String(decrypt, a$1.W(""));
    }

    /**
     * Turns the string into bytes with a charset name from a$0.S, encrypts them and Base64-encodes
     * the result. Every key lookup and every stored value goes through this method, and it locks
     * the instance while it runs.
     */
    private synchronized String encryptKey(String key) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        byte[] bytes = (byte[]) getBytes(key, a$0.S(""));
        byte[] encrypt = encryptBytes(encryptor, bytes);
        return encodeToString(encoder, encrypt);
    }

    /**
     * Resuelve el destino de cada llamada descifrando la cadena recibida,
     * que contiene el tipo de invocación, la clase, el método y su descriptor.
     */
    private static Object Bg(MethodHandles.Lookup caller, String invokedName, MethodType invokedType, String cookie) {
        try {
            int buffer0 = 0;
            int buffer1 = 0;
            int buffer2 = 0;
            int buffer3 = 0;
    
            // The four key words are built from the first eight chars of invokedName, two chars
            // per int with the higher index in the upper 16 bits. A name shorter than 8 chars
            // throws, and that ends as BootstrapMethodError.
            int K[] = new int[4];
            char[] Ks = invokedName.toCharArray();
            K[0] = (int) Ks[1] << 16 | (int) Ks[0];
            K[1] = (int) Ks[3] << 16 | (int) Ks[2];
            K[2] = (int) Ks[5] << 16 | (int) Ks[4];
            K[3] = (int) Ks[7] << 16 | (int) Ks[6];
    
            char[] Cs = cookie.toCharArray();
            int Clen = Cs.length;
    
            // The cookie is transformed in place: chars 0 to 7 use one keystream block, chars 8 to
            // 15 the next, and so on.
            for (int i = 0; i < Clen; ++i) {
                // At the start of each block of 8, 48 mixing rounds advance all four buffers. The
                // buffers carry over between blocks, so each block's mask depends on all earlier
                // ones.
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; ++j) {
                        buffer1 += buffer0 + ((buffer0 << 6) ^ (buffer0 >> 8)) + (K[j % 4] + j);
                        buffer0 += buffer1 + ((buffer1 << 6) ^ (buffer1 >> 8)) + (K[j % 4] + j);
                        buffer3 += buffer2 + ((buffer2 << 6) ^ (buffer2 >> 8)) + (K[j % 4] + j);
                        buffer2 += buffer3 + ((buffer3 << 6) ^ (buffer3 >> 8)) + (K[j % 4] + j);
                    }
                }
    
                // Positions 0 and 4 take bits 16 to 31 of buffer0, 1 and 5 the low 16 bits of
                // buffer1, 2 and 6 bits 16 to 31 of buffer2, and 3 and 7 the low 16 bits of
                // buffer3. The compound ^= narrows each mask to a char.
                switch (i % 8) {
                case 0:
                    Cs[i] ^= buffer0 >> 16;
                    break;
                case 1:
                    Cs[i] ^= (char) buffer1;
                    break;
                case 2:
                    Cs[i] ^= buffer2 >> 16;
                    break;
                case 3:
                    Cs[i] ^= (char) buffer3;
                    break;
                case 4:
                    Cs[i] ^= buffer0 >> 16;
                    break;
                case 5:
                    Cs[i] ^= (char) buffer1;
                    break;
                case 6:
                    Cs[i] ^= buffer2 >> 16;
                    break;
                case 7:
                    Cs[i] ^= (char) buffer3;
                    break;
                }
            }
    
            // The decoded layout is: Cs[0] selects the kind of lookup, Cs[1] is the owner class
            // name length n, and the owner name starts at index 2. For example, with n = 5 the
            // name fills Cs[2..6], the method name length is at Cs[7], the method name starts at
            // Cs[8], and the descriptor is everything after it.
            Class<?> owner = Class.forName(new String(Cs, 2, Cs[1]));
            MethodHandle target = null;
            // Only one kind value selects a static lookup; every other value is treated as a
            // virtual method on owner.
            switch (Cs[0]) {
                // INVOKESTATIC
                case 0xb8:
                    target = caller.findStatic(
                            owner,
                            new String(Cs, Cs[1] + 3, Cs[Cs[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(
                                            Cs,
                                            Cs[1] + Cs[Cs[1] + 2] + 3,
                                            Cs.length - (Cs[1] + Cs[Cs[1] + 2] + 3)),
                                    SecureProperties.class.getClassLoader()));
                    break;
                default:
                    // A virtual handle takes the receiver as its first parameter, which is why the
                    // helpers pass the target object, such as a cipher or encoder, first.
                    target = caller.findVirtual(
                            owner,
                            new String(Cs, Cs[1] + 3, Cs[Cs[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(
                                            Cs,
                                            Cs[1] + Cs[Cs[1] + 2] + 3,
                                            Cs.length - (Cs[1] + Cs[Cs[1] + 2] + 3)),
                                    SecureProperties.class.getClassLoader()));
                    break;
            }
    
            // asType adapts the found handle to the Object-typed signature the helper declared. If
            // no adaptation exists it throws, and that ends as BootstrapMethodError.
            MethodHandle handle = target.asType(invokedType);
    
            return new ConstantCallSite(handle);
        } catch (Exception ignore) {
            // Any failure while decoding, loading a class or looking up a method becomes a
            // BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
    }

    private static Base64.Encoder encoder() {
        // The first successful or failed link is cached in slot 0, and later calls reuse it
        // without bootstrapping again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", encoderType(), ""),
                        null);
            } catch (LinkageError error) {
                // A link failure is cached too, so every later call throws the same error.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call site type to match exactly; Linkage.site has already
            // checked that it equals encoderType().
            return (Base64.Encoder) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Linkage.pass rethrows the Throwable unchanged, checked or not; the throw keyword
            // only tells the compiler the method ends here.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looks up a static method of this class whose signature matches Bg's, and caches
                // the handle in slot 1 for every other helper to share.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SecureProperties.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError so they
                // can be cached and thrown like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The bootstrap signature: lookup, name, expected call site type and cookie, returning
        // Object. Linkage.site then checks that the result is a CallSite.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType encoderType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Base64.Encoder.class, parameters);
    }

    private static Base64.Decoder decoder() {
        // Same scheme as encoder(), but cached in slot 2.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Base64.Decoder) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType decoderType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Base64.Decoder.class, parameters);
    }

    /**
     * Slot 3. Both arguments are typed Object, and the call site adapts them to the factory and
     * the key spec.
     */
    private static SecretKey generateKey(Object secretKeyFactory, Object desKeySpec) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", generateKeyType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (SecretKey) ((CallSite) linked.get()).getTarget().invokeExact(secretKeyFactory, desKeySpec);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType generateKeyType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(SecretKey.class, parameters);
    }

    /**
     * Slot 4; name is passed as Object and adapted by the call site.
     */
    private static SecretKeyFactory getKeyFactory(Object name) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyFactoryType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (SecretKeyFactory) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType keyFactoryType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(SecretKeyFactory.class, parameters);
    }

    /**
     * Slot 5. It shares cipherType() with newDecryptCipher but has its own slot, so the two link
     * separately.
     */
    private static Cipher newEncryptCipher(Object name) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cipherType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Cipher) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cipherType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Cipher.class, parameters);
    }

    /**
     * Slot 6; it links separately from slot 5 even though the type is the same.
     */
    private static Cipher newDecryptCipher(Object name) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cipherType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Cipher) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7. mode stays a primitive int in the call site type, and there is no return value.
     */
    private static void initEncrypt(Object cipher, int mode, Object secretKey) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", initType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(cipher, mode, secretKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType initType() {
        Class<?>[] parameters = {Object.class, int.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 8; same type as initEncrypt, but it has its own linked call site.
     */
    private static void initDecrypt(Object cipher, int mode, Object secretKey) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", initType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(cipher, mode, secretKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9. It shares bytesFromObjectType() with getBytes, which uses slot 11.
     */
    private static byte[] decode(Object decoder, Object value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bytesFromObjectType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(decoder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bytesFromObjectType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(byte[].class, parameters);
    }

    /**
     * Slot 10. The first argument is the cipher as Object and the second is the raw bytes.
     */
    private static byte[] decryptBytes(Object cipher, byte[] base64enc) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bytesFromBytesType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(cipher, base64enc);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bytesFromBytesType() {
        Class<?>[] parameters = {Object.class, byte[].class};
        return MethodType.methodType(byte[].class, parameters);
    }

    /**
     * Slot 11. key is the receiver and name is the charset argument, both passed as Object.
     */
    private static byte[] getBytes(Object key, Object name) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bytesFromObjectType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(key, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 12; same type as decryptBytes, but linked on its own.
     */
    private static byte[] encryptBytes(Object cipher, byte[] bytes) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bytesFromBytesType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(cipher, bytes);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 13, the last of the 14 cells.
     */
    private static String encodeToString(Object encoder, byte[] encrypt) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromBytesType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoder, encrypt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringFromBytesType() {
        Class<?>[] parameters = {Object.class, byte[].class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Guarda, una sola vez por llamada, el resultado de enlazarla o el error producido.
     */
    private static final class Linkage {

        /**
         * One cell per helper, indexed by the numbers the helpers pass to keep; the array size
         * must cover the highest index, 13.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(14);

        final Object value;
        final LinkageError error;
        
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet makes the first stored result win when threads race. Re-reading the cell
         * means a losing thread uses the winner's value or error, not its own.
         */
        static Linkage keep(int ordinal, Object value, LinkageError error) {
            cells.compareAndSet(ordinal, null, new Linkage(value, error));   
            return cells.get(ordinal);
        }

        /**
         * Throws a cached link error each time it is called; otherwise returns the linked object.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        
        /**
         * Runs the bootstrap with the lookup, name, type and cookie. It rejects a result that is
         * not a CallSite, or whose target type differs from the requested type at index 2. Errors
         * pass through unchanged, and anything else is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... callsite) {
            try {
                Object result = bootstrap.invokeWithArguments(callsite);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)result).getTarget().type().equals(callsite[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (java.lang.Error e) {
                throw e;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }
        
        static Object constant(MethodHandle bootstrap, Object... callsite) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)callsite[2]).invoke(bootstrap.invokeWithArguments(callsite));
            } catch (java.lang.Error e) {
                throw e;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Reuses a LinkageError cause when there is one. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their matching Error types, and uses
         * IncompatibleClassChangeError for anything else.
         */
        static LinkageError failure(java.lang.ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError)roe.getCause();
            } else {
                LinkageError le = new java.lang.IncompatibleClassChangeError(roe.getMessage());
                if (roe instanceof java.lang.IllegalAccessException) {
                    le = new java.lang.IllegalAccessError(roe.getMessage());
                }
                if (roe instanceof java.lang.NoSuchMethodException) {
                    le = new java.lang.NoSuchMethodError(roe.getMessage());
                }
                if (roe instanceof java.lang.NoSuchFieldException) {
                    le = new java.lang.NoSuchFieldError(roe.getMessage());
                }
                // The original cause is kept, or the exception itself if it has no cause, so the
                // stack trace still shows the lookup failure.
                le.initCause(roe.getCause() == null ? roe : roe.getCause());
          
                return le;
            }
        }
        
        /**
         * The unchecked cast to T lets a checked Throwable escape without a throws clause, because
         * T is inferred as an unchecked type at each call.
         */
        static<T extends java.lang.Throwable> RuntimeException pass(java.lang.Throwable x) throws T {
            throw (T)x;
        }

    }
}
