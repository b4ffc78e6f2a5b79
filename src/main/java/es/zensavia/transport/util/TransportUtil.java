/*
 * Runs a SQL statement through a lazily linked call site and treats two recognised failure
 * messages as non-fatal: those are logged at info level and the method returns, while any other
 * SQLException is logged as an error and rethrown wrapped. Each private helper owns one cell of
 * the Linkage cache. On first use it invokes the handle that bootstrap() resolves and caches in
 * cell 1, then calls the resulting ConstantCallSite target with invokeExact. yn derives a key from
 * the site name, unmasks the encoded argument and reads a class name, method name and descriptor
 * from it. Linking failures are cached as well, so later calls through that cell rethrow the same
 * error.
 */
package es.zensavia.transport.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransportUtil {

    private static final Logger LOG = LoggerFactory.getLogger(TransportUtil.class);

    /**
     * Passes the statement to toConnection and discards the result. On SQLException, the text from
     * messageOf is checked against two expected values. A match returns normally after an info
     * log; otherwise a new SQLException is thrown with the original as its cause.
     */
    public static void execute(String sql) throws SQLException {

        LOG.info(c$e.Y(""));

        try {

            toConnection(sql);

        } catch (SQLException ex) {

            String msg = messageOf(ex);

            // The two expected cases are told apart by hash code first, then by equality
            int match = -1;

            // The full comparison only runs when classify yields one of the two case constants, so
            // a message with a colliding key still takes the error path unless the comparison
            // agrees.
            switch (classify(msg)) {

                case 46044974:

                    if (matchesFirst(msg, c$e.Y(""))) {
                        match = 0;
                    }
                    break;

                case 83522082:

                    if (matchesSecond(msg, c$e.Y(""))) {
                        match = 1;
                    }
                    break;

                default:
                    break;

            }

            // match stays -1 when neither case applied, which leads to the error path below.
            if (match == 0 || match == 1) {

                LOG.info(c$e.Y(""), summarize(ex));
                // Returning here swallows the exception, so the caller sees success.
                return;

            }

            LOG.error(c$e.Y(""),
                    ex);

            throw new SQLException(c$e.Y(""),
                    ex);

        }
    }

    // Bootstrap for the linked call sites: decodes the target class, method name and descriptor
    // from the encoded argument, using the site name as key.
    private static Object yn(MethodHandles.Lookup lkp, String f, MethodType t, String o) {

        try {

            // All four accumulators start at zero, so the mask depends only on the site name's
            // first eight chars and the position in the argument.
            int z = 0, y = 0, w = 0, v = 0;

            int[] a = new int[4];

            // The site name needs at least eight chars; a shorter one throws inside the try and
            // ends as BootstrapMethodError.
            char[] b = f.toCharArray();

            // Each pair of chars packs into one 32-bit key word with the first char in the low
            // half; for chars 0x41 and 0x42 the word is 0x00420041.
            a[0] = b[1] << 16 | b[0];

            a[1] = b[3] << 16 | b[2];

            a[2] = b[5] << 16 | b[4];

            a[3] = b[7] << 16 | b[6];

            char[] c = o.toCharArray();

            int length = c.length;

            for (int i = 0; i < length; i++) {

                // The state is remixed at the start of every block of eight chars with 48 rounds,
                // so each block gets fresh mask values.
                if (i % 8 == 0) {

                    // Each round cycles through all four key words via j % 4 and adds the round
                    // index.
                    for (int j = 0; j <= 47; j++) {

                        y += z + (z << 6 ^ z >> 8) + (a[j % 4] + j);

                        z += y + (y << 6 ^ y >> 8) + (a[j % 4] + j);

                        v += w + (w << 6 ^ w >> 8) + (a[j % 4] + j);

                        w += v + (v << 6 ^ v >> 8) + (a[j % 4] + j);

                    }

                }

                // Positions use the upper 16 bits of z and w and the low 16 bits of y and v,
                // truncated by the char cast. XOR undoes itself, so the same routine both masks
                // and unmasks.
                switch (i % 8) {
                    case 0:
                        c[i] = (char) (z >> 16 ^ c[i]);
                        break;

                    case 1:
                        c[i] = (char) (y ^ c[i]);
                        break;

                    case 2:
                        c[i] = (char) (w >> 16 ^ c[i]);
                        break;

                    case 3:
                        c[i] = (char) (v ^ c[i]);
                        break;

                    case 4:
                        c[i] = (char) (z >> 16 ^ c[i]);
                        break;

                    case 5:
                        c[i] = (char) (y ^ c[i]);
                        break;

                    case 6:
                        c[i] = (char) (w >> 16 ^ c[i]);
                        break;

                    case 7:
                        c[i] = (char) (v ^ c[i]);
                        break;

                    // Unreachable, since i % 8 is always 0 to 7.
                    default:
                        break;
                }
            }

            // Unmasked layout: c[0] is the call kind and c[1] is the class name length n, with the
            // name at 2..n+1. c[n+2] is the method name length m, the name sits at n+3, and the
            // descriptor fills the rest. With n=3 and m=2, the name length sits at c[5], the name
            // at c[6..7] and the descriptor from c[8].
            Class<?> targetClass = Class.forName(new String(c, 2, c[1]));

            MethodHandle handle;

            // 0xB8 is the invokestatic opcode; anything else is a virtual call
            if (c[0] == '\u00b8') {
                // The descriptor is resolved with this class's loader, so its types must be
                // visible there.
                handle = lkp.findStatic(targetClass, new String(c, c[1] + 3, c[c[1] + 2]),
                        MethodType.fromMethodDescriptorString(new String(c, c[1] + c[c[1] + 2] + 3,
                        c.length - (c[1] + c[c[1] + 2] + 3)), TransportUtil.class.getClassLoader()));
            } else {
                handle = lkp.findVirtual(targetClass, new String(c, c[1] + 3, c[c[1] + 2]),
                        MethodType.fromMethodDescriptorString(new String(c, c[1] + c[c[1] + 2] + 3,
                        c.length - (c[1] + c[c[1] + 2] + 3)), TransportUtil.class.getClassLoader()));
            }

            // asType adapts the handle to the requested site type, which Linkage.site then checks
            // for exact equality.
            return new ConstantCallSite(handle.asType(t));

        } catch (Exception ex) {

            // Every failure, including a malformed layout, surfaces as a BootstrapMethodError
            // without a cause.
            throw new BootstrapMethodError();

        }
    }

    /**
     * Uses cell 0 with site type (Object)Connection. The parameter is typed Object so invokeExact
     * matches that type exactly.
     */
    private static java.sql.Connection toConnection(Object arg) throws SQLException {

        Linkage linked = Linkage.cells.get(0);

        // Two threads may both link here; keep's compareAndSet retains the first result and both
        // threads continue with it.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", connectionType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // The failure is stored, so later calls rethrow it from get() instead of retrying
                // the link.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the cast result and Object argument to agree exactly with
            // connectionType(); a mismatch throws WrongMethodTypeException.
            return (java.sql.Connection) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            // pass rethrows checked throwables unchanged, so a SQLException from the target
            // reaches the catch in execute unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves a static handle in this class with bootstrapType() and caches it in cell 1; every
     * linking helper shares it.
     */
    private static MethodHandle bootstrap() {

        Linkage linked = Linkage.cells.get(1);

        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TransportUtil.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to the matching LinkageError so they fit the
                // cache's error slot.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // This shape matches yn's parameters: lookup, site name, site type and encoded argument,
        // returning Object.
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class });
    }

    private static MethodType connectionType() {
        return MethodType.methodType(java.sql.Connection.class, new Class<?>[] { Object.class });
    }

    /**
     * Uses cell 2 with site type (Object)String; execute feeds its result to the comparisons.
     */
    private static String messageOf(Object arg) {

        Linkage linked = Linkage.cells.get(2);

        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class });
    }

    /**
     * Uses cell 3; the int result is the switch key in execute.
     */
    private static int classify(Object arg) {

        Linkage linked = Linkage.cells.get(3);

        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", intType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intType() {
        return MethodType.methodType(int.class, new Class<?>[] { Object.class });
    }

    /**
     * Uses cell 4 with a two-argument boolean type. matchesSecond has the same type but its own
     * cell, so the two can bind different targets.
     */
    private static boolean matchesFirst(Object arg, Object other) {

        Linkage linked = Linkage.cells.get(4);

        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType booleanType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { Object.class, Object.class });
    }

    private static boolean matchesSecond(Object arg, Object other) {

        Linkage linked = Linkage.cells.get(5);

        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 6; its result only feeds the info log line.
     */
    private static String summarize(Object arg) {

        Linkage linked = Linkage.cells.get(6);

        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site (or the error raised while linking it) once per cell.
    private static final class Linkage {

        /**
         * Seven cells, indexes 0 to 6, one per helper including the bootstrap handle in cell 1.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins; a losing thread's value is dropped and the stored entry is
         * returned instead.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached link error is thrown on every access rather than returning a null value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the site type passed by each helper, and the produced target must have
         * exactly that type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unwrapped; any other throwable is wrapped in
                // BootstrapMethodError below.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error, for example NoSuchMethodException becomes NoSuchMethodError, with
         * IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
            // The cause is the original exception's own cause when present, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so nothing is checked at runtime. The RuntimeException
            // return type lets callers write throw pass(...) to satisfy flow analysis.
            throw (T) thrown;
        }
    }

}
