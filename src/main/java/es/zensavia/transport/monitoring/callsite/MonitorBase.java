/*
 * Declares an abstract monitor description whose two instance fields and static string helpers are
 * reached through method handles resolved at run time. Each private helper owns one slot in a
 * shared nine-slot table; on first use it runs the local bootstrap routine to build a constant
 * call site, caches that site or the linkage error, then invokes the target with exact types. The
 * bootstrap routine turns an encoded argument into an owner class, member name and descriptor and
 * finds a static or virtual method. stripPrefix and join are built only by chaining these helpers.
 */
package es.zensavia.transport.monitoring.callsite;

import es.zensavia.transport.monitoring.MonitoringAgent;
import es.zensavia.transport.monitoring.util.MonitoringUtil;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;

public abstract class MonitorBase {

	/**
	 * Field initializers run in declaration order, so util is linked before agent; slot 0 is
	 * linked once and shared by every instance.
	 */
	protected final MonitoringUtil util = createUtil();

	protected final MonitoringAgent agent = createAgent();

	public abstract String getName();

	public abstract String getHost();

	public abstract String getPath();

	public abstract String getUser();

	public abstract String getPassword();

	public abstract boolean isEnabled();

	public abstract void setEnabled(boolean enabled);

	public abstract Map toMap(Collection objects);

	/**
	 * Logs at debug level, then always throws IllegalArgumentException with the same message, so
	 * it never returns normally.
	 */
	public static void logAndThrow(Logger log, String message) {
		log.debug(message);
		throw new IllegalArgumentException(message);
	}

	/**
	 * The assignment inside the call makes s the normalized value before the isNamed test; a match
	 * returns substringFrom(s, 4), otherwise the normalized string itself.
	 */
	public static String stripPrefix(String s) {
		return isNamed(s = normalize(s), PrefixText.value(""))? substringFrom(s, 4) : s;
	}

	/**
	 * A null list yields toText of an empty builder. The separator step runs after every item,
	 * including the last, and receives the builder returned by appendItem.
	 */
	public static String join(List<String> attachments) {
		final StringBuilder buff = new StringBuilder();
		if (attachments != null) {
			for (final String attachment : attachments) {
				appendSeparator(appendItem(buff, attachment), SeparatorText.value(""));
			}
		}
		return toText(buff);
	}

	// Resolves a call site from an encoded owner class, member name and descriptor.
	private static Object bootstrap(Object lookup, Object utilName, Object utilType, Object hash) {
		// Stage becomes 2 before any work, so a caught exception makes continue leave the loop,
		// and every failure ends in a BootstrapMethodError with no cause.
		int stage = 0;
		while (stage == 0) {
			MethodHandle mh;
			try {
				stage = 2;
				int state0 = 0;
				int state1 = 0;
				int state2 = 0;
				int state3 = 0;
				// The first eight characters of utilName are packed in pairs, high character over
				// low, e.g. chars 'A' (65) then 'B' (66) give key[0] = 66 << 16 | 65 = 4325441.
				// Fewer than eight characters raise an index exception, which the outer catch
				// turns into the error above.
				int[] key = new int[4];
				char[] keyChars;
				try {
					keyChars = (char[]) utilName;
				} catch (Exception notChars) {
					keyChars = ((String) utilName).toCharArray();
				}
				key[0] = keyChars[1] << 16 | keyChars[0];
				key[1] = keyChars[3] << 16 | keyChars[2];
				key[2] = keyChars[5] << 16 | keyChars[4];
				key[3] = keyChars[7] << 16 | keyChars[6];
				char[] charArray;
				try {
					charArray = (char[]) hash;
				} catch (Exception notChars) {
					charArray = ((String) hash).toCharArray();
				}
				// Every eight characters the four state words are stirred for 48 rounds with the
				// key; the states carry on between blocks and are never reset. Each character is
				// then XORed with the high half of state0 or state2 or the low half of state1 or
				// state3, chosen by position mod 8. A char[] argument is changed in place, while a
				// String is first copied by toCharArray.
				for (int j = 0; j < charArray.length; j++) {
					if (j % 8 == 0) {
						for (int i = 0; i <= 47; i++) {
							state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[i % 4] + i);
							state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[i % 4] + i);
							state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[i % 4] + i);
							state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[i % 4] + i);
						}
					}
					switch (j % 8) {
						case 0: charArray[j] ^= (char)(state0 >> 16); break;
						case 1: charArray[j] ^= (char)(state1); break;
						case 2: charArray[j] ^= (char)(state2 >> 16); break;
						case 3: charArray[j] ^= (char)(state3); break;
						case 4: charArray[j] ^= (char)(state0 >> 16); break;
						case 5: charArray[j] ^= (char)(state1); break;
						case 6: charArray[j] ^= (char)(state2 >> 16); break;
						case 7: charArray[j] ^= (char)(state3); break;
						default: break;
					}
				}
				// Decoded layout: char 0 selects the lookup kind, char 1 is the owner-name length
				// n, chars 2..n+1 the owner name, char n+2 the member-name length m, the next m
				// chars the name, and the rest the descriptor. With n = 3 and m = 2 the owner is
				// chars 2-4, the name chars 6-7 and the descriptor starts at 8.
				Class<?> owner = Class.forName(new String(charArray, 2, charArray[1]));
				MethodHandle found;
				switch (charArray[0]) {
					case '\u00b8':
						found = ((MethodHandles.Lookup)lookup).findStatic(owner,
						new String(charArray, charArray[1] + 3, charArray[charArray[1] + 2]),
						MethodType.fromMethodDescriptorString(new String(charArray,
						charArray[1] + charArray[charArray[1] + 2] + 3,
						charArray.length - (charArray[1] + charArray[charArray[1] + 2] + 3)),
						MonitorBase.class.getClassLoader()));
						break;
					default:
						found = ((MethodHandles.Lookup)lookup).findVirtual(owner,
						new String(charArray, charArray[1] + 3, charArray[charArray[1] + 2]),
						MethodType.fromMethodDescriptorString(new String(charArray,
						charArray[1] + charArray[charArray[1] + 2] + 3,
						charArray.length - (charArray[1] + charArray[charArray[1] + 2] + 3)),
						MonitorBase.class.getClassLoader()));
						break;
				}
				// asType adapts the found handle to the type the caller asked for, so that the
				// later invokeExact in each helper matches.
				mh = found.asType((MethodType)utilType);
			} catch (Exception e) {
				continue;
			}
			return new ConstantCallSite(mh);
		}
		throw new BootstrapMethodError();
	}

	private static MonitoringUtil createUtil() {
		// Two threads may both link this slot; keep installs only the first result and both then
		// use it. A failure is stored too, so later calls rethrow the same error instead of
		// relinking.
		LinkageCell cell = LinkageCell.cells.get(0);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(0,
				LinkageCell.site(linkageHandle(),
				MethodHandles.lookup(),
				"",
				utilType(),
				""),
				null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(0, null, error);
			}
		}
		try {
			return (MonitoringUtil)((CallSite)cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 1 holds the bootstrap handle itself, found on this class by bootstrapType; reflective
	 * failures are mapped to a LinkageError before being cached.
	 */
	private static MethodHandle linkageHandle() {
		LinkageCell cell = LinkageCell.cells.get(1);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(1,
				MethodHandles.lookup().findStatic(MonitorBase.class,
				"",
				bootstrapType()),
				null);
			} catch (ReflectiveOperationException error) {
				cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				cell = LinkageCell.keep(1, null, error);
			}
		}
		return (MethodHandle)cell.get();
	}

	/**
	 * Must match the four Object parameters of bootstrap exactly, or findStatic fails.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class,
		new Class<?>[] { Object.class, Object.class, Object.class, Object.class });
	}

	private static MethodType utilType() {
		return MethodType.methodType(MonitoringUtil.class, new Class<?>[] {});
	}

	private static MonitoringAgent createAgent() {
		LinkageCell cell = LinkageCell.cells.get(2);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(2,
				LinkageCell.site(linkageHandle(),
				MethodHandles.lookup(),
				"",
				helperType(),
				""),
				null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(2, null, error);
			}
		}
		try {
			return (MonitoringAgent)((CallSite)cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType helperType() {
		return MethodType.methodType(MonitoringAgent.class, new Class<?>[] {});
	}

	/**
	 * Same pattern as createUtil on slot 3; the (boolean) cast and two Object arguments must match
	 * equalityType exactly for invokeExact.
	 */
	private static boolean isNamed(Object left, Object right) {
		LinkageCell cell = LinkageCell.cells.get(3);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(3,
				LinkageCell.site(linkageHandle(),
				MethodHandles.lookup(),
				"",
				equalityType(),
				""),
				null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(3, null, error);
			}
		}
		try {
			return (boolean)((CallSite)cell.get()).getTarget().invokeExact(left, right);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType equalityType() {
		return MethodType.methodType(boolean.class, new Class<?>[] { Object.class, Object.class });
	}

	private static String normalize(Object input) {
		LinkageCell cell = LinkageCell.cells.get(4);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(4,
				LinkageCell.site(linkageHandle(),
				MethodHandles.lookup(),
				"",
				stringToStringType(),
				""),
				null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(4, null, error);
			}
		}
		try {
			return (String)((CallSite)cell.get()).getTarget().invokeExact(input);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType stringToStringType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class });
	}

	/**
	 * Slot 5; the int start stays unboxed because substringType declares an int parameter.
	 */
	private static String substringFrom(Object input, int start) {
		LinkageCell cell = LinkageCell.cells.get(5);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(5,
				LinkageCell.site(linkageHandle(),
				MethodHandles.lookup(),
				"",
				substringType(),
				""),
				null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(5, null, error);
			}
		}
		try {
			return (String)((CallSite)cell.get()).getTarget().invokeExact(input, start);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType substringType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class, int.class });
	}

	/**
	 * appendSeparator and appendItem share appendType but use slots 6 and 7, so each links its own
	 * target.
	 */
	private static StringBuilder appendSeparator(Object buffer, Object separator) {
		LinkageCell cell = LinkageCell.cells.get(6);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(6,
				LinkageCell.site(linkageHandle(),
				MethodHandles.lookup(),
				"",
				appendType(),
				""),
				null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(6, null, error);
			}
		}
		try {
			return (StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(buffer, separator);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType appendType() {
		return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
	}

	private static StringBuilder appendItem(Object buffer, Object item) {
		LinkageCell cell = LinkageCell.cells.get(7);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(7,
				LinkageCell.site(linkageHandle(),
				MethodHandles.lookup(),
				"",
				appendType(),
				""),
				null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(7, null, error);
			}
		}
		try {
			return (StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(buffer, item);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Shares stringToStringType with normalize but links separately through slot 8.
	 */
	private static String toText(Object buffer) {
		LinkageCell cell = LinkageCell.cells.get(8);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(8,
				LinkageCell.site(linkageHandle(),
				MethodHandles.lookup(),
				"",
				stringToStringType(),
				""),
				null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(8, null, error);
			}
		}
		try {
			return (String)((CallSite)cell.get()).getTarget().invokeExact(buffer);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	// Caches each linked call site, or the error from linking it, once per slot.
	private static final class LinkageCell {
		
		/**
		 * Nine slots, indexes 0 to 8; slot 1 holds a MethodHandle and the rest hold call sites.
		 */
		static final AtomicReferenceArray<LinkageCell> cells =
				new AtomicReferenceArray<LinkageCell>(9);
		
		final Object value;
		
		final LinkageError error;
		
		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet installs only into an empty slot, and the re-read returns whichever cell
		 * won, so racing linkers agree on one result.
		 */
		static LinkageCell keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new LinkageCell(value, error));
			return cells.get(cell);
		}
		
		/**
		 * A cached error is rethrown as the same instance on every call.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}
		
		/**
		 * Runs the bootstrap handle and accepts only a CallSite whose target type equals
		 * arguments[2]. Errors pass through unchanged; anything else, including the thrown
		 * WrongMethodTypeException and ClassCastException, is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object site = bootstrap.invokeWithArguments(arguments);
				if (site instanceof CallSite) {
					if (((CallSite)site).getTarget().type().equals(arguments[2])) {
						return site;
					} else {
						throw new WrongMethodTypeException();
					}
				}
				throw new ClassCastException();
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Requires a bootstrap with at least two parameters and a Lookup first, then passes its
		 * result through an identity handle for the class in arguments[2], which checks it is of
		 * that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 ||
				bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(
				bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * A LinkageError cause is returned as is; otherwise the later instanceof checks override
		 * the IncompatibleClassChangeError default, and the cause is set to the original cause or,
		 * if none, the exception itself.
		 */
		static LinkageError failure(ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError) {
				return (LinkageError)error.getCause();
			}
			LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException) {
				linkage = new IllegalAccessError(error.getMessage());
			}
			if (error instanceof NoSuchMethodException) {
				linkage = new NoSuchMethodError(error.getMessage());
			}
			if (error instanceof NoSuchFieldException) {
				linkage = new NoSuchFieldError(error.getMessage());
			}
			linkage.initCause(error.getCause() == null ? error : error.getCause());
			return linkage;
		}
		
		/**
		 * The unchecked cast to T is erased, so any Throwable is rethrown unwrapped without being
		 * declared; the RuntimeException return type lets callers write throw pass(t).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T)t;
		}
	}
}
