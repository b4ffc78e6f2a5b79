/*
 * Serves one request per connection: run reads a single line of at most 8192 chars from the
 * socket, matches it against three commands, answers or hands it to the ControlServer, then closes
 * the socket and both streams. Most socket, stream, reader and string operations go through
 * private static helpers. On first use each helper links a call site through a bootstrap method
 * handle, stores it in its own slot of Linkage.cells, and then calls its target with invokeExact.
 * The slots are static and shared by every SocketHandler thread, so whichever linkage result, site
 * or error, is stored first for a slot is reused on every later call.
 */
package es.zensavia.transport.f;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketHandler extends Thread {

    /**
     * The accepted connection: run reads from it and closes it, and command kind 0 also passes it
     * on to dispatch.
     */
    private final Socket socket;
    private static final Logger LOGGER = LoggerFactory.getLogger(SocketHandler.class);
    /**
     * Receives kind-0 commands and any request that reaches handleRequest; it is handed to those
     * helpers typed only as Object.
     */
    private final ControlServer handler;

    public SocketHandler(Socket socket, ControlServer handler) {
        this.socket = socket;
        this.handler = handler;
        // A daemon thread does not keep the JVM alive, so a stalled client cannot block shutdown.
        this.setDaemon(true);
    }

    /**
     * Handles exactly one line per connection. Any Exception is logged at debug level and
     * swallowed, while an Error passes through the catch below and ends the thread.
     */
    public void run() {
        try {
            // The input stream is obtained first and closed last; if inputOf throws, no stream
            // exists yet and the outer catch only logs.
            InputStream inputStream = inputOf(socket);
            Throwable inputFailure = null;
            try {
                try {
                    OutputStream outputStream = outputOf(socket);
                    Throwable outputFailure = null;
                    try {
                        try {
                            // Decodes the bytes as UTF-8 whatever the platform default is; the
                            // 8192-char reader buffer equals the line cap below.
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                            BufferedReader reader = new BufferedReader(inputStreamReader, 8192);
                            StringBuilder sb = new StringBuilder();
                            // Counts appended chars, not bytes; a multi-byte UTF-8 char counts
                            // once.
                            int n = 0;
                            while (true) {
                                int ich;
                                // After 8192 stored chars the loop stops without another read, so
                                // a longer line is cut at 8192 chars and the rest stays unread.
                                if (n >= 8192) break;
                                ich = readChar(reader);
                                // End of stream (-1), CR (13) and LF (10) all end the line, and
                                // the terminator is not stored. For input "ab\r\n" the loop
                                // appends 'a' and 'b', reads CR, stops, and leaves LF unread; an
                                // immediate EOF gives an empty builder.
                                if (ich == -1 || ich == 13 || ich == 10) break;
                                appendChar(sb,(char) ich);
                                ++n;
                            }

                            String requestRaw = builderText(sb);
                            String request;
                            // request is assigned inside the logging call, so cleanRequest runs
                            // even when debug logging is off; the later code depends on that
                            // assignment.
                            LOGGER.debug(a$d.z(""), (request = cleanRequest(requestRaw)));
                            // Autoflush is off, and ps wraps the socket's output stream, which is
                            // closed further down.
                            PrintStream ps = new PrintStream(outputStream, false, a$d.z(""));
                            // Selects the command by hash code first, then by equality
                            int kind = -1;
                            // kind stays -1 when the value from hashCodeOf matches none of the
                            // three constants, or when the equality check under a matching
                            // constant fails. A hash collision therefore falls through to the
                            // default branch.
                            switch (hashCodeOf(request)) {
                                case 110987:
                                    if (isTypeC(request, a$d.z(""))) {
                                        kind = 2;
                                    }
                                    break;
                                case 3540994:
                                    if (isTypeA(request, a$d.z(""))) {
                                        kind = 0;
                                    }
                                    break;
                                case 351608024:
                                    if (isTypeB(request, a$d.z(""))) {
                                        kind = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Kind 0 gets the handler, the print stream and the raw socket; kinds
                            // 1 and 2 only write to ps.
                            switch (kind) {
                                case 0:
                                    dispatch(handler,ps,socket);
                                    break;
                                case 1:
                                    replyOne(ps);
                                    break;
                                case 2:
                                    replyTwo(ps);
                                    break;
                                default:
                                    // An unmatched request reaches the handler only when
                                    // shouldHandle accepts it; otherwise nothing is written and
                                    // the connection is simply closed.
                                    if (shouldHandle(request,a$d.z(""))) {
                                    	handleRequest(handler,request,ps);
                                    }
                                    break;
                            }
                            // Runs only when the reply finished without throwing; on any exception
                            // the code jumps straight to the stream cleanup below.
                            closeSocket(socket);
                        } catch (Throwable t) {
                            // Keeps the first failure so that a close error can be attached to it
                            // instead of replacing it.
                            outputFailure = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        if (outputStream != null) {
                            if (outputFailure != null) {
                                try {
                                    closeStream(outputStream);
                                } catch (Throwable closeFailure) {
                                    // An error while closing after a failure becomes a suppressed
                                    // exception of the first failure, so the original exception is
                                    // the one that propagates.
                                    addSuppressed(outputFailure, closeFailure);
                                }
                            } else {
                                closeStreamQuietly(outputStream);
                            }
                        }
                        throw t;
                    }
                    if (outputStream != null) {
                        // Normal-path close of the output stream; if it throws, the catch below
                        // records that as the input block's primary failure.
                        closeStreamFinal(outputStream);
                    }
                } catch (Throwable t) {
                    // Stores any failure from the output block, including its closing, so the
                    // input cleanup can keep it primary.
                    inputFailure = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (inputStream != null) {
                    if (inputFailure != null) {
                        try {
                            closeStreamLast(inputStream);
                        } catch (Throwable closeFailure) {
                            // Mirrors the output cleanup: a close failure on the input stream is
                            // added as suppressed to the earlier failure.
                            addSuppressedQuietly(inputFailure, closeFailure);
                        }
                    } else {
                        closeStreamEnd(inputStream);
                    }
                }
                throw t;
            }
            // Skips the final close only if inputOf returned null.
            if (inputStream == null) {
                return;
            }
            // Streams close in reverse order of opening: output first, then input.
            closeStreamDone(inputStream);
        } catch (Exception e) {

            // Reached for any Exception from linking, reading, replying or closing; the streams
            // were already closed by the cleanup above.
            LOGGER.debug(a$d.z(""), e);
        }
    }

    // Bootstrap for the call sites below: decodes the target class, name and descriptor from the encoded data
    private static Object ng(Object obj, Object str1, Object str2, Object str3) {
         // Makes one attempt only. n7 is set to 2 before any work, so an exception's continue
         // leaves the while loop, and the method throws a BootstrapMethodError with no cause
         // attached.
         char[] str1Array = (char[]) null; int n5 = (int) 0; int n6 = (int) 0; Object obj3 = null; int n7 = (int) 0; Exception exception = null;
        while(n7 == 0) {
            try {
                n7 = 2;
                // The four state words start at zero on every call, so the same key and data
                // always decode to the same result.
                int val0 = (int) 0; int val1 = (int) 0; int val2 = (int) 0; int val3 = (int) 0; int[] k = new int[4]; int i5 = (int) 0; Exception exception4 = null;
                while(true) {
                    if(i5 == 0) {
                        try {
                            i5 = 2;
                            // Accepts str1 as either char[] or String. The cast is tried first; if
                            // it throws, the loop returns with i5 already 2 and takes the
                            // toCharArray branch.
                            str1Array = (char[]) str1;
                        }
                        catch(Exception exception5) {
                            exception4 = exception5;
                            continue;
                        }
                        break;
                    }
                    str1Array = ((String) str1).toCharArray();
                    break;
                }
                // Packs the first eight chars of str1 into four ints, two chars each, with the
                // higher index in the upper 16 bits. For example, chars 0x0001 at index 0 and
                // 0x0002 at index 1 give k[0] = 0x00020001. A key shorter than eight chars throws
                // here and ends in BootstrapMethodError.
                k[(int) 0] = (int)str1Array[(int) 1] << (int) 16 | (int)str1Array[(int) 0]; k[(int) 1] = (int)str1Array[(int) 3] << (int) 16 | (int)str1Array[(int) 2]; k[(int) 2] = (int)str1Array[(int) 5] << (int) 16 | (int)str1Array[(int) 4]; k[(int) 3] = (int)str1Array[(int) 7] << (int) 16 | (int)str1Array[(int) 6]; int i6 = (int)0; Exception exception81 = null;
                while(true) {
                    if(i6 == 0) {
                        try {
                            i6 += 2;
                            // The same char[]-or-String handling, applied to the data. A char[]
                            // argument is decoded in place, while a String yields a fresh array
                            // from toCharArray.
                            str1Array = (char[]) str3;
                        }
                        catch(Exception exception7) {
                            exception81 = exception7;
                            continue;
                        }
                        break;
                    }
                str1Array = ((String) str3).toCharArray();
                break;
                }
                int i9 = (int)str1Array.length;
                for(int i10 = (int)0; i10 < i9; ++i10) {
                    // At the start of every 8-char block, the state words run 48 more mixing
                    // rounds, each adding k[i % 4] + i. The state carries over from block to
                    // block, so each block's mask depends on all earlier rounds.
                    if(i10 % 8 == 0) {
                        for(int i7 = (int)0; i7 <= (int)47; i7++) {
                            val1 = val1 + (val0 + ((val0 << 6 ^ val0 >> 8) + (k[i7 % 4] + i7)));
                            val0 = val0 + (val1 + ((val1 << 6 ^ val1 >> 8) + (k[i7 % 4] + i7)));
                            val3 = val3 + (val2 + ((val2 << 6 ^ val2 >> 8) + (k[i7 % 4] + i7)));
                            val2 = val2 + (val3 + ((val3 << 6 ^ val3 >> 8) + (k[i7 % 4] + i7)));
                        }
                    }
                    // Positions 0, 2, 4 and 6 of a block are XORed with the upper 16 bits of val0
                    // or val2; the odd positions use the lower 16 bits of val1 or val3. The char
                    // cast keeps only 16 bits.
                    switch(i10 % 8) {
                        case (int)0:
                        str1Array[i10] =  (char) (str1Array[i10] ^ val0 >> 16);
                        break;
                        case (int)1:
                        str1Array[i10] = (char) (str1Array[i10] ^ val1);
                        break;
                        case (int)2:
                        str1Array[i10] = (char) (str1Array[i10] ^ val2 >> 16);
                        break;
                        case (int)3:
                        str1Array[i10] = (char) (str1Array[i10] ^ val3);
                        break;
                        case (int)4:
                        str1Array[i10] = (char) (str1Array[i10] ^ val0 >> 16);
                        break;
                        case (int)5:
                        str1Array[i10] = (char) (str1Array[i10] ^ val1);
                        break;
                        case (int)6:
                        str1Array[i10] = (char) (str1Array[i10] ^ val2 >> 16);
                        break;
                        case (int)7:
                        str1Array[i10] = (char) (str1Array[i10] ^ val3);
                        break;
                    }
                }

                // Layout of the decoded chars: char 0 selects the lookup kind and char 1 is the
                // class-name length L. The class name fills chars 2 to L+1, char L+2 holds the
                // method-name length M, the name fills chars L+3 to L+M+2, and the rest is the
                // method descriptor. With L = 5 and M = 3, the name starts at index 8 and the
                // descriptor at index 11.
                Class<?> lookupClass = Class.forName((new String((char[]) str1Array, 2, str1Array[1])));
                // A first char of U+00B8 resolves a static method; any other value resolves a
                // virtual method, whose handle takes the receiver as an extra first parameter.
                switch((char)str1Array[0]) {
                    case (int)'\u00b8':
                    // The descriptor's types are resolved through this class's loader, so every
                    // type it names must be visible to that loader.
                    obj3 = ((MethodHandles.Lookup) obj).findStatic(lookupClass, (new String((char[]) str1Array, str1Array[1] + 3, (char)str1Array[str1Array[1] + 2])), MethodType.fromMethodDescriptorString(new String((char[]) str1Array, str1Array[1] + str1Array[str1Array[1] + 2] + 3, str1Array.length - (str1Array[1] + str1Array[str1Array[1] + 2] + 3)),SocketHandler.class.getClassLoader()));
                    break;
                    default:
                obj3 = ((MethodHandles.Lookup) obj).findVirtual(lookupClass, (new String((char[]) str1Array, str1Array[1] + 3, (char)str1Array[str1Array[1] + 2])), MethodType.fromMethodDescriptorString(new String((char[]) str1Array, str1Array[1] + str1Array[str1Array[1] + 2] + 3, str1Array.length - (str1Array[1] + str1Array[str1Array[1] + 2] + 3)),SocketHandler.class.getClassLoader()));
                break;
                }

                // Adapts the handle to the call-site type str2, for example accepting Object where
                // the target expects a narrower class; an incompatible type throws and ends in
                // BootstrapMethodError.
                obj3 = ((MethodHandle) obj3).asType((MethodType) str2);
            }
            catch(Exception exception3) {
                exception = exception3;
                continue;
            }
            // A ConstantCallSite never changes target, so each helper is bound once for the life
            // of the class.
            return new ConstantCallSite((MethodHandle)obj3);
        }
        throw new BootstrapMethodError();
    }
        // Holds the linked call site or the linkage error for each slot
        private static final class Linkage {

            /**
             * One slot per helper: slot 1 holds the bootstrap handle, and slots 0 and 2 to 24 hold
             * call sites, so the 25 slots cover indexes 0 to 24 exactly.
             */
            static final AtomicReferenceArray <Linkage> cells = 
                    new AtomicReferenceArray <Linkage> (25);

            /**
             * A linked CallSite or MethodHandle; the helpers pass null here when they store an
             * error.
             */
            final Object value;

            final LinkageError error;

            Linkage(Object value, LinkageError error) {
                this.value = value;
                this.error = error;
            }

            /**
             * compareAndSet only fills an empty slot. When two threads race, the first stored
             * result wins, and both threads get that result back from cells.get.
             */
            static Linkage keep(int slot, Object value, LinkageError error) {
                cells.compareAndSet(slot, null, new Linkage(value, error));
                return cells.get(slot);
            }

            /**
             * A stored error is thrown again on every call, so a failed linkage stays failed for
             * that slot.
             */
            Object get() {
                if (error != null) {
                throw error;
                }
                return value;
            }

            /**
             * Calls the bootstrap with (lookup, name, type, data) and accepts only a CallSite
             * whose target type equals inputs[2] exactly. That guarantees the invokeExact calls in
             * the helpers match the target type.
             */
            static Object site(MethodHandle bootstrap, Object... inputs) {
            try {
                Object value = bootstrap.invokeWithArguments(inputs);
                if (!(value instanceof java.lang.invoke
                        .CallSite))throw new ClassCastException();
                if (!((java.lang.invoke.CallSite) value)
                    .getTarget().type().equals(inputs[2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error t) {
                // Errors such as BootstrapMethodError pass through unchanged; any other Throwable
                // is wrapped so that callers only ever see a LinkageError.
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup; otherwise it
         * throws BootstrapMethodError before invoking it.
         */
        static Object constant(MethodHandle bootstrap, Object... inputs) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type()
                                       .parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                Object value = bootstrap.invokeWithArguments(inputs);
                // The identity handle of the class in inputs[2] casts the bootstrap's result to
                // that class, and throws if the value does not fit.
                return MethodHandles.identity((Class<?>) inputs[2]).invoke(value);
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError for anything
         * else. A cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown
                    .getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown
                    .getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown
                    .getMessage());
            // Keeps the underlying cause when there is one, otherwise the reflective exception
            // itself.
            error.initCause(thrown
                    .getCause() == null ? thrown
                            : thrown
                                .getCause());
            return error;
        }

        /**
         * Rethrows any Throwable, checked ones included, without wrapping. It never returns, and
         * the RuntimeException return type only lets callers write throw Linkage.pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown)
            throws T {
            throw (T) thrown;
        }
    }

/**
 * The pattern every helper below follows: read its slot, link on the first call, store the site or
 * the LinkageError, then invoke the target with invokeExact. This one uses slot 0 and returns an
 * InputStream for the given socket.
 */
private static java.io.InputStream inputOf(Object socket) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
        try {
            // site checks that the new target's type is exactly inputStreamType(), the type that
            // the invokeExact call below relies on.
            linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", inputStreamType(), ""),
    null);
    }
    catch (LinkageError error) {
        linkage = Linkage.keep(0, null, error);
    }
}
try {
    // The cast to InputStream is part of the call's symbolic type; without it invokeExact would
    // expect an Object return and throw WrongMethodTypeException.
    return (java.io.InputStream) ((java.lang.invoke
        .CallSite) linkage.get()).getTarget().invokeExact(socket);
}
catch (Throwable $throwable) {
    // Exceptions from the target, such as an IOException, propagate unwrapped to run.
    throw Linkage.pass($throwable);
}
}

/**
 * Slot 1 caches the bootstrap handle: a static method of this class with type bootstrapType().
 * Reflective lookup failures are converted to LinkageErrors by failure.
 */
private static java.lang.invoke.MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(1, MethodHandles.lookup()
                .findStatic(SocketHandler.class, "", bootstrapType()),
    null);
    }
    catch (java.lang.ReflectiveOperationException e) {
        linkage = Linkage.keep(1, null, Linkage.failure(e));
    }
    catch (LinkageError error) {
        linkage = Linkage.keep(1, null, error);
    }
}
return (java.lang.invoke.MethodHandle) linkage.get();
}

/**
 * Four Object parameters and an Object result, the shape site invokes with (lookup, name, type,
 * data); ng has this same type.
 */
private static java.lang.invoke.MethodType bootstrapType() {
return java.lang.invoke.MethodType
    .methodType(Object.class, new java.lang.Class < ? > [] {
        Object.class, Object.class, Object.class, Object.class
    });
}

/**
 * Type for the two stream getters: a single Object argument and an InputStream result.
 */
private static java.lang.invoke.MethodType inputStreamType() {
return java.lang.invoke.MethodType
    .methodType(java.io.InputStream.class, new java.lang.Class < ? > [] {
        Object.class
    });
}

/**
 * Slot 2: returns the OutputStream that run wraps in ps; it follows the same linking rules as
 * inputOf.
 */
private static java.io.OutputStream outputOf(Object socket) {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", outputStreamType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(2, null, error);
        }
    }
    try {
        return (java.io.OutputStream) ((java.lang.invoke
            .CallSite) linkage.get()).getTarget().invokeExact(socket);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

private static java.lang.invoke.MethodType outputStreamType() {
    return java.lang.invoke.MethodType
        .methodType(java.io.OutputStream.class, new java.lang.Class < ? > [] {
            Object.class
        });
}

/**
 * Slot 3: returns one char as an int, or -1 at end of stream, which ends the read loop in run.
 */
private static int readChar(Object reader) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectToIntType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(3, null, error);
        }
    }
    try {
        return (int) ((java.lang.invoke.CallSite) linkage.get())
            .getTarget().invokeExact(reader);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Shared by readChar and hashCodeOf: one Object argument and an int result.
 */
private static java.lang.invoke.MethodType objectToIntType() {
    return java.lang.invoke.MethodType
        .methodType(int.class, new java.lang.Class < ? > [] {
            Object.class
        });
}

/**
 * Slot 4: appends one char. run ignores the returned StringBuilder and keeps using sb.
 */
private static StringBuilder appendChar(Object sb, char value) {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", appendCharType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(4, null, error);
        }
    }
    try {
        return (StringBuilder) ((java.lang.invoke.CallSite) linkage
            .get()).getTarget().invokeExact(sb, (char) value);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * The char parameter stays primitive, so the call passes no boxed value.
 */
private static java.lang.invoke.MethodType appendCharType() {
    return java.lang.invoke.MethodType
        .methodType(StringBuilder.class, new java.lang.Class < ? > [] {
            Object.class, char.class
        });
}

/**
 * Slot 5: turns the raw line into the request that is logged and matched.
 */
private static String cleanRequest(Object value) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", stringOfType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(5, null, error);
        }
    }
    try {
        return (String) ((java.lang.invoke.CallSite) linkage.get())
            .getTarget().invokeExact(value);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

private static java.lang.invoke.MethodType stringOfType() {
    return java.lang.invoke.MethodType
        .methodType(String.class, new java.lang.Class < ? > [] {
            Object.class
        });
}

/**
 * Slot 6: produces the raw request text from the builder; it shares stringOfType with
 * cleanRequest.
 */
private static String builderText(Object sb) {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", stringOfType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(6, null, error);
        }
    }
    try {
        return (String) ((java.lang.invoke.CallSite) linkage.get())
            .getTarget().invokeExact(sb);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 7: supplies the int that run's first switch compares with its three constants.
 */
private static int hashCodeOf(Object request) {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectToIntType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(7, null, error);
        }
    }
    try {
        return (int) ((java.lang.invoke.CallSite) linkage.get())
            .getTarget().invokeExact(request);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 8: the equality check behind hash constant 110987; a true result selects kind 2.
 */
private static boolean isTypeC(Object request, Object typeC) {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectPairBooleanType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(8, null, error);
        }
    }
    try {
        return (boolean) ((java.lang.invoke.CallSite) linkage
            .get()).getTarget().invokeExact(request, typeC);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Used by all four boolean checks: two Object arguments and a boolean result.
 */
private static java.lang.invoke.MethodType objectPairBooleanType() {
return java.lang.invoke.MethodType
    .methodType(boolean.class, new java.lang.Class < ? > [] {
        Object.class, Object.class
    });
}

/**
 * Slot 9: the check behind hash constant 3540994; a true result selects kind 0.
 */
private static boolean isTypeA(Object request, Object typeA) {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), 
            MethodHandles.lookup(), "", objectPairBooleanType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(9, null, error);
        }
    }
    try {
        return (boolean) ((java.lang.invoke.CallSite) linkage
            .get()).getTarget().invokeExact(request, typeA);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 10: the check behind hash constant 351608024; a true result selects kind 1.
 */
private static boolean isTypeB(Object request, Object typeB) {
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectPairBooleanType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(10, null, error);
        }
    }
    try {
        return (boolean) ((java.lang.invoke.CallSite) linkage
            .get()).getTarget().invokeExact(request, typeB);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 11: handles kind 0 with the handler, the print stream and the socket, in that argument
 * order.
 */
private static void dispatch(Object handler, Object stream,
    Object socket) {
    Linkage linkage = Linkage.cells.get(11);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", tripleVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(11, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(handler, stream, socket);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

private static java.lang.invoke.MethodType tripleVoidType() {
return java.lang.invoke.MethodType
    .methodType(void.class, new java.lang.Class < ? > [] {
        Object.class, Object.class, Object.class
    });
}

/**
 * Slot 12: writes the kind-1 reply to ps.
 */
private static void replyOne(Object stream) {
    Linkage linkage = Linkage.cells.get(12);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(12, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(stream);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

private static java.lang.invoke.MethodType objectVoidType() {
    return java.lang.invoke.MethodType
        .methodType(void.class, new java.lang.Class < ? > [] {
            Object.class
        });
}

/**
 * Slot 13: writes the kind-2 reply to ps; it has the same type as replyOne but its own slot and
 * target.
 */
private static void replyTwo(Object stream) {
    Linkage linkage = Linkage.cells.get(13);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(13, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(stream);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 14: decides whether an unmatched request goes to handleRequest.
 */
private static boolean shouldHandle(Object request, Object empty) {
    Linkage linkage = Linkage.cells.get(14);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectPairBooleanType(),
                ""), null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(14, null, error);
        }
    }
    try {
        return (boolean) ((java.lang.invoke.CallSite) linkage
            .get()).getTarget().invokeExact(request, empty);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 15: forwards an unmatched but accepted request, with ps, to the handler; the argument order
 * differs from dispatch.
 */
private static void handleRequest(Object handler, Object request,
    Object stream) {
    Linkage linkage = Linkage.cells.get(15);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", tripleVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(15, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(handler, request, stream);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 16: runs only after a successful reply, before any stream is closed.
 */
private static void closeSocket(Object socket) {
    Linkage linkage = Linkage.cells.get(16);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(16, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(socket);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 17: closes the output stream on the failure path; run catches its exception and records it
 * as suppressed.
 */
private static void closeStream(Object stream) {
    Linkage linkage = Linkage.cells.get(17);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(17, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(stream);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 18: records the output close failure on the primary failure.
 */
private static void addSuppressed(Object primary, Object suppressed) {
    Linkage linkage = Linkage.cells.get(18);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", pairVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(18, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(primary, suppressed);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

private static java.lang.invoke.MethodType pairVoidType() {
return java.lang.invoke.MethodType
    .methodType(void.class, new java.lang.Class < ? > [] {
        Object.class, Object.class
    });
}

/**
 * Slot 19: the output close used when no failure was recorded.
 */
private static void closeStreamQuietly(Object stream) {
    Linkage linkage = Linkage.cells.get(19);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(19, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(stream);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 20: the normal-path output close.
 */
private static void closeStreamFinal(Object stream) {
    Linkage linkage = Linkage.cells.get(20);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(20, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(stream);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 21: closes the input stream after a failure; run records any exception it throws as
 * suppressed.
 */
private static void closeStreamLast(Object stream) {
    Linkage linkage = Linkage.cells.get(21);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(21, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(stream);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 22: records the input close failure on the primary failure.
 */
private static void addSuppressedQuietly(Object primary,
    Object suppressed) {
    Linkage linkage = Linkage.cells.get(22);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", pairVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(22, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(primary, suppressed);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 23: the input close used when no failure was recorded.
 */
private static void closeStreamEnd(Object stream) {
    Linkage linkage = Linkage.cells.get(23);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(23, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(stream);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}

/**
 * Slot 24: the normal-path input close, the last step of a successful run.
 */
private static void closeStreamDone(Object stream) {
    Linkage linkage = Linkage.cells.get(24);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), 
                MethodHandles.lookup(), "", objectVoidType(), ""),
                null);
        }
        catch (LinkageError error) {
            linkage = Linkage.keep(24, null, error);
        }
    }
    try {
        ((java.lang.invoke.CallSite) linkage.get()).getTarget()
            .invokeExact(stream);
    }
    catch (Throwable $throwable) {
        throw Linkage.pass($throwable);
    }
}
}
