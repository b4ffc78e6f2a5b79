/*
 * Keeps a Properties table whose entries are written and read through encrypted text, so the
 * inherited table holds cipher output turned into text rather than the plain keys and values.
 * setProperty encrypts both key and value before storing; getProperty, containsKey and remove
 * encrypt the requested key to find the stored entry, and getProperty and stringPropertyNames
 * decrypt what they return. Each cipher, charset and Base64 step goes through a private static
 * helper that links a call site through bootstrap on first use, caches the outcome in a shared
 * CallLinkage cell, and then invokes the cached target. The constructor must create and initialise
 * both ciphers before any accessor runs, and encrypt and decrypt take the instance lock because
 * the two ciphers belong to the instance and keep internal state.
 */
package es.zensavia.archive;

import es.zensavia.transport.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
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
 * Overrides the String-keyed accessors of Properties; entries added through them sit in the
 * inherited table in encrypted text form, and the inherited name set therefore holds encrypted
 * names.
 */
public final class EncryptedProperties
extends Properties {

    /**
     * Shared by all instances and filled during class initialisation through call-site cell 0;
     * encrypt uses it to turn cipher bytes into the text that is stored.
     */
    private static java.util.Base64.Encoder encoder = create$Encoder();
    /**
     * Counterpart of encoder, filled through cell 2; decrypt uses it to turn stored text back into
     * cipher bytes before decryption.
     */
    private static java.util.Base64.Decoder decoder = create$Decoder();
    /**
     * Per-instance ciphers built from one key in the constructor; because a Cipher keeps state
     * between calls, encrypt and decrypt are synchronized on this instance.
     */
    private Cipher encryptCipher, decryptCipher;

    /**
     * Creates an empty property list with the specified secret key.
     *
     * @param secret the secret to be used to
     * encrypt/decrypt stored properties (keys and values).
     */
    public EncryptedProperties(final String secret)
    throws InvalidKeyException {
        // The secret becomes bytes through the cell 3 call site with the UTF-8 charset; the
        // byte-array constructor then builds the key and both ciphers from them.
        this((byte[]) toBytes(
                     secret,
                     StandardCharsets.UTF_8
                     ));
    }

    /**
     * Creates an empty property list with the specified secret key.
     *
     * @param secret the secret to be used to
     * encrypt/decrypt stored properties (keys and values).
     */
    private EncryptedProperties(final byte[] secret)
    throws InvalidKeyException {
        // DESKeySpec reads the first eight bytes of the secret and throws InvalidKeyException when
        // there are fewer, so a short secret fails here; for example "abc" encodes to three UTF-8
        // bytes and is rejected before any cipher is made.
        final SecretKey
            key = createSecretKey(
                                  createKeyFactory(
                                                   StringDecoder.decode("")
                                                   ),
                                  new DESKeySpec(secret)
                                  );

        // Two separate cipher objects are made so encryption and decryption state never mix; they
        // link through their own cells, 6 and 7, even though the call-site type is the same.
        encryptCipher = createEncryptCipher(
                                            StringDecoder.decode("")
                                            );

        decryptCipher = createDecryptCipher(
                                            StringDecoder.decode("")
                                            );

        // Both ciphers must be initialised with the same key before any accessor runs; with
        // different keys, text written by encrypt could not be read back by decrypt.
        initEncryptCipher(
                          encryptCipher,
                          Cipher.ENCRYPT_MODE,
                          key
                          );

        // Decrypt mode pairs with the encrypt mode above and links through cell 9, separate from
        // cell 8.
        initDecryptCipher(
                          decryptCipher,
                          Cipher.DECRYPT_MODE,
                          key
                          );
    }

    /**
     * @param  key the property key.
     * @return the value in this property list with the specified key value.
     */
    @Override
    public final
    String getProperty(
    final String key
    ) {
        final String encryptedProperty;

        try {
            // never thrown here; lets the crypto exceptions of the call sites be caught
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            // The requested key is encrypted and used for the inherited lookup, so a lookup only
            // hits when encrypt yields exactly the text setProperty stored for the same plain key.
            encryptedProperty = super.getProperty(
                                                  encrypt(
                                                          key
                                                          )
                                                  );

            // A missing entry gives null without touching the decrypt cipher; otherwise the stored
            // value text is decrypted.
            return (encryptedProperty == null) ?
                null :
                decrypt(
                        encryptedProperty
                        );
        } catch (IllegalBlockSizeException
                 | BadPaddingException
                 | UnsupportedEncodingException
                 cause
                 ) {
            // Cipher and charset failures become an unchecked IllegalStateException carrying the
            // original cause, since getProperty cannot declare checked exceptions.
            throw
            new IllegalStateException(
                                      StringDecoder.decode(
                                           ""
                                           ),
                cause
                );
        }
    }

    /**
     * Returns the property with the specified key in this property
     * list.  If the key is not found in this property list, the default
     * property list, and its defaults, recursively, are then checked.
     * The method returns the default value argument if the property is
     * not found.
     *
     * @param   key             the hashtable key.
     * @param   defaultValue    a default value.
     * @return  the value in this property list with the specified key value.
     */
    @Override
    public final
    String getProperty(
    final String key,
    final String defaultValue
    ) {
        final String encryptedProperty;

        try {
            // never thrown here; lets the crypto exceptions of the call sites be caught
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            // Uses the inherited one-argument lookup on the encrypted key, so defaultValue is
            // applied here rather than handed to the inherited two-argument form.
            encryptedProperty = super.getProperty(
                                                  encrypt(
                                                          key
                                                          )
                                                  );

            // Example: with no entry for "port", getProperty("port", "80") returns "80" exactly as
            // given and not decrypted; a stored entry is decrypted instead.
            return (encryptedProperty == null) ?
                defaultValue :
                decrypt(
                        encryptedProperty
                        );
        } catch (IllegalBlockSizeException
                 | BadPaddingException
                 | UnsupportedEncodingException
                 cause
                 ) {
            // Wraps the failure as the one-argument form does, taking the message from
            // LogMessages.
            throw
            new IllegalStateException(
                                      LogMessages.decode(
                                           ""
                                           ),
                cause
                );
        }
    }

    /**
     * Synchronized like the inherited setProperty; the returned previous value is the stored one
     * in its encrypted text form, or null when the key was new.
     */
    @Override
    public final
    synchronized
    Object setProperty(
    final String key,
    final String value
    ) {
        try {
            // never thrown here; lets the exceptions of the call sites be caught
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            // Key and value go through the same encrypt, so a later getProperty with the same
            // plain key finds this entry and decrypts the value.
            return super.setProperty(
                                     encrypt(
                                             key
                                             ),
                encrypt(
                        value
                        )
                );
        } catch (IllegalBlockSizeException
                 | BadPaddingException
                 | UnsupportedEncodingException
                 cause
                 ) {
            // Failures here also come back as IllegalStateException, so a caller of setProperty
            // never sees a checked exception.
            throw
            new IllegalStateException(
                                      StringDecoder.decode(
                                           ""
                                           ),
                cause
                );
        }
    }

    @Override
    public final
    Set<String> stringPropertyNames() {
        // The inherited names are the encrypted key texts as stored.
        final Set<String>
            keys = super.stringPropertyNames();
        // A fresh HashSet receives the decrypted names; it is mutable and separate from this
        // table, so changing it leaves the properties unchanged.
        final Set<String>
            decryptedKeys = new HashSet<>();

        for (final String key : keys) {
            try {
                // never thrown here; lets the crypto exceptions of the call sites be caught
                if (false) {
                    throw (IllegalBlockSizeException) null;
                }
                if (false) {
                    throw (BadPaddingException) null;
                }
                // Each stored name is decrypted in turn; if one fails, the whole call fails with
                // IllegalStateException and no partial set is returned.
                decryptedKeys.add(
                                  decrypt(
                                          key
                                          )
                                  );
            } catch (IllegalBlockSizeException
                     | BadPaddingException
                     | UnsupportedEncodingException
                     cause
                     ) {
                throw
                new IllegalStateException(
                                          StringDecoder.decode(
                                               ""
                                               ),
                    cause
                    );
            }
        }

        // Example: after setProperty("a", "1") and setProperty("b", "2") the inherited set holds
        // two encrypted texts and this returns {"a", "b"}.
        return decryptedKeys;
    }

    /**
     * Returns {@code true} if the property specified by the key parameter is found in
     *  this {@code Properties} table.
     *
     * @param key possible key
     * @return {@code true} if the property specified by the key parameter is found in
     *  this {@code Properties} table
     */
    @Override
    public final
    synchronized
    boolean containsKey(
    final Object key
    ) {
        try {
            // never thrown here; lets the exceptions of the call sites be caught
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            // The key must be a String; any other type fails the cast with ClassCastException
            // before encryption. Only the key is checked, never the values.
            return super.containsKey(
                                     encrypt(
                                             (String)key
                                             )
                                     );
        } catch (UnsupportedEncodingException
                 | IllegalBlockSizeException
                 | BadPaddingException
                 cause
                 ) {
            throw
            new IllegalStateException(
                                      LogMessages.decode(
                                           ""
                                           ),
                cause
                );
        }
    }

    @Override
    public final
    synchronized
    Object remove(
    final Object key
    ) {
        try {
            // never thrown here; lets the exceptions of the call sites be caught
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            // Removes by the encrypted key, so the plain key must match the one used in
            // setProperty; the value returned is the stored encrypted text, or null when nothing
            // was removed.
            return super.remove(
                                encrypt(
                                        (String)key
                                        )
                                );
        } catch (UnsupportedEncodingException
                 | IllegalBlockSizeException
                 | BadPaddingException
                 cause
                 ) {
            // The key cast sits outside this catch, so a ClassCastException reaches the caller as
            // it is.
            throw
            new IllegalStateException(
                                      LogMessages.decode(
                                           ""
                                           ),
                cause
                );
        }
    }

    /**
     * Decrypt the specified string.
     *
     * @param  encrypted an encrypted string to be
     * decrypted.
     * @return decrypted string.
     * @throws UnsupportedEncodingException
     * if the charset used for decoding is not supported by the platform
     */
    public final
    synchronized
    String decrypt(
    final String encrypted
    )
    throws UnsupportedEncodingException {
        // The stored text goes back to cipher bytes with the shared decoder through cell 10; text
        // not produced by encrypt may fail in this step or the cipher step.
        final byte[]
            encryptedBytes = (byte[]) decodeText(
                                        decoder,
                encrypted
                );
        // Cell 11 applies decryptCipher to the bytes; holding the instance lock keeps two threads
        // from using that cipher at once.
        final byte[]
            decryptedBytes = (byte[]) decryptBytes(
                                          decryptCipher,
                                          encryptedBytes
                                          );

        // This String constructor takes a charset name and throws the declared
        // UnsupportedEncodingException when the name from LogMessages is not supported.
        return new String(
            decryptedBytes,
            LogMessages.decode(
                 ""
                 )
            );
    }

    /**
     * Encrypt the specified string.
     *
     * @param  decrypted an decrypted string to be
     * encrypted.
     * @return encrypted string.
     */
    public final
    synchronized
    String encrypt(
    final String decrypted
    ) {
        // Plain text becomes bytes through cell 12 with a charset name; failures are rethrown by
        // CallLinkage.pass without being declared, so this method can still raise checked
        // exceptions, which is why its callers catch them.
        final byte[]
            decryptedBytes = (byte[]) toBytesOf(
                                       decrypted,
                StringDecoder.decode(
                     ""
                     )
                );
        // Cell 13 runs encryptCipher over the bytes, again under the instance lock.
        final byte[]
            encryptedBytes = (byte[]) encryptBytes(
                                          encryptCipher,
                                          decryptedBytes
                                          );

        // The cipher bytes become text with the shared encoder through cell 14, giving the form
        // kept in the inherited table.
        return encodeText(
                          encoder,
                          encryptedBytes
                          );
    }

    /**
     * Bootstrap for the call sites of this class: decodes the payload with the
     * key characters into an owner class, a member name and a descriptor, and
     * links a static or virtual handle adapted to the requested type.
     */
    private static Object bootstrap(Object lookup, Object keySource, Object type, Object payload) {
        // Any failure below, from casts, indexing, class loading or lookup, becomes a
        // BootstrapMethodError without a cause, which CallLinkage.site passes on unchanged as an
        // Error.
        MethodHandle handle;
        try {
            char[] keyChars;
            // The key source may be a char array or a String; a failed cast selects the String
            // path.
            try {
                keyChars = (char[]) keySource;
            } catch (Exception notChars) {
                keyChars = ((String) keySource).toCharArray();
            }
            // Eight key characters are packed in pairs into four ints, the odd-indexed one in the
            // high half; for example characters 0x41 and 0x42 at positions 0 and 1 give key[0] =
            // 0x00420041. A source shorter than eight characters fails with an index error.
            int[] key = new int[4];
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            try {
                // Like the key source, the payload may be a char array or a String; a char array
                // is decoded in place and so is overwritten.
                data = (char[]) payload;
            } catch (Exception notChars) {
                data = ((String) payload).toCharArray();
            }
            // The four mixing values start at zero on each call and carry over between
            // eight-character blocks, so each block's stream depends on all earlier rounds.
            int mixA = 0;
            int mixB = 0;
            int mixC = 0;
            int mixD = 0;
            int length = data.length;
            for (int index = 0; index < length; index++) {
                // the key stream is stirred again every eight characters
                if (index % 8 == 0) {
                    // Forty-eight rounds cycle through the key words as key[round % 4] + round;
                    // for example round 5 adds key[1] + 5. Sums wrap on int overflow as Java
                    // defines.
                    for (int round = 0; round <= 47; round++) {
                        mixB += mixA + (mixA << 6 ^ mixA >> 8) + (key[round % 4] + round);
                        mixA += mixB + (mixB << 6 ^ mixB >> 8) + (key[round % 4] + round);
                        mixD += mixC + (mixC << 6 ^ mixC >> 8) + (key[round % 4] + round);
                        mixC += mixD + (mixD << 6 ^ mixD >> 8) + (key[round % 4] + round);
                    }
                }
                // Positions 0 and 4 of a block take the high 16 bits of mixA, 1 and 5 the low 16
                // bits of mixB through the char cast, 2 and 6 the high bits of mixC, and 3 and 7
                // the low bits of mixD.
                switch (index % 8) {
                    case 0:
                        data[index] = (char) (mixA >> 16 ^ data[index]);
                        break;
                    case 1:
                        data[index] = (char) (mixB ^ data[index]);
                        break;
                    case 2:
                        data[index] = (char) (mixC >> 16 ^ data[index]);
                        break;
                    case 3:
                        data[index] = (char) (mixD ^ data[index]);
                        break;
                    case 4:
                        data[index] = (char) (mixA >> 16 ^ data[index]);
                        break;
                    case 5:
                        data[index] = (char) (mixB ^ data[index]);
                        break;
                    case 6:
                        data[index] = (char) (mixC >> 16 ^ data[index]);
                        break;
                    case 7:
                        data[index] = (char) (mixD ^ data[index]);
                        break;
                    default:
                        break;
                }
            }
            // Decoded layout: a kind character at 0, the class-name length at 1, the class name
            // from 2, then a member-name length, the member name and the descriptor to the end;
            // for example with data[1] = 5 and data[7] = 3 the name spans 8 to 10 and the
            // descriptor starts at 11.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle found;
            // One kind character selects a static lookup; every other value selects a virtual
            // lookup, whose handle takes the receiver as its first parameter.
            switch (data[0]) {
                // 0xb8 is the invokestatic opcode
                case '\u00b8':
                    // The descriptor is parsed with this class's loader, so every type it names
                    // must be visible from that loader.
                    found = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), EncryptedProperties.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), EncryptedProperties.class.getClassLoader()));
                    break;
            }
            // asType adapts the found handle to the call-site type, for instance accepting Object
            // where a narrower parameter is declared and casting on each call; a type that cannot
            // be adapted throws and ends in BootstrapMethodError.
            handle = found.asType((MethodType) type);
        } catch (Exception failure) {
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite fixes its target, so each cell's handle is resolved once and not
        // relinked.
        return new ConstantCallSite(handle);
    }


/**
 * Per-site cache holding either a linked value or the LinkageError raised while linking, so each
 * helper links once and later calls reuse that outcome.
 */
private static final class CallLinkage {
  /**
   * The CallSite or MethodHandle on success, null when error is set.
   */
  final Object value;
  final LinkageError error;

  CallLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }

  /**
   * Fifteen cells, indexed 0 to 14, one for each helper below; a cell stays null until its helper
   * first runs.
   */
  static final AtomicReferenceArray<CallLinkage>
      cells = new AtomicReferenceArray<>(15);

  /**
   * compareAndSet stores only into an empty cell, so when threads race on first use the first
   * outcome wins and every caller gets back that stored entry rather than its own.
   */
  static CallLinkage keep(int cell, Object value, LinkageError error) {
    cells.compareAndSet(cell, null, new CallLinkage(value, error));
        return cells.get(cell);
  }

  Object get() {
    // A cached failure is rethrown as the same LinkageError object on every call, so a site that
    // failed to link keeps failing without retrying.
    if (error != null) throw error;
    return value;
  }

  /**
   * args follow the bootstrap order: lookup, key source, call-site type and payload; args[2] is
   * the MethodType the caller expects.
   */
  static Object site(MethodHandle bsm, Object... args) {
    try {
      Object o = bsm.invokeWithArguments(args);
      // The result must be a CallSite whose target has exactly the requested type; otherwise the
      // mismatch is thrown here and wrapped below.
      if(!(o instanceof CallSite)) throw new ClassCastException();
      if (!((CallSite)o).getTarget().type().equals(args[2]))
        throw new WrongMethodTypeException();
      return o;
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new BootstrapMethodError(t);
    }
  }

  static Object constant(MethodHandle bsm, Object... args) {
    try {
      // Requires at least two parameters with MethodHandles.Lookup first, then checks the
      // bootstrap result against the Class in args[2] through an identity handle; a result of
      // another type fails with ClassCastException, wrapped as BootstrapMethodError.
      if (bsm.type().parameterCount()<2
          || bsm.type().parameterType(0)!=MethodHandles.Lookup.class)
        throw new BootstrapMethodError();
      Class<?> type = (Class<?>) args[2];
      MethodHandle cast = MethodHandles.identity(type);
      return cast.invoke(bsm.invokeWithArguments(args));
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new BootstrapMethodError(t);
    }
  }

  /**
   * A LinkageError cause is reused as is; otherwise IllegalAccessException, NoSuchMethodException
   * and NoSuchFieldException map to their Error counterparts and anything else to
   * IncompatibleClassChangeError.
   */
  static LinkageError failure(ReflectiveOperationException t) {
    if (t.getCause() instanceof LinkageError)
      return (LinkageError) t.getCause();
    LinkageError le = new    IncompatibleClassChangeError(t.getMessage());
    if (t instanceof IllegalAccessException)
      le = new IllegalAccessError(t.getMessage());
    if (t instanceof NoSuchMethodException)
      le = new NoSuchMethodError(t.getMessage());
    if (t instanceof NoSuchFieldException)
      le = new NoSuchFieldError(t.getMessage());
    // The cause chain keeps the underlying exception, or the reflective one itself when it has no
    // cause.
    le.initCause(t.getCause() == null ? t : t.getCause());
    return le;
  }

  /**
   * T is inferred as RuntimeException at each call, so a checked exception passes the compiler;
   * the erased cast does nothing at run time and x is rethrown as is. The return type only lets
   * callers write throw pass(x).
   */
  static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
    throw (T)x;
  }
}

    /**
     * Links cell 0 on first call to a no-argument site returning Base64.Encoder and invokes it; it
     * runs during class initialisation through the encoder field.
     */
    private static Base64.Encoder create$Encoder() {
       final Object cached = CallLinkage.cells.get(0);
       CallLinkage linked;
       // Null means never linked; after the first call the cell holds either a success or a cached
       // failure.
       if ( cached == null ) {
           try {
              linked = CallLinkage.keep(
                           0,
                           CallLinkage.site(
                              bootstrapHandle(),
                              MethodHandles.lookup(),
                              "",
                              encoderType(),
                              ""
                    ),
                           null
                           );

     } catch ( LinkageError e ) {
        linked = CallLinkage.keep(
                     0,
                     null,
                     e
                     );
     }
 } else {
    linked = (CallLinkage)cached;
 }
 try {
    // invokeExact needs the cast to match the site type exactly; a cached failure thrown by get
    // lands in the catch and is rethrown through pass.
    return (Base64.Encoder)((CallSite)linked.get()).getTarget().invokeExact();
 } catch ( Throwable thrown ) {
        throw CallLinkage.pass(
                      thrown
                      );
    }
}

/**
 * Resolves the bootstrap handle once into cell 1 and shares it among every helper; a reflective
 * failure is converted by failure and cached like a LinkageError.
 */
private static MethodHandle bootstrapHandle() {
   final Object cached = CallLinkage.cells.get(1);
   CallLinkage linked;
   if ( cached == null ) {
    try {
       // The lookup targets a static method of this class with the four-Object, Object-returning
       // shape from bootstrapType, the same shape bootstrap declares.
       linked = CallLinkage.keep(
                    1,
                    MethodHandles.lookup().findStatic(
                                  EncryptedProperties.class,
                                  "",
                                  bootstrapType()
                                  ),
                    null
                    );

  } catch ( ReflectiveOperationException t ) {
     linked = CallLinkage.keep(
                  1,
                  null,
                  CallLinkage.failure(
                       t
                       )
                  );

  } catch ( LinkageError e ) {
     linked = CallLinkage.keep(
                  1,
                  null,
                  e
                  );
    }
} else {
   linked = (CallLinkage)cached;
}
// A cached failure is rethrown here as LinkageError; the calling helper catches it and stores it
// in its own cell too.
return (MethodHandle)linked.get();
}

/**
 * Four Object parameters returning Object, matching the argument order CallLinkage.site passes.
 */
private static MethodType bootstrapType() {
    return MethodType.methodType(
                                 Object.class,
                                 new Class[] {
    Object.class, Object.class, Object.class, Object.class
    }
                                 );
}

/**
 * No-argument site type for cell 0, checked exactly by CallLinkage.site.
 */
private static MethodType encoderType() {
    return MethodType.methodType(
                                 Base64.Encoder.class,
                                 new Class[] {}
                                 );
}

    /**
     * Same pattern as create$Encoder but for cell 2 and Base64.Decoder; it runs during class
     * initialisation through the decoder field.
     */
    private static Base64.Decoder create$Decoder() {
       final Object cached = CallLinkage.cells.get(2);
       CallLinkage linked;
       if ( cached == null ) {
           try {
              linked = CallLinkage.keep(
                           2,
                           CallLinkage.site(
                              bootstrapHandle(),
                              MethodHandles.lookup(),
                              "",
                              decoderType(),
                              ""
                    ),
                           null
                           );

     } catch ( LinkageError e ) {
        linked = CallLinkage.keep(
                     2,
                     null,
                     e
                     );
     }
 } else {
    linked = (CallLinkage)cached;
 }
 try {
    return (Base64.Decoder)((CallSite)linked.get()).getTarget().invokeExact();
 } catch ( Throwable thrown ) {
        throw CallLinkage.pass(
                      thrown
                      );
    }
}

private static MethodType decoderType() {
    return MethodType.methodType(
                                 Base64.Decoder.class,
                                 new Class[] {}
                                 );
}

/**
 * Cell 3 site with two Object arguments and an Object result; the constructor passes the secret
 * and StandardCharsets.UTF_8 and casts the result to byte[].
 */
private static Object toBytes(
final java.lang.Object text
 ,
final java.lang.Object charset
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(3);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             3,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 twoObjectsType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         3,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                // A result that is not a byte[] fails at the constructor's cast, not here, since
                // this site returns Object.
                return (java.lang.Object)((CallSite)linked.get()).getTarget().invokeExact(
                 text
                 ,
                 charset
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

/**
 * Shared by cells 3, 10 and 12; sites of equal type still link separately because each has its own
 * cell.
 */
private static MethodType twoObjectsType() {
     return MethodType.methodType(
                              Object.class,
                              new Class[] {
     Object.class, Object.class
     }
                              );
}

/**
 * Cell 4 site taking the factory and key spec as Objects and returning a SecretKey; it runs once
 * per instance but links only on the first.
 */
private static SecretKey createSecretKey(
final java.lang.Object factory
 ,
final java.lang.Object keySpec
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(4);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             4,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 keyType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         4,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                return (SecretKey)((CallSite)linked.get()).getTarget().invokeExact(
                 factory
                 ,
                 keySpec
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

private static MethodType keyType() {
     return MethodType.methodType(
                              SecretKey.class,
                              new Class[] {
     Object.class, Object.class
     }
                              );
}

/**
 * Cell 5 site turning one Object argument into a SecretKeyFactory; a failure inside the target
 * reaches the constructor through pass.
 */
private static SecretKeyFactory createKeyFactory(
final java.lang.Object algorithm
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(5);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             5,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 keyFactoryType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         5,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                return (SecretKeyFactory)((CallSite)linked.get()).getTarget().invokeExact(
                 algorithm
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

private static MethodType keyFactoryType() {
     return MethodType.methodType(
                              SecretKeyFactory.class,
                              new Class[] {
     Object.class
     }
                              );
}

/**
 * Cell 6 site returning a Cipher from one Object argument; createDecryptCipher has the same type
 * but links through cell 7.
 */
private static Cipher createEncryptCipher(
final java.lang.Object transformation
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(6);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             6,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 cipherType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         6,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                return (Cipher)((CallSite)linked.get()).getTarget().invokeExact(
                 transformation
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

private static MethodType cipherType() {
     return MethodType.methodType(
                              Cipher.class,
                              new Class[] {
     Object.class
     }
                              );
}

/**
 * Kept apart from createEncryptCipher so each cipher creation has its own cell and call site.
 */
private static Cipher createDecryptCipher(
final java.lang.Object transformation
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(7);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             7,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 cipherType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         7,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                return (Cipher)((CallSite)linked.get()).getTarget().invokeExact(
                 transformation
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

/**
 * Cell 8 site returning void; mode stays an int, so the Cipher mode constants pass without boxing.
 */
private static void initEncryptCipher(
final java.lang.Object cipher
 ,
final int mode
 ,
final java.lang.Object key
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(8);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             8,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 voidIntType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         8,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             // No result cast is written because the site type returns void, which invokeExact
             // requires to match exactly.
             try {
                ((CallSite)linked.get()).getTarget().invokeExact(
                 cipher
                 ,
                 mode
                 ,
                 key
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

private static MethodType voidIntType() {
     return MethodType.methodType(
                              void.class,
                              new Class[] {
     Object.class, int.class, Object.class
     }
                              );
}

/**
 * Cell 9 twin of initEncryptCipher, linked independently of cell 8.
 */
private static void initDecryptCipher(
final java.lang.Object cipher
 ,
final int mode
 ,
final java.lang.Object key
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(9);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             9,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 voidIntType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         9,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                ((CallSite)linked.get()).getTarget().invokeExact(
                 cipher
                 ,
                 mode
                 ,
                 key
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

/**
 * Cell 10 site; decrypt passes the shared decoder and the stored text and casts the Object result
 * to byte[].
 */
private static Object decodeText(
final java.lang.Object decoder
 ,
final java.lang.Object text
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(10);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             10,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 twoObjectsType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         10,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                return (java.lang.Object)((CallSite)linked.get()).getTarget().invokeExact(
                 decoder
                 ,
                 text
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

/**
 * Cell 11 site; the byte array keeps its declared type while the cipher goes in as Object.
 */
private static Object decryptBytes(
final java.lang.Object cipher
 ,
final byte[] input
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(11);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             11,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 objectBytesType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         11,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                return (java.lang.Object)((CallSite)linked.get()).getTarget().invokeExact(
                 cipher
                 ,
                 input
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

private static MethodType objectBytesType() {
     return MethodType.methodType(
                              Object.class,
                              new Class[] {
     Object.class, byte[].class
     }
                              );
}

/**
 * Cell 12 site that encrypt calls with the plain text and a charset name; its Object result is
 * cast to byte[] there.
 */
private static Object toBytesOf(
final java.lang.Object text
 ,
final java.lang.Object charsetName
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(12);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             12,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 twoObjectsType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         12,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                return (java.lang.Object)((CallSite)linked.get()).getTarget().invokeExact(
                 text
                 ,
                 charsetName
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

/**
 * Cell 13 site with the same type as decryptBytes but its own cell.
 */
private static Object encryptBytes(
final java.lang.Object cipher
 ,
final byte[] input
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(13);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             13,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 objectBytesType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         13,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                return (java.lang.Object)((CallSite)linked.get()).getTarget().invokeExact(
                 cipher
                 ,
                 input
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

/**
 * Cell 14 site; its String result becomes the stored form of both keys and values.
 */
private static String encodeText(
final java.lang.Object encoder
 ,
final byte[] input
)
{
     CallLinkage linked;
     final Object cached = CallLinkage.cells.get(14);
         if ( cached == null ) {
             try {
                linked = CallLinkage.keep(
                             14,
                             CallLinkage.site(
                                                 bootstrapHandle(),
                                                 MethodHandles.lookup(),
                                                 "",
                                                 stringBytesType(),
                                                 ""
                        ),
                             null
                             );
                         } catch ( LinkageError e ) {
                            linked = CallLinkage.keep(
                                         14,
                                         null,
                                         e
                                         );
                         }
                     } else {
                        linked = (CallLinkage)cached;
                    }
             try {
                return (String)((CallSite)linked.get()).getTarget().invokeExact(
                 encoder
                 ,
                 input
                 );
            } catch ( Throwable thrown ) {
                 throw CallLinkage.pass(
                              thrown
                              );
            }
        }

/**
 * Object and byte[] in, String out, as encodeText invokes exactly.
 */
private static MethodType stringBytesType() {
     return MethodType.methodType(
                              String.class,
                              new Class[] {
     Object.class, byte[].class
     }
                              );
}
}
