/*
 * Builds and configures an ExchangeServiceClient from the TransportConfig singleton, and carries
 * its own machinery for linking call sites at run time. createClient reads each setting under a
 * key returned by n$Transport$2.I and passes the values, a client key store and an
 * ExchangeKeyCheck to the client. Two checks and one string value go through lazily linked call
 * sites. Each callSite method links once through a bootstrap handle, stores the resulting CallSite
 * or LinkageError in a shared slot of Linkage.cells, and invokes its target, while MY decodes the
 * call info that locates the target method.
 */
package es.zensavia.transport;

import es.zensavia.a.ExchangeServiceClient;
import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.pki.PkiCertificates;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ExchangeClientFactory {

  /**
   * Returns a new client on each call and reads every setting from the shared TransportConfig at
   * call time rather than caching it.
   */
  public static ExchangeServiceClient createClient() {
    TransportConfig prefs = TransportConfig.getInstance();
    ExchangeServiceClient configuration = new ExchangeServiceClient();
    
    String packageName = prefs.getString(n$Transport$2.I(""));
    // The package name is applied only when it is non-null and the int call site returns non-zero
    // for it; the null check runs first, so the call site never receives null.
    if(packageName != null && callSiteInt(packageName) != 0) {
      configuration.c(packageName);
    }
    configuration.a(prefs.getInt(n$Transport$2.I(""), 0x3ffd));
    if(prefs.getBoolean(n$Transport$2.I(""), false)) {
      configuration.a(PkiCertificates.getInstance().getClientKeyStore());
    }
    if(prefs.getBoolean(n$Transport$2.I(""), true)) {
      // The string comes from a separate call site and is fetched before either setter runs.
      String mode = callSiteString();
      configuration.a(true);
      configuration.b(mode);
    }
    if(prefs.getBoolean(n$Transport$2.I(""), true)) {
      configuration.b(true);
    }
    prefs.getLong(n$Transport$2.I(""), (long) (Math.pow(2, 30)));
    File pathDirectory;
    // With the key present, the directory is the configured path itself; otherwise it is a
    // fixed-name child of the directory read under another key.
    if(prefs.containsKey(n$Transport$2.I(""))){
      pathDirectory = new File(prefs.getString(n$Transport$2.I("")));
    }
    else{
      pathDirectory = new File(prefs.getString(n$Transport$2.I("")), n$Transport$2.I(""));
    }
    // fileName is static, so every client gets the same file name inside the chosen directory.
    File filePath = new File(pathDirectory, fileName);
    callSiteBoolean(filePath);
    configuration.a(filePath);
    if(prefs.getBoolean(n$Transport$2.I(""), true)){
      configuration.a(new ExchangeKeyCheck());
    }
    return configuration;
  }
/**
 * Evaluated once when the class initializes, before any createClient call can read it.
 */
private static String fileName = Service$l$a.G("");

	// Bootstrap for the call sites below; the target class, name and descriptor are decoded from the encoded call info.
	private static Object MY(Object lookup, Object origin, Object callside, Object start) {
		// attempt is set to 2 on entry, so the body runs once: any exception reaches continue, the
		// loop condition fails, and BootstrapMethodError is thrown.
		int attempt = 0;
		Exception exception = null;
		while (attempt == 0) {
			MethodHandle handle;
			try {
				attempt = 2;
				int mix0 = 0, mix1 = 0, mix2 = 0, mix3 = 0;
				int[] key = new int[4];
				char[] keyChars;
				// origin may arrive as a char[] or a String; the failed cast selects the String
				// path.
				try {
					keyChars = (char[]) origin;
				} catch (Exception castFailure) {
					keyChars = ((String) origin).toCharArray();
				}

				// Packs the first eight key chars pairwise into four ints, with the higher-index
				// char in the upper 16 bits; chars 0x0001 and 0x0002 give 0x00020001. Fewer than
				// eight chars throws ArrayIndexOutOfBoundsException, which ends in
				// BootstrapMethodError.
				key[0] = (keyChars[1] << 16) | keyChars[0];
				key[1] = (keyChars[3] << 16) | keyChars[2];
				key[2] = (keyChars[5] << 16) | keyChars[4];
				key[3] = (keyChars[7] << 16) | keyChars[6];

				char[] encoded;
				try {
					// A char[] argument is decoded in place, overwriting the caller's array; a
					// String is first copied by toCharArray.
					encoded = (char[]) start;
				} catch (Exception castFailure) {
					encoded = ((String) start).toCharArray();
				}

				int length = encoded.length;

				for (int index = 0; index < length; index++) {
					// The four mix words advance 48 rounds at the start of every 8-char block and
					// are never reset, so each block's stream depends on all earlier blocks.
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							mix1 += mix0 + ((mix0 << 6) ^ (mix0 >> 8)) + (key[round % 4] + round);
							mix0 += mix1 + ((mix1 << 6) ^ (mix1 >> 8)) + (key[round % 4] + round);
							mix3 += mix2 + ((mix2 << 6) ^ (mix2 >> 8)) + (key[round % 4] + round);
							mix2 += mix3 + ((mix3 << 6) ^ (mix3 >> 8)) + (key[round % 4] + round);
						}
					}

					// Even positions take the upper 16 bits of mix0 or mix2, and odd positions the
					// low 16 bits of mix1 or mix3 through the char cast; because it is XOR,
					// applying the same stream twice restores the input.
					switch (index % 8) {
					case 0:
						encoded[index] = (char) ((mix0 >> 16) ^ encoded[index]);
						break;
					case 1:
						encoded[index] = (char) (mix1 ^ encoded[index]);
						break;
					case 2:
						encoded[index] = (char) ((mix2 >> 16) ^ encoded[index]);
						break;
					case 3:
						encoded[index] = (char) (mix3 ^ encoded[index]);
						break;
					case 4:
						encoded[index] = (char) ((mix0 >> 16) ^ encoded[index]);
						break;
					case 5:
						encoded[index] = (char) (mix1 ^ encoded[index]);
						break;
					case 6:
						encoded[index] = (char) ((mix2 >> 16) ^ encoded[index]);
						break;
					case 7:
						encoded[index] = (char) (mix3 ^ encoded[index]);
						break;
					default:
						break;
					}
				}

				// Decoded layout: char 0 picks the lookup kind, char 1 is the class-name length
				// with the name from index 2, then the method-name length, the method name and the
				// descriptor to the end. With encoded[1] = 5 and encoded[7] = 3, the class name
				// spans 2 to 6, the method name 8 to 10, and the descriptor starts at 11.
				Class<?> owner = Class.forName(new String(encoded, 2, encoded[1]));

				MethodHandle target;

				switch (encoded[0]) {
				case '\u00b8':
					target = ((MethodHandles.Lookup) lookup).findStatic(owner,
							new String(encoded, encoded[1] + 3, encoded[encoded[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(encoded,
									encoded[1] + encoded[encoded[1] + 2] + 3,
									encoded.length - (encoded[1] + encoded[encoded[1] + 2] + 3)),
									ExchangeClientFactory.class.getClassLoader()));
					break;
				default:
					target = ((MethodHandles.Lookup) lookup).findVirtual(owner,
							new String(encoded, encoded[1] + 3, encoded[encoded[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(encoded,
									encoded[1] + encoded[encoded[1] + 2] + 3,
									encoded.length - (encoded[1] + encoded[encoded[1] + 2] + 3)),
									ExchangeClientFactory.class.getClassLoader()));
					break;
				}

				// asType adapts the handle to the requested call type and throws
				// WrongMethodTypeException when no conversion exists, which also ends in
				// BootstrapMethodError.
				handle = target.asType((MethodType) callside);
			} catch (Exception failure) {
				exception = failure;
				continue;
			}
			return new ConstantCallSite(handle);
		}
		throw new BootstrapMethodError();
	}

	/**
	 * Links slot 0 on first use and reuses the stored entry afterwards, so a stored LinkageError
	 * is rethrown on every later call.
	 */
	private static int callSiteInt(Object arg0) {
		Linkage linked = Linkage.cells.get(0x0000);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						intCallType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (Object)int shape, which the Object parameter and the
			// int cast supply.
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}

	/**
	 * Slot 1 caches the bootstrap handle; reflective failures are turned into LinkageErrors so
	 * they can be stored like link failures.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(0x0001);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ExchangeClientFactory.class, "",
						bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		// Four Object parameters and an Object result match the signature of MY.
		Class[] parameters = { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType intCallType() {
		Class[] parameters = { Object.class };
		return MethodType.methodType(Integer.TYPE, parameters);
	}

	/**
	 * Same pattern as callSiteInt, using slot 2 and a no-argument call returning String.
	 */
	private static String callSiteString() {
		Linkage linked = Linkage.cells.get(0x0002);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {

			throw Linkage.<RuntimeException>pass(thrown);
		}
	}

	private static MethodType stringCallType() {
		Class[] parameters = {};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern, using slot 3 for a call that takes one Object and returns boolean.
	 */
	private static boolean callSiteBoolean(Object arg0) {
		Linkage linked = Linkage.cells.get(0x0003);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanCallType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}

	private static MethodType booleanCallType() {
		Class[] parameters = { Object.class };
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	private static final class Linkage {
		/**
		 * Slots 0, 2 and 3 hold call sites and slot 1 holds the bootstrap handle; each entry
		 * carries either a value or an error.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(4);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps only the first entry stored, so racing threads all receive the same
		 * winner rather than their own result.
		 */
		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * args are lookup, name, requested type and call info; the check against args[2] requires
		 * the site's target to have exactly the requested type before it is cached.
		 */
		static Object site(MethodHandle methodHandle, Object... args) {
			try {
				Object result = methodHandle.invokeWithArguments(args);
				if (!(result instanceof java.lang.invoke.CallSite))
					throw new ClassCastException();
				if (!((CallSite) result).getTarget().type().equals((args[0x0002])))
					throw new WrongMethodTypeException();
				return result;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a handle whose first of at least two parameters is Lookup, then passes the
		 * bootstrap result through an identity handle of the class in args[2], casting it to that
		 * type.
		 */
		static Object constant(MethodHandle methodHandle, Object... args) {
			try {
				if ((methodHandle.type().parameterCount() < 2)
						|| (methodHandle.type().parameterType(0) != MethodHandles.Lookup.class))
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[0x0002]).invoke(methodHandle.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {

				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned unchanged; otherwise later instanceof
		 * checks override the IncompatibleClassChangeError default, and the cause becomes the
		 * original cause or the exception itself.
		 */
		static LinkageError failure(ReflectiveOperationException exception) {
			if ((exception.getCause() instanceof LinkageError))
				return (LinkageError) exception.getCause();
			LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
			if ((exception instanceof IllegalAccessException))
				result = new IllegalAccessError(exception.getMessage());
			if ((exception instanceof NoSuchMethodException))
				result = new NoSuchMethodError(exception.getMessage());
			if ((exception instanceof NoSuchFieldException))
				result = new NoSuchFieldError(exception.getMessage());
			result.initCause((exception.getCause() == null) ? exception : exception.getCause());
			return result;
		}

		/**
		 * Throws any Throwable unchanged without declaring it, because the cast to T is erased;
		 * the declared return type lets callers write throw pass(...).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
			throw (T) exception;
		}
	}
}
