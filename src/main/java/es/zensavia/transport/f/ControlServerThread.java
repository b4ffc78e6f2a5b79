/*
 * Runs a daemon TCP control listener for the transport service. The constructor resolves the port.
 * run() configures a socket factory, opens the server socket, and announces readiness on
 * Transport.controlSocketEvents. It then accepts connections until stopped, closing those from
 * disallowed remote addresses and handing the rest to a SocketHandler. Helper methods reach their
 * targets through call sites linked once by the kJ bootstrap, and the linked sites are cached in
 * the shared Linkage slots. Stopping needs shutdown() to clear the flag and closeSocket() to
 * unblock a pending accept.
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

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hilo demonio que atiende conexiones entrantes del servicio de transporte
 * 
 */
public final class ControlServerThread extends Thread {
	
	
	private static final Logger LOG = LoggerFactory.getLogger(ControlServer.class);
	/**
	 * Por defecto ponemos a false
	 */
	private volatile boolean				running	= false;

	/**
	 * Assigned inside run() on this thread but closed from closeSocket() on another; it stays null
	 * until run() has opened it.
	 */
	private ServerSocket serverSocket;

	/**
	 * The 8192 initializer is overwritten in the constructor by computePort, so it only matters if
	 * that call returns it.
	 */
	private int port			= 8192;

	private final ControlServer 			config;

	/**
	 * Constructor
	 * @param config
	 */
	public ControlServerThread(ControlServer config) {
		
		super();
		// Must be set before start(); as a daemon this thread does not keep the JVM alive once
		// other threads end.
		this.setDaemon(true);
		
		this.config = config;
		
		port = computePort(this.config);
	}
	
	@Override
	@SuppressWarnings("ConvertToTryWithResources")
	public final void run() {
	
		// Set here rather than in the constructor, so a shutdown() called before start() is undone
		// when the thread begins.
		running = true;

		try {
			
			LOG.debug(b$a.c(""),boxPort(port));
			
			final ControlServerSocketFactory factory = new ControlServerSocketFactory();

			// The factory must be configured with the port before the socket is opened from it.
			configure(factory, port);

			serverSocket = openServerSocket(factory);			

			// Posted only after the socket is open, so a consumer of controlSocketEvents can treat
			// it as a readiness signal.
			Transport.controlSocketEvents.offer(b$a.c(""));
			
			// The flag is rechecked only after accept returns, so shutdown() alone does not end a
			// thread blocked in accept.
			while (running) {
				
				final Socket socket = acceptSocket(serverSocket);
				
				final InetAddress remote = remoteAddress(socket);
				
				// A rejected peer is logged and closed quietly, and the loop keeps listening
				// instead of failing.
				if (!isAllowed(remote)) {
					
					LOG.error(b$a.c(""),remote);
					
					IOUtils.closeQuietly(socket);
					
					continue;
				}
				
				// Each accepted socket gets its own handler sharing the same config;
				// handleConnection decides how it runs.
				final SocketHandler client = new SocketHandler(socket, config);
				
				handleConnection(client);
			}

		} catch (final SocketException e) {

			// A SocketException is also what accept throws once closeSocket closes the listener,
			// so it is logged at debug level as a normal stop.
			LOG.debug(b$a.c(""),errorMessage(e));
			
			// The exception itself is posted so the event consumer can tell a failure apart from
			// the readiness event.
			Transport.controlSocketEvents.offer(e);

		} catch (final IOException e) {

			// Any other I/O failure, such as a failed open or accept, is logged as an error, and
			// run() then returns.
			LOG.error(b$a.c(""), e);
			
			Transport.controlSocketEvents.offer(e);
		}
	}

	/**
	 * Paramos el servicio
	 */
	public final void shutdown() {

		// Only clears the flag; pair it with closeSocket() to interrupt a blocked accept.
		running = false;
	}

	/**
	 * Cerramos el socket
	 */
	public final void closeSocket() {

		try {

			// Closing the listener makes a blocked accept in run() throw SocketException, which
			// ends the loop.
			closeServer(serverSocket);

		} catch (final IOException | RuntimeException e) {

			LOG.error(a$d.z(""), e);
		}
	}

/**
 * Bootstrap de los call sites: descifra la clase, el nombre y el descriptor del método destino y lo enlaza.
 */
private static Object kJ(Object lookup, Object key, Object type, Object data) {
  char[] unusedChars = null;
  int unusedFirst = 0;
  int unusedSecond = 0;
  Object unusedResult = null;
  // The outer loop runs at most once: state is set to 2 on entry, and any exception breaks out to
  // the BootstrapMethodError at the end.
  int state = 0;
  Exception e = null;
  while (state == 0) {
    try {
      state = 2;
      int k1 = 0;
      int k2 = 0;
      int k3 = 0;
      int k4 = 0;
      int[] k = new int[4];
      int t = 0;
      Exception e1 = null;
      char[] k5;
      // The key is first cast as a char[]; if that cast fails, the retry path takes it as a String
      // and copies its characters.
      while (true) {
        if (t != 0)  {
          Exception e2 = e1;
          k5 = ((String) key)
            .toCharArray();
          break;
        }
        try {
          t = 2;
          k5 = (char[]) ((char[]) key);
          break;
        } catch (Exception e3) {
          e1 = e3;
        }
      }
      // The first eight key chars are packed in pairs into four ints with the odd char in the high
      // half, so chars 0x0002, 0x0001 give 0x00010002.
      k[0] = k5[1] <<16| k5[0];
      k[1] = k5[3] <<16| k5[2];
      k[2] = k5[5] <<16| k5[4];
      k[3] = k5[7] <<16| k5[6];
      int f = 0;
      Exception e4 = null;
      char[] k6;
      while (true) {
        if (f != 0)  {
          Exception e5 = e4;
          k6 = ((String) data)
            .toCharArray();
          break;
        }
        try {
          f+= 2;
          // When data is a char[], it is transformed in place, so the caller's array is
          // overwritten; a String yields a fresh copy.
          k6 = (char[]) data;
          break;
        } catch (Exception e6) {
          e4 = e6;
        }
      }
      int len = k6.length;
      for (int i = 0; i < len; i++) {
        // Every eight characters the four running values are remixed, starting from zero; the
        // inner loop runs j from 0 to 47, so 48 rounds per block.
        if ((i % 8) == 0) {
          for (int j = 0; j <= (22 + 25); j++) {
            k2 += k1 + (k1 << 6 ^ k1 >> 8) + (k[j % 4] + j);
            k1 += k2 + (k2 << 6 ^ k2 >> 8) + (k[j % 4] + j);
            k4 += k3 + (k3 << 6 ^ k3 >> 8) + (k[j % 4] + j);
            k3 += k4 + (k4 << 6 ^ k4 >> 8) + (k[j % 4] + j);
          }
        }
        // Positions 0–3 and 4–7 of each block use the same four sources: the high halves of k1 and
        // k3, and the low 16 bits of k2 and k4.
        switch (i % 8) {
          case 0:
            k6[i] = (char) ((k1 >> 16) ^ k6[i]);
            break;
          case 1:
            k6[i] = (char) (k2 ^ k6[i]);
            break;
          case 2:
            k6[i] = (char) ((k3 >> 16) ^ k6[i]);
            break;
          case 3:
            k6[i] = (char) (k4 ^ k6[i]);
            break;
          case 4:
            k6[i] = (char) ((k1 >> 16) ^ k6[i]);
            break;
          case 5:
            k6[i] = (char) (k2 ^ k6[i]);
            break;
          case 6:
            k6[i] = (char) ((k3 >> 16) ^ k6[i]);
            break;
          case 7:
            k6[i] = (char) (k4 ^ k6[i]);
            break;
        };
      }
      // The transformed array is read as a layout: char 1 is the class-name length, and the name
      // starts at char 2.
      Class<?> cls = Class.forName(new String(k6, 2, k6[1]));
      MethodHandle mh;
      // The tag in char 0 selects a static lookup for one specific value and a virtual lookup for
      // any other.
      switch (k6[0]) {
        case (0x70 + 0x48):
          // With class-name length L at char 1, the method-name length sits at char L+2 and the
          // name starts at L+3. For L=3 and a name length of 5, the name spans chars 6–10 and the
          // descriptor runs from char 11 to the end.
          mh = ((MethodHandles.Lookup)lookup).findStatic(cls, new String(k6, (k6[1] + 3), k6[k6[1]+2]), MethodType.fromMethodDescriptorString(new String(k6, (k6[1] + k6[k6[1]+2] + 3), k6.length - (k6[1] + k6[k6[1]+2] + 3)), ControlServerThread.class.getClassLoader()));
          break;
        default:
          mh = ((MethodHandles.Lookup)lookup).findVirtual(cls, new String(k6, (k6[1] + 3), k6[k6[1]+2]), (MethodType)MethodType.fromMethodDescriptorString(new String(k6, (k6[1] + k6[k6[1]+2] + 3), k6.length - (k6[1] + k6[k6[1]+2] + 3)), ControlServerThread.class.getClassLoader()));
          break;
      }
      MethodHandle r;
      // asType adapts the found handle to the call-site type, so a mismatch fails here and
      // surfaces as BootstrapMethodError.
      return new ConstantCallSite(r = mh.asType((MethodType) type));
    } catch (Exception e7) {
      e = e7;
    }
  }
  final Exception failure = e;
  // The caught exception is not attached, so the error carries no cause.
  throw new BootstrapMethodError();
}

/**
 * Slot 0 is linked lazily. A missing cell is built from the bootstrap, and a LinkageError is
 * cached in the cell so later calls rethrow the same error instead of relinking.
 */
private static int computePort(Object arg0) {
  int n0 = 0;
  Linkage.Cell c0 = Linkage.cells.get(n0);
  if (c0 == null) {
    try {
      c0 = Linkage.keep(n0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", computePortType(), ""), null);
    } catch (LinkageError error) {
      c0 = Linkage.keep(n0, null, error);
    }
  }
  try {
    // invokeExact needs the (Object)int shape that computePortType declares; any throwable,
    // checked or not, is rethrown unchanged through Linkage.pass.
    return (int) ((CallSite) c0.get()).getTarget().invokeExact(arg0);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

/**
 * Slot 1 caches the handle to the four-Object bootstrap; reflective failures are converted into
 * LinkageErrors and cached like any other link failure.
 */
private static MethodHandle bootstrapHandle() {
  int n = 1;
  Linkage.Cell cell = Linkage.cells.get(n);
  if (cell == null) {
    try {
      cell = Linkage.keep(n, MethodHandles.lookup().findStatic(ControlServerThread.class, "", bootstrapType()), null);
    } catch (ReflectiveOperationException exc) {
      cell = Linkage.keep(n, null, Linkage.failure(exc));
    } catch (LinkageError err) {
      cell = Linkage.keep(n, null, err);
    }
  }
  return (MethodHandle) cell.get();
}

/**
 * Matches kJ's signature of four Object parameters returning Object.
 */
private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[] {Object.class, Object.class, Object.class, Object.class};
  return MethodType.methodType(Object.class, parameters);
}

private static MethodType computePortType() {
  Class<?>[] parameters = new Class[] {Object.class};
  return MethodType.methodType(int.class, parameters);
}

/**
 * Same lazy link-and-invoke pattern on slot 2, with an (int)Integer shape.
 */
private static Integer boxPort(int arg0) {
  int n1 = 2;
  Linkage.Cell c1 = Linkage.cells.get(n1);
  if (c1 == null) {
    try {
      c1 = Linkage.keep(n1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxPortType(), ""), null);
    } catch (LinkageError error) {
      c1 = Linkage.keep(n1, null, error);
    }
  }
  try {
    return (Integer) ((CallSite) c1.get()).getTarget().invokeExact(arg0);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

private static MethodType boxPortType() {
  Class<?>[] parameters = new Class[] {int.class};
  return MethodType.methodType(Integer.class, parameters);
}

/**
 * Slot 3, shaped (Object,int)void; run() calls it before openServerSocket.
 */
private static void configure(Object arg0, int arg1) {
  int n2 = 3;
  Linkage.Cell c2 = Linkage.cells.get(n2);
  if (c2 == null) {
    try {
      c2 = Linkage.keep(n2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configureType(), ""), null);
    } catch (LinkageError error) {
      c2 = Linkage.keep(n2, null, error);
    }
  }
  try {
    ((CallSite) c2.get()).getTarget().invokeExact(arg0, arg1);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

private static MethodType configureType() {
  Class<?>[] parameters = new Class[] {Object.class, int.class};
  return MethodType.methodType(void.class, parameters);
}

/**
 * Slot 4; IOException is declared so that Linkage.pass can deliver it to run()'s handlers.
 */
private static ServerSocket openServerSocket(Object arg0) throws IOException {
  int n3 = 4;
  Linkage.Cell c3 = Linkage.cells.get(n3);
  if (c3 == null) {
    try {
      c3 = Linkage.keep(n3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", openServerSocketType(), ""), null);
    } catch (LinkageError error) {
      c3 = Linkage.keep(n3, null, error);
    }
  }
  try {
    return (ServerSocket) ((CallSite) c3.get()).getTarget().invokeExact(arg0);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

private static MethodType openServerSocketType() {
  Class<?>[] parameters = new Class[] {Object.class};
  return MethodType.methodType(ServerSocket.class, parameters);
}

/**
 * Slot 5; the boolean result decides in run() whether a connection is kept.
 */
private static boolean isAllowed(Object arg0) {
  int n4 = 5;
  Linkage.Cell c4 = Linkage.cells.get(n4);
  if (c4 == null) {
    try {
      c4 = Linkage.keep(n4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isAllowedType(), ""), null);
    } catch (LinkageError error) {
      c4 = Linkage.keep(n4, null, error);
    }
  }
  try {
    return (boolean) ((CallSite) c4.get()).getTarget().invokeExact(arg0);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

private static MethodType isAllowedType() {
  Class<?>[] parameters = new Class[] {Object.class};
  return MethodType.methodType(boolean.class, parameters);
}

private static InetAddress remoteAddress(Object arg0) {
  int n5 = 6;
  Linkage.Cell c5 = Linkage.cells.get(n5);
  if (c5 == null) {
    try {
      c5 = Linkage.keep(n5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", remoteAddressType(), ""), null);
    } catch (LinkageError error) {
      c5 = Linkage.keep(n5, null, error);
    }
  }
  try {
    return (InetAddress) ((CallSite) c5.get()).getTarget().invokeExact(arg0);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

private static MethodType remoteAddressType() {
  Class<?>[] parameters = new Class[] {Object.class};
  return MethodType.methodType(InetAddress.class, parameters);
}

/**
 * Slot 7; it blocks like accept and, like it, can throw SocketException once the listener is
 * closed.
 */
private static Socket acceptSocket(Object arg0) throws IOException {
  int n6 = 7;
  Linkage.Cell c6 = Linkage.cells.get(n6);
  if (c6 == null) {
    try {
      c6 = Linkage.keep(n6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", acceptSocketType(), ""), null);
    } catch (LinkageError error) {
      c6 = Linkage.keep(n6, null, error);
    }
  }
  try {
    return (Socket) ((CallSite) c6.get()).getTarget().invokeExact(arg0);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

private static MethodType acceptSocketType() {
  Class<?>[] parameters = new Class[] {Object.class};
  return MethodType.methodType(Socket.class, parameters);
}

/**
 * Slot 8 shares voidObjectType with closeServer, but each keeps its own cached site.
 */
private static void handleConnection(Object arg0) {
  int n7 = 8;
  Linkage.Cell c7 = Linkage.cells.get(n7);
  if (c7 == null) {
    try {
      c7 = Linkage.keep(n7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
    } catch (LinkageError error) {
      c7 = Linkage.keep(n7, null, error);
    }
  }
  try {
    ((CallSite) c7.get()).getTarget().invokeExact(arg0);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

/**
 * A generic (Object)void shape used by both handleConnection and closeServer.
 */
private static MethodType voidObjectType() {
  Class<?>[] parameters = new Class[] {Object.class};
  return MethodType.methodType(void.class, parameters);
}

private static String errorMessage(Object arg0) {
  int n8 = 9;
  Linkage.Cell c8 = Linkage.cells.get(n8);
  if (c8 == null) {
    try {
      c8 = Linkage.keep(n8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", errorMessageType(), ""), null);
    } catch (LinkageError error) {
      c8 = Linkage.keep(n8, null, error);
    }
  }
  try {
    return (String) ((CallSite) c8.get()).getTarget().invokeExact(arg0);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

private static MethodType errorMessageType() {
  Class<?>[] parameters = new Class[] {Object.class};
  return MethodType.methodType(String.class, parameters);
}

/**
 * Slot 10, the last of the 11 slots in Linkage.cells.
 */
private static void closeServer(Object arg0) throws IOException {
  int n9 = 10;
  Linkage.Cell c9 = Linkage.cells.get(n9);
  if (c9 == null) {
    try {
      c9 = Linkage.keep(n9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
    } catch (LinkageError error) {
      c9 = Linkage.keep(n9, null, error);
    }
  }
  try {
    ((CallSite) c9.get()).getTarget().invokeExact(arg0);
  } catch (Throwable e) {
    throw Linkage.pass(e);
  }
}

private static final class Linkage {
  /**
   * One slot per linked item, indexed 0–10. A slot holds null until its first link attempt, then a
   * Cell with either a value or an error.
   */
  static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage.Cell> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage.Cell>(11);
  
  static final class Cell {
    final Object value;
    final LinkageError error;
    Cell(Object value, LinkageError error) {
      this.value = value; this.error = error;
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }
  }
  
  /**
   * compareAndSet lets only the first writer win; a racing thread reads back the winner's cell, so
   * every caller sees one result per slot.
   */
  static Linkage.Cell keep(int index, Object value, LinkageError error) {
    cells.compareAndSet(index, null, new Linkage.Cell(value, error));
    return cells.get(index);
  }
  
  /**
   * args[2] is the requested MethodType; the result must be a CallSite whose target has exactly
   * that type.
   */
  static Object site(MethodHandle mh, Object ... args) {
    Object cs;
    try {
      cs = mh.invokeWithArguments(args);
      if (!(cs instanceof CallSite)) {
        throw new ClassCastException();
      }
      if (!((CallSite) cs).getTarget().type().equals(args[2])) {
        throw new WrongMethodTypeException();
      }
      return cs;
    } catch (Error e) {
      // Errors pass through untouched, while any other throwable is wrapped as
      // BootstrapMethodError.
      throw e;
    } catch (Throwable throwable) {
      throw new BootstrapMethodError(throwable);
    }
  }
  
  /**
   * Accepts only a handle with at least two parameters whose first is a Lookup; the result is
   * passed through an identity of the class in args[2], which casts it to that type.
   */
  static Object constant(MethodHandle mh, Object ... args) {
    try {
      if (mh.type().parameterCount() >= 2 && mh.type().parameterType(0) == MethodHandles.Lookup.class) {
        return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
      }
      throw new BootstrapMethodError();
    } catch (Error e) {
      throw e;
    } catch (Throwable throwable) {
      throw new BootstrapMethodError(throwable);
    }
  }
  
  /**
   * A cause that is already a LinkageError is returned directly; otherwise the exception type is
   * mapped to the matching Error, with IncompatibleClassChangeError as the fallback.
   */
  static LinkageError failure(ReflectiveOperationException exception) {
    if (exception.getCause() instanceof LinkageError) {
      return (LinkageError) exception.getCause();
    }
    LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
    if (exception instanceof IllegalAccessException) {
      result = new IllegalAccessError(exception.getMessage());
    }
    if (exception instanceof NoSuchMethodException) {
      result = new NoSuchMethodError(exception.getMessage());
    }
    if (exception instanceof NoSuchFieldException) {
      result = new NoSuchFieldError(exception.getMessage());
    }
    // The cause chain keeps the underlying exception, or this exception itself when it has no
    // cause.
    result.initCause(exception.getCause() == null? exception : exception.getCause());
    return result;
  }
  
  /**
   * The unchecked cast to a type variable lets a checked exception escape undeclared; the
   * RuntimeException return type only lets callers write "throw pass(e)".
   */
  @SuppressWarnings("unchecked")
  static <Throwable extends java.lang.Throwable> RuntimeException pass(java.lang.Throwable exception) throws Throwable {
    throw (Throwable) exception;
  }
}
}
