/*
 * Runs a fixed sequence of update steps against a shared UpdaterEnvironment and, when a step
 * throws UpdateStepException and the environment asks for rollback, runs a second step list
 * obtained from that environment. Most helper calls (lock handling, instance creation, class
 * names, message building, the recovery list) go through call sites linked lazily on first use. SW
 * resolves each target method handle from encoded text, Linkage.site checks the result, and
 * Linkage caches each outcome, value or error, in one of eleven slots. setContext must be called
 * before execute or recover, which otherwise throw IllegalStateException.
 */
package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.UpdaterEnvironment;
import es.zensavia.transport.updater.d.SqlUpdater;
import es.zensavia.transport.updater.d.UpdateReporter;
import es.zensavia.transport.updater.task.BackupTask;
import es.zensavia.transport.updater.task.MergePropertiesTask;
import es.zensavia.transport.updater.task.ResurectTask;
import es.zensavia.transport.updater.task.StopTransportTask;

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

public class UpdateRunner {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateRunner.class);
    /**
     * Produced through the call site linked in newLock during construction; execute passes it to
     * tryAcquire and later to release.
     */
    private final ReentrantLock lock = newLock();
    /**
     * Read by execute, recover and isReady; stays null until setContext is called.
     */
    private UpdaterEnvironment context;

    public final void setContext(final UpdaterEnvironment theContext) {
        this.context = theContext;
    }

    private UpdateRunner() {

    }

    /**
     * Returns whatever the target linked in slot 2 produces; nothing in this method creates or
     * stores an instance itself.
     */
    public static UpdateRunner getInstance() {
        return instance();
    }

    public final void execute() {
        LOG.info(c$j.T(""));
        LOG.debug(c$j.T(""));
        // The early return sits outside the try block, so release in the finally clause runs only
        // after tryAcquire reported true.
        if (!tryAcquire(lock)) {
            LOG.warn(c$j.T(""));
            return;
        }
        LOG.debug(c$j.T(""));
        try {
            // Checked inside the try so that the thrown IllegalStateException still releases the
            // lock through finally.
            if (context == null) {
                LOG.debug(c$j.T(""), context);
                throw new IllegalStateException(c$j.T(""));
            }
            // Order matters: each step receives the same context, and a later step runs only if
            // every earlier one returned true.
            List<UpdateStep> steps = new ArrayList<>();
            steps.add(new StopTransportTask());
            steps.add(new BackupTask());
            steps.add(new SqlUpdater());
            steps.add(new MergePropertiesTask());
            steps.add(new ResurectTask());
            steps.add(new UpdateReporter());
            try {
                for (UpdateStep step : steps) {
                    String className = className(step.getClass());
                    LOG.info(c$j.T(""), className);
                    final boolean result = step.perform(context);
                    LOG.info(c$j.T(""), className);
                    // A false result skips the remaining steps, but the completion message after
                    // the loop is still logged.
                    if (!result) {
                        LOG.info(c$j.T(""));
                        break;
                    }
                }
                LOG.info(c$j.T(""));
            } catch (UpdateStepException e) {
                UpdateStep step = failedStep(e);
                LOG.error(toStringValue(append(new StringBuilder(c$j.T("")), step)), e);
                // Recovery runs only when the environment reports a rollback is needed; an
                // exception thrown during recover propagates out of execute, again after release.
                if (context.isRollbackNeeded()) {
                    recover();
                }
            }
        } finally {
            release(lock);
            LOG.debug(c$j.T(""));
        }
    }

    private void recover() {
        if (context == null) {
            LOG.debug(i$i.O(""), context);
            throw new IllegalStateException(i$i.O(""));
        }
        // Each element is cast to UpdateStep, so a list holding anything else fails with
        // ClassCastException at that element; a false result stops the remaining recovery steps.
        for (Object item : stepsFor(context)) {
            UpdateStep step = (UpdateStep) item;
            String className = classNameOf(step.getClass());
            LOG.info(i$i.O(""), className);
            final boolean result = step.perform(context);
            LOG.info(i$i.O(""), className);
            if (!result) {
                LOG.info(i$i.O(""));
                break;
            }
        }
        LOG.info(i$i.O(""));
    }

    public final boolean isReady() {
        // True only when a context is set and it reports a non-null unzip directory.
        return context != null && context.getUnzipDir() != null;
    }

    /**
     * Package-visible route to the private constructor; the byte argument is not used.
     */
    UpdateRunner(byte ignored) {
        this();
    }

    /**
     * Bootstrap routine for the call sites below: derives a key from the first eight chars of
     * name, transforms info with it, then reads a class name, member name and method descriptor
     * from the result and returns a fixed call site bound to that method.
     */
    private static Object SW(final MethodHandles.Lookup lookup, String name, final MethodType type,
            String info) {
        int _done = 0;
        Object _bound = null;
        while (_done == 0) {
            try {
                // _done becomes 2 before anything can throw, so the loop body runs once; any
                // exception ends the loop and becomes a BootstrapMethodError without a cause.
                _done = 2;
                int _b0 = 0;
                int _b1 = 0;
                int _b2 = 0;
                int _b3 = 0;
                int _k[] = new int[4];
                // name needs at least eight chars; a shorter one throws
                // ArrayIndexOutOfBoundsException, which ends as BootstrapMethodError.
                char _src[] = name.toCharArray();
                // Packs two chars per int with the odd-index char high, e.g. chars 0x61 and 0x62
                // give 0x00620061.
                _k[0] = _src[1] << 16 | _src[0];
                _k[1] = _src[3] << 16 | _src[2];
                _k[2] = _src[5] << 16 | _src[4];
                _k[3] = _src[7] << 16 | _src[6];
                char _dst[] = info.toCharArray();
                for (int _ix = 0, _lx = _dst.length; _ix < _lx; _ix++) {
                    // At every eighth char the four state ints are stirred through 48 rounds; int
                    // overflow wraps silently.
                    if (_ix % 8 == 0) {
                        for (int i = 0; i <= 47; i++) {
                            _b1 += _b0 + ((_b0 << 6) ^ (_b0 >> 8)) + (_k[i % 4] + i);
                            _b0 += _b1 + ((_b1 << 6) ^ (_b1 >> 8)) + (_k[i % 4] + i);
                            _b3 += _b2 + ((_b2 << 6) ^ (_b2 >> 8)) + (_k[i % 4] + i);
                            _b2 += _b3 + ((_b3 << 6) ^ (_b3 >> 8)) + (_k[i % 4] + i);
                        }
                    }
                    // Position mod 8 picks the state word; even positions XOR with its upper 16
                    // bits, odd positions with its lower 16 bits through the char cast.
                    switch (_ix % 8) {
                        case 0:
                            _dst[_ix] = (char) (_b0 >> 16 ^ _dst[_ix]);
                            break;
                        case 1:
                            _dst[_ix] = (char) (_b1 ^ _dst[_ix]);
                            break;
                        case 2:
                            _dst[_ix] = (char) (_b2 >> 16 ^ _dst[_ix]);
                            break;
                        case 3:
                            _dst[_ix] = (char) (_b3 ^ _dst[_ix]);
                            break;
                        case 4:
                            _dst[_ix] = (char) (_b0 >> 16 ^ _dst[_ix]);
                            break;
                        case 5:
                            _dst[_ix] = (char) (_b1 ^ _dst[_ix]);
                            break;
                        case 6:
                            _dst[_ix] = (char) (_b2 >> 16 ^ _dst[_ix]);
                            break;
                        case 7:
                            _dst[_ix] = (char) (_b3 ^ _dst[_ix]);
                            break;
                    }
                }
                // Result layout: char 0 picks the lookup kind, char 1 holds the class-name length
                // with the name from index 2; e.g. with char 1 equal to 5, the name covers indices
                // 2 to 6, index 7 holds the member-name length and that name starts at index 8;
                // the rest is the descriptor.
                Class<?> caller = Class.forName(new String(_dst, 2, _dst[1]));
                MethodHandle target = null;
                // The value 184 selects findStatic; any other value selects findVirtual, whose
                // handle takes the receiver as its first parameter.
                switch (_dst[0]) {
                    case 184: {
                        target = lookup.findStatic(caller, new String(_dst, _dst[1] + 3, _dst[_dst[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(_dst, _dst[1] + _dst[_dst[1] + 2] + 3, _dst.length - (_dst[1]
                                + _dst[_dst[1] + 2] + 3)), UpdateRunner.class.getClassLoader()));
                        break;
                    }
                    default: {
                        target = lookup.findVirtual(caller, new String(_dst, _dst[1] + 3, _dst[_dst[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(_dst, _dst[1] + _dst[_dst[1] + 2] + 3, _dst.length - (_dst[1]
                                + _dst[_dst[1] + 2] + 3)), UpdateRunner.class.getClassLoader()));
                        break;
                    }
                }
                // asType adapts the found handle to the requested call site type, casting
                // arguments and results, e.g. a virtual handle taking its receiver becomes one
                // taking Object.
                return new ConstantCallSite(target.asType(type));
            } catch (Exception _ex) {
                _bound = _ex;
            }
        }
        throw new BootstrapMethodError();
    }

    /**
     * Slot 0 caches the linked call site; a LinkageError while linking is stored too, so every
     * later call rethrows that same error instead of retrying.
     */
    private static ReentrantLock newLock() {
        Linkage _g = Linkage.cells.get(0);
        if (_g == null) {
            try {
                _g = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    lockType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(0, null, _ex);
            }
        }
        try {
            // invokeExact needs the exact type ()ReentrantLock; Linkage.site has already checked
            // that the target type equals lockType.
            return (ReentrantLock) ((CallSite) _g.get()).getTarget().invokeExact();
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    /**
     * Slot 1 caches the handle for this class's bootstrap method; a lookup failure is turned into
     * a LinkageError by Linkage.failure and cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage _g = Linkage.cells.get(1);
        if (_g == null) {
            try {
                _g = Linkage.keep(1, MethodHandles.lookup().findStatic(UpdateRunner.class, "",
                    bootstrapType()), null);
            } catch (ReflectiveOperationException _ex) {
                _g = Linkage.keep(1, null, Linkage.failure(_ex));
            } catch (LinkageError _ex) {
                _g = Linkage.keep(1, null, _ex);
            }
        }
        return (MethodHandle) _g.get();
    }

    private static MethodType bootstrapType() {
        // Matches SW's parameters: lookup, name, requested type and info, returning Object.
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class,
            String.class, MethodType.class, String.class });
    }

    private static MethodType lockType() {
        return MethodType.methodType(ReentrantLock.class, new Class<?>[] {});
    }

    /**
     * Slot 2, typed ()UpdateRunner.
     */
    private static UpdateRunner instance() {
        Linkage _g = Linkage.cells.get(2);
        if (_g == null) {
            try {
                _g = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    instanceType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(2, null, _ex);
            }
        }
        try {
            return (UpdateRunner) ((CallSite) _g.get()).getTarget().invokeExact();
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    private static MethodType instanceType() {
        return MethodType.methodType(UpdateRunner.class, new Class<?>[] {});
    }

    /**
     * Slot 3; the parameter is Object so that any receiver fits, and SW's asType performs the
     * cast.
     */
    private static boolean tryAcquire(Object _0) {
        Linkage _g = Linkage.cells.get(3);
        if (_g == null) {
            try {
                _g = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    boolType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(3, null, _ex);
            }
        }
        try {
            return (boolean) ((CallSite) _g.get()).getTarget().invokeExact(_0);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    private static MethodType boolType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 4; shares stringType with slots 6 and 10, but each slot links its own target.
     */
    private static String className(Object _0) {
        Linkage _g = Linkage.cells.get(4);
        if (_g == null) {
            try {
                _g = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    stringType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(4, null, _ex);
            }
        }
        try {
            return (String) ((CallSite) _g.get()).getTarget().invokeExact(_0);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 5 maps the caught exception to the step reported in the failure log.
     */
    private static UpdateStep failedStep(Object _0) {
        Linkage _g = Linkage.cells.get(5);
        if (_g == null) {
            try {
                _g = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    stepType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(5, null, _ex);
            }
        }
        try {
            return (UpdateStep) ((CallSite) _g.get()).getTarget().invokeExact(_0);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    private static MethodType stepType() {
        return MethodType.methodType(UpdateStep.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 6 turns the built message into the logged String.
     */
    private static String toStringValue(Object _0) {
        Linkage _g = Linkage.cells.get(6);
        if (_g == null) {
            try {
                _g = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    stringType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(6, null, _ex);
            }
        }
        try {
            return (String) ((CallSite) _g.get()).getTarget().invokeExact(_0);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    /**
     * Slot 7, taking the builder and the failed step as Object arguments.
     */
    private static StringBuilder append(Object _0, Object _1) {
        Linkage _g = Linkage.cells.get(7);
        if (_g == null) {
            try {
                _g = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    appendType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(7, null, _ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) _g.get()).getTarget().invokeExact(_0, _1);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class,
            Object.class });
    }

    /**
     * Slot 8; the target's result type is void, so nothing is returned.
     */
    private static void release(Object _0) {
        Linkage _g = Linkage.cells.get(8);
        if (_g == null) {
            try {
                _g = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    releaseType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(8, null, _ex);
            }
        }
        try {
            ((CallSite) _g.get()).getTarget().invokeExact(_0);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    private static MethodType releaseType() {
        return MethodType.methodType(void.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 9 returns a raw List, which recover casts element by element.
     */
    private static List stepsFor(Object _0) {
        Linkage _g = Linkage.cells.get(9);
        if (_g == null) {
            try {
                _g = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    stepsType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(9, null, _ex);
            }
        }
        try {
            return (List) ((CallSite) _g.get()).getTarget().invokeExact(_0);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    private static MethodType stepsType() {
        return MethodType.methodType(List.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 10, linked separately from className even though both share one type.
     */
    private static String classNameOf(Object _0) {
        Linkage _g = Linkage.cells.get(10);
        if (_g == null) {
            try {
                _g = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    stringType(), ""), null);
            } catch (LinkageError _ex) {
                _g = Linkage.keep(10, null, _ex);
            }
        }
        try {
            return (String) ((CallSite) _g.get()).getTarget().invokeExact(_0);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    /**
     * Holds one link outcome: either a value or the LinkageError raised while producing it.
     */
    private static final class Linkage {
        /**
         * Eleven slots, indices 0 to 10, one per linked call in this class.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(
            11);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first compareAndSet on an empty slot stores; a thread that loses the race
         * returns the winner's cell, so all callers share one outcome.
         */
        static Linkage keep(final int _i, final Object _v, final LinkageError _e) {
            cells.compareAndSet(_i, null, new Linkage(_v, _e));
            return cells.get(_i);
        }

        /**
         * A stored error is rethrown on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * _k carries lookup, name, type and info, so _k[2] is the requested MethodType the target
         * must match exactly.
         */
        static Object site(final MethodHandle _b, final Object... _k) {
            try {
                final Object _s = _b.invokeWithArguments(_k);
                if (!(_s instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) _s).getTarget().type().equals(_k[2]))
                    throw new WrongMethodTypeException();
                return _s;
            } catch (final Error _e) {
                throw _e;
            } catch (final Throwable _t) {
                throw new BootstrapMethodError(_t);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, and passes its
         * result through an identity handle on the class in _k[2], which checks that result's
         * type.
         */
        static Object constant(final MethodHandle _b, final Object... _k) {
            try {
                if (_b.type().parameterCount() < 2 || _b.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) _k[2]).invoke(_b.invokeWithArguments(_k));
            } catch (final Error _e) {
                throw _e;
            } catch (final Throwable _t) {
                throw new BootstrapMethodError(_t);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError, e.g. NoSuchMethodException
         * without a cause becomes NoSuchMethodError whose cause is that exception; a LinkageError
         * cause is returned directly.
         */
        static LinkageError failure(final ReflectiveOperationException _e) {
            if (_e.getCause() instanceof LinkageError)
                return (LinkageError) _e.getCause();
            LinkageError _l = new IncompatibleClassChangeError(_e.getMessage());
            if (_e instanceof IllegalAccessException)
                _l = new IllegalAccessError(_e.getMessage());
            if (_e instanceof NoSuchMethodException)
                _l = new NoSuchMethodError(_e.getMessage());
            if (_e instanceof NoSuchFieldException)
                _l = new NoSuchFieldError(_e.getMessage());
            _l.initCause(_e.getCause() == null ? _e : _e.getCause());
            return _l;
        }

        /**
         * The generic cast is erased, so any Throwable, checked or not, is thrown unchanged; the
         * RuntimeException return type lets callers write throw Linkage.pass(...).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable _x) throws T {
            throw (T) _x;
        }
    }
}
