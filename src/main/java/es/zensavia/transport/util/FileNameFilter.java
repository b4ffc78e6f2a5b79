/*
 * Accepts or rejects files by first checking whether a file is hidden, then matching its base name
 * against a pattern prepared once in the constructor. The helpers isHidden, path, baseName,
 * matches and normalize are each a method-handle call site that links lazily on first use. Linking
 * fetches the handle for dh, runs it through Linkage.site, and caches the resulting CallSite, or
 * the LinkageError that linking raised, in a shared slot indexed by the helper's caller id. Later
 * calls reuse that slot, so a link failure is thrown again on every use.
 */
package es.zensavia.transport.util;

import java.io.File;
import java.io.FileFilter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

final class FileNameFilter implements FileFilter {
	/**
	 * Set once from normalize(pattern), so that conversion runs once per filter rather than once
	 * per file.
	 */
	private String pattern;
	/**
	 * The constructor also sets this to false, so the hidden check in accept always runs.
	 */
	private boolean includeHidden = false;

	public FileNameFilter(DailyRollingFileAppender dailyRollingFileAppender,
			String pattern, boolean z) {
		// The first filter built links slot 0 here; a link failure surfaces as a LinkageError from
		// this constructor.
		this.pattern = normalize(pattern);
		includeHidden = false;
	}

	@Override
	public final boolean accept(final File file) {
		// Hidden files are rejected before any name work, so path and baseName are never called
		// for them.
		if (!includeHidden && isHidden(file)) {
			return false;
		}
		// The name passes through path, then baseName, then matches; each step is a separate
		// cached call site.
		return matches(baseName(path(file)), pattern);
	}

	/**
	 * Bootstrap for the encoded call sites: decodes the target class, method
	 * name and descriptor from {@code invocationData} and links to it.
	 */
	private static Object dh(MethodHandles.Lookup lookup, String invocation,
			MethodType methodType, String invocationData) {

		// j, k, l and m are the four mixing accumulators; they carry over between 8-char blocks,
		// so each block's key stream depends on all earlier blocks.
		int j = 0, k = 0, l = 0, m = 0;
		Exception exc = null;
		boolean failed = true;
		while (failed)
			try {
				// Cleared before the body, so the loop runs once: any exception is caught, the
				// loop ends and a BootstrapMethodError is thrown.
				failed = false;

				// The first eight chars of the invocation name are packed into four ints, two
				// chars each, with the higher-indexed char in the upper 16 bits; a name shorter
				// than eight chars throws here and ends in BootstrapMethodError.
				int[] keyData = new int[4];
				char[] keyChars = invocation.toCharArray();
				keyData[0] = keyChars[1] << 16 | keyChars[0];
				keyData[1] = keyChars[3] << 16 | keyChars[2];
				keyData[2] = keyChars[5] << 16 | keyChars[4];
				keyData[3] = keyChars[7] << 16 | keyChars[6];

				char[] chars = invocationData.toCharArray();
				int charCount = chars.length;
				for (int i = 0; i < charCount; i++) {
					// At the start of each 8-char block, 48 rounds stir the accumulators, cycling
					// through keyData with the round number added.
					if ((i % 8) == 0) {
						for (int r = 0; r <= 47; r++) {
							j += k + (k << 6 ^ k >> 8) + (keyData[r % 4] + r);
							k += j + (j << 6 ^ j >> 8) + (keyData[r % 4] + r);
							l += m + (m << 6 ^ m >> 8) + (keyData[r % 4] + r);
							m += l + (l << 6 ^ l >> 8) + (keyData[r % 4] + r);
						}
					}
					// Positions 0 to 7 XOR with k's high half, j, m's high half and l, in that
					// order twice per block; the char cast keeps only the low 16 bits of each
					// result.
					switch (i % 8) {
					case 0:
						chars[i] = (char) (chars[i] ^ k >> 16);
						break;
					case 1:
						chars[i] = (char) (chars[i] ^ j);
						break;
					case 2:
						chars[i] = (char) (chars[i] ^ m >> 16);
						break;
					case 3:
						chars[i] = (char) (chars[i] ^ l);
						break;
					case 4:
						chars[i] = (char) (chars[i] ^ k >> 16);
						break;
					case 5:
						chars[i] = (char) (chars[i] ^ j);
						break;
					case 6:
						chars[i] = (char) (chars[i] ^ m >> 16);
						break;
					case 7:
						chars[i] = (char) (chars[i] ^ l);
						break;
					default:
						break;
					}
				}
				// Decoded layout: chars[0] picks the lookup kind and chars[1] is the class-name
				// length n, so the class name sits at 2..n+1. chars[n+2] is the method-name length
				// p, the name starts at n+3, and the descriptor fills the rest from n+p+3. For n=5
				// and p=3, the descriptor starts at 11.
				Class bootstrapClass = Class.forName(new String(chars, 2,
						(int) chars[1]));
				MethodHandle handler;
				// A value of 184 resolves a static method; any other value resolves a virtual one,
				// whose handle takes the receiver as its first argument.
				switch (chars[0]) {
				case 184:
					handler = lookup
							.findStatic(
									bootstrapClass,
									new String(
											chars,
											chars[1] + 2
													+ 1,
											(int) chars[chars[1]
													+ 2]),
									MethodType
											.fromMethodDescriptorString(
													new String(
															chars,
															(int) chars[1]
																	+ (int) chars[chars[1]
																			+ 2]
																	+ 3,
															chars.length
																	- (chars[1]
																			+ chars[chars[1]
																					+ 2]
																			+ 3)),
													FileNameFilter.class
															.getClassLoader()));
					break;

				default:
					handler = lookup
							.findVirtual(
									bootstrapClass,
									new String(
											chars,
											(int) chars[1] + 2
													+ 1,
											(int) chars[(int) chars[1] + 2]),
									MethodType
											.fromMethodDescriptorString(
													new String(
															chars,
															(int) chars[1]
																	+ (int) chars[(int) chars[1]
																			+ 2]
																	+ 3,
															chars.length
																	- (chars[1]
																			+ chars[(int) chars[1]
																					+ 2]
																			+ 3)),
													FileNameFilter.class
															.getClassLoader()));
					break;
				}

				// asType adapts the found handle to the requested call site type; if no conversion
				// exists it throws WrongMethodTypeException, which the catch above handles.
				return new ConstantCallSite(handler.asType(methodType));

			} catch (Exception e) {
				exc = e;

			}
		throw new BootstrapMethodError();

	}

	/**
	 * Lazily linked call sites, one cell per site; a linkage failure is kept
	 * and rethrown on every later use.
	 */
	private static final class Linkage {
		/**
		 * One slot per caller id from 0 to 5; an id outside that range throws
		 * IndexOutOfBoundsException.
		 */
		private static final AtomicReferenceArray<Linkage> sites = new AtomicReferenceArray<Linkage>(
				6);

		private final Object value;

		private final LinkageError error;

		/**
		 * Every shown caller sets exactly one of value and error.
		 */
		private Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int callerId, Object lnk, LinkageError le) {
			Linkage linkage = new Linkage(lnk, le);

			// Only the first Linkage stored for a slot is kept; if threads race, the losers
			// discard theirs and all read back the same winner.
			sites.compareAndSet(callerId, null, linkage);

			return sites.get(callerId);
		}

		/**
		 * Rethrows the same stored error instance each time instead of retrying the link.
		 */
		Object get() {
			if (error != null)
				throw error;

			return value;
		}

		static Object site(MethodHandle encodedHandle,
				Object... encodedArguments) {
			// Errors, including those raised by the checks here, pass unchanged; any other
			// throwable is wrapped in BootstrapMethodError.
			try {
				Object result = encodedHandle
						.invokeWithArguments(encodedArguments);

				// The result must be a CallSite whose target type equals the requested type at
				// argument index 2, because callers invoke it with invokeExact.
				if (!(result instanceof CallSite))
					throw new ClassCastException();

				if (!((CallSite) result).getTarget().type()
						.equals(encodedArguments[2]))
					throw new WrongMethodTypeException();
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle encodedHandle,
				Object... encodedArguments) {
			try {
				// The handle must take at least two parameters with a Lookup first; its result is
				// then passed through an identity handle for the class at argument index 2, which
				// casts it to that type.
				if (encodedHandle.type().parameterCount() < 2
						|| encodedHandle.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();

				return MethodHandles.identity(
						(Class<?>) encodedArguments[2]).invoke(
						encodedHandle.invokeWithArguments(encodedArguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException cause) {
			// A LinkageError already inside the reflective exception is returned as is. Otherwise
			// the exception type picks the error: IllegalAccessException gives IllegalAccessError,
			// NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
			// NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
			if (cause.getCause() instanceof LinkageError)
				return (LinkageError) cause.getCause();

			LinkageError le = new IncompatibleClassChangeError(
					cause.getMessage());

			if (cause instanceof IllegalAccessException)
				le = new IllegalAccessError(cause.getMessage());

			if (cause instanceof NoSuchMethodException)
				le = new NoSuchMethodError(cause.getMessage());

			if (cause instanceof NoSuchFieldException)
				le = new NoSuchFieldError(cause.getMessage());

			// The inner cause is preferred as the cause; otherwise the reflective exception itself
			// is used.
			le.initCause(cause.getCause() == null ? cause : cause.getCause());

			return le;
		}

		/**
		 * The cast to T is erased, so t is rethrown unchanged, checked or not, without being
		 * declared; the RuntimeException return type only lets callers write throw
		 * Linkage.pass(t).
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t)
				throws T {
			throw (T) t;
		}
	}

	private static String normalize(Object value) {
		// Slot 0 of Linkage.sites; each helper uses its own id, and no two helpers may share one.
		final int CALLER_ID = 0;
		Linkage linkage = Linkage.sites.get(CALLER_ID);

		if (linkage == null) {
			try {
				MethodHandles.Lookup caller = MethodHandles.lookup();
				MethodHandle encodedHandle = bootstrapHandle();

				MethodType encodedType = stringFromObjectType();

				String encodedString = "";

				// Arguments follow dh's order: lookup, name, expected call site type, data.
				Object site = Linkage.site(encodedHandle, caller,
						encodedString, encodedType, encodedString);

				linkage = Linkage.keep(CALLER_ID, site, null);
			} catch (LinkageError le) {
				linkage = Linkage.keep(CALLER_ID, null, le);
			}
		}

		try {
			// invokeExact requires the call to be exactly (Object)String, so value must stay
			// declared as Object and the result must be cast to String.
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(
					value);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Slot 1 caches the handle for the bootstrap method itself; every other helper shares it,
		// so the lookup happens once.
		final int CALLER_ID = 1;
		Linkage linkage = Linkage.sites.get(CALLER_ID);

		if (linkage == null) {
			try {
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				String bootstrapMethodName = "";
				MethodType bootstrapMethodType = bootstrapType();

				MethodHandle target = lookup.findStatic(FileNameFilter.class,
						bootstrapMethodName, bootstrapMethodType);

				linkage = Linkage.keep(CALLER_ID, target, null);
			} catch (ReflectiveOperationException caught) {
				// Reflective failures are converted to LinkageErrors so they can be cached and
				// rethrown like any other link failure.
				linkage = Linkage.keep(CALLER_ID, null,
						Linkage.failure(caught));
			} catch (LinkageError le) {
				linkage = Linkage.keep(CALLER_ID, null, le);
			}
		}

		return (MethodHandle) linkage.get();
	}

	/**
	 * Builds (Lookup, String, MethodType, String)Object, the same parameter list and return type
	 * as dh.
	 */
	private static MethodType bootstrapType() {

		Class<?>[] formalParams = { MethodHandles.Lookup.class, String.class,
				MethodType.class, String.class };

		MethodType mt = MethodType
				.methodType(Object.class, formalParams);

		return mt;
	}

	/**
	 * Builds (Object)String, the exact type used by normalize, baseName and path.
	 */
	private static MethodType stringFromObjectType() {
		Class<?>[] formalParams = { Object.class };

		MethodType mt = MethodType.methodType(String.class, formalParams);

		return mt;
	}

	private static boolean isHidden(Object file) {
		final int CALLER_ID = 2;
		Linkage linkage = Linkage.sites.get(CALLER_ID);

		if (linkage == null) {
			try {
				MethodHandles.Lookup caller = MethodHandles.lookup();
				MethodHandle encodedHandle = bootstrapHandle();

				MethodType encodedType = booleanFromObjectType();

				String encodedString = "";

				Object site = Linkage.site(encodedHandle, caller,
						encodedString, encodedType, encodedString);

				linkage = Linkage.keep(CALLER_ID, site, null);
			} catch (LinkageError le) {
				linkage = Linkage.keep(CALLER_ID, null, le);
			}
		}

		try {
			// The exact call type here is (Object)boolean, matching booleanFromObjectType.
			return (boolean) (((CallSite) linkage.get()).getTarget()
					.invokeExact(file));
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType booleanFromObjectType() {
		Class<?>[] formalParams = { Object.class };

		MethodType mt = MethodType.methodType(boolean.class, formalParams);

		return mt;
	}

	private static boolean matches(Object name, Object pattern) {
		final int CALLER_ID = 3;
		Linkage linkage = Linkage.sites.get(CALLER_ID);

		if (linkage == null) {
			try {
				MethodHandles.Lookup caller = MethodHandles.lookup();
				MethodHandle encodedHandle = bootstrapHandle();

				MethodType encodedType = booleanFromTwoObjectsType();

				String encodedString = "";

				Object site = Linkage.site(encodedHandle, caller,
						encodedString, encodedType, encodedString);

				linkage = Linkage.keep(CALLER_ID, site, null);
			} catch (LinkageError le) {
				linkage = Linkage.keep(CALLER_ID, null, le);
			}
		}

		try {
			// Both arguments are declared Object, so the exact call type is (Object,
			// Object)boolean, as built by booleanFromTwoObjectsType.
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(
					name, pattern);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType booleanFromTwoObjectsType() {
		Class<?>[] formalParams = { Object.class, Object.class };

		MethodType mt = MethodType.methodType(boolean.class, formalParams);

		return mt;
	}

	private static String baseName(Object value) {
		// Slot 4, linked the same way as normalize and with the same (Object)String type.
		final int CALLER_ID = 4;
		Linkage linkage = Linkage.sites.get(CALLER_ID);

		if (linkage == null) {
			try {
				MethodHandles.Lookup caller = MethodHandles.lookup();
				MethodHandle encodedHandle = bootstrapHandle();

				MethodType encodedType = stringFromObjectType();

				String encodedString = "";

				Object site = Linkage.site(encodedHandle, caller,
						encodedString, encodedType, encodedString);

				linkage = Linkage.keep(CALLER_ID, site, null);
			} catch (LinkageError le) {
				linkage = Linkage.keep(CALLER_ID, null, le);
			}
		}

		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(
					value);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String path(Object value) {
		// Slot 5; accept calls this first, and its result feeds baseName.
		final int CALLER_ID = 5;
		Linkage linkage = Linkage.sites.get(CALLER_ID);

		if (linkage == null) {
			try {
				MethodHandles.Lookup caller = MethodHandles.lookup();
				MethodHandle encodedHandle = bootstrapHandle();

				MethodType encodedType = stringFromObjectType();

				String encodedString = "";

				Object site = Linkage.site(encodedHandle, caller,
						encodedString, encodedType, encodedString);

				linkage = Linkage.keep(CALLER_ID, site, null);
			} catch (LinkageError le) {
				linkage = Linkage.keep(CALLER_ID, null, le);
			}
		}

		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(
					value);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

}
