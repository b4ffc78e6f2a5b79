/*
 * Starts, installs, runs, stops and uninstalls an updater background service, choosing a path from
 * the Commons Lang SystemUtils flags: Windows work goes to the ru.branora.daemon.transport
 * classes, Linux work runs commands through ExecUtil or a started ProcessBuilder, and any other OS
 * gets an IllegalStateException where a branch exists. DaemonException failures are wrapped in
 * IOException and thrown through a generic rethrow helper. Path text, message building and process
 * start go through lazily linked call sites. Each helper owns one slot of a shared 14-cell Linkage
 * array, filled once through sO, which turns encoded data into a static or virtual method handle.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransportDaemon {
	
	private static final Logger LOG = LoggerFactory
			.getLogger(TransportDaemon.class);

	/**
	 * Builds a ProcessBuilder for a utility file in a subdirectory of the application home and
	 * hands it to startProcess. The returned Process is ignored and nothing here waits on it, so
	 * the call returns right after the start request.
	 */
	public static void a(es.zensavia.transport.updater.a.UpdaterEnvironment updaterContext) {
		File installDir = updaterContext.getAppHomeDir();

		// Both supported branches resolve their utility file inside this directory, so it is
		// computed once before the OS switch.
		File updateDir = new File(installDir, r$a.r(""));
		ProcessBuilder processBuilder;
		if (SystemUtils.IS_OS_WINDOWS) {
			File serviceUtilityFile = new File(updateDir,
					r$a.r(""));
			LOG.debug(
					r$a.r(""),
					r$a.r(""), r$a.r(""),
					r$a.r(""),
					debugPath(serviceUtilityFile));
			processBuilder = new ProcessBuilder(r$a.r(""),
					r$a.r(""),
					r$a.r(""),
					processPath(serviceUtilityFile));
		} else if (SystemUtils.IS_OS_LINUX) {
			File serviceUtilityFile = new File(updateDir,
					r$a.r(""));
			LOG.debug(
					r$a.r(""),
					r$a.r(""),
					debugFilePath(serviceUtilityFile));

			processBuilder = new ProcessBuilder(r$a.r(""),
					commandPath(serviceUtilityFile));
		} else {
			// An unsupported OS fails here before any ProcessBuilder exists. The message comes
			// from a fresh StringBuilder and SystemUtils.OS_NAME passed through two linked call
			// sites.
			throw new IllegalStateException(
					launchUnsupportedMessage(appendOsNameLaunch(
							new StringBuilder(r$a.r("")),
							SystemUtils.OS_NAME)));
		}
		LOG.debug(r$a.r(""));
		startProcess(processBuilder);
		LOG.debug(r$a.r(""));
	}

	/**
	 * The Linux branch does nothing and returns normally. The IllegalStateException for other
	 * systems is not caught by the DaemonException handler, so it reaches the caller unchanged.
	 */
	public static void install() throws IOException {
		try {
			if (SystemUtils.IS_OS_WINDOWS) {
				ru.branora.daemon.transport.InstallTransportDaemon.install(new String[0]);
			} else if (SystemUtils.IS_OS_LINUX) {

			} else {
				throw new IllegalStateException(
						stopUnsupportedMessage(appendOsNameStop(
								new StringBuilder(r$a.r("")),
								SystemUtils.OS_NAME)));
			}
		} catch (ru.branora.daemon.DaemonException ex) {
			// A DaemonException whose value is 8 is only logged, and install returns as if it had
			// succeeded. Any other value becomes an IOException.
			if (ex.getValue() == 8) {
				LOG.info(r$a.r(""));
			} else {
				throw rethrow(new IOException(ex));
			}
		}
	}

	/**
	 * On Linux this runs a two-element command through ExecUtil, logging before and after. Unlike
	 * install, every DaemonException here is rethrown.
	 */
	public static void run() throws IOException {
		try {
			if (SystemUtils.IS_OS_WINDOWS) {
				ru.branora.daemon.transport.RunTransportDaemon.run(new String[0]);
			} else if (SystemUtils.IS_OS_LINUX) {
				LOG.debug(
						r$a.r(""),
						r$a.r(""),
						r$a.r(""));
				List<String> command = new ArrayList<String>();
				command.add(r$a.r(""));
				command.add(r$a.r(""));
				LOG.debug(r$a.r(""));
				es.zensavia.transport.updater.installer.util.ExecUtil.execute(command);
				LOG.debug(r$a.r(""));
			} else {
				throw new IllegalStateException(
						installUnsupportedMessage(appendOsNameInstall(
								new StringBuilder(r$a.r("")),
								SystemUtils.OS_NAME)));
			}
		} catch (ru.branora.daemon.DaemonException ex) {
			throw rethrow(new IOException(ex));
		}
	}

	/**
	 * Same shape as run, but its strings come from p$b.K instead of r$a.r.
	 */
	public static void stop() throws IOException {
		try {
			if (SystemUtils.IS_OS_WINDOWS) {
				ru.branora.daemon.transport.StopTransportDaemon.stop(new String[0]);
			} else if (SystemUtils.IS_OS_LINUX) {
				LOG.debug(p$b.K(""),
						p$b.K(""),
						p$b.K(""));
				List<String> command = new ArrayList<String>();
				command.add(p$b.K(""));
				command.add(p$b.K(""));
				LOG.debug(p$b.K(""));
				es.zensavia.transport.updater.installer.util.ExecUtil.execute(command);
				LOG.debug(p$b.K(""));
			} else {
				throw new IllegalStateException(
						removeUnsupportedMessage(appendOsNameRemove(
								new StringBuilder(p$b.K("")),
								SystemUtils.OS_NAME)));
			}
		} catch (ru.branora.daemon.DaemonException ex) {
			throw rethrow(new IOException(ex));
		}
	}
	
	/**
	 * This method has no else branch, so an unsupported OS returns silently instead of throwing.
	 * The Linux branch is also empty.
	 */
	public static void uninstall() throws IOException {
		try {
			if (SystemUtils.IS_OS_WINDOWS) {
				ru.branora.daemon.transport.UninstallTransportDaemon.uninstall(new String[0]);
			} else if (SystemUtils.IS_OS_LINUX) {

			}
		} catch (ru.branora.daemon.DaemonException ex) {
			throw rethrow(new IOException(ex));
		}
	}

	// Decodes the call target (class, method name, descriptor) from the
	// encrypted data and links it as a constant call site.
	private static Object sO(MethodHandles.Lookup caller, String name, MethodType type,
			String data) {
		// The body runs once: repeat is cleared at the start of each pass and nothing sets it
		// again. A failure is only recorded in exception.
		boolean repeat = true;
		MethodHandle handle = null;
		Exception exception = null;
		while (repeat) {
			try {
				repeat = false;
				// The 128-bit key is packed from the first eight chars of name, two UTF-16 chars
				// per int with the odd-index char in the high half. A name shorter than eight
				// chars throws ArrayIndexOutOfBoundsException, which is caught and ends in
				// BootstrapMethodError.
				int[] key = new int[4];
				int t0 = 0;
				int t1 = 0;
				int t2 = 0;
				int t3 = 0;
				char[] c = name.toCharArray();
				key[0] = (c[1] << 16) | c[0];
				key[1] = (c[3] << 16) | c[2];
				key[2] = (c[5] << 16) | c[4];
				key[3] = (c[7] << 16) | c[6];

				char[] s = data.toCharArray();
				int length = s.length;

				// At positions 0, 8, 16 and so on, the four state words go through 48 more mixing
				// rounds. The state carries across blocks, so each block's keystream depends on
				// every earlier block. Int overflow simply wraps.
				for (int i = 0; i < length; i++) {
					if (i % 8 == 0) {
						for (int j = 0; j <= 47; j++) {
							t1 += t0 + ((t0 << 6) ^ (t0 >> 8))
									+ (key[j % 4] + j);
							t0 += t1 + ((t1 << 6) ^ (t1 >> 8))
									+ (key[j % 4] + j);
							t3 += t2 + ((t2 << 6) ^ (t2 >> 8))
									+ (key[j % 4] + j);
							t2 += t3 + ((t3 << 6) ^ (t3 >> 8))
									+ (key[j % 4] + j);
						}
					}

					// Each char is XORed with 16 bits of a state word: the high half of t0 or t2
					// through >>16, or the low half of t1 or t3 through the char cast. Cases 4 to
					// 7 repeat the pattern of cases 0 to 3.
					switch (i % 8) {
					case 0:
						s[i] = (char) (s[i] ^ (t0 >> 16));
						break;
					case 1:
						s[i] = (char) (s[i] ^ t1);
						break;
					case 2:
						s[i] = (char) (s[i] ^ (t2 >> 16));
						break;
					case 3:
						s[i] = (char) (s[i] ^ t3);
						break;

					case 4:
						s[i] = (char) (s[i] ^ (t0 >> 16));
						break;
					case 5:
						s[i] = (char) (s[i] ^ t1);
						break;
					case 6:
						s[i] = (char) (s[i] ^ (t2 >> 16));
						break;
					case 7:
						s[i] = (char) (s[i] ^ t3);
						break;
					}

				}

				// The decoded layout is: s[0] a kind code, s[1] the class-name length, then the
				// class name from index 2. Next comes the method-name length at s[1]+2, the method
				// name from s[1]+3, and the rest as the descriptor. For example, with s[1]=5 the
				// class name fills indexes 2 to 6, s[7] holds the name length m, the name fills 8
				// to 7+m, and the descriptor starts at 8+m.
				Class<?> clazz = Class.forName(new String(s, 2, s[1]));
				MethodHandle handle2;
				switch (s[0]) {
				// Kind 184 selects a static lookup; every other kind value selects a virtual
				// lookup on the same class.
				case 184:
					handle2 = caller.findStatic(clazz, new String(s, s[1] + 3, s[s[1] + 2]),
							MethodType.fromMethodDescriptorString(
									new String(s, s[1] + s[s[1] + 2] + 3, s.length - (s[1] + s[s[1] + 2] + 3)), TransportDaemon.class.getClassLoader()));
					break;
				default:
					handle2 = caller.findVirtual(clazz, new String(s, s[1] + 3, s[s[1] + 2]),
							MethodType.fromMethodDescriptorString(
									new String(s, s[1] + s[s[1] + 2] + 3, s.length - (s[1] + s[s[1] + 2] + 3)), TransportDaemon.class.getClassLoader()));
					break;
				}

				// asType adapts the found handle to the call site's declared type. An
				// inconvertible type throws, and that exception is caught like any other failure.
				handle = handle2.asType(type);
			} catch(Exception ex) {
				exception = ex;
			}
		}
		if(exception == null) {
			return new ConstantCallSite(handle);
		}
		// The recorded exception is not attached, so the BootstrapMethodError carries no cause.
		throw new BootstrapMethodError();
	}

	/**
	 * The cast to T is erased, so the given Throwable is thrown as it is. The RuntimeException
	 * return type lets callers write throw rethrow(...) and end the branch for the compiler.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
			throws T {
		throw (T) t;
	}

	/**
	 * Slot 0 is linked on first use. A LinkageError is cached in the slot as well, so later calls
	 * rethrow it without relinking. invokeExact needs the exact (Object)String shape, which the
	 * cast and the Object argument supply.
	 */
	private static String debugPath(Object arg0) {
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						0,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToStringType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0);
		} catch (Throwable throwable) {
			// Whatever the target throws, checked or not, passes through unchanged.
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 1 caches the bootstrap handle: a static method of this class whose shape, (Lookup,
	 * String, MethodType, String)Object, matches sO's parameters. Every other slot links through
	 * it.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						1,
						MethodHandles.lookup().findStatic(
								TransportDaemon.class,
								"",
								bootstrapMethodType()),
						null);
			} catch (ReflectiveOperationException error) {
				// Reflective lookup failures are turned into a LinkageError so they can be cached
				// and rethrown like the other slots' errors.
				linkage = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linkage = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapMethodType() {
		return MethodType.methodType(Object.class, new Class[] {
				MethodHandles.Lookup.class, String.class, MethodType.class,
				String.class });
	}

	private static MethodType objectToStringType() {
		return MethodType.methodType(String.class, new Class[] { Object.class });
	}

	/**
	 * Slot 2, same pattern as debugPath. Its result is the last ProcessBuilder argument on the
	 * Windows path.
	 */
	private static String processPath(Object arg0) {
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						2,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToStringType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 3 builds the text of the launch IllegalStateException from the StringBuilder returned
	 * by appendOsNameLaunch.
	 */
	private static String launchUnsupportedMessage(Object arg0) {
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						3,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToStringType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 4 takes two Object arguments and must return StringBuilder, the shape from
	 * appendMethodType. Site checks the linked target against that exact type.
	 */
	private static StringBuilder appendOsNameLaunch(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						4,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								appendMethodType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(4, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType appendMethodType() {
		return MethodType.methodType(StringBuilder.class, new Class[] {
				Object.class, Object.class });
	}

	/**
	 * Slot 5 supplies the file-path argument for the Linux debug log.
	 */
	private static String debugFilePath(Object arg0) {
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						5,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToStringType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 6 supplies the file argument of the Linux ProcessBuilder.
	 */
	private static String commandPath(Object arg0) {
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						6,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToStringType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 7 has the (Object)Process shape from startMethodType. Its argument is the
	 * ProcessBuilder built in a.
	 */
	private static Process startProcess(Object arg0) {
		Linkage linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						7,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								startMethodType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(7, null, error);
			}
		}
		try {
			return (Process) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType startMethodType() {
		return MethodType.methodType(Process.class, new Class[] { Object.class });
	}

	/**
	 * Slots 8 to 13 follow the same pattern and build the IllegalStateException messages for
	 * install, run and stop. Each message helper is paired with the append helper in the next
	 * slot.
	 */
	private static String stopUnsupportedMessage(Object arg0) {
		Linkage linkage = Linkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						8,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToStringType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendOsNameStop(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						9,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								appendMethodType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(9, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static String installUnsupportedMessage(Object arg0) {
		Linkage linkage = Linkage.cells.get(10);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						10,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToStringType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendOsNameInstall(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(11);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						11,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								appendMethodType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(11, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static String removeUnsupportedMessage(Object arg0) {
		Linkage linkage = Linkage.cells.get(12);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						12,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToStringType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendOsNameRemove(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(13);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(
						13,
						Linkage.site(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								appendMethodType(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(13, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget()
					.invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	// Lazily linked call sites, one cell per site; the first stored result wins.
	private static final class Linkage {
		/**
		 * There are 14 cells, one per helper, for indexes 0 to 13. Adding a linked helper needs a
		 * new index and a larger array.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(
				14);

		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet stores only into an empty cell. When two threads link the same slot at
		 * once, both get back the first stored Linkage and the other result is dropped.
		 */
		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		/**
		 * A cached failure is rethrown on every access, so a slot that failed to link keeps
		 * failing the same way.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * The args are lookup, name, MethodType and data. args[2] is the MethodType the call
		 * site's target must match exactly.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type()
						.equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as it is. Otherwise
		 * IncompatibleClassChangeError is the default, replaced by the error type matching an
		 * access, method or field failure.
		 */
		static LinkageError failure(ReflectiveOperationException exception) {
			if (exception.getCause() instanceof LinkageError) {
				return (LinkageError) exception.getCause();
			}

			LinkageError errToThrow;

			errToThrow = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException) {
				errToThrow = new IllegalAccessError(exception.getMessage());
			}
			if (exception instanceof NoSuchMethodException) {
				errToThrow = new NoSuchMethodError(exception.getMessage());
			}
			if (exception instanceof NoSuchFieldException) {
				errToThrow = new NoSuchFieldError(exception.getMessage());
			}
			// The new error's cause is the exception's own cause when it has one, else the
			// exception itself.
			errToThrow.initCause(exception.getCause() == null ? exception : exception.getCause());

			return errToThrow;
		}

		/**
		 * Same erased-cast rethrow as the outer class's rethrow, used to pass call-site target
		 * throwables upward unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable)
				throws T {
			throw (T) throwable;
		}
	}

}
