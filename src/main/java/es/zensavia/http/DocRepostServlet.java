/*
 * Serves GET and POST alike by resetting status on the shared ChequeStorage under a non-blocking
 * lock, answering 200 on success, 500 with a formatted message when the reset throws, or 409 when
 * another request holds the lock. The private static helpers startTask through finishWriter each
 * run through a CallSite that is linked on first use and cached by slot index in Linkage.cells.
 * Later calls reuse the cached site or rethrow the cached LinkageError. qj turns a keyed, encoded
 * descriptor into a class, a method name and a type and binds them to a method handle. respond
 * closes the writer along the lines of try-with-resources.
 */
package es.zensavia.http;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.ChequeStorage;
import es.zensavia.transport.util.c;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocRepostServlet extends HttpServlet {

	/**
	 * One lock per servlet instance; tryLock means a second concurrent request does not wait but
	 * gets 409.
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * The request is never read; the outcome depends only on the lock and on resetStatus.
	 */
	private void respond(final HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setContentType(DiagnosisServlet$AbstractServlet$2.F(""));
			response.setCharacterEncoding(DiagnosisServlet$AbstractServlet$2.F(""));

			final PrintWriter writer = response.getWriter();
			// Holds the throwable raised by the body so that a failure while closing can be
			// attached to it rather than replace it.
			Throwable primary = null;
			try {
				try {
					String responseBody;
					if (this.lock.tryLock()) {
						try {
							final ChequeStorage outTransport = AppContext.getInstance().getChequeStorage();
							try {
								// Both arguments come from call-site helpers; the second is
								// wrapped in a one-element Integer array.
								outTransport.resetStatus(startTask(0), new Integer[] { pollTask(12) });
								// Status 200 is set only after resetStatus has returned without
								// throwing.
								response.setStatus(200);
								responseBody = c.a(DiagnosisServlet$AbstractServlet$2.F(""),
										DiagnosisServlet$AbstractServlet$2.F(""));
							} catch (final Exception e) {
								// Any Exception from the reset, or from building the success body,
								// gives 500; the exception's description is passed as the single
								// element of formatMessage's argument array.
								response.setStatus(500);
								responseBody = c.a(formatMessage(DiagnosisServlet$AbstractServlet$2.F(""),
										new Object[] { describe(e) }));
							}
						} finally {
							// Unlocking in finally releases the lock even when building either
							// response body throws.
							this.lock.unlock();
						}
					} else {
						// The lock is held elsewhere, so resetStatus is skipped entirely.
						response.setStatus(409);
						responseBody = c.a(DiagnosisServlet$AbstractServlet$2.F(""));
					}
					// The body chosen by whichever branch ran is written exactly once.
					write(writer, responseBody);
				} catch (final Throwable failure) {
					primary = failure;
					// Rethrown after recording, so the outer handler sees the same throwable.
					throw failure;
				}
			} catch (final Throwable failure) {
				// close the writer, keeping a close failure as suppressed on the original one
				if (writer != null) {
					if (primary != null) {
						try {
							closeSafely(writer);
						} catch (final Throwable suppressed) {
							// A close failure is kept as suppressed, so the caller still sees the
							// original failure.
							addSuppressed(primary, suppressed);
						}
					} else {
						closeWriter(writer);
					}
				}
				throw failure;
			}
			if (writer != null) {
				// On normal completion the writer goes to finishWriter instead of the close paths
				// above.
				finishWriter(writer);
			}
		} catch (final Throwable t) {
			// Rethrows the throwable unchanged, checked or not, so nothing is wrapped.
			throw $sneakyThrow(t);
		}
	}

	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST take the identical path.
		respond(response);
	}

	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		respond(response);
	}

	@Override
	public String getServletInfo() {
		return a$AbstractServlet$1.H("");
	}

	/*
	 * Bootstrap for the call sites below: decodes the descriptor with the key and
	 * links it to a static or virtual method of the named class.
	 */
	private static Object qj(final Object caller, final Object key, final Object callType, final Object descriptor) {
		try {
			// The key needs at least eight chars; a shorter key throws an index exception, which
			// the catch below turns into BootstrapMethodError.
			final char[] keyChars = key instanceof char[] ? (char[]) key : ((String) key).toCharArray();
			final int[] keyWords = new int[4];

			// Packs two chars into one 32-bit word with the lower-index char in the low half, e.g.
			// chars 0x41 and 0x42 give 0x00420041.
			keyWords[0] = keyChars[1] << 16 | keyChars[0];
			keyWords[1] = keyChars[3] << 16 | keyChars[2];
			keyWords[2] = keyChars[5] << 16 | keyChars[4];
			keyWords[3] = keyChars[7] << 16 | keyChars[6];

			// State starts at zero on every call, so the same key and descriptor always decode to
			// the same text.
			int s0 = 0;
			int s1 = 0;
			int s2 = 0;
			int s3 = 0;

			// A char[] descriptor is decoded in place; a String is first copied by toCharArray.
			final char[] arguments = descriptor instanceof char[] ? (char[]) descriptor
					: ((String) descriptor).toCharArray();

			for (int block = 0; block < arguments.length; ++block) {
				if (block % 8 == 0) {
					// Every eight chars the four state words advance through 48 mixing rounds,
					// with key word round % 4 and the round number added.
					for (int round = 0; round <= 47; ++round) {
						s1 += s0 + (s0 << 6 ^ s0 >> 8) + (keyWords[round % 4] + round);
						s0 += s1 + (s1 << 6 ^ s1 >> 8) + (keyWords[round % 4] + round);
						s3 += s2 + (s2 << 6 ^ s2 >> 8) + (keyWords[round % 4] + round);
						s2 += s3 + (s3 << 6 ^ s3 >> 8) + (keyWords[round % 4] + round);
					}
				}

				// Positions 0, 2, 4 and 6 take the high halves of s0 or s2, positions 1, 3, 5 and
				// 7 the low halves of s1 or s3; the char compound assignment keeps only 16 bits.
				switch (block % 8) {
				case 0:
					arguments[block] ^= s0 >> 16;
					break;
				case 1:
					arguments[block] ^= s1;
					break;
				case 2:
					arguments[block] ^= s2 >> 16;
					break;
				case 3:
					arguments[block] ^= s3;
					break;
				case 4:
					arguments[block] ^= s0 >> 16;
					break;
				case 5:
					arguments[block] ^= s1;
					break;
				case 6:
					arguments[block] ^= s2 >> 16;
					break;
				case 7:
					arguments[block] ^= s3;
					break;
				default:
					break;
				}
			}

			// Decoded layout: [0] call kind, [1] class-name length n, then the name, [n+2]
			// method-name length m, then the name, then the method descriptor; with n=5 and m=3
			// the name spans 8..10 and the descriptor starts at 11.
			final String className = new String(arguments, 2, arguments[1]);
			final Class<?> methodClass = Class.forName(className);

			final MethodHandle methodHandle;

			// 0xb8 selects a static lookup; any other value selects a virtual lookup.
			switch (arguments[0]) {
			case 0xb8:
				methodHandle = ((MethodHandles.Lookup) caller).findStatic(methodClass, new String(arguments,
						arguments[1] + 3, arguments[arguments[1] + 2]), MethodType
								.fromMethodDescriptorString(
										new String(arguments,
												arguments[1] + arguments[arguments[1] + 2] + 3,
												arguments.length - (arguments[1]
														+ arguments[arguments[1] + 2] + 3)),
										DocRepostServlet.class.getClassLoader()));
				break;
			default:
				methodHandle = ((MethodHandles.Lookup) caller).findVirtual(methodClass, new String(arguments,
						arguments[1] + 3, arguments[arguments[1] + 2]), MethodType
								.fromMethodDescriptorString(
										new String(arguments,
												arguments[1] + arguments[arguments[1] + 2] + 3,
												arguments.length - (arguments[1]
														+ arguments[arguments[1] + 2] + 3)),
										DocRepostServlet.class.getClassLoader()));
				break;
			}
			// asType adapts the handle to the type the call site asked for; a ConstantCallSite
			// keeps that target fixed.
			return new ConstantCallSite(methodHandle.asType((MethodType) callType));
		} catch (final Exception pe) {
			// Any exception, including a bad key or an unknown class, becomes a
			// BootstrapMethodError with no cause.
			throw new BootstrapMethodError();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException $sneakyThrow(final Throwable t) throws T {
		throw (T) t;
	}

	private static Integer startTask(final int arg0) {
		// Slot 0; the first caller links the site, and a LinkageError is stored so that later
		// calls rethrow it instead of linking again.
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(0, Linkage.linkSite(
						bootstrapHandle(),
						MethodHandles.lookup(), "",
						intToInteger(), ""),
						null);
			} catch (final LinkageError le) {
				linkage = Linkage.keep(0, null, le);
			}
		}
		try {
			// invokeExact needs the exact (int)Integer type, which linkSite has already checked.
			return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (final Throwable t) {
			throw Linkage.<RuntimeException>passThrough(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Slot 1 caches the handle of a static method of this class that has bootstrapType's
		// signature.
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(DocRepostServlet.class,
						"",
						bootstrapType()), null);
			} catch (final ReflectiveOperationException rfe) {
				// A reflective failure is stored as the LinkageError that failure maps it to.
				linkage = Linkage.keep(1, null, Linkage.failure(rfe));
			} catch (final LinkageError le) {
				linkage = Linkage.keep(1, null, le);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapType() {
		// Four Object parameters and an Object result, matching qj's parameter and return types.
		return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
	}

	private static MethodType intToInteger() {
		return MethodType.methodType(Integer.class, int.class);
	}

	private static Integer pollTask(final int arg0) {
		// Slot 2, linked and cached like startTask.
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(2, Linkage.linkSite(
						bootstrapHandle(),
						MethodHandles.lookup(), "",
						intToInteger(), ""),
						null);
			} catch (final LinkageError le) {
				linkage = Linkage.keep(2, null, le);
			}
		}
		try {
			return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (final Throwable t) {
			throw Linkage.<RuntimeException>passThrough(t);
		}
	}

	private static String formatMessage(final Object arg0, final Object[] arg1) {
		// Slot 3; its site takes an Object and an Object[].
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3, Linkage.linkSite(
						bootstrapHandle(),
						MethodHandles.lookup(), "",
						stringFromObjectArray(), ""),
						null);
			} catch (final LinkageError le) {
				linkage = Linkage.keep(3, null, le);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (final Throwable t) {
			throw Linkage.<RuntimeException>passThrough(t);
		}
	}

	private static MethodType stringFromObjectArray() {
		return MethodType.methodType(String.class, Object.class, Object[].class);
	}

	private static String describe(final Object arg0) {
		// Slot 4; any Object goes in, a String comes out.
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(4, Linkage.linkSite(
						bootstrapHandle(),
						MethodHandles.lookup(), "",
						objectToString(), ""),
						null);
			} catch (final LinkageError le) {
				linkage = Linkage.keep(4, null, le);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (final Throwable t) {
			throw Linkage.<RuntimeException>passThrough(t);
		}
	}

	private static MethodType objectToString() {
		return MethodType.methodType(String.class, Object.class);
	}

	private static void write(final Object arg0, final Object arg1) {
		// Slot 5; both arguments are typed Object, so the linked target must accept Object.
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(5, Linkage.linkSite(
						bootstrapHandle(),
						MethodHandles.lookup(), "",
						voidFromTwoObjects(), ""),
						null);
			} catch (final LinkageError le) {
				linkage = Linkage.keep(5, null, le);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (final Throwable t) {
			throw Linkage.<RuntimeException>passThrough(t);
		}
	}

	private static MethodType voidFromTwoObjects() {
		return MethodType.methodType(void.class, Object.class, Object.class);
	}

	private static void closeSafely(final Object arg0) {
		// Slot 6, with the same one-argument void type as slots 8 and 9.
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(6, Linkage.linkSite(
						bootstrapHandle(),
						MethodHandles.lookup(), "",
						voidFromObject(), ""),
						null);
			} catch (final LinkageError le) {
				linkage = Linkage.keep(6, null, le);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (final Throwable t) {
			throw Linkage.<RuntimeException>passThrough(t);
		}
	}

	private static MethodType voidFromObject() {
		return MethodType.methodType(void.class, Object.class);
	}

	private static void addSuppressed(final Object arg0, final Object arg1) {
		// Slot 7; called only while a close failure is being handled.
		Linkage linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(7, Linkage.linkSite(
						bootstrapHandle(),
						MethodHandles.lookup(), "",
						voidFromTwoObjects(), ""),
						null);
			} catch (final LinkageError le) {
				linkage = Linkage.keep(7, null, le);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (final Throwable t) {
			throw Linkage.<RuntimeException>passThrough(t);
		}
	}

	private static void closeWriter(final Object arg0) {
		// Slot 8.
		Linkage linkage = Linkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(8, Linkage.linkSite(
						bootstrapHandle(),
						MethodHandles.lookup(), "",
						voidFromObject(), ""),
						null);
			} catch (final LinkageError le) {
				linkage = Linkage.keep(8, null, le);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (final Throwable t) {
			throw Linkage.<RuntimeException>passThrough(t);
		}
	}

	private static void finishWriter(final Object arg0) {
		// Slot 9.
		Linkage linkage = Linkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(9, Linkage.linkSite(
						bootstrapHandle(),
						MethodHandles.lookup(), "",
						voidFromObject(), ""),
						null);
			} catch (final LinkageError le) {
				linkage = Linkage.keep(9, null, le);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (final Throwable t) {
			throw Linkage.<RuntimeException>passThrough(t);
		}
	}

	/**
	 * Holds either a linked value or the error from linking; ten slots, indexes 0 to 9, one per
	 * helper.
	 */
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);

		final Object value;
		final LinkageError error;

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(final int id,
				final Object value,
				final LinkageError error) {
			// The first stored entry wins; a thread that loses the race returns the winner's
			// entry, so every caller sees one outcome.
			cells.compareAndSet(id, null, new Linkage(value, error));
			return cells.get(id);
		}

		Object get() {
			// A stored error is rethrown on each call, never cleared.
			if (error != null) {
				throw error;
			} else {
				return value;
			}
		}

		static Object linkSite(final MethodHandle bootstrap,
				final Object... args) {
			try {
				final Object cs = bootstrap.invokeWithArguments(args);
				if (!(cs instanceof CallSite)) {
					throw new ClassCastException();
				}
				// args[2] is the requested MethodType; the site's target must match it exactly.
				if (!((CallSite) cs).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return cs;
			} catch (final Error ntt) {
				throw ntt;
			} catch (final Throwable ntt) {
				throw new BootstrapMethodError(ntt);
			}
		}

		static Object constant(final MethodHandle bootstrap,
				final Object... args) {
			try {
				// Requires at least two parameters with a Lookup first; the identity handle then
				// checks the result against the class in args[2].
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (final Error ntt) {
				throw ntt;
			} catch (final Throwable ntt) {
				throw new BootstrapMethodError(ntt);
			}
		}

		static LinkageError failure(final ReflectiveOperationException roe) {
			// A LinkageError already present as the cause is returned directly.
			if (roe.getCause() instanceof LinkageError) {
				return (LinkageError) roe.getCause();
			}
			LinkageError ie = new IncompatibleClassChangeError(roe.getMessage());
			// Later checks override earlier ones, so a NoSuchMethodException with no cause becomes
			// a NoSuchMethodError whose cause is that exception.
			if (roe instanceof IllegalAccessException) {
				ie = new IllegalAccessError(roe.getMessage());
			}
			if (roe instanceof NoSuchMethodException) {
				ie = new NoSuchMethodError(roe.getMessage());
			}
			if (roe instanceof NoSuchFieldException) {
				ie = new NoSuchFieldError(roe.getMessage());
			}
			ie.initCause(roe.getCause() == null ? roe : roe.getCause());
			return ie;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException passThrough(final Throwable t) throws T {
			// Used by the helpers so that anything the target throws reaches respond unwrapped.
			throw (T) t;
		}
	}
}
