/*
 * Sends three string values to an HTTP endpoint in a body split by a generated boundary, and
 * returns the response text; any status other than 200 raises a RuntimeException. The endpoint is
 * either a URL set on the instance or an address built on each call from static template parts
 * that are filled in when the class initializes. Nearly every library call on the send path goes
 * through a private site$ method. That method links its target on first use by running the
 * bootstrap En on a descriptor, then caches the linked call site, or the linkage error, in its own
 * cell of Linkage$. Later calls reuse that cell, so the first linking outcome, success or failure,
 * holds for as long as the class is loaded.
 */
package es.zensavia.transport.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.slf4j.LoggerFactory;

/**
 * Each instance holds an optional override address and its own HostnameVerifier. The static fields
 * are shared by all instances and are filled once during class initialization.
 */
public class a {
    /**
     * First of the three values given to the template call when no override address is set. It is
     * assigned only in the static initializer.
     */
    private static String urlPart1;
    /**
     * Public and non-final, so code outside this class can replace it. The send method reads it
     * again on every call, so a change affects the next request built from the template.
     */
    public static String a_2;
    /**
     * Third of the template values, read together with urlPart1 and a_2 each time an address is
     * built.
     */
    private static String urlPart3;
    /**
     * Passed with the three parts to site$0, whose String result becomes the request address. It
     * is ignored whenever url is non-null.
     */
    private static String urlTemplate;
    /**
     * Override address. Null means the template path is used. It is read fresh on every send and
     * can be read from outside the class body through access$000.
     */
    private String url;
    /**
     * Set to true during class initialization and only read afterwards in this class. While it is
     * true, HTTPS connections get hostnameVerifier installed; plain HTTP connections are left as
     * they are.
     */
    private static boolean useHostnameVerifier;
    /**
     * The encoding name used for the request writer and for reading the response; it is also
     * written into each body part. It must be a name OutputStreamWriter accepts, or the writer
     * constructor throws UnsupportedEncodingException before any body is written.
     */
    private static String charset;
    /**
     * Created once per instance with this instance as its argument. It is installed only on HTTPS
     * connections, and only while useHostnameVerifier is true.
     */
    private final HostnameVerifier hostnameVerifier = new a$1(this);

    static {
        LoggerFactory.getLogger(a.class);
        // All string constants come from a$a.s at class initialization. If that throws, class
        // initialization fails, and every later use of the class fails with NoClassDefFoundError.
        urlPart1 = a$a.s("");
        a_2 = a$a.s("");
        urlPart3 = a$a.s("");
        urlTemplate = a$a.s("");
        useHostnameVerifier = true;
        charset = a$a.s("");
    }

    /**
     * Fija una URL que sustituye a la construida a partir de la plantilla.
     */
    public final void a(String url) {
        // There is no validation: the value is used verbatim as the address on the next send.
        // Passing null goes back to the template-built address.
        this.url = url;
    }

    /**
     * Envía los tres valores al servidor y devuelve el cuerpo de la respuesta.
     * Lanza RuntimeException si el código de respuesta no es 200.
     */
    public final String a(String encryptedData, String pseudonym, String clientHash) throws IOException {
        // The whole body runs inside a catch of Throwable that hands the throwable to rethrow$. As
        // a result, IOException, RuntimeException and errors leave this method as they were
        // thrown, never wrapped.
        try {
            // The override wins whenever it is non-null, even if it is empty or malformed, in
            // which case the URL constructor below throws MalformedURLException. Otherwise the
            // template and the three parts, packed into an Object array, go through site$0.
            String address = this.url != null ? this.url : site$0(urlTemplate, new Object[]{urlPart1, a_2, urlPart3});
            // The boundary is a String that site$1 makes from the long returned by site$2,
            // evaluated on every call. The same value is used in the connection header call and in
            // every boundary line of the body, so the two always agree within one request.
            String boundary = site$1(site$2());
            // lineEnd ends every body line, including the empty line written between each part's
            // header lines and its value.
            String lineEnd = a$a.s("");
            URL endpoint;
            // site$3 turns the URL into a URLConnection. The cast to HttpURLConnection throws
            // ClassCastException for any other kind of connection, and the outer catch rethrows
            // that unchanged.
            HttpURLConnection connection = (HttpURLConnection) site$3(endpoint = new URL(address));
            // The finally attached to this try passes the connection to site$80 on every exit: a
            // normal return, a non-200 status, or any throwable from writing or reading.
            try {
                // The instanceof check keeps the verifier off plain HTTP connections, which have
                // no HttpsURLConnection methods to receive it.
                if (useHostnameVerifier && connection instanceof HttpsURLConnection) {
                    site$4((HttpsURLConnection) connection, hostnameVerifier);
                }
                // site$5, site$6 and site$7 each take the connection and a boolean, here false,
                // false and true. They share the call-site type type$6, but each has its own cell
                // and descriptor, so each links to its own target.
                site$5(connection, false);
                site$6(connection, false);
                site$7(connection, true);
                // Three arguments reach site$8: the connection, a fixed string, and a string made
                // from a StringBuilder seeded with fixed text and extended with the boundary. This
                // hands the boundary to the connection before any body byte is written.
                site$8(connection, a$a.s(""),
                        site$9(site$10(new StringBuilder(a$a.s("")),
                        boundary)));
                // The output stream is obtained only after all the connection calls above. The
                // writer wrapped around it and the stream itself are cleaned up in reverse order
                // of creation.
                OutputStream stream = site$11(connection);
                // streamError records a throwable from the writer block, so a failure in the
                // stream cleanup is attached to it instead of replacing it.
                Throwable streamError = null;
                try {
                    try {
                        // With autoflush on, PrintWriter flushes after println, printf and format.
                        // The writer encodes all text with charset, so the charset named inside
                        // the body matches the bytes actually sent.
                        PrintWriter writer = new PrintWriter(new OutputStreamWriter(stream, charset), true);
                        // Set only when the body-writing block throws. It tells the cleanup
                        // handler below whether a primary failure already exists.
                        Throwable writerError = null;
                        try {
                            try {
                                // First part. The opening line is built from fixed text plus the
                                // boundary and is followed by lineEnd. Each of the three parts has
                                // the same header shape: a boundary line, a fixed line, a line
                                // ending in charset, and an empty line before the value.
                                site$12(site$13(writer, site$14(site$15(new StringBuilder(a$a.s("")), boundary))),
                                        lineEnd);
                                // Second header line of the first part. It is a fixed string
                                // followed by lineEnd, passed through two PrintWriter-returning
                                // calls.
                                site$16(site$17(writer,
                                        a$a.s("")),
                                        lineEnd);
                                // The header line that carries charset. It is built from a
                                // StringBuilder seeded with fixed text, extended with charset, and
                                // turned into a String before it reaches the writer.
                                site$18(site$19(writer,
                                        site$20(site$21(new StringBuilder(a$a.s("")),
                                        charset))), lineEnd);
                                // This bare lineEnd leaves an empty line between the part's header
                                // lines and its value.
                                site$22(writer, lineEnd);
                                // The pseudonym goes first, followed by lineEnd, then a
                                // one-argument call on the resulting writer. In the body the
                                // values appear in this order: pseudonym, clientHash,
                                // encryptedData.
                                site$23(site$24(site$25(writer, pseudonym), lineEnd));
                                // The second part opens with the same boundary line shape. Its
                                // fixed texts come from their own a$a.s calls, so each part's
                                // header lines can differ.
                                site$26(site$27(writer, site$28(site$29(new StringBuilder(a$a.s("")), boundary))),
                                        lineEnd);
                                site$30(site$31(writer,
                                        a$a.s("")),
                                        lineEnd);
                                // The charset line of the second part, built the same way as in
                                // the first part but through different cells.
                                site$32(site$33(writer,
                                        site$34(site$35(new StringBuilder(a$a.s("")),
                                        charset))), lineEnd);
                                site$36(writer, lineEnd);
                                // clientHash is written with the same call shape as pseudonym: the
                                // value, then lineEnd, then a one-argument call on the writer.
                                site$37(site$38(site$39(writer, clientHash), lineEnd));
                                // The third part starts, again with a boundary line, before the
                                // value passed in as encryptedData.
                                site$40(site$41(writer, site$42(site$43(new StringBuilder(a$a.s("")), boundary))),
                                        lineEnd);
                                site$44(site$45(writer,
                                        a$a.s("")),
                                        lineEnd);
                                site$46(site$47(writer,
                                        site$48(site$49(new StringBuilder(a$a.s("")),
                                        charset))), lineEnd);
                                // Unlike the first two parts, the empty line here is followed by a
                                // one-argument call on the writer before the value is written.
                                site$50(site$51(writer, lineEnd));
                                // encryptedData goes through a void two-argument call. It is the
                                // only value whose call does not also take lineEnd.
                                site$52(writer, encryptedData);
                                // lineEnd ends the value, and the writer again goes through a
                                // one-argument call.
                                site$53(site$54(writer, lineEnd));
                                // The closing line puts the boundary between two fixed strings, so
                                // it differs from the opening boundary lines by its trailing text.
                                site$55(site$56(writer,
                                        site$57(site$58(site$59(new StringBuilder(a$a.s("")), boundary),
                                        a$a.s("")))), lineEnd);
                                // Two one-argument calls on the writer end the normal writing
                                // path. Cleanup of the writer follows after the try.
                                site$60(writer);
                                site$61(writer);
                            } catch (Throwable thrown) {
                                // The throwable is stored in writerError before it is rethrown, so
                                // the enclosing handler knows the body itself failed.
                                Throwable rethrown = thrown;
                                writerError = thrown;
                                throw rethrown;
                            }
                        } catch (Throwable thrown) {
                            // If the body failed, any throwable from the cleanup call on the
                            // writer goes to site$63 together with the first failure, and the
                            // first failure is what leaves. This follows the shape of a
                            // try-with-resources block.
                            if (writerError != null) {
                                try {
                                    site$62(writer);
                                } catch (Throwable suppressed) {
                                    site$63(writerError, suppressed);
                                }
                            } else {
                                // If the block failed without writerError being set, the cleanup
                                // call runs unguarded, and any throwable from it replaces the
                                // original.
                                site$64(writer);
                            }
                            throw thrown;
                        }
                        // On the normal path the writer's cleanup call happens here, before the
                        // stream's, matching creation in reverse order.
                        site$65(writer);
                    } catch (Throwable thrown) {
                        Throwable rethrown = thrown;
                        // Recording the failure here lets the stream cleanup attach its own
                        // throwable to it through site$67.
                        streamError = thrown;
                        throw rethrown;
                    }
                } catch (Throwable thrown) {
                    // Like try-with-resources, cleanup is skipped when the stream is null.
                    if (stream != null) {
                        if (streamError != null) {
                            try {
                                site$66(stream);
                            } catch (Throwable suppressed) {
                                // A throwable from the stream cleanup is passed with streamError
                                // to site$67, so the failure from writing the body stays the one
                                // that propagates.
                                site$67(streamError, suppressed);
                            }
                        } else {
                            site$68(stream);
                        }
                    }
                    throw thrown;
                }
                if (stream != null) {
                    // Normal-path cleanup of the stream runs only after the writer's cleanup has
                    // completed.
                    site$69(stream);
                }
                // The status is read before the response body. If reading it throws, nothing is
                // read and the finally still hands the connection to site$80.
                int status = site$70(connection);
                // The response stream comes from a single-argument call on the connection that
                // returns an InputStream.
                InputStream input = site$71(connection);
                Throwable inputError = null;
                String response;
                try {
                    try {
                        // IOUtils.toString reads the whole stream into memory and decodes it with
                        // the same charset used for the request. A large response is therefore
                        // held completely in one String.
                        response = IOUtils.toString(input, charset);
                    } catch (Throwable thrown) {
                        Throwable rethrown = thrown;
                        // Stored so that a failure in the input cleanup can be attached to the
                        // read failure instead of replacing it.
                        inputError = thrown;
                        throw rethrown;
                    }
                } catch (Throwable thrown) {
                    if (input != null) {
                        if (inputError != null) {
                            try {
                                site$72(input);
                            } catch (Throwable suppressed) {
                                // A throwable from cleaning up the input goes to site$73 along
                                // with the read failure, which stays the one rethrown.
                                site$73(inputError, suppressed);
                            }
                        } else {
                            site$74(input);
                        }
                    }
                    throw thrown;
                }
                if (input != null) {
                    // Normal-path cleanup of the input stream. It runs after the text has been
                    // read and before the status is checked.
                    site$75(input);
                }
                // Any status except 200 counts as a failure, including other 2xx codes such as 201
                // or 204, and the body already read is dropped. The message joins fixed text, the
                // address and the code; for a 500 from the template address, the address and 500
                // both appear in it.
                if (status != 200) {
                    throw new RuntimeException(site$76(site$77(site$78(site$79(new StringBuilder(a$a.s("")),
                            address), a$a.s("")), status)));
                }
                // The response text is returned only for status 200. The finally still passes the
                // connection to site$80 before the caller receives the result.
                return response;
            } finally {
                // This runs after the return value is computed and after any throwable from the
                // body, so it must not depend on the stream or input still being open.
                site$80(connection);
            }
        } catch (Throwable thrown) {
            // rethrow$ never returns; the throw keyword only satisfies the language's rule that
            // every path ends in a return or a throw. Its type parameter is inferred as
            // RuntimeException, so checked throwables pass out without being declared.
            throw rethrow$(thrown);
        }
    }

    /**
     * A static accessor that returns an instance's private url. Being package-private, it lets
     * code in other classes of this package read the field.
     */
    static String access$000(a instance) {
        return instance.url;
    }

    /**
     * Método de arranque de las llamadas dinámicas: descifra el descriptor
     * recibido y enlaza el método destino.
     */
    private static Object En(Object lookup, Object name, Object type, Object encoded) {
        char[] unusedChars = null;
        int unusedFirst = 0;
        int unusedSecond = 0;
        Object unusedObject = null;
        // attempt is set to 2 at the start of the first pass, so the outer while runs at most
        // once. A successful link returns from inside the loop. Any Exception leaves through
        // continue, which ends the loop and reaches the BootstrapMethodError below.
        int attempt = 0;
        Exception failure = null;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int state0 = 0;
                int state1 = 0;
                int state2 = 0;
                int state3 = 0;
                // key holds four 32-bit words taken from the first eight chars of name. All later
                // mixing rounds draw on these words.
                int[] key = new int[4];
                int keyConverted = 0;
                Exception keyError = null;
                char[] keyChars;
                // name may arrive as a char[] or as a String. The cast is tried first; if it
                // throws ClassCastException, keyConverted is already non-zero, so the next pass
                // uses the String path instead.
                while (true) {
                    if (keyConverted != 0) {
                        Exception ignored = keyError;
                        keyChars = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        keyConverted = 2;
                        keyChars = (char[]) name;
                    } catch (Exception castError) {
                        keyError = castError;
                        continue;
                    }
                    break;
                }
                // Each word packs two chars, with the odd-indexed char in the high 16 bits. For
                // example, 'a' (0x61) at index 0 and 'b' (0x62) at index 1 give key[0] =
                // 0x00620061. name needs at least eight chars; a shorter one causes an index error
                // that ends in BootstrapMethodError.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                int dataConverted = 0;
                Exception dataError = null;
                char[] data;
                // This uses the same cast-then-String fallback as for name. A char[] argument is
                // transformed in place, while a String is first copied by toCharArray, so the
                // caller's String is never changed.
                while (true) {
                    if (dataConverted != 0) {
                        Exception ignored = dataError;
                        data = ((String) encoded).toCharArray();
                        break;
                    }
                    try {
                        dataConverted += 2;
                        data = (char[]) encoded;
                    } catch (Exception castError) {
                        dataError = castError;
                        continue;
                    }
                    break;
                }
                int length = data.length;
                // The transform works on blocks of eight chars. The four state words carry over
                // from one block to the next, so each block's values depend on all the mixing done
                // before it.
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        // Before each block, 48 rounds mix the state. Each round adds a shifted
                        // copy of one word plus key[round % 4] plus the round number into the next
                        // word; round 5, for example, adds key[1] + 5. All of this is int
                        // arithmetic that wraps on overflow.
                        for (int round = 0; round <= 47; round++) {
                            // The words mix in two independent pairs, state0 with state1 and
                            // state2 with state3. The two pairs share the key and round numbers
                            // but never read each other.
                            state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
                            state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
                            state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
                            state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Block positions 0 and 4 use the high 16 bits of state0, and positions 2 and
                    // 6 use the high 16 bits of state2. Positions 1, 5 and 3, 7 use the low 16
                    // bits of state1 and state3, since the char cast keeps only those bits.
                    // Because each char is XORed, running the same transform again with the same
                    // key restores the input.
                    switch (index % 8) {
                        case 0:
                            data[index] = (char) (state0 >> 16 ^ data[index]);
                            break;
                        case 1:
                            data[index] = (char) (state1 ^ data[index]);
                            break;
                        case 2:
                            data[index] = (char) (state2 >> 16 ^ data[index]);
                            break;
                        case 3:
                            data[index] = (char) (state3 ^ data[index]);
                            break;
                        case 4:
                            data[index] = (char) (state0 >> 16 ^ data[index]);
                            break;
                        case 5:
                            data[index] = (char) (state1 ^ data[index]);
                            break;
                        case 6:
                            data[index] = (char) (state2 >> 16 ^ data[index]);
                            break;
                        case 7:
                            data[index] = (char) (state3 ^ data[index]);
                            break;
                        default:
                            break;
                    }
                }
                // After the transform, data[1] is the length of the owner class name, which starts
                // at index 2. The one-argument Class.forName resolves it with this class's
                // defining loader.
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle found;
                // data[0] selects the kind of lookup. The invokestatic opcode value selects
                // findStatic. Any other value selects findVirtual, which makes the receiver the
                // first parameter of the handle.
                switch (data[0]) {
                    // invokestatic
                    case '\u00b8':
                        // Example layout with an owner name of length 5: the class name is at
                        // 2..6, and the char at 7 holds the method name length, say 3, so the name
                        // spans 8..10. The method descriptor then runs from 11 to the end and is
                        // parsed with this class's loader.
                        found = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), a.class.getClassLoader()));
                        break;
                    default:
                        // The virtual branch reads the same layout, so a descriptor for an
                        // instance method has no receiver in its parameter list; findVirtual adds
                        // the receiver itself.
                        found = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), a.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the type the call site asks for, for example
                // by casting arguments typed Object to the receiver class. A type that cannot be
                // adapted throws WrongMethodTypeException, which ends in BootstrapMethodError.
                handle = found.asType((MethodType) type);
            } catch (Exception error) {
                // Only Exceptions are caught here. An Error raised during class loading or lookup,
                // such as NoClassDefFoundError, leaves En directly.
                failure = error;
                continue;
            }
            // A ConstantCallSite fixes its target, so a linked call is never rebound for the life
            // of the class.
            return new ConstantCallSite(handle);
        }
        Exception last = failure;
        // Reached only when the single pass ended with a caught Exception. The caller receives a
        // new BootstrapMethodError.
        throw new BootstrapMethodError();
    }

    /**
     * Throws its argument unchanged through an unchecked cast to T. Because of erasure the cast
     * does nothing at run time, so checked throwables escape without a wrapper. The declared
     * return type lets callers write throw rethrow$(x).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links lazily. Cell 0 is read; if it is empty, Linkage$.site runs the bootstrap with this
     * class's lookup, the call-site type type$1 and a descriptor, and keep stores the result. A
     * LinkageError from linking, which includes the BootstrapMethodError that Linkage$.site
     * raises, is stored instead, so every later call rethrows it without trying again.
     */
    private static String site$0(Object p0, Object[] p1) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // Only LinkageError is cached. Any other Error thrown while linking leaves the
                // cell empty, so the next call tries to link again.
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static type to match the target type exactly.
            // Arguments typed Object and Object[] plus the cast to String give
            // (Object,Object[])String, which is type$1. Changing a parameter's declared type or
            // the cast makes the call throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw without wrapping it, so a checked exception
            // from the target reaches the send method as itself.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Finds a static method of this class with type (Object,Object,Object,Object)Object, the shape
     * of En, and caches it in cell 1. Every site$ method uses this one handle as its bootstrap.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(a.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // Linkage$.failure turns the lookup failure into a matching LinkageError, which is
                // cached. Every later link then fails the same way without repeating the lookup.
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        // get rethrows a cached error. That error is a LinkageError, so the site$ method that
        // called this one catches it and stores it in its own cell as well.
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        // These four Object parameters and the Object result match En's declared signature. That
        // match is what lets the lookup in handle$0 find it.
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType type$1() {
        // The call-site type of site$0, with two parameters and a String result, matching the
        // static types that site$0 passes to invokeExact.
        Class<?>[] parameters = {Object.class, Object[].class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Takes a long and returns a String. Together with site$2 it produces the boundary. It uses
     * cell 2.
     */
    private static String site$1(long p0) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            // The argument stays a primitive long, so type$2 must declare long.class and not
            // Long.class for invokeExact to match.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Takes no arguments and returns a long. The cast of the invokeExact result to long makes the
     * symbolic type ()long, which equals type$3. It uses cell 3.
     */
    private static long site$2() {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Takes the URL as an Object and returns a URLConnection. The asType step in En adapts the
     * Object argument to the parameter type the target declares. It uses cell 4.
     */
    private static URLConnection site$3(Object p0) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            // The cast to URLConnection is part of the exact type. A cast to HttpURLConnection
            // here would no longer match type$4.
            return (URLConnection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(URLConnection.class, parameters);
    }

    /**
     * Receives the HTTPS connection and the verifier, both typed Object, and returns nothing, as
     * type$5 declares. It uses cell 5.
     */
    private static void site$4(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * First of the three calls that take the connection and a boolean. It uses cell 6.
     */
    private static void site$5(Object p0, boolean p1) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {Object.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Shares type$6 with site$5 but has its own cell, 7. Cells belong to call sites, not to types.
     */
    private static void site$6(Object p0, boolean p1) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Third connection-and-boolean call, the one given true in the send method. It uses cell 8.
     */
    private static void site$7(Object p0, boolean p1) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Three Object arguments, no result. It carries the connection, a fixed string and the
     * boundary string. It uses cell 9.
     */
    private static void site$8(Object p0, Object p1, Object p2) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Three Object parameters and void. Here it is used only for the three-argument connection
     * call.
     */
    private static MethodType type$7() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Turns the StringBuilder chain into the String given to site$8. It uses cell 10 and type$8.
     */
    private static String site$9(Object p0) {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Takes a StringBuilder and the boundary and returns a StringBuilder, which site$9 then turns
     * into a String. It uses cell 11.
     */
    private static StringBuilder site$10(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Returns the OutputStream the body is written to. It is called exactly once per send and uses
     * cell 12.
     */
    private static OutputStream site$11(Object p0) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (OutputStream) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$10() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(OutputStream.class, parameters);
    }

    /**
     * Takes a PrintWriter and lineEnd and returns a PrintWriter. It ends the first boundary line
     * and uses cell 13.
     */
    private static PrintWriter site$12(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(13, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$11() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(PrintWriter.class, parameters);
    }

    /**
     * Writes the first boundary string to the writer and returns a PrintWriter, which site$12
     * receives directly. It uses cell 14.
     */
    private static PrintWriter site$13(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage$.keep(14,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Turns the first boundary builder into a String. It uses cell 15.
     */
    private static String site$14(Object p0) {
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage$.keep(15,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Adds the boundary to the first part's StringBuilder, seeded with fixed text. It uses cell
     * 16.
     */
    private static StringBuilder site$15(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage$.keep(16,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Ends the first part's fixed header line with lineEnd. It uses cell 17.
     */
    private static PrintWriter site$16(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage$.keep(17,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes the fixed header text of the first part to the writer. It uses cell 18.
     */
    private static PrintWriter site$17(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage$.keep(18,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(18, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Ends the first part's charset line with lineEnd. It uses cell 19.
     */
    private static PrintWriter site$18(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage$.keep(19,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(19, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Takes the writer and the charset line as a String and returns a PrintWriter for site$18. It
     * uses cell 20.
     */
    private static PrintWriter site$19(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage$.keep(20,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(20, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Turns the first part's charset builder into a String. It uses cell 21.
     */
    private static String site$20(Object p0) {
        Linkage$ linked = Linkage$.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage$.keep(21,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Takes the first part's builder and charset and returns a StringBuilder. It uses cell 22.
     */
    private static StringBuilder site$21(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage$.keep(22,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(22, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Writes the bare lineEnd that ends the first part's headers. It uses cell 23.
     */
    private static PrintWriter site$22(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage$.keep(23,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(23, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * A one-argument void call, made on the writer after the pseudonym line. It uses cell 24 and
     * type$12.
     */
    private static void site$23(Object p0) {
        Linkage$ linked = Linkage$.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage$.keep(24,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Adds lineEnd after the pseudonym. It uses cell 25.
     */
    private static PrintWriter site$24(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage$.keep(25,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(25, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes the pseudonym itself to the writer. It uses cell 26.
     */
    private static PrintWriter site$25(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage$.keep(26,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(26, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Ends the second part's boundary line. It uses cell 27.
     */
    private static PrintWriter site$26(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage$.keep(27,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(27, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes the second boundary string to the writer. It uses cell 28.
     */
    private static PrintWriter site$27(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage$.keep(28,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(28, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Turns the second boundary builder into a String. It uses cell 29.
     */
    private static String site$28(Object p0) {
        Linkage$ linked = Linkage$.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage$.keep(29,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Adds the boundary to the second part's builder. It uses cell 30.
     */
    private static StringBuilder site$29(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage$.keep(30,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Ends the second part's fixed header line. It uses cell 31.
     */
    private static PrintWriter site$30(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage$.keep(31,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(31, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes the second part's fixed header text. It uses cell 32.
     */
    private static PrintWriter site$31(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage$.keep(32,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(32, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Ends the second part's charset line. It uses cell 33.
     */
    private static PrintWriter site$32(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage$.keep(33,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(33, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes the second part's charset line. It uses cell 34.
     */
    private static PrintWriter site$33(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage$.keep(34,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(34, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Turns the second charset builder into a String. It uses cell 35.
     */
    private static String site$34(Object p0) {
        Linkage$ linked = Linkage$.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage$.keep(35,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Adds charset to the second part's builder. It uses cell 36.
     */
    private static StringBuilder site$35(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage$.keep(36,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Writes the empty line before clientHash. It uses cell 37.
     */
    private static PrintWriter site$36(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage$.keep(37,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(37, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The one-argument call on the writer after clientHash and lineEnd. It uses cell 38.
     */
    private static void site$37(Object p0) {
        Linkage$ linked = Linkage$.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage$.keep(38,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Adds lineEnd after clientHash. It uses cell 39.
     */
    private static PrintWriter site$38(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage$.keep(39,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(39, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes clientHash to the writer. It uses cell 40.
     */
    private static PrintWriter site$39(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage$.keep(40,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(40, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Ends the third part's boundary line. It uses cell 41.
     */
    private static PrintWriter site$40(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage$.keep(41,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(41, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes the third boundary string. It uses cell 42.
     */
    private static PrintWriter site$41(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage$.keep(42,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(42, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Turns the third boundary builder into a String. It uses cell 43.
     */
    private static String site$42(Object p0) {
        Linkage$ linked = Linkage$.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage$.keep(43,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Adds the boundary to the third part's builder. It uses cell 44.
     */
    private static StringBuilder site$43(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage$.keep(44,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(44, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Ends the third part's fixed header line. It uses cell 45.
     */
    private static PrintWriter site$44(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage$.keep(45,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(45, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes the third part's fixed header text. It uses cell 46.
     */
    private static PrintWriter site$45(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage$.keep(46,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(46, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Ends the third part's charset line. It uses cell 47.
     */
    private static PrintWriter site$46(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage$.keep(47,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(47, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes the third part's charset line. It uses cell 48.
     */
    private static PrintWriter site$47(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage$.keep(48,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(48, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Turns the third charset builder into a String. It uses cell 49.
     */
    private static String site$48(Object p0) {
        Linkage$ linked = Linkage$.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage$.keep(49,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Adds charset to the third part's builder. It uses cell 50.
     */
    private static StringBuilder site$49(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage$.keep(50,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(50, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The one-argument call on the writer made right after the empty line of the third part. It
     * uses cell 51.
     */
    private static void site$50(Object p0) {
        Linkage$ linked = Linkage$.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage$.keep(51,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(51, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Writes the empty line of the third part and returns the writer for site$50. It uses cell 52.
     */
    private static PrintWriter site$51(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage$.keep(52,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(52, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Two Objects and void, the same type$5 as the verifier call. It carries the writer and
     * encryptedData and uses cell 53.
     */
    private static void site$52(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage$.keep(53,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(53, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The one-argument call on the writer after the lineEnd that follows encryptedData. It uses
     * cell 54.
     */
    private static void site$53(Object p0) {
        Linkage$ linked = Linkage$.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage$.keep(54,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(54, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Writes the lineEnd after encryptedData. It uses cell 55.
     */
    private static PrintWriter site$54(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage$.keep(55,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(55, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Ends the closing boundary line with lineEnd. It uses cell 56.
     */
    private static PrintWriter site$55(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage$.keep(56,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(56, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Passes the closing boundary string to the writer. It uses cell 57.
     */
    private static PrintWriter site$56(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage$.keep(57,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(57, null, error);
            }
        }
        try {
            return (PrintWriter) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Turns the closing builder, which holds fixed text, the boundary and a trailing fixed string,
     * into a String. It uses cell 58.
     */
    private static String site$57(Object p0) {
        Linkage$ linked = Linkage$.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage$.keep(58,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Adds the trailing fixed string to the closing builder. It uses cell 59.
     */
    private static StringBuilder site$58(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage$.keep(59,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(59, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Adds the boundary to the closing builder's fixed prefix, before site$58 adds the suffix. It
     * uses cell 60.
     */
    private static StringBuilder site$59(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage$.keep(60,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(60, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The first of the two one-argument writer calls that end normal writing. It uses cell 61.
     */
    private static void site$60(Object p0) {
        Linkage$ linked = Linkage$.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage$.keep(61,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(61, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The second writer call that ends normal writing. It uses cell 62.
     */
    private static void site$61(Object p0) {
        Linkage$ linked = Linkage$.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage$.keep(62,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(62, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The writer's cleanup call on the path where the body already failed. Its own failure goes to
     * site$63. It uses cell 63.
     */
    private static void site$62(Object p0) {
        Linkage$ linked = Linkage$.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage$.keep(63,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(63, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Takes the primary failure and the cleanup failure, both typed Object, and returns nothing.
     * It uses cell 64.
     */
    private static void site$63(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage$.keep(64,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(64, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The writer cleanup on the failure path when writerError is null; it runs unguarded. It uses
     * cell 65.
     */
    private static void site$64(Object p0) {
        Linkage$ linked = Linkage$.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage$.keep(65,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(65, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The writer cleanup on the normal path. It uses cell 66.
     */
    private static void site$65(Object p0) {
        Linkage$ linked = Linkage$.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage$.keep(66,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(66, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The stream cleanup after a recorded failure. Its own failure goes to site$67. It uses cell
     * 67.
     */
    private static void site$66(Object p0) {
        Linkage$ linked = Linkage$.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage$.keep(67,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(67, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Pairs streamError with a throwable from the stream cleanup. It uses cell 68.
     */
    private static void site$67(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage$.keep(68,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(68, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The stream cleanup on the failure path when streamError is null. It uses cell 69.
     */
    private static void site$68(Object p0) {
        Linkage$ linked = Linkage$.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage$.keep(69,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(69, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The stream cleanup on the normal path, after the writer's. It uses cell 70.
     */
    private static void site$69(Object p0) {
        Linkage$ linked = Linkage$.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage$.keep(70,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(70, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Returns the status as an int. The cast to int makes the exact type (Object)int, as type$13
     * declares. It uses cell 71.
     */
    private static int site$70(Object p0) {
        Linkage$ linked = Linkage$.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage$.keep(71,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(71, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$13() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Returns the response InputStream read by IOUtils.toString. It uses cell 72.
     */
    private static InputStream site$71(Object p0) {
        Linkage$ linked = Linkage$.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage$.keep(72,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(72, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$14() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    /**
     * The input cleanup after a read failure. Its own failure goes to site$73. It uses cell 73.
     */
    private static void site$72(Object p0) {
        Linkage$ linked = Linkage$.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage$.keep(73,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(73, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Pairs inputError with a throwable from the input cleanup. It uses cell 74.
     */
    private static void site$73(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage$.keep(74,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(74, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The input cleanup on the failure path when inputError is null. It uses cell 75.
     */
    private static void site$74(Object p0) {
        Linkage$ linked = Linkage$.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage$.keep(75,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(75, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The input cleanup on the normal path, which runs before the status check. It uses cell 76.
     */
    private static void site$75(Object p0) {
        Linkage$ linked = Linkage$.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage$.keep(76,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(76, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Turns the error-message builder into the String given to RuntimeException. It uses cell 77.
     */
    private static String site$76(Object p0) {
        Linkage$ linked = Linkage$.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage$.keep(77,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(77, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Takes the builder and the int status. The int stays primitive, so type$15 declares
     * int.class. It uses cell 78.
     */
    private static StringBuilder site$77(Object p0, int p1) {
        Linkage$ linked = Linkage$.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage$.keep(78,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(78, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$15() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Adds the fixed text that separates the address from the status. It uses cell 79.
     */
    private static StringBuilder site$78(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage$.keep(79,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(79, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Adds the address to the message builder seeded with fixed text. It uses cell 80.
     */
    private static StringBuilder site$79(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage$.keep(80,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(80, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The connection call made from the finally on every exit of the send method. It uses cell 81,
     * the last cell.
     */
    private static void site$80(Object p0) {
        Linkage$ linked = Linkage$.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage$.keep(81,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(81, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Guarda, por índice, el resultado de enlazar cada llamada dinámica
     * (el objeto enlazado o el error producido).
     */
    private static final class Linkage$ {
        /**
         * 82 cells: cell 0 for site$0, cell 1 for the bootstrap handle, and cell n+1 for site$n
         * from site$1 to site$80. AtomicReferenceArray gives safe publication, so a thread that
         * reads a non-null cell sees its final fields fully set.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(82);
        /**
         * The linked object: a CallSite in site$ cells or a MethodHandle in cell 1. It is null
         * when error is set.
         */
        final Object value;
        /**
         * A cached linking failure. When it is non-null, every get rethrows this same instance.
         */
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only if the cell is still empty, then returns whatever the cell holds. If two
         * threads link the same site at once, both use the first stored outcome. For example, if
         * thread A stores a CallSite and thread B's failure arrives later, B's entry is dropped
         * and B uses A's CallSite.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * On a cached failure, this throws the stored error, which is unchecked, so no caller
         * needs to declare it.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, the name, the call-site type and the descriptor, passed to
         * the bootstrap in that order. arguments[2] is the requested type, and the target of the
         * returned CallSite must equal it exactly, not merely be adaptable to it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * is; otherwise the error type follows the exception type, with
         * IncompatibleClassChangeError as the default. For example, a NoSuchMethodException with
         * no cause becomes a NoSuchMethodError whose cause is that exception.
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
            // The cause is the original cause when there is one, and otherwise the reflective
            // exception itself, so the underlying failure is never lost.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows without wrapping by using an unchecked cast that erasure removes. This lets
         * each site$ method pass on any throwable from its target while declaring none.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
