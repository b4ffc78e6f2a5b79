/*
 * Runs a fixed chain of six update steps while holding a lock, and repeats the whole chain until a
 * step returns false, configuration is missing, or a FilterException ends the run. The lock is
 * always released in a finally block. Lock handling, configuration queries, step labels, boxing
 * and error text all go through private static helpers. Each helper links its own call site once
 * through this class's bootstrap method and caches that call site, or the linkage error, in one
 * cell of a shared 16-cell table. The bootstrap method decodes a descriptor with a key taken from
 * the call name, resolves the target method and fixes it in a ConstantCallSite.
 */
package es.zensavia.transport.monitoring.updater;

import es.zensavia.transport.monitoring.updater.cleanup.BootstrapUpdater;
import es.zensavia.transport.monitoring.updater.cleanup.FileUpdater;
import es.zensavia.transport.monitoring.updater.cleanup.UpdateApplier;
import es.zensavia.transport.monitoring.updater.cleanup.UpdateStager;
import es.zensavia.transport.monitoring.updater.cleanup.UpdateVerifier;
import es.zensavia.transport.monitoring.updater.cleanup.VersionChecker;
import es.zensavia.transport.monitoring.util.UpdaterConfig;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orquestador de pasos del actualizador.
 *
 * - Ejecuta cada paso en orden, recorriendo la lista de forma repetida.
 * - Se detiene ante el primer {@code false} o ante una {@link FilterException}.
 */
public class UpdateRunner {

    private static final Logger logger = LoggerFactory.getLogger(UpdateRunner.class);

    /** Evita updates concurrentes. */
    private final ReentrantLock lock =
            lockOf(config());

    /**
     * Ejecuta la cadena de pasos de actualización mientras todos terminen con éxito.
     *
     * @param updaterConfig Configuración de actualización.
     */
    public final void runUpdate(final UpdaterConfig updaterConfig) {

        logger.debug(Strings.decode(""));

        // 1) Exclusión mutua: no solapar updates concurrentes
        if (!ensureLock(lock)) {
            logger.warn(Strings.decode(""));
            return;
        }

        logger.debug(Strings.decode(""));

        // From here on, every exit releases the lock in the finally block: a false step result, a
        // caught FilterException, or any other exception that propagates.
        try {
            // 2) Lista de pasos en orden.
            final List<UpdateStep> checkers =
                    createCheckers();

            // 3) Ejecución secuencial; al terminar la lista se vuelve a empezar.
            while (true) {
                // The list is built once per run, so the same six step instances are reused on
                // every pass of the outer loop, and any state a step keeps carries over between
                // passes. The only ways out of the loop are the return below and an exception.
                for (final UpdateStep checker : checkers) {

                    configForCheck();
                    final boolean success;

                    // Sin configuración activa el paso cuenta como fallido y detiene la cadena.
                    if (!isConfigured()) {
                        success = false;
                    } else {
                        // The log label is computed from the step's runtime class, not from the
                        // step instance.
                        final String opLabel = nameOf(checker.getClass());

                        final String startMessage = Strings.decode("");
                        configForStart();
                        logger.info(
                                startMessage,
                                opLabel,
                                runIdText()
                        );

                        final boolean result =
                                checker.run(updaterConfig);

                        final String resultMessage = Strings.decode("");
                        // The primitive result is boxed through its own call site so it can be
                        // passed as a varargs argument to the logger.
                        final Boolean boxedResult = boxed(result);
                        configForResult();
                        logger.info(
                                resultMessage,
                                opLabel,
                                boxedResult,
                                runIdForResult()
                        );

                        success = result;
                    }

                    // The first false result ends the run immediately. Later steps in the list are
                    // skipped, and the chain is not restarted.
                    if (!success) {
                        // Parada intencional: detiene la cadena completa con un nivel no crítico.
                        logger.info(Strings.decode(""));
                        logger.info(Strings.decode(""));
                        return;
                    }
                }
            }
        } catch (final FilterException e) {
            // Error controlado del framework
            final UpdateStep failedStep = toMatcher(e);
            // The decoded prefix is wrapped in a StringBuilder, the step is appended, and describe
            // turns the builder into the final message. The exception is passed as the logger's
            // last argument.
            logger.error(describe(append(new StringBuilder(Strings.decode("")), failedStep)), e);
        } finally {
            clearLock(
                    lock
            );

            logger.debug(Strings.decode(""));
        }
    }

    /**
     * Lista ordenada de pasos.
     */
    private List<UpdateStep> createCheckers() {
        // Insertion order is execution order: version check, verification, staging, file update,
        // apply, then bootstrap update. Reordering these lines changes the order in which the
        // steps run.
        final List<UpdateStep> list =
                new ArrayList<>();

        list.add(
                new VersionChecker()
        );
        list.add(
                new UpdateVerifier()
        );
        list.add(
                new UpdateStager()
        );
        list.add(
                new FileUpdater()
        );
        list.add(
                new UpdateApplier()
        );
        list.add(
                new BootstrapUpdater()
        );

        return list;
    }

    // =====================================================================
    // Bootstrap de las llamadas dinámicas.
    // Formato descifrado:
    //   [0]=tipo de invocación [1]=longitud de la clase [2..]=clase
    //   [..]=longitud del método [..]=método [..]=descriptor de método.
    // =====================================================================

    /**
     * Descifra el descriptor con una clave derivada del nombre de la llamada,
     * resuelve el método y lo fija en un {@link ConstantCallSite}.
     */
    private static Object bootstrap(final Object lookup, final Object name, final Object type, final Object data) {
        // Declared outside the try block so the return after the catch can use it. Every exception
        // path throws before that return is reached.
        MethodHandle handle;
        try {
            // The four state words start at zero on every bootstrap call. The keystream therefore
            // depends only on the four key words and on each character's position.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            final int[] key = new int[4];
            char[] nameChars;
            // The name may arrive as a char[] or as a String. A failed array cast falls back to
            // toCharArray, and any other type fails the String cast, which becomes a
            // BootstrapMethodError below.
            try {
                nameChars = (char[]) name;
            } catch (Exception notChars) {
                nameChars = ((String) name).toCharArray();
            }
            // Each key word packs two consecutive name characters, with the second one in the high
            // half. Example: 'a' (0x61) and 'b' (0x62) give 0x62 << 16 | 0x61 = 0x00620061. The
            // name needs at least eight characters; a shorter one throws an index exception that
            // ends as a BootstrapMethodError.
            key[0] = nameChars[1] << 16 | nameChars[0];
            key[1] = nameChars[3] << 16 | nameChars[2];
            key[2] = nameChars[5] << 16 | nameChars[4];
            key[3] = nameChars[7] << 16 | nameChars[6];
            char[] chars;
            try {
                // A char[] argument is decoded in place, so the caller's array is overwritten. A
                // String is first copied by toCharArray.
                chars = (char[]) data;
            } catch (Exception notChars) {
                chars = ((String) data).toCharArray();
            }
            final int length = chars.length;
            for (int i = 0; i < length; i++) {
                // The state is refreshed with 48 mixing rounds before characters 0, 8, 16 and so
                // on. It is never reset in between, so the block starting at i = 8 continues from
                // where the block at i = 0 left off and gets different values.
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        // Each round uses key word round % 4 plus the round number. For example,
                        // round 5 uses key[1] + 5. All additions and shifts wrap silently on int
                        // overflow, so the result is well defined for any input.
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
                    }
                }
                // Positions 0 and 4 of each block XOR with the high half of state0, 1 and 5 with
                // the low half of state1, 2 and 6 with the high half of state2, and 3 and 7 with
                // the low half of state3. The char cast keeps only the low 16 bits.
                switch (i % 8) {
                    case 0: {
                        chars[i] = (char) (state0 >> 16 ^ chars[i]);
                        break;
                    }
                    case 1: {
                        chars[i] = (char) (state1 ^ chars[i]);
                        break;
                    }
                    case 2: {
                        chars[i] = (char) (state2 >> 16 ^ chars[i]);
                        break;
                    }
                    case 3: {
                        chars[i] = (char) (state3 ^ chars[i]);
                        break;
                    }
                    case 4: {
                        chars[i] = (char) (state0 >> 16 ^ chars[i]);
                        break;
                    }
                    case 5: {
                        chars[i] = (char) (state1 ^ chars[i]);
                        break;
                    }
                    case 6: {
                        chars[i] = (char) (state2 >> 16 ^ chars[i]);
                        break;
                    }
                    case 7: {
                        chars[i] = (char) (state3 ^ chars[i]);
                        break;
                    }
                    default:
                        break;
                }
            }
            // chars[1] is the class-name length L, and the name occupies chars[2] to chars[L + 1].
            // Class.forName(String) resolves it with the class loader of this class.
            final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            final MethodHandle found;
            // Exactly one marker value in chars[0] selects a static lookup; any other value
            // selects a virtual lookup on the owner class.
            switch (chars[0]) {
                case '\u00b8': {
                    // The method-name length M sits at chars[L + 2], the name starts at L + 3, and
                    // the descriptor runs from L + M + 3 to the end. Example: L = 5 and M = 3 give
                    // a class at 2 to 6, the length at 7, the name at 8 to 10 and the descriptor
                    // from 11.
                    found = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), UpdateRunner.class.getClassLoader()));
                    break;
                }
                default: {
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), UpdateRunner.class.getClassLoader()));
                    break;
                }
            }
            // Adapts the resolved handle to the exact type requested for the call site. A type
            // that cannot be converted throws here and is reported as a BootstrapMethodError.
            handle = found.asType((MethodType) type);
        } catch (Exception failure) {
            // Every Exception, including cast, lookup and index failures, becomes a
            // BootstrapMethodError with no cause attached. Errors such as those thrown by
            // Class.forName are not caught and pass through unchanged.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite's target can never be replaced, so each cached cell keeps the first
        // method it resolves for the life of the class.
        return new ConstantCallSite(handle);
    }

    /**
     * Uses cell 0, following the pattern shared by every helper below. The first call links a call
     * site and caches it with compareAndSet. A LinkageError is cached instead, so every later call
     * rethrows that same error rather than linking again.
     */
    private static ReentrantLock lockOf(final Object arg) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lockType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static type to match lockType() exactly, here
            // (Object)ReentrantLock. Changing the parameter's declared type or the cast makes the
            // invocation fail.
            return (ReentrantLock) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            // pass rethrows the original throwable unchanged, including checked ones, and the
            // throw keyword satisfies the compiler that the method cannot fall through.
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 1 caches the handle of this class's static bootstrap method. A
     * ReflectiveOperationException is converted by failure into the matching LinkageError before
     * it is cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(UpdateRunner.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's four Object parameters and Object result. Otherwise findStatic
        // fails and the cached error is a NoSuchMethodError.
        final Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType lockType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(ReentrantLock.class, parameters);
    }

    /**
     * Cell 2. It is called only from the lock field's initializer, so it runs whenever an
     * UpdateRunner is constructed.
     */
    private static ConfigUpdater config() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ConfigUpdater) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType configType() {
        // A no-argument type returning ConfigUpdater, shared by cells 2, 4, 7 and 10.
        final Class<?>[] parameters = {};
        return MethodType.methodType(ConfigUpdater.class, parameters);
    }

    /**
     * Cell 3. runUpdate treats a false result as meaning another update holds the lock.
     */
    private static boolean ensureLock(final Object arg) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", testType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType testType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 4. Invoked before every isConfigured() check, once for each step on each pass of the
     * loop.
     */
    private static ConfigUpdater configForCheck() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ConfigUpdater) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 5. Its boolean result decides whether the current step runs.
     */
    private static boolean isConfigured() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType flagType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 6. It shares describeType() with describe in cell 13, but each has its own cell and
     * therefore may resolve to a different target.
     */
    private static String nameOf(final Object arg) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType describeType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 7. Invoked just before the start message is logged.
     */
    private static ConfigUpdater configForStart() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ConfigUpdater) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 8. Supplies the last argument of the start log message.
     */
    private static String runIdText() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType textType() {
        // A no-argument type returning String, shared by cells 8 and 11.
        final Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 9. The parameter is a primitive boolean so that it matches boxedType() exactly under
     * invokeExact.
     */
    private static Boolean boxed(final boolean arg) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType boxedType() {
        final Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cell 10. Invoked just before the result message is logged.
     */
    private static ConfigUpdater configForResult() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (ConfigUpdater) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 11. Supplies the last argument of the result log message, separately linked from
     * runIdText.
     */
    private static String runIdForResult() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 12. The FilterException is passed as a plain Object to match matcherType() exactly.
     */
    private static UpdateStep toMatcher(final Object arg) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", matcherType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (UpdateStep) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType matcherType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(UpdateStep.class, parameters);
    }

    /**
     * Cell 13. Turns the assembled builder into the message passed to logger.error.
     */
    private static String describe(final Object arg) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 14. Both arguments are declared as Object so that the call matches appendType()'s
     * (Object, Object) parameters.
     */
    private static StringBuilder append(final Object builder, final Object arg) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType appendType() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 15. The target returns void, so invokeExact is written as a bare statement with no
     * cast. A cast would change the call type and fail to match.
     */
    private static void clearLock(final Object arg) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unlockType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType unlockType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Caché uniforme por celda: {value, error}.
     */
    private static final class Linkage {
        /**
         * Sixteen cells, one for each index from 0 to 15 used by the helpers above. A new helper
         * needs both a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * When two threads link the same cell at once, compareAndSet keeps only the first entry
         * stored. Both threads then read back that same entry, so a losing thread's call site or
         * error is discarded.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /** Lanza el fallo cacheado con la MISMA instancia. */
        Object get() {
            // A cached failure is rethrown on every access, so a cell that failed to link never
            // retries.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /** Invoca el bootstrap y valida el CallSite resultante. */
        static Object site(final MethodHandle bsm, final Object... args) {
            try {
                Object cs = bsm.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType, because callers pass lookup, name, type and
                // data in that order. A call site whose target type differs is rejected.
                if (!((CallSite) cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (Error e) {
                throw e;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /** Invoca un bootstrap de constante y devuelve su valor. */
        static Object constant(final MethodHandle bsm, final Object... args) {
            try {
                // Requires at least two parameters with a Lookup first. The bootstrap result is
                // then passed through an identity handle for the class in args[2], which converts
                // or rejects the value.
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Reuses a LinkageError cause when there is one. Otherwise the exception type picks the
         * error class, with IncompatibleClassChangeError as the default. Example: a
         * NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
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

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

}
