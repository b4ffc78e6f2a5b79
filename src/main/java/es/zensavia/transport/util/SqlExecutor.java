/*
 * Runs one statement string through a lazily linked call site and sorts any SQLException by its
 * SQL state. Up to two states, picked by hash and then equality, are logged at info and swallowed;
 * every other one is logged as an error and rethrown inside a new SQLException. Each helper below
 * owns one slot of a shared seven-slot cache, links its entry on first use through the bootstrap
 * handle, and stores either the result or the LinkageError so later calls reuse it. The bootstrap
 * rS turns site name and data into a class, member name and descriptor and binds a static or
 * virtual handle to them.
 */
package es.zensavia.transport.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlExecutor {
	private static final Logger log = LoggerFactory.getLogger(SqlExecutor.class);

	/**
	 * Declares no checked exceptions, yet the wrapping SQLException still reaches callers, because
	 * everything thrown escapes through sneakyThrow.
	 */
	public static void execute(String sql) {
		try {
			log.info(b$HttpUtil.j(""));
			try {
				openConnection(sql);
				return;
			} catch (SQLException e) {
				// match stays -1 unless the hash lands on a known case and the full equality check
				// also passes, since distinct strings can share a hash.
				String sqlState = getSQLState(e);
				int match = -1;
				// string switch on the SQL state, compiled to hash and equality checks
				switch (stringHashCode(sqlState)) {
				case 46044974:
					if (sqlStateEquals(sqlState, b$HttpUtil.j(""))) {
						match = 0;
					}
					break;
				case 83522082:
					if (sqlStateEquals(sqlState, b$HttpUtil.j(""))) {
						match = 1;
					}
					break;
				default:
					break;
				}
				// Cases 0 and 1 share one outcome: execute returns normally, as if the statement
				// had succeeded.
				switch (match) {
				case 0:
				case 1:
					log.info(b$HttpUtil.j(""), getMessage(e));
					return;
				default:
					log.error(b$HttpUtil.j(""), e);
					// The caught exception is kept as the cause, so its SQL state and stack stay
					// reachable.
					throw new SQLException(b$HttpUtil.j(""), e);
				}
			}
		} catch (Throwable thrown) {
			// Checked and unchecked throwables alike are rethrown unchanged, not wrapped.
			throw sneakyThrow(thrown);
		}
	}

	// Bootstrap for the call sites below: decodes target class, method name and descriptor from the site data
	private static Object rS(Object lookup, Object name, Object type, Object data) {
		MethodHandle target;
		try {
			// The name may arrive as a char array or a String; a failed cast falls back to
			// toCharArray.
			char[] keyChars;
			try {
				keyChars = (char[]) name;
			} catch (Exception e) {
				keyChars = ((String) name).toCharArray();
			}
			// The first eight name chars form a 128-bit key, two chars per int with the
			// higher-index char in the top 16 bits: chars 1 and 2 at positions 0 and 1 give key[0]
			// = 0x00020001. A shorter name throws an index error, which ends as
			// BootstrapMethodError.
			int[] key = new int[4];
			key[0] = keyChars[1] << 16 | keyChars[0];
			key[1] = keyChars[3] << 16 | keyChars[2];
			key[2] = keyChars[5] << 16 | keyChars[4];
			key[3] = keyChars[7] << 16 | keyChars[6];
			char[] decoded;
			try {
				decoded = (char[]) data;
			} catch (Exception e) {
				decoded = ((String) data).toCharArray();
			}
			int s0 = 0;
			int s1 = 0;
			int s2 = 0;
			int s3 = 0;
			int length = decoded.length;
			// At the start of every eight-char block the four state words go through 48 key-mixed
			// rounds, then each char is XORed with one word: even positions with bits 16 to 31 of
			// s0 or s2, odd positions with the low 16 bits of s1 or s3. State carries across
			// blocks, so chars must be processed in order from index 0.
			for (int n = 0; n < length; n++) {
				if (n % 8 == 0) {
					for (int round = 0; round <= 47; round++) {
						s1 += s0 + (s0 << 6 ^ s0 >> 8) + (key[round % 4] + round);
						s0 += s1 + (s1 << 6 ^ s1 >> 8) + (key[round % 4] + round);
						s3 += s2 + (s2 << 6 ^ s2 >> 8) + (key[round % 4] + round);
						s2 += s3 + (s3 << 6 ^ s3 >> 8) + (key[round % 4] + round);
					}
				}
				// n % 8 is always 0 to 7 here, so the default branch is never taken.
				switch (n % 8) {
				case 0:
					decoded[n] = (char) (s0 >> 16 ^ decoded[n]);
					break;
				case 1:
					decoded[n] = (char) (s1 ^ decoded[n]);
					break;
				case 2:
					decoded[n] = (char) (s2 >> 16 ^ decoded[n]);
					break;
				case 3:
					decoded[n] = (char) (s3 ^ decoded[n]);
					break;
				case 4:
					decoded[n] = (char) (s0 >> 16 ^ decoded[n]);
					break;
				case 5:
					decoded[n] = (char) (s1 ^ decoded[n]);
					break;
				case 6:
					decoded[n] = (char) (s2 >> 16 ^ decoded[n]);
					break;
				case 7:
					decoded[n] = (char) (s3 ^ decoded[n]);
					break;
				default:
					break;
				}
			}
			// Decoded layout: char 0 is the kind code, char 1 the class-name length L, then L
			// class-name chars, then the member-name length M at L+2, M name chars, and the
			// descriptor to the end. With L = 5 and M = 3 the name spans chars 8 to 10 and the
			// descriptor starts at 11.
			Class<?> klass = Class.forName(new String(decoded, 2, decoded[1]));
			int nameStart = decoded[1] + 3;
			int nameLength = decoded[decoded[1] + 2];
			int descriptorStart = nameStart + nameLength;
			// 184 is the invokestatic opcode
			switch (decoded[0]) {
			case 184:
				target = ((MethodHandles.Lookup) lookup).findStatic(klass,
						new String(decoded, nameStart, nameLength),
						MethodType.fromMethodDescriptorString(
								new String(decoded, descriptorStart, decoded.length - descriptorStart),
								SqlExecutor.class.getClassLoader()));
				break;
			default:
				// Any kind other than 184 is looked up as an instance method, so the receiver
				// becomes the handle's first parameter.
				target = ((MethodHandles.Lookup) lookup).findVirtual(klass,
						new String(decoded, nameStart, nameLength),
						MethodType.fromMethodDescriptorString(
								new String(decoded, descriptorStart, decoded.length - descriptorStart),
								SqlExecutor.class.getClassLoader()));
				break;
			}
			// Adapts the handle to the site's declared type, such as Object parameters to the real
			// receiver type with a cast check per call; an impossible conversion throws here.
			target = target.asType((MethodType) type);
		} catch (Exception e) {
			// Every failure, from a bad cast to a missing member, surfaces as a
			// BootstrapMethodError without a cause.
			throw new BootstrapMethodError();
		}
		// A ConstantCallSite fixes the target, so a cached site keeps one handle for the class's
		// lifetime.
		return new ConstantCallSite(target);
	}

	/**
	 * T is inferred as an unchecked type at the call site, letting checked exceptions pass without
	 * a throws clause; the return type lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Slot 0 caches the call site. invokeExact needs the static types, Object in and Connection
	 * out, to equal the site type exactly, which the casts supply. A link failure is cached too,
	 * so later calls rethrow the same LinkageError without relinking.
	 */
	private static Connection openConnection(Object objectA) throws SQLException {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(0,
						CallSiteLinkage.link(bootstrapMethod(), MethodHandles.lookup(), "",
								MethodType.methodType(Connection.class, Object.class), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			return (Connection) ((CallSite) linked.get()).getTarget().invokeExact(objectA);
		} catch (Throwable throwable0) {
			throw CallSiteLinkage.passThrough(throwable0);
		}
	}

	/**
	 * Slot 1 caches a handle to a static method of this class taking four Objects and returning
	 * Object, the shape rS has; reflective failures become the matching LinkageError before
	 * caching.
	 */
	private static MethodHandle bootstrapMethod() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1,
						MethodHandles.lookup().findStatic(SqlExecutor.class, "", bootstrapMethodType()), null);
			} catch (ReflectiveOperationException err) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(err));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapMethodType() {
		return MethodType.methodType(Object.class, Object.class, Object.class,
				Object.class, Object.class);
	}

	/**
	 * Slot 2, same pattern as openConnection, returning a String.
	 */
	private static String getSQLState(Object objectA) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2,
						CallSiteLinkage.link(bootstrapMethod(), MethodHandles.lookup(), "",
								MethodType.methodType(String.class, Object.class), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(objectA);
		} catch (Throwable e) {
			throw CallSiteLinkage.passThrough(e);
		}
	}

	/**
	 * Slot 3, same pattern, with an int result.
	 */
	private static int stringHashCode(Object objectA) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3,
						CallSiteLinkage.link(bootstrapMethod(), MethodHandles.lookup(), "",
								MethodType.methodType(int.class, Object.class), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(objectA);
		} catch (Throwable e) {
			throw CallSiteLinkage.passThrough(e);
		}
	}

	/**
	 * Slot 4, a two-argument site returning boolean.
	 */
	private static boolean sqlStateEquals(Object objectA, Object objectB) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4,
						CallSiteLinkage.link(bootstrapMethod(), MethodHandles.lookup(), "",
								MethodType.methodType(boolean.class, Object.class, Object.class), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(objectA, objectB);
		} catch (Throwable e) {
			throw CallSiteLinkage.passThrough(e);
		}
	}

	/**
	 * Slot 5 has the same type as slot 4 but is a separate site with its own cache entry.
	 */
	private static boolean sqlStateEqualsOther(Object objectA, Object objectB) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5,
						CallSiteLinkage.link(bootstrapMethod(), MethodHandles.lookup(), "",
								MethodType.methodType(boolean.class, Object.class, Object.class), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(objectA, objectB);
		} catch (Throwable e) {
			throw CallSiteLinkage.passThrough(e);
		}
	}

	/**
	 * Slot 6, same pattern, returning a String.
	 */
	private static String getMessage(Object objectA) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(6,
						CallSiteLinkage.link(bootstrapMethod(), MethodHandles.lookup(), "",
								MethodType.methodType(String.class, Object.class), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(objectA);
		} catch (Throwable e) {
			throw CallSiteLinkage.passThrough(e);
		}
	}

	@SuppressWarnings("unused")
	private static final class CallSiteLinkage {
		final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
		final Object cached;
		final LinkageError error;

		CallSiteLinkage(Object cached, LinkageError error) {
			this.cached = cached;
			this.error = error;
		}

		/**
		 * Only the first store into an empty slot wins; every caller gets back the stored entry,
		 * so racing threads all share one result.
		 */
		static CallSiteLinkage keep(int ycell, Object cached, LinkageError error) {
			cells.compareAndSet(ycell, null, new CallSiteLinkage(cached, error));
			return cells.get(ycell);
		}

		/**
		 * A cached error is rethrown on every access rather than retrying the link.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return cached;
		}

		/**
		 * arguments[2] is the expected MethodType, so the result must be a CallSite whose target
		 * has exactly that type. Errors pass through; any other Throwable becomes a
		 * BootstrapMethodError with it as cause.
		 */
		static Object link(MethodHandle bsm, Object... arguments) {
			try {
				Object ret = bsm.invokeWithArguments(arguments);
				if (!(ret instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) ret).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return ret;
			} catch (Error e) {
				throw e;
			} catch (Throwable tr) {
				throw new BootstrapMethodError(tr);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters and a Lookup first, then casts its
		 * result to the class in arguments[2] through an identity handle.
		 */
		static Object linkCi(MethodHandle bsm, Object... arguments) {
			try {
				if (bsm.type().parameterCount() < 2
						|| bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bsm.invokeWithArguments(arguments));
			} catch (Error err) {
				throw err;
			} catch (Throwable tr) {
				throw new BootstrapMethodError(tr);
			}
		}

		/**
		 * A LinkageError cause is returned as is. Otherwise the exception type picks the error:
		 * IllegalAccessException gives IllegalAccessError, NoSuchMethodException
		 * NoSuchMethodError, NoSuchFieldException NoSuchFieldError, any other
		 * IncompatibleClassChangeError, with the cause, or the exception itself, attached.
		 */
		static LinkageError failure(ReflectiveOperationException err) {
			if (err.getCause() instanceof LinkageError) {
				return (LinkageError) err.getCause();
			}
			LinkageError result = new IncompatibleClassChangeError(err.getMessage());
			if (err instanceof IllegalAccessException) {
				result = new IllegalAccessError(err.getMessage());
			}
			if (err instanceof NoSuchMethodException) {
				result = new NoSuchMethodError(err.getMessage());
			}
			if (err instanceof NoSuchFieldException) {
				result = new NoSuchFieldError(err.getMessage());
			}
			result.initCause(err.getCause() == null ? err : err.getCause());
			return result;
		}

		/**
		 * Same unchecked rethrow as sneakyThrow, for use inside the nested class.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException passThrough(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}
}
