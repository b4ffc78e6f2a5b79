package es.zensavia.transport.f;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.ServerSocket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ControlServerSocketFactory {

	private static boolean secure = true;
	private int port;

	private static final Logger log = LoggerFactory.getLogger(ControlServer.class);

	public final ServerSocket createServerSocket() throws IOException {
		final ServerSocket result;

		if (secure) {

			try {
				// The security calls are linked lazily through encrypted call sites.
				char[] keyStorePassword = (char[]) call0(b$a.c(""));
				KeyStore keyStore = call1(b$a.c(""));
				byte[] keyStoreEncoded = Base64
						.decodeBase64((byte[]) call2(b$a.c("")));
				call3(keyStore, new ByteArrayInputStream(keyStoreEncoded),
						keyStorePassword);

				KeyManagerFactory keyManagerFactory = call5(b$a.c(""));
				call4(keyManagerFactory, keyStore, keyStorePassword);

				TrustManagerFactory trustManagerFactory = call7(b$a.c(""));
				call6(trustManagerFactory, keyStore);

				SSLContext universalSSL = call9(b$a.c(""));
				call8(universalSSL, (KeyManager[]) call10(keyManagerFactory),
						(TrustManager[]) call11(trustManagerFactory), null);

				SSLServerSocketFactory ssfFactory = call13(universalSSL);

				SSLServerSocket socket = (SSLServerSocket) call12(ssfFactory, port);

				log.debug(b$a.c(""),
						call14(port));

				call15(socket, true);

				result = socket;

			} catch (CertificateException | KeyStoreException
					| SecurityException | NoSuchAlgorithmException
					| UnrecoverableKeyException | KeyManagementException setup) {
				log.error(b$a.c(""),
						setup);

				throw new IllegalStateException(setup);
			}
		} else {
			result = new ServerSocket(port);
		}

		return result;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	// Bootstrap for the call sites: decodes the target descriptor with a key taken from the call name.
	private static Object Jm(Object caller, Object info, Object type, Object tar) {
	    MethodHandle mh = null;
	    try {
	        int table[] = new int[4];
	        {
	            char[] raw = null;
	            if ((info) instanceof char[]) {
	                raw = ((char[])info);
	            } else {
	                raw = ((String)info).toCharArray();
	            }
	            table[0] = raw[1] << 16 | raw[0];
	            table[1] = raw[3] << 16 | raw[2];
	            table[2] = raw[5] << 16 | raw[4];
	            table[3] = raw[7] << 16 | raw[6];
	        }
	        char[] descriptor = null;
	        if ((tar) instanceof char[]) {
	            descriptor = ((char[])tar);
	        } else {
	            descriptor = ((String)tar).toCharArray();
	        }
	        int mixC = 0;
	        int mixA = 0;
	        int mixB = 0;
	        int mixD = 0;
	        for (int i = 0, len = descriptor.length; i < len; i++) {
	            if (i % 8 == 0) {
	                for (int n = 0; n <= 47; n++) {
	                    mixB += mixA + ((mixA << 6) ^ (mixA >> 8)) + (table[n % 4] + n);
	                    mixA += mixB + ((mixB << 6) ^ (mixB >> 8)) + (table[n % 4] + n);
	                    mixD += mixC + ((mixC << 6) ^ (mixC >> 8)) + (table[n % 4] + n);
	                    mixC += mixD + ((mixD << 6) ^ (mixD >> 8)) + (table[n % 4] + n);
	                }
	            }
	            switch (i % 8) {
	                case 0:
	                    descriptor[i] = (char)((mixA >> 16) ^ descriptor[i]);
	                    break;
	                case 1:
	                    descriptor[i] = (char)(mixB ^ descriptor[i]);
	                    break;
	                case 2:
	                    descriptor[i] = (char)((mixC >> 16) ^ descriptor[i]);
	                    break;
	                case 3:
	                    descriptor[i] = (char)(mixD ^ descriptor[i]);
	                    break;
	                case 4:
	                    descriptor[i] = (char)((mixA >> 16) ^ descriptor[i]);
	                    break;
	                case 5:
	                    descriptor[i] = (char)(mixB ^ descriptor[i]);
	                    break;
	                case 6:
	                    descriptor[i] = (char)((mixC >> 16) ^ descriptor[i]);
	                    break;
	                case 7:
	                    descriptor[i] = (char)(mixD ^ descriptor[i]);
	                    break;
	            }
	            
	        }
	        Class<?> clazz = Class.forName(new String(descriptor, 2, descriptor[1]));
	        MethodType mt = MethodType.fromMethodDescriptorString(new String(descriptor, (descriptor[1]) + (descriptor[(descriptor[1]) + 2]) + 3, (descriptor.length) - ((descriptor[1]) + (descriptor[(descriptor[1]) + 2]) + 3)), ControlServerSocketFactory.class.getClassLoader());
	        switch(descriptor[0]) {
	            case 184:
	                mh = ((MethodHandles.Lookup) caller).findStatic(clazz, new String(descriptor, descriptor[1] + 3, descriptor[descriptor[1] + 2]), mt);
	                break;
	            default:
	                mh = ((MethodHandles.Lookup) caller).findVirtual(clazz, new String(descriptor, descriptor[1] + 3, descriptor[descriptor[1] + 2]), mt);
	        }
	        mh = mh.asType((MethodType) type);
	    } catch (Exception e) {
	        throw new BootstrapMethodError();
	    }
	    return new ConstantCallSite(mh);
	}
	private static Object call0(final Object arg0) {
	    Linkage linkage = Linkage.cells.get(0);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(0, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type1(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(0, null, e);
	        }
	    }
	    try {
	        return ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodHandle bootstrapHandle() {
	    Linkage linkage = Linkage.cells.get(1);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ControlServerSocketFactory.class, "", type0()), null);
	        } catch (ReflectiveOperationException e) {
	            linkage = Linkage.keep(1, null, Linkage.failure(e));
	        } catch (LinkageError e) {
	            linkage = Linkage.keep(1, null, e);
	        }
	    }
	    return (MethodHandle)linkage.get();
	}
	private static MethodType type0() {
	    Class<?> pTypes[] = new Class<?>[4];
	    pTypes[0] = Object.class;
	    pTypes[1] = Object.class;
	    pTypes[2] = Object.class;
	    pTypes[3] = Object.class;
	    return MethodType.methodType(
	        Object.class,
	        pTypes
	    );
	}
	private static MethodType type1() {
	    Class<?> pTypes[] = new Class<?>[1];
	    pTypes[0] = Object.class;
	    return MethodType.methodType(
	        Object.class,
	        pTypes
	    );
	}
	private static KeyStore call1(final Object arg0) throws KeyStoreException {
	    Linkage linkage = Linkage.cells.get(2);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(2, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type2(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(2, null, e);
	        }
	    }
	    try {
	        return (KeyStore)((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type2() {
	    Class<?> pTypes[] = new Class<?>[1];
	    pTypes[0] = Object.class;
	    return MethodType.methodType(
	        KeyStore.class,
	        pTypes
	    );
	}
	private static Object call2(final Object arg0) {
	    Linkage linkage = Linkage.cells.get(3);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(3, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type1(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(3, null, e);
	        }
	    }
	    try {
	        return ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static void call3(final Object arg0, final Object arg1, final char[] arg2)
	        throws IOException, NoSuchAlgorithmException, CertificateException {
	    Linkage linkage = Linkage.cells.get(4);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(4, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type3(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(4, null, e);
	        }
	    }
	    try {
	        ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type3() {
	    Class<?> pTypes[] = new Class<?>[3];
	    pTypes[0] = Object.class;
	    pTypes[1] = Object.class;
	    pTypes[2] = char[].class;
	    return MethodType.methodType(
	        void.class,
	        pTypes
	    );
	}
	private static void call4(final Object arg0, final Object arg1, final char[] arg2)
	        throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
	    Linkage linkage = Linkage.cells.get(5);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(5, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type3(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(5, null, e);
	        }
	    }
	    try {
	        ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static KeyManagerFactory call5(final Object arg0) throws NoSuchAlgorithmException {
	    Linkage linkage = Linkage.cells.get(6);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(6, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type4(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(6, null, e);
	        }
	    }
	    try {
	        return (KeyManagerFactory)((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type4() {
	    Class<?> pTypes[] = new Class<?>[1];
	    pTypes[0] = Object.class;
	    return MethodType.methodType(
	        KeyManagerFactory.class,
	        pTypes
	    );
	}
	private static void call6(final Object arg0, final Object arg1) throws KeyStoreException {
	    Linkage linkage = Linkage.cells.get(7);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(7, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type5(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(7, null, e);
	        }
	    }
	    try {
	        ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type5() {
	    Class<?> pTypes[] = new Class<?>[2];
	    pTypes[0] = Object.class;
	    pTypes[1] = Object.class;
	    return MethodType.methodType(
	        void.class,
	        pTypes
	    );
	}
	private static TrustManagerFactory call7(final Object arg0) throws NoSuchAlgorithmException {
	    Linkage linkage = Linkage.cells.get(8);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(8, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type6(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(8, null, e);
	        }
	    }
	    try {
	        return (TrustManagerFactory)((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type6() {
	    Class<?> pTypes[] = new Class<?>[1];
	    pTypes[0] = Object.class;
	    return MethodType.methodType(
	        TrustManagerFactory.class,
	        pTypes
	    );
	}
	private static void call8(final Object arg0, final KeyManager[] arg1, final TrustManager[] arg2, final Object arg3)
	        throws KeyManagementException {
	    Linkage linkage = Linkage.cells.get(9);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(9, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type7(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(9, null, e);
	        }
	    }
	    try {
	        ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type7() {
	    Class<?> pTypes[] = new Class<?>[4];
	    pTypes[0] = Object.class;
	    pTypes[1] = KeyManager[].class;
	    pTypes[2] = TrustManager[].class;
	    pTypes[3] = Object.class;
	    return MethodType.methodType(
	        void.class,
	        pTypes
	    );
	}
	private static SSLContext call9(final Object arg0) throws NoSuchAlgorithmException {
	    Linkage linkage = Linkage.cells.get(10);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(10, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type8(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(10, null, e);
	        }
	    }
	    try {
	        return (SSLContext)((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type8() {
	    Class<?> pTypes[] = new Class<?>[1];
	    pTypes[0] = Object.class;
	    return MethodType.methodType(
	        SSLContext.class,
	        pTypes
	    );
	}
	private static Object call10(final Object arg0) {
	    Linkage linkage = Linkage.cells.get(11);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(11, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type1(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(11, null, e);
	        }
	    }
	    try {
	        return ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static Object call11(final Object arg0) {
	    Linkage linkage = Linkage.cells.get(12);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(12, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type1(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(12, null, e);
	        }
	    }
	    try {
	        return ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static ServerSocket call12(final Object arg0, final int arg1) throws IOException {
	    Linkage linkage = Linkage.cells.get(13);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(13, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type9(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(13, null, e);
	        }
	    }
	    try {
	        return (ServerSocket)((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type9() {
	    Class<?> pTypes[] = new Class<?>[2];
	    pTypes[0] = Object.class;
	    pTypes[1] = int.class;
	    return MethodType.methodType(
	        ServerSocket.class,
	        pTypes
	    );
	}
	private static SSLServerSocketFactory call13(final Object arg0) {
	    Linkage linkage = Linkage.cells.get(14);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(14, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type10(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(14, null, e);
	        }
	    }
	    try {
	        return (SSLServerSocketFactory)((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type10() {
	    Class<?> pTypes[] = new Class<?>[1];
	    pTypes[0] = Object.class;
	    return MethodType.methodType(
	        SSLServerSocketFactory.class,
	        pTypes
	    );
	}
	private static Integer call14(final int arg0) {
	    Linkage linkage = Linkage.cells.get(15);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(15, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type11(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(15, null, e);
	        }
	    }
	    try {
	        return (Integer)((CallSite) linkage.get()).getTarget().invokeExact(arg0);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type11() {
	    Class<?> pTypes[] = new Class<?>[1];
	    pTypes[0] = int.class;
	    return MethodType.methodType(
	        Integer.class,
	        pTypes
	    );
	}
	private static void call15(final Object arg0, final boolean arg1) {
	    Linkage linkage = Linkage.cells.get(16);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(16, Linkage.site(
	                bootstrapHandle(),
	                MethodHandles.lookup(), 
	                "", 
	                type12(),
	                ""
	            ), null);
	        } catch (final LinkageError e) {
	            linkage = Linkage.keep(16, null, e);
	        }
	    }
	    try {
	        ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
	    } catch (Throwable e) {
	        throw Linkage.<RuntimeException>pass(e);
	    }
	}
	private static MethodType type12() {
	    Class<?> pTypes[] = new Class<?>[2];
	    pTypes[0] = Object.class;
	    pTypes[1] = boolean.class;
	    return MethodType.methodType(
	        void.class,
	        pTypes
	    );
	}
	private static final class Linkage {
	    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(17);
	    final Object value;
	    final LinkageError error;
	    Linkage(Object value, LinkageError error) {
	        this.value = value;
	        this.error = error;
	    }
	    static Linkage keep(int n, Object value, LinkageError error) {
	        cells.compareAndSet(n, null, new Linkage(value, error));
	        return cells.get(n);
	    }
	    Object get() {
	        if (error != null) {
	            throw error;
	        }
	        return value;
	    }
	    static Object site(MethodHandle bootstrap, Object... query) {
	        try {
	            Object result = bootstrap.invokeWithArguments(query);
	            if (!(result instanceof CallSite)) {
	                throw new ClassCastException();
	            }
	            if (!((CallSite)result).getTarget().type().equals(query[2])) {
	                throw new WrongMethodTypeException();
	            }
	            return result;
	        } catch (final Error e) {
	            throw e;
	        } catch (final Throwable e) {
	            throw new BootstrapMethodError(e);
	        }
	    }
	    static Object constant(MethodHandle bootstrap, Object... query) {
	        try {
	            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
	                throw new BootstrapMethodError();
	            }
	            return MethodHandles.identity(((Class<?>)query[2])).invoke(bootstrap.invokeWithArguments(query));
	        } catch (final Error e) {
	            throw e;
	        } catch (final Throwable e) {
	            throw new BootstrapMethodError(e);
	        }
	    }
	    static LinkageError failure(ReflectiveOperationException e) {
	        if (e.getCause() instanceof LinkageError) {
	            return (LinkageError)e.getCause();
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
	        error.initCause((e.getCause()==null) ? e : e.getCause());
	        return error;
	    }
	    // Rethrows any throwable without wrapping, checked or not.
	    @SuppressWarnings("unchecked")
	    static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
	        throw (T)e;
	    }
	}
}
