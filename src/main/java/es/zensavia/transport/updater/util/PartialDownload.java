/*
 * Downloads a URL over HTTPS into a local file and can resume a partly filled one. The constructor
 * takes the length reported for an existing file as the count of bytes already held, and
 * download() asks the server for the rest, then appends or rewrites depending on whether the
 * answer is partial (206) or whole. Most library calls inside download() go through private static
 * wrappers: each one links a call site once, keeps it in a shared 48-slot CallLinkage table under
 * a fixed index, and calls its target with invokeExact. The call sites are built through
 * bootstrapHandle, which resolves a static method of this class with the same parameter list as
 * Lg. Linking failures are stored per slot and thrown again on every later call, and checked
 * exceptions from the targets leave download() unchanged through rethrow.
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

public class PartialDownload {

    /**
     * Source address; it is read only by download().
     */
    private URL url;
    /**
     * size stays -1 until the first accepted response sets it; downloaded counts the bytes held in
     * the file and is also the resume offset sent to the server.
     */
    private int size, downloaded;
    /**
     * Target file; it is appended to when resuming and truncated otherwise.
     */
    private File file;

    private static final Logger log = LoggerFactory.getLogger(PartialDownload.class);

    /**
     * Set to true to 'slow down' the download by pausing after every chunk.
     */
    public static boolean DOWNLOAD_SLOW_DOWN = false;

    /**
     * Sets up a download without touching the network; the byte count of an existing file becomes
     * the resume offset, and downloaded stays 0 when there is no file.
     */
    public PartialDownload(URL url, File file) {
        this.url = url;
        this.file = file;
        this.size = -1;
        if (exists(file))
            this.downloaded = (int) fileLength(file);
        // The message is built by appending the current offset to a fresh StringBuilder and
        // converting it to a String, all through linked wrappers, before it reaches the logger.
        log.debug(describeDownloaded(appendDownloaded(new StringBuilder(d$d.Z("")), downloaded))); //$NON-NLS-1$
    }

    /**
     * Returns -1 before any download() call has accepted a response; afterwards it returns the
     * total expected file length, which later calls do not change.
     */
    public int getSize() {
        return size;
    }

    /**
     * Runs one transfer: configure, request, validate status and length, fix the total size once,
     * then stream the body into the file chunk by chunk. Any Throwable, checked or not, leaves
     * through rethrow unchanged, so a caller sees the original IOException or
     * IllegalStateException rather than a wrapper.
     */
    public void download() throws java.io.IOException {
        try {
            // The cast needs an HTTPS connection; any other connection type throws
            // ClassCastException here, which rethrow passes on.
            HttpsURLConnection conn = (HttpsURLConnection) openConnection(url);
            // Both timeouts are 60 * 1000 = 60000 milliseconds, so a stalled connect or a read
            // that waits a full minute fails instead of blocking forever.
            setConnectTimeout(conn, 60 * 1000);
            setReadTimeout(conn, 60 * 1000);
            // Redirects are switched off for this connection, so a 3xx answer is not followed and
            // is later rejected by the 2xx check.
            setFollowRedirects(conn, false);
            // The ranged request is sent only when some bytes are already held; a fresh download
            // with downloaded == 0 asks for the whole resource.
            if (downloaded > 0) {
                // The request property value is built from the resume offset; for example, 1000
                // bytes already held puts 1000 in the value, so the server is asked to start at
                // that offset.
                setRequestProperty(conn, d$d.Z(""), rangeHeader(appendText(appendRangeStart(new StringBuilder(d$d.Z("")), downloaded), d$d.Z("")))); //$NON-NLS-1$
            }
            // The header map is read before connect() and only used for debug logging.
            Map requestHeaders = headerFields(conn);
            log.debug(describeHeaders(appendHeaders(new StringBuilder(d$d.Z("")), requestHeaders)));
            // The request is sent here; status and headers below are read from the answer.
            connect(conn);
            String statusLine = responseMessage(conn);
            log.debug(describeStatusLine(appendStatusLine(new StringBuilder(d$d.Z("")), statusLine)));
            // The numeric status drives everything after it: the 2xx check, the size formula and
            // whether the file is appended or rewritten.
            int statusCode = responseCode(conn);
            log.debug(describeCode(appendCode(new StringBuilder(d$d.Z("")), statusCode))); //$NON-NLS-1$
            // Integer division keeps only the class of the code: 206 / 100 = 2 passes, while 304 /
            // 100 = 3 and 404 / 100 = 4 throw.
            if (statusCode / 100 != 2) {
                throw new IllegalStateException(statusError(appendCodeError(new StringBuilder(d$d.Z("")), statusCode))); //$NON-NLS-1$
            }
            // For a 206 answer this is the length of the remaining part, not of the whole file.
            int contentLength = contentLength(conn);
            log.debug(describeLength(appendLength(new StringBuilder(d$d.Z("")), contentLength))); //$NON-NLS-1$
            Map contentHeaders = contentHeaders(conn);
            log.debug(describeContentHeaders(appendContentHeaders(new StringBuilder(d$d.Z("")), contentHeaders)));
            // A zero or negative length is refused before anything is written, so the file on disk
            // keeps its previous content.
            if (contentLength <= 0) {
                throw new IllegalStateException(lengthError(appendLengthError(new StringBuilder(d$d.Z("")), contentLength))); //$NON-NLS-1$
            }
            // size is fixed only on the first accepted answer: with 1000 bytes held and a 206 of
            // length 4000 it becomes 5000, while a 200 of length 4000 gives 4000.
            if (size == -1) {
                // A ranged answer's length counts only the part still missing
                size = statusCode == 206 ? downloaded + contentLength : contentLength;
            }
            // A server that ignores the range answers 200 with the whole file, written from the start
            if (statusCode != 206) {
                // Resetting here makes the FileOutputStream below open in truncate mode, so a
                // whole-file answer replaces the old partial bytes instead of being appended after
                // them.
                downloaded = 0;
            }
            // Opening the body stream comes after all checks, so a rejected answer never reaches
            // the file.
            InputStream in = inputStream(conn);
            // Both streams are closed the way try-with-resources would, keeping the first failure
            Throwable readFailure = null;
            try {
                try {
                    // The append flag follows downloaded: after a 206 with bytes held the file is
                    // extended, otherwise it is created or emptied first.
                    FileOutputStream fos = new FileOutputStream(file, downloaded > 0);
                    Throwable writeFailure = null;
                    try {
                        try {
                            // An 8192-byte buffer bounds each read; a single chunk never exceeds
                            // this size.
                            byte[] dataBuffer = new byte[8192];
                            boolean keepTransferring = true;
                            log.debug(d$d.Z("")); //$NON-NLS-1$
                            while (keepTransferring) {
                                // read returns the number of bytes placed in the buffer, or -1 at
                                // end of stream.
                                int length = read(in, dataBuffer);
                                // Both -1 and 0 end the loop, so a read that returns no bytes is
                                // treated like end of stream rather than retried.
                                if (length != -1 && length != 0) {
                                    write(fos, dataBuffer, 0, length);
                                    // Flushing after every chunk keeps the file length in step
                                    // with downloaded, so a later resume starts at the bytes
                                    // actually written.
                                    flush(fos);
                                    // Example: starting from 1000 and reading chunks of 8192 and
                                    // 500 bytes leaves downloaded at 9692.
                                    downloaded += length;
                                } else {
                                    keepTransferring = false;
                                    // Only the zero-length case gets its own debug line; a normal
                                    // end of stream does not.
                                    if (length == 0)
                                        log.debug(d$d.Z(""));
                                }
                                // Progress is logged once per pass, including the final pass that
                                // wrote nothing.
                                log.debug(describeProgress(appendProgress(new StringBuilder(d$d.Z("")), downloaded)));
                                // The flag is public, static and read on every pass, so changing
                                // it affects every running download from the next chunk on.
                                if (DOWNLOAD_SLOW_DOWN) {
                                    /* Zzzzz */
                                    try {
                                        // A 50 millisecond pause per chunk; with 8192-byte chunks
                                        // this limits the rate to roughly 160 KB per second.
                                        sleep(50);
                                    } catch (InterruptedException e) {
                                        // An interrupt during the pause is only logged; the loop
                                        // goes on reading.
                                        log.error(d$d.Z(""), e);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            // Remembering the failure lets the closing step below attach any close
                            // error to it as suppressed instead of hiding it.
                            writeFailure = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        // With a recorded failure, the file stream is closed and a close error is
                        // added as suppressed, so the original failure stays the one thrown.
                        if (writeFailure != null) {
                            try {
                                closeFileQuietly(fos);
                            } catch (Throwable closeError) {
                                addSuppressedFile(writeFailure, closeError);
                            }
                        } else {
                            closeFileOnError(fos);
                        }
                        throw t;
                    }
                    // Normal close after the loop ends; an error from it is recorded at the next
                    // level and still closes the input stream.
                    closeFile(fos);
                } catch (Throwable t) {
                    // Any failure from writing or closing the file is kept so the input stream's
                    // close error can be attached to it.
                    readFailure = t;
                    throw t;
                }
            } catch (Throwable t) {
                // The input stream is closed only if one was obtained; the original failure is
                // thrown again afterwards.
                if (in != null) {
                    if (readFailure != null) {
                        try {
                            closeStreamQuietly(in);
                        } catch (Throwable closeError) {
                            addSuppressedStream(readFailure, closeError);
                        }
                    } else {
                        closeStreamOnError(in);
                    }
                }
                throw t;
            }
            // On success the input stream is closed last, after the file has been closed.
            if (in != null)
                closeStreamAfterRead(in);
        } catch (Throwable undeclared) {
            // rethrow always throws, so this statement never returns a value; the throw keeps the
            // compiler's flow analysis satisfied.
            throw rethrow(undeclared);
        }
    }

    /*
     * Decodes the encoded call site description and links it to the target method.
     */
    private static Object Lg(final MethodHandles.Lookup l, final String name, final MethodType type, final String action) {
        // r is set to 2 at the start of the only pass, so the loop runs once: success returns from
        // inside, and a caught exception ends the loop and reaches the BootstrapMethodError at the
        // end.
        int r = 0;
        while (r == 0) {
            MethodHandle mh;
            try {
                // Setting r before any step that can fail guarantees the continue below exits the
                // loop instead of retrying forever.
                r = 2;
                int v = 0;
                int w = 0;
                int a = 0;
                int b = 0;
                int[] schedule = new int[4];
                // The first eight chars of name form the key; a shorter name throws
                // ArrayIndexOutOfBoundsException, which the catch below turns into a
                // BootstrapMethodError.
                char[] key = name.toCharArray();
                // Each schedule word packs two chars, the odd-index char in the high 16 bits and
                // the even-index char in the low 16 bits.
                schedule[0] = key[1] << 16 | key[0];
                schedule[1] = key[3] << 16 | key[2];
                schedule[2] = key[5] << 16 | key[4];
                schedule[3] = key[7] << 16 | key[6];
                // action is decoded in place in a copy of its chars; the original string is not
                // changed.
                char[] decoded = action.toCharArray();
                int count = decoded.length;
                for (int i = 0; i < count; i++) {
                    // The four state words are stirred once per block of eight chars, so chars 0
                    // to 7 share one state, chars 8 to 15 the next, and so on.
                    if (i % 8 == 0) {
                        // Forty-eight rounds per block, each using one of the four schedule words
                        // in turn (j % 4) plus the round number; all arithmetic wraps silently on
                        // int overflow.
                        for (int j = 0; j <= 47; j++) {
                            w += v + (v << 6 ^ v >> 8) + (schedule[j % 4] + j);
                            v += w + (w << 6 ^ w >> 8) + (schedule[j % 4] + j);
                            b += a + (a << 6 ^ a >> 8) + (schedule[j % 4] + j);
                            a += b + (b << 6 ^ b >> 8) + (schedule[j % 4] + j);
                        }
                    }

                    // Each position in the block takes 16 bits from one state word: the high half
                    // of v or a, or the low half of w or b, kept by the char cast, and XORs them
                    // into the char.
                    switch (i % 8) {
                        case 0:
                            decoded[i] = (char) (v >> 16 ^ decoded[i]);
                            break;
                        case 1:
                            decoded[i] = (char) (w ^ decoded[i]);
                            break;
                        case 2:
                            decoded[i] = (char) (a >> 16 ^ decoded[i]);
                            break;
                        case 3:
                            decoded[i] = (char) (b ^ decoded[i]);
                            break;
                        case 4:
                            decoded[i] = (char) (v >> 16 ^ decoded[i]);
                            break;
                        case 5:
                            decoded[i] = (char) (w ^ decoded[i]);
                            break;
                        case 6:
                            decoded[i] = (char) (a >> 16 ^ decoded[i]);
                            break;
                        case 7:
                            decoded[i] = (char) (b ^ decoded[i]);
                            break;
                        default:
                            break;
                    }
                }

                // Decoded layout: char 0 is a kind tag, char 1 the length of the owner class name
                // that starts at index 2; with a length of 10 the name fills indices 2 to 11.
                Class<?> owner = Class.forName(new String(decoded, 2, decoded[1]));
                MethodHandle target;
                // Tag 184 selects a static method lookup; every other tag value selects a virtual
                // lookup on the owner class.
                switch (decoded[0]) {
                    case 184:
                        // After the owner name comes one char holding the method name length, then
                        // the name, and the rest of the array is the method descriptor; with an
                        // owner length of 10 the name length sits at index 12 and the name starts
                        // at 13.
                        target = l.findStatic(owner,
                                new String(decoded, 3 + decoded[1], decoded[2 + decoded[1]]),
                                MethodType.fromMethodDescriptorString(new String(decoded, 3 + decoded[1] + decoded[2 + decoded[1]],
                                        decoded.length - (3 + decoded[1] + decoded[2 + decoded[1]])), PartialDownload.class.getClassLoader()));
                        break;
                    default:
                        target = l.findVirtual(owner,
                                new String(decoded, 3 + decoded[1], decoded[2 + decoded[1]]),
                                MethodType.fromMethodDescriptorString(new String(decoded, 3 + decoded[1] + decoded[2 + decoded[1]],
                                        decoded.length - (3 + decoded[1] + decoded[2 + decoded[1]])), PartialDownload.class.getClassLoader()));
                        break;
                }
                // asType adapts the found method to the call site's declared type, for example
                // widening a virtual method's receiver to the Object parameter the wrappers use; a
                // mismatch throws and ends in BootstrapMethodError.
                mh = target.asType(type);
            } catch (Exception ex) {
                // linking failed; leave the loop and report below
                continue;
            }
            // A ConstantCallSite fixes the target permanently, so each cell links exactly one
            // method for the life of the class.
            return new ConstantCallSite(mh);
        }
        // Reached only after a caught Exception; Errors thrown while linking are not caught and
        // leave the method directly.
        throw new BootstrapMethodError();
    }

    /**
     * Throws any Throwable without declaring it: the cast to the type variable is erased, so
     * checked exceptions pass through as themselves.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Each wrapper below follows one pattern: read its own fixed cell, link on first use, store
     * the result, then invoke with exactly the declared type; this one owns cell 0 and returns a
     * boolean for one Object argument.
     */
    private static boolean exists(Object receiver) {
        // A cell that is still null means no thread has linked it yet; once filled, it never
        // changes.
        CallLinkage linkage = CallLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // The site is built with this class's lookup and existsType(), and
                // CallLinkage.site checks that the returned target has exactly that type.
                linkage = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", existsType(), ""), null);
            } catch (LinkageError thrown) {
                // A linking error is stored in the cell, so every later call throws the same error
                // instead of trying to link again.
                linkage = CallLinkage.keep(0, null, thrown);
            }
        }

        try {
            // invokeExact needs the exact static type (Object)boolean, which is why the parameter
            // is declared Object and the result is cast straight to boolean.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            // Exceptions from the target, checked or not, leave unchanged through pass.
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Supplies the method handle every wrapper uses to build its call site; it is cached in cell
     * 1, so the lookup happens once.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linkage = CallLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // The static lookup uses bootstrapType(), which matches Lg's parameter list
                // (Lookup, String, MethodType, String) and Object result.
                linkage = CallLinkage.keep(1,
                        MethodHandles.lookup().findStatic(PartialDownload.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException thrown) {
                // A reflective lookup failure is converted to the matching LinkageError before it
                // is stored, so later callers get an Error rather than a checked exception.
                linkage = CallLinkage.keep(1, null, CallLinkage.failure(thrown));
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(1, null, thrown);
            }
        }

        // get() throws the stored error whenever this cell holds one, so all wrappers fail the
        // same way if the bootstrap cannot be found.
        return (MethodHandle) linkage.get();
    }

    /**
     * Type of the bootstrap: lookup, name, call-site type and one extra string, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * (Object)boolean; it has to match both the site check in CallLinkage.site and the invokeExact
     * call in exists.
     */
    private static MethodType existsType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Cell 2; gives the long length of the receiver, which the constructor narrows to int for the
     * resume offset.
     */
    private static long fileLength(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileLengthType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(2, null, thrown);
            }
        }

        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object)long, used only by fileLength.
     */
    private static MethodType fileLengthType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class};
        return MethodType.methodType(long.class, parameterTypes);
    }

    /**
     * Cell 3; converts the builder from appendDownloaded to the String the constructor logs.
     */
    private static String describeDownloaded(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(3, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object)String, shared by every wrapper that returns a String, although each still owns a
     * separate cell.
     */
    private static MethodType stringType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Cell 4; appends an int to the receiver and returns the builder, letting the constructor
     * chain it into describeDownloaded.
     */
    private static StringBuilder appendDownloaded(Object receiver, int value) {
        CallLinkage linkage = CallLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(4, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object, int)StringBuilder, shared by all int-append wrappers.
     */
    private static MethodType appendIntType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    /**
     * Cell 5; applies an int setting to the connection, here the 60000 ms connect timeout.
     */
    private static void setConnectTimeout(Object receiver, int value) {
        CallLinkage linkage = CallLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(5, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object, int)void, shared by both timeout wrappers.
     */
    private static MethodType voidObjectIntType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class, int.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 6; opens the connection for the URL and returns it typed as URLConnection, which
     * download() then casts to HttpsURLConnection.
     */
    private static URLConnection openConnection(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", openConnectionType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(6, null, thrown);
            }
        }

        try {
            return (URLConnection) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object)URLConnection, the type checked when cell 6 is linked.
     */
    private static MethodType openConnectionType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class};
        return MethodType.methodType(URLConnection.class, parameterTypes);
    }

    /**
     * Cell 7; same type as setConnectTimeout but a separate cell, so each call can be linked to a
     * different target.
     */
    private static void setReadTimeout(Object receiver, int value) {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(7, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 8; takes a primitive boolean, so download() passes false without boxing and the exact
     * type still matches.
     */
    private static void setFollowRedirects(Object receiver, boolean value) {
        CallLinkage linkage = CallLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(8, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object, boolean)void, used only by cell 8.
     */
    private static MethodType voidObjectBooleanType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class, boolean.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 9; sets one request property, with both name and value passed as Object to fit the
     * three-Object exact type.
     */
    private static void setRequestProperty(Object receiver, Object arg1, Object arg2) {
        CallLinkage linkage = CallLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidThreeObjectsType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(9, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, arg1, arg2);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object, Object, Object)void, used only by setRequestProperty.
     */
    private static MethodType voidThreeObjectsType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 10; turns the finished range builder into the String passed as the request property
     * value.
     */
    private static String rangeHeader(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(10, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 11; appends an Object to the builder, used to add the trailing text after the resume
     * offset.
     */
    private static StringBuilder appendText(Object receiver, Object arg) {
        CallLinkage linkage = CallLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(11, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, arg);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object, Object)StringBuilder, shared by the appenders that take an object rather than an
     * int.
     */
    private static MethodType appendObjectType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    /**
     * Cell 12; appends the resume offset as the first piece of the request property value.
     */
    private static StringBuilder appendRangeStart(Object receiver, int value) {
        CallLinkage linkage = CallLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(12, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 13; returns the raw Map read before connect() for the debug log.
     */
    private static Map headerFields(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(13, null, thrown);
            }
        }

        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object)Map, shared by both header-map wrappers.
     */
    private static MethodType mapType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class};
        return MethodType.methodType(Map.class, parameterTypes);
    }

    /**
     * Cell 14; converts the header builder to the logged String.
     */
    private static String describeHeaders(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(14, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(14, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 15; appends the header map to the builder, which uses the map's own string form.
     */
    private static StringBuilder appendHeaders(Object receiver, Object arg) {
        CallLinkage linkage = CallLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(15, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(15, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, arg);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 16; sends the request; it returns nothing and any IOException it throws passes through
     * pass unchanged.
     */
    private static void connect(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(16, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(16, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object)void, shared by connect, flush and every close wrapper.
     */
    private static MethodType voidObjectType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 17; returns the status text of the answer, which download() only logs.
     */
    private static String responseMessage(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(17, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(17, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 18; String form of the status-line log message.
     */
    private static String describeStatusLine(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(18, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(18, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 19; appends the status text to the log builder.
     */
    private static StringBuilder appendStatusLine(Object receiver, Object arg) {
        CallLinkage linkage = CallLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(19, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(19, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, arg);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 20; returns the numeric status that decides acceptance, the size formula and append
     * mode.
     */
    private static int responseCode(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(20, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(20, null, thrown);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object)int, shared by responseCode and contentLength.
     */
    private static MethodType intObjectType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class};
        return MethodType.methodType(int.class, parameterTypes);
    }

    /**
     * Cell 21; String form of the status-code log message.
     */
    private static String describeCode(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(21, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(21, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 22; appends the status code to the log builder.
     */
    private static StringBuilder appendCode(Object receiver, int value) {
        CallLinkage linkage = CallLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(22, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(22, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 23; builds the message of the IllegalStateException thrown for a non-2xx code.
     */
    private static String statusError(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(23, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(23, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 24; appends the rejected status code to the error message builder.
     */
    private static StringBuilder appendCodeError(Object receiver, int value) {
        CallLinkage linkage = CallLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(24, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(24, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 25; returns the answer's length as an int, which download() requires to be positive.
     */
    private static int contentLength(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(25, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(25, null, thrown);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 26; String form of the length log message.
     */
    private static String describeLength(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(26, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(26, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 27; appends the length to the log builder.
     */
    private static StringBuilder appendLength(Object receiver, int value) {
        CallLinkage linkage = CallLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(27, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(27, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 28; returns the second header map logged after the status checks.
     */
    private static Map contentHeaders(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(28, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(28, null, thrown);
            }
        }

        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 29; String form of that header log message.
     */
    private static String describeContentHeaders(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(29, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(29, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 30; appends that map to the log builder.
     */
    private static StringBuilder appendContentHeaders(Object receiver, Object arg) {
        CallLinkage linkage = CallLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(30, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(30, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, arg);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 31; builds the message of the IllegalStateException thrown for a zero or negative
     * length.
     */
    private static String lengthError(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(31, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(31, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 32; appends the rejected length to the error message builder.
     */
    private static StringBuilder appendLengthError(Object receiver, int value) {
        CallLinkage linkage = CallLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(32, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(32, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 33; returns the body stream that the copy loop reads and the closing code later closes.
     */
    private static InputStream inputStream(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(33, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inputStreamType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(33, null, thrown);
            }
        }

        try {
            return (InputStream) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object)InputStream, used only by cell 33.
     */
    private static MethodType inputStreamType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class};
        return MethodType.methodType(InputStream.class, parameterTypes);
    }

    /**
     * Cell 34; fills the shared 8192-byte buffer and returns the byte count or -1, which the loop
     * uses to stop.
     */
    private static int read(Object receiver, byte[] bs) {
        CallLinkage linkage = CallLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(34, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(34, null, thrown);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, bs);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object, byte[])int; the buffer is passed typed as byte[], so invokeExact needs no
     * conversion.
     */
    private static MethodType readType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class, byte[].class};
        return MethodType.methodType(int.class, parameterTypes);
    }

    /**
     * Cell 35; writes bytes 0 to length of the buffer, so only the bytes just read reach the file.
     */
    private static void write(Object receiver, byte[] bs, int offset, int length) {
        CallLinkage linkage = CallLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(35, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(35, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, bs, offset, length);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object, byte[], int, int)void, used only by write.
     */
    private static MethodType writeType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class, byte[].class, int.class, int.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 36; flushes the file stream after each chunk.
     */
    private static void flush(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(36, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(36, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 37; String form of the per-pass progress message.
     */
    private static String describeProgress(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(37, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(37, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 38; appends the running byte count to the progress builder.
     */
    private static StringBuilder appendProgress(Object receiver, int value) {
        CallLinkage linkage = CallLinkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(38, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(38, null, thrown);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 39; the only wrapper with no receiver, since its target takes just the pause length;
     * the throws clause lets download() catch InterruptedException even though pass hides it from
     * the compiler.
     */
    private static void sleep(long millis) throws InterruptedException {
        CallLinkage linkage = CallLinkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(39, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sleepType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(39, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(millis);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (long)void; the pause is passed as a primitive long.
     */
    private static MethodType sleepType() {
        Class<?>[] parameterTypes = new Class<?>[]{long.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 40; closes the file stream after a failure; an error it raises is attached to the first
     * failure as suppressed.
     */
    private static void closeFileQuietly(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(40, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(40, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 41; attaches a close error to the recorded write failure.
     */
    private static void addSuppressedFile(Object receiver, Object arg) {
        CallLinkage linkage = CallLinkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(41, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoObjectsType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(41, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, arg);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * (Object, Object)void, shared by both suppression wrappers.
     */
    private static MethodType voidTwoObjectsType() {
        Class<?>[] parameterTypes = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 42; closes the file stream on the branch with no recorded write failure, and any error
     * it throws is not caught there.
     */
    private static void closeFileOnError(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(42, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(42, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 43; normal close of the file stream after the copy loop.
     */
    private static void closeFile(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(43, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(43, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 44; closes the body stream after a failure, with any error from it attached to that
     * failure.
     */
    private static void closeStreamQuietly(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(44, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(44, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 45; attaches a stream close error to the recorded failure.
     */
    private static void addSuppressedStream(Object receiver, Object arg) {
        CallLinkage linkage = CallLinkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(45, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoObjectsType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(45, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, arg);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 46; closes the body stream on the branch with no recorded failure.
     */
    private static void closeStreamOnError(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(46, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(46, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Cell 47, the last slot; any new wrapper needs an unused index and a larger table, since
     * index 48 is out of range.
     */
    private static void closeStreamAfterRead(Object receiver) {
        CallLinkage linkage = CallLinkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(47, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError thrown) {
                linkage = CallLinkage.keep(47, null, thrown);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t1) {
            throw CallLinkage.pass(t1);
        }
    }

    /**
     * Per-slot link result shared by all wrappers: it holds either the linked value or the error
     * that linking raised, and never changes once stored.
     */
    private static final class CallLinkage {
        /**
         * Forty-eight slots, indices 0 to 47, one per wrapper or cached handle; an index outside
         * that range throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(48);
        /**
         * The linked CallSite or MethodHandle, null when linking failed.
         */
        final Object value;
        /**
         * The stored linking failure; when set, get() throws it on every call.
         */
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a result only if the slot is still empty and then returns whatever the slot
         * holds, so when two threads link at once both use the first result stored.
         */
        static CallLinkage keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new CallLinkage(value, error));
            return cells.get(id);
        }

        /**
         * Returns the linked object, or throws the stored error each time the slot is used.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type, extra) and accepts the result only if it
         * is a CallSite whose target type equals args[2], the requested type; this is what lets
         * the wrappers' invokeExact calls match.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments spreads the varargs array over the bootstrap's four
                // parameters.
                Object result = bootstrap.invokeWithArguments(args);
                // A non-CallSite result is refused early with ClassCastException, which the catch
                // below wraps in BootstrapMethodError.
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                // Comparing with args[2] means the type must be in the third argument position;
                // other orders would fail here.
                if (!((CallSite) result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                // Errors, including BootstrapMethodError from Lg, pass out unchanged; only other
                // throwables are wrapped.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls the bootstrap and passes its result through an identity handle of the class in
         * args[2], which casts the value to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; otherwise a
                // BootstrapMethodError is thrown before any call.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(Class).invoke converts the bootstrap result, throwing
                // ClassCastException if it is not an instance of that class, which is then
                // wrapped.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError with the same
         * message and that exception as its cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // Map a reflective lookup failure to the matching linkage error
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            // IncompatibleClassChangeError is the default for any reflective failure not listed
            // below.
            LinkageError failure = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                failure = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                failure = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                failure = new NoSuchFieldError(e.getMessage());
            // The cause is the underlying cause when there is one, so the error points at the real
            // failure and not at the reflective wrapper.
            failure.initCause((e.getCause() == null) ? e : e.getCause());
            return failure;
        }

        /**
         * Same unchecked rethrow as PartialDownload.rethrow; callers write throw pass(t) so the
         * compiler sees the wrapper end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
