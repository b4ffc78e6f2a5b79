/*
 * Sends a reply to one client exchange and then ends the process, with every outside call made
 * through a lazily linked call site. a() creates the single worker b for this instance and starts
 * it. a(String, PrintStream) builds a reply, and a(PrintStream, Socket) runs the reply sites and
 * then the shutdown sites. Each private static helper owns one numbered cell in the shared Linkage
 * table: on first use it links through the Ys bootstrap, stores the site or the LinkageError, and
 * then calls the site's constant target. Only the first stored result of each cell is ever used.
 * The two static printers send values to a stream through the same kind of sites.
 */
package es.zensavia.transport.f;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.management.RuntimeMXBean;
import java.net.Socket;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.a.e;

public class c {
    public static int a_2 = 0;
    private static final Logger LOGGER = LoggerFactory.getLogger(c.class);
    /**
     * Set by a() and never cleared. A non-null value makes a second a() call throw. a(PrintStream,
     * Socket) passes it to the beforeReply and afterReply sites without checking it, so it is null
     * there if a() was never called.
     */
    private b worker;
    /**
     * Taken from the constructor and returned unchanged by b(); no method in this class writes it
     * again.
     */
    private int code;
    /**
     * One per instance. a(String, PrintStream) hands it the second token of the client message
     * when decoding is enabled.
     */
    private final e decoder;

    public c(int code) {
        this.decoder = new e();
        this.code = code;
    }

    /**
     * Allows at most one worker per instance. The field is assigned before startWorker runs, so
     * even if starting throws, the next call sees a non-null worker and throws
     * IllegalStateException instead of creating a second b.
     */
    public final void a() {
        if (this.worker != null) {
            throw new IllegalStateException(b$a.c(""));
        } else {
            this.worker = new b(this);
            startWorker(this.worker);
        }
    }

    /**
     * The reply defaults to a decoded constant and is replaced only when decodingEnabled() returns
     * true. In that case the message is split on the decoded separator, and token index 1 goes to
     * the decoder, so a message with fewer than two tokens throws ArrayIndexOutOfBoundsException
     * before anything is printed. StringUtils.split treats the separator as a set of characters
     * and merges adjacent ones: with a separator such as ',' the message "a,,b" gives ["a","b"],
     * and "b" is decoded.
     */
    final void a(String clientMessage, PrintStream out) {
        String decodedMessage = b$a.c("");
        if (decodingEnabled()) {
            decodedMessage = this.decoder.a(StringUtils.split(clientMessage, b$a.c(""))[1]);
        }

        printReply(out, decodedMessage);
    }

    /**
     * Order of steps: log, beforeReply with the worker, then the writeReply, flushReply,
     * closeSocket and afterReply sites. After those, the shutdown sequence runs whether they
     * succeed or fail. The failure path uses cells 9 to 15, and the success path uses cells 16 to
     * 22.
     */
    final void a(PrintStream printStream, Socket socket) throws IOException {
        LOGGER.info(b$a.c(""));
        beforeReply(this.worker);
        try {
            writeReply(printStream, b$a.c(""));
            flushReply(printStream);
            closeSocket(socket);
            afterReply(this.worker);
        } catch (Throwable failure) {
            try {
                // The timer and its ShutdownTask are scheduled before the exit site is called, so
                // the task is already queued with a 5000 ms delay. Timer() starts a non-daemon
                // thread for it.
                Timer timer = new Timer();
                // The delay passes through its own Long-returning site so the logger receives it
                // as an Object argument.
                LOGGER.debug(b$a.c(""), boxDelayOnFailure(5000L));
                scheduleOnFailure(timer, new ShutdownTask(this), 5000L);
                exitOnFailure(0);
            } catch (Throwable error) {
                haltOnFailureError(runtimeOnFailureError(), 0);
            } finally {
                haltOnFailure(runtimeOnFailure(), 0);
            }
            // Reached only when the calls above return normally. If the halt site in the catch
            // throws and the finally completes, that throwable propagates in place of the original
            // failure.
            throw failure;
        }

        // Success path: the same 5000 ms task and the same exit-then-halt order as the failure
        // path, but through cells 16 to 22, so these sites link independently of the failure ones.
        try {
            Timer timer = new Timer();
            LOGGER.debug(b$a.c(""), boxDelay(5000L));
            schedule(timer, new ShutdownTask(this), 5000L);
            exit(0);
        } catch (Throwable error) {
            // Runs only when the exit site throws. The runtime is fetched through its own site,
            // then passed with status 0 to the halt site of cell 19.
            haltOnError(runtimeOnError(), 0);
        } finally {
            // Runs on every path through this block, so the halt site is called even when the exit
            // site returned normally.
            halt(runtime(), 0);
        }
    }

    /**
     * Passes the stream and the string from the lineText site to the printText site, then the
     * stream alone to the flushText site; these are cells 23 to 25.
     */
    static void a(PrintStream printStream) {
        printText(printStream, lineText());
        flushText(printStream);
    }

    static void b(PrintStream printStream) {
        // The name reported by the RuntimeMXBean from runtimeBean() is split through the splitName
        // site with the decoded separator. Element 0 of the result goes to printProcessId. A
        // result that is not a String[] fails the cast with ClassCastException, and an empty array
        // fails the index.
        printProcessId(printStream, ((String[]) splitName(runtimeBean().getName(), a$d.z("")))[0]);
        flushProcessId(printStream);
    }

    public final int b() {
        return this.code;
    }

    // Bootstrap for the call sites below: the target class, member and descriptor are
    // decoded from the site's extra argument, keyed by the site name.
    private static Object Ys(Object lookup, Object name, Object type, Object encoded) {
        MethodHandle handle;
        try {
            // All four mixing states start at zero on every call, so the same site name and the
            // same encoded text always decode to the same characters.
            int stateA = 0;
            int stateB = 0;
            int stateC = 0;
            int stateD = 0;
            // The key is the first eight characters of the site name packed two per int, odd index
            // in the high half: name characters n0 and n1 give keys[0] = n1 << 16 | n0. A name
            // shorter than eight characters throws ArrayIndexOutOfBoundsException, which the outer
            // catch turns into BootstrapMethodError.
            int[] keys = new int[4];

            char[] nameChars;
            // The name may arrive as a char array or as a String; a failed cast falls back to the
            // String form.
            try {
                nameChars = (char[]) name;
            } catch (Exception notChars) {
                nameChars = ((String) name).toCharArray();
            }

            keys[0] = nameChars[1] << 16 | nameChars[0];
            keys[1] = nameChars[3] << 16 | nameChars[2];
            keys[2] = nameChars[5] << 16 | nameChars[4];
            keys[3] = nameChars[7] << 16 | nameChars[6];

            char[] chars;
            // Same fallback for the encoded argument. A char array is decoded in place, while
            // toCharArray gives a fresh copy that the loop can overwrite.
            try {
                chars = (char[]) encoded;
            } catch (Exception notChars) {
                chars = ((String) encoded).toCharArray();
            }

            int length = chars.length;
            for (int index = 0; index < length; index++) {
                // The states are re-mixed before each block of eight characters (index 0, 8, 16
                // and so on). Each block uses 48 rounds in which round r adds keys[r % 4] + r, so
                // all four key words are used twelve times. Int overflow simply wraps.
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        stateB += stateA + (stateA << 6 ^ stateA >> 8) + (keys[round % 4] + round);
                        stateA += stateB + (stateB << 6 ^ stateB >> 8) + (keys[round % 4] + round);
                        stateD += stateC + (stateC << 6 ^ stateC >> 8) + (keys[round % 4] + round);
                        stateC += stateD + (stateD << 6 ^ stateD >> 8) + (keys[round % 4] + round);
                    }
                }

                // Each character is XORed with 16 bits of one state. Even slots take the high half
                // of stateA or stateC through >> 16; odd slots take stateB or stateD, whose low
                // half is what the char cast keeps. Slots 4 to 7 repeat slots 0 to 3. XOR is its
                // own inverse, so a second pass with the same key restores the input.
                switch (index % 8) {
                    case 0:
                        chars[index] = (char) (stateA >> 16 ^ chars[index]);
                        break;
                    case 1:
                        chars[index] = (char) (stateB ^ chars[index]);
                        break;
                    case 2:
                        chars[index] = (char) (stateC >> 16 ^ chars[index]);
                        break;
                    case 3:
                        chars[index] = (char) (stateD ^ chars[index]);
                        break;
                    case 4:
                        chars[index] = (char) (stateA >> 16 ^ chars[index]);
                        break;
                    case 5:
                        chars[index] = (char) (stateB ^ chars[index]);
                        break;
                    case 6:
                        chars[index] = (char) (stateC >> 16 ^ chars[index]);
                        break;
                    case 7:
                        chars[index] = (char) (stateD ^ chars[index]);
                        break;
                    default:
                        break;
                }
            }

            // Decoded layout: chars[0] selects the lookup kind, and chars[1] is the class-name
            // length, with the name starting at index 2. The character after the class name is the
            // member-name length, and the descriptor fills the rest. Example: chars[1] = 5 puts
            // the class at 2..6 and the member length at index 7; if that length is 3, the member
            // is 8..10 and the descriptor starts at 5 + 3 + 3 = 11.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            // One marker value in chars[0] selects findStatic. Every other value selects
            // findVirtual, whose handle takes the receiver as its first argument.
            switch (chars[0]) {
                case '\u00b8':
                    // The descriptor is parsed with this class's loader, so every type it names
                    // must be loadable from there, or the parse throws and the site fails.
                    found = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
                    break;
            }

            // asType adapts the found handle to the site type, for example by casting Object
            // parameters to the real receiver and argument types. It throws
            // WrongMethodTypeException if no such conversion exists, and that is caught below like
            // any other Exception.
            handle = found.asType((MethodType) type);
        } catch (Exception failure) {
            // The original exception is dropped. A bad encoding, a missing class or member, and a
            // refused access all surface as the same cause-less BootstrapMethodError.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite never changes its target, which is why each helper can link once and
        // keep reusing the stored site.
        return new ConstantCallSite(handle);
    }

    /**
     * Shape shared by every helper below: read its own cell, link on first use through bootstrap()
     * with the site type it needs, store the site or the LinkageError with keep, then call the
     * target with invokeExact. invokeExact needs the static argument and result types to match the
     * site type exactly, hence the Object parameters and the casts at each call. Cell 0 takes the
     * worker.
     */
    private static void startWorker(Object worker) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(worker);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves Ys once into cell 1 and returns it to every site in this class. A reflective
     * failure is first converted by Linkage.failure, so later calls rethrow the stored error
     * without trying the lookup again.
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(c.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Must match the Ys signature, four Object parameters and an Object result; if they differ,
     * findStatic throws NoSuchMethodException, and bootstrap() stores it as a NoSuchMethodError.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType objectToVoid() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2 is a no-argument site returning a primitive boolean, so the handle that Ys finds must
     * adapt to a boolean result.
     */
    private static boolean decodingEnabled() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrap(), MethodHandles.lookup(), "", noneToBoolean(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (boolean) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noneToBoolean() {
        Class<?>[] parameters = {};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 3 takes the stream and the reply text, both as Object.
     */
    private static void printReply(Object out, Object message) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectsToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(out, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectsToVoid() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4, and cell 8 in afterReply, share the one-argument shape but are separate sites, so
     * each is linked to its own target.
     */
    private static void beforeReply(Object worker) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(worker);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5 has the same two-Object shape as cell 3 but is linked separately.
     */
    private static void writeReply(Object out, Object message) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectsToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(out, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 6 and 7 take a single Object: the stream here, the socket in closeSocket.
     */
    private static void flushReply(Object out) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(out);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void closeSocket(Object socket) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(socket);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void afterReply(Object worker) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(worker);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9 returns Long for a primitive long argument. boxDelay in cell 16 has the same shape
     * for the success path.
     */
    private static Long boxDelayOnFailure(long delay) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrap(), MethodHandles.lookup(), "", longToLong(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Long) target.invokeExact(delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType longToLong() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Cell 10 takes the timer, the task and the delay in milliseconds as a primitive long; cell 17
     * is its success-path counterpart.
     */
    private static void scheduleOnFailure(Object timer, Object task, long delay) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectsLongToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(timer, task, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectsLongToVoid() {
        Class<?>[] parameters = {Object.class, Object.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 11 takes an int status; a(PrintStream, Socket) passes 0 here and to every halt site.
     */
    private static void exitOnFailure(int status) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrap(), MethodHandles.lookup(), "", intToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(status);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intToVoid() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cells 12 and 13 serve the catch branch of the failure path, and cells 14 and 15 its finally
     * branch.
     */
    private static void haltOnFailureError(Object runtime, int status) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectIntToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(runtime, status);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectIntToVoid() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cells 13, 15, 20 and 22 are separate no-argument sites typed to return Runtime, one for each
     * halt call.
     */
    private static Runtime runtimeOnFailureError() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrap(), MethodHandles.lookup(), "", noneToRuntime(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Runtime) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noneToRuntime() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Runtime.class, parameters);
    }

    private static void haltOnFailure(Object runtime, int status) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectIntToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(runtime, status);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Runtime runtimeOnFailure() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrap(), MethodHandles.lookup(), "", noneToRuntime(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Runtime) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Long boxDelay(long delay) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrap(), MethodHandles.lookup(), "", longToLong(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Long) target.invokeExact(delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void schedule(Object timer, Object task, long delay) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectsLongToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(timer, task, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18, success-path counterpart of cell 11.
     */
    private static void exit(int status) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrap(), MethodHandles.lookup(), "", intToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(status);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 19 and 21 take the runtime as Object plus the int status, matching the objectIntToVoid
     * type.
     */
    private static void haltOnError(Object runtime, int status) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectIntToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(runtime, status);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Runtime runtimeOnError() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrap(), MethodHandles.lookup(), "", noneToRuntime(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Runtime) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void halt(Object runtime, int status) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectIntToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(runtime, status);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Runtime runtime() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrap(), MethodHandles.lookup(), "", noneToRuntime(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Runtime) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 23 to 25 serve the static a(PrintStream) printer.
     */
    private static void printText(Object out, Object text) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectsToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(out, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24 is a no-argument site typed to return String.
     */
    private static String lineText() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrap(), MethodHandles.lookup(), "", noneToString(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (String) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noneToString() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    private static void flushText(Object out) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(out);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 26 to 29 serve b(PrintStream).
     */
    private static void printProcessId(Object out, Object processId) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectsToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(out, processId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27 returns Object, so the caller's cast to String[] decides whether the result is
     * usable.
     */
    private static Object splitName(Object name, Object separator) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectsToObject(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Object) target.invokeExact(name, separator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectsToObject() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 28 is typed to return RuntimeMXBean, so the caller can call getName() on it directly.
     */
    private static RuntimeMXBean runtimeBean() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrap(), MethodHandles.lookup(), "", noneToRuntimeBean(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (RuntimeMXBean) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noneToRuntimeBean() {
        Class<?>[] parameters = {};
        return MethodType.methodType(RuntimeMXBean.class, parameters);
    }

    private static void flushProcessId(Object out) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(out);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // One lazily linked cell per call site; a failed link is kept and rethrown on every use.
    private static final class Linkage {
        /**
         * Thirty cells, indexes 0 to 29, one per helper. An index of 30 or more makes get throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);
        /**
         * keep is always called with either a value and a null error, or a null value and an
         * error, so exactly one of these two fields carries the entry.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills a cell only while it is null. When two threads link the same site at
         * once, the first stored entry wins and both callers get it back; the other site or error
         * is discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrowing the stored error makes a failed site fail the same way on every later call
         * without running the bootstrap again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap with lookup, name, type and encoded text, then checks that the
         * result is a CallSite whose target has exactly the type in args[2]. Errors pass through
         * unchanged, so a BootstrapMethodError from Ys keeps its identity. Any other throwable,
         * including the ClassCastException and WrongMethodTypeException raised here, is wrapped in
         * a new BootstrapMethodError, which the helpers catch as a LinkageError.
         */
        static Object link(MethodHandle target, Object... args) {
            try {
                Object result = target.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Linking form for constant values. The target must take a Lookup first and at least two
         * parameters. Its result is passed through an identity handle for the class in args[2],
         * and invoke converts or casts it to that type.
         */
        static Object constant(MethodHandle target, Object... args) {
            try {
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(target.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError that can be stored. A cause that
         * already is a LinkageError is returned as it is. Otherwise the default
         * IncompatibleClassChangeError is replaced by IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError when the exception type matches. Example: a NoSuchMethodException with
         * no cause becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveError) {
            if (reflectiveError.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveError.getCause();
            }

            LinkageError result = new IncompatibleClassChangeError(reflectiveError.getMessage());
            if (reflectiveError instanceof IllegalAccessException) {
                result = new IllegalAccessError(reflectiveError.getMessage());
            }

            if (reflectiveError instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(reflectiveError.getMessage());
            }

            if (reflectiveError instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(reflectiveError.getMessage());
            }

            result.initCause(reflectiveError.getCause() == null ? reflectiveError : reflectiveError.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
