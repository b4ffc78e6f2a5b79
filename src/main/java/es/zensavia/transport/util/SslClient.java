/*
 * Sends one text request to a server and returns the lines it writes back, either over TLS built
 * from key material held inside the class or over a plain socket, as chosen by USE_SSL. request
 * builds a key store, key and trust manager factories and an SSL context, opens and connects a
 * socket, then hands it to exchange, which writes the request, reads until end of stream and joins
 * the lines. Almost every library call goes through a private static wrapper. On first use, each
 * wrapper asks bootstrap for a CallSite and caches it, or the LinkageError that stopped it, in a
 * fixed slot of Linkage.cells. bootstrap turns an encoded string into a class, a method name and a
 * descriptor, and binds a static or virtual handle to them.
 */
package es.zensavia.transport.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, so the only shared mutable state is USE_SSL and the call-site cache in
 * Linkage.cells, which each slot fills at most once.
 */
public class SslClient {
    
    private static final Logger LOG = LoggerFactory.getLogger(SslClient.class);
    
    // true: TLS con el almacén de claves embebido; false: socket en texto plano
    public static boolean USE_SSL = true;
    
    /**
     * USE_SSL is read on each call, so changing it affects only later requests. In TLS mode a
     * fresh key store, factories and context are built on every call, and nothing is reused
     * between requests. The security exceptions listed in the catch are logged and wrapped in
     * IOException. An IOException from connecting or from the exchange leaves unchanged, as does
     * anything the wrappers rethrow.
     */
    public static String request(String server, int port, String request) throws IOException {
        if (USE_SSL) {
            try {
                // The same password array is used twice, to load the key store and to initialise
                // the key manager factory, so both steps depend on this one value.
                char[] pass = SslClient.toChars(c$e.Y(""));
                
                // The store bytes are Base64 text held in code and decoded into an in-memory
                // stream, so no file is read for the key material.
                ByteArrayInputStream configCert = new ByteArrayInputStream(Base64.decodeBase64(c$e.Y("")));
                
                // The steps run in a fixed order: loadStore fills this store, then the store is
                // passed to initKeyFactory and initTrustManagers. keyManagers and trustManagers
                // are read only after those calls.
                KeyStore keyStore = keyStoreOf(c$e.Y(""));
                SslClient.loadStore(keyStore, configCert, pass);
                KeyManagerFactory kmFactory = keyManagerFactory(c$e.Y(""));
                SslClient.initKeyFactory(kmFactory, keyStore, pass);
                TrustManagerFactory tmFactory = trustManagerFactory(c$e.Y(""));
                initTrustManagers(tmFactory, keyStore);
                
                SSLContext sslContext = sslContext(c$e.Y(""));
                // The last argument is null. The key and trust managers come from the two
                // factories above, both initialised over the single key store created here.
                SslClient.initContext(sslContext, SslClient.keyManagers(kmFactory), 
                                            SslClient.trustManagers(tmFactory), null);
                SSLSocketFactory socketFactory = socketFactory(sslContext);
                // createSocket is declared to return Socket, so this cast throws
                // ClassCastException if its target yields any other kind of socket.
                SSLSocket sslSocket = (SSLSocket) createSocket(socketFactory); 
                
                //Socket de comunicacion bajo SSL
                SslClient.connectSsl(sslSocket, new InetSocketAddress(server, port), (30 * 1000));
                // The connect call and this one each receive their own 30 * 1000 = 30000, so
                // changing one leaves the other as it was.
                setSslTimeout(sslSocket, (30* 1000));

                // exchange closes the socket's input and output streams on both its normal and its
                // failing paths.
                return SslClient.exchange(sslSocket, request);
            } catch (KeyStoreException
                    | NoSuchAlgorithmException
                    | CertificateException
                    | UnrecoverableKeyException
                    | KeyManagementException ex) {
                
                // The port is passed to the logger as an Integer from boxPort. The request text is
                // logged in full, together with the server and port.
                LOG.error(c$e.Y(""), server, boxPort(port), request);
                LOG.error(c$e.Y(""), ex);
                // Wrapping keeps the method's checked contract to IOException. The original
                // exception becomes the cause and has already been logged above.
                throw new IOException(ex);
            } 
            
        }
        
        // Reached only when USE_SSL is false, because the TLS branch either returns or throws.
        return plainRequest(server, port, request);
    }
    
    /**
     * Works for a plain or a TLS socket, since it only uses the socket's output and input streams.
     * The nested try blocks close the input stream first and the output stream second. If an
     * earlier step fails, an error from closing is attached to that first error as suppressed
     * instead of replacing it.
     */
    private static String exchange(Socket sslSocket, String request) throws IOException {
        // Taken before the input stream so that it is closed last.
        OutputStream outputStream = outputOf(sslSocket);
        Throwable outputError = null;
        String response;
        try {
            try {
                InputStream serverStream = inputOf(sslSocket);
                Throwable inputError = null;
                try {
                    try {
                        // The third argument is the charset name PrintStream encodes with. The
                        // stream flushes automatically, and an explicit flush follows anyway, so
                        // the request is written out before reading starts.
                        PrintStream serverPrintStream = new PrintStream(outputStream, true, g$b.J(""));
                        println(serverPrintStream, request);//Se envia el mensaje
                        flush(serverPrintStream);

                        String line = "";

                        // Replies are decoded as UTF-8, whatever charset the request was written
                        // in.
                        InputStreamReader serverInputStreamReader = new InputStreamReader(serverStream, StandardCharsets.UTF_8);

                        BufferedReader bufferedReader = new BufferedReader(serverInputStreamReader);
                        
                        StringBuilder responseBuilder = new StringBuilder();
                        
                        // The loop ends when readLine's target returns null or when a read throws.
                        // For a reader, null means end of stream, so the peer has to stop sending
                        // for the loop to finish normally.
                        while ((line = readLine(bufferedReader)) != null) { //  body reader

                            // A separator is appended only when lengthOf reports a non-zero value
                            // for the builder, so none is added before the first appended text.
                            if (lengthOf(responseBuilder) > 0) {
                                appendSeparator(responseBuilder, separator());
                            }
                            
                            appendText(responseBuilder, line);
                            
                        }

                        response = toText(responseBuilder);
                    } catch (Throwable bodyError) {
                        // Recording the error tells the handler below that the body failed, so it
                        // closes the input stream with suppression rather than letting a close
                        // error hide this one.
                        inputError = bodyError;
                        throw bodyError;
                    }
                } catch (Throwable failure) {
                    // serverStream is null only if inputOf's target returned null, in which case
                    // there is nothing to close.
                    if (serverStream != null) {
                        if (inputError != null) {
                            try {
                                closeInputSuppressing(serverStream);
                            } catch (Throwable closeError) {
                                addSuppressedInput(inputError, closeError);
                            }
                        } else {
                            closeInputPlain(serverStream);
                        }
                    }
                    throw failure;
                }
                // On success the input stream is closed here. A failure while closing is still
                // caught by the outer handler, so the output stream is closed afterwards.
                if (serverStream != null) {
                    closeInputNormally(serverStream);
                }
            } catch (Throwable streamError) {
                // Any failure in writing, reading or closing the input is recorded here, so the
                // output stream is closed with suppression below.
                outputError = streamError;
                throw streamError;
            }
        } catch (Throwable failure) {
            // The output stream is closed on every failing path before the first failure is
            // rethrown.
            if (outputStream != null) {
                if (outputError != null) {
                    try {
                        closeOutputSuppressing(outputStream);
                    } catch (Throwable closeError) {
                        addSuppressedOutput(outputError, closeError);
                    }
                } else {
                    closeOutputPlain(outputStream);
                }
            }
            throw failure;
        }
        // Closed last, only after the response was built and the input stream closed.
        if (outputStream != null) {
            closeOutputNormally(outputStream);
        }
        return response;
    }

    //SSL no usado
    private static String plainRequest(String server, int port, String request) throws IOException {
        // The socket starts unconnected, so connectPlain can apply its own 30000 value.
        Socket socket = new Socket();
        // Uses the same pattern as exchange. On failure the socket is closed and a close error is
        // added as suppressed to the first failure. On success the socket is closed after exchange
        // returns.
        Throwable socketError = null;
        String response;
        try {
            try {
                connectPlain(socket, new InetSocketAddress(server, port), (30 * 1000));
                setPlainTimeout(socket, (30* 1000));
                response = exchange(socket, request); //The request is not encrypted
            } catch (Throwable requestError) {
                socketError = requestError;
                throw requestError;
            }
        } catch (Throwable failure) {
            if (socketError != null) {
                try {
                    closeSocketSuppressing(socket);
                } catch (Throwable closeError) {
                    addSuppressedSocket(socketError, closeError);
                }
            } else {
                closeSocketPlain(socket);
            }
            throw failure;
        }
        // The socket is closed on the success path too, after the response is in hand.
        closeSocketNormally(socket);
        return response;
    }

    // Decodes the target descriptor with a key derived from the call site name and resolves the method
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type, String sub) {
        // The loop body runs once. attempted is set before any work, so a caught exception does
        // not retry but falls through to the BootstrapMethodError below, which is thrown without a
        // cause.
        boolean attempted = false;
        Exception exception = null;
        while (!attempted) {
            try {
                attempted = true;
                // The four mixing words start at zero on every call and are not reset between
                // blocks, so each block's keystream depends on all earlier blocks.
                int mixA = 0, mixB = 0, mixC = 0, mixD = 0;
                final int[] keys = new int[4];
                // Each key packs two chars of the call site name, with the odd-indexed char in the
                // high 16 bits. For a name whose first chars have values 0x61 and 0x62, keys[0] =
                // 0x00620061. The name needs at least eight chars; a shorter name fails indexing,
                // and the call ends in BootstrapMethodError.
                keys[0] = (name.toCharArray()[1]) << 16 | (name.toCharArray()[0]);
                keys[1] = (name.toCharArray()[3]) << 16 | (name.toCharArray()[2]);
                keys[2] = (name.toCharArray()[5]) << 16 | (name.toCharArray()[4]);
                keys[3] = (name.toCharArray()[7]) << 16 | (name.toCharArray()[6]);
                char[] chs = sub.toCharArray();
                // Each char is XORed in place, so running the same routine again with the same
                // name on the output gives the input back.
                for (int i = 0, l = chs.length; i < l; i++) {
                    // Every eighth char starts a new block, whose keystream comes from 48 rounds
                    // that cycle through the four keys and add the round number j each time.
                    if (i % 8 == 0) {
                        for (int j = 0; j < 48; j++) {
                            // Sums wrap in 32-bit int arithmetic, and >> is a sign-extending
                            // shift, so a negative word keeps its sign bits when shifted.
                            mixB += mixA + ((mixA << 6) ^ (mixA >> 8)) + (keys[j % 4] + j);
                            mixA += mixB + ((mixB << 6) ^ (mixB >> 8)) + (keys[j % 4] + j);
                            mixD += mixC + ((mixC << 6) ^ (mixC >> 8)) + (keys[j % 4] + j);
                            mixC += mixD + ((mixD << 6) ^ (mixD >> 8)) + (keys[j % 4] + j);
                        }
                    }
                    // A compound XOR into a char keeps only the low 16 bits. Positions 0, 2, 4 and
                    // 6 take the high halves of mixA and mixC through the shift by 16; positions
                    // 1, 3, 5 and 7 take the low halves of mixB and mixD.
                    switch (i % 8) {
                        case 0: chs[i] ^= (mixA >> 16);
                            break;
                        case 1: chs[i] ^= mixB;
                            break;
                        case 2: chs[i] ^= (mixC >> 16);
                            break;
                        case 3: chs[i] ^= mixD;
                            break;
                        case 4: chs[i] ^= (mixA >> 16);
                            break;
                        case 5: chs[i] ^= mixB;
                            break;
                        case 6: chs[i] ^= (mixC >> 16);
                            break;
                        case 7: chs[i] ^= mixD;
                            break;
                        default:
                            break;
                    }
                }
                // Decoded layout: chs[0] marks the kind and chs[1] holds the class name length.
                // The class name starts at index 2, followed by one char holding the method name
                // length, then the method name, then the descriptor to the end. With chs[1] = 5,
                // the class name is chs[2..6] and chs[7] holds the method name length, say 3. The
                // method name is then chs[8..10], and the descriptor starts at 11.
                Class<?> self = Class.forName(new String(chs, 2, chs[1]));
                // The descriptor's types resolve through this class's loader. The bound handle is
                // then adapted with asType to the requested type, so site() sees exactly that
                // type.
                MethodType variant = MethodType.fromMethodDescriptorString(new String(chs, chs[1] + 3 + chs[chs[1] + 2], chs.length - (chs[1] + 3 + chs[chs[1] + 2])), SslClient.class.getClassLoader());
                // '\u00b8' marks a static target, anything else a virtual one
                return new ConstantCallSite(((chs[0] == '\u00b8') ? caller.findStatic(self, new String(chs, chs[1] + 3, chs[chs[1] + 2]), variant) : caller.findVirtual(self, new String(chs, chs[1] + 3, chs[chs[1] + 2]), variant)).asType(type));
            }
            catch (Exception ex) {
                // Any failure ends here and leads to BootstrapMethodError below: a short name, an
                // index out of range, a missing class, or an unresolvable method.
                exception = ex;
            }
        }
        throw new BootstrapMethodError();
    }

    /**
     * Every wrapper below follows the same pattern. It reads its slot and, if the slot is empty,
     * links it once through bootstrap with its declared MethodType, storing either the call site
     * or the LinkageError. It then invokes the target exactly. Cell 0 belongs to this wrapper.
     */
    private static char[] toChars(Object instance) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, both may run bootstrap, but keep stores only the
                // first result and both use it.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectToChars(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The Object parameter and the cast on the result give invokeExact the symbolic type
            // (Object)char[], which equals typeObjectToChars and so matches the linked target.
            return (char[]) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            // pass rethrows the target's exception as it is, checked or not, without wrapping. The
            // throw in front only satisfies the compiler.
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 1 holds a method handle rather than a call site, and every wrapper fetches it before
     * linking its own cell. The lookup finds a static method of this class with bootstrapType's
     * shape, which is the shape bootstrap declares.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SslClient.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure becomes the matching LinkageError, so it can be
                // cached and rethrown like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Once the lookup has failed, every call throws the cached LinkageError.
        return (MethodHandle) linked.get();
    }
    /**
     * Matches bootstrap's parameters: the lookup, the call site name, the requested type and the
     * encoded string.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
    }
    /**
     * Each of these factories builds the exact type one or more wrappers invoke with. site()
     * rejects a call site whose target type differs, so a wrapper's casts, its parameters and its
     * factory must change together.
     */
    private static MethodType typeObjectToChars() {
        return MethodType.methodType(char[].class, Object.class);
    }
    /**
     * Shared by loadStore and initKeyFactory: two objects and a password array, with no result.
     */
    private static MethodType typeInitWithPassword() {
        return MethodType.methodType(void.class, Object.class, Object.class, char[].class);
    }
    private static MethodType typeToKeyStore() {
        return MethodType.methodType(KeyStore.class, Object.class);
    }
    private static MethodType typeToKeyManagerFactory() {
        return MethodType.methodType(KeyManagerFactory.class, Object.class);
    }
    /**
     * Shared by initTrustManagers, println and the three addSuppressed wrappers.
     */
    private static MethodType typeTwoArgsVoid() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }
    private static MethodType typeToTrustManagerFactory() {
        return MethodType.methodType(TrustManagerFactory.class, Object.class);
    }
    private static MethodType typeInitContext() {
        return MethodType.methodType(void.class, Object.class, KeyManager[].class, TrustManager[].class, Object.class);
    }
    private static MethodType typeToSslContext() {
        return MethodType.methodType(SSLContext.class, Object.class);
    }
    private static MethodType typeToKeyManagers() {
        return MethodType.methodType(KeyManager[].class, Object.class);
    }
    private static MethodType typeToTrustManagers() {
        return MethodType.methodType(TrustManager[].class, Object.class);
    }
    private static MethodType typeConnect() {
        return MethodType.methodType(void.class, Object.class, Object.class, int.class);
    }
    private static MethodType typeToSocket() {
        return MethodType.methodType(Socket.class, Object.class);
    }
    private static MethodType typeToSocketFactory() {
        return MethodType.methodType(SSLSocketFactory.class, Object.class);
    }
    private static MethodType typeObjectIntVoid() {
        return MethodType.methodType(void.class, Object.class, int.class);
    }
    /**
     * Used by boxPort: takes a primitive int and returns Integer.
     */
    private static MethodType typeBoxInt() {
        return MethodType.methodType(Integer.class, int.class);
    }
    private static MethodType typeToOutputStream() {
        return MethodType.methodType(OutputStream.class, Object.class);
    }
    private static MethodType typeToInputStream() {
        return MethodType.methodType(InputStream.class, Object.class);
    }
    /**
     * Shared by flush and the nine close wrappers.
     */
    private static MethodType typeOneArgVoid() {
        return MethodType.methodType(void.class, Object.class);
    }
    private static MethodType typeToString() {
        return MethodType.methodType(String.class, Object.class);
    }
    private static MethodType typeToInt() {
        return MethodType.methodType(int.class, Object.class);
    }
    private static MethodType typeAppend() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }
    /**
     * The only zero-argument type, used by separator, whose target takes no receiver and no
     * argument.
     */
    private static MethodType typeNoArgsString() {
        return MethodType.methodType(String.class);
    }
    /**
     * Cell 2 receives the new key store, the decoded store stream and the password. The declared
     * checked exceptions let request name them in its catch clause, since the compiler rejects
     * catching a checked exception that the try block cannot throw.
     */
    private static void loadStore(Object instance1, Object instance2, char[] instance3) throws IOException, NoSuchAlgorithmException, CertificateException {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInitWithPassword(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2, instance3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 3. Its KeyStore result goes to loadStore and to both factory initialisations.
     */
    private static KeyStore keyStoreOf(Object instance) throws KeyStoreException {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToKeyStore(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (KeyStore) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 4 receives the key manager factory, the loaded store and the same password given to
     * loadStore.
     */
    private static void initKeyFactory(Object instance1, Object instance2, char[] instance3) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInitWithPassword(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2, instance3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static KeyManagerFactory keyManagerFactory(Object instance) throws NoSuchAlgorithmException {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToKeyManagerFactory(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (KeyManagerFactory) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 6 receives the trust manager factory and the loaded key store.
     */
    private static void initTrustManagers(Object instance1, Object instance2) throws KeyStoreException {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoArgsVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static TrustManagerFactory trustManagerFactory(Object instance) throws NoSuchAlgorithmException {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToTrustManagerFactory(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (TrustManagerFactory) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 8 receives the context, the two manager arrays and a fourth Object, which request
     * passes as null.
     */
    private static void initContext(Object instance1, KeyManager[] instance2, TrustManager[] instance3, Object instance4) throws KeyManagementException {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInitContext(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2, instance3, instance4);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static SSLContext sslContext(Object instance) throws NoSuchAlgorithmException {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToSslContext(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (SSLContext) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static KeyManager[] keyManagers(Object instance) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToKeyManagers(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (KeyManager[]) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static TrustManager[] trustManagers(Object instance) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToTrustManagers(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (TrustManager[]) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 12 declares no checked exception, but a failure from its target still reaches request
     * unchanged through pass. A plain IOException is not among the security exceptions caught
     * there, so it propagates.
     */
    private static void connectSsl(Object instance1, Object instance2, int instance3) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeConnect(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2, instance3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 13. Its result is connected afterwards by connectSsl.
     */
    private static Socket createSocket(Object instance) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToSocket(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Socket) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static SSLSocketFactory socketFactory(Object instance) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToSocketFactory(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (SSLSocketFactory) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void setSslTimeout(Object instance1, int instance2) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectIntVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 16 is reached only when a TLS setup failure is being logged.
     */
    private static Integer boxPort(int instance) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 17. exchange calls it before inputOf and closes this stream last.
     */
    private static OutputStream outputOf(Object instance) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToOutputStream(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (OutputStream) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static InputStream inputOf(Object instance) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToInputStream(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 19 receives the PrintStream and the request string.
     */
    private static void println(Object instance1, Object instance2) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoArgsVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void flush(Object instance) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * A null from this target is what ends exchange's read loop.
     */
    private static String readLine(Object instance) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * The (int) cast makes the exact type (Object)int, which matches typeToInt.
     */
    private static int lengthOf(Object instance) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToInt(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static StringBuilder appendSeparator(Object instance1, Object instance2) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Called on every loop pass after the first line, but after the first link only the cached
     * site is read.
     */
    private static String separator() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgsString(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static StringBuilder appendText(Object instance1, Object instance2) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static String toText(Object  instance) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cells 27 to 34 are exchange's close steps. On failure each stream gets a suppressing close
     * and an addSuppressed call; a plain close is used when no body error was recorded, and a
     * normal close on success.
     */
    private static void closeInputSuppressing(Object instance) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void addSuppressedInput(Object instance1, Object instance2) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoArgsVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void closeInputPlain(Object instance) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void closeInputNormally(Object  instance) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void closeOutputSuppressing(Object instance) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void addSuppressedOutput(Object instance1, Object instance2) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoArgsVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void closeOutputPlain(Object instance) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void closeOutputNormally(Object instance) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 35 is separate from connectSsl's cell 12 even though both share typeConnect, so each
     * links to its own target.
     */
    private static void connectPlain(Object instance1, Object instance2, int instance3) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeConnect(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2, instance3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void setPlainTimeout(Object instance1, int instance2) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectIntVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cells 37 to 40 close the plain socket: with suppression on failure, plainly, or normally on
     * success.
     */
    private static void closeSocketSuppressing(Object instance) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void addSuppressedSocket(Object instance1, Object instance2) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoArgsVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance1, instance2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void closeSocketPlain(Object instance) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void closeSocketNormally(Object instance) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneArgVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is kept and rethrown on every use
    private static final class Linkage {
        /**
         * The 41 slots are indices 0 to 40. Cell 1 holds the bootstrap handle, and every other
         * index belongs to exactly one wrapper.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(41);
        /**
         * get returns value only when error is null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first result stored for a slot wins. A later thread's
         * result, whether success or failure, is discarded, and the stored one is returned
         * instead.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link is thrown again on every use instead of rerunning bootstrap.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, name, type and encoded string, in that order, so
         * arguments[2] is the MethodType the wrapper invokes with.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested type exactly because wrappers call
                // invokeExact. Both checks throw runtime exceptions, which the Throwable branch
                // wraps in BootstrapMethodError.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Takes the same arguments as site but treats arguments[2] as a Class. The bootstrap must
         * take a Lookup first and at least two parameters. Its result is converted to that class
         * through an identity handle, and a conversion failure is reported as
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError, returning a LinkageError cause as
         * it is. Otherwise the checks below run in order, with IncompatibleClassChangeError as the
         * default; for example, NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is unchecked and erased, so the throw rethrows any Throwable without
         * wrapping and without the compiler requiring a declaration. The RuntimeException return
         * type is never produced; it only lets callers write throw pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
