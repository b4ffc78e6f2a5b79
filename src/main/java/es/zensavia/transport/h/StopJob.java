/*
 * Runs as a Quartz job that returns at once when a boolean call site answers true. Otherwise it
 * creates a Timer, logs a debug message with the boxed delay 5000, hands the timer and a new
 * DelayedStopTask with that delay to one call site, and then makes a single-int call with 0. If
 * that block throws, a call taking a Runtime-typed value and 0 runs. A second call of that shape
 * runs in the finally block, and anything that escapes is logged as an error. Each library call
 * goes through a private wrapper that links its Linkage.cells slot once, via handle() and the
 * bootstrap hX, and then invokes the cached site with invokeExact.
 */
package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detencion fin ejecucion
 */
public class StopJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(StopJob.class);
    /**
     * Public and mutable; it starts at 0 and is read twice by DelayedStopTask.run, once for the
     * text and once for the final call.
     */
    public static int exitStatus = 0;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // The outer try catches every throwable, so this body never throws JobExecutionException;
        // failures only reach the log.
        try {
            // When this call site returns true, the job returns before anything is created or
            // scheduled, and neither finally-block call runs.
            if (StopJob.check()) {
                return;
            }
            try {
                // A new Timer is created for each execution; it is passed on and never kept in a
                // field.
                Timer timer = new Timer();
                // 5000L is boxed through its own call site because the logger takes an Object
                // argument.
                log.debug(c$e.s(""), StopJob.box(5000L));
                // Passes the timer, the task and the same delay of 5000 to a call site typed
                // (Object, Object, long) void.
                StopJob.schedule(timer, new DelayedStopTask(this), 5000L);
                // Any throwable from the calls above, linkage errors included, leads to the catch
                // branch.
                StopJob.exit(0);
            } catch (Throwable e) {
                StopJob.halt(StopJob.runtime(), 0);
            } finally {
                // Runs after the try either way, so when the catch branch also ran, two calls of
                // the same shape happen in a row, each linked through its own slots.
                StopJob.halt2(StopJob.runtime2(), 0);
            }
        } catch (Throwable e) {
            // Reached by anything thrown from check, from the catch branch or from the finally
            // call.
            log.error(c$e.s(""), e);
        }
    }

    /**
     * Bootstrap for the dynamic call sites: decodes the encoded call description
     * (opcode, owner class, method name and descriptor) and binds the target method.
     */
    private static Object hX(Object lookup, Object handleKey, Object handleType, Object code) {
        // Decodes the same way as DelayedStopTask.gU, but resolves descriptor types through
        // StopJob's class loader.
        MethodHandle handle;
        try {
            int v0 = 0;
            int v1 = 0;
            int v2 = 0;
            int v3 = 0;
            // A key shorter than eight chars throws when the key is packed and ends as
            // BootstrapMethodError.
            int[] key = new int[4];
            char[] keyChars;
            try {
                keyChars = (char[]) handleKey;
            } catch (ClassCastException e) {
                keyChars = ((String) handleKey).toCharArray();
            }
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] charCode;
            try {
                charCode = (char[]) code;
            } catch (ClassCastException e) {
                charCode = ((String) code).toCharArray();
            }
            // Each eight-char block first advances the state by 48 rounds; the state carries over,
            // so no block can be decoded on its own.
            int len = charCode.length;
            for (int i = 0; i < len; i++) {
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; j++) {
                        v1 += v0 + ((v0 << 6) ^ (v0 >> 8)) + (key[j % 4] + j);
                        v0 += v1 + ((v1 << 6) ^ (v1 >> 8)) + (key[j % 4] + j);
                        v3 += v2 + ((v2 << 6) ^ (v2 >> 8)) + (key[j % 4] + j);
                        v2 += v3 + ((v3 << 6) ^ (v3 >> 8)) + (key[j % 4] + j);
                    }
                }
                switch (i % 8) {
                    case 0:
                        charCode[i] ^= (char) (v0 >> 16);
                        break;
                    case 1:
                        charCode[i] ^= (char) v1;
                        break;
                    case 2:
                        charCode[i] ^= (char) (v2 >> 16);
                        break;
                    case 3:
                        charCode[i] ^= (char) v3;
                        break;
                    case 4:
                        charCode[i] ^= (char) (v0 >> 16);
                        break;
                    case 5:
                        charCode[i] ^= (char) v1;
                        break;
                    case 6:
                        charCode[i] ^= (char) (v2 >> 16);
                        break;
                    case 7:
                        charCode[i] ^= (char) v3;
                        break;
                    default:
                        break;
                }
            }
            // With classNameLength 4 and nameLength 6, the name length sits at 6, the name is read
            // from 7 to 12 and the descriptor starts at 13.
            int classNameLength = charCode[1];
            int nameLength = charCode[classNameLength + 2];
            int descriptorStart = classNameLength + nameLength + 3;
            Class<?> callerClass = Class.forName(new String(charCode, 2, classNameLength));
            MethodHandle midleWare;
            // Any opcode other than invokestatic is bound with findVirtual.
            switch (charCode[0]) {
                // invokestatic opcode
                case 0xb8:
                    midleWare = ((MethodHandles.Lookup) lookup).findStatic(callerClass,
                            new String(charCode, classNameLength + 3, nameLength),
                            MethodType.fromMethodDescriptorString(
                                    new String(charCode, descriptorStart, charCode.length - descriptorStart),
                                    StopJob.class.getClassLoader()));
                    break;
                default:
                    midleWare = ((MethodHandles.Lookup) lookup).findVirtual(callerClass,
                            new String(charCode, classNameLength + 3, nameLength),
                            MethodType.fromMethodDescriptorString(
                                    new String(charCode, descriptorStart, charCode.length - descriptorStart),
                                    StopJob.class.getClassLoader()));
                    break;
            }
            // asType adapts the handle to the wrapper's type; Linkage.site later requires the
            // site's type to equal it exactly.
            handle = midleWare.asType((MethodType) handleType);
        } catch (Exception ee) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    /**
     * Slot 0 is a no-argument call site returning a primitive boolean; the cast must stay
     * primitive for invokeExact to match checkType.
     */
    private static boolean check() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(StopJob.handle(), MethodHandles.lookup(), "", StopJob.checkType(),
                                ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage.keep(0, null, t);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle. If resolving it fails, the error is cached and every
     * wrapper that still needs linking rethrows it.
     */
    private static MethodHandle handle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup()
                        .findStatic(StopJob.class, "",
                                StopJob.handleType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError t) {
                linked = Linkage.keep(1, null, t);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must equal the bootstrap's parameter and return types exactly.
     */
    private static MethodType handleType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType checkType() {
        return MethodType.methodType(boolean.class);
    }

    /**
     * Slot 2 takes a primitive long and returns the Long produced by the target.
     */
    private static Long box(long arg0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(StopJob.handle(), MethodHandles.lookup(), "", StopJob.boxType(),
                                ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage.keep(2, null, t);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType boxType() {
        return MethodType.methodType(Long.class, long.class);
    }

    /**
     * Slot 3; the long stays primitive to match scheduleType.
     */
    private static void schedule(Object arg0, Object arg1, long arg2) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(StopJob.handle(), MethodHandles.lookup(), "", StopJob.scheduleType(),
                                ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage.keep(3, null, t);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType scheduleType() {
        return MethodType.methodType(void.class, Object.class, Object.class, long.class);
    }

    /**
     * Slot 4 takes a single int argument and returns no result.
     */
    private static void exit(int arg0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(StopJob.handle(), MethodHandles.lookup(), "", StopJob.exitType(),
                                ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage.keep(4, null, t);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType exitType() {
        return MethodType.methodType(void.class, int.class);
    }

    /**
     * Slot 5. halt and halt2 share haltType but use separate slots, so each links its own site.
     */
    private static void halt(Object arg0, int arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(StopJob.handle(), MethodHandles.lookup(), "", StopJob.haltType(),
                                ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage.keep(5, null, t);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType haltType() {
        return MethodType.methodType(void.class, Object.class, int.class);
    }

    /**
     * Slot 6. runtime and runtime2 likewise share runtimeType but use separate slots, 6 and 8.
     */
    private static Runtime runtime() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(StopJob.handle(), MethodHandles.lookup(), "", StopJob.runtimeType(),
                                ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage.keep(6, null, t);
            }
        }
        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType runtimeType() {
        return MethodType.methodType(Runtime.class);
    }

    /**
     * Slot 7, called only from the finally block.
     */
    private static void halt2(Object arg0, int arg1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(StopJob.handle(), MethodHandles.lookup(), "", StopJob.haltType(),
                                ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage.keep(7, null, t);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 8, called only from the finally block.
     */
    private static Runtime runtime2() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(StopJob.handle(), MethodHandles.lookup(), "", StopJob.runtimeType(),
                                ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage.keep(8, null, t);
            }
        }
        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches, per call site, the linked result or the linkage error.
     */
    private static final class Linkage {
        /**
         * Nine slots, 0 to 8. Indexes are fixed per wrapper, so adding a wrapper means growing
         * this array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins; a caller whose result lost the race gets the stored one instead.
         */
        static Linkage keep(int idx, Object value, LinkageError error) {
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        Object get() {
            if (error != null) throw error;
            else return value;
        }

        /**
         * The target type must equal args[2] exactly; being convertible is not enough.
         */
        static Object site(
                MethodHandle boot, Object... args) {
            try {
                Object result = boot.invokeWithArguments(args);
                if (!(result instanceof CallSite c))
                    throw new ClassCastException();
                else if (!c.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Rejects a bootstrap with fewer than two parameters or a non-Lookup first parameter
         * before invoking it.
         */
        static Object constant(
                MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type()
                        .parameterType(0)
                        != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Every error built here carries the reflective exception's message.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError l) return l;
            LinkageError l = new IncompatibleClassChangeError(
                    e.getMessage());
            if (e instanceof IllegalAccessException)
                l = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                l = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                l = new NoSuchFieldError(e.getMessage());
            l.initCause(e.getCause() == null ? e : e.getCause());
            return l;
        }

        /**
         * Lets checked exceptions from invokeExact leave wrappers that declare none.
         */
        static <T extends Throwable> RuntimeException pass(
                Throwable e) throws T {
            throw (T) e;
        }
    }
}
