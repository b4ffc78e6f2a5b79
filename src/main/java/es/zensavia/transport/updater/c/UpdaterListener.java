/*
 * Runs a daemon thread that opens a server socket, accepts connections in a loop, closes any whose
 * remote address is rejected, and hands the rest to a ConnectionHandler built with the shared
 * config. Most steps of that loop go through private static wrappers. On first use, each wrapper
 * links a CallSite through a bootstrap method handle and caches either the site or the linkage
 * error in its own slot of Linkage.cells. pG builds each call target from an encoded string, keyed
 * by its name argument, and looks up a static or virtual method handle. Main.listenerStatus
 * receives a value once the socket opens, or the exception that stopped the loop.
 */
package es.zensavia.transport.updater.c;

import es.zensavia.transport.updater.Main;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages a {@link ServerSocket} to listen for calls from
 * other processes.
 *
 */
public class UpdaterListener extends Thread {

	private static final Logger LOG = LoggerFactory.getLogger(UpdaterListener.class);

	/**
	 * Replaced in the constructor by the int that readPort gets from config, so this initializer
	 * matters only until then.
	 */
	private int port = 8193;

	private ServerSocket serverSocket;

	/**
	 * Volatile, so a write from another thread is seen by the loop check in run.
	 */
	private volatile boolean running = false;

	private final ListenerConfig config;

	/**
	 * Creates a new listener thread.
	 *
	 * @param config configuration.
	 */
	public UpdaterListener(ListenerConfig config) {
		super();
		// Must happen before start(), because Thread throws IllegalThreadStateException on a
		// thread that has already started.
		setDaemon(true); // do not prevent VM shut down
		this.config = config;
		// Linked through slot 0; a linkage failure or an exception from the target leaves the
		// constructor unchecked via Linkage.pass.
		port = readPort(config);
	}

	@Override
	public void run() { // NOPMD
		running = true;

		try {
			LOG.debug(c$c.h(""), boxPort(port));

			SslServerSocketCreator serverSocketFactory = new SslServerSocketCreator();
			// The creator is passed as Object so that the invokeExact calls inside configure and
			// openServer keep the exact symbolic types (Object,int)void and (Object)ServerSocket.
			configure(serverSocketFactory, port);

			serverSocket = openServer(serverSocketFactory);
			// Reached only after openServer returns without throwing.
			Main.listenerStatus.offer(c$c.h(""));

			while (running) {
				// reads request from an external process
				Socket socket = acceptSocket(serverSocket);
				InetAddress address = remoteAddress(socket);

				// A rejected address is logged and its socket closed, and the loop goes to the
				// next accept without creating a handler.
				if (!isAllowed(address)) {
					LOG.error(c$c.h(""), address);
					socket.close();
					continue;
				}

				handleConnection(new ConnectionHandler(socket, config));
			}
		} catch (SocketException se) {
			LOG.error(c$c.h(""), messageOf(se));
			Main.listenerStatus.offer(se);
		} catch (IOException ioe) {
			LOG.error(c$c.h(""), ioe);
			Main.listenerStatus.offer(ioe);
		}
	}

	/**
	 * Bootstrap method with the shape (Lookup, String, MethodType, String)Object: it decodes s
	 * using a key from n, finds the target method, adapts it to t and returns it in a
	 * ConstantCallSite.
	 */
	@SuppressWarnings({ "all", "raw" })
	private static Object pG(java.lang.invoke.MethodHandles.Lookup l, String n, java.lang.invoke.MethodType t,

			String s) {
		java.lang.invoke.MethodHandle mh = null;
		boolean success = false;
		boolean failed = false;

		while (!success) {
			try {
				// success is set before any work, so the body runs once; an exception only sets
				// failed, and the loop still ends.
				success = true;

				// the first eight characters of the name form the key, the last argument holds the encoded target
				int x = 0, y = 0, z = 0, w = 0;
				int[] kk = new int[4];

				char[] mm = s.toCharArray(), kkk = n.toCharArray();

				// Two name characters pack into each key int, the lower index in the low 16 bits,
				// so characters 0 and 1 form kk[0]; a name under eight characters throws an index
				// exception, which ends in BootstrapMethodError.
				kk[0] = kkk[1] << 16 | kkk[0];
				kk[1] = kkk[3] << 16 | kkk[2];
				kk[2] = kkk[5] << 16 | kkk[4];
				kk[3] = kkk[7] << 16 | kkk[6];

				// Each character is XORed in place with 16 bits of the key stream; the char cast
				// keeps the low 16 bits, so x and z contribute their upper halves through >> 16
				// and y and w their lower halves.
				for (int itr = 0, jtr = mm.length; itr < jtr; itr++) {
					if (itr % 8 == 0) {
						// the key stream state carries over from one block of eight characters to the next
						for (int round = 0; round <= 47; round++) {
							// Each of the 48 rounds mixes the four state ints with kk[round % 4]
							// plus the round number, and int arithmetic wraps on overflow.
							y += x + (x << 6 ^ x >> 8) + (kk[round % 4] + round);
							x += y + (y << 6 ^ y >> 8) + (kk[round % 4] + round);
							w += z + (z << 6 ^ z >> 8) + (kk[round % 4] + round);
							z += w + (w << 6 ^ w >> 8) + (kk[round % 4] + round);
						}
					}
					// Positions 0 to 3 of a block use x, y, z, w in turn, and positions 4 to 7
					// repeat that order.
					switch (itr % 8) {
					case 0:
						mm[itr] = (char) (x >> 16 ^ mm[itr]);
						break;
					case 1:
						mm[itr] = (char) (y ^ mm[itr]);
						break;
					case 2:
						mm[itr] = (char) (z >> 16 ^ mm[itr]);
						break;
					case 3:
						mm[itr] = (char) (w ^ mm[itr]);
						break;
					case 4:
						mm[itr] = (char) (x >> 16 ^ mm[itr]);
						break;
					case 5:
						mm[itr] = (char) (y ^ mm[itr]);
						break;
					case 6:
						mm[itr] = (char) (z >> 16 ^ mm[itr]);
						break;
					case 7:
						mm[itr] = (char) (w ^ mm[itr]);
						break;
					default:
						break;
					}
				}

				// the cipher has run, prepare and return the target call site
				// layout: invocation kind, owner length, owner, name length, name, descriptor
				Class<?> owner = Class.forName(new String(mm, 2, mm[1])); // owner class declaration
				MethodHandle target = null;

				// The kind '\270' selects findStatic; any other value selects findVirtual, whose
				// handle takes the receiver as its first parameter. Both resolve the descriptor
				// with this class's loader.
				switch (mm[0]) {

				case '\270':
					target = l.findStatic(owner, new String(mm, mm[1] + 3, mm[mm[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(mm, mm[1] + mm[mm[1] + 2] + 3,
									mm.length - (mm[1] + mm[mm[1] + 2] + 3)), UpdaterListener.class.getClassLoader()));
					break;

				default:
					target = l.findVirtual(owner, new String(mm, mm[1] + 3, mm[mm[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(mm, mm[1] + mm[mm[1] + 2] + 3,
									mm.length - (mm[1] + mm[mm[1] + 2] + 3)), UpdaterListener.class.getClassLoader()));
					break;
				}
				// asType adapts the handle to the call site type t; a conversion that cannot be
				// made throws WrongMethodTypeException, which becomes BootstrapMethodError.
				mh = target.asType(t);
			} catch (Exception e) {
				failed = true;
			}
		}

		if (failed)
			throw new BootstrapMethodError();
		// A ConstantCallSite fixes its target, so each cached slot keeps the same target from then
		// on.
		return new ConstantCallSite(mh);
	}

	/* ********************************* */

	private static int readPort(Object /* ListenerConfig */ config) {
		// The slot is read without locking; concurrent first calls may each link a site, but keep
		// stores only the first and every caller uses that one.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// A LinkageError is cached too, so later calls rethrow the same error instead of
				// linking again.
				linked = Linkage.keep(0, /*CALL_SITE*/Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", portType(), ""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(0, null, e);
			}
		}
		try {
			// invokeExact needs the symbolic type (Object)int to equal portType exactly, which is
			// why the parameter is declared Object and the result is cast to int.
			return(int) ((CallSite) linked.get()).getTarget().invokeExact(config);
		} catch (Throwable t) {
			// pass rethrows the Throwable unchanged; the throw keyword only tells the compiler
			// that the method ends here.
			throw Linkage.pass(t);
		}
	}

	/* ********************************* */

	private static MethodHandle bootstrapHandle() {
		// Slot 1 caches the bootstrap handle that the other nine slots pass to Linkage.site; its
		// type must equal bootstrapMethodType.
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles
						.lookup().findStatic(UpdaterListener.class,
								"",
								bootstrapMethodType()),
						null);
			} catch (ReflectiveOperationException e) {
				// A reflective failure is turned into the matching LinkageError, so Linkage.get
				// can rethrow it unchecked.
				linked = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linked = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapMethodType() {
		return MethodType.methodType(Object.class, new Class<?>[] { java.lang.invoke.MethodHandles.Lookup.class,
				String.class, java.lang.invoke.MethodType.class, String.class });
	}

	/* ********************************* */

	private static MethodType portType() {
		return MethodType.methodType(int.class, new Class<?>[] { Object.class });
	}

	/* ********************************* */

	private static Integer boxPort(int port) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, /*CALL_SITE*/Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", boxedPortType(), ""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(2, null, e);
			}
		}
		try {
			// An int goes in and the result is cast to Integer, so the call matches boxedPortType
			// exactly.
			return(Integer) ((CallSite) linked.get()).getTarget().invokeExact(port);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/* ********************************* */

	private static MethodType boxedPortType() {
		return MethodType.methodType(Integer.class, new Class<?>[] { int.class });
	}

	/* ********************************* */

	private static void configure(/* d */ Object serverSocketFactory, int port) { // NOPMD
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, /*CALL_SITE*/Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", configureType(), ""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(3, null, e);
			}
		}
		// As a bare statement, this invokeExact has a void return type, which matches
		// configureType; handleConnection relies on the same form.
		try {
			((CallSite) linked.get()).getTarget().invokeExact(serverSocketFactory, port);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/* ********************************* */

	private static MethodType configureType() {
		return MethodType.methodType(void.class, new Class<?>[] { Object.class, int.class });
	}

	/* ********************************* */

	private static ServerSocket openServer(/* d */ Object serverSocketFactory) throws IOException {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, /*CALL_SITE*/Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", openServerType(), ""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(4, null, e);
			}
		}
		try {
			// An IOException from the target passes through pass unwrapped, which lets the catch
			// blocks in run receive it even though invokeExact declares Throwable.
			return(ServerSocket) ((CallSite) linked.get()).getTarget().invokeExact(serverSocketFactory);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/* ********************************* */

	private static MethodType openServerType() {
		return MethodType.methodType(ServerSocket.class, new Class<?>[] { Object.class });
	}

	/* ********************************* */

	private static boolean isAllowed(/* InetAddress */ Object address) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, /*CALL_SITE*/Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", allowedType(), ""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(5, null, e);
			}
		}
		try {
			// run closes the socket when this returns false.
			return(boolean) ((CallSite) linked.get()).getTarget().invokeExact(address);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/* ********************************* */

	private static MethodType allowedType() {
		return MethodType.methodType(boolean.class, new Class<?>[] { Object.class });
	}

	/* ********************************* */

	private static InetAddress remoteAddress(Object socket) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, /*CALL_SITE*/Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", addressType(), ""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(6, null, e);
			}
		}
		try {
			return(InetAddress) ((CallSite) linked.get()).getTarget().invokeExact(socket);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/* ********************************* */

	private static MethodType addressType() {
		return MethodType.methodType(InetAddress.class, new Class<?>[] { Object.class });
	}

	/* ********************************* */

	private static Socket acceptSocket(/* ServerSocket */ Object serverSocket) throws IOException { // NOPMD
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, /*CALL_SITE*/Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", acceptType(), ""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(7, null, e);
			}
		}
		try {
			return(Socket) ((CallSite) linked.get()).getTarget().invokeExact(serverSocket);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/* ********************************* */

	private static MethodType acceptType() {
		return MethodType.methodType(Socket.class, new Class<?>[] { Object.class });
	}

	/* ********************************* */

	private static void handleConnection(Object /* ConnectionHandler */ serverThread) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, /*CALL_SITE*/Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", handleType(), ""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(8, null, e);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(serverThread);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/* ********************************* */

	private static MethodType handleType() {
		return MethodType.methodType(void.class, new Class<?>[] { Object.class });
	}

	/* ********************************* */

	private static String messageOf(Object throwable) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, /*CALL_SITE*/Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", messageType(), ""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(9, null, e);
			}
		}
		try {
			// Called only in the SocketException branch of run, which logs the result.
			return(String) ((CallSite) linked.get()).getTarget().invokeExact(throwable);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/* ********************************* */

	private static MethodType messageType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class });
	}

	/* ******************************************* */

	private static final class Linkage {

		/* ********************************* */

		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(10);

		/**
		 * Holds the linked object or the error that stopped linking; get checks the error first.
		 */
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			super();
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs the record only if the slot is still empty, and the slot is then
		 * read again, so a caller that lost the race returns the winner's record rather than its
		 * own.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/* ********************************* */

		static Object site(MethodHandle bsm, Object... args) {
			Object r; // NOPMD
			try {
				// args are the lookup, name, expected MethodType and encoded string; the result
				// must be a CallSite whose target type equals args[2].
				r = bsm.invokeWithArguments(args);
				if (!(r instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) r).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
			return r;
		}

		/**
		 * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
		 * parameters, then passes its result through an identity handle of the class in args[2],
		 * which fails if the result is not of that class.
		 */
		static Object constant(MethodHandle bsm, Object... args) {
			try {
				if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException exception) {
			// A cause that is already a LinkageError is returned as it is. Otherwise the exception
			// kind picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
			// IncompatibleClassChangeError as the default, and the cause, or the exception itself,
			// is attached.
			if (exception.getCause() instanceof LinkageError) {
				return (LinkageError) exception.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException) {
				error = new IllegalAccessError(exception.getMessage());
			}
			if (exception instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(exception.getMessage());
			}
			if (exception instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(exception.getMessage());
			}
			error.initCause(exception.getCause() == null ? exception : exception.getCause());
			return error;
		}

		/* ********************************* */

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			// T is inferred as RuntimeException at each call, and the cast is unchecked after
			// erasure, so a checked exception such as IOException is thrown without being declared
			// or wrapped.
			throw (T) t;
		}
	}
}
