/*
 * Stops and uninstalls three daemons in turn (transport, updater, monitoring) and, when a stop or
 * uninstall fails, runs two external commands for that category and logs how they ended. The
 * public step methods call the daemon stop and uninstall entry points and send any IOException or
 * DaemonException to reportFailure, which builds the commands with buildList and runs them through
 * ExecUtil. The private helpers below build the exception messages through method handles typed by
 * stringOfType, appendType and appendIntType. Each helper links once through decodeBootstrap,
 * which linkHandle finds, and caches the call site or error in a shared array of Linkage cells.
 */
package es.zensavia.transport.updater.installer.app;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.daemon.DaemonException;

/**
 * All members are static; the only shared mutable state is the Linkage.cells array.
 */
public class InstallerSteps {
    private static final Logger LOG = LoggerFactory.getLogger(InstallerSteps.class);

    /**
     * Runs the three steps in fixed order. Each step catches its own IOException and
     * DaemonException, so a transport failure still lets the updater and monitoring steps run; any
     * other exception escapes and skips the remaining steps.
     */
    public static void runAll() {
        runFirst();
        runSecond();
        runThird();
    }

    public static void runFirst() {
        try {
            // Stop comes before uninstall; if stop throws, uninstall is skipped and control goes
            // straight to the catch. Both calls receive an empty argument array.
            ru.branora.daemon.transport.StopTransportDaemon.stop(new String[0]);
            ru.branora.daemon.transport.UninstallTransportDaemon.uninstall(new String[0]);
        } catch (IOException | DaemonException e) {
            // The exception is logged first, then reportFailure runs its commands with a category
            // string; reportFailure catches its own IOException, so this step never rethrows.
            LOG.error(l$c.P(""), e);

            reportFailure(l$c.P(""));
        }
    }

    public static void runSecond() {
        try {
            // Same stop-then-uninstall order as runFirst, applied to the updater daemon.
            ru.branora.daemon.updater.StopUpdaterDaemon.stop(new String[0]);
            ru.branora.daemon.updater.UninstallUpdaterDaemon.uninstall(new String[0]);
        } catch (IOException | DaemonException e) {
            LOG.error(g$c.K(""), e);

            reportFailure(g$c.K(""));
        }
    }

    public static void runThird() {
        try {
            // Same stop-then-uninstall order, applied to the monitoring daemon.
            ru.branora.daemon.monitoring.StopMonitoringDaemon.stop(new String[0]);
            ru.branora.daemon.monitoring.UninstallMonitoringDaemon.uninstall(new String[0]);
        } catch (IOException | DaemonException e) {
            LOG.error(l$c.P(""), e);

            reportFailure(l$c.P(""));
        }
    }

    /**
     * Runs two commands in sequence, each a three-element list ending with category, and the
     * second runs only if the first returns 0. A result of 1060 from the first is logged and ends
     * the method without an exception. Any other non-zero result, or a non-zero result from the
     * second, becomes an IOException that the outer catch logs, so nothing reaches the caller.
     */
    private static void reportFailure(String category) {
        LOG.info(g$c.K(""), category);

        // Both lists share the same leading element and category; only the middle element differs.
        List<String> primaryCommand = buildList(g$c.K(""), category);
        List<String> fallbackCommand = buildList(g$c.K(""), category);

        try {
            // The int result is treated as a status where 0 means success; 10 is passed unchanged
            // for both commands.
            int primaryExit = ru.branora.daemon.util.ExecUtil.execute(primaryCommand, 10);
            if (primaryExit != 0) {
                // 1060 is the only non-zero result handled without an exception, and in that case
                // the second command is not run.
                if (primaryExit == 1060) {
                    LOG.error(g$c.K(""), category);

                    return;
                }

                // The message is built by nesting helpers, read inside out: a StringBuilder seeded
                // with a text, category appended by append3, a text by append2, the status by
                // appendInt, a closing text by append, and stringOf converts it. For status 5 the
                // message is text, category, text, 5, text.
                throw new IOException(stringOf(append(appendInt(append2(append3(new StringBuilder(g$c.K("")), category), g$c.K("")), primaryExit), g$c.K(""))));
            }

            // Reached only when the first command returned 0.
            int finalExit = ru.branora.daemon.util.ExecUtil.execute(fallbackCommand, 10);

            if (finalExit != 0) {
                // Same nesting as above but through the second set of helpers, which use their own
                // cells 10, 9, 8, 7 and 6.
                throw new IOException(stringOf2(append4(appendInt2(append5(append6(new StringBuilder(g$c.K("")), category), g$c.K("")), finalExit), g$c.K(""))));
            }
        } catch (IOException e) {
            // Catches both IOExceptions thrown above and any IOException from ExecUtil.execute; it
            // logs category with the exception, and the method returns normally.
            LOG.error(g$c.K(""), category, e);
        }
    }

    /**
     * Returns a new mutable list holding a fixed leading element, then primary, then category, in
     * that order. Because each call makes a new list, the two commands in reportFailure share no
     * list.
     */
    private static List<String> buildList(String primary, String category) {
        List<String> command;

        command = new ArrayList<>();

        command.add(g$c.K(""));

        command.add(primary);

        command.add(category);

        return command;
    }

    // Each helper links its call site once through decodeBootstrap, caches it in its Linkage cell and invokes it.

    private static String stringOf(Object self) {
        // Cell 0 holds this helper's linkage, and null means not yet linked. A LinkageError during
        // linking is cached too, so later calls rethrow that error instead of retrying.
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                // Linkage.site calls the bootstrap with lookup, name, type and data, and checks
                // that the call site's target has exactly stringOfType, which invokeExact below
                // requires.
                link = Linkage.keep(0, Linkage.site(linkHandle(), MethodHandles.lookup(), "", stringOfType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(0, null, err);
            }
        }
        try {
            // invokeExact needs the call's static signature, (Object)String, to match the target
            // type exactly; the String cast and the Object argument supply it.
            return (String) ((CallSite) link.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            // Linkage.pass rethrows any Throwable from the target, checked or not, without
            // wrapping.
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append(Object self, Object arg) {
        // Cell 2; same link-once pattern as stringOf, with type (Object, Object)StringBuilder.
        Linkage link = Linkage.cells.get(2);
        if (link == null) {
            try {
                link = Linkage.keep(2, Linkage.site(linkHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(2, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(self, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendInt(Object self, int arg) {
        // Cell 3; appendIntType keeps the argument a primitive int, so invokeExact gets an int and
        // not a boxed Integer.
        Linkage link = Linkage.cells.get(3);
        if (link == null) {
            try {
                link = Linkage.keep(3, Linkage.site(linkHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(3, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(self, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append2(Object self, Object arg) {
        // Cell 4; same pattern as append, linked separately.
        Linkage link = Linkage.cells.get(4);
        if (link == null) {
            try {
                link = Linkage.keep(4, Linkage.site(linkHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(4, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(self, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append3(Object self, Object arg) {
        // Cell 5; same pattern as append, linked separately.
        Linkage link = Linkage.cells.get(5);
        if (link == null) {
            try {
                link = Linkage.keep(5, Linkage.site(linkHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(5, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(self, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String stringOf2(Object self) {
        // Cell 6; same as stringOf but with its own cell, so the two link independently.
        Linkage link = Linkage.cells.get(6);
        if (link == null) {
            try {
                link = Linkage.keep(6, Linkage.site(linkHandle(), MethodHandles.lookup(), "", stringOfType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append4(Object self, Object arg) {
        // Cell 7; same pattern as append.
        Linkage link = Linkage.cells.get(7);
        if (link == null) {
            try {
                link = Linkage.keep(7, Linkage.site(linkHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(7, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(self, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendInt2(Object self, int arg) {
        // Cell 8; int variant like appendInt.
        Linkage link = Linkage.cells.get(8);
        if (link == null) {
            try {
                link = Linkage.keep(8, Linkage.site(linkHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(8, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(self, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append5(Object self, Object arg) {
        // Cell 9; same pattern as append.
        Linkage link = Linkage.cells.get(9);
        if (link == null) {
            try {
                link = Linkage.keep(9, Linkage.site(linkHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(9, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(self, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append6(Object self, Object arg) {
        // Cell 10, the last slot of the eleven-slot array.
        Linkage link = Linkage.cells.get(10);
        if (link == null) {
            try {
                link = Linkage.keep(10, Linkage.site(linkHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError err) {
                link = Linkage.keep(10, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(self, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Decodes the call-site data (keyed by the call-site name) into an owner class, method name and descriptor.
    private static Object decodeBootstrap(final MethodHandles.Lookup caller, final String name, final MethodType callType, final String data) {
        try {
            // The keys start at zero and are mixed only with the seed, so the same name and data
            // always decode to the same result.
            int key0 = 0, key1 = 0, key2 = 0, key3 = 0;
            int[] seed = new int[4];

            char[] nameChars = name.toCharArray();

            // The seed packs the first eight characters of name into four ints, two chars each,
            // with the higher-index char in the upper 16 bits. A shorter name throws
            // ArrayIndexOutOfBoundsException, which the outer catch turns into
            // BootstrapMethodError.
            seed[0] = (nameChars[1] << 16) | nameChars[0];
            seed[1] = (nameChars[3] << 16) | nameChars[2];
            seed[2] = (nameChars[5] << 16) | nameChars[4];
            seed[3] = (nameChars[7] << 16) | nameChars[6];

            char[] chars = data.toCharArray();
            for (int i = 0, len = chars.length; i < len; i++) {
                // At every eighth position, starting at 0, the keys are remixed through 48 rounds
                // that cycle through seed[0..3], so each block of eight characters uses new key
                // values; int overflow wraps silently.
                if (i % 8 == 0) {
                    for (int ii = 0; ii <= 47; ii++) {
                        key1 += key0 + ((key0 << 6) ^ (key0 >> 8)) + (seed[ii % 4] + ii);
                        key0 += key1 + ((key1 << 6) ^ (key1 >> 8)) + (seed[ii % 4] + ii);
                        key3 += key2 + ((key2 << 6) ^ (key2 >> 8)) + (seed[ii % 4] + ii);
                        key2 += key3 + ((key3 << 6) ^ (key3 >> 8)) + (seed[ii % 4] + ii);
                    }
                }

                // Each position XORs its char with the low 16 bits of one value: positions 0 and 4
                // use the upper half of key0, 2 and 6 the upper half of key2, 1 and 5 key1, and 3
                // and 7 key3. The compound assignment narrows the result back to char.
                switch (i % 8) {
                    case 0:
                        chars[i] ^= (key0 >> 16);
                        break;
                    case 1:
                        chars[i] ^= key1;
                        break;
                    case 2:
                        chars[i] ^= (key2 >> 16);
                        break;
                    case 3:
                        chars[i] ^= key3;
                        break;
                    case 4:
                        chars[i] ^= (key0 >> 16);
                        break;
                    case 5:
                        chars[i] ^= key1;
                        break;
                    case 6:
                        chars[i] ^= (key2 >> 16);
                        break;
                    case 7:
                        chars[i] ^= key3;
                        break;
                }
            }

            // In the decoded layout, chars[0] selects the lookup kind, chars[1] is the owner class
            // name length, and the name starts at index 2. For example, chars[1]=5 puts the class
            // name at 2..6 and the method name length at index 7.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));

            MethodHandle target;
            // 184 selects findStatic; any other value selects findVirtual, whose handle takes the
            // receiver as its first parameter.
            switch (chars[0]) {
                case 184: {
                    // The method name length sits at chars[1]+2 and the name follows it, then the
                    // descriptor runs to the end. Continuing the example with length 3 at index 7,
                    // the name is at 8..10 and the descriptor starts at 5+3+3 = 11.
                    target = caller.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                    chars.length - (chars[1] + chars[chars[1] + 2] + 3)), InstallerSteps.class.getClassLoader()));
                    break;
                }
                default: {
                    target = caller.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                    chars.length - (chars[1] + chars[chars[1] + 2] + 3)), InstallerSteps.class.getClassLoader()));
                    break;
                }
            }

            // asType adapts the handle to the requested call type, such as an Object receiver, so
            // the exact-type check in Linkage.site and invokeExact in the helpers succeed. An
            // impossible conversion throws and becomes BootstrapMethodError.
            target = target.asType(callType);

            // A ConstantCallSite keeps its target for good, which fits the link-once caching in
            // the cells.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            // Any failure here, such as a missing class or member, denied access, a bad descriptor
            // or short input, becomes a BootstrapMethodError without the original cause.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it; unchecked is suppressed for
     * the generic cast in pass.
     */
    @SuppressWarnings("unchecked")
    private static final class Linkage {
        /**
         * There is one slot per link: 0 stringOf, 1 linkHandle, 2 to 5 append, appendInt, append2
         * and append3, and 6 to 10 stringOf2, append4, appendInt2, append5 and append6. Slots
         * start null and are written at most once.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(11);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs the entry only while the slot is still null, so under a race
            // the first stored linkage wins and every caller gets that one back.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached LinkageError on each call, so a failed link fails the same way every
         * time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * args[2] is the expected MethodType; a result that is not a CallSite, or whose target
         * type differs at all, is rejected. Errors pass through unchanged, and any other Throwable
         * becomes the cause of a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);

                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }

                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }

                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError, returning a LinkageError cause unchanged.
         * Otherwise IncompatibleClassChangeError is the default, replaced by IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, with the cause set to the
         * original cause if present, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError le = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }

            le.initCause(e.getCause() == null ? e : e.getCause());

            return le;
        }

        /**
         * Throws t under an inferred unchecked type, so checked exceptions leave without a throws
         * clause. It never returns; the RuntimeException return type lets callers write throw
         * Linkage.pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Finds and caches in cell 1 the static handle matching handleType, which is decodeBootstrap's
     * parameter list. Reflective failures go through Linkage.failure, so cell 1 ends up holding a
     * handle or a LinkageError.
     */
    private static MethodHandle linkHandle() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(InstallerSteps.class,
                        "", handleType()), null);
            } catch (ReflectiveOperationException ex) {
                link = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError err) {
                link = Linkage.keep(1, null, err);
            }
        }

        return (MethodHandle) link.get();
    }

    private static MethodType handleType() {
        // The parameters are lookup, name, call type and data in the order Linkage.site passes
        // them, and the return type is Object.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
    }

    private static MethodType stringOfType() {
        // Each helper's invokeExact relies on its requested type matching its own argument and
        // return types exactly.
        return MethodType.methodType(String.class, Object.class);
    }

    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    private static MethodType appendIntType() {
        // The int parameter stays primitive, since appendType would not match an int argument.
        return MethodType.methodType(StringBuilder.class, Object.class, int.class);
    }
}
