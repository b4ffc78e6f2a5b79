/*
 * Downloads a URL over HTTPS into a local file, resuming from the bytes already on disk when there
 * are any. The constructor records how many bytes the file already holds, and download() sends
 * that count with the request, checks the status and length, then streams the body into the file
 * in append or truncate mode. Every library call goes through a linkedCallN wrapper. Each wrapper
 * resolves its target once through the bootstrap Ru, stores it in the shared Linkage.cells array,
 * and reuses that cached call site on later calls. The fields size and downloaded carry state from
 * one download() call on an instance to the next.
 */
package es.zensavia.transport.updater.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance is bound to one URL and one target file. Its byte counters survive a failed
 * download(), so calling download() again on the same instance continues from the bytes already
 * written.
 */
public class PartialDownload {
    private URL url;
    /**
     * Total expected length in bytes. It stays -1 until the first successful response sets it.
     */
    private int size;
    /**
     * Bytes of the target already on disk. A resumed request sends this count, and the copy loop
     * raises it by each chunk written.
     */
    private int downloaded;
    private File file;

    private static final Logger log = LoggerFactory.getLogger(PartialDownload.class);

    /**
     * Public, static and mutable, so one setting affects every instance. The copy loop reads it on
     * each pass.
     */
    public static boolean DOWNLOAD_SLOW_DOWN = false;

    /**
     * Only records state; no network access happens until download() is called.
     */
    public PartialDownload(URL url, File file) {
        this.url = url;
        this.file = file;
        // -1 marks the total as unknown, which lets download() fill it in exactly once.
        this.size = -1;
        // Only when this linked boolean check on the file reports true is the file's long length
        // read; otherwise downloaded keeps its default of 0 and the first request asks for the
        // whole body.
        if (linkedCall0(file)) {
            long fileLength = linkedCall1(file);
            // Narrowing the long to int keeps its low 32 bits, so the resume offset is an int from
            // here on.
            downloaded = (int) fileLength;
        }
        // A debug line built from a prefix string and the starting count, appended through an
        // int-taking builder call.
        String message = linkedCall2(linkedCall3(new StringBuilder(d$a.u("")), downloaded));
        log.debug(message);
    }

    /**
     * Throws any failure unchecked, including checked ones, through rethrow. The partial file
     * stays on disk with downloaded matching the bytes written.
     */
    public void download() {
        try {
            // The cast requires an HTTPS connection; any other connection type fails here with
            // ClassCastException, before any setting is applied.
            HttpsURLConnection connection = (HttpsURLConnection) linkedCall5(url);
            // Two int settings of 60000 are applied to the connection before the request is sent.
            linkedCall4(connection, 60000);
            linkedCall6(connection, 60000);
            // A boolean false is applied to the connection before it is used.
            linkedCall7(connection, false);

            // Only a resume adds this request pair, whose value is built around the current
            // downloaded count. With nothing on disk the request carries no such pair and the full
            // body is asked for.
            if (downloaded > 0) {
                linkedCall8(connection, b$b.n(""),
                        linkedCall9(linkedCall10(linkedCall11(new StringBuilder(b$b.n("")),
                                downloaded), b$b.n(""))));
            }

            // The map read from the connection at this point is only logged; nothing in the method
            // uses it afterwards.
            Map contentHeaderFields = linkedCall12(connection);
            String message = linkedCall13(linkedCall14(new StringBuilder(b$b.n("")), contentHeaderFields));
            log.debug(message);
            // This void call on the connection comes before any response value is read. The
            // message, code, length and header reads below all rely on it having run first.
            linkedCall15(connection);

            String responseMessage = linkedCall16(connection);
            message = linkedCall17(linkedCall18(new StringBuilder(b$b.n("")), responseMessage));
            log.debug(message);

            // The int read here drives both the success check and the 206 test below.
            int httpResponseCode = linkedCall19(connection);
            message = linkedCall20(linkedCall21(new StringBuilder(b$b.n("")), httpResponseCode));
            log.debug(message);

            // Integer division keeps only the hundreds digit. For example 206/100 = 2 passes,
            // 301/100 = 3 throws, and a negative code such as -1 gives 0 and throws.
            if (httpResponseCode / 100 != 2) {
                message = linkedCall22(linkedCall23(new StringBuilder(b$b.n("")), httpResponseCode));
                throw new IllegalStateException(message);
            }

            // This length is for the body of this response only. For a 206 it counts just the
            // missing part, which the size calculation below depends on.
            int realSize = linkedCall24(connection);
            message = linkedCall25(linkedCall26(new StringBuilder(b$b.n("")), realSize));
            log.debug(message);

            Map headers = linkedCall27(connection);
            message = linkedCall28(linkedCall29(new StringBuilder(b$b.n("")), headers));
            log.debug(message);

            // A zero or negative length, including -1 for an unknown length, stops the download
            // before the file is opened, so the file on disk is left untouched.
            if (realSize <= 0) {
                message = linkedCall30(linkedCall31(new StringBuilder(b$b.n("")), realSize));
                throw new IllegalStateException(message);
            }
            // Only the first successful response on an instance sets the total. Example: with 1000
            // bytes on disk, a 206 of length 4000 gives 5000, and a 200 of length 5000 also gives
            // 5000. A later call on the same instance keeps that value.
            if (size == -1) {
                // A ranged answer's length counts only the part still missing
                size = httpResponseCode == 206 ? downloaded + realSize : realSize;
            }
            // A server that ignores the range answers 200 with the whole file, written from the start
            if (httpResponseCode != 206) {
                downloaded = 0;
            }

            // The stream is read only after the status and length checks, so a rejected response
            // never touches the file.
            InputStream input = linkedCall32(connection);
            Throwable inputFailure = null;
            try {
                try {
                    // The append flag follows downloaded after the reset above. A 206 with 1000
                    // bytes on disk appends after byte 1000, while a 200, or a first download,
                    // truncates the file and writes from offset 0.
                    FileOutputStream output = new FileOutputStream(file, downloaded > 0);
                    Throwable outputFailure = null;
                    try {
                        try {
                            boolean eof = false;
                            // Each pass moves at most 8192 bytes. The n that is read bounds the
                            // write, so a short read never writes stale buffer bytes.
                            byte[] buffer = new byte[8192];
                            int n;

                            message = b$b.n("");
                            log.debug(message);

                            // The loop ends only through the eof flag. A read failure leaves it by
                            // exception through the close handling below.
                            while (!eof) {
                                n = linkedCall33(input, buffer);
                                if (n == -1) {
                                    eof = true;
                                } else if (n == 0) {
                                    eof = true;
                                    message = b$b.n("");
                                    log.debug(message);
                                } else {
                                    // Exactly n bytes are written, then a void call is made on the
                                    // output. Only after both does downloaded advance, so the
                                    // counter never runs ahead of what reached the stream.
                                    linkedCall34(output, buffer, 0, n);
                                    linkedCall35(output);
                                    downloaded += n;
                                }

                                // Progress is logged on every pass, including the final one that
                                // ended the loop, so the last line shows the final count.
                                message = linkedCall36(linkedCall37(new StringBuilder(b$b.n("")), downloaded));
                                log.debug(message);

                                // When the flag is set, each pass pauses through a static call
                                // with 50L. An InterruptedException is logged and the loop carries
                                // on.
                                if (DOWNLOAD_SLOW_DOWN) {
                                    try {
                                        linkedCall38(50L);
                                    } catch (InterruptedException e) {
                                        message = b$b.n("");
                                        log.error(message, e);
                                    }
                                }
                            }
                        } catch (Throwable thrown) {
                            // Records the primary failure so the close step below knows to keep it
                            // as the error that is rethrown.
                            outputFailure = thrown;
                            throw thrown;
                        }
                    } catch (Throwable thrown) {
                        // On failure the output is closed before rethrowing. A close error is
                        // handed, together with the primary failure, to a two-argument call, so
                        // the primary failure is what leaves the method.
                        if (outputFailure != null) {
                            try {
                                linkedCall39(output);
                            } catch (Throwable closeFailure) {
                                linkedCall40(outputFailure, closeFailure);
                            }
                        } else {
                            linkedCall41(output);
                        }
                        throw thrown;
                    }
                    // On the normal path the output is closed after the loop ends, before the
                    // input is closed, so the file stream is released first.
                    linkedCall42(output);
                } catch (Throwable thrown) {
                    // Marks the input side as failing so its close below follows the same
                    // keep-the-primary-failure rule.
                    inputFailure = thrown;
                    throw thrown;
                }
            } catch (Throwable thrown) {
                // Null guard for the input stream. When the input is present, its close failure is
                // paired with the original failure rather than replacing it.
                if (input != null) {
                    if (inputFailure != null) {
                        try {
                            linkedCall43(input);
                        } catch (Throwable closeFailure) {
                            linkedCall44(inputFailure, closeFailure);
                        }
                    } else {
                        linkedCall45(input);
                    }
                }
                throw thrown;
            }
            // The input is closed on success too, so the connection's stream is released whether
            // or not anything was copied.
            if (input != null) {
                linkedCall46(input);
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only satisfies the compiler, so checked
            // exceptions leave download() without being wrapped or declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Bootstrap for every linked call: decodes the owner class, member name and descriptor
     * from the data argument, keyed by the name argument, and binds the found method.
     */
    private static Object Ru(Object lookup, Object name, Object type, Object data) {
        MethodHandle handle;
        try {
            // The first eight chars of the name are packed in pairs, low char first, into four
            // ints. For example chars 'A','B' give 0x00420041. A name shorter than eight chars
            // throws here, and that is reported as BootstrapMethodError.
            char[] keyChars = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();
            int[] key = new int[4];
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];

            // The data chars are decoded in place into this array; the four accumulators start at
            // zero for every call.
            char[] chars = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();
            int a = 0;
            int b = 0;
            int c = 0;
            int d = 0;
            int length = chars.length;
            for (int i = 0; i < length; i++) {
                if (i % 8 == 0) {
                    // At the start of each 8-char block, 48 rounds mix the four accumulators with
                    // the key words in turn (round % 4) plus the round number. The accumulators
                    // are never reset, so each block's stream depends on every block before it.
                    for (int round = 0; round <= 47; round++) {
                        b += a + (a << 6 ^ a >> 8) + (key[round % 4] + round);
                        a += b + (b << 6 ^ b >> 8) + (key[round % 4] + round);
                        d += c + (c << 6 ^ c >> 8) + (key[round % 4] + round);
                        c += d + (d << 6 ^ d >> 8) + (key[round % 4] + round);
                    }
                }
                // Within a block, positions 0 and 4 use the high half of a, 1 and 5 the low half
                // of b, 2 and 6 the high half of c, and 3 and 7 the low half of d. The char cast
                // keeps 16 bits, so for example position 9 uses b from the block recomputed at
                // position 8.
                switch (i % 8) {
                    case 0:
                        chars[i] = (char) (a >> 16 ^ chars[i]);
                        break;
                    case 1:
                        chars[i] = (char) (b ^ chars[i]);
                        break;
                    case 2:
                        chars[i] = (char) (c >> 16 ^ chars[i]);
                        break;
                    case 3:
                        chars[i] = (char) (d ^ chars[i]);
                        break;
                    case 4:
                        chars[i] = (char) (a >> 16 ^ chars[i]);
                        break;
                    case 5:
                        chars[i] = (char) (b ^ chars[i]);
                        break;
                    case 6:
                        chars[i] = (char) (c >> 16 ^ chars[i]);
                        break;
                    case 7:
                        chars[i] = (char) (d ^ chars[i]);
                        break;
                    default:
                        break;
                }
            }

            // Decoded layout: chars[0] is the kind, chars[1] is the owner-name length L, the owner
            // name fills [2, 2+L), chars[L+2] holds the member-name length M, the member name
            // fills [L+3, L+3+M), and the descriptor is the rest. For example L=5 and M=3 put the
            // name at 8..10 and the descriptor from 11.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            // 0xB8 marks a static target; anything else is looked up as a virtual method
            switch (chars[0]) {
                // The descriptor is resolved with this class's loader, and the lookup comes from
                // the caller, so access checks are those of PartialDownload.
                case '\u00b8':
                    found = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                    MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), PartialDownload.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                    MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), PartialDownload.class.getClassLoader()));
                    break;
            }
            // asType adapts the found handle to the call-site type, whose Object parameters are
            // cast to the real receiver and argument types at each call. A mismatch then fails at
            // call time, not here.
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            // Any failure in decoding, class loading or lookup becomes a BootstrapMethodError with
            // no cause attached.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite fixes the target, so each wrapper's cached site always calls the same
        // method.
        return new ConstantCallSite(handle);
    }

    /**
     * Rethrows any throwable, checked or not, without wrapping it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The unchecked cast lets a checked Throwable pass through a method that does not declare
        // it; the RuntimeException return type exists only so callers can write throw.
        throw (T) t;
    }

    /**
     * Finds and caches in cell 1 a static method of this class with four Object parameters and an
     * Object result, the shape Ru has. Cell 1 is why the wrappers skip that index.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // Only the first keep for cell 1 is stored, so when threads race they all go on
                // with the same handle or the same error.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(PartialDownload.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError before
                // being stored.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        // A stored error is thrown again on every later call, so a failed lookup is never retried.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The four Object slots match the lookup, name, type and data arguments that Linkage.site
        // passes, in that order.
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each type helper below builds the exact type a wrapper's invokeExact uses. The first Object
     * slot is the receiver for virtual targets, and the return type must match the wrapper's cast
     * exactly.
     */
    private static MethodType booleanType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType longType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType builderWithIntType() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static MethodType voidWithIntType() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Return type of the wrapper that turns the URL into a connection; download() then narrows
     * that result to the HTTPS type.
     */
    private static MethodType connectionType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(URLConnection.class, parameters);
    }

    private static MethodType voidWithBooleanType() {
        Class<?>[] parameters = {Object.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Receiver plus two Object arguments, used only by the request-pair call in the resume branch.
     */
    private static MethodType voidWithTwoObjectsType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType builderWithObjectType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static MethodType mapType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Map.class, parameters);
    }

    private static MethodType voidType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType intType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType inputStreamType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    private static MethodType intWithBytesType() {
        Class<?>[] parameters = {Object.class, byte[].class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType voidWithBytesRangeType() {
        Class<?>[] parameters = {Object.class, byte[].class, int.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * This type has no receiver slot, so only a static target can be adapted to it. It is used by
     * the pause call in the copy loop.
     */
    private static MethodType voidWithLongType() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Two Object parameters, used for the calls that pair a close failure with the primary
     * failure.
     */
    private static MethodType voidWithObjectType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /*
     * Each linkedCallN links its call site once through Ru, caches it in its cell
     * and then invokes the bound target.
     */

    private static boolean linkedCall0(Object p0) {
        // linkedCall0 uses cell 0, linkedCall1 uses cell 2, and from there linkedCallN uses cell
        // N+1 through cell 47 for linkedCall46, leaving cell 1 for the bootstrap handle.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linking runs only while the cell is empty. A LinkageError from bootstrapping is
                // stored instead of a site, so the same error comes back on every call.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static types here, Object in and boolean out, to equal the
            // site type. Linkage.site has already checked that the target type equals
            // booleanType().
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            // Anything the target throws, checked or not, is rethrown unchanged through pass.
            throw Linkage.pass(e);
        }
    }

    /**
     * Returns the bound long result for the file. The constructor narrows it to the starting
     * downloaded count.
     */
    private static long linkedCall1(Object p0) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Produces the String for a builder; each debug message and exception text in this class goes
     * through one of these string wrappers.
     */
    private static String linkedCall2(Object p0) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall3(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithIntType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Applies an int to the connection; download() uses it for the first 60000 setting.
     */
    private static void linkedCall4(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidWithIntType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Turns the URL into a URLConnection through the cached site; it is the first wrapper
     * download() uses.
     */
    private static URLConnection linkedCall5(Object p0) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return (URLConnection) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Has the same shape as linkedCall4 but its own cell 7, so its target is bound on its own; it
     * carries the second 60000 setting.
     */
    private static void linkedCall6(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidWithIntType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Applies the boolean false to the connection before any request data is added.
     */
    private static void linkedCall7(Object p0, boolean p1) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidWithBooleanType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Sets the name and value pair only on resumed requests.
     */
    private static void linkedCall8(Object p0, Object p1, Object p2) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidWithTwoObjectsType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall9(Object p0) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Appends an Object to a builder; in the resume branch it adds the trailing string after the
     * count.
     */
    private static StringBuilder linkedCall10(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithObjectType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall11(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithIntType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Reads the map that is logged before the request is sent.
     */
    private static Map linkedCall12(Object p0) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall13(Object p0) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall14(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithObjectType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Triggers the void step that all response reads depend on; a failure here leaves the file
     * unopened.
     */
    private static void linkedCall15(Object p0) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall16(Object p0) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall17(Object p0) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(18, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall18(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithObjectType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(19, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Returns the int status checked against the 2xx range and 206.
     */
    private static int linkedCall19(Object p0) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(20, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall20(Object p0) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall21(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithIntType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(22, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall22(Object p0) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(23, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall23(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithIntType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(24, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Returns the response body length that is validated and combined into size.
     */
    private static int linkedCall24(Object p0) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(25, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall25(Object p0) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(26, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall26(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithIntType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(27, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static Map linkedCall27(Object p0) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(28, null, e);
            }
        }
        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall28(Object p0) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(29, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall29(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithObjectType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(30, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall30(Object p0) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(31, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall31(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithIntType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(32, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Opens the body stream that the copy loop reads.
     */
    private static InputStream linkedCall32(Object p0) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inputStreamType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(33, null, e);
            }
        }
        try {
            return (InputStream) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Fills the buffer and returns an int that download() reads as a byte count, with -1 and 0
     * both ending the loop.
     */
    private static int linkedCall33(Object p0, byte[] p1) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intWithBytesType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(34, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Writes the first n bytes of the buffer to the output stream.
     */
    private static void linkedCall34(Object p0, byte[] p1, int p2, int p3) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidWithBytesRangeType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(35, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Void call made on the output after each write and before the counter advances.
     */
    private static void linkedCall35(Object p0) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(36, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedCall36(Object p0) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(37, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static StringBuilder linkedCall37(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderWithIntType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(38, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Declares InterruptedException only so the caller's catch compiles; the target behind it is
     * static, matching voidWithLongType.
     */
    private static void linkedCall38(long p0) throws InterruptedException {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidWithLongType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(39, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Closes the output on the failure path. Its own failure is caught by the caller and paired
     * with the primary one.
     */
    private static void linkedCall39(Object p0) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(40, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Takes the primary failure first and the close failure second.
     */
    private static void linkedCall40(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidWithObjectType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(41, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Closes the output on the failure path when no primary failure was recorded.
     */
    private static void linkedCall41(Object p0) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(42, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Closes the output after the loop ends normally.
     */
    private static void linkedCall42(Object p0) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(43, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Closes the input on the failure path; a failure here is paired with the recorded input
     * failure.
     */
    private static void linkedCall43(Object p0) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(44, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Pairs the input close failure with the primary input-side failure.
     */
    private static void linkedCall44(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidWithObjectType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(45, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Closes the input when the failure came with no recorded input failure.
     */
    private static void linkedCall45(Object p0) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(46, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Final close of the input on success. Its cell is 47, the last index the 48-cell array holds.
     */
    private static void linkedCall46(Object p0) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(47, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError met while resolving it, never replaced
     * once stored in a cell.
     */
    private static final class Linkage {
        /**
         * 48 cells: cell 1 for the bootstrap handle and one cell for each of the 47 wrappers.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(48);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first result stored wins. The method then returns
            // whatever the cell holds, so a caller whose own result lost gets the winner's.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * Throws the stored error rather than returning null, so a failed link shows up at every
         * use.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * op carries the lookup, name, requested type and data in order, and op[2] is the type the
         * site must match.
         */
        static Object site(MethodHandle bootstrap, Object ... op) {
            try {
                Object made = bootstrap.invokeWithArguments(op);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a site whose target type differs from the requested one, so the
                // wrappers' invokeExact calls never see a mismatched site.
                if (!((CallSite) made).getTarget().type().equals(op[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Unlike site, it returns the bootstrap's result value itself rather than a call site,
         * after checking that the bootstrap takes a Lookup first and at least two parameters.
         */
        static Object constant(MethodHandle bootstrap, Object ... op) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity of the class in op[2] checks, at runtime,
                // that the value has that type.
                return MethodHandles.identity((Class<?>) op[2]).invoke(bootstrap.invokeWithArguments(op));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise the exception
         * type picks the error: access, missing method or missing field, with
         * IncompatibleClassChangeError for anything else.
         */
        static LinkageError failure(ReflectiveOperationException e) {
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
            // reflective exception itself, so the root failure stays reachable.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Works like rethrow: it never returns, and the return type only lets callers write throw
         * pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }

    }

}
