/*
 * Runs as a Quartz job that loads a configuration, opens a target from it, runs two computations
 * bounded by limit, loads a state, and, when verbose is set, applies two further calls before
 * logging completion. Each step goes through a private static helper that links a call site on
 * first use and caches it by index in Linkage$.cells. Every call site is produced by a bootstrap
 * that decrypts a packed method description with a key and resolves it through a
 * MethodHandles.Lookup. Linking failures are cached as well, so a step that failed once fails the
 * same way on later runs.
 */
package es.zensavia.transport.h;

import es.zensavia.transport.f_2;
import es.zensavia.transport.h_2;
import es.zensavia.transport.o;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz will not run two instances of this job's JobDetail at the same time, so execute never
 * overlaps itself for one detail.
 */
@DisallowConcurrentExecution
public class JobRunner implements Job {

    private final static Logger LOG = LoggerFactory.getLogger(JobRunner.class);
    /**
     * Static and not final, so every JobRunner instance shares it; it is passed to boxLimit,
     * computeCount and computeOther.
     */
    private static int			  limit = 30;
    /**
     * Public and static, so any code can switch on the two extra apply calls for all later runs.
     */
    public static boolean		  verbose = false;

    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // The config is loaded first because openTarget and loadState both take it, and the
        // results of computeCount and computeOther are discarded.
        LOG.info(c$d.t(""));
        try {
            h_2 conf = loadConfig();
            o t = openTarget(conf);
            LOG.debug(c$d.t(""), boxLimit(limit));
            computeCount(t, limit);
            f_2 state = loadState(conf);
            computeOther(state, limit);
            if (verbose) {
                LOG.debug(c$d.t(""));
                apply(conf, c$d.t(""));
                apply2(conf, c$d.t(""));
            }

            LOG.info(c$d.t(""));

        } catch (Throwable e) {
            // Catching Throwable also catches LinkageError and BootstrapMethodError from linking,
            // so Quartz never receives a JobExecutionException and sees each run as finished.
            LOG.error(c$d.t(""), e);
        }
    }
	
	/*
	 * Bootstrap de las llamadas dinámicas: con la clave de "enc" descifra
	 * "mid", que lleva el tipo de invocación, la clase, el nombre y el
	 * descriptor del método, y devuelve un ConstantCallSite con ese método
	 * adaptado al tipo "mt".
	 */

    private static Object resolveHandle(
            Object mhl, Object enc, Object mt, Object mid) {
        // The loop runs its body once, because i is set to 2 at its start; on any exception the
        // cause goes to iv, the loop ends, and a BootstrapMethodError is thrown.
        int i = 0;
        Exception iv = null;

        while (i == 0) {
            try {
                i = 2;

                int w = 0, x = 0, y = 0, z = 0;
                int[] k = new int[4];

                // Acepta la clave como char[] o como String
                int s = 0;
                Exception u = null;
                char[] p;
                // The first pass casts to char[] and sets s to 2; if that cast fails, the next
                // pass sees s != 0 and casts to String, and if enc is neither type, that cast
                // throws to the outer catch.
                while (true) {
                    if (s != 0) {
                        p = ((String) enc).toCharArray();
                        break;
                    }
                    try {
                        s += 2;
                        p = ((char[]) enc);
                        break;
                    } catch (Exception sr) {
                        u = sr;
                    }
                }

                // Each key word packs two chars with the higher index in the upper 16 bits; for
                // example p[0] = 0x0001 and p[1] = 0x0002 give k[0] = 0x00020001. Fewer than eight
                // chars throws, which ends as BootstrapMethodError.
                k[0] = (p[1] << 16) | p[0];
                k[1] = (p[3] << 16) | p[2];
                k[2] = (p[5] << 16) | p[4];
                k[3] = (p[7] << 16) | p[6];

                s = 0;
                u = null;
                while (true) {
                    if (s != 0) {
                        p = ((String) mid).toCharArray();
                        break;
                    }
                    try {
                        s += 2;
                        // When mid is a char[], it is decrypted in place, so the caller's array is
                        // overwritten; the String path works on the new array from toCharArray.
                        p = ((char[]) mid);
                        break;
                    } catch (Exception sr) {
                        u = sr;
                    }
                }

                // Cada bloque de 8 caracteres se descifra con un nuevo estado derivado de la clave
                int n = p.length;
                // w, x, y and z are never reset, so each 8-char block's keystream continues from
                // the 48 rounds of every earlier block, with the key words cycled by r % 4.
                for (int j = 0; j < n; j++) {
                    if ((j % 8) == 0) {
                        for (int r = 0; r <= 47; r++) {
                            final int km = k[r % 4];
                            x += (((w << 6) ^ (w >> 8)) + w) + (km + r);
                            w += (((x << 6) ^ (x >> 8)) + x) + (km + r);
                            z += (((y << 6) ^ (y >> 8)) + y) + (km + r);
                            y += (((z << 6) ^ (z >> 8)) + z) + (km + r);
                        }
                    }
                    // The (char) cast keeps the low 16 bits, so even positions use the upper
                    // halves of w and y, and odd positions use the lower halves of x and z.
                    switch (j % 8) {
                        case 0 : p[j] = (char)((w >> 16) ^ p[j]); break;
                        case 1 : p[j] = (char)(x ^ p[j]); break;
                        case 2 : p[j] = (char)((y >> 16) ^ p[j]); break;
                        case 3 : p[j] = (char)(z ^ p[j]); break;
                        case 4 : p[j] = (char)((w >> 16) ^ p[j]); break;
                        case 5 : p[j] = (char)(x ^ p[j]); break;
                        case 6 : p[j] = (char)((y >> 16) ^ p[j]); break;
                        case 7 : p[j] = (char)(z ^ p[j]); break;
                    }
                }

                // The decrypted layout is: p[0] the invocation kind, p[1] the class-name length L,
                // the name from index 2, p[L+2] the method-name length M, the name from L+3, and
                // the descriptor from L+M+3 to the end. With L = 5 and M = 3, the class spans
                // 2..6, p[7] = 3, the name spans 8..10, and the descriptor starts at 11.
                Class<?> cls = Class.forName(
                        new String(p, 2, p[1]));
                MethodHandle handle = null;

                // 0xB8 es el código de invokestatic
                switch (p[0]) {
                    case '\u00b8':
                        handle = ((MethodHandles.Lookup) mhl).findStatic(
                                cls,
                                new String(p, p[1] + 3, p[p[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(p,
                                                p[1] + p[p[1] + 2] + 3,
                                                p.length - (p[1] + p[p[1] + 2] + 3)),
                                        JobRunner.class.getClassLoader()));
                        break;
                    // Any kind other than invokestatic resolves a virtual method, whose handle
                    // takes the receiver as its first parameter.
                    default:
                        handle = ((MethodHandles.Lookup) mhl).findVirtual(
                                cls,
                                new String(p, p[1] + 3, p[p[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(p,
                                                p[1] + p[p[1] + 2] + 3,
                                                p.length - (p[1] + p[p[1] + 2] + 3)),
                                        JobRunner.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the call-site type mt; an impossible
                // conversion throws here, and the catch turns it into BootstrapMethodError.
                return new ConstantCallSite(handle.asType(((MethodType) mt)));
            } catch (Exception e) {
                iv = e;
            }
        }

        throw new BootstrapMethodError();

    }

    /**
     * Cell 0: the first caller links the site, and every later call reuses the cached entry or
     * rethrows its stored LinkageError without linking again.
     */
    private static o openTarget(Object a0) {
        Linkage$ linkage0 = Linkage$.cells.get(0);
        if (linkage0 == null) {
            try {
                linkage0 = Linkage$.keep(0, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", targetType(), ""), null);
            } catch (LinkageError e) {
                linkage0 = Linkage$.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static call type to be exactly (Object)o, which is why
            // targetType declares that type and Linkage$.site checks it.
            return (o) ((CallSite) linkage0.get()).getTarget().invokeExact(a0);
        } catch (Throwable e) {
            // pass rethrows the target's throwable unchanged, including checked ones, so callers
            // need no throws clause.
            throw Linkage$.pass(e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by every site; a failed lookup becomes a
        // LinkageError through failure so that it can be cached like the others.
        Linkage$ linkage0 = Linkage$.cells.get(1);
        if (linkage0 == null) {
            try {
                linkage0 = Linkage$.keep(1, MethodHandles.lookup().findStatic(JobRunner.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage0 = Linkage$.keep(1, null, Linkage$.failure(e));
            } catch (LinkageError e) {
                linkage0 = Linkage$.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters returning Object, which matches resolveHandle's signature:
        // lookup, key, call-site type and method description.
        Class<?>[] p = new Class<?>[] { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, p);
    }

    private static MethodType targetType() {
        Class<?>[] p = new Class<?>[] { Object.class };
        return MethodType.methodType(o.class, p);
    }

// <editor-fold defaultstate="collapsed" desc="Constant call-site inits">
    private static h_2 loadConfig() {
        // Cell 2, a site with no arguments that returns h_2.
        Linkage$ linkage0 = Linkage$.cells.get(2);
        if (linkage0 == null) {
            try {
                linkage0 = Linkage$.keep(2, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", configType(), ""), null);
            } catch (LinkageError e) {
                linkage0 = Linkage$.keep(2, null, e);
            }
        }
        try {
            return (h_2) ((CallSite) linkage0.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodType configType() {
        Class<?>[] p = new Class<?>[] {};
        return MethodType.methodType(h_2.class, p);
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constant call-site inits">
    private static Integer boxLimit(int a0) {
        // Cell 3 turns limit into an Integer that is used only as the argument of the debug log
        // line.
        Linkage$ linkage0 = Linkage$.cells.get(3);
        if (linkage0 == null) {
            try {
                linkage0 = Linkage$.keep(3, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", limitType(), ""), null);
            } catch (LinkageError e) {
                linkage0 = Linkage$.keep(3, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage0.get()).getTarget().invokeExact(a0);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodType limitType() {
        Class<?>[] p = new Class<?>[] { int.class };
        return MethodType.methodType(Integer.class, p);
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constant call-site inits">
    private static int computeCount(Object a0, int a1) {
        // Cell 4; computeOther has the same type but cell 5, so each links and caches its own
        // site.
        Linkage$ linkage0 = Linkage$.cells.get(4);
        if (linkage0 == null) {
            try {
                linkage0 = Linkage$.keep(4, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", intPairType(), ""), null);
            } catch (LinkageError e) {
                linkage0 = Linkage$.keep(4, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage0.get()).getTarget().invokeExact(a0, a1);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodType intPairType() {
        Class<?>[] p = new Class<?>[] { Object.class, int.class };
        return MethodType.methodType(int.class, p);
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constant call-site inits">
    private static int computeOther(Object a0, int a1) {
        Linkage$ linkage0 = Linkage$.cells.get(5);
        if (linkage0 == null) {
            try {
                linkage0 = Linkage$.keep(5, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", intPairType(), ""), null);
            } catch (LinkageError e) {
                linkage0 = Linkage$.keep(5, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage0.get()).getTarget().invokeExact(a0, a1);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constant call-site inits">
    private static f_2 loadState(Object a0) {
        // Cell 6 takes the config and returns f_2, the input of computeOther.
        Linkage$ linkage0 = Linkage$.cells.get(6);
        if (linkage0 == null) {
            try {
                linkage0 = Linkage$.keep(6, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType(), ""), null);
            } catch (LinkageError e) {
                linkage0 = Linkage$.keep(6, null, e);
            }
        }
        try {
            return (f_2) ((CallSite) linkage0.get()).getTarget().invokeExact(a0);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodType stateType() {
        Class<?>[] p = new Class<?>[] { Object.class };
        return MethodType.methodType(f_2.class, p);
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constant call-site inits">
    private static void apply(Object a0, Object a1) {
        // Cell 7; this site and cell 8 link only on a run with verbose set, so a linking failure
        // there shows up only then.
        Linkage$ linkage0 = Linkage$.cells.get(7);
        if (linkage0 == null) {
            try {
                linkage0 = Linkage$.keep(7, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError e) {
                linkage0 = Linkage$.keep(7, null, e);
            }
        }
        try {
            ((CallSite) linkage0.get()).getTarget().invokeExact(a0, a1);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodType voidPairType() {
        Class<?>[] p = new Class<?>[] { Object.class, Object.class };
        return MethodType.methodType(void.class, p);
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constant call-site inits">
    private static void apply2(Object a0, Object a1) {
        // Cell 8 is the highest index and fills the last slot of the nine-slot cells array.
        Linkage$ linkage0 = Linkage$.cells.get(8);
        if (linkage0 == null) {
            try {
                linkage0 = Linkage$.keep(8, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError e) {
                linkage0 = Linkage$.keep(8, null, e);
            }
        }
        try {
            ((CallSite) linkage0.get()).getTarget().invokeExact(a0, a1);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }
// </editor-fold>

    // Caché por índice de call sites y handles ya enlazados, junto con el error de enlace si lo hubo
    private static final class Linkage$ {
        /**
         * Nine slots for indices 0 to 8; any added site needs a new index and a larger array.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage$> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<Linkage$>(9);
        final Object value;
        final LinkageError error;

        Linkage$(Object v, LinkageError e) { value = v; error = e; }

        static Linkage$ keep(int index, Object v, LinkageError e) {
            // compareAndSet lets the first writer win; threads racing to link may each build an
            // entry, but all read back and use the one stored.
            cells.compareAndSet(index, null, new Linkage$(v, e));
            return cells.get(index);
        }

        /**
         * Rethrows the stored linking error on every use, so one failed link keeps failing with
         * the same error object.
         */
        Object get() { if (error != null) throw error; return value; }

        /**
         * args[2] is the expected MethodType, after the lookup and name. The result must be a
         * CallSite whose target type matches exactly; Errors pass through, and other throwables
         * become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error e) { throw e;
            } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * Requires a bootstrap that takes a Lookup first and at least two parameters, then passes
         * its result through identity of the type in args[2] to convert it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) { throw e;
            } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the exception is mapped by type, with
         * later checks replacing the IncompatibleClassChangeError default, and the cause is set to
         * the original cause, or to the exception when it has none.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError mapped = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) mapped = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) mapped = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) mapped = new NoSuchFieldError(e.getMessage());
            mapped.initCause(e.getCause() == null ? e : e.getCause());
            return mapped;
        }

        /**
         * The cast to T is erased, so t is thrown as is, checked or not; the RuntimeException
         * return type only lets callers write throw pass(e), and the method never returns.
         */
        @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }
}
