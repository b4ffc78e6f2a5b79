/*
 * Builds a status message when its timer fires and then hands the status to a stop site. run takes
 * a decoded prefix, appends ControlServer.exitStatus, turns the builder into a String and passes
 * it with System.err to the printMessage site. It then passes the runtime from currentRuntime()
 * and the status to the stop site. As in c, each outside call goes through a helper that links its
 * own numbered site through the mA bootstrap and keeps the site, or the failure, in a six-cell
 * Linkage table. The status is read once for the message and again for stop.
 */
package es.zensavia.transport.f;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

final class ShutdownTask extends TimerTask {
    /**
     * The owner argument is neither stored nor used; the task holds no state of its own.
     */
    ShutdownTask(ControlServer owner) {
    }

    @Override
    public final void run() {
        String message = b$a.c("");
        // appendStatus returns the builder it was given, so messageText sees the prefix followed
        // by the status digits, for example prefix then "0" for status 0.
        printMessage(System.err, messageText(appendStatus(new StringBuilder(message), ControlServer.exitStatus)));
        stop(currentRuntime(), ControlServer.exitStatus);
    }

    // Bootstrap for the call sites below: the target class, member and descriptor are
    // decoded from the site's extra argument, keyed by the site name.
    private static Object mA(Object lookup, Object name, Object type, Object encoded) {
        MethodHandle handle;
        try {
            // Each call starts from zero states, so decoding depends only on the site name and the
            // encoded text.
            int stateA = 0;
            int stateB = 0;
            int stateC = 0;
            int stateD = 0;
            int[] keys = new int[4];

            char[] nameChars;
            try {
                nameChars = (char[]) name;
            } catch (Exception notChars) {
                nameChars = ((String) name).toCharArray();
            }

            // Site-name characters 0 to 7 form the key, with the odd-index character in the high
            // 16 bits; a shorter name fails the index and becomes BootstrapMethodError.
            keys[0] = nameChars[1] << 16 | nameChars[0];
            keys[1] = nameChars[3] << 16 | nameChars[2];
            keys[2] = nameChars[5] << 16 | nameChars[4];
            keys[3] = nameChars[7] << 16 | nameChars[6];

            char[] chars;
            try {
                chars = (char[]) encoded;
            } catch (Exception notChars) {
                chars = ((String) encoded).toCharArray();
            }

            int length = chars.length;
            for (int index = 0; index < length; index++) {
                // The states are re-mixed for every eighth character, each time with 48 rounds
                // that add keys[round % 4] + round.
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        stateB += stateA + (stateA << 6 ^ stateA >> 8) + (keys[round % 4] + round);
                        stateA += stateB + (stateB << 6 ^ stateB >> 8) + (keys[round % 4] + round);
                        stateD += stateC + (stateC << 6 ^ stateC >> 8) + (keys[round % 4] + round);
                        stateC += stateD + (stateD << 6 ^ stateD >> 8) + (keys[round % 4] + round);
                    }
                }

                // Alternating slots XOR the high half of stateA or stateC and the low half of
                // stateB or stateD into the character.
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

            // Layout after decoding: kind marker, class-name length, class name, member-name
            // length, member name, then the descriptor up to the end.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            // The marker value selects findStatic; any other value selects findVirtual, which
            // needs the receiver as its first argument.
            switch (chars[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ShutdownTask.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ShutdownTask.class.getClassLoader()));
                    break;
            }

            // Any exception from the lookup or from asType ends in a cause-less
            // BootstrapMethodError below.
            handle = found.asType((MethodType) type);
        } catch (Exception failure) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    /**
     * Cell 0 takes the stream and the text as Object, so the call matches the two-Object site type
     * exactly.
     */
    private static void printMessage(Object out, Object text) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectsToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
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
     * Cell 1 holds the mA handle for every site in this class. A lookup failure is stored as a
     * LinkageError and rethrown on each later call.
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ShutdownTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType objectsToVoid() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2 takes the builder as Object and is typed to return String.
     */
    private static String messageText(Object builder) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (String) target.invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToString() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 3 takes the builder and an int and is typed to return StringBuilder, so the result can
     * be passed straight on to messageText.
     */
    private static StringBuilder appendStatus(Object builder, int status) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectIntToBuilder(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (StringBuilder) target.invokeExact(builder, status);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectIntToBuilder() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 4 takes the runtime as Object and the int status.
     */
    private static void stop(Object runtime, int status) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrap(), MethodHandles.lookup(), "", objectIntToVoid(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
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
     * Cell 5 is a no-argument site typed to return Runtime.
     */
    private static Runtime currentRuntime() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrap(), MethodHandles.lookup(), "", noneToRuntime(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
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

    // One lazily linked cell per call site; a failed link is kept and rethrown on every use.
    private static final class Linkage {
        /**
         * Six cells, indexes 0 to 5, kept apart from the table in c, so the two classes link their
         * sites independently.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first entry stored in a cell wins; a thread that loses the race returns the stored
         * one.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every use, so a site that failed to link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * The returned CallSite must have exactly the type in args[2]. Errors propagate as they
         * are, and anything else is wrapped in BootstrapMethodError.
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
         * Requires a target whose first parameter is a Lookup and which takes at least two
         * parameters; its result is converted to the class in args[2] through an identity handle.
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
         * A LinkageError cause is returned directly. Otherwise the message is kept and the error
         * type follows the exception type, with IncompatibleClassChangeError when none matches.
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
