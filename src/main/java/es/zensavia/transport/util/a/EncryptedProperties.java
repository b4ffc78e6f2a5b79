/*
 * Keeps a Properties table whose keys and values are both stored as cipher text. Each read or
 * write encrypts the caller's plain key, and for writes also the value, then Base64-encodes the
 * bytes. Reads decode and decrypt the stored value back into a String. The constructor builds a
 * DES key from the given bytes and initialises one Cipher per direction, which all instance
 * methods share. Each library call goes through a static helper that links a CallSite through
 * decodeSite on first use and caches the site, or the linking error, in one Linkage cell per
 * helper.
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
 * Clase que se encarga de implementar un Properties a base de un secret key de
 * tipo clave de acceso a encriptación.
 */
public final class EncryptedProperties extends Properties {

	/**
	 * Initialised in ENCRYPT_MODE by the constructor and used only inside the synchronized
	 * encrypt, so one thread at a time drives this Cipher.
	 */
	private Cipher encryptCipher;

	/**
	 * Static fields initialise in textual order, so the encoder's call site (cell 0) and the
	 * bootstrap handle (cell 1) are linked before the decoder's (cell 2).
	 */
	private static Base64.Encoder encoder = encoder();
	private Cipher decryptCipher;
	private static Base64.Decoder decoder = decoder();

	/**
	 * DESKeySpec throws InvalidKeyException when fewer than 8 bytes are given and uses only the
	 * first 8. The key must exist before either cipher is initialised, which fixes the order of
	 * the steps below.
	 */
	public EncryptedProperties(byte[] passwordComprimida) throws InvalidKeyException {
		super();

		final SecretKeyFactory keyFactory = keyFactory(dd.e(""));

		DESKeySpec desKeySpec = new DESKeySpec(passwordComprimida);

		final SecretKey secretKey = secretKey(keyFactory, desKeySpec);

		this.encryptCipher = createEncryptCipher(dd.e(""));
		this.decryptCipher = createDecryptCipher(dd.e(""));
		// Both ciphers receive the same SecretKey, so a value encrypted by one decrypts with the
		// other.
		initEncryptCipher(this.encryptCipher, Cipher.ENCRYPT_MODE, secretKey);
		initDecryptCipher(this.decryptCipher, Cipher.DECRYPT_MODE, secretKey);

	}

	@Override
	public final String getProperty(final String key) {

		try {
			// The lookup compares the encrypted form of the key with the stored encrypted keys. It
			// only finds an entry if encrypting the same key again gives the same text.
			final String property = super.getProperty(encrypt(key));

			if (property == null) {
				// A missing entry returns null without running the decrypt path.
				return null;
			}

			return decrypt(property);

		} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {

			// The three checked crypto and charset exceptions are wrapped, so callers of this
			// override see only unchecked failures.
			throw new IllegalStateException(dd.e(""), e);
		}
	}

	@Override
	public final String getProperty(final String key, final String defaultValue) {
		try {
			final String property = super.getProperty(encrypt(key));

			if (property == null) {
				// The default is returned as given and is never encrypted or decrypted.
				return defaultValue;
			}

			return decrypt(property);

		} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
			throw new IllegalStateException(hl.C(""), e);
		}
	}

	@Override
	public final synchronized Object setProperty(final String key, final String value) {
		try {
			// Key and value are encrypted separately. The previous value returned by the table is
			// the stored Base64 cipher text and is not decrypted here.
			return super.setProperty(encrypt(key), encrypt(value));

		} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {

			throw new IllegalStateException(dd.e(""), e);
		}

	}

	@Override
	public final Set stringPropertyNames() {
		// Builds a new HashSet of decrypted names, so changes to the result do not touch the
		// table. Any stored key that fails with one of the three caught exceptions aborts the
		// whole call.
		final Set stringPropertyNames = super.stringPropertyNames();
		final Set stringPropertyNamesDecripted = new HashSet();
		for (final Object object : stringPropertyNames) {

			try {
				stringPropertyNamesDecripted.add(decrypt((String) object));
			} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
				throw new IllegalStateException(hl.C(""), e);
			}
		}

		return stringPropertyNamesDecripted;
	}

	@Override
	public final synchronized boolean containsKey(final Object key) {
		try {
			// The cast means a non-String key raises ClassCastException before any lookup happens.
			return super.containsKey(encrypt((String) key));
		} catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
			throw new IllegalStateException(dd.e(""), e);
		}
	}

	@Override
	public final synchronized Object remove(final Object key) {

		try {
			// The removed value comes back in its stored encrypted form.
			return super.remove(encrypt((String) key));

		} catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
			throw new IllegalStateException(hl.C(""), e);

		}
	}

	/**
	 * Reverses encrypt: Base64 text to bytes, bytes through the decrypt cipher, then bytes to a
	 * String. The method is synchronized because decryptCipher is shared by all callers.
	 */
	private synchronized String decrypt(final String encryptedValue)
			throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

		final byte[] decodeBuffer = (byte[]) decodeString(decoder, encryptedValue);

		final byte[] decrypted = (byte[]) decryptBytes(this.decryptCipher, decodeBuffer);

		return new String(decrypted, hl.C(""));
	}

	private synchronized String encrypt(final String value)
			throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

		// The String-to-bytes conversion and the String built in decrypt must use matching
		// charsets, or values do not round-trip.
		final byte[] valueBytes = (byte[]) getBytes(value, dd.e(""));

		final byte[] encrypted = (byte[]) encryptBytes(this.encryptCipher, valueBytes);

		return encodeToString(encoder, encrypted);

	}

	// Bootstrap de las llamadas dinámicas: descifra con la clave la descripción
	// del método destino (tipo de llamada, clase, nombre y descriptor) y la
	// enlaza en un CallSite constante.
	private static Object decodeSite(Object lookup, Object keyObject, Object methodType, Object dataObject) {
		try {
			char[] key;
			try {
				// The key may arrive as char[] or String. Any other type, or a key shorter than 8
				// chars, throws, and the outer catch turns that into BootstrapMethodError.
				key = (char[]) keyObject;
			} catch (ClassCastException e) {
				key = ((String) keyObject).toCharArray();
			}

			// Packs the first 8 chars pairwise into four ints, with the odd index in the high
			// half. For example, key[0]=0x0041 and key[1]=0x0042 give keyWords[0]=0x00420041.
			final int[] keyWords = new int[4];
			keyWords[0] = key[1] << 16 | key[0];
			keyWords[1] = key[3] << 16 | key[2];
			keyWords[2] = key[5] << 16 | key[4];
			keyWords[3] = key[7] << 16 | key[6];

			char[] data;
			try {
				data = (char[]) dataObject;
			} catch (ClassCastException e) {
				data = ((String) dataObject).toCharArray();
			}

			// The four state words start at zero on every call, so the keystream depends only on
			// the key and on the position in data.
			int firstLow = 0;
			int firstHigh = 0;
			int secondLow = 0;
			int secondHigh = 0;

			for (int i = 0; i < data.length; i++) {
				if (i % 8 == 0) {
					// At the start of each block of 8 chars, 48 mixing rounds advance the state.
					// Each round adds keyWords[round % 4] plus the round number. The state carries
					// over between blocks and is never reset.
					for (int round = 0; round <= 47; round++) {
						firstHigh += firstLow + (firstLow << 6 ^ firstLow >> 8) + (keyWords[round % 4] + round);
						firstLow += firstHigh + (firstHigh << 6 ^ firstHigh >> 8) + (keyWords[round % 4] + round);
						secondHigh += secondLow + (secondLow << 6 ^ secondLow >> 8) + (keyWords[round % 4] + round);
						secondLow += secondHigh + (secondHigh << 6 ^ secondHigh >> 8) + (keyWords[round % 4] + round);
					}
				}

				// The XOR with keystream is its own inverse. Positions 0 and 4 of a block share
				// the high 16 bits of firstLow, and the char cast keeps only the low 16 bits for
				// positions 1, 3, 5 and 7. A char[] argument is changed in place.
				switch (i % 8) {
				case 0:
				case 4:
					data[i] = (char) (firstLow >> 16 ^ data[i]);
					break;
				case 1:
				case 5:
					data[i] = (char) (firstHigh ^ data[i]);
					break;
				case 2:
				case 6:
					data[i] = (char) (secondLow >> 16 ^ data[i]);
					break;
				case 3:
				case 7:
					data[i] = (char) (secondHigh ^ data[i]);
					break;
				// i starts at 0, so i % 8 stays in 0..7 and this branch does nothing.
				default:
					break;
				}
			}

			// Decoded layout: data[0] is a kind marker and data[1] is the class-name length n,
			// with the class name in chars 2..n+1. For example, with n=5 the name occupies indices
			// 2..6.
			final Class<?> targetClass = Class.forName(new String(data, 2, data[1]));
			final int nameOffset = data[1] + 3;
			// The method-name length sits right after the class name (index 7 when n=5), and the
			// name starts at n+3 (index 8). Everything after the name is the method descriptor.
			final int nameLength = data[data[1] + 2];
			final String name = new String(data, nameOffset, nameLength);
			// The descriptor's types are resolved with this class's loader.
			final MethodType targetType = MethodType.fromMethodDescriptorString(
					new String(data, nameOffset + nameLength, data.length - (nameOffset + nameLength)),
					EncryptedProperties.class.getClassLoader());

			final MethodHandles.Lookup caller = (MethodHandles.Lookup) lookup;
			MethodHandle target;
			// One marker value selects a static lookup. Any other value selects findVirtual, whose
			// handle takes the receiver as its first parameter.
			switch (data[0]) {
			case '\u00b8':
				target = caller.findStatic(targetClass, name, targetType);
				break;
			default:
				target = caller.findVirtual(targetClass, name, targetType);
				break;
			}
			// asType adapts the found handle to the site's declared type, which uses Object for
			// most parameters. The site is constant, so its target never changes after linking.
			return new ConstantCallSite(target.asType((MethodType) methodType));
		} catch (Exception e) {
			// Every failure, including a bad cast or a missing class, surfaces as a
			// BootstrapMethodError without its cause.
			throw new BootstrapMethodError();
		}
	}

	/**
	 * One cell holds either a linked value or the LinkageError from trying to link it.
	 */
	private static final class Linkage {
		/**
		 * Fourteen cells, one per static helper below at indices 0 to 13. Index 1 holds the
		 * bootstrap handle itself.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int i, Object value, LinkageError error) {
			// compareAndSet from null lets the first writer win. Threads that lose the race read
			// back the winner's cell, so all threads share one site or one error.
			cells.compareAndSet(i, null, new Linkage(value, error));
			return cells.get(i);
		}

		/**
		 * A cached error is rethrown on every call, so a failed link keeps failing the same way.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs the bootstrap with the arguments lookup, name, type and data, so args[2] is the
		 * requested MethodType. The result must be a CallSite whose target type equals args[2].
		 * Errors pass through unchanged, and other throwables are wrapped.
		 */
		static Object site(MethodHandle bsm, Object... args) {
			try {
				Object result = bsm.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}

				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}

				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters whose first is Lookup. The identity
		 * handle for args[2] casts the bootstrap result to that class.
		 */
		static Object constant(MethodHandle bsm, Object... args) {
			try {
				if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError, with
		 * IncompatibleClassChangeError as the fallback. A cause that is already a LinkageError is
		 * returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException rex) {
			if (rex.getCause() instanceof LinkageError) {
				return (LinkageError) rex.getCause();
			}
			LinkageError err = new IncompatibleClassChangeError(rex.getMessage());
			if (rex instanceof IllegalAccessException) {
				err = new IllegalAccessError(rex.getMessage());
			}
			if (rex instanceof NoSuchMethodException) {
				err = new NoSuchMethodError(rex.getMessage());
			}
			if (rex instanceof NoSuchFieldException) {
				err = new NoSuchFieldError(rex.getMessage());
			}
			err.initCause(rex.getCause() == null ? rex : rex.getCause());
			return err;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}

	/**
	 * Cell 0. Every helper below follows the same pattern: link once, cache the result in its
	 * cell, then invoke the site's target.
	 */
	private static Base64.Encoder encoder() {
		Linkage l = Linkage.cells.get(0);
		if (l == null) {
			try {
				l = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", encoderType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(0, null, e);
			}
		}

		try {
			// invokeExact takes its type from the static types at the call. The cast to
			// Base64.Encoder makes that type ()Encoder, which matches encoderType. Dropping the
			// cast would cause a WrongMethodTypeException.
			return ((Base64.Encoder) ((CallSite) l.get()).getTarget().invokeExact());
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	/**
	 * Cell 1 caches the handle to the static bootstrap, whose type from bootstrapType matches
	 * decodeSite's four-Object signature. Reflective failures are converted through
	 * Linkage.failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage l = Linkage.cells.get(1);
		if (l == null) {
			try {
				l = Linkage.keep(1, MethodHandles.lookup().findStatic(EncryptedProperties.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				l = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				l = Linkage.keep(1, null, e);
			}
		}
		return ((MethodHandle) l.get());
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
	}

	private static MethodType encoderType() {
		return MethodType.methodType(Base64.Encoder.class);
	}

	/**
	 * Cell 2, returning the decoder used by decrypt.
	 */
	private static Base64.Decoder decoder() {
		Linkage l = Linkage.cells.get(2);
		if (l == null) {
			try {
				l = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(2, null, e);
			}
		}

		try {
			return ((Base64.Decoder) ((CallSite) l.get()).getTarget().invokeExact());
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType decoderType() {
		return MethodType.methodType(Base64.Decoder.class);
	}

	/**
	 * Cell 3. The factory and spec are passed as Object, so the site type is
	 * (Object,Object)SecretKey.
	 */
	private static SecretKey secretKey(Object o, Object desKeySpec) {
		Linkage l = Linkage.cells.get(3);
		if (l == null) {
			try {
				l = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(3, null, e);
			}
		}

		try {
			return ((SecretKey) ((CallSite) l.get()).getTarget().invokeExact(o, desKeySpec));
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType keyType() {
		return MethodType.methodType(SecretKey.class, Object.class, Object.class);
	}

	/**
	 * Cell 4. The argument selects the factory's algorithm.
	 */
	private static SecretKeyFactory keyFactory(Object des) {
		Linkage l = Linkage.cells.get(4);
		if (l == null) {
			try {
				l = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyFactoryType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(4, null, e);
			}
		}

		try {
			return ((SecretKeyFactory) ((CallSite) l.get()).getTarget().invokeExact(des));
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType keyFactoryType() {
		return MethodType.methodType(SecretKeyFactory.class, Object.class);
	}

	/**
	 * Cells 5 and 6 share cipherType but are linked separately, one per cipher.
	 */
	private static Cipher createEncryptCipher(Object des) {
		Linkage l = Linkage.cells.get(5);
		if (l == null) {
			try {
				l = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cipherType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(5, null, e);
			}
		}

		try {
			return ((Cipher) ((CallSite) l.get()).getTarget().invokeExact(des));
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType cipherType() {
		return MethodType.methodType(Cipher.class, Object.class);
	}

	private static Cipher createDecryptCipher(Object des) {
		Linkage l = Linkage.cells.get(6);
		if (l == null) {
			try {
				l = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cipherType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(6, null, e);
			}
		}

		try {
			return ((Cipher) ((CallSite) l.get()).getTarget().invokeExact(des));
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	/**
	 * Cell 7. The call has a void site type, so invokeExact runs as a plain statement with no
	 * result.
	 */
	private static void initEncryptCipher(final Object encryptCipher, final int encryptMode, final Object secretKey) {
		Linkage l = Linkage.cells.get(7);
		if (l == null) {
			try {
				l = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", initType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(7, null, e);
			}
		}

		try {
			((CallSite) l.get()).getTarget().invokeExact(encryptCipher, encryptMode, secretKey);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType initType() {
		return MethodType.methodType(void.class, Object.class, int.class, Object.class);
	}

	/**
	 * Cell 8, the same type as cell 7, used for the decrypt cipher.
	 */
	private static void initDecryptCipher(final Object decryptCipher2, final int decryptMode, final Object secretKey) {
		Linkage l = Linkage.cells.get(8);
		if (l == null) {
			try {
				l = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", initType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(8, null, e);
			}
		}

		try {
			((CallSite) l.get()).getTarget().invokeExact(decryptCipher2, decryptMode, secretKey);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	/**
	 * Cell 9. The result is typed Object, and decrypt casts it to byte[].
	 */
	private static Object decodeString(Object decoder, Object encryptedValue) {
		Linkage l = Linkage.cells.get(9);
		if (l == null) {
			try {
				l = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(9, null, e);
			}
		}

		try {
			return ((Object) ((CallSite) l.get()).getTarget().invokeExact(decoder, encryptedValue));
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType objectPairType() {
		return MethodType.methodType(Object.class, Object.class, Object.class);
	}

	/**
	 * Cell 10. The byte[] parameter is part of the site type, so the argument must be statically
	 * typed byte[].
	 */
	private static Object decryptBytes(Object decryptCipher, final byte[] decoded) {
		Linkage l = Linkage.cells.get(10);
		if (l == null) {
			try {
				l = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectBytesType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(10, null, e);
			}
		}

		try {
			return ((Object) ((CallSite) l.get()).getTarget().invokeExact(decryptCipher, decoded));
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType objectBytesType() {
		return MethodType.methodType(Object.class, Object.class, byte[].class);
	}

	/**
	 * Cell 11 shares objectPairType with cell 9. encrypt casts its result to byte[].
	 */
	private static Object getBytes(Object decryptedValue, Object value) {
		Linkage l = Linkage.cells.get(11);
		if (l == null) {
			try {
				l = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(11, null, e);
			}
		}

		try {
			return ((Object) ((CallSite) l.get()).getTarget().invokeExact(decryptedValue, value));
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	/**
	 * Cell 12, the encrypting counterpart of cell 10.
	 */
	private static Object encryptBytes(Object encryptCipher, final byte[] valueBytes) {
		Linkage l = Linkage.cells.get(12);
		if (l == null) {
			try {
				l = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectBytesType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(12, null, e);
			}
		}

		try {
			return ((Object) ((CallSite) l.get()).getTarget().invokeExact(encryptCipher, valueBytes));
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	/**
	 * Cell 13 turns the encrypted bytes into the String that is stored as a key or value.
	 */
	private static String encodeToString(Object encoder, final byte[] encrypted) {
		Linkage l = Linkage.cells.get(13);
		if (l == null) {
			try {
				l = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBytesType(), ""), null);
			} catch (LinkageError e) {
				l = Linkage.keep(13, null, e);
			}
		}

		try {
			return ((String) ((CallSite) l.get()).getTarget().invokeExact(encoder, encrypted));
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType stringBytesType() {
		return MethodType.methodType(String.class, Object.class, byte[].class);
	}
}
