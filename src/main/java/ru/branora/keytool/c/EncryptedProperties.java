/*
 * Keeps a Properties map whose keys and values, when written through setProperty, are stored as
 * encrypted Base64 text, and hands plain strings back through the overridden read, contains and
 * remove methods. The constructor builds a DES secret key from the caller's bytes and initialises
 * two Cipher objects with it, one per direction. The encrypt and decrypt methods pass every string
 * through those shared ciphers. Every library call goes through a private static helper that links
 * a method handle on first use via a bootstrap method, then caches the resulting CallSite, or the
 * LinkageError, in a slot of Linkage.cells. The bootstrap, nv, resolves the owner class, method
 * name and descriptor from a character block unscrambled with a key taken from its name argument.
 */
package ru.branora.keytool.c;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.InvalidKeyException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Extension to standard Property implementation that stores keys and values encrypted.
 */
public final class EncryptedProperties extends Properties {

    /**
     * Built once during class initialisation through the call site in cell 0 and shared by all
     * instances; encrypt passes it to encodeToString.
     */
    private static Base64.Encoder encoder = encoder();

    /**
     * Built once through cell 2; decrypt uses it to turn stored text back into bytes before the
     * cipher runs.
     */
    private static Base64.Decoder decoder = decoder();

    /**
     * Initialised with Cipher.ENCRYPT_MODE by the constructor and used by encrypt for every key
     * and value; a Cipher keeps state between calls, so each use goes through the synchronized
     * encrypt.
     */
    private Cipher encryptCipher;

    /**
     * Counterpart initialised with Cipher.DECRYPT_MODE and the same key; decrypt is the only
     * method that uses it.
     */
    private Cipher decryptCipher;

    /**
     * Constructs a new EncryptedProperties with the given DES key material.
     *
     * @param salt the DES key bytes
     * @throws InvalidKeyException if salt is invalid
     */
    public EncryptedProperties(final byte[] salt)
        throws InvalidKeyException {

        super();
        // The key is built before either cipher because both need it; DESKeySpec throws
        // InvalidKeyException for fewer than 8 bytes and uses only the first 8.
        final SecretKeyFactory keyFactory = keyFactory(c$a.G(""));
        final SecretKey secretKey = secretKey(keyFactory, new DESKeySpec(salt));
        // Both ciphers come from the same transformation value; the two helpers differ only in
        // their cache cell, and the mode is set solely by the int passed to the init helpers
        // below.
        encryptCipher = encryptCipher(c$a.G(""));
        decryptCipher = decryptCipher(c$a.G(""));
        // One shared key is what lets decrypt undo encrypt; all instance methods assume both
        // ciphers are initialised.
        initEncryptCipher(encryptCipher, Cipher.ENCRYPT_MODE, secretKey);
        initDecryptCipher(decryptCipher, Cipher.DECRYPT_MODE, secretKey);
    }

    /**
     * Gets the decrypted property with the specified key in this property list.
     *
     * @param key the key.
     * @return the value in this property list with the specified key value.
     * @see Properties#getProperty(String)
     */
    @Override
    public final String getProperty(final String key) {
        try {
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            // The lookup uses the encrypted key, so it only finds an entry if encrypt turns the
            // same plain key into the same text on every call; a missing key returns null without
            // touching the decrypt cipher.
            final String result = super.getProperty(encrypt(key));
            if (result == null) {
                return null;
            } else {
                final String property = decrypt(result);
                return property;
            }
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            // Checked cipher exceptions can reach this catch through Linkage.pass even though
            // encrypt and decrypt do not declare them; they are rewrapped as unchecked.
            throw new IllegalStateException(a$f.D(""), e);
        }
    }

    /**
     * Searches for the property with the specified key in this property list.
     * <p>
     * If the key is not found in this property list, the default property list,
     * and its defaults and recursively its defaults, are then checked.
     * The method returns the default value argument if the property is not found.
     *
     * @param key      the property key.
     * @param property the default value returned when the key is not found.
     * @return the value in this property list with the specified key value.
     * @see Properties#getProperty(String, String)
     */
    @Override
    public final String getProperty(final String key, final String property) {
        try {
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            // The default argument is returned exactly as given, neither encrypted nor decrypted.
            final String result = super.getProperty(encrypt(key));
            if (result == null) {
                return property;
            } else {
                final String decryptedProperty = decrypt(result);
                return decryptedProperty;
            }
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new IllegalStateException(a$f.D(""), e);
        }
    }

    /**
     * Encrypts the key and the value and stores them in this property list.
     *
     * @param key   the key
     * @param value the value
     * @return the previous encrypted value, or <code>null</code> if there was none
     * @see Properties#setProperty(String, String)
     */
    @Override
    public final synchronized Object setProperty(final String key, final String value) {
        try {
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            // Both key and value are encrypted before storing; the returned previous value is the
            // stored encrypted text, not plain text.
            return super.setProperty(encrypt(key), encrypt(value));
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new IllegalStateException(a$f.D(""), e);
        }
    }

    /**
     * Gets a property key names and decrypt them.
     *
     * @return the decrypted property key names.
     * @see Properties#stringPropertyNames()
     */
    @Override
    public final Set stringPropertyNames() {
        // The superclass returns the stored, encrypted names; each one is decrypted into a new
        // set, so changing the returned set leaves this map untouched.
        final Set encryptedPropertyNames = super.stringPropertyNames();
        final Set propertyNames = new HashSet();

        for (Object o : encryptedPropertyNames) {
            try {
                if (false) {
                    throw (IllegalBlockSizeException) null;
                }
                if (false) {
                    throw (BadPaddingException) null;
                }
                // One name that fails to decrypt aborts the whole call with IllegalStateException;
                // names that decrypt to equal strings collapse into one entry.
                propertyNames.add(decrypt((String) o));
            } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                throw new IllegalStateException(c$a.G(""), e);
            }
        }

        return propertyNames;
    }

    /**
     * Tests if the specified object is a key in this property list.
     *
     * @param key possible key
     * @return <code>true</code> if and only if the specified object is a key
     * in this property list, as determined by the <tt>equals</tt>
     * method; <code>false</code> otherwise.
     * @see Properties#containsKey(Object)
     */
    @Override
    public final synchronized boolean containsKey(final Object key) {
        try {
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            // The cast makes a non-String key throw ClassCastException instead of returning false.
            return super.containsKey(encrypt((String) key));
        } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new IllegalStateException(c$a.G(""), e);
        }
    }

    /**
     * Removes  the key and its corresponding value from this property list.
     *
     * @param key the key that needs to be removed.
     * @return the value to which the key had been mapped in this property list,
     * or <tt>null</tt> if the key did not have a mapping.
     * @see Properties#remove(Object)
     */
    @Override
    public final synchronized Object remove(final Object key) {
        try {
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            // The removed value comes back in its stored encrypted form.
            return super.remove(encrypt((String) key));
        } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new IllegalStateException(c$a.G(""), e);
        }
    }

    private synchronized String decrypt(final String str) throws UnsupportedEncodingException {
        // Reverses encrypt: Base64 text to bytes, bytes through the decrypt cipher, then a String
        // built with a named charset, which is what can throw UnsupportedEncodingException.
        final byte[] encrypted = (byte[]) decode(decoder, str);
        final byte[] plain = (byte[]) cipherDoFinal(decryptCipher, encrypted);
        return new String(plain, c$a.G(""));
    }

    private synchronized String encrypt(final String password) {
        // Plain text becomes bytes, the bytes pass through the encrypt cipher, and the result is
        // Base64 text so it can be stored and written like any other property string.
        final byte[] plain = (byte[]) getBytes(password, a$f.D(""));
        final byte[] encrypted = (byte[]) cipherFinish(encryptCipher, plain);
        return encodeToString(encoder, encrypted);
    }

    // Bootstrap method: decodes the call site descriptor and links it to the target method.
    private static Object nv(Object lookup, Object name, Object interim, Object data) {
        // Produces a ConstantCallSite for a target method described by an encoded character block
        // in data, keyed by the first eight chars of name; any failure during decoding or lookup
        // ends in BootstrapMethodError.
        char[] block = (char[]) null;
        int first = 0;
        int second = 0;
        Object synt = null;
        
        int cycles = 0;
        Exception fault = null;
        // The loop body runs at most once: cycles becomes 2 at the top of the try, so a caught
        // exception leaves the loop and reaches the throw at the end.
        while (cycles == 0) {
            try {
                cycles = 2;
                int f0 = 0;
                int f1 = 0;
                int f2 = 0;
                int f3 = 0;
                int[] secu = new int[4];
                
                int cycles1 = 0;
                Exception fault1 = null;
                char[] block1;
                // name is first tried as a char[]; if it is a String the cast throws
                // ClassCastException, cycles1 is set, and the next pass uses toCharArray instead.
                while (true) {
                    if (cycles1 != 0) { 
                        Exception fault2 = fault1;
                        block1 = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        cycles1 = 2;
                        block1 = (char[]) (char[]) name;
                    } catch (Exception x) {
                        fault1 = x;
                        continue;
                    }
                    break;
                }
                // Packs chars 0 to 7 into four ints, odd index in the high 16 bits; for example
                // chars 0x0001 and 0x0002 at indices 0 and 1 give 0x00020001, and a name shorter
                // than 8 chars fails here.
                secu[0] = (block1[1] << 16) | (block1[0]);
                secu[1] = (block1[3] << 16) | (block1[2]);
                secu[2] = (block1[5] << 16) | (block1[4]);
                secu[3] = (block1[7] << 16) | (block1[6]);
                
                int cycles2 = 0;
                Exception fault3 = null;
                char[] block2;
                // Same fallback for data; a char[] argument is unscrambled in place, while a
                // String is copied by toCharArray and left unchanged.
                while (true) {
                    if (cycles2 != 0) { 
                        Exception fault4 = fault3;
                        block2 = ((String) data).toCharArray();
                        break;
                    }
                    try {
                        cycles2 += 2;
                        block2 = (char[]) (char[]) data;
                    } catch (Exception x) {
                        fault3 = x;
                        continue;
                    }
                    break;
                }
                int counter = block2.length;
                // At the start of each 8-char block, 48 rounds mix f0 to f3 with the secu words
                // and the round number, with int overflow wrapping; the state carries from block
                // to block, so chars must be processed in order from index 0.
                for (int i = 0; i < counter; ++i) {
                    if ((i % 8) ==0) { 
                        for (int r = 0; r <= 47; ++r) {
                            f1 += f0 + ((f0 << 6) ^ (f0 >> 8)) + (secu[r % 4] + r);
                            f0 += f1 + ((f1 << 6) ^ (f1 >> 8)) + (secu[r % 4] + r);
                            f3 += f2 + ((f2 << 6) ^ (f2 >> 8)) + (secu[r % 4] + r);
                            f2 += f3 + ((f3 << 6) ^ (f3 >> 8)) + (secu[r % 4] + r);
                        }
                    }
                    // Even positions XOR with the high 16 bits of f0 or f2 (the shift followed by
                    // the char cast keeps bits 16 to 31), odd positions with the low 16 bits of f1
                    // or f3; within one block, position 4 reuses the value of 0, 6 of 2, 5 of 1
                    // and 7 of 3.
                    switch (i % 8) {
                        case 0:  block2[i] = (char)(f0 >> 16   ^ block2[i]); break;
                        case 1:  block2[i] = (char)(f1 ^ block2[i]); break;
                        case 2:  block2[i] = (char)(f2 >> 16  ^ block2[i]); break;
                        case 3:  block2[i] = (char)(f3 ^ block2[i]); break;
                        case 4:  block2[i] = (char)(f0 >> 16  ^ block2[i]); break;
                        case 5:  block2[i] = (char)(f1 ^ block2[i]); break;
                        case 6:  block2[i] = (char)(f2 >> 16  ^ block2[i]); break;
                        case 7:  block2[i] = (char)(f3 ^ block2[i]); break;
                    }
                }
                
                // Decoded layout: char 0 is the kind, char 1 the owner-name length n, then the
                // owner name, then the method-name length m at index n+2, the method name, and the
                // descriptor to the end; with n=5 and m=3 the owner is chars 2 to 6, m sits at 7,
                // the name is 8 to 10, and the descriptor starts at 11.
                Class owner = Class.forName(new String(block2, 2, block2[1]));
                MethodHandle MH = null;
                // A kind of 184 selects findStatic; any other value selects findVirtual, whose
                // handle takes the receiver as its first parameter.
                switch (block2[0]) {
                    case 184:  MH  = ((MethodHandles.Lookup) lookup).findStatic
                                                          (owner, new String(block2, block2[1] + 3, block2[block2[1] + 2]),
                                                                  MethodType.fromMethodDescriptorString
                                                                          (new String(block2, block2[1] + block2[block2[1] + 2] + 3, block2.length - (block2[1] + block2[block2[1] + 2] + 3)),
                                                                  EncryptedProperties.class.getClassLoader()));
                        break;
                    default: 
                    MH = ((MethodHandles.Lookup) lookup).findVirtual
                                                          (owner, new String(block2, block2[1] + 3, block2[block2[1] + 2]),
                                                                  MethodType.fromMethodDescriptorString
                                                                          (new String(block2, block2[1] + block2[block2[1] + 2] + 3, block2.length - (block2[1] + block2[block2[1] + 2] + 3)),
                                                                  EncryptedProperties.class.getClassLoader()));
                        break;
                }
                // asType converts the resolved handle to the call site's requested type, such as
                // Object parameters cast to the real types, so the type check in Linkage.site and
                // the invokeExact calls in the helpers both match.
                MH = MH.asType((MethodType) interim);
                MethodHandle result = MH;
                return new ConstantCallSite(result);
            } catch (Exception x) {
                fault = x;
            }
        }
                Exception last = fault;
                throw new BootstrapMethodError();
    }

    private static Base64.Encoder encoder() {
        // Pattern shared by every helper below: read its own cell, and on first use build a call
        // site from the bootstrap handle with lookup, name, this helper's MethodType and data,
        // then cache either the site or the LinkageError; later calls reuse the cache, and a
        // cached error is rethrown without retrying.
        Linkage site = Linkage.cells.get(0);
        if (site == null) {
            try {
                site = Linkage.keep
                        (0, Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "", encoderType(), ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(0, null, err);
            }
        }
        try {
            // invokeExact requires the call's static type to equal the site type exactly, here no
            // arguments returning Base64.Encoder, which is why the cast sits directly on the call.
            return (Base64.Encoder) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            // pass rethrows any Throwable unchanged, checked ones included; the throw keyword is
            // only there for the compiler, since pass never returns.
            throw Linkage.pass(e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle itself; every helper comes through here, so a failure
        // is stored once and every later linking attempt rethrows it.
        Linkage site = Linkage.cells.get(1);
        if (site == null) {
            try {
                site = Linkage.keep(1,
                        MethodHandles.lookup().findStatic
                                (EncryptedProperties.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException err) {
                // Reflective failures are mapped to a matching LinkageError so they can be cached
                // like the other errors.
                site = Linkage.keep(1, null, Linkage.failure(err));
            } catch (LinkageError err) {
                site = Linkage.keep(1, null, err);
            }
        }
        return (MethodHandle) site.get();
    }

    private static MethodType bootstrapType() {
        // Four Objects in and one Object out, the same shape as nv; Linkage.site passes the
        // arguments in the order lookup, name, type, data.
        Class<?>[] params = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType encoderType() {
        Class<?>[] params = new Class[]{};
        return MethodType.methodType(Base64.Encoder.class, params);
    }

    private static Base64.Decoder decoder() {
        // Same pattern as encoder, cached in cell 2.
        Linkage site = Linkage.cells.get(2);
        if (site == null) {
            try {
                site = Linkage.keep
                        (2, Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "", decoderType(), ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(2, null, err);
            }
        }
        try {
            return (Base64.Decoder) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType decoderType() {
        Class<?>[] params = new Class[]{};
        return MethodType.methodType(Base64.Decoder.class, params);
    }

    private static SecretKey secretKey(Object factory, Object keySpec) {
        // Parameters are Object so the key factory and key spec fit the site type; the asType step
        // in the bootstrap casts them to the target's own types.
        Linkage site = Linkage.cells.get(3);
        if (site == null) {
            try {
                site = Linkage.keep(3, Linkage.site
                        (bootstrapHandle(),   MethodHandles.lookup(), "", secretKeyType(), ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(3, null, err);
            }
        }
        try {
            return (SecretKey) ((CallSite) site.get()).getTarget().invokeExact(factory, keySpec);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType secretKeyType() {
        Class<?>[] params = new Class[]{Object.class, Object.class};
        return MethodType.methodType(SecretKey.class, params);
    }

    private static SecretKeyFactory keyFactory(Object transformation) {
        // Cell 4; the transformation value goes through as an Object.
        Linkage site = Linkage.cells.get(4);
        if (site == null) {
            try {
                site = Linkage.keep(4, Linkage.site
                        (bootstrapHandle(), MethodHandles.lookup(), "", keyFactoryType(), ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(4, null, err);
            }
        }
        try {
            return (SecretKeyFactory) ((CallSite) site.get()).getTarget().invokeExact(transformation);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType keyFactoryType() {
        Class<?>[] params = new Class[]{Object.class};
        return MethodType.methodType(SecretKeyFactory.class, params);
    }

    private static Cipher encryptCipher(Object transformation) {
        // Cell 5; decryptCipher is identical apart from using cell 6, so each gets its own call
        // site even though both share cipherType.
        Linkage site = Linkage.cells.get(5);
        if (site == null) {
            try {
                site = Linkage.keep(5,  Linkage.site
                        (bootstrapHandle(),   MethodHandles.lookup(), "", cipherType(), ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(5, null, err);
            }
        }
        try {
            return (Cipher) ((CallSite) site.get()).getTarget().invokeExact(transformation);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType cipherType() {
        Class<?>[] params = new Class[]{Object.class};
        return MethodType.methodType(Cipher.class, params);
    }

    private static Cipher decryptCipher(Object transformation) {
        Linkage site = Linkage.cells.get(6);
        if (site == null) {
            try {
                site = Linkage.keep
                        ( 6,   Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "", cipherType(), ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(6, null, err);
            }
        }
        try {
            return (Cipher) ((CallSite) site.get()).getTarget().invokeExact(transformation);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static void initEncryptCipher(Object encryptCipher, int mode, Object secretKey) {
        // Cell 7; the target returns void, so invokeExact is called as a statement without a
        // result cast to match initCipherType.
        Linkage site = Linkage.cells.get(7);
        if (site == null) {
            try {
                site = Linkage.keep(7, Linkage.site
                        ( bootstrapHandle(),   MethodHandles.lookup(), "", initCipherType(),
                                 ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(7, null, err);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(encryptCipher, mode, secretKey);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType initCipherType() {
        Class<?>[] params = new Class[]{Object.class, int.class, Object.class};
        return MethodType.methodType(void.class, params);
    }

    private static void initDecryptCipher(Object decryptCipher, int mode, Object secretKey) {
        // Cell 8, same site type as cell 7; the cipher's mode depends only on the int argument.
        Linkage site = Linkage.cells.get(8);
        if (site == null) {
            try {
                site = Linkage.keep
                        ( 8, Linkage.site(bootstrapHandle(),
                                  MethodHandles.lookup(), "", initCipherType(), ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(8, null, err);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(decryptCipher, mode, secretKey);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static Object decode(Object decoder, Object input) {
        // Cell 9; it shares objectPairType with getBytes but has its own site.
        Linkage site = Linkage.cells.get(9);
        if (site == null) {
            try {
                site = Linkage.keep(9, Linkage.site
                        ( bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(9, null, err);
            }
        }
        try {
            // The Object cast keeps the call's static type identical to objectPairType for
            // invokeExact.
            return (Object) ((CallSite) site.get()).getTarget().invokeExact(decoder, input);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType objectPairType() {
        // Used by decode and getBytes: two Objects in, Object out.
        Class<?>[] params = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Object.class, params);
    }

    private static Object cipherDoFinal(Object decryptCipher, byte[] bytes) {
        // Cell 10; the byte[] parameter is kept exact so the call type matches objectBytesType.
        Linkage site = Linkage.cells.get(10);
        if (site == null) {
            try {
                site = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectBytesType(),
                                 ""), null);
            } catch (LinkageError err) {
                site = Linkage.keep(10, null, err);
            }
        }
        try {
            return (Object) ((CallSite) site.get()).getTarget().invokeExact(decryptCipher, bytes);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType objectBytesType() {
        // Used by both cipherDoFinal and cipherFinish.
        Class<?>[] params = new Class[]{Object.class, byte[].class};
        return MethodType.methodType(Object.class, params);
    }

    private static Object getBytes(Object value, Object enc) {
        // Cell 11; decrypt and encrypt cast its Object result to byte[].
        Linkage site = Linkage.cells.get(11);
        if (site == null) {
            try {
                site = Linkage.keep(11, Linkage.site
                        (bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), ""),
                                 null);
            } catch (LinkageError err) {
                site = Linkage.keep(11, null, err);
            }
        }
        try {
            return (Object) ((CallSite) site.get()).getTarget().invokeExact(value, enc);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static Object cipherFinish(Object cipher, byte[] bytes) {
        // Cell 12, same site type as cell 10 but linked separately.
        Linkage site = Linkage.cells.get(12);
        if (site == null) {
            try {
                site = Linkage.keep(12, Linkage.site
                        ( bootstrapHandle(), MethodHandles.lookup(), "", objectBytesType(),
                                 ""), null);
            } catch (LinkageError err) {
                site = Linkage.keep(12, null, err);
            }
        }
        try {
            return (Object) ((CallSite) site.get()).getTarget().invokeExact(cipher, bytes);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String encodeToString(Object encoder, byte[] b4) {
        // Cell 13, the last of the fourteen slots 0 to 13.
        Linkage site = Linkage.cells.get(13);
        if (site == null) {
            try {
                site = Linkage.keep(13, Linkage.site
                        ( bootstrapHandle(),   MethodHandles.lookup(), "", stringBytesType(),
                                 ""), null);
            } catch (LinkageError err) {
                site = Linkage.keep(13, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(encoder, b4);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType stringBytesType() {
        Class<?>[] params = new Class[]{Object.class, byte[].class};
        return MethodType.methodType(String.class, params);
    }

    private static final class Linkage {

        /**
         * One slot per linked item, with indexes fixed by the helpers; the atomic array publishes
         * entries written by one thread to all others.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(14);
        /**
         * Exactly one of value and error is meant to be read: get returns value only when error is
         * null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so when two threads link at once the first
         * stored entry wins and both get it back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return (Linkage) cells.get(cell);
        }

        Object get() {
            // Failures are sticky: once an error is cached, every later use rethrows that same
            // error.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args arrive as lookup, name, type, data; the result must be a CallSite whose
                // target type equals args[2], the requested MethodType.
                Object e = bootstrap.invokeWithArguments(args);
                if (!(e instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) e).getTarget().type().equals(
                        args[2])) {
                    throw new WrongMethodTypeException();
                }
                return e;
            } catch (Error v5) {
                // Errors, LinkageErrors included, pass through unchanged; any other Throwable
                // becomes a BootstrapMethodError, which is a LinkageError, so the helpers' catch
                // blocks cache it.
                throw v5;
            } catch (Throwable v6) {
                throw new BootstrapMethodError(v6);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap with at least two parameters and a Lookup first; its result
                // goes through an identity handle of class args[2] via invoke, which applies
                // asType conversions such as unboxing.
                if ((bootstrap.type().parameterCount() < 2) ||
                        (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
                    throw new BootstrapMethodError();
                return
                        MethodHandles.identity((Class) args[2])
                                .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error v7) {
                throw v7;
            } catch (Throwable v8) {
                throw new BootstrapMethodError(v8);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is rather than wrapped.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it in order,
            // so for example NoSuchMethodException yields NoSuchMethodError.
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if ((e instanceof IllegalAccessException))
                err = new IllegalAccessError(e.getMessage());
            if ((e instanceof NoSuchMethodException)) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if ((e instanceof NoSuchFieldException)) {
                err = new NoSuchFieldError(e.getMessage());
            }
            // The cause becomes the underlying cause when there is one, otherwise the reflective
            // exception itself.
            err.initCause(e.getCause() == null ? e :
                    e.getCause());
            return err;
        }

        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            // The cast to the type variable is unchecked at run time, so any Throwable is thrown
            // without wrapping; at call sites T is inferred as RuntimeException, so no throws
            // clause is needed.
            throw ((T) x);
        }
    }
}
