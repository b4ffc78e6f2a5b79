/*
 * Produces a formatted timestamp string by parsing a raw value, shifting it by a computed offset
 * and formatting it again. Every call it needs goes through a lazily linked call site. Each
 * linking helper owns one slot of Linkage.cells. On first use the helper builds a CallSite through
 * bootstrap and stores it, or the LinkageError, with a compare-and-set; later calls reuse that
 * slot. The first link of every other slot goes through slot 1, which caches the bootstrap handle,
 * and bootstrap decodes a key into a class, member name and descriptor.
 */
package es.zensavia.transport.c;

import es.zensavia.transport.h_2;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimestampHelper {
    private static Logger logger = LoggerFactory.getLogger(TimestampHelper.class);

    /**
     * The steps run in a fixed order. The source object yields the raw text, a fresh format parses
     * it, and the same format instance prints the shifted date, so input and output share one
     * pattern. Any Exception is logged and a fallback string is returned. Errors such as
     * BootstrapMethodError or a cached LinkageError are not Exceptions, so they propagate to the
     * caller.
     */
    public static String currentTimestamp() {
        try {

            String result;

            h_2 source = linkedH2();
            TimeZone zone = linkedZone();
            int adjustment = linkedInt(zone, linkedLong(new Date()));
            String raw = linkedString(source);
            // A new instance on each call means this method never shares a SimpleDateFormat, which
            // is not thread-safe, between threads.
            SimpleDateFormat timeDateFormat = new SimpleDateFormat(b$b.f(""));
            Date initialDate = linkedDate(timeDateFormat, raw);
            // The long taken from the parsed date plus the int adjustment becomes the new Date's
            // millisecond value; for example, 1,000,000 + 3,600,000 gives 4,600,000 ms.
            Date modifiedDate = new Date(secondLinkedLong(initialDate) + adjustment);
            result = linkedString(timeDateFormat, modifiedDate);

            return result;
        }
        catch (Exception e) {
            logger.error(b$b.f(""), e);
            return b$b.f("");
        }
    }

	/**
	 * Slot 0 links once to a no-argument target returning h_2. A stored LinkageError is rethrown
	 * by cell.get() on this and every later call instead of retrying the link.
	 */
	private static h_2 linkedH2() {
		Linkage cell;
		if ((cell = Linkage.cells.get(0)) == null) {
			try {
				cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", h2Type(), ""), null);
			}
			catch (LinkageError error) {
				cell = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs this call's static signature, no arguments returning h_2, to equal
			// the target type, which Linkage.site already checked against h2Type().
			return (h_2)((CallSite) cell.get()).getTarget().invokeExact();
		}
		catch (Throwable thrown) {
			// pass rethrows the original Throwable unchanged, checked ones included, so the caller
			// sees the target's own exception.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 1 caches the handle of the static bootstrap method found by bootstrapType. Reflective
	 * failures are converted by Linkage.failure into a matching LinkageError and cached like any
	 * other error.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage cell;
		if ((cell = Linkage.cells.get(1)) == null) {
			try {
				cell = Linkage.keep(1, MethodHandles.lookup().findStatic(TimestampHelper.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException error) {
				cell = Linkage.keep(1, null, Linkage.failure(error));
			}
			catch (LinkageError error) {
				cell = Linkage.keep(1, null, error);
			}
		}
		return ((MethodHandle) cell.get());
	}

	private static MethodType bootstrapType() {
		return(MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class}));
	}

	private static MethodType h2Type() {
		return(MethodType.methodType(h_2.class, new Class<?>[]{}));
	}

	// Resolves an encoded member reference into a call site; the key decodes into the owner class, member name and descriptor.
	private static Object bootstrap(Object manager, Object name, Object type, Object key) {
		char[] symbol = null;
		int seed = 0;
		int weight = 0;
		Object master = null;
		int linkAttempted = 0;
		Exception error = null;
		// linkAttempted becomes 2 before any work, so an exception in the body leads to continue,
		// the loop test fails and BootstrapMethodError is thrown; linking is tried once only.
		while (linkAttempted == 0) {
			MethodHandle cached;
			try {
				linkAttempted = 2;
				int digest0 = 0;
				int digest1 = 0;
				int digest2 = 0;
				int digest3 = 0;
				int[] bits = new int[4];
				int nameAttempted = 0;
				Exception reason = null;
				char[] text;
				// name may arrive as char[] or String. The char[] cast is tried first, and after
				// its ClassCastException the second pass converts the String with toCharArray.
				while (true) {
					if (nameAttempted != 0) {
						Exception reason0 = reason;
						text = ((String) name).toCharArray();
						break;
					}
					try {
						nameAttempted += 2;
						text = ((char[]) ((char[]) name));
					} catch (Exception reason0) {
						reason = reason0;
						continue;
					}
					break;
				}

				// The first eight chars of name pack into four ints, with the even-index char in
				// the low 16 bits; chars 0x61 and 0x62 give bits[0] = 0x00620061. A name shorter
				// than eight chars throws here, and the link fails.
				bits[0] = (((int) text[1]) << 16) | ((int) text[0]);
				bits[1] = (((int) text[3]) << 16) | ((int) text[2]);
				bits[2] = (((int) text[5]) << 16) | ((int) text[4]);
				bits[3] = (((int) text[7]) << 16) | ((int) text[6]);
				int keyAttempted = 0;
				Exception reason0 = null;
				char[] payload;
				// The key goes through the same two-pass conversion; a char[] key is decoded in
				// place, while a String key yields a fresh copy.
				while (true) {
					if (keyAttempted != 0) {
						Exception reason1 = reason0;
						payload = ((String) key).toCharArray();
						break;
					}
					try {
						keyAttempted += 2;
						payload = ((char[]) ((char[]) key));
					} catch (Exception reason1) {
						reason0 = reason1;
						continue;
					}
					break;
				}

				// At the start of each 8-char block the four digests run 48 mixing rounds that
				// fold in bits. The digests persist across blocks, so each block's keystream
				// depends on all earlier rounds.
				for (int r = 48, i = 0, limit = payload.length; i < limit; i += 1) {
					if ((i % 8) == 0)
						for (int j = 0; j <= r - 1; j += 1) {
							digest1 += digest0 + ((digest0 << 6) ^ (digest0 >> 8))
									+ (j + bits[j % 4]);
							digest0 += digest1 + ((digest1 << 6) ^ (digest1 >> 8))
									+ (j + bits[j % 4]);
							digest3 += digest2 + ((digest2 << 6) ^ (digest2 >> 8))
									+ (j + bits[j % 4]);
							digest2 += digest3 + ((digest3 << 6) ^ (digest3 >> 8))
									+ (j + bits[j % 4]);
						}
					{
						{
							// Positions 0-3 and 4-7 of a block use the same pattern. Even
							// positions take bits 16-31 of digest0 or digest2, and odd positions
							// take the low 16 bits of digest1 or digest3 through the char cast.
							switch (i % 8) {
							case 0:
								payload[i] = (char) (payload[i] ^ (digest0 >> 16));
								break;
							case 1:
								payload[i] = (char) (payload[i] ^ digest1);
								break;
							case 2:
								payload[i] = (char) (payload[i] ^ (digest2 >> 16));
								break;
							case 3:
								payload[i] = (char) (payload[i] ^ digest3);
								break;
							case 4:
								payload[i] = (char) (payload[i] ^ (digest0 >> 16));
								break;
							case 5:
								payload[i] = (char) (payload[i] ^ digest1);
								break;
							case 6:
								payload[i] = (char) (payload[i] ^ (digest2 >> 16));
								break;
							case 7:
								payload[i] = (char) (payload[i] ^ digest3);
								break;
							}
						}
					}
				}

				// In the decoded layout, payload[0] is the tag and payload[1] is the class-name
				// length n, followed by the class name. The member-name length m sits at index
				// 2+n, the member name runs from 3+n, and the descriptor runs from 3+n+m to the
				// end. For n=16 and m=5, the class name is chars 2-17, m sits at 18, the name is
				// at 19-23 and the descriptor starts at 24.
				Class targetType = Class
						.forName(new String(payload, 2, (int) payload[1]));
				int tag = (int) payload[0];
				MethodHandle handle;
				// Tag 0xB8 resolves a static method. Any other tag resolves a virtual method,
				// whose handle takes the receiver as an extra first parameter.
				switch (tag) {
				case 0xB8:
					handle = ((MethodHandles.Lookup) manager).findStatic(
							targetType,
							new String(payload, 3 + (int) payload[1], (int) payload[2 + (int) payload[1]]),
							MethodType.fromMethodDescriptorString(
									new String(payload, 3 + (int) payload[1] + (int) payload[2 + (int) payload[1]],
											payload.length - ((3 + (int) payload[1]) + (int) payload[2 + (int) payload[1]])),
									TimestampHelper.class.getClassLoader()));
					break;
				default:
					handle = ((MethodHandles.Lookup) manager).findVirtual(
							targetType,
							new String(payload, 3 + (int) payload[1], (int) payload[2 + (int) payload[1]]),
							MethodType.fromMethodDescriptorString(
									new String(payload, 3 + (int) payload[1] + (int) payload[2 + (int) payload[1]],
											payload.length - ((3 + (int) payload[1]) + (int) payload[2 + (int) payload[1]])),
									TimestampHelper.class.getClassLoader()));
				}
				// asType adapts the found handle to the call site's type, for example by casting
				// an Object parameter to the real receiver class, so the equality check in
				// Linkage.site passes.
				cached = handle.asType((MethodType) type);
			} catch (Exception reason) {
				error = reason;
				continue;
			}
			// A ConstantCallSite's target never changes, so each slot stays bound to one member
			// for as long as the class is loaded.
			return (new ConstantCallSite(
					(MethodHandle) cached));
		}
		Exception reason = error;
		throw (new BootstrapMethodError());
	}

	/**
	 * Holds one link result per slot: either a value, a CallSite or MethodHandle, or the
	 * LinkageError that linking raised.
	 */
	private static final class Linkage {
		/**
		 * There are nine slots, indices 0 to 8, and each is used by exactly one helper in this
		 * class.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs only while the slot is still null. If two threads link at once,
		 * the first result wins and both threads return the stored cell, never a losing copy.
		 */
		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs a bootstrap handle and accepts the result only if it is a CallSite whose target
		 * type equals arguments[2], the MethodType the caller passed. Errors pass through as they
		 * are, and other throwables are wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle handle, Object... arguments) {
			try {
				Object linked = handle.invokeWithArguments(arguments);
				if (!(linked instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) linked).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return linked;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Requires a handle with at least two parameters, the first being MethodHandles.Lookup. It
		 * then runs the handle and passes the result through an identity handle for the Class in
		 * arguments[2], which casts the result to that class.
		 */
		static Object constant(MethodHandle handle, Object... arguments) {
			try {
				if (handle.type().parameterCount() < 2
						|| handle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles
						.identity((Class<?>) arguments[2])
						.invoke(handle.invokeWithArguments(arguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Maps a reflective exception to a LinkageError. A LinkageError cause is returned
		 * directly. Otherwise the three named reflective exceptions become their Error
		 * counterparts, and anything else becomes IncompatibleClassChangeError, with the cause, or
		 * the exception itself, chained.
		 */
		static LinkageError failure(ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError) {
				return ((LinkageError) error.getCause());
			}
			LinkageError link = new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException) {
				link = new IllegalAccessError(error.getMessage());
			}
			if (error instanceof NoSuchMethodException) {
				link = new NoSuchMethodError(error.getMessage());
			}
			if (error instanceof NoSuchFieldException) {
				link = new NoSuchFieldError(error.getMessage());
			}
			link.initCause(error.getCause() == null
					? error
					: (Throwable) error.getCause());
			return link;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

	/**
	 * Slot 2 is an Object-and-long target returning int; currentTimestamp calls it with the zone
	 * and the long taken from the current Date.
	 */
	private static int linkedInt(Object target, long value) {
		Linkage cell;
		if ((cell = Linkage.cells.get(2)) == null) {
			try {
				cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
			}
			catch (LinkageError error) {
				cell = Linkage.keep(2, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(target, value);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType intType() {
		return(MethodType.methodType(int.class, new Class<?>[]{Object.class, long.class}));
	}

	/**
	 * Slot 3 is a no-argument target returning the TimeZone used for the adjustment.
	 */
	private static TimeZone linkedZone() {
		Linkage cell;
		if ((cell = Linkage.cells.get(3)) == null) {
			try {
				cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", zoneType(), ""), null);
			}
			catch (LinkageError error) {
				cell = Linkage.keep(3, null, error);
			}
		}
		try {
			return (TimeZone) ((CallSite) cell.get()).getTarget().invokeExact();
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType zoneType() {
		return(MethodType.methodType(TimeZone.class, new Class<?>[]{}));
	}

	/**
	 * Slot 4 takes one Object and returns a long; it is applied to the current Date.
	 */
	private static long linkedLong(Object target) {
		Linkage cell;
		if ((cell = Linkage.cells.get(4)) == null) {
			try {
				cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType(), ""), null);
			}
			catch (LinkageError error) {
				cell = Linkage.keep(4, null, error);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(target);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType longType() {
		return(MethodType.methodType(long.class, new Class<?>[]{Object.class}));
	}

	/**
	 * Slot 5 takes one Object and returns a String; it is applied to the h_2 source to get the raw
	 * text.
	 */
	private static String linkedString(Object target) {
		Linkage cell;
		if ((cell = Linkage.cells.get(5)) == null) {
			try {
				cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error) {
				cell = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(target);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType stringType() {
		return(MethodType.methodType(String.class, new Class<?>[]{Object.class}));
	}

	/**
	 * Slot 6 takes two Objects and returns a Date; currentTimestamp passes the format and the raw
	 * string.
	 */
	private static Date linkedDate(Object target, Object argument) {
		Linkage cell;
		if ((cell = Linkage.cells.get(6)) == null) {
			try {
				cell = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dateType(), ""), null);
			}
			catch (LinkageError error) {
				cell = Linkage.keep(6, null, error);
			}
		}
		try {
			return (Date) ((CallSite) cell.get()).getTarget().invokeExact(target, argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType dateType() {
		return(MethodType.methodType(Date.class, new Class<?>[]{Object.class, Object.class}));
	}

	/**
	 * This overload has its own slot 7 and a two-argument type; it receives the format and the
	 * shifted date.
	 */
	private static String linkedString(Object target, Object argument) {
		Linkage cell;
		if ((cell = Linkage.cells.get(7)) == null) {
			try {
				cell = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
			}
			catch (LinkageError error) {
				cell = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(target, argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType stringPairType() {
		return(MethodType.methodType(String.class, new Class<?>[]{Object.class, Object.class}));
	}

	/**
	 * It has the same type as linkedLong but its own slot 8, so this call site may bind a
	 * different member than slot 4 does.
	 */
	private static long secondLinkedLong(Object target) {
		Linkage cell;
		if ((cell = Linkage.cells.get(8)) == null) {
			try {
				cell = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType(), ""), null);
			}
			catch (LinkageError error) {
				cell = Linkage.keep(8, null, error);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(target);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

}
