/*
 * Runs an update step that resets the bootstrap's updatable component from a classpath taken from
 * the updater configuration, logs an integer setting, and reads version data from the new
 * updatable's class when a reset happened. The configuration values and the boxing go through call
 * sites that are linked on first use: each accessor gets the static linking method from
 * bootstrapHandle, invokes it through CallSiteCell.site, and caches the call site or its linkage
 * error in one of four CallSiteCell slots. The linking method uses a keyed XOR stream to recover
 * an owner class, a method name and a descriptor, then binds the matching static or virtual
 * handle. A filled slot is never replaced, so a linkage failure is rethrown on every later call.
 */
package es.zensavia.transport.monitoring.updater.cleanup;

import es.zensavia.transport.monitoring.bootstrap.Bootstrap;
import es.zensavia.transport.monitoring.updater.FilterException;
import es.zensavia.transport.monitoring.updater.UpdateStep;
import es.zensavia.transport.monitoring.updater.util.VersionInfo;
import es.zensavia.transport.monitoring.util.UpdaterConfig;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootstrapUpdater implements UpdateStep {

    private static final Logger logger = LoggerFactory.getLogger(BootstrapUpdater.class);

    /**
     * Only Exception subclasses are wrapped in FilterException; a LinkageError cached by a
     * call-site accessor is an Error and escapes unwrapped. On success the method always returns
     * true, whether or not a reset happened.
     */
    @Override
    public final boolean run(final UpdaterConfig updaterConfig) {
        try {
            // The classpath string read from the config is resolved by Bootstrap.getClasspath and
            // passed to resetUpdatable with the fixed value 100. The returned flag says whether a
            // new updatable was installed.
            final boolean updated = Bootstrap.resetUpdatable(100, Bootstrap.getClasspath(
                    classpathFor(updaterConfig)
            ));

            // The integer comes from call-site slot 2 and is boxed through slot 3 only so that the
            // logger can take it as an argument.
            int timeout = retryLimitFor(updaterConfig);
            logger.debug(StringUnscrambler.decode(""),
                    boxInt(timeout)
            );

            // Version data is read from the runtime class of whatever getUpdatable returns at this
            // point, which is the one installed by the reset.
            if (updated) {
                VersionInfo.getVersionAndBuildNumber(Bootstrap.getUpdatable().getClass());
            }
        } catch (final Exception e) {
            throw new FilterException(this, e);
        }
        return true;
    }

    /**
     * Bootstrap method of the dynamic call sites: decodes the owner class, method name and descriptor
     * from the scrambled data and links a static or virtual method handle of the requested type.
     */
    private static Object linkMethod(Object lookup, Object key, Object type, Object data) {
        char[] buffer = (char[]) null;
        int offset = 0, count = 0;
        Object result = null;
        int attempt = 0;
        Exception failure = null;
        // The loop runs at most once: attempt is set to 2 before any work, so a caught exception
        // ends the loop and leads to the BootstrapMethodError below.
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
                int[] keyWords = new int[4];
                int keyAttempt = 0;
                Exception keyError = null;
                char[] keyChars;
                // the key may come as a char array or as a string
                while (true) {
                    // The first pass tries the key as a char array. Because keyAttempt is set
                    // before the cast, a ClassCastException sends the second pass to the String
                    // branch.
                    if (keyAttempt != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        keyAttempt = 2;
                        keyChars = (char[]) key;
                    } catch (Exception e) {
                        keyError = e;
                        continue;
                    }
                    break;
                }
                // The key must have at least 8 chars. Each pair is packed into one int with the
                // even-index char in the low half, so chars 0x0001 and 0x0002 give 0x00020001.
                keyWords[0] = (int) (keyChars[1]) << 16 | (int) (keyChars[0]);
                keyWords[1] = (int) (keyChars[3]) << 16 | (int) (keyChars[2]);
                keyWords[2] = (int) (keyChars[5]) << 16 | (int) (keyChars[4]);
                keyWords[3] = (int) (keyChars[7]) << 16 | (int) (keyChars[6]);
                int dataAttempt = 0;
                Exception dataError = null;
                char[] chars;
                // the data may come as a char array or as a string
                while (true) {
                    if (dataAttempt != 0) {
                        chars = ((String) data).toCharArray();
                        break;
                    }
                    try {
                        dataAttempt += 2;
                        // A char array argument is decrypted in place, so the caller's array is
                        // changed. A String argument is copied by toCharArray first.
                        chars = (char[]) data;
                    } catch (Exception e) {
                        dataError = e;
                        continue;
                    }
                    break;
                }
                // The state words are not reset between blocks. Each 8-char block is therefore
                // masked by a stream that depends on every earlier block's rounds, and all
                // additions wrap on int overflow.
                for (int index = 0, length = chars.length; index < length; ++index) {
                    if (index % 8 == 0) {
                        // Each block runs 48 rounds. Every round adds keyWords[round % 4] + round
                        // to both state pairs, (0,1) and (2,3).
                        for (int round = 0; round <= 47; ++round) {
                            state1 += (state0 + ((state0 << 6) ^ (state0 >> 8)) +
                                    (int) (keyWords[round % 4] + round));
                            state0 += (state1 + ((state1 << 6) ^ (state1 >> 8)) +
                                    (int) (keyWords[round % 4] + round));
                            state3 += (state2 + ((state2 << 6) ^ (state2 >> 8)) +
                                    (int) (keyWords[round % 4] + round));
                            state2 += (state3 + ((state3 << 6) ^ (state3 >> 8)) +
                                    (int) (keyWords[round % 4] + round));
                        }
                    }
                    // Positions 0 and 4 of each block use the high 16 bits of state0, positions 2
                    // and 6 the high bits of state2. Positions 1 and 5 use the low 16 bits of
                    // state1, and positions 3 and 7 the low bits of state3.
                    switch (index % 8) {
                        case 0: {

                            chars[index] ^= (char) (state0 >> 16);
                            break;

                        }
                        case 1: {

                            chars[index] ^= (char) state1;
                            break;

                        }
                        case 2: {

                            chars[index] ^= (char) (state2 >> 16);
                            break;

                        }
                        case 3: {

                            chars[index] ^= (char) state3;
                            break;

                        }
                        case 4: {

                            chars[index] ^= (char) (state0 >> 16);
                            break;

                        }
                        case 5: {

                            chars[index] ^= (char) state1;
                            break;

                        }
                        case 6: {

                            chars[index] ^= (char) (state2 >> 16);
                            break;

                        }
                        case 7: {

                            chars[index] ^= (char) state3;
                            break;

                        }
                    }
                }
                // Decrypted layout: chars[0] is the kind, chars[1] is the owner-name length n, and
                // the owner name starts at index 2. For n = 5 the owner name is chars[2..6],
                // chars[7] holds the method-name length m, and for m = 3 the name is chars[8..10].
                // The descriptor runs from index n + m + 3 = 11 to the end.
                Class<?> owner = Class.forName(new String(chars, 2, (int) (chars[1])));
                MethodHandle resolved;
                // The kind value 184 selects findStatic; any other value selects findVirtual. The
                // descriptor is resolved with this class's own class loader.
                switch ((int) (chars[0])) {
                    case 184:
                        resolved = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, (int) (chars[1]) + 3, (int) (chars[(int) (chars[1]) + 2])), MethodType.fromMethodDescriptorString(new String(chars, (int) (chars[1]) + (int) (chars[(int) (chars[1]) + 2]) + 3, chars.length - ((int) (chars[1]) + (int) (chars[(int) (chars[1]) + 2]) + 3)), BootstrapUpdater.class.getClassLoader()));
                        break;
                    default:
                        resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, (int) (chars[1]) + 3, (int) (chars[(int) (chars[1]) + 2])), MethodType.fromMethodDescriptorString(new String(chars, (int) (chars[1]) + (int) (chars[(int) (chars[1]) + 2]) + 3, chars.length - ((int) (chars[1]) + (int) (chars[(int) (chars[1]) + 2]) + 3)), BootstrapUpdater.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the call site's requested type, such as Object
                // parameters cast to the real receiver. ConstantCallSite then fixes that target
                // for good.
                handle = resolved.asType((MethodType) type);
            } catch (Exception e) {
                failure = e;
                continue;
            }
            return new ConstantCallSite(handle);
        }
        // Reached only after a caught Exception. Errors raised by Class.forName or the lookup are
        // not caught here and propagate as they are.
        throw new BootstrapMethodError();
    }

    private static String classpathFor(Object config) {
        CallSiteCell linked = CallSiteCell.cells.get(0);
        // Two threads may both link here; keep stores only the first result, and both then use
        // that stored cell.
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", classpathMethodType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call type to match the site exactly, which is why the
            // parameter is declared as Object and the result is cast to String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(config);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, including checked exceptions, with
            // no wrapping.
            throw CallSiteCell.<Error>pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                // The linking method is looked up as a static method of this class with the
                // four-Object signature from linkMethodType.
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(BootstrapUpdater.class, "", linkMethodType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures become the matching LinkageError, so the slot can
                // store them and get() can rethrow them.
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType linkMethodType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType classpathMethodType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy pattern as classpathFor, using slot 2 and a site typed (Object)int.
     */
    private static int retryLimitFor(Object config) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", intMethodType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(config);
        } catch (Throwable thrown) {
            throw CallSiteCell.<Error>pass(thrown);
        }
    }

    private static MethodType intMethodType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Same lazy pattern, using slot 3 and a site typed (int)Integer.
     */
    private static Integer boxInt(int value) {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", integerMethodType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.<Error>pass(thrown);
        }
    }

    private static MethodType integerMethodType() {
        Class<?>[] parameters = new Class<?>[]{int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Lazily linked call sites and method handles, one cell per index, keeping either the value or the linkage error.
     */
    private static final class CallSiteCell {
        /**
         * Slots 0, 2 and 3 hold call sites and slot 1 holds the linking method handle. Slots go
         * from null to a cell once and are not overwritten.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<BootstrapUpdater.CallSiteCell>(4);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot, so a losing thread's value is discarded and
            // the winner's cell is returned.
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on each call, so a slot that failed to link fails the same
         * way every time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, so a site whose target has a different
                // type is rejected before it is cached.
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
                // The bootstrap handle must take at least two parameters, and the first must be a
                // Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle of the type given in
                // arguments[2], which casts it to that type.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as is. Otherwise the exception
            // type picks the error class, and IncompatibleClassChangeError is the fallback.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) (thrown.getCause());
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
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause((thrown.getCause()) == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Because of erasure the cast to T does no check, so any throwable, checked ones included,
         * is rethrown as is. The RuntimeException return type only lets callers write throw; the
         * method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
