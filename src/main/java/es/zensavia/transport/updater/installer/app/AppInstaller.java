/*
 * Loads the installer settings through a ConfigLoader and feeds the resulting paths and values
 * into the setters inherited from UpdaterEnvironment. Each static helper that install calls
 * reaches its real target through a call site that is linked on first use and cached by slot index
 * in Linkage.cells. The bootstrap method builds each call site by deciphering a descriptor,
 * resolving a class, method name and descriptor from it, and wrapping the handle in a
 * ConstantCallSite. The done flag must be set through markDone before install runs if it is to
 * skip the CmsHelper step. An IOException is logged and rethrown as InstallStepException.
 */
package es.zensavia.transport.updater.installer.app;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.updater.a.UpdaterEnvironment;

public class AppInstaller extends UpdaterEnvironment {

	private static final Logger LOG = LoggerFactory.getLogger(AppInstaller.class);

	private String version;
	/**
	 * Gates the CmsHelper initialization in install; it is only read there, so it must be set
	 * before install to have any effect.
	 */
	private boolean done = false;
	private File directory;
	private String[] arguments;

	public final String version() {
		return this.version;
	}

	public final void setVersion(final String version) {
		this.version = version;
	}

	public final boolean isDone() {
		return done;
	}

	public final void markDone(boolean done) {
		this.done = done;
	}

	public final File directory() {
		return directory;
	}

	public final void setArguments(String[] args) {
		this.arguments = args;
	}

	/**
	 * Each call reloads the settings and overwrites every value it sets, including version, so any
	 * earlier setVersion value is lost.
	 */
	public final void install() {
		try {
		es.zensavia.transport.util.ConfigLoader settings = new es.zensavia.transport.util.ConfigLoader();
		// The static flag is set before load() so that this load sees it; because it is static, it
		// also affects every other ConfigLoader instance.
		es.zensavia.transport.util.ConfigLoader.keysEnabled = false;
		settings.load();
		// The directory must be assigned first, because the download dir on the next line is built
		// as a child of it.
		this.directory = settings.directory();
		setDownloadDir(new File(this.directory, g$c.K("")));
		final Properties properties = settings.properties();

		this.setAppHomeDir(new File(readPath(properties, g$c.K(""))));
		setClientId(readValue(properties, g$c.K("")));
		setTransportConnector(readValueOr(properties, g$c.K(""), g$c.K("")));
		// Both conditions must hold: the flag check must return true and done must still be false.
		if (isFlagSet(g$c.K(""), readFlagValue(properties, g$c.K(""), g$c.K("")))) {
			if (!this.done) {
				// CmsHelper is initialized before decryption is switched on, so decryption is
				// never enabled without that setup having run.
				es.zensavia.transport.updater.util.CmsHelper.initialize();
				setDecrypt(true);
			}
		}
		setUpdateAddress(readSetting(properties, g$c.K("")));
		this.version = readFirst(properties, g$c.K(""));
		this.setUpdateHomeDir(new File(readSecond(properties, g$c.K(""))));
		this.setMonitoringHomeDir(new File(readThird(properties, g$c.K(""))));
		this.setExcludes(new File(readFourth(properties, g$c.K(""))));

		} catch (final IOException e) {
			// The message is built inside out: appendThird adds className(e.getClass()) to a new
			// StringBuilder, appendSecond adds a literal, appendFirst adds messageOf(e), and
			// toText turns the builder into the string that is logged.
			logFailure(toText(appendFirst(appendSecond(appendThird(new StringBuilder(g$c.K("")), className(e.getClass())), g$c.K("")), messageOf(e))));
			LOG.error(g$c.K(""), e);
			// install declares no throws clause, so InstallStepException is necessarily unchecked;
			// the IOException is kept as its cause.
			throw new InstallStepException(g$c.K(""), e);
		}
	}

	// Caches each resolved call site, or the linkage error it failed with.
	private static final class Linkage {

		/**
		 * There are 18 slots, one per helper method (indices 0 and 2 through 17), plus slot 1 for
		 * the bootstrap handle; an empty slot means "not linked yet".
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);

		final Object value;
		final LinkageError error;

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets only the first writer win; a thread that loses the race reads back
		 * the stored entry, so every thread ends up with the same site or the same cached error.
		 */
		static Linkage keep(final int index, final Object value, final LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		/**
		 * A cached linkage failure is thrown again on every call instead of linking being retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * The bootstrap is invoked with (lookup, name, type, encoded); the result must be a
		 * CallSite whose target type equals parameters[2], the requested MethodType. Errors pass
		 * through unchanged, and any other Throwable is wrapped in a BootstrapMethodError.
		 */
		static Object site(final MethodHandle bootstrap, final Object... parameters) {
			try {
				final Object value = bootstrap.invokeWithArguments(parameters);
				if (!(value instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) value).getTarget().type().equals(parameters[2])) {
					throw new WrongMethodTypeException();
				}
				return value;
			} catch (final Error e) {
				throw e;
			} catch (final Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(final MethodHandle bootstrap, final Object... parameters) {
			try {
				if ((bootstrap.type().parameterCount() < 2)
						|| (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) parameters[2]).invoke(bootstrap.invokeWithArguments(parameters));
			} catch (final Error e) {
				throw e;
			} catch (final Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Maps a reflective failure to the matching LinkageError. A cause that is already a
		 * LinkageError is returned as it is; otherwise IllegalAccessException becomes
		 * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
		 * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(final ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				error = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e.getMessage());
			}
			// The new error's cause is the original cause when there is one, otherwise the
			// reflective exception itself.
			error.initCause((e.getCause() == null) ? e : e.getCause());
			return error;
		}
	}

	// Decodes the encrypted target descriptor and links it to a static or virtual method.
	private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type,
			final String encoded) {
		boolean ready = false;
		LinkageError error = null;
		Object result = null;
		// Small state machine: state 0 does the work and moves to 2; state 2 picks 3 on success or
		// 4 on failure; state 3 ends the loop and returns the call site; state 4 throws the stored
		// error.
		int state = 0;
		while (state != 1) {
			switch (state) {
			case 0:
				try {
					state = 2;
					ready = true;
					int a = 0;
					int b = 0;
					int c = 0;
					int d = 0;
					int i = 0;
					int n = 0;
					int[] key = new int[4];
					char[] characters = null;
					char[] characters3 = name.toCharArray();

					// Each key word packs two chars of the name, with the odd-index char in the
					// high 16 bits; for example, chars 0x41 and 0x42 give key[0] = 0x00420041. A
					// name shorter than eight chars fails here and ends as a BootstrapMethodError.
					key[0] = characters3[1] << 16 | characters3[0];
					key[1] = characters3[3] << 16 | characters3[2];
					key[2] = characters3[5] << 16 | characters3[4];
					key[3] = characters3[7] << 16 | characters3[6];
					characters = encoded.toCharArray();
					for (n = characters.length, i = 0; i < n; ++i) {
						// At the start of every 8-char block, 48 mixing rounds advance a, b, c and
						// d. The state carries over from block to block, so the chars must be
						// processed strictly in order.
						if (i % 8 == 0) {
							for (int round = 0; round <= 47; ++round) {
								b += a + ((a << 6) ^ (a >> 8)) + (key[round % 4] + round);
								a += b + ((b << 6) ^ (b >> 8)) + (key[round % 4] + round);
								d += c + ((c << 6) ^ (c >> 8)) + (key[round % 4] + round);
								c += d + ((d << 6) ^ (d >> 8)) + (key[round % 4] + round);
							}
						}
						// Positions 0 and 4 use the high half of a, positions 2 and 6 the high
						// half of c, and positions 1, 5, 3 and 7 use b or d, which the char cast
						// truncates to their low 16 bits.
						switch (i % 8) {
						case 0:
							characters[i] = (char) ((a >> 16) ^ characters[i]);
							break;
						case 1:
							characters[i] = (char) (b ^ characters[i]);
							break;
						case 2:
							characters[i] = (char) ((c >> 16) ^ characters[i]);
							break;
						case 3:
							characters[i] = (char) (d ^ characters[i]);
							break;
						case 4:
							characters[i] = (char) ((a >> 16) ^ characters[i]);
							break;
						case 5:
							characters[i] = (char) (b ^ characters[i]);
							break;
						case 6:
							characters[i] = (char) ((c >> 16) ^ characters[i]);
							break;
						case 7:
							characters[i] = (char) (d ^ characters[i]);
							break;
						default:
							break;
						}
					}
					// The deciphered layout is: [0] the kind, [1] the class-name length L, then
					// the class name, then at [L+2] the method-name length M, then the method
					// name, and the rest is the descriptor. For example, with L=5 and M=3 the
					// class name is at 2..6, M is at 7, the method name is at 8..10, and the
					// descriptor starts at 11.
					Class<?> target = Class.forName(new String(characters, 2, characters[1]));
					MethodHandle handle = null;
					// A kind of 184 selects a static lookup; every other value selects a virtual
					// lookup on the same name and descriptor.
					switch (characters[0]) {
					case 184:
						handle = lookup.findStatic(target,
								new String(characters, characters[1] + 3, characters[characters[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(characters,
										characters[1] + characters[characters[1] + 2] + 3,
										characters.length - (characters[1] + characters[characters[1] + 2] + 3)),
										AppInstaller.class.getClassLoader()));
						break;
					default:
						handle = lookup.findVirtual(target,
								new String(characters, characters[1] + 3, characters[characters[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(characters,
										characters[1] + characters[characters[1] + 2] + 3,
										characters.length - (characters[1] + characters[characters[1] + 2] + 3)),
										AppInstaller.class.getClassLoader()));
						break;
					}
					// The handle is adapted to the call-site type, such as Object parameters, so
					// that the callers' invokeExact matches it exactly; a failed adaptation is
					// caught below.
					handle = handle.asType(type);
					result = new ConstantCallSite(handle);
				} catch (Exception e) {
					ready = false;
					error = new BootstrapMethodError();
				}
				break;
			case 2:
				if (!ready) {
					state = 4;
				} else {
					state = 3;
				}
				break;
			case 3:
				state = 1;
				break;
			case 4:
				state = 1;
				throw error;
			default:
				throw new AssertionError();
			}
		}
		return result;
	}

	/**
	 * The unchecked cast to T is erased at runtime, so any Throwable, checked ones included,
	 * propagates from callers that declare no throws clause; the RuntimeException return type lets
	 * callers write "throw rethrow(t)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Slot 0. On first use, the site is linked through the bootstrap handle and either the site or
	 * its LinkageError is cached. invokeExact then needs the exact (Object, Object)String shape,
	 * so the String cast is part of the call signature.
	 */
	private static String readPath(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(0);
		if (site == null) {
			try {
				site = Linkage.keep(0,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(0, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 1 caches the MethodHandle of the static bootstrap method found on AppInstaller; a
	 * reflective failure is cached as the LinkageError produced by Linkage.failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage site = Linkage.cells.get(1);
		if (site == null) {
			try {
				site = Linkage.keep(1,
						MethodHandles.lookup().findStatic(AppInstaller.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				site = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				site = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) site.get();
	}

	/**
	 * Matches the bootstrap method's parameter list (Lookup, String, MethodType, String) with an
	 * Object result.
	 */
	private static MethodType bootstrapType() {
		final Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class,
				String.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType twoArgStringType() {
		final Class<?>[] parameters = new Class<?>[] { Object.class, Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern as readPath, using slot 2 with a (Object, Object)String target.
	 */
	private static String readValue(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(2);
		if (site == null) {
			try {
				site = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(2, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 3, with a three-argument (Object, Object, Object)String target.
	 */
	private static String readValueOr(Object p0, Object p1, Object p2) {
		Linkage site = Linkage.cells.get(3);
		if (site == null) {
			try {
				site = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								threeArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(3, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static MethodType threeArgStringType() {
		final Class<?>[] parameters = new Class<?>[] { Object.class, Object.class, Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 4; the target returns a primitive boolean, so the cast must be (boolean), not Boolean,
	 * for invokeExact to match.
	 */
	private static boolean isFlagSet(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(4);
		if (site == null) {
			try {
				site = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgBooleanType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(4, null, e);
			}
		}
		Object value = site.get();
		try {
			return (boolean) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static MethodType twoArgBooleanType() {
		final Class<?>[] parameters = new Class<?>[] { Object.class, Object.class };
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Slot 5, with a three-argument String target, like readValueOr.
	 */
	private static String readFlagValue(Object p0, Object p1, Object p2) {
		Linkage site = Linkage.cells.get(5);
		if (site == null) {
			try {
				site = Linkage.keep(5,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								threeArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(5, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 6, with a two-argument String target.
	 */
	private static String readSetting(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(6);
		if (site == null) {
			try {
				site = Linkage.keep(6,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(6, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 7; its result becomes the version in install.
	 */
	private static String readFirst(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(7);
		if (site == null) {
			try {
				site = Linkage.keep(7,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(7, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 8; its result is the update home dir path.
	 */
	private static String readSecond(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(8);
		if (site == null) {
			try {
				site = Linkage.keep(8,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(8, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 9; its result is the monitoring home dir path.
	 */
	private static String readThird(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(9);
		if (site == null) {
			try {
				site = Linkage.keep(9,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(9, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 10; its result is the excludes file path.
	 */
	private static String readFourth(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(10);
		if (site == null) {
			try {
				site = Linkage.keep(10,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(10, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 11, with a void target; the call is used purely for its effect, so its result is not
	 * cast.
	 */
	private static void logFailure(Object p0) {
		Linkage site = Linkage.cells.get(11);
		if (site == null) {
			try {
				site = Linkage.keep(11,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								oneArgVoidType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(11, null, e);
			}
		}
		Object value = site.get();
		try {
			((CallSite) value).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static MethodType oneArgVoidType() {
		final Class<?>[] parameters = new Class<?>[] { Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 12, with a one-argument String target; it turns the assembled builder into the logged
	 * text.
	 */
	private static String toText(Object p0) {
		Linkage site = Linkage.cells.get(12);
		if (site == null) {
			try {
				site = Linkage.keep(12,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								oneArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(12, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static MethodType oneArgStringType() {
		final Class<?>[] parameters = new Class<?>[] { Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 13; it returns the StringBuilder so that the appends can be chained in install.
	 */
	private static StringBuilder appendFirst(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(13);
		if (site == null) {
			try {
				site = Linkage.keep(13,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgBuilderType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(13, null, e);
			}
		}
		Object value = site.get();
		try {
			return (StringBuilder) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static MethodType twoArgBuilderType() {
		final Class<?>[] parameters = new Class<?>[] { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Slot 14, with the same (Object, Object)StringBuilder shape as appendFirst.
	 */
	private static StringBuilder appendSecond(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(14);
		if (site == null) {
			try {
				site = Linkage.keep(14,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgBuilderType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(14, null, e);
			}
		}
		Object value = site.get();
		try {
			return (StringBuilder) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 15; it is the innermost append in the failure message.
	 */
	private static StringBuilder appendThird(Object p0, Object p1) {
		Linkage site = Linkage.cells.get(15);
		if (site == null) {
			try {
				site = Linkage.keep(15,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoArgBuilderType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(15, null, e);
			}
		}
		Object value = site.get();
		try {
			return (StringBuilder) ((CallSite) value).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 16, with a one-argument String target; it receives the exception's class.
	 */
	private static String className(Object p0) {
		Linkage site = Linkage.cells.get(16);
		if (site == null) {
			try {
				site = Linkage.keep(16,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								oneArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(16, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Slot 17, with a one-argument String target; it receives the caught exception.
	 */
	private static String messageOf(Object p0) {
		Linkage site = Linkage.cells.get(17);
		if (site == null) {
			try {
				site = Linkage.keep(17,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								oneArgStringType(), ""),
						null);
			} catch (LinkageError e) {
				site = Linkage.keep(17, null, e);
			}
		}
		Object value = site.get();
		try {
			return (String) ((CallSite) value).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
}
