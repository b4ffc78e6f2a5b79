/*
 * Sends a text request to a host and port and returns the reply as one string, over TLS when the
 * shared useTls flag is set and over a plain socket otherwise. The TLS path turns Base64-decoded
 * bytes into a KeyStore, builds key and trust manager factories from that one store, initialises
 * an SSLContext and opens a socket from its factory. Both paths connect with a 30000 ms limit, set
 * a 30000 ms read limit and hand the socket to exchange, which writes the request, reads lines
 * until end of stream and closes its streams in try-with-resources order. Most library calls go
 * through private wrappers. On first use each wrapper links a call site through a bootstrap handle
 * and caches the site, or the linkage error, in one of 41 Linkage slots. sO turns a coded
 * descriptor into a class, method name and type and binds that target as a constant call site,
 * while rethrow and Linkage.pass let checked exceptions escape undeclared.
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
import java.security.GeneralSecurityException;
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
 * The only shared state is the useTls flag and the Linkage slot table, so concurrent sends share
 * only linked call sites, and each of those is written once and then only read.
 */
public class TlsTransport {
    /**
     * Used only on the TLS setup failure path, to record the target and the request before the
     * cause is wrapped.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TlsTransport.class);
    /**
     * Public and mutable: it is read once at the start of each send call, so changing it affects
     * every later call in the JVM.
     */
    public static boolean useTls = true;  // por defecto TLS activado

    /**
     * Returns the whole reply as lines joined by the separator from lineSeparator. The method
     * declares no exceptions, yet any failure, including IOExceptions from connecting or reading,
     * reaches the caller unchanged through rethrow, so callers must catch broadly to handle it.
     */
    public static String send(String host, int port, String request) {
        try {
            if (useTls) {
                try {
                    // The password comes first because both loadKeyStore and initKeyManagers take
                    // it. castObject links slot 0, and the cast to char[] throws
                    // ClassCastException if the linked target returns another type.
                    char[] pwd = (char[]) castObject(b$HttpUtil.j(""));

                    // 1) Cargar KeyStore (Base64 -> byte[])
                    byte[] keyStoreBytes = Base64.decodeBase64(b$HttpUtil.j(""));
                    // Wraps the decoded bytes in a stream so that loadKeyStore can read them the
                    // way it would read a file.
                    ByteArrayInputStream kis = new ByteArrayInputStream(keyStoreBytes);
                    // The store is created here and loaded next. A KeyStore cannot be queried
                    // before it is loaded, so the factory steps below must come after
                    // loadKeyStore.
                    KeyStore ks = newKeyStore(b$HttpUtil.j(""));
                    loadKeyStore(ks, kis, pwd);

                    // 2) KeyManagers
                    KeyManagerFactory kmf = newKeyManagerFactory(b$HttpUtil.j(""));
                    // Reuses the pwd array from the load step. The factory must be initialised
                    // before toKeyManagers reads from it in step 4.
                    initKeyManagers(kmf, ks, pwd);

                    // 3) TrustManagers (usamos el mismo KeyStore como truststore)
                    TrustManagerFactory tmf = newTrustManagerFactory(b$HttpUtil.j(""));
                    // Takes only the store, with no password, unlike the key manager step above.
                    initTrustManagers(tmf, ks);

                    // 4) SSLContext
                    SSLContext ctx = newSslContext(b$HttpUtil.j(""));
                    // The manager arrays are read only after both factories were initialised. The
                    // fourth argument is passed through as null.
                    initContext(ctx, (KeyManager[]) toKeyManagers(kmf), (TrustManager[]) toTrustManagers(tmf), null);

                    // 5) Socket TLS con timeout
                    SSLSocketFactory factory = socketFactory(ctx);
                    // The result is cast to SSLSocket, so createSocket must yield an SSL socket;
                    // it is created without an address and connected on the next line.
                    SSLSocket socket = (SSLSocket) createSocket(factory);
                    // The InetSocketAddress constructor resolves host at once. A host that cannot
                    // be resolved stays unresolved, and connect then fails instead of this line.
                    connect(socket, new InetSocketAddress(host, port), 30000);
                    // A second 30000 ms value is set on the connected socket before any data
                    // moves, bounding each blocking read in exchange.
                    setTimeout(socket, 30000);

                    // 6) Envío del mensaje y lectura de la respuesta
                    return exchange(socket, request);
                } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException |
                         UnrecoverableKeyException | KeyManagementException ex) {
                    // The host, the boxed port and the request are passed as format arguments. The
                    // next call logs the exception with its stack trace.
                    LOG.error(b$HttpUtil.j(""), new Object[]{host, boxInt(port), request});
                    LOG.error(b$HttpUtil.j(""), ex);
                    // Wrapping the five security exception types in one IOException gives callers
                    // one failure type. The outer catch then rethrows it undeclared.
                    throw new IOException(ex);
                }
            } else {
                // With TLS off, no key material is decoded or loaded. sendPlain opens and closes
                // its own socket.
                return sendPlain(host, port, request);
            }
        } catch (Throwable thrown) {
            // rethrow never returns. Its RuntimeException return type only lets this be written as
            // a throw, so the compiler sees that the method ends here.
            throw rethrow(thrown);
        }
    }

    /**
     * Writes message to the socket's output and reads the reply until end of stream. The input is
     * closed before the output, as nested try-with-resources would do. If a close fails after a
     * body failure, the close error is attached as suppressed, so the first error is the one that
     * propagates.
     */
    private static String exchange(Socket socket, String message) {
        try {
            // The output stream is opened first and therefore closed last.
            OutputStream out = outputOf(socket);
            // Records any failure from the input block, so an error from closing out becomes
            // suppressed instead of replacing it.
            Throwable outFailure = null;
            String response;
            try {
                try {
                    // The input is opened inside the output's scope, so it is always closed before
                    // out.
                    InputStream in = inputOf(socket);
                    // Set when the body throws, so the close path below knows to attach its own
                    // error to this one.
                    Throwable inFailure = null;
                    try {
                        try {
                            // Autoflush is on, and the charset name comes from b$HttpUtil.j. If
                            // that name is not supported, the constructor throws
                            // UnsupportedEncodingException before anything is written.
                            PrintStream printer = new PrintStream(out, true, b$HttpUtil.j(""));
                            write(printer, message);
                            // Flushing must come before the read loop. The loop blocks until the
                            // peer answers, and the peer can only answer once the request bytes
                            // have left the buffer.
                            flush(printer);
                            // The reply is always decoded as UTF-8, whatever charset the
                            // PrintStream used for writing.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                            StringBuilder builder = new StringBuilder();
                            String line;
                            // The loop ends only when readLine returns null, that is at end of
                            // stream. A peer that keeps the connection open and goes silent makes
                            // the read wait until the socket's read timeout throws.
                            while ((line = readLine(reader)) != null) {
                                // The separator goes before every line except the first. For lines
                                // A and B the result is A, separator, B, with no trailing
                                // separator, and an empty reply gives an empty string.
                                if (length(builder) > 0) {
                                    append(builder, lineSeparator());
                                }
                                appendLine(builder, line);
                            }
                            response = toStr(builder);
                        } catch (Throwable bodyError) {
                            // The body error is recorded and then rethrown unchanged.
                            inFailure = bodyError;
                            throw bodyError;
                        }
                    } catch (Throwable bodyError) {
                        // As in try-with-resources, a null stream is not closed.
                        if (in != null) {
                            if (inFailure != null) {
                                try {
                                    // Closing after a failure must not hide that failure. A close
                                    // error is therefore caught and added to inFailure through
                                    // addSuppressedInput.
                                    closeInputAfterFailure(in);
                                } catch (Throwable closeError) {
                                    addSuppressedInput(inFailure, closeError);
                                }
                            } else {
                                closeInput(in);
                            }
                        }
                        // The original body error continues outward, with any close error already
                        // attached.
                        throw bodyError;
                    }
                    if (in != null) {
                        // Normal path: the input is closed once the reply string is built and
                        // before the output is closed.
                        closeInputAtEnd(in);
                    }
                } catch (Throwable inputError) {
                    // Any failure from the input block, including an error from closing the input,
                    // is recorded so that the output close below is treated as secondary.
                    outFailure = inputError;
                    throw inputError;
                }
            } catch (Throwable inputError) {
                if (out != null) {
                    if (outFailure != null) {
                        try {
                            // Same rule as for the input: after a failure, a close error is caught
                            // and attached through addSuppressedOutput.
                            closeOutputAfterFailure(out);
                        } catch (Throwable closeError) {
                            addSuppressedOutput(outFailure, closeError);
                        }
                    } else {
                        closeOutput(out);
                    }
                }
                // The recorded error propagates after out has had its chance to close.
                throw inputError;
            }
            if (out != null) {
                // On success the output is closed last, in reverse of the opening order.
                closeOutputAtEnd(out);
            }
            // response is definitely assigned here, because every path without a value leaves by a
            // throw.
            return response;
        } catch (Throwable thrown) {
            // Undeclared rethrow, as in send, so exchange can pass IOExceptions up without
            // declaring them.
            throw rethrow(thrown);
        }
    }

    /**
     * Creates an unconnected Socket, connects it and sets its read timeout, both at 30000 ms, then
     * delegates to exchange. The socket is closed in try-with-resources style whether exchange
     * succeeds or fails.
     */
    private static String sendPlain(String host, int port, String message) {
        try {
            Socket socket = new Socket();
            // Holds the error from the send block, so a socket close error can be attached to it
            // instead of replacing it.
            Throwable failure = null;
            String response;
            try {
                try {
                    // Connecting is bounded to 30000 ms. A refused or unreachable address fails
                    // here, and the socket still goes through the close path below.
                    connectPlain(socket, new InetSocketAddress(host, port), 30000);
                    setSoTimeout(socket, 30000);
                    // exchange closes only its streams. The socket itself is closed by this
                    // method.
                    response = exchange(socket, message);
                } catch (Throwable sendError) {
                    failure = sendError;
                    throw sendError;
                }
            } catch (Throwable sendError) {
                if (failure != null) {
                    try {
                        // Closing after a failure; if this close throws, the error is attached to
                        // failure through addSuppressedSocket.
                        closeSocketAfterFailure(socket);
                    } catch (Throwable closeError) {
                        addSuppressedSocket(failure, closeError);
                    }
                } else {
                    closeSocket(socket);
                }
                // The original send error continues outward.
                throw sendError;
            }
            // The socket is closed only after the response has been fully read.
            closeSocketAtEnd(socket);
            return response;
        } catch (Throwable thrown) {
            // Undeclared rethrow of anything from the steps above.
            throw rethrow(thrown);
        }
    }

    // Descifra el descriptor del call site (clase, método y tipo) y enlaza el método destino
    private static Object sO(Object lookupObj, Object nameObj, Object typeObj, Object info) {
        // attempt becomes 2 as soon as the body starts. On failure, continue rechecks the loop
        // condition and leaves the loop, so each call makes exactly one attempt and any failure
        // ends in BootstrapMethodError.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                // The four accumulators start at zero and carry over from block to block, so the
                // value a character is combined with depends on every round run before it.
                int mixA = 0;
                int mixB = 0;
                int mixC = 0;
                int mixD = 0;
                int[] key = new int[4];
                char[] keyChars;
                // The name may arrive as a char[] or a String. When the cast fails, the catch
                // falls back to toCharArray.
                try {
                    keyChars = (char[]) nameObj;
                } catch (Exception exception) {
                    keyChars = ((String) nameObj).toCharArray();
                }
                // The key words come from the first eight chars of the name, with the odd char in
                // the high half: key[0] is chars[1] << 16 | chars[0]. A name shorter than eight
                // chars throws ArrayIndexOutOfBoundsException, which leads to the failure path.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                char[] data;
                try {
                    // If info is already a char[], it is decoded in place and the caller's array
                    // is overwritten. For a String, toCharArray works on a copy.
                    data = (char[]) info;
                } catch (Exception exception) {
                    data = ((String) info).toCharArray();
                }
                int len = data.length;
                for (int i0 = 0; i0 < len; i0++) {
                    // Another 48 rounds run before every eighth char, starting at index 0. A
                    // 20-char descriptor therefore runs rounds before chars 0, 8 and 16, 144
                    // rounds in total.
                    if (i0 % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            // Each round adds key[round % 4] plus the round number to a shifted
                            // xor of the partner accumulator. int additions wrap on overflow, as
                            // Java defines.
                            mixB += mixA + ((mixA << 6) ^ (mixA >> 8)) + (key[round % 4] + round);
                            mixA += mixB + ((mixB << 6) ^ (mixB >> 8)) + (key[round % 4] + round);
                            mixD += mixC + ((mixC << 6) ^ (mixC >> 8)) + (key[round % 4] + round);
                            mixC += mixD + ((mixD << 6) ^ (mixD >> 8)) + (key[round % 4] + round);
                        }
                    }
                    // Within each block of eight, positions 0, 2, 4 and 6 use the high 16 bits of
                    // mixA or mixC. Positions 1, 3, 5 and 7 use the low 16 bits of mixB or mixD,
                    // which the char cast keeps. For example, index 9 (9 % 8 = 1) is xored with
                    // the low half of mixB.
                    switch (i0 % 8) {
                        case 0: data[i0] = (char) (data[i0] ^ (mixA >> 16)); break;
                        case 1: data[i0] = (char) (data[i0] ^ mixB); break;
                        case 2: data[i0] = (char) (data[i0] ^ (mixC >> 16)); break;
                        case 3: data[i0] = (char) (data[i0] ^ mixD); break;
                        case 4: data[i0] = (char) (data[i0] ^ (mixA >> 16)); break;
                        case 5: data[i0] = (char) (data[i0] ^ mixB); break;
                        case 6: data[i0] = (char) (data[i0] ^ (mixC >> 16)); break;
                        case 7: data[i0] = (char) (data[i0] ^ mixD); break;
                    }
                }
                // Decoded layout: data[0] is an opcode, data[1] is the length of the class name,
                // and the class name starts at index 2. With data[1] = 5, the class name spans
                // indexes 2 to 6.
                String target = new String(data, 2, data[1]);
                Class<?> cls = Class.forName(target);
                // The length of the method name sits just after the class name, at data[1] + 2,
                // and the method name starts one char later. With data[1] = 5 and data[7] = 3, the
                // method name is data[8] to data[10].
                String methodName = new String(data, data[1] + 3, data[data[1] + 2]);
                // Everything after the method name is the method descriptor, resolved with this
                // class's loader. In the example it starts at 5 + 3 + 3 = 11 and runs to the end
                // of data.
                MethodType mt = MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), TlsTransport.class.getClassLoader());
                MethodHandle found;
                // 184 es el opcode de invokestatic
                switch (data[0]) {
                    // Opcode 184 binds a static method. Any other value binds a virtual one, whose
                    // handle takes the receiver as its first parameter.
                    case 184:
                        found = ((MethodHandles.Lookup) lookupObj).findStatic(cls, methodName, mt);
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookupObj).findVirtual(cls, methodName, mt);
                        break;
                }
                // asType adapts the found handle to the call site's type, adding casts or boxing.
                // If the two types cannot be adapted, it throws and the failure path is taken.
                handle = found.asType((MethodType) typeObj);
            } catch (Exception exception) {
                continue;
            }
            // A ConstantCallSite fixes its target, so each site resolves its descriptor only once.
            return new ConstantCallSite(handle);
        }
        // Reached only after the single attempt has failed.
        throw new BootstrapMethodError();
    }

    /**
     * The compiler infers T as an unchecked type at each call, so a checked exception leaves a
     * method that does not declare it. The unchecked cast never fails at run time.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T { throw (T) e; }
    /**
     * Caches the outcome of linking one call site: either the value or the LinkageError that
     * linking raised. A failed link is then replayed on every later call rather than linked again.
     */
    private static final class Linkage {
        /**
         * One slot per linked site, indexes 0 to 40. A null slot means that site has not been
         * linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(41);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet stores only into an empty slot. When threads race, the first stored result
         * wins, and every caller reads that same result back.
         */
        static Linkage keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }
        Object get() {
            // A cached failure is thrown again unchanged each time, so callers see the same
            // LinkageError on every call.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        /**
         * Invokes the bootstrap with lookup, name, type and info. The result is accepted only if
         * it is a CallSite whose target type equals args[2], the requested type. Errors pass
         * through unchanged, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) result = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) result = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) result = new NoSuchFieldError(error.getMessage());
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }
        /**
         * The same undeclared rethrow as rethrow, used by the wrappers so that checked and
         * unchecked exceptions from call-site targets leave unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Wrapper for slot 0, of type (Object) to Object; send casts its result to char[]. Like every
     * wrapper below, it links on first call, caches the site or the error with keep, then calls
     * the target through invokeExact.
     */
    private static Object castObject(Object arg0) {
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                // site has already checked the target type against objectToObjectType, so the
                // invokeExact below matches exactly.
                link = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(0, null, error);
            }
        }
        try {
            // The cast to Object gives the call the symbolic type (Object)Object that invokeExact
            // requires.
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 holds a static handle of this class with bootstrapType. Reflective failures are
     * mapped by Linkage.failure and cached, so every wrapper that needs the bootstrap afterwards
     * gets the same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(TlsTransport.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                link = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                link = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * Four Object parameters and an Object result, matching the lookup, name, type and info
     * arguments that site passes.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType objectToObjectType() {
        return MethodType.methodType(Object.class, Object.class);
    }

    /**
     * Slot 2, of type (Object, Object, char[]) to void. send calls it with the store, the byte
     * stream and pwd.
     */
    private static void loadKeyStore(Object arg0, Object arg1, char[] arg2) throws GeneralSecurityException {
        Linkage link = Linkage.cells.get(2);
        if (link == null) {
            try {
                link = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectCharsType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType voidObjectObjectCharsType() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class, char[].class);
    }

    /**
     * Slot 3. The site's return type is KeyStore, so the cast always matches the type checked when
     * linking.
     */
    private static KeyStore newKeyStore(Object arg0) throws GeneralSecurityException {
        Linkage link = Linkage.cells.get(3);
        if (link == null) {
            try {
                link = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToKeyStoreType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(3, null, error);
            }
        }
        try {
            return (KeyStore) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToKeyStoreType() {
        return MethodType.methodType(KeyStore.class, Object.class);
    }

    /**
     * Slot 4 shares the type used by slot 2 but is linked and cached separately. send passes the
     * factory, the store and pwd.
     */
    private static void initKeyManagers(Object arg0, Object arg1, char[] arg2) throws GeneralSecurityException {
        Linkage link = Linkage.cells.get(4);
        if (link == null) {
            try {
                link = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectCharsType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 5, returning a KeyManagerFactory. It is used only on the TLS path, before
     * initKeyManagers.
     */
    private static KeyManagerFactory newKeyManagerFactory(Object arg0) throws GeneralSecurityException {
        Linkage link = Linkage.cells.get(5);
        if (link == null) {
            try {
                link = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToKeyManagerFactoryType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(5, null, error);
            }
        }
        try {
            return (KeyManagerFactory) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToKeyManagerFactoryType() {
        return MethodType.methodType(KeyManagerFactory.class, Object.class);
    }

    /**
     * Slot 6, of type (Object, Object) to void. send passes the trust factory and the same store.
     */
    private static void initTrustManagers(Object arg0, Object arg1) throws GeneralSecurityException {
        Linkage link = Linkage.cells.get(6);
        if (link == null) {
            try {
                link = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType voidObjectObjectType() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class);
    }

    /**
     * Slot 7, returning the TrustManagerFactory that initTrustManagers then fills.
     */
    private static TrustManagerFactory newTrustManagerFactory(Object arg0) throws GeneralSecurityException {
        Linkage link = Linkage.cells.get(7);
        if (link == null) {
            try {
                link = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToTrustManagerFactoryType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(7, null, error);
            }
        }
        try {
            return (TrustManagerFactory) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToTrustManagerFactoryType() {
        return MethodType.methodType(TrustManagerFactory.class, Object.class);
    }

    /**
     * Slot 8 takes typed manager arrays plus a fourth Object, which send passes as null.
     */
    private static void initContext(Object arg0, KeyManager[] arg1, TrustManager[] arg2, Object arg3) throws GeneralSecurityException {
        Linkage link = Linkage.cells.get(8);
        if (link == null) {
            try {
                link = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", initContextType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType initContextType() {
        return MethodType.methodType(Void.TYPE, Object.class, KeyManager[].class, TrustManager[].class, Object.class);
    }

    /**
     * Slot 9. It must run before initContext, which receives the context it returns.
     */
    private static SSLContext newSslContext(Object arg0) throws GeneralSecurityException {
        Linkage link = Linkage.cells.get(9);
        if (link == null) {
            try {
                link = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToSslContextType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(9, null, error);
            }
        }
        try {
            return (SSLContext) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToSslContextType() {
        return MethodType.methodType(SSLContext.class, Object.class);
    }

    /**
     * Slot 10, returning Object; send casts the result to KeyManager[] and throws
     * ClassCastException if the target returns another type.
     */
    private static Object toKeyManagers(Object arg0) {
        Linkage link = Linkage.cells.get(10);
        if (link == null) {
            try {
                link = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 11, with the same contract as slot 10; send casts the result to TrustManager[].
     */
    private static Object toTrustManagers(Object arg0) {
        Linkage link = Linkage.cells.get(11);
        if (link == null) {
            try {
                link = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 12, used on the TLS path with the socket, the address and a 30000 ms limit.
     */
    private static void connect(Object arg0, Object arg1, int arg2) {
        Linkage link = Linkage.cells.get(12);
        if (link == null) {
            try {
                link = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectIntType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType voidObjectObjectIntType() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class, Integer.TYPE);
    }

    /**
     * Slot 13. The declared result is Socket, and send narrows it further to SSLSocket.
     */
    private static Socket createSocket(Object arg0) {
        Linkage link = Linkage.cells.get(13);
        if (link == null) {
            try {
                link = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToSocketType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Socket) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToSocketType() {
        return MethodType.methodType(Socket.class, Object.class);
    }

    /**
     * Slot 14; it is called after initContext, on the context that was initialised.
     */
    private static SSLSocketFactory socketFactory(Object arg0) {
        Linkage link = Linkage.cells.get(14);
        if (link == null) {
            try {
                link = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToSslSocketFactoryType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(14, null, error);
            }
        }
        try {
            return (SSLSocketFactory) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToSslSocketFactoryType() {
        return MethodType.methodType(SSLSocketFactory.class, Object.class);
    }

    /**
     * Slot 15, of type (Object, int) to void; send passes 30000 after connecting.
     */
    private static void setTimeout(Object arg0, int arg1) {
        Linkage link = Linkage.cells.get(15);
        if (link == null) {
            try {
                link = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType voidObjectIntType() {
        return MethodType.methodType(Void.TYPE, Object.class, Integer.TYPE);
    }

    /**
     * Slot 16 returns an Integer so that the port can go into the Object[] of log arguments.
     */
    private static Integer boxInt(int arg0) {
        Linkage link = Linkage.cells.get(16);
        if (link == null) {
            try {
                link = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType intToIntegerType() {
        return MethodType.methodType(Integer.class, Integer.TYPE);
    }

    /**
     * Slot 17; exchange calls it first, so this stream is the last one closed.
     */
    private static OutputStream outputOf(Object arg0) {
        Linkage link = Linkage.cells.get(17);
        if (link == null) {
            try {
                link = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToOutputStreamType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(17, null, error);
            }
        }
        try {
            return (OutputStream) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToOutputStreamType() {
        return MethodType.methodType(OutputStream.class, Object.class);
    }

    /**
     * Slot 18; exchange calls it inside the output's scope.
     */
    private static InputStream inputOf(Object arg0) {
        Linkage link = Linkage.cells.get(18);
        if (link == null) {
            try {
                link = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToInputStreamType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(18, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToInputStreamType() {
        return MethodType.methodType(InputStream.class, Object.class);
    }

    /**
     * Slot 19, which exchange calls with the PrintStream and the message.
     */
    private static void write(Object arg0, Object arg1) {
        Linkage link = Linkage.cells.get(19);
        if (link == null) {
            try {
                link = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 20 takes a single argument and returns nothing. exchange calls it right after write and
     * before reading begins.
     */
    private static void flush(Object arg0) {
        Linkage link = Linkage.cells.get(20);
        if (link == null) {
            try {
                link = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType voidObjectType() {
        return MethodType.methodType(Void.TYPE, Object.class);
    }

    /**
     * Slot 21. A null result ends the read loop in exchange.
     */
    private static String readLine(Object arg0) {
        Linkage link = Linkage.cells.get(21);
        if (link == null) {
            try {
                link = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToStringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Slot 22 returns a primitive int. exchange uses it to decide whether a separator goes before
     * the next line.
     */
    private static int length(Object arg0) {
        Linkage link = Linkage.cells.get(22);
        if (link == null) {
            try {
                link = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(22, null, error);
            }
        }
        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToIntType() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }

    /**
     * Slot 23; exchange uses it to add the separator and ignores the returned builder.
     */
    private static StringBuilder append(Object arg0, Object arg1) {
        Linkage link = Linkage.cells.get(23);
        if (link == null) {
            try {
                link = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectToStringBuilderType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectObjectToStringBuilderType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    /**
     * Slot 24 takes no arguments. It supplies the separator placed between reply lines.
     */
    private static String lineSeparator() {
        Linkage link = Linkage.cells.get(24);
        if (link == null) {
            try {
                link = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgToStringType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType noArgToStringType() {
        return MethodType.methodType(String.class);
    }

    /**
     * Slot 25 has the same type as slot 23 but is linked separately; exchange uses it to add each
     * line.
     */
    private static StringBuilder appendLine(Object arg0, Object arg1) {
        Linkage link = Linkage.cells.get(25);
        if (link == null) {
            try {
                link = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectToStringBuilderType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 26 turns the builder into the final reply string.
     */
    private static String toStr(Object arg0) {
        Linkage link = Linkage.cells.get(26);
        if (link == null) {
            try {
                link = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 27, used only when the body failed and a close error must not hide that failure.
     */
    private static void closeInputAfterFailure(Object arg0) {
        Linkage link = Linkage.cells.get(27);
        if (link == null) {
            try {
                link = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 28, called with the body error and the close error, in that order.
     */
    private static void addSuppressedInput(Object arg0, Object arg1) {
        Linkage link = Linkage.cells.get(28);
        if (link == null) {
            try {
                link = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 29, used on the close path after a catch when no body failure was recorded.
     */
    private static void closeInput(Object arg0) {
        Linkage link = Linkage.cells.get(29);
        if (link == null) {
            try {
                link = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 30, the input close on the success path.
     */
    private static void closeInputAtEnd(Object arg0) {
        Linkage link = Linkage.cells.get(30);
        if (link == null) {
            try {
                link = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 31, the output close after a recorded failure.
     */
    private static void closeOutputAfterFailure(Object arg0) {
        Linkage link = Linkage.cells.get(31);
        if (link == null) {
            try {
                link = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 32, which attaches an output close error to the recorded failure.
     */
    private static void addSuppressedOutput(Object arg0, Object arg1) {
        Linkage link = Linkage.cells.get(32);
        if (link == null) {
            try {
                link = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(32, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 33, the output close on a catch path with no recorded failure.
     */
    private static void closeOutput(Object arg0) {
        Linkage link = Linkage.cells.get(33);
        if (link == null) {
            try {
                link = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 34, the output close on the success path, after the input is closed.
     */
    private static void closeOutputAtEnd(Object arg0) {
        Linkage link = Linkage.cells.get(34);
        if (link == null) {
            try {
                link = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 35 has the same type as slot 12 but its own slot; sendPlain uses it with a 30000 ms
     * limit.
     */
    private static void connectPlain(Object arg0, Object arg1, int arg2) {
        Linkage link = Linkage.cells.get(35);
        if (link == null) {
            try {
                link = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectIntType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(35, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 36, used by sendPlain after connecting, with 30000.
     */
    private static void setSoTimeout(Object arg0, int arg1) {
        Linkage link = Linkage.cells.get(36);
        if (link == null) {
            try {
                link = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 37, which closes the plain socket after a send failure.
     */
    private static void closeSocketAfterFailure(Object arg0) {
        Linkage link = Linkage.cells.get(37);
        if (link == null) {
            try {
                link = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(37, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 38 attaches a socket close error to the send failure.
     */
    private static void addSuppressedSocket(Object arg0, Object arg1) {
        Linkage link = Linkage.cells.get(38);
        if (link == null) {
            try {
                link = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 39, the socket close on a catch path with no recorded failure.
     */
    private static void closeSocket(Object arg0) {
        Linkage link = Linkage.cells.get(39);
        if (link == null) {
            try {
                link = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 40, the last index in the 41-slot table, closes the plain socket after a successful
     * exchange.
     */
    private static void closeSocketAtEnd(Object arg0) {
        Linkage link = Linkage.cells.get(40);
        if (link == null) {
            try {
                link = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                link = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

}
