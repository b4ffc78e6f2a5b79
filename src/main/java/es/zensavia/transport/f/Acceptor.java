/*
 * Runs the server's listening loop on a daemon thread. It reads the port from the given
 * ControlServer, configures a ControlServerSocketFactory, opens the server socket and then handles
 * each accepted connection: a refused remote address is closed, and any other is wrapped in a
 * SocketHandler and dispatched. Every step that touches the port, factory, socket or handler goes
 * through a private static helper that links a method handle on first use through bootstrap and
 * caches it, or its failure, in one of eleven Linkage cells. Success and failure of the listener
 * are both posted to Transport.controlSocketEvents. shutdown stops the loop before the next
 * accept, and closeServer releases the listening socket.
 */
package es.zensavia.transport.f;

import es.zensavia.transport.Transport;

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

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * La clase que ejecuta y gestiona el hilo principal del servidor que escucha peticiones
 */
public final class Acceptor extends Thread {

	/**
	 * Constante LOGGER. Un logger para registrar log
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ControlServer.class);

	/**
	 * El socket servidor. Es el que escucha las peticiones
	 */
	private ServerSocket serverSocket;

	/**
	 * Si esta a true es porque el servidor esta en marcha y no se ha parado
	 */
	private volatile boolean running = false;



	/**
	 * Indica el puerto que el servidor va utilizar para escuchar peticiones
	 */
	private int port = 8192;
	/**
	 * Configuration shared with every SocketHandler created for an accepted connection; it is also
	 * the source of the port.
	 */
	private final ControlServer config;
	/**
	 * Metodo constructor del hilo
	 * 
	 * @param config
	 *        contiene toda la configuracion necesaria para el servidor
	 */
	public Acceptor(ControlServer config) {

		// Hago el hilo demonio
		this.setDaemon(true);

		//Asigno la configuracion
		this.config = config;
		// Obtengo el puerto a partir de la configuracion
		port = portOf(config);
	}


	/**
	 * Metodo sobreescrito de la clase Thread. Ejecuta el hilo
	 */
	@Override
	public final void run() {

		//Marco a true el flag de estar en marcha el servidor
		running = true;

		// Only IOException and its subclasses are caught here; RuntimeExceptions and Errors such
		// as BootstrapMethodError from a failed link end the thread without posting anything to
		// the event queue.
		try {

			// The port is boxed through its own linked helper before being handed to the logger as
			// a parameter.
			LOGGER.debug(b$b.Y(""), boxPort(port));
			// Creando la configuración para el serverSocket
			final ControlServerSocketFactory serverConfig = new ControlServerSocketFactory();
			// The factory gets the port before createServer uses it, so this order must be kept.
			configure(serverConfig, port);
			serverSocket = createServer(serverConfig);

			// Posted only once the server socket exists, so a consumer of this queue sees it only
			// after a successful open; the failure paths below post the exception instead.
			Transport.controlSocketEvents.offer(b$b.Y(""));

			// Aceptando peticiones
			while (running) {
				// Obtengo la conexion
				final Socket socket = accept(serverSocket);
				// The remote address is read once and used both for the permission check and for
				// the rejection log.
				final InetAddress address = remoteAddress(socket);

				//Si la conexion no esta permitida por el servidor, se registra y se descarta
				if (!isAllowed(address)) {
					LOGGER.error(b$b.Y(""), address);
					// closeQuietly swallows any IOException from closing, so one bad client cannot
					// stop the loop.
					IOUtils.closeQuietly(socket);
				} else {
					// Y creo el esclavo que atiende la conexion
					final SocketHandler SLAVE = new SocketHandler(socket, config);

					// Control returns to the loop after this call, and running is checked again
					// before the next accept.
					dispatch(SLAVE);
				}
			}

		} catch (final SocketException e) {
			// A SocketException is logged only at debug level with a text built by describe, but
			// the exception is still posted to the queue like any other failure.
			LOGGER.debug(b$b.Y(""), describe(e));
			Transport.controlSocketEvents.offer(e);
		} catch (final IOException e) {
			// Any other I/O failure, including one from opening the socket, is logged as an error
			// and also posted.
			LOGGER.error(b$b.Y(""), e);
			Transport.controlSocketEvents.offer(e);
		}
	}

	/**
	 * Metodo para finalizar el hilo
	 */
	public final void shutdown() {
		// The flag is volatile, so the accept thread sees the change; it is only read before each
		// accept, so a blocked accept is not interrupted by this call alone.
		running = false;
	}

	/**
	 * Cierra el socket, es decir deja de escuchar peticiones
	 */
	public final void closeServer() {
		// IOException and RuntimeException are logged rather than propagated; Errors still escape.
		try {
			closeSocket(serverSocket);
		} catch (IOException | RuntimeException e) {
			LOGGER.error(c$c.r(""), e);
		}
	}

	/**
	 * Enlaza las llamadas dinamicas: descifra el descriptor con la clave y busca el metodo destino
	 */
	private static Object bootstrap(Object arg0, Object arg1, Object arg2, Object arg3) {
		// Expects arg0 to be a MethodHandles.Lookup, arg1 the key, arg2 the MethodType the call
		// site must have and arg3 the encoded target description.
		MethodHandle target;
		try {
			char[] key;
			try {
				// A char[] is used directly and is decoded in place; a String makes the cast fail
				// and is copied with toCharArray.
				key = (char[]) arg1;
			} catch (Exception e) {
				key = ((String) arg1).toCharArray();
			}
			// Packs the first eight key chars into four ints, the odd char in the high half; for
			// example key[0]=0x0001 and key[1]=0x0002 give keyWords[0]=0x00020001. A key shorter
			// than eight chars fails here and ends up as a BootstrapMethodError.
			int[] keyWords = new int[4];
			keyWords[0] = key[1] << 16 | key[0];
			keyWords[1] = key[3] << 16 | key[2];
			keyWords[2] = key[5] << 16 | key[4];
			keyWords[3] = key[7] << 16 | key[6];

			char[] data;
			try {
				data = (char[]) arg3;
			} catch (Exception e) {
				data = ((String) arg3).toCharArray();
			}

			// The four state words start at zero and are never reset, so each block of eight chars
			// depends on all the blocks before it.
			int s0 = 0, s1 = 0, s2 = 0, s3 = 0;
			for (int i = 0; i < data.length; i++) {
				if (i % 8 == 0) {
					// At the start of every block of eight chars, the state is advanced by 48
					// mixing rounds that cycle through the four key words plus the round number.
					for (int round = 0; round <= 47; round++) {
						s1 += s0 + ((s0 << 6) ^ (s0 >> 8)) + (keyWords[round % 4] + round);
						s0 += s1 + ((s1 << 6) ^ (s1 >> 8)) + (keyWords[round % 4] + round);
						s3 += s2 + ((s2 << 6) ^ (s2 >> 8)) + (keyWords[round % 4] + round);
						s2 += s3 + ((s3 << 6) ^ (s3 >> 8)) + (keyWords[round % 4] + round);
					}
				}
				// Each char is XORed with 16 bits of one state word: the high half of s0 or s2
				// (after the shift, the char cast keeps bits 16 to 31), or the low half of s1 or
				// s3. Positions 4 to 7 reuse the words of 0 to 3 because the state only changes at
				// multiples of eight.
				switch (i % 8) {
					case 0: data[i] = (char) (data[i] ^ (s0 >> 16)); break;
					case 1: data[i] = (char) (data[i] ^ s1); break;
					case 2: data[i] = (char) (data[i] ^ (s2 >> 16)); break;
					case 3: data[i] = (char) (data[i] ^ s3); break;
					case 4: data[i] = (char) (data[i] ^ (s0 >> 16)); break;
					case 5: data[i] = (char) (data[i] ^ s1); break;
					case 6: data[i] = (char) (data[i] ^ (s2 >> 16)); break;
					case 7: data[i] = (char) (data[i] ^ s3); break;
					default: break;
				}
			}

			// Decoded layout: data[0] is the lookup kind, data[1] the owner class name length and
			// the name starts at index 2; for example, a length of 5 puts the name at 2 to 6.
			Class owner = Class.forName(new String(data, 2, data[1]));
			// The method name length is stored right after the class name; with a class name
			// length of 5 it sits at index 7 and the name starts at 8.
			String name = new String(data, data[1] + 3, data[data[1] + 2]);
			// The descriptor takes the rest of the array; with lengths 5 and 4 it starts at 5 + 4
			// + 3 = 12.
			int descriptorStart = data[1] + data[data[1] + 2] + 3;
			MethodType type = MethodType.fromMethodDescriptorString(
					new String(data, descriptorStart, data.length - descriptorStart),
					Acceptor.class.getClassLoader());
			MethodHandle found;
			// Only the value 184 selects a static lookup; any other value looks up a virtual
			// method on the owner.
			switch (data[0]) {
				case 184:
					found = ((MethodHandles.Lookup) arg0).findStatic(owner, name, type);
					break;
				default:
					found = ((MethodHandles.Lookup) arg0).findVirtual(owner, name, type);
					break;
			}
			// Adapting to the requested type lets Linkage.site's exact type check pass and lets
			// invokeExact in the helpers match.
			target = found.asType((MethodType) arg2);
		} catch (Exception e) {
			// Any failure in decoding or lookup becomes a BootstrapMethodError with no cause
			// attached.
			throw new BootstrapMethodError();
		}
		// A constant call site never changes target, so one successful link serves every later
		// call.
		return new ConstantCallSite(target);
	}

	private static int portOf(Object arg0) {
		// Cell 0 holds the linked call site; if two threads link at once, keep makes both use
		// whichever result was stored first.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", portOfType(), ""), null);
			} catch (LinkageError error) {
				// A link failure is stored too, so every later call rethrows the same error
				// instead of trying again.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call site type int(Object), which site has already checked
			// against portOfType.
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			// pass rethrows the original throwable unchanged, even a checked one, and is written
			// as a throw so the compiler sees that this branch ends.
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Resolves this class's four-argument static bootstrap method; every other cell is
				// linked through the handle cached here in cell 1.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Acceptor.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are turned into the matching LinkageError so that they can
				// be cached and rethrown like the other cells.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
	}

	private static MethodType portOfType() {
		return MethodType.methodType(int.class, Object.class);
	}

	private static Integer boxPort(int arg0) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxPortType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType boxPortType() {
		return MethodType.methodType(Integer.class, int.class);
	}

	private static void configure(Object arg0, int arg1) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configureType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType configureType() {
		return MethodType.methodType(void.class, Object.class, int.class);
	}

	private static ServerSocket createServer(Object arg0) throws IOException {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createServerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (ServerSocket) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType createServerType() {
		return MethodType.methodType(ServerSocket.class, Object.class);
	}

	private static boolean isAllowed(Object arg0) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isAllowedType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType isAllowedType() {
		return MethodType.methodType(boolean.class, Object.class);
	}

	private static InetAddress remoteAddress(Object arg0) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", remoteAddressType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (InetAddress) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType remoteAddressType() {
		return MethodType.methodType(InetAddress.class, Object.class);
	}

	private static Socket accept(Object arg0) throws IOException {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", acceptType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (Socket) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType acceptType() {
		return MethodType.methodType(Socket.class, Object.class);
	}

	private static void dispatch(Object arg0) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType voidObjectType() {
		return MethodType.methodType(void.class, Object.class);
	}

	private static String describe(Object arg0) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType describeType() {
		return MethodType.methodType(String.class, Object.class);
	}

	private static void closeSocket(Object arg0) throws IOException {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Guarda el resultado (o el error) de cada enlace dinamico
	 */
	private static final class Linkage {
		/**
		 * One cell per linked helper, indexed 0 to 10; a cell stays null until its first use and
		 * is then written exactly once.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet only writes into an empty cell, so the first result wins and the
			// return value is always the stored one, not necessarily the one passed in.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				// A cached failure is thrown on every access.
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				// The arguments are passed to the bootstrap in order: lookup, name, requested type
				// and encoded data.
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				// arguments[2] is the requested MethodType; a call site of any other type is
				// rejected before it can be cached.
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return made;
			} catch (Error error) {
				// Errors pass through unchanged; any other throwable is wrapped in a
				// BootstrapMethodError.
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown) {
			// A LinkageError cause is returned as it is; otherwise the exception type picks the
			// error, with IncompatibleClassChangeError when none of the three checks match.
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
			// The cause is set to the original cause when there is one, or else to the reflective
			// exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * The unchecked cast to T is erased, so the original throwable is thrown as it is without
		 * being declared; the method never actually returns.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}

	}

}
