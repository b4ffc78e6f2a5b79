/*
 * Restores an application's install directory from its backup directory as one update step. The
 * step pauses, deletes every entry that listChildren returns for the install directory, and then
 * copies the backup tree over it. The four private helpers it calls (boxed, listChildren,
 * describe, box) each link a call site lazily through bootstrap. Each helper caches that site, or
 * the error from linking it, in its own slot of Linkage.cells, so linking runs at most once per
 * slot. I/O failures surface as UpdateStepException rather than as a false result.
 */
package es.zensavia.transport.updater.d;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.updater.UpdateStep;
import es.zensavia.transport.updater.UpdateStepException;
import es.zensavia.transport.updater.a.UpdaterEnvironment;

public class DirectoryRestorer implements UpdateStep {
	private static final Logger LOG = LoggerFactory
			.getLogger(DirectoryRestorer.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.zensavia.transport.updater.UpdateStep#perform(es.zensavia.transport.updater.a.UpdaterEnvironment)
	 */
	@Override
	public final boolean perform(final UpdaterEnvironment asset) {
		File installDir;
		File tempDir;

		// The install directory is the destination and the backup directory is the source;
		// swapping them would wipe the backup instead.
		installDir = asset.getAppHomeDir();
		tempDir = asset.getBackupDir();

		try {
			LOG.debug(r$a.r(""), tempDir, installDir);
			LOG.debug(r$a.r(""),
					boxed(30));
			es.zensavia.transport.monitoring.util.Util.waitBefore(30);
			// Empty the install directory, then copy the temporary directory over it
			File[] toDelete = listChildren(installDir);
			// deleteQuietly reports failure by returning false rather than throwing, so an entry
			// that cannot be removed is only logged and the loop continues; an empty listing
			// deletes nothing.
			for (File file : toDelete) {
				LOG.debug(r$a.r(""),
						describe(file));
				LOG.debug(r$a.r(""),
						box(FileUtils.deleteQuietly(file)));
			}
			LOG.debug(r$a.r(""));

			// Runs only after the clearing loop, so files absent from the backup do not survive in
			// the install directory; an IOException here leaves it partly restored.
			FileUtils.copyDirectory(tempDir, installDir);

		} catch (IOException e) {
			throw new UpdateStepException(this, e);
		}

		// Every failure leaves by exception, so this method never returns false.
		return true;
	}

	// Decodes info with a key derived from kind and links the named method as a constant call site
	private static Object bootstrap(MethodHandles.Lookup caller, String kind, MethodType type, String info) {
		try {
			// The key packs the first eight chars of kind into four ints, two chars each with the
			// higher-index char in the upper 16 bits; a shorter kind throws and ends in
			// BootstrapMethodError.
			int[] key = new int[4];
			char[] kindChars = kind.toCharArray();
			key[0] = kindChars[1] << 0x10 | kindChars[0]; key[1] = kindChars[3] << 0x10 | kindChars[2]; key[2] = kindChars[5] << 0x10 | kindChars[4]; key[3] = kindChars[7] << 0x10 | kindChars[6];
			int i0 = 0, i1 = 0, i2 = 0, i3 = 0;
			char[] r = info.toCharArray();
			for (int i = 0, sz = r.length; i < sz; i ++) {
				// The four state ints are stirred for 48 more rounds before every block of eight
				// chars, so chars 0 to 7 use one keystream state and chars 8 to 15 the next.
				if (i % 8 == 0) {
					for (int k = 0; k <= 47; k ++) {
						i1 += i0 + (i0 << 0x6 ^ i0 >> 0x8) + (key[k % 4] + k);
						i0 += i1 + (i1 << 0x6 ^ i1 >> 0x8) + (key[k % 4] + k);
						i3 += i2 + (i2 << 0x6 ^ i2 >> 0x8) + (key[k % 4] + k);
						i2 += i3 + (i3 << 0x6 ^ i3 >> 0x8) + (key[k % 4] + k);
					}
				}
				switch (i % 8) {
					// The compound XOR on a char keeps only the low 16 bits of the shifted or
					// unshifted state int.
					case 0: r[i] ^= i0 >> 16; break;
					case 1: r[i] ^= i1; break;
					case 2: r[i] ^= i2 >> 16; break;
					case 3: r[i] ^= i3; break;
					case 4: r[i] ^= i0 >> 16; break;
					case 5: r[i] ^= i1; break;
					case 6: r[i] ^= i2 >> 16; break;
					case 7: r[i] ^= i3; break;
				}
			}
			// Decoded layout: r[1] is the class name length and the name starts at index 2. For
			// example, with r[1] = 3 the method name length sits at r[5] and the name starts at
			// r[6]; with a name length of 4, the descriptor spans from index 10 to the end.
			Class<?> owner = Class.forName(new String(r, 2, r[1]));
			MethodHandle mh;
			// The value 0xB8 in the first decoded char selects a static lookup; any other value
			// selects a virtual one.
			switch (r[0]) {
				case 0xB8:
					mh = caller.findStatic(owner,
							new String(r, r[1] + 3, r[r[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(r,
									r[1] + r[r[1] + 2] + 3,
									r.length - (r[1] + r[r[1] + 2] + 3)),
									DirectoryRestorer.class.getClassLoader()));
					break;
				default:
					mh = caller.findVirtual(owner,
							new String(r, r[1] + 3, r[r[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(r,
									r[1] + r[r[1] + 2] + 3,
									r.length - (r[1] + r[r[1] + 2] + 3)),
									DirectoryRestorer.class.getClassLoader()));
			}
			// asType adapts the found handle to the call-site type, and ConstantCallSite fixes
			// that target for good.
			return new ConstantCallSite(mh.asType(type));
		} catch (Exception e) {
			// Any failure, including a bad layout, becomes a BootstrapMethodError with no cause
			// attached.
			throw new BootstrapMethodError();
		}
	}

	private static final class Linkage {
		/**
		 * Slots: 0 boxed, 1 the bootstrap handle, 2 listChildren, 3 describe, 4 box.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(5);

		final Object value;
		final LinkageError error;

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(final int n, final Object value, final LinkageError error) {
			// compareAndSet from null lets only the first writer win, and reading the slot back
			// gives racing threads the same stored cell.
			cells.compareAndSet(n, null, new Linkage(value, error));
			return cells.get(n);
		}

		Object get() {
			if (error != null) {
				// A cached linkage error is rethrown on every later use, so linking is never
				// retried.
				throw error;
			}

			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object result = bootstrap.invokeWithArguments(arguments);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				// arguments[2] is the requested MethodType, and the linked target must match it
				// exactly.
				if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)arguments[2])
						.invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}

			// The default IncompatibleClassChangeError is replaced by a more specific error for
			// access, method and field failures; the cause is the original's cause, or else the
			// exception itself.
			LinkageError err = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
			err.initCause(e.getCause() == null ? e : e.getCause());
			return err;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}

	private static Integer boxed(int x) {
		Linkage ss;

		// On the first call, links the call site and stores it, or its LinkageError, in slot 0;
		// later calls reuse the stored cell.
		ss = Linkage.cells.get(0);
		if (ss == null) {
			try {
				ss = Linkage
						.keep(0,
								Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToInteger(), ""),
								null);
			} catch (LinkageError e) {
				ss = Linkage.keep(0, null, e);
			}
		}
		try {
			// invokeExact needs the static types to match the site type (int)Integer exactly,
			// which is why the argument is an int and the result is cast.
			return (Integer) ((CallSite) ss.get()).getTarget().invokeExact(x);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage methodType = Linkage.cells.get(1);
		if (methodType == null) {
			try {
				methodType = Linkage.keep(1,
						MethodHandles.lookup().findStatic(DirectoryRestorer.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException e) {
				methodType = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				methodType = Linkage.keep(1, null, e);
			}
		}

		// Throws the cached error if building the handle failed.
		return (MethodHandle) methodType.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] paramTypes = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class };
		return MethodType.methodType(Object.class, paramTypes);
	}

	private static MethodType intToInteger() {
		Class<?>[] paramTypes = { int.class };
		return MethodType.methodType(Integer.class, paramTypes);
	}

	private static File[] listChildren(Object x) {
		Linkage ss;

		ss = Linkage.cells.get(2);
		if (ss == null) {
			try {
				ss = Linkage
						.keep(2,
								Linkage
										.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFiles(), ""),
								null);
			} catch (LinkageError e) {
				ss = Linkage.keep(2, null, e);
			}
		}
		try {
			// The target type is (Object)File[], so the result is cast to File[] for invokeExact
			// to match.
			return (File[]) ((CallSite) ss.get()).getTarget().invokeExact(x);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType objectToFiles() {
		Class<?>[] paramTypes = { Object.class };
		return MethodType.methodType(File[].class, paramTypes);
	}

	private static String describe(Object x) {
		Linkage ss;

		ss = Linkage.cells.get(3);
		if (ss == null) {
			try {
				ss = Linkage
						.keep(3,
								Linkage
										.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""),
								null);
			} catch (LinkageError e) {
				ss = Linkage.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) ss.get()).getTarget().invokeExact(x);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType objectToString() {
		Class<?>[] paramTypes = { Object.class };
		return MethodType.methodType(String.class, paramTypes);
	}

	private static Boolean box(boolean x) {
		Linkage ss;

		ss = Linkage.cells.get(4);
		if (ss == null) {
			try {
				ss = Linkage
						.keep(4,
								Linkage
										.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanToBoolean(), ""),
								null);
			} catch (LinkageError e) {
				ss = Linkage.keep(4, null, e);
			}
		}
		try {
			// The stored cell works like the one in boxed, with slot 4 and type (boolean)Boolean.
			return (Boolean) ((CallSite) ss.get()).getTarget().invokeExact(x);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType booleanToBoolean() {
		Class<?>[] paramTypes = { boolean.class };
		return MethodType.methodType(Boolean.class, paramTypes);
	}

}
