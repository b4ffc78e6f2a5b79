/*
 * Answers monitoring requests with a map holding a text built from the handler name and its
 * arguments plus a reply, and reschedules the agent's periodic MonitorTask when the first argument
 * is a new positive interval. Its string building, command matching and agent accesses go through
 * private static helpers that each link a CallSite on first use, cache it in a fixed slot of
 * CallSiteCache.cells, and then call its target with invokeExact. bootstrap turns each helper's
 * payload into an owner class, method name and descriptor and looks the method up as static or
 * virtual. The class-wide name, host, path, default reply and enabled flag are set in the static
 * initializer, which already calls format, so linking begins while the class initializes.
 */
package es.zensavia.transport.monitoring.callsite;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.monitoring.MonitorTask;

/**
 * Monitor handler whose configuration lives in static fields, so every instance reports the same
 * name, host, path and enabled state; per-call work acts on the inherited agent and util fields.
 */
public class ReportTask extends MonitorBase {
    private static final Logger log;
    /**
     * Set once in the static initializer and only read afterwards; path is derived from name
     * there.
     */
    private static String name;
    private static String defaultReply;
    private static String host;
    private static String path;

    /**
     * Static and volatile, so one flag is shared by every instance; it is read and written through
     * the synchronized accessors below.
     */
    private static volatile boolean enabled;
    /**
     * Counts toMap calls across all instances, starting from zero.
     */
    private static int runs;

    @Override
    public final Map toMap(final Collection arguments) {
        final Map result = new HashMap<>();
        // The calls nest from the inside out: appendName runs first on a new builder with the
        // name, appendText adds the looked-up text, appendArguments adds the joined arguments, and
        // asString turns the finished builder into the first value.
        result.put(MessageTable.lookup(""), asString(appendArguments(appendText(appendName(new StringBuilder(),
                ReportTask.name), MessageTable.lookup("")), join((List) arguments))));
        // Counted before any argument is examined, so every call adds one, including calls with
        // empty arguments.
        ReportTask.runs++;
        ReportTask.log.debug(MessageTable.lookup(""));
        // Kept unless empty arguments or a recognised command replace it; the rescheduling path
        // leaves it unchanged.
        String reply = ReportTask.defaultReply;
        if (!arguments.isEmpty()) {
            // Only the first element is inspected, and it must be a String or the cast throws
            // ClassCastException; later elements appear only in the joined text above.
            final String command = (String) arguments.iterator().next();
            int option = -1;
            // Two-step match: hashOf yields a number that picks at most one candidate case, and
            // the full comparison then confirms it, so a different command whose number happens to
            // coincide falls through with option still -1. Every unrecognised value, including a
            // numeric interval, reaches the default branch below.
            switch (hashOf(command)) {
                case 104:
                    if (matchesFirst(command, MessageTable.lookup(""))) {
                        option = 0;
                    }
                    break;
                case 3198785:
                    if (matchesSecond(command, MessageTable.lookup(""))) {
                        option = 1;
                    }
                    break;
                default:
                    break;
            }
            // Options 0 and 1 share one branch, so both recognised commands produce the same
            // reply.
            switch (option) {
                case 0:
                case 1:
                    reply = this.getPassword();
                    break;
                default: {
                    // The default branch treats the command as a new interval. Example: with
                    // current = 60000, the command "30000" gives requested = 30000 and triggers
                    // rescheduling; "60000" equals current, and "abc" or "0" leave requested at
                    // zero, so nothing changes.
                    final long current = getInterval(this.agent);
                    long requested = 0L;
                    // StringUtils.isNumeric accepts only digits, with no sign or decimal point,
                    // and in commons-lang returns true for an empty string, which is why
                    // isNotEmpty is checked as well; "-5" and "1.5" never reach the conversion.
                    if (StringUtils.isNumeric(command) && StringUtils.isNotEmpty(command)) {
                        requested = unbox(toLong(command));
                    }
                    // requested stays 0 for non-numeric input, so this test also filters that case
                    // out.
                    if (requested > 0L && requested != current) {
                        // The old task and timer are stopped before the interval changes, so the
                        // previous schedule does not keep running next to the new one. Purging
                        // acts on the timer from getTimerToPurge, a separate read from getTimer,
                        // and its int result is discarded, as is cancelTask's boolean.
                        cancelTask(getTask(this.agent));
                        cancelTimer(getTimer(this.agent));
                        purgeTimer(getTimerToPurge(this.agent));
                        // The new interval is written to the agent and then stored through
                        // putSetting as the text from longToString, before the replacement timer
                        // is built.
                        setInterval(this.agent, requested);
                        putSetting(this.util, MessageTable.lookup(""), longToString(requested));
                        // Fresh Timer and MonitorTask objects are built rather than reusing the
                        // ones just passed to the cancel helpers, and the timer is stored on the
                        // agent so the next reschedule can find and stop it.
                        final Timer timer = new Timer(MessageTable.lookup(""));
                        setTimer(this.agent, timer);
                        // The task receives the agent's file, text, flag and values with the new
                        // period; readValues returns Object, and the String[] cast throws
                        // ClassCastException if it holds another type.
                        final MonitorTask monitorTask = new MonitorTask(getFile(this.agent), readText(this.agent),
                                readFlag(this.agent), requested, (String[]) readValues(this.agent));
                        // One Date is both stored on the agent and used as the first run time, so
                        // both record the same start instant.
                        final Date start = new Date();
                        setStartDate(this.agent, start);
                        // Scheduling is the last step, so the agent already holds the new timer,
                        // interval and start date when the task can first run.
                        schedule(timer, monitorTask, start, requested);
                    }
                    break;
                }
            }
        }
        else {
            // Empty arguments get the same reply as the two recognised commands.
            reply = this.getPassword();
        }
        // The reply goes under a second looked-up key, next to the text stored at the start.
        result.put(MessageTable.lookup(""), reply);
        return result;
    }
    
    @Override
    public final synchronized boolean isEnabled() {
        return ReportTask.enabled;
    }
    
    @Override
    public final synchronized void setEnabled(final boolean enabled) {
        ReportTask.enabled = enabled;
    }
    
    @Override
    public final String getName() {
        return ReportTask.name;
    }
    
    @Override
    public final String getHost() {
        return ReportTask.host;
    }
    
    @Override
    public final String getPath() {
        return ReportTask.path;
    }
    
    @Override
    public final String getUser() {
        return StringTable.lookup("");
    }
    
    @Override
    public final String getPassword() {
        final StringBuilder sb = new StringBuilder(StringTable.lookup(""));
        return finishText(appendSuffix(sb, StringTable.lookup("")));
    }

    /**
     * Bootstrap for the call sites below. The site name supplies the key that decodes the
     * payload into the owner class, the method name and its descriptor; the first payload
     * character selects a static or a virtual lookup.
     */
    private static Object bootstrap(Object lookup, Object siteName, Object siteType, Object payload) {
        // state becomes 2 as soon as an attempt starts, so the outer loop runs at most once: any
        // exception in the try jumps to continue, the loop condition then fails, and the method
        // throws a BootstrapMethodError that carries no cause.
        int state = 0;
        while (state == 0) {
            MethodHandle handle;
            try {
                state = 2;
                int mixA = 0;
                int mixB = 0;
                int mixC = 0;
                int mixD = 0;
                int[] key = new int[4];
                int keyAttempt = 0;
                char[] keyChars;
                // the name arrives either as a char array or as a String
                while (true) {
                    if (keyAttempt != 0) {
                        keyChars = ((String) siteName).toCharArray();
                        break;
                    }
                    try {
                        // keyAttempt is set before the cast so that, when the cast throws,
                        // continue re-enters the loop and takes the String branch instead of
                        // retrying the cast forever.
                        keyAttempt = 2;
                        keyChars = (char[]) siteName;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                // Packs the first eight characters into four ints, two per int with the
                // higher-index character in the upper 16 bits; for example, 0x0041 at index 0 and
                // 0x0042 at index 1 give key[0] = 0x00420041. A name shorter than eight characters
                // throws ArrayIndexOutOfBoundsException, which ends in BootstrapMethodError.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                int dataAttempt = 0;
                char[] data;
                while (true) {
                    if (dataAttempt != 0) {
                        data = ((String) payload).toCharArray();
                        break;
                    }
                    try {
                        dataAttempt += 2;
                        // A char[] payload is decoded in place, so the caller's array is
                        // overwritten; a String payload is first copied into a new array by
                        // toCharArray.
                        data = (char[]) payload;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                // Each character is XORed with 16 bits of the key stream, so applying the same
                // stream again would restore the original.
                int length = data.length;
                for (int index = 0; index < length; index++) {
                    // every eight characters the key stream is mixed again
                    if (index % 8 == 0) {
                        // The four mix values are declared outside the character loop, so each
                        // block of eight continues from the previous block's state instead of
                        // restarting; the 48 rounds cycle through key[0] to key[3] plus the round
                        // number, with int overflow wrapping silently.
                        for (int round = 0; round <= 47; round++) {
                            mixB += mixA + (mixA << 6 ^ mixA >> 8) + (key[round % 4] + round);
                            mixA += mixB + (mixB << 6 ^ mixB >> 8) + (key[round % 4] + round);
                            mixD += mixC + (mixC << 6 ^ mixC >> 8) + (key[round % 4] + round);
                            mixC += mixD + (mixD << 6 ^ mixD >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Even positions take the upper 16 bits of mixA or mixC, odd positions the
                    // lower 16 bits of mixB or mixD through the char cast; positions 4 to 7 repeat
                    // the values used for 0 to 3, since the mix values change only at the start of
                    // a block.
                    switch (index % 8) {
                        case 0:
                            data[index] = (char) (mixA >> 16 ^ data[index]);
                            break;
                        case 1:
                            data[index] = (char) (mixB ^ data[index]);
                            break;
                        case 2:
                            data[index] = (char) (mixC >> 16 ^ data[index]);
                            break;
                        case 3:
                            data[index] = (char) (mixD ^ data[index]);
                            break;
                        case 4:
                            data[index] = (char) (mixA >> 16 ^ data[index]);
                            break;
                        case 5:
                            data[index] = (char) (mixB ^ data[index]);
                            break;
                        case 6:
                            data[index] = (char) (mixC >> 16 ^ data[index]);
                            break;
                        case 7:
                            data[index] = (char) (mixD ^ data[index]);
                            break;
                        default:
                            break;
                    }
                }
                // layout: kind, owner length, owner, name length, name, descriptor
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle target;
                // Only the one kind character tested here selects findStatic; every other kind is
                // looked up as a virtual method, whose handle takes the receiver as its first
                // parameter.
                switch (data[0]) {
                    case '\u00b8':
                        target = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), ReportTask.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), ReportTask.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the site's declared type, such as the Object
                // parameters the helpers use; when no conversion exists it throws
                // WrongMethodTypeException, which the catch turns into BootstrapMethodError.
                handle = target.asType((MethodType) siteType);
            } catch (Exception failure) {
                continue;
            }
            // ConstantCallSite fixes the target for good, so decoding and lookup run once per
            // cache slot.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /////////// JVM DYNAMIC CALL SITE LINKING SUPPORT ///////////

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle shared by every helper; it is found as a static method
        // of this class whose type comes from bootstrapType, matching bootstrap's four Object
        // parameters.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ReportTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to a LinkageError and cached, so each later
                // call rethrows that same error through get() instead of repeating the lookup.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's signature, four Object parameters returning Object, or findStatic in
     * bootstrapHandle cannot find it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each of these factories builds the exact type one or more helpers pass to invokeExact; if a
     * factory and its call disagree, site() rejects the call site or invokeExact throws
     * WrongMethodTypeException.
     */
    private static MethodType formatType() {
        Class<?>[] parameters = {Object.class, Object[].class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType toStringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType appendType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static MethodType toIntType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType biPredicateType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * toLongType returns primitive long while boxedLongType returns Long; toMap gets a Long from
     * toLong and turns it into a long through unbox, so the two types must not be swapped.
     */
    private static MethodType toLongType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    private static MethodType boxedLongType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Long.class, parameters);
    }

    private static MethodType predicateType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType taskType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(MonitorTask.class, parameters);
    }

    private static MethodType consumerType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType timerType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Timer.class, parameters);
    }

    /**
     * The long parameter stays primitive because setInterval passes the interval unboxed in its
     * invokeExact call.
     */
    private static MethodType longSetterType() {
        Class<?>[] parameters = {Object.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType triConsumerType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Here the only parameter is a primitive long, because longToString receives a raw long.
     */
    private static MethodType longToStringType() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType biConsumerType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType fileType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(File.class, parameters);
    }

    private static MethodType functionType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Three Object arguments followed by a primitive long period, in the order schedule passes
     * them.
     */
    private static MethodType scheduleType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static String format(Object template, Object[] values) {
        // Slot 0 is first linked from the static initializer when path is built. An existing entry
        // is used directly; only an empty slot invokes bootstrap through site(), and keep() stores
        // the result unless another thread stored one first.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // A linking failure is cached as well, so later calls rethrow it instead of
                // linking again.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument and return types to match formatType exactly,
            // which is why the result is cast to String at the call itself.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(template, values);
        } catch (Throwable thrown) {
            // pass rethrows the original Throwable unchanged, checked ones included, without
            // wrapping.
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String asString(Object value) {
        // Slot 2, Object to String; toMap uses it to turn the built StringBuilder into the first
        // map value.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static StringBuilder appendArguments(Object builder, Object value) {
        // Slot 3; appendArguments, appendText and appendName share appendType but keep separate
        // slots 3, 4 and 5, since each slot links its own payload and may reach a different
        // method.
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static StringBuilder appendText(Object builder, Object value) {
        // Slot 4, adds the looked-up text between the name and the arguments in toMap.
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static StringBuilder appendName(Object builder, Object value) {
        // Slot 5, the innermost call in toMap, applied to a new empty StringBuilder and the name.
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static int hashOf(Object value) {
        // Slot 6, returns the int that toMap's first switch branches on.
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toIntType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static boolean matchesFirst(Object value, Object other) {
        // Slot 7, confirms the candidate chosen by case 104 in toMap.
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", biPredicateType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value, other);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static boolean matchesSecond(Object value, Object other) {
        // Slot 8, the confirmation for case 3198785; it shares biPredicateType with matchesFirst
        // but links separately.
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", biPredicateType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value, other);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static long getInterval(Object owner) {
        // Slot 9, reads the agent's current interval, which toMap compares the requested value
        // against.
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toLongType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static long unbox(Object value) {
        // Slot 10, same type as getInterval but its own slot; turns toLong's Long result into the
        // primitive long kept in requested.
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toLongType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static Long toLong(Object value) {
        // Slot 11, converts the command to a Long; toMap calls it only after isNumeric and
        // isNotEmpty both pass.
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedLongType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static boolean cancelTask(Object task) {
        // Slot 12, the first rescheduling step, applied to the task from getTask.
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MonitorTask getTask(Object owner) {
        // Slot 13, fetches the task that cancelTask then receives.
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", taskType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (MonitorTask) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static void cancelTimer(Object timer) {
        // Slot 14, void result; receives the timer fetched by getTimer.
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(timer);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static Timer getTimer(Object owner) {
        // Slot 15, Object to Timer; getTimerToPurge has the same type in slot 17.
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", timerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (Timer) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static int purgeTimer(Object timer) {
        // Slot 16, shares toIntType with hashOf; toMap discards its int result.
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toIntType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(timer);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static Timer getTimerToPurge(Object owner) {
        // Slot 17, same type as getTimer but linked separately, so the purged timer comes from a
        // different accessor than the cancelled one.
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", timerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (Timer) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static void setInterval(Object owner, long interval) {
        // Slot 18, writes the requested interval before the new task is built, so later
        // getInterval calls see the new value.
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", longSetterType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, interval);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static void putSetting(Object settings, Object key, Object value) {
        // Slot 19, three Object arguments: the util object, a looked-up key and the interval text.
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", triConsumerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(settings, key, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String longToString(long value) {
        // Slot 20, converts the requested interval into the text passed to putSetting.
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", longToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static void setTimer(Object owner, Object timer) {
        // Slot 21, stores the new Timer on the agent so a later reschedule can stop it.
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", biConsumerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, timer);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static File getFile(Object owner) {
        // Slot 22, supplies the File the new MonitorTask is constructed with.
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", fileType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String readText(Object owner) {
        // Slot 23, shares toStringType with asString and finishText but links its own target;
        // supplies MonitorTask's String argument.
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static boolean readFlag(Object owner) {
        // Slot 24, shares predicateType with cancelTask; supplies MonitorTask's boolean argument.
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static Object readValues(Object owner) {
        // Slot 25, returns Object so the caller must cast; toMap casts it to String[].
        CallSiteCache linked = CallSiteCache.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(25,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", functionType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static void setStartDate(Object owner, Object date) {
        // Slot 26, records the start Date on the agent.
        CallSiteCache linked = CallSiteCache.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(26,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", biConsumerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, date);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static void schedule(Object timer, Object task, Object start, long period) {
        // Slot 27, the last rescheduling step; takes timer, task, start date and period in that
        // order.
        CallSiteCache linked = CallSiteCache.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(27,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", scheduleType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(timer, task, start, period);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String finishText(Object value) {
        // Slot 28, the last step of getPassword, producing its String from the builder.
        CallSiteCache linked = CallSiteCache.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(28,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static StringBuilder appendSuffix(Object builder, Object value) {
        // Slot 29, the highest index; cells was created with 30 slots, so a new helper needs that
        // array to grow.
        CallSiteCache linked = CallSiteCache.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(29,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call-site caching support for invokedynamic.
     */
    private static final class CallSiteCache {
        /**
         * Only one of value and error is meaningful: keep is called either with a result and null
         * or with null and the failure.
         */
        final Object value;
        final LinkageError error;
        /**
         * One slot per helper, 0 to 29; an empty slot means not yet linked, and atomic access lets
         * concurrent first calls agree on one entry.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(30);

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot and the slot is re-read afterwards, so when
         * two threads link at once both use whichever entry landed first and the other result is
         * dropped.
         */
        static CallSiteCache keep(int i, Object o, LinkageError e) {
            cells.compareAndSet(i, null, new CallSiteCache(o, e));
            return cells.get(i);
        }

        /**
         * Rethrows the cached LinkageError on every call, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are lookup, name, type and payload, the order bootstrap expects; args[2] is the
         * MethodType the helper will invoke with.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object o = bootstrap.invokeWithArguments(args);
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The helpers' invokeExact needs an exact type match, so a mismatch is reported
                // here at link time rather than at the first invocation.
                if (!((CallSite) o).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return o;
            } catch (Error e) {
                throw e;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Links a constant instead of a call site: the bootstrap must take at least two parameters
         * with MethodHandles.Lookup first; its result is converted to the Class in args[2] through
         * an identity handle, so a value of the wrong type fails there and is wrapped in
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {

                    throw new BootstrapMethodError();
                }
                Class<?> constantType = (Class<?>)args[2];
                Object operation = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity(constantType).invoke(operation);
            } catch (Error e) {
                throw e;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * A LinkageError cause is returned as is; IllegalAccessException, NoSuchMethodException
         * and NoSuchFieldException map to their Error counterparts; anything else becomes
         * IncompatibleClassChangeError. Example: a NoSuchMethodException without a cause yields a
         * NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }

            LinkageError ee = new IncompatibleClassChangeError(ex.getMessage());

            if (ex instanceof IllegalAccessException) {
                ee = new IllegalAccessError(ex.getMessage());
            }

            if (ex instanceof NoSuchMethodException) {
                ee = new NoSuchMethodError(ex.getMessage());
            }

            if (ex instanceof NoSuchFieldException) {
                ee = new NoSuchFieldError(ex.getMessage());
            }

            // The underlying cause is preferred over the wrapper so stack traces lead to the first
            // failure.
            ee.initCause(ex.getCause() == null ? ex : ex.getCause());

            return ee;
        }

        /**
         * Throws ex through an unchecked cast to T, so checked exceptions leave helpers that
         * declare none; the RuntimeException return type only lets callers write throw pass(...),
         * and the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }

    static {
        log = LoggerFactory.getLogger(ReportTask.class);
        // name must be assigned before path, which is formatted from it.
        name = HandlerRegistry.keyT;
        defaultReply = StringTable.lookup("");
        host = StringTable.lookup("");
        // Calls format, so slot 0 and the bootstrap handle in slot 1 are linked during class
        // initialization; an error thrown here leaves ReportTask uninitialized, and later uses get
        // NoClassDefFoundError.
        path = format(StringTable.lookup(""), new Object[]{
            ReportTask.name
        });

        // The handler starts disabled with a run count of zero.
        ReportTask.enabled = false;
        ReportTask.runs = 0;
    }
}
