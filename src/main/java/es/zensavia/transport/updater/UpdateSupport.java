/*
 * Unpacks a ZIP archive into a folder, joins file names from a directory, finds the first file
 * named by a list of filters, and builds the list of update tasks from two environment flags.
 * Almost every library call in unzip, joinFileNames and findFirstFile goes through a private
 * helper. Each helper links a call site once through bootstrap, keeps it in its own slot of
 * Linkage.cells, and then calls its target with invokeExact. The handle to bootstrap is cached in
 * slot 1, so the first call of any helper also fills that slot. A linking failure is cached as
 * well, so later calls to the same helper rethrow the same LinkageError instead of trying again.
 */
package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.UpdaterEnvironment;
import es.zensavia.transport.updater.d.DirectoryRestorer;
import es.zensavia.transport.updater.task.ResurectTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every member used by callers is static; instances hold no state.
 */
public class UpdateSupport {
	/**
	 * Holds the result of linking one slot: either a value (a call site or a method handle) or the
	 * LinkageError raised while producing it, never both in practice.
	 */
	private static final class Linkage {
		/**
		 * One slot per helper. Slot 1 holds the bootstrap handle, and slot 0 and slots 2 to 36
		 * hold call sites, so 37 slots cover indices 0 through 36.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(37);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Only the first store into an empty slot wins, because compareAndSet goes from null. A
		 * thread that loses the race reads back the winner's record, so all callers of one slot
		 * share a single result.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the stored error on every call, so a slot that failed to link keeps failing the
		 * same way and is never linked again.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type, payload) and accepts only a CallSite whose
		 * target type equals arguments[2], the requested MethodType. Callers then use invokeExact,
		 * which needs that exact type.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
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

		/**
		 * For a bootstrap that yields a plain value, the handle must take at least two parameters
		 * with a Lookup first. Its result goes through identity on the class in arguments[2],
		 * which casts it to that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as is. Otherwise
		 * IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
		 * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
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
			// The cause is the original cause when one exists, and otherwise the reflective
			// exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Throws any throwable, checked or not, without wrapping it: the unchecked cast to the
		 * erased T satisfies the compiler. The RuntimeException return type lets callers write
		 * throw Linkage.pass(...).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	/**
	 * Resuelve cada llamada dinámica descifrando la referencia al método con una clave derivada del nombre.
	 */
	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String payload) {
		// The first eight chars of name become four 32-bit key words, two chars each, with the
		// odd-index char in the high half. For example, chars 0x61 and 0x62 give key[0] =
		// 0x00620061. A name shorter than eight chars fails on array access and ends in
		// BootstrapMethodError.
		MethodHandle target;
		try {
			int key0 = 0;
			int key1 = 0;
			int key2 = 0;
			int key3 = 0;
			int[] key = new int[4];
			char[] initial = name.toCharArray();
			key[0] = (initial[1] << 16) | initial[0];
			key[1] = (initial[3] << 16) | initial[2];
			key[2] = (initial[5] << 16) | initial[4];
			key[3] = (initial[7] << 16) | initial[6];
			char[] chars = payload.toCharArray();
			int length = chars.length;
			// At the start of each block of eight chars (indices 0, 8, 16, and so on), the four
			// running words go through 48 rounds that mix in key[caret % 4] + caret. Each block's
			// keystream therefore depends on the state left by all earlier blocks.
			for (int index = 0; index < length; index++) {
				if (index % 8 == 0) {
					for (int caret = 0; caret <= 47; caret++) {
						key1 += key0 + ((key0 << 6) ^ (key0 >> 8)) + (key[caret % 4] + caret);
						key0 += key1 + ((key1 << 6) ^ (key1 >> 8)) + (key[caret % 4] + caret);
						key3 += key2 + ((key2 << 6) ^ (key2 >> 8)) + (key[caret % 4] + caret);
						key2 += key3 + ((key3 << 6) ^ (key3 >> 8)) + (key[caret % 4] + caret);
					}
				}
				// Even positions use the high 16 bits of key0 or key2 (shift right by 16), and odd
				// positions use key1 or key3, of which the char cast keeps the low 16 bits.
				// Positions 4 to 7 reuse the words of positions 0 to 3 without stirring again.
				switch (index % 8) {
				case 0:
					chars[index] = (char) (chars[index] ^ (key0 >> 16));
					break;
				case 1:
					chars[index] = (char) (chars[index] ^ key1);
					break;
				case 2:
					chars[index] = (char) (chars[index] ^ (key2 >> 16));
					break;
				case 3:
					chars[index] = (char) (chars[index] ^ key3);
					break;
				case 4:
					chars[index] = (char) (chars[index] ^ (key0 >> 16));
					break;
				case 5:
					chars[index] = (char) (chars[index] ^ key1);
					break;
				case 6:
					chars[index] = (char) (chars[index] ^ (key2 >> 16));
					break;
				case 7:
					chars[index] = (char) (chars[index] ^ key3);
					break;
				default:
					break;
				}
			}
			// The decoded layout is: chars[0] selects the lookup kind; chars[1] is the owner class
			// name length n, stored at 2..n+1; chars[n+2] is the method name length m, stored from
			// n+3; the rest is a method descriptor. For example, n = 5 and m = 3 put the method
			// name at 8..10 and the descriptor from 11 to the end.
			Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
			MethodHandle found;
			switch (chars[0]) {
			case '\u00b8':
				found = lookup.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(
						new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), UpdateSupport.class.getClassLoader()));
				break;
			default:
				found = lookup.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(
						new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), UpdateSupport.class.getClassLoader()));
				break;
			}
			// asType adapts the handle to the caller's type, so the call site type matches what
			// Linkage.site checks. Any failure in the class lookup, method lookup, descriptor
			// parsing or adaptation becomes a BootstrapMethodError with no cause.
			target = found.asType(type);
		} catch (Exception failure) {
			throw new BootstrapMethodError();
		}
		// A ConstantCallSite keeps its target fixed, so each slot is bound to one method for the
		// life of the class.
		return new ConstantCallSite(target);
	}

	/**
	 * Uses the same erased-cast technique as Linkage.pass. unzip uses it to let checked exceptions
	 * escape even though it declares none.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

	/**
	 * Both paths are made canonical, which resolves "..", "." and links before the comparison. The
	 * separator is added to the base so that /dest2/x is not taken as inside /dest. A path equal
	 * to the base itself is accepted.
	 */
	private static void requireInside(File folder, File target, String entry) throws IOException {
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entrada fuera del directorio de destino: " + entry);
		}
	}

	/**
	 * Slot 0, type (Object)ZipEntry. unzip calls it once on the ZipInputStream to get the loop's
	 * starting entry. The first call links the slot, and a link failure is stored so later calls
	 * rethrow it.
	 */
	private static ZipEntry firstEntry(Object receiver) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// MethodHandles.lookup() here is this class's own lookup, so bootstrap resolves
				// members with UpdateSupport's access rights.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entryType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(0, null, linkageFailure);
			}
		}
		try {
			// invokeExact needs the ZipEntry cast and the Object argument to match entryType
			// exactly. Changing either one makes the call fail with WrongMethodTypeException.
			return (ZipEntry) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 1 caches a handle to bootstrap found by findStatic. A ReflectiveOperationException is
	 * converted through Linkage.failure and stored, after which every helper fails with that same
	 * error.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(UpdateSupport.class, "bootstrap", bootstrapType()), null);
			} catch (ReflectiveOperationException linkageFailure) {
				linked = Linkage.keep(1, null, Linkage.failure(linkageFailure));
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(1, null, linkageFailure);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Must match bootstrap's parameter list (Lookup, String, MethodType, String) and Object
	 * result, or findStatic fails.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class });
	}

	/**
	 * Call site type for slots 0 and 2: one Object argument, ZipEntry result.
	 */
	private static MethodType entryType() {
		return MethodType.methodType(ZipEntry.class, new Class<?>[] { Object.class });
	}

	/**
	 * Slot 2, type (Object)ZipEntry. It is the step of unzip's entry loop, and a null result ends
	 * the loop.
	 */
	private static ZipEntry nextEntry(Object receiver) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entryType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(2, null, linkageFailure);
			}
		}
		try {
			return (ZipEntry) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Type shared by slots 3, 4, 9, 27, 30, 31 and 36: one Object argument, String result.
	 */
	private static MethodType textType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class });
	}

	/**
	 * Slot 3. unzip applies it to each entry to get the name that is appended under the
	 * destination folder.
	 */
	private static String entryName(Object receiver) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(3, null, linkageFailure);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 4. unzip applies it to the assembled StringBuilder to get the path of the output File.
	 */
	private static String toText(Object receiver) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(4, null, linkageFailure);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Type shared by slots 5, 6, 7, 28 and 29: two Object arguments and a StringBuilder result,
	 * which lets the calls be nested like a chain of appends.
	 */
	private static MethodType appendType() {
		return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Slot 5. In unzip it adds the entry name last, after the folder and the separator.
	 */
	private static StringBuilder appendEntryName(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(5, null, linkageFailure);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 6. In unzip it adds File.separator between the folder and the entry name.
	 */
	private static StringBuilder appendSeparator(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(6, null, linkageFailure);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 7. In unzip it adds the destination folder first to a new StringBuilder.
	 */
	private static StringBuilder appendFile(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(7, null, linkageFailure);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Type shared by slots 8, 10, 34 and 35: one Object argument, boolean result.
	 */
	private static MethodType checkType() {
		return MethodType.methodType(boolean.class, new Class<?>[] { Object.class });
	}

	/**
	 * Slot 8. unzip calls it on the parent of each output path and ignores the boolean result.
	 */
	private static boolean makeDirs(Object receiver) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(8, null, linkageFailure);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 9. unzip applies it to the output File, and the resulting String becomes a new File for
	 * slot 8.
	 */
	private static String parentPath(Object receiver) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(9, null, linkageFailure);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 10. unzip applies it to the entry, and a true result skips writing a file.
	 */
	private static boolean isDirectory(Object receiver) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(10, null, linkageFailure);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Type shared by the slots that take one Object and return nothing: 11, 13 to 17, 19 to 21, 23
	 * and 24.
	 */
	private static MethodType actionType() {
		return MethodType.methodType(void.class, new Class<?>[] { Object.class });
	}

	/**
	 * Slot 11. It runs on the output stream after the copy has failed, and anything it throws is
	 * attached through slot 12.
	 */
	private static void closeOutputSuppressed(Object receiver) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(11, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Type for slots 12, 18 and 22: two Object arguments, no result.
	 */
	private static MethodType pairActionType() {
		return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Slot 12. It receives the copy failure first and the close failure second.
	 */
	private static void addSuppressedOutput(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairActionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(12, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 13. It runs on the output stream in the handler branch where no failure was recorded.
	 */
	private static void closeOutputPlain(Object receiver) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(13, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 14. It runs on the output stream after a successful copy.
	 */
	private static void closeOutputOk(Object receiver) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(14, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 15. It runs on the ZIP stream after each entry, whether that entry was a file or a
	 * directory.
	 */
	private static void closeEntry(Object receiver) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(15, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 16. It runs on the ZIP stream once the entry loop ends normally.
	 */
	private static void closeZipOk(Object receiver) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(16, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 17. It runs on the ZIP stream after a recorded failure inside the entry block.
	 */
	private static void closeZipSuppressed(Object receiver) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(17, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 18. It receives the ZIP block failure and the failure from slot 17.
	 */
	private static void addSuppressedZip(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairActionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(18, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 19. It runs on the ZIP stream in the handler branch where no failure was recorded.
	 */
	private static void closeZipPlain(Object receiver) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(19, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 20. It runs on the ZIP stream after its block has completed without throwing.
	 */
	private static void closeZipAfter(Object receiver) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(20, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 21. It runs on the file input stream after a recorded failure.
	 */
	private static void closeFileSuppressed(Object receiver) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(21, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 22. It receives the file-level failure and the failure from slot 21.
	 */
	private static void addSuppressedFile(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairActionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(22, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 23. It runs on the file input stream in the handler branch where no failure was
	 * recorded.
	 */
	private static void closeFilePlain(Object receiver) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(23, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 24. It runs on the file input stream once all of unzip's inner work has succeeded.
	 */
	private static void closeFileOk(Object receiver) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(24, null, linkageFailure);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Call site type for slot 25: one Object argument, File[] result.
	 */
	private static MethodType filesType() {
		return MethodType.methodType(File[].class, new Class<?>[] { Object.class });
	}

	/**
	 * Slot 25. joinFileNames applies it to dir.toFile() and iterates the returned array directly.
	 */
	private static File[] listFiles(Object receiver) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", filesType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(25, null, linkageFailure);
			}
		}
		try {
			return (File[]) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Type shared by slots 26 and 32: two Object arguments, boolean result.
	 */
	private static MethodType compareType() {
		return MethodType.methodType(boolean.class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Slot 26. It decides whether joinFileNames appends a file, testing that file's text against
	 * an i$i.O value.
	 */
	private static boolean endsWith(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", compareType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(26, null, linkageFailure);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 27. joinFileNames uses its text for each file only as the first operand of slot 26.
	 */
	private static String fileNameOf(Object receiver) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(27, null, linkageFailure);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 28. It appends the second i$i.O value after each accepted file's text.
	 */
	private static StringBuilder appendSuffix(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(28, null, linkageFailure);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 29. It appends the text from slot 30 to the shared builder.
	 */
	private static StringBuilder appendFileName(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(29, null, linkageFailure);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 30. It provides the text that joinFileNames appends for an accepted file.
	 */
	private static String fileName(Object receiver) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(30, null, linkageFailure);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 31. It turns the shared builder into the String that joinFileNames returns.
	 */
	private static String builderText(Object receiver) {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(31, null, linkageFailure);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 32. In findFirstFile it compares the first part of a split filter with an i$i.O value.
	 */
	private static boolean equalsText(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", compareType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(32, null, linkageFailure);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Call site type for slot 33: two Object arguments, String[] result.
	 */
	private static MethodType splitType() {
		return MethodType.methodType(String[].class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Slot 33. It splits each filter using an i$i.O value as the second argument.
	 */
	private static String[] split(Object receiver, Object argument) {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", splitType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(33, null, linkageFailure);
			}
		}
		try {
			return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 34. It runs on a File made from split[1] before that path is used.
	 */
	private static boolean exists(Object receiver) {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(34, null, linkageFailure);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 35. A true result ends findFirstFile with the file's path.
	 */
	private static boolean isFile(Object receiver) {
		Linkage linked = Linkage.cells.get(35);
		if (linked == null) {
			try {
				linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(35, null, linkageFailure);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * Slot 36. It provides the String that findFirstFile returns for the accepted file.
	 */
	private static String absolutePath(Object receiver) {
		Linkage linked = Linkage.cells.get(36);
		if (linked == null) {
			try {
				linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
			} catch (LinkageError linkageFailure) {
				linked = Linkage.keep(36, null, linkageFailure);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable failed) {
			throw Linkage.pass(failed);
		}
	}

	/**
	 * The name argument is neither stored nor used.
	 */
	public UpdateSupport(String name) { }

	/**
	 * <p>
	 * Construye un listado de requistos para ejecutar el proceso de actualización
	 * </p>
	 * 
	 * @param config
	 *            La configuractión del updater
	 * 
	 * @return Las tareas de actualización requeridas
	 */
	public static List createUpdaters(UpdaterEnvironment config) {
		// Tasks follow a fixed order: a DirectoryRestorer, if added, comes before a ResurectTask.
		// With neither flag set, the returned list is empty.
		List tasks = new ArrayList();
		if (config.isAppHomeModified()) tasks.add(new DirectoryRestorer());
		if (config.isServerStopped()) tasks.add(new ResurectTask());
		return tasks;
	}

	/**
	 * Descomprime el archivo zip
	 *
	 * @param zipFile
	 *            archivo zip
	 * @param folder
	 *            folder donde se descomprime
	 *
	 * @throws IOException
	 */
	public static void unzip(File zipFile, File folder) {
		// The nested blocks close resources in the reverse order of opening: output file, then ZIP
		// stream, then file input stream. The outer catch rethrows whatever escapes, without
		// wrapping it.
		try {
			FileInputStream fis = new FileInputStream(zipFile);
			{
				Throwable fileFailure = null;
				try {
					try {
						ZipInputStream zipIs = new ZipInputStream(fis);
						{
							Throwable zipFailure = null;
							try {
								try {
									// Entries are read one by one until the step helper returns
									// null. An archive with no entries writes nothing.
									for (ZipEntry entry = UpdateSupport.firstEntry(zipIs); entry != null; entry = UpdateSupport.nextEntry(zipIs)) {
										String fileName = entryName(entry);
										// The path is built as folder, then File.separator, then
										// the entry name. For example, folder /dest and entry
										// a/b.txt give /dest/a/b.txt.
										File newFile = new File(UpdateSupport.toText(UpdateSupport.appendEntryName(UpdateSupport.appendSeparator(UpdateSupport.appendFile(new StringBuilder(), folder), File.separator), fileName)));
										// This check runs before any directory or file is created,
										// so an entry that resolves outside folder stops the whole
										// extraction with an IOException.
										requireInside(folder, newFile, fileName);
										// Only the parent is created. For a directory entry such
										// as sub/, the File drops the trailing slash, so only
										// folder itself is made here; sub appears when a later
										// file entry needs it as a parent.
										makeDirs(new File(parentPath(newFile)));
										if (!isDirectory(entry)) {
											FileOutputStream fos = new FileOutputStream(newFile);
											{
												Throwable outputFailure = null;
												try {
													try {
														// Reads until the ZIP stream reports the end of the
														// current entry, so each file receives only its own
														// entry's bytes.
														IOUtils.copy(zipIs, fos);
													} catch (Throwable cause) {
														// The failure is recorded before rethrowing so the
														// handler closes with suppression and keeps this
														// failure as the one thrown.
														outputFailure = cause;
														throw cause;
													}
												} catch (Throwable cause) {
													// A close error is attached to the recorded failure
													// instead of replacing it, and the original cause is
													// rethrown.
													if (outputFailure != null) {
														try {
															closeOutputSuppressed(fos);
														} catch (Throwable suppressed) {
															addSuppressedOutput(outputFailure, suppressed);
														}
													} else {
														closeOutputPlain(fos);
													}
													throw cause;
												}
											}
											closeOutputOk(fos);
										}
										// Runs after every entry, including directory entries,
										// before the loop reads the next one.
										closeEntry(zipIs);
									}
									closeZipOk(zipIs);
								} catch (Throwable cause) {
									// Recorded so the outer handler closes the ZIP stream through
									// the suppressing path.
									zipFailure = cause;
									throw cause;
								}
							} catch (Throwable cause) {
								if (zipFailure != null) {
									try {
										closeZipSuppressed(zipIs);
									} catch (Throwable suppressed) {
										addSuppressedZip(zipFailure, suppressed);
									}
								} else {
									closeZipPlain(zipIs);
								}
								throw cause;
							}
						}
						closeZipAfter(zipIs);
					} catch (Throwable cause) {
						// Recorded so the outer handler closes the file input stream through the
						// suppressing path.
						fileFailure = cause;
						throw cause;
					}
				} catch (Throwable cause) {
					if (fileFailure != null) {
						try {
							closeFileSuppressed(fis);
						} catch (Throwable suppressed) {
							addSuppressedFile(fileFailure, suppressed);
						}
					} else {
						closeFilePlain(fis);
					}
					throw cause;
				}
			}
			closeFileOk(fis);
		} catch (Throwable cause) {
			// Rethrows the throwable unchanged, so callers can receive an IOException even though
			// unzip declares no throws.
			throw rethrow(cause);
		}
	}

	/**
	 * Concatena los nombres de los archivos del directorio que cumplen el filtro
	 *
	 * @param dir
	 *            directorio a recorrer
	 * @return nombres concatenados
	 */
	public static String joinFileNames(Path dir) {
		StringBuilder sb = new StringBuilder();
		File[] files;
		// The array from slot 25 is iterated in the order it was returned. For each file that
		// passes slot 26, slot 29 appends its text from slot 30 and slot 28 then appends an i$i.O
		// value. With no files accepted, the builder stays empty.
		for (File file : files = UpdateSupport.listFiles(dir.toFile())) if (endsWith(fileNameOf(file), i$i.O(""))) appendSuffix(UpdateSupport.appendFileName(sb, UpdateSupport.fileName(file)), i$i.O(""));
		// The result is the builder's final text, which is empty when no file was accepted.
		return UpdateSupport.builderText(sb);
	}

	/**
	 * Busca el nombre del primer archivo en la ubicación
	 *
	 * @param filters
	 *            filtros aceptados
	 * @return nombre del primer archivo
	 */
	public static String findFirstFile(final String[] filters) {
		// A null or empty filter array returns null without any lookups.
		if (filters == null || filters.length == 0) return null;
		for (String filter : filters) {
			// split[1] is read only after split[0] matches, so a filter that splits into a single
			// matching part throws ArrayIndexOutOfBoundsException.
			String[] split = split(filter, i$i.O(""));
			// Filters are tried in array order; the existence check comes before building a second
			// File from the same path.
			if (equalsText(split[0], i$i.O("")) && exists(new File(split[1]))) {
				File file = new File(split[1]);
				// Only a path for which slot 35 returns true ends the search, and any other path
				// moves on to the next filter. If no filter qualifies, the method returns null.
				if (isFile(file)) return absolutePath(file);
			}
		}
		return null;
	}
}
