/*
 * Reads every line of text from a stream into a list, as a Callable task, and returns a copy of
 * the lines it collected. call() wraps the stream in a charset decoder and a buffered reader. It
 * loops until readLine returns null or isInterrupted(currentThread()) returns true, then closes
 * the buffered reader, the decoder and finally the stream. Each helper used in that loop and
 * cleanup is a static wrapper that links a call site through bootstrap on first use, caches it in
 * a slot of CallSiteCell.locations and invokes its target exactly. A slot that failed to link
 * keeps its LinkageError and throws it again on every later call.
 */
package es.zensavia.transport.monitoring.util;

import es.zensavia.transport.StringDecoder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;

public final class LineReader implements Callable {

    /**
     * Used only as an argument to the debug log when reading fails.
     */
    private final String name;
    private final InputStream stream;
    /**
     * May be null; call() checks it before logging, so a null logger only means failures are
     * rethrown without a log entry.
     */
    private final Logger logger;
    private final Charset charset;
    /**
     * Filled by call() and never cleared, so a second call() on the same instance appends to the
     * lines of the first and returns both.
     */
    private final List lines = new ArrayList<>();

    /**
     * Stores the arguments as given without checks; the stream is read and closed by call(), which
     * therefore owns it once the task runs.
     */
    public LineReader(String name, InputStream stream, Logger logger, Charset charset) {
        this.name = name;
        this.stream = stream;
        this.logger = logger;
        this.charset = charset;
    }

    /**
     * Returns a new ArrayList holding the lines read, or rethrows whatever the reading or closing
     * threw after logging it.
     */
    @Override
    public final Object call() {
        // Any throwable from reading or from closing the two readers is logged and rethrown here,
        // and the finally block still closes the raw stream.
        try {
            InputStreamReader inputReader = new InputStreamReader(stream, charset);
            // Set only when the buffered block failed, so a later failure in closing the decoder
            // is paired with that first error instead of replacing it.
            Throwable readerError = null;
            try {
                try {
                    BufferedReader reader = new BufferedReader(inputReader);
                    // Records the failure from the read loop so the close in the catch below can
                    // be paired with it.
                    Throwable bufferedError = null;
                    try {
                        try {
                            String line;
                            // The interruption check runs before each read, so the loop stops
                            // before the next readLine once isInterrupted returns true. Lines read
                            // up to that point stay in the list and are returned as a normal
                            // result.
                            while (!isInterrupted(currentThread()) && (line = readLine(reader)) != null) {
                                lines.add(line);
                            }
                        } catch (Throwable e) {
                            // Remembered before rethrowing, so the enclosing catch knows the
                            // failure came from the loop.
                            bufferedError = e;
                            throw e;
                        }
                    } catch (Throwable e) {
                        if (bufferedError != null) {
                            try {
                                // On failure the buffered reader is closed here; if that close
                                // throws, the loop's error is rethrown with the close error passed
                                // to addSuppressedBuffered, so the close error never masks the
                                // read error.
                                closeBufferedQuietly(reader);
                            } catch (Throwable closeError) {
                                addSuppressedBuffered(bufferedError, closeError);
                            }
                        } else {
                            closeBufferedAfterError(reader);
                        }
                        // The original failure leaves unchanged after the reader is closed.
                        throw e;
                    }
                    // Success path; a failure from this close is caught below and treated like a
                    // read failure.
                    closeBuffered(reader);
                } catch (Throwable e) {
                    // Covers failures from both the loop and the buffered close, so either one
                    // leads to the decoder being closed by closeReaderQuietly below.
                    readerError = e;
                    throw e;
                }
            } catch (Throwable e) {
                if (readerError != null) {
                    try {
                        // Same pairing as for the buffered reader: a close error goes to
                        // addSuppressedReader along with the earlier error, which is then
                        // rethrown.
                        closeReaderQuietly(inputReader);
                    } catch (Throwable closeError) {
                        addSuppressedReader(readerError, closeError);
                    }
                } else {
                    closeReaderAfterError(inputReader);
                }
                throw e;
            }
            // Closed only when everything above succeeded; the raw stream is still closed
            // afterwards by the finally block.
            closeReader(inputReader);
        } catch (Throwable e) {
            // The log entry receives the task name, the stream object and the error, using a
            // message template returned by StringDecoder.decode.
            if (logger != null) {
                logger.debug(StringDecoder.decode(""),
                    name,
                    stream,
                    e);
            }
            // Rethrown as is, after logging, so the caller of call() or its Future sees the
            // original throwable.
            throw e;
        } finally {
            // Runs on every path, including after success and after interruption, so the stream is
            // closed even if closing a reader threw.
            closeStream(stream);
        }
        // A copy is returned so that changes made by the caller do not reach the lines field.
        return new ArrayList(lines);
    }

    // Decodes the encrypted call-site descriptor and links it to its target method.
    private static Object bootstrap(Object lookup, Object key, Object type, Object descriptor) {
        MethodHandle handle;
        try {
            // The four state words start at zero on each bootstrap call, so the values mixed into
            // each position depend only on the key and the position.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] keyWords = new int[4];
            char[] keyChars;
            // The key may arrive as a char array or a String; a failed cast to char[] falls
            // through to the String cast.
            try {
                keyChars = (char[]) key;
            } catch (Exception e) {
                keyChars = ((String) key).toCharArray();
            }
            // The first eight key chars are packed into four ints, odd chars in the high 16 bits;
            // a key shorter than eight chars throws an index error that becomes a
            // BootstrapMethodError below.
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            // A char[] descriptor is decoded in place, so the caller's array is overwritten; a
            // String is copied first.
            try {
                chars = (char[]) descriptor;
            } catch (Exception e) {
                chars = ((String) descriptor).toCharArray();
            }
            int length = chars.length;
            for (int index = 0; index < length; index++) {
                // The state is re-mixed with 48 rounds at indexes 0, 8, 16 and so on, so each
                // block of eight chars gets fresh values.
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // Within a block, positions 0 and 4 use the high half of state0, 1 and 5 the low
                // 16 bits of state1 (the char cast drops the rest), 2 and 6 the high half of
                // state2, and 3 and 7 the low bits of state3.
                switch (index % 8) {
                    case 0:
                        chars[index] = (char) (state0 >> 16 ^ chars[index]);
                        break;
                    case 1:
                        chars[index] = (char) (state1 ^ chars[index]);
                        break;
                    case 2:
                        chars[index] = (char) (state2 >> 16 ^ chars[index]);
                        break;
                    case 3:
                        chars[index] = (char) (state3 ^ chars[index]);
                        break;
                    case 4:
                        chars[index] = (char) (state0 >> 16 ^ chars[index]);
                        break;
                    case 5:
                        chars[index] = (char) (state1 ^ chars[index]);
                        break;
                    case 6:
                        chars[index] = (char) (state2 >> 16 ^ chars[index]);
                        break;
                    case 7:
                        chars[index] = (char) (state3 ^ chars[index]);
                        break;
                    default:
                        break;
                }
            }
            // Decoded layout: chars[0] is the kind tag, chars[1] is the owner class name length,
            // and the name starts at index 2; for example, with chars[1] = 10 the owner name spans
            // indexes 2 to 11.
            Class owner = Class.forName(new String(chars, 2, chars[1]));
            // Continuing the example: the method name length sits at index 12 and the name starts
            // at index 13.
            int nameStart = chars[1] + 3;
            int nameLength = chars[chars[1] + 2];
            // Everything after the method name is the method descriptor; with a name length of 5
            // it starts at 10 + 5 + 3 = 18 and runs to the end.
            int typeStart = chars[1] + chars[chars[1] + 2] + 3;
            // Types in the descriptor are resolved with this class's loader.
            MethodType methodType = MethodType.fromMethodDescriptorString(
                new String(chars, typeStart, chars.length - typeStart), LineReader.class.getClassLoader());
            MethodHandle target;
            // 0xB8 marks a static target; anything else is looked up as virtual
            switch (chars[0]) {
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup)
                        .findStatic(owner, new String(chars, nameStart, nameLength), methodType);
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup)
                        .findVirtual(owner, new String(chars, nameStart, nameLength), methodType);
                    break;
            }
            // Adapts the target to the type the call site asked for; an incompatible type throws
            // an exception, which the catch below turns into a BootstrapMethodError.
            handle = target.asType((MethodType) type);
        } catch (Exception e) {
            // Every Exception becomes a BootstrapMethodError with no cause; Errors are not caught
            // here and leave as they are.
            throw new BootstrapMethodError();
        }
        // The target of a ConstantCallSite can never change, so a cached site keeps the same
        // method for the life of the class.
        return new ConstantCallSite(handle);
    }

    /**
     * Links slot 0 on first use with a target type taking one Object and returning boolean. If two
     * threads link it at the same time, keep installs only the first cell and both threads use
     * that one.
     */
    private static boolean isInterrupted(Object x) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(0);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = isInterruptedType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(0, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(0, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            // The argument's static type Object and the boolean cast must match isInterruptedType
            // exactly, or invokeExact throws a WrongMethodTypeException.
            return (boolean) target.invokeExact(x);
        } catch (Throwable unwrappedThrowable) {
            // pass rethrows the throwable unchanged, checked ones included, so callers see the
            // target's own exception rather than a wrapper.
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    /**
     * Slot 1 caches the bootstrap method handle shared by every other slot; a reflective failure
     * is converted into a LinkageError by failure() and cached, so every later linking attempt
     * sees the same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(1);
        if (callSiteCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle fallback = lookup.findStatic(LineReader.class, "", bootstrapType());
                callSiteCell = CallSiteCell.keep(1, fallback, null);
            } catch (ReflectiveOperationException fallbackError) {
                LinkageError normalizedError = CallSiteCell.failure(fallbackError);
                callSiteCell = CallSiteCell.keep(1, null, normalizedError);
            } catch (LinkageError fallbackMissing) {
                callSiteCell = CallSiteCell.keep(1, null, fallbackMissing);
            }
        }
        return (MethodHandle) callSiteCell.get();
    }

    /**
     * Four Object parameters returning Object, the same shape as the bootstrap method's signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * CallSiteCell.site compares the linked target's type with this value, so it must stay
     * identical to the type used in isInterrupted's invokeExact.
     */
    private static MethodType isInterruptedType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 2; the target takes no arguments and its result is cast to Thread, matching
     * currentThreadType exactly.
     */
    private static Thread currentThread() {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(2);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = currentThreadType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(2, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(2, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            return (Thread) target.invokeExact();
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    private static MethodType currentThreadType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Thread.class, parameters);
    }

    /**
     * Slot 3; passes the reader as an Object and casts the result to String, where a null result
     * ends the read loop in call().
     */
    private static String readLine(Object x) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(3);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = readLineType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(3, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(3, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            return (String) target.invokeExact(x);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    private static MethodType readLineType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 4, used only when the read loop failed; its thrown error is passed back to call(),
     * which hands it to addSuppressedBuffered.
     */
    private static void closeBufferedQuietly(Object x) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(4);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = closeType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(4, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(4, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            target.invokeExact(x);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    /**
     * Shared by slots 4, 6, 7, 8, 10, 11 and 12, the helpers that take one Object and return
     * nothing.
     */
    private static MethodType closeType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 5; receives the loop's error first and the close error second.
     */
    private static void addSuppressedBuffered(Object primary, Object suppressed) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(5);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = addSuppressedType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(5, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(5, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            target.invokeExact(primary, suppressed);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    /**
     * Shared by slots 5 and 9, the helpers that take two Objects.
     */
    private static MethodType addSuppressedType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 6; reached only when the catch in call() sees no recorded loop error.
     */
    private static void closeBufferedAfterError(Object x) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(6);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = closeType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(6, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(6, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            target.invokeExact(x);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    /**
     * Slot 7; the normal-path close of the buffered reader.
     */
    private static void closeBuffered(Object x) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(7);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = closeType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(7, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(7, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            target.invokeExact(x);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    /**
     * Slot 8; closes the decoder after an earlier failure, pairing any close error with it through
     * addSuppressedReader.
     */
    private static void closeReaderQuietly(Object x) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(8);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = closeType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(8, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(8, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            target.invokeExact(x);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    /**
     * Slot 9; same argument order as slot 5, primary error first.
     */
    private static void addSuppressedReader(Object primary, Object suppressed) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(9);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = addSuppressedType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(9, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(9, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            target.invokeExact(primary, suppressed);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    /**
     * Slot 10; the decoder close used when no decoder-level error was recorded.
     */
    private static void closeReaderAfterError(Object x) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(10);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = closeType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(10, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(10, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            target.invokeExact(x);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    /**
     * Slot 11; the normal-path close of the decoder.
     */
    private static void closeReader(Object x) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(11);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = closeType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(11, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(11, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            target.invokeExact(x);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    /**
     * Slot 12, the last index of the 13-slot array; called from the finally block of call() on
     * every path.
     */
    private static void closeStream(Object x) {
        CallSiteCell callSiteCell = CallSiteCell.locations.get(12);
        if (callSiteCell == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType type = closeType();
                String descriptor = "";
                callSiteCell = CallSiteCell.keep(12, CallSiteCell.site(bootstrap, lookup, name, type, descriptor), null);
            } catch (LinkageError bsmError) {
                callSiteCell = CallSiteCell.keep(12, null, bsmError);
            }
        }

        try {
            CallSite callSite = (CallSite) callSiteCell.get();
            MethodHandle target = callSite.getTarget();
            target.invokeExact(x);
        } catch (Throwable unwrappedThrowable) {
            throw CallSiteCell.pass(unwrappedThrowable);
        }
    }

    // Holds each linked call site, or the linkage failure, once per slot.
    private static final class CallSiteCell {
        /**
         * Holds a CallSite for slots 0 and 2 to 12 and a MethodHandle for slot 1; null when
         * linking failed.
         */
        final Object value;
        final LinkageError error;
        /**
         * One slot per wrapper, indexes 0 to 12; a new wrapper needs a larger array and an unused
         * index.
         */
        static final AtomicReferenceArray<CallSiteCell> locations = new AtomicReferenceArray<>(13);

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new cell only into an empty slot, and the cell read back is
         * returned, so racing threads all end up using the first cell stored.
         */
        static CallSiteCell keep(int i, Object value, LinkageError error) {
            CallSiteCell created = new CallSiteCell(value, error);
            locations.compareAndSet(i, null, created);
            return locations.get(i);
        }

        /**
         * A failed slot throws the same stored error object on each call, so linking is never
         * retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name, type and descriptor, so args[2] is the expected type. A
         * result that is not a CallSite, or whose target type differs, fails here. Errors pass
         * through, and any other throwable is wrapped in a BootstrapMethodError with it as the
         * cause.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                MethodHandle target = ((CallSite) callSite).getTarget();
                if (!target.type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: a LinkageError cause is
         * returned as it is; otherwise NoSuchMethodException becomes NoSuchMethodError,
         * IllegalAccessException becomes IllegalAccessError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. The new error
         * keeps the message, and its cause is the original cause, or the exception itself when
         * there is none.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            LinkageError error;
            if (exception.getCause() instanceof LinkageError) {
                error = (LinkageError) exception.getCause();
            } else {
                error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }
                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }
                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }
                error.initCause(exception.getCause() == null ? exception : exception.getCause());
            }
            return error;
        }

        /**
         * The cast to T is erased, so the original throwable is thrown unchanged while the
         * compiler sees no checked exception; it never returns, and its return type only lets
         * callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
