/*
 * Runs a fixed sequence of teardown steps on its own thread, each in its own try/catch so that a
 * failure is logged and the next step still runs. Loggers, the scheduler and the other call
 * targets are reached through private static accessors. On first use, each accessor links a
 * CallSite through a bootstrap method and caches it in a slot of the shared Linkage.cells array;
 * if linking fails, the LinkageError is cached instead. The bootstrap method derives the target
 * class, method name and descriptor by XOR-ing its payload argument with a keystream built from
 * its key argument, then resolves them with the caller's lookup. Because caching uses
 * compare-and-set, concurrent first calls to one accessor share one result.
 */
package es.zensavia.transport;

import es.zensavia.transport.d.b;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.quartz.Scheduler;
import org.slf4j.Logger;

import ru.branora.crypto.c;

final class ShutdownHook extends Thread {

    ShutdownHook(final Transport$a service) {
        // нет зависимостей
    }

    /**
     * Steps run in this order: stop2, scheduler shutdown, c.b(), b.a().k(), then close13 on the
     * holder14 result. Each catch takes Throwable, so linking errors raised by the accessors
     * themselves are logged too, and the thread carries on.
     */
    @Override
    public final void run() {
        // This opening log call is outside any try, so if it throws, run ends before any teardown
        // step.
        logger0().info(Service$l$a.G(""));
        try {
            logger1().info(Service$l$a.G(""));
            stop2();
            logger3().info(Service$l$a.G(""));
        } catch (Throwable throwable) {
            logger4().error(Service$l$a.G(""), throwable);
        }
        // scheduler5 and scheduler7 use separate slots, 6 and 8, so the scheduler is fetched
        // twice. A null from the first fetch skips the shutdown step entirely.
        if (scheduler5() != null) {
            try {
                logger6().info(Service$l$a.G(""));
                // In Quartz, shutdown(false) returns without waiting for running jobs to complete.
                scheduler7().shutdown(false);
            } catch (Throwable throwable) {
                logger8().error(Service$l$a.G(""), throwable);
            }
        }
        try {
            logger9().debug(Service$l$a.G(""));
            // Runs after the scheduler step whether that step succeeded, failed or was skipped.
            c.b();
        } catch (Throwable throwable) {
            logger10().error(Service$l$a.G(""), throwable);
        }
        try {
            logger11().debug(Service$l$a.G(""));
            // The object returned by b.a() is used only for this one call to k().
            final b dm = b.a();
            dm.k();
        } catch (Throwable throwable) {
            logger12().error(Service$l$a.G(""), throwable);
        }
        try {
            // holder14 is evaluated first and its result is handed to close13; a failure in either
            // is caught by the same handler.
            close13(holder14());
        } catch (Throwable throwable) {
            logger15().error(Service$l$a.G(""), throwable);
        }
    }

    // Resolves a call site: the owner class, method name and descriptor are decoded from arg3 with the key in arg1.
    private static Object bootstrap(Object arg0, Object arg1, Object arg2, Object arg3) {
        try {
            int[] keys = new int[4];
            // The four state words start at zero on every call and are never reset between blocks,
            // so each 8-char block depends on all earlier ones.
            int x0 = 0;
            int x1 = 0;
            int x2 = 0;
            int x3 = 0;
            // key and payload may be passed either as char arrays or as strings
            char[] chars = arg1 instanceof char[] ? (char[]) arg1 : ((String) arg1).toCharArray();
            // The key's first eight chars are packed into four ints with the even-index char in
            // the low half; for example, chars[0] = 0x0041 and chars[1] = 0x0042 give keys[0] =
            // 0x00420041. A key shorter than eight chars throws here, and the catch below turns
            // that into a BootstrapMethodError.
            keys[0] = chars[1] << 16 | chars[0];
            keys[1] = chars[3] << 16 | chars[2];
            keys[2] = chars[5] << 16 | chars[4];
            keys[3] = chars[7] << 16 | chars[6];
            char[] decrypted = arg3 instanceof char[] ? (char[]) arg3 : ((String) arg3).toCharArray();
            int length = decrypted.length;
            for (int index = 0; index < length; index++) {
                // Before each block of eight chars (index 0, 8, 16, ...), 48 rounds stir the state
                // in two pairs, x0/x1 and x2/x3. Each round adds a shifted mix of the partner word
                // plus keys[i % 4] + i, and int arithmetic wraps on overflow.
                if (index % 8 == 0) {
                    for (int i = 0; i <= 47; i += 1) {
                        x1 = x1 + ((x0 << 6 ^ x0 >> 8) + x0 + (keys[i % 4] + i));
                        x0 = x0 + ((x1 << 6 ^ x1 >> 8) + x1 + (keys[i % 4] + i));
                        x3 = x3 + ((x2 << 6 ^ x2 >> 8) + x2 + (keys[i % 4] + i));
                        x2 = x2 + ((x3 << 6 ^ x3 >> 8) + x3 + (keys[i % 4] + i));
                    }
                }
                // Even positions in a block take the high 16 bits of a state word (via >> 16), and
                // odd positions take the low 16 bits kept by the char cast. Positions 4-7 reuse
                // the words of 0-3; for example, index 4 and index 0 both use x0 >> 16 of that
                // block's state.
                switch (index % 8) {
                    case 0: {
                        decrypted[index] = (char) (x0 >> 16 ^ decrypted[index]);
                        break;
                    }
                    case 1: {
                        decrypted[index] = (char) (x1 ^ decrypted[index]);
                        break;
                    }
                    case 2: {
                        decrypted[index] = (char) (x2 >> 16 ^ decrypted[index]);
                        break;
                    }
                    case 3: {
                        decrypted[index] = (char) (x3 ^ decrypted[index]);
                        break;
                    }
                    case 4: {
                        decrypted[index] = (char) (x0 >> 16 ^ decrypted[index]);
                        break;
                    }
                    case 5: {
                        decrypted[index] = (char) (x1 ^ decrypted[index]);
                        break;
                    }
                    case 6: {
                        decrypted[index] = (char) (x2 >> 16 ^ decrypted[index]);
                        break;
                    }
                    case 7: {
                        decrypted[index] = (char) (x3 ^ decrypted[index]);
                        break;
                    }
                    // index % 8 is always 0..7 here because index is never negative, so this
                    // branch never runs.
                    default:
                        break;
                }
            }
            // Decoded layout: [0] call kind, [1] class-name length n, the class name at 2..n+1,
            // [n+2] method-name length m, the name at n+3..n+m+2, and the descriptor from n+m+3 to
            // the end. For n = 5 and m = 3, the name spans 8..10 and the descriptor starts at 11.
            Class<?> cls = Class.forName(new String(decrypted, 2, decrypted[1]));
            MethodHandle mh;
            // Kind 184 resolves a static method; any other value resolves a virtual one, whose
            // receiver becomes the handle's first parameter.
            switch (decrypted[0]) {
                case 184: {
                    // The descriptor is parsed with this class's loader, so every type it names
                    // must be visible from that loader.
                    mh = ((MethodHandles.Lookup) arg0).findStatic(cls, new String(decrypted, decrypted[1] + 3, decrypted[decrypted[1] + 2]), MethodType.fromMethodDescriptorString(new String(decrypted, decrypted[1] + decrypted[decrypted[1] + 2] + 3, decrypted.length - (decrypted[1] + decrypted[decrypted[1] + 2] + 3)), ShutdownHook.class.getClassLoader()));
                    break;
                }
                default: {
                    mh = ((MethodHandles.Lookup) arg0).findVirtual(cls, new String(decrypted, decrypted[1] + 3, decrypted[decrypted[1] + 2]), MethodType.fromMethodDescriptorString(new String(decrypted, decrypted[1] + decrypted[decrypted[1] + 2] + 3, decrypted.length - (decrypted[1] + decrypted[decrypted[1] + 2] + 3)), ShutdownHook.class.getClassLoader()));
                    break;
                }
            }
            // asType adapts the resolved handle to the call-site type passed as arg2, which
            // Linkage.site then checks for an exact match.
            mh = mh.asType((MethodType) arg2);
            return new ConstantCallSite(mh);
        } catch (Exception e) {
            // Any exception, from a short key, bad indices, a missing class or method or a failed
            // asType, becomes a BootstrapMethodError with no cause; Errors pass through uncaught.
            throw new BootstrapMethodError();
        }
    }

    private static MethodHandle handle0(){
        // Slot 1 caches the handle to this class's static method typed (Object, Object, Object,
        // Object)Object, the shape of bootstrap; every other accessor passes that handle to
        // Linkage.site.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ShutdownHook.class, "", type0()), null);
        } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are converted to the matching LinkageError and cached, so
            // later calls rethrow it without retrying the lookup.
            linked = Linkage.keep(1, null, Linkage.failure(error));
        } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType type0(){
        Class<?>[] classes = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, classes);
    }
    private static Logger logger0(){
        // Accessor slots are 0 and 2-16 in call order, with slot 1 held by the bootstrap handle;
        // for example, logger6 uses slot 7. On first use the site is linked with type1's
        // no-argument Logger type; if linking fails, the LinkageError is cached and rethrown by
        // get on every later call.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) try {
            linked = Linkage.keep(0, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
        }
        try {
            // invokeExact needs the call's symbolic type, here ()Logger from the cast, to equal
            // the target's type exactly; Linkage.site has already checked that match at link time.
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping.
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType type1(){
        Class<?>[] classes = {  };
        return MethodType.methodType(Logger.class, classes);
    }
    private static Logger logger1(){
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) try {
            linked = Linkage.keep(2, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void stop2(){
        // Same linking pattern as the logger accessors, using slot 3 and type2's ()void type.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(handle0(), MethodHandles.lookup(), "", type2(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType type2(){
        Class<?>[] classes = {  };
        return MethodType.methodType(Void.TYPE, classes);
    }
    private static Logger logger3(){
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) try {
            linked = Linkage.keep(4, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static Logger logger4(){
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static Scheduler scheduler5(){
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) try {
            linked = Linkage.keep(6, Linkage.site(handle0(), MethodHandles.lookup(), "", type3(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
        }
        try {
            // The target's result is returned as is and may be null; run checks for that before
            // calling scheduler7.
            return (Scheduler) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType type3(){
        Class<?>[] classes = {  };
        return MethodType.methodType(Scheduler.class, classes);
    }
    private static Logger logger6(){
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) try {
            linked = Linkage.keep(7, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static Scheduler scheduler7(){
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) try {
            linked = Linkage.keep(8, Linkage.site(handle0(), MethodHandles.lookup(), "", type3(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
        }
        try {
            return (Scheduler) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static Logger logger8(){
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) try {
            linked = Linkage.keep(9, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static Logger logger9(){
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) try {
            linked = Linkage.keep(10, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static Logger logger10(){
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) try {
            linked = Linkage.keep(11, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static Logger logger11(){
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) try {
            linked = Linkage.keep(12, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static Logger logger12(){
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) try {
            linked = Linkage.keep(13, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void close13(Object arg0){
        // The only accessor that forwards an argument; type4's (Object)void site type lets any
        // object be passed through.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) try {
            linked = Linkage.keep(14, Linkage.site(handle0(), MethodHandles.lookup(), "", type4(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType type4(){
        Class<?>[] classes = { Object.class };
        return MethodType.methodType(Void.TYPE, classes);
    }
    private static h_2 holder14(){
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) try {
            linked = Linkage.keep(15, Linkage.site(handle0(), MethodHandles.lookup(), "", type5(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType type5(){
        Class<?>[] classes = {  };
        return MethodType.methodType(h_2.class, classes);
    }
    private static Logger logger15(){
        // Slot 16 is the highest index cells can hold.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) try {
            linked = Linkage.keep(16, Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {

        /**
         * Seventeen slots, one per accessor plus the bootstrap handle at index 1; a slot stays
         * null until its first link attempt.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(17);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int index, final Object site, final LinkageError error) {
            // Only the first compareAndSet into an empty slot wins. A caller that loses the race
            // drops its own Linkage and reads back the stored one, so all callers see the same
            // site or the same error.
            cells.compareAndSet(index, null, new Linkage(site, error));
            return cells.get(index);
        }

        /**
         * Returns the cached value, or rethrows the same cached LinkageError instance on every
         * call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type, extra). The result must be a
         * CallSite whose target type equals args[2], the requested type, or linking fails. Errors
         * pass through unchanged, and other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrapMethod, final Object... args) {
            try {
                final Object site = bootstrapMethod.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrapMethod, final Object... args) {
            try {
                // Requires a bootstrap handle with at least two parameters, the first being a
                // Lookup. It then casts or unboxes the bootstrap result to the class in args[2] by
                // invoking an identity handle of that type.
                if (bootstrapMethod.type().parameterCount() < 2
                        || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrapMethod.invokeWithArguments(args));
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException cause) {
            // A LinkageError cause is returned as it is. Otherwise IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError and anything else to IncompatibleClassChangeError. The
            // underlying cause, or the exception itself when there is none, is attached.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
            // The unchecked cast to T is erased, so any throwable, checked ones included, is
            // rethrown unchanged. The RuntimeException return type only lets callers write throw
            // pass(...) to end a code path.
            throw (T) throwable;
        }
    }
}
