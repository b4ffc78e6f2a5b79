/*
 * Builds the listening socket for the server. When TLS is on, it assembles a key store from a
 * password and Base64 key material, initializes key and trust manager factories from that one
 * store, creates an SSL context and opens an SSLServerSocket on the configured port; otherwise it
 * opens a plain ServerSocket. Each of those steps, plus boxing the port for the log and
 * configuring the socket, goes through a private static helper. On first use, each helper links a
 * CallSite through the bootstrap method pT and caches it in its own slot of the shared
 * Linkage.cells array. Link failures are cached per slot and rethrown on every later call, while
 * exceptions thrown by the linked targets pass through unwrapped. setPort has to run before
 * createServerSocket for the port to apply, because the port is read only there.
 */
package es.zensavia.transport.f;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * Factoria de sockets de servidor que implementa el protocolo TLS.
 */
public final class TlsServerSocketFactory
{
    /**
     * Stays 0 until setPort is called; createServerSocket reads it on both the TLS and the plain
     * path.
     */
    private int port;
    /**
     * Static and never reassigned in this class, so it chooses the TLS branch for every instance;
     * the plain branch runs only when this is false.
     */
    private static boolean secure = true;
	private static final Logger LOG = LoggerFactory.getLogger(ControlServer.class);
	
	/**
	 * Crea un socket de servidor con las propiedades establecidas
	 * @return Socket de servidor
	 * @throws IOException When something goes wrong
	 */
	public final ServerSocket createServerSocket() 
			throws IOException
	{
		// Every exception the TLS steps can raise is either an IOException, which propagates
		// through the throws clause, or one of the checked types caught below.
		if (secure)
		{
			try
			{
	            // The linked call returns Object, and the cast to char[] fails with
	            // ClassCastException if the target returns anything else; the same array is later
	            // used both to load the store and to unlock its keys.
	            final char [] keyStorePassword = (char[]) readPassword(c$c.r(""));
	            final KeyStore keyStore = newKeyStore(c$c.r(""));
	            // The key material is Base64-decoded into raw bytes, which are wrapped in an
	            // in-memory stream so the key store can be loaded without touching the file
	            // system.
	            final byte [] keyBytes = Base64.decodeBase64((byte[]) readKey(c$c.r("")));
	            final InputStream keyStream = new ByteArrayInputStream(keyBytes);
	            // The store has to be loaded before either factory is initialized, because both of
	            // them read entries from it.
	            loadKeyStore(keyStore, keyStream, keyStorePassword);
	            final KeyManagerFactory keyManagerFactory = newKeyManagerFactory(c$c.r(""));
	            // The password from step one is passed again here so the key manager factory can
	            // recover the private keys held in the store.
	            initKeyManagerFactory(keyManagerFactory, keyStore, keyStorePassword);
	            final TrustManagerFactory trustManagerFactory = newTrustManagerFactory(c$c.r(""));
	            // The same key store serves as the trust material, so the server trusts exactly
	            // the certificates stored alongside its own key.
	            initTrustManagerFactory(trustManagerFactory, keyStore);
	            final SSLContext sslContext = newSslContext(c$c.r(""));
	            // The manager arrays come back as Object from their linked calls and are cast to
	            // their array types to match initContextType; the last argument is passed as null.
	            initSslContext(sslContext, (KeyManager[]) keyManagersOf(keyManagerFactory),
	            		(TrustManager[]) trustManagersOf(trustManagerFactory), null);
	            final SSLServerSocketFactory serverSocketFactory = newServerSocketFactory(sslContext);
	            // openServerSocket is declared to return ServerSocket, so it is cast back to
	            // SSLServerSocket before the TLS-specific configuration step.
	            final SSLServerSocket serverSocket = (SSLServerSocket) openServerSocket(serverSocketFactory, port);
	            LOG.debug(c$c.r(""), boxPort(port));
	            // The socket is configured before it is returned, so callers always receive it
	            // with this setting already applied.
	            configureSocket(serverSocket, true);
	            return serverSocket;
			}
			catch(CertificateException | KeyStoreException | SecurityException | NoSuchAlgorithmException
					| UnrecoverableKeyException | KeyManagementException e)
			{
				// The checked security exceptions are logged and then rethrown as an unchecked
				// IllegalStateException with the original as its cause, so the method keeps
				// IOException as its only checked exception.
				LOG.error(c$c.r(""), e);
                throw new IllegalStateException(e);
			}
		}
		// Plain, unencrypted socket; with the port left at 0, ServerSocket binds to a port the
		// system picks.
		return new ServerSocket(port);
	}
	
	/**
	 * Indica el puerto a utilizar por el socket
	 * @param port Puerto
	 */
	public final void setPort(final int port)
	{
		// No range check is done here; an out-of-range value only fails later, when a socket is
		// opened on it.
		this.port = port;
	}

    /**
     * Método de arranque de las llamadas dinámicas: descifra el descriptor del destino
     * con la clave derivada del nombre y enlaza un call site constante.
     */
    private static Object pT(Object lookup, Object name, Object type, Object descriptor)
    {
        // Any exception raised while decoding or resolving is turned into a BootstrapMethodError
        // below, so a malformed name or descriptor never yields a half-linked site.
        try
        {
            // The key is four 32-bit words built from the first eight characters of the name; a
            // name shorter than eight characters throws an index exception, which ends in
            // BootstrapMethodError.
            final int[] seed = new int[4];
            char[] keyChars;
            try
            {
                // A String argument fails this cast with ClassCastException, and the catch block
                // converts it to a fresh char array instead.
                keyChars = (char[]) name;
            }
            catch (Exception e)
            {
                keyChars = ((String) name).toCharArray();
            }
            // Odd-index characters form the high half of each word: for example, keyChars[0] =
            // 0x0041 and keyChars[1] = 0x0042 give seed[0] = 0x00420041.
            seed[0] = keyChars[1] << 16 | keyChars[0];
            seed[1] = keyChars[3] << 16 | keyChars[2];
            seed[2] = keyChars[5] << 16 | keyChars[4];
            seed[3] = keyChars[7] << 16 | keyChars[6];
            char[] Da;
            try
            {
                // When the descriptor arrives as a char array, it is decoded in place, so the
                // caller's array is overwritten; a String is copied first by toCharArray.
                Da = (char[]) descriptor;
            }
            catch (Exception e)
            {
                Da = ((String) descriptor).toCharArray();
            }
            // The four state words start at zero and are never reset, so each block of eight
            // characters depends on all the blocks before it.
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int e = 0;
            while (e < Da.length)
            {
                // Before each block of eight characters, the state is stirred through 48 rounds;
                // characters 0 to 7 use the state after the first refresh, characters 8 to 15 the
                // state after the second, and so on.
                if (e % 8 == 0)
                {
                    for (int round = 0; round <= 47; round++)
                    {
                        // The int additions wrap silently on overflow, which the mixing depends
                        // on; each round also adds the round number to a key word chosen
                        // round-robin by round % 4.
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (seed[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (seed[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (seed[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (seed[round % 4] + round);
                    }
                }
                // Each position in the block is XORed with 16 bits from one state word; the
                // pattern repeats after four positions, so positions 0 and 4 both use s0.
                switch (e % 8)
                {
                    case 0:
                        // The shift brings the high 16 bits of s0 down, and the char cast keeps
                        // only those 16 bits before the XOR.
                        Da[e] = (char) (s0 >> 16 ^ Da[e]);
                        break;
                    case 1:
                        // Without a shift, the char cast keeps the low 16 bits of s1.
                        Da[e] = (char) (s1 ^ Da[e]);
                        break;
                    case 2:
                        Da[e] = (char) (s2 >> 16 ^ Da[e]);
                        break;
                    case 3:
                        Da[e] = (char) (s3 ^ Da[e]);
                        break;
                    case 4:
                        Da[e] = (char) (s0 >> 16 ^ Da[e]);
                        break;
                    case 5:
                        Da[e] = (char) (s1 ^ Da[e]);
                        break;
                    case 6:
                        Da[e] = (char) (s2 >> 16 ^ Da[e]);
                        break;
                    case 7:
                        Da[e] = (char) (s3 ^ Da[e]);
                }
                e++;
            }
            // Decoded layout: Da[0] is a kind code, Da[1] is the class-name length L, and the
            // class name occupies Da[2] through Da[L+1].
            Class<?> C = Class.forName(
                    new String(Da, 2, Da[1]));
            MethodHandle target;
            // The kind code 184 selects a static lookup; any other value selects a virtual lookup.
            switch (Da[0])
            {
                case (184):
                {
                    // Da[L+2] holds the method-name length M, the name starts at L+3, and the
                    // descriptor string fills the rest. For example, with L = 5 and M = 3, the
                    // name is Da[8..10] and the descriptor runs from index 11 to the end.
                    target = ((MethodHandles.Lookup) lookup)
                            .findStatic(C, new String(Da,
                            Da[1] + 3, Da[Da[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(Da, Da[1] +
                                            Da[Da[1] + 2] + 3, Da.length -
                                            (Da[1] + Da[Da[1] + 2] + 3)), TlsServerSocketFactory.class
                                            .getClassLoader()));
                    break;
                }
                default:
                {
                    // For a virtual method, findVirtual adds the receiver as the first parameter,
                    // which is why the helper types begin with an Object parameter for the target
                    // instance.
                    target = ((MethodHandles.Lookup) lookup)
                            .findVirtual(C, new String(Da,
                            Da[1] + 3, Da[Da[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(Da, Da[1] +
                                            Da[Da[1] + 2] + 3, Da.length -
                                            (Da[1] + Da[Da[1] + 2] + 3)), TlsServerSocketFactory.class
                                            .getClassLoader()));
                }
            }
            // asType adapts the resolved handle to the call type the helper requested, inserting
            // casts from Object to the real parameter types; a mismatch throws here and ends in
            // BootstrapMethodError.
            return new ConstantCallSite(target.asType(
                    (MethodType) type));
        }
        catch (Exception e)
        {
            // The original exception is not attached as a cause, so the error carries no detail
            // about which step failed.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Every helper below follows the same pattern: read its slot, link and store the call site
     * once if the slot is empty, then invoke its target. This one uses slot 0 and the
     * (Object)Object type.
     */
    private static Object readPassword(Object value)
    {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
        {
            try
            {
                // Linkage.site calls pT with this class's lookup, a call name, the expected
                // MethodType and an encoded descriptor, and checks that the result is a CallSite
                // of exactly that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", objectType(), ""), null);
            }
            catch (LinkageError e)
            {
                // A link failure is stored in place of the call site, so this call and all later
                // ones rethrow the same error without linking again.
                linked = Linkage.keep(0, null, e);
            }
        }
        try
        {
            // invokeExact needs the call's symbolic type to equal the target type exactly; the
            // (Object) cast keeps the return type Object, matching objectType.
            return (Object) ((CallSite) linked.get()).getTarget()
                    .invokeExact(value);
        }
        catch (Throwable thrown)
        {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to the bootstrap method itself, and every other helper uses it to
     * link its own call site.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
        {
            try
            {
                // A static method of this class is looked up by name with the four-Object
                // signature from bootstrapType, which matches pT's parameter list.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
                        TlsServerSocketFactory.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException e)
            {
                // Reflective failures are converted into the matching LinkageError before being
                // cached, because a slot stores only LinkageError failures.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            }
            catch (LinkageError er)
            {
                linked = Linkage.keep(1, null, er);
            }
        }
        // If the bootstrap handle failed to resolve, get rethrows that cached error here, inside
        // the caller's own try block.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType()
    {
        // This type matches pT's signature: lookup, name, type and descriptor, all declared as
        // Object, with an Object result.
        Class<?>[] parameters = new Class<?>[]{ Object.class,
                        Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This one-argument Object-to-Object type is shared by slots 0, 3, 11 and 12.
     */
    private static MethodType objectType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 2; the target is adapted to return KeyStore, so the checked KeyStoreException declared
     * here can reach createServerSocket through pass.
     */
    private static KeyStore newKeyStore(Object value)
            throws KeyStoreException
    {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", keyStoreType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(2, null, e);
            }
        }
        try
        {
            // The KeyStore cast makes the symbolic type (Object)KeyStore, which is exactly what
            // keyStoreType gives and what invokeExact requires.
            return (KeyStore) ((CallSite) linked.get()).getTarget()
                    .invokeExact(value);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType keyStoreType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class };
        return MethodType.methodType(KeyStore.class, parameters);
    }

    /**
     * Slot 3; the result is cast to byte[] by the caller before Base64 decoding, so any other
     * return type fails there.
     */
    private static Object readKey(Object value)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", objectType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(3, null, e);
            }
        }
        try
        {
            return (Object) ((CallSite) linked.get()).getTarget()
                    .invokeExact(value);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 4; both the store and the stream are passed as Object and cast inside the adapted
     * handle, while the password keeps its char[] type.
     */
    private static void loadKeyStore(Object keyStore, Object stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException
    {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", initWithPasswordType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(4, null, e);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(keyStore, stream, password);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 4 and 5: two Object parameters and a char[], returning void.
     */
    private static MethodType initWithPasswordType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class, Object.class, char[].class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 5; UnrecoverableKeyException from the target reaches createServerSocket unwrapped and
     * is caught there with the other security exceptions.
     */
    private static void initKeyManagerFactory(Object factory, Object keyStore, char[] password)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", initWithPasswordType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(5, null, e);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(factory, keyStore, password);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6; the one argument is passed as Object, and the result is adapted to
     * KeyManagerFactory.
     */
    private static KeyManagerFactory newKeyManagerFactory(Object value)
            throws NoSuchAlgorithmException
    {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", keyManagerFactoryType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(6, null, e);
            }
        }
        try
        {
            return (KeyManagerFactory) ((CallSite) linked.get()).getTarget()
                    .invokeExact(value);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType keyManagerFactoryType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class };
        return MethodType.methodType(KeyManagerFactory.class, parameters);
    }

    /**
     * Slot 7; this takes only the factory and the store, with no password, and returns nothing.
     */
    private static void initTrustManagerFactory(Object factory, Object keyStore)
            throws KeyStoreException
    {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", initType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(7, null, e);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(factory, keyStore);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Object parameters returning void; used only by slot 7.
     */
    private static MethodType initType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class, Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 8; like slot 6, but the result is adapted to TrustManagerFactory.
     */
    private static TrustManagerFactory newTrustManagerFactory(Object value)
            throws NoSuchAlgorithmException
    {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", trustManagerFactoryType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(8, null, e);
            }
        }
        try
        {
            return (TrustManagerFactory) ((CallSite) linked.get()).getTarget()
                    .invokeExact(value);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType trustManagerFactoryType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class };
        return MethodType.methodType(TrustManagerFactory.class, parameters);
    }

    /**
     * Slot 9; the manager arrays keep their array types in the call type, while the context and
     * the last argument are passed as Object.
     */
    private static void initSslContext(Object context, KeyManager[] keyManagers,
                                       TrustManager[] trustManagers, Object random)
            throws KeyManagementException
    {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", initContextType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(9, null, e);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(context, keyManagers, trustManagers, random);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The array parameter types here must match the casts applied in createServerSocket, or
     * invokeExact throws WrongMethodTypeException.
     */
    private static MethodType initContextType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class, KeyManager[].class,
                        TrustManager[].class, Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 10; the one argument is passed as Object, and the result is adapted to SSLContext.
     */
    private static SSLContext newSslContext(Object value)
            throws NoSuchAlgorithmException
    {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", sslContextType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(10, null, e);
            }
        }
        try
        {
            return (SSLContext) ((CallSite) linked.get()).getTarget()
                    .invokeExact(value);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sslContextType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class };
        return MethodType.methodType(SSLContext.class, parameters);
    }

    /**
     * Slot 11; returns the key managers as a plain Object, which the caller casts to KeyManager[].
     */
    private static Object keyManagersOf(Object factory)
    {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", objectType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(11, null, e);
            }
        }
        try
        {
            return (Object) ((CallSite) linked.get()).getTarget()
                    .invokeExact(factory);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 12; returns the trust managers as a plain Object, which the caller casts to
     * TrustManager[].
     */
    private static Object trustManagersOf(Object factory)
    {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", objectType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(12, null, e);
            }
        }
        try
        {
            return (Object) ((CallSite) linked.get()).getTarget()
                    .invokeExact(factory);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 13; the port stays a primitive int all the way through the call, so no boxing happens
     * on this path.
     */
    private static ServerSocket openServerSocket(Object factory, int port)
            throws IOException
    {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", serverSocketType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(13, null, e);
            }
        }
        try
        {
            return (ServerSocket) ((CallSite) linked.get()).getTarget()
                    .invokeExact(factory, port);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType serverSocketType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class, int.class };
        return MethodType.methodType(ServerSocket.class, parameters);
    }

    /**
     * Slot 14; the result is adapted to SSLServerSocketFactory, and openServerSocket then receives
     * it as Object.
     */
    private static SSLServerSocketFactory newServerSocketFactory(Object context)
    {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", serverSocketFactoryType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(14, null, e);
            }
        }
        try
        {
            return (SSLServerSocketFactory) ((CallSite) linked.get()).getTarget()
                    .invokeExact(context);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType serverSocketFactoryType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class };
        return MethodType.methodType(SSLServerSocketFactory.class, parameters);
    }

    /**
     * Slot 15; the int port is passed in, and an Integer comes back to serve as the log argument.
     */
    private static Integer boxPort(int port)
    {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", boxType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(15, null, e);
            }
        }
        try
        {
            return (Integer) ((CallSite) linked.get()).getTarget()
                    .invokeExact(port);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxType()
    {
        Class<?>[] parameters = new Class<?>[]{ int.class };
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Slot 16; the socket is passed as Object, and createServerSocket always passes true as the
     * flag.
     */
    private static void configureSocket(Object socket, boolean flag)
    {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", configureType(), ""), null);
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep(16, null, e);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(socket, flag);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType configureType()
    {
        Class<?>[] parameters = new Class<?>[]{ Object.class, boolean.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * A single cached link result: either a resolved value or the LinkageError raised while trying
     * to produce it.
     */
    private final static class Linkage
    {
        /**
         * One slot for each of the indexes 0 through 16 used above; an empty slot means that call
         * has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error)
        {
            this.value = value; this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a slot, so if two threads link at once,
         * both end up with the same stored result and the losing attempt is dropped.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error)
        {
            return cells.compareAndSet(cell, null, new Linkage(value, error)) ? cells.get(cell) : cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link fails each later use in the
         * same way instead of retrying.
         */
        Object get()
        {
            if (error != null)
                throw error;
            return value;
        }

        static Object constant(MethodHandle bootstrap,
                               Object... arguments)
        {
            try
            {
                if ((bootstrap.type().parameterCount() < 2) ||
                        (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * pT is invoked with the given arguments, and the result is checked twice: it must be a
         * CallSite, and its target type must equal arguments[2], the type the helper asked for.
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            }
            catch (Error error)
            {
                // Errors, including the BootstrapMethodError from pT, are rethrown unchanged; any
                // other throwable is wrapped as the cause of a new BootstrapMethodError.
                throw error;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the closest LinkageError: access to IllegalAccessError, a
         * missing method to NoSuchMethodError, a missing field to NoSuchFieldError, and anything
         * else to IncompatibleClassChangeError.
         */
        static LinkageError failure(
                ReflectiveOperationException thrown)
        {
            // If the cause is already a LinkageError, it is returned as is, with no further
            // wrapping.
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            LinkageError error =
                    new IncompatibleClassChangeError(
                            thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            // The new error keeps the deepest available cause: the reflective exception's own
            // cause if it has one, otherwise the reflective exception itself.
            error.initCause((thrown.getCause() == null) ? thrown
                    : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <E extends Throwable> RuntimeException pass(final Throwable thrown) throws E { throw (E) thrown; }
    }
}
