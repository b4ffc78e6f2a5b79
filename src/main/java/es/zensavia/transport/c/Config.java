/*
 * Lazily loads three string values and derives a fourth from two of them, caching each in a static
 * field on first use. A value is produced by loading a properties resource and passing it, with
 * two more arguments, to a private helper whose real target is resolved at run time. Each helper
 * with a Linkage slot links its call site once through the mK bootstrap. mK decrypts the owner
 * class, method name and descriptor from its extra argument. The site, or the LinkageError met
 * while linking it, is stored in the shared Linkage.cells array. Opening, loading and closing the
 * resource also go through such linked helpers.
 */
package es.zensavia.transport.c;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xhi.xuo.e;

public class Config {

    private static Logger log = LoggerFactory.getLogger(Config.class);

    /**
     * Cached results of the public accessors. Null means not yet computed, so a null result from a
     * linked target is recomputed on every call.
     */
    private static String name;
    private static String code;
    private static String host;
    private static String key;

    public static String name() {
        // The fields are not synchronized, so concurrent first calls may each load the properties
        // and run the linked target; the last assignment stays.
        if (name == null)
            name = decryptName(loadProperties(a$c.B("")), a$c.B(""), a$c.B(""));
        return name;
    }

    public static String host() {
        if (host == null)
            host = decryptHost(loadProperties(a$c.B("")), a$c.B(""), a$c.B(""));
        return host;
    }

    public static String code() {
        if (code == null)
            code = decryptCode(loadProperties(a$c.B("")), a$c.B(""), a$c.B(""));
        return code;
    }

    public static String key() {
        // Calls name() and code() first, so a first call to key() also fills their caches.
        if (key == null) {
            String name = name();
            String code = code();
            // leftPad pads on the left to six characters: code "42" becomes "000042", a code of
            // six or more characters is unchanged, and a null code yields null.
            String code6 = StringUtils.leftPad(code, 6, '0');
            // A new builder passes through three linked calls in turn; each takes the previous
            // call's result plus one more value (name, then the d$a.X value, then the padded
            // code), and the last result goes to buildKey.
            key = buildKey(appendCode(appendSeparator(appendName(new StringBuilder(), name), d$a.X("")), code6));
        }
        return key;
    }

    /**
     * Returns an empty Properties when the stream is null. On an IOException the error is logged
     * with the file name and the Properties is returned, possibly partly filled. Any other
     * throwable leaves unchecked through rethrow.
     */
    private static Properties loadProperties(String file) {
        try {
            Properties properties = new Properties();
            try {
                InputStream inputStream = openStream(Config.class, file);
                Throwable primary = null;
                if (inputStream == null) {
                    if (inputStream != null)
                        closeStream(inputStream);
                    return properties;
                }
                try {
                    try {
                        loadInto(properties, inputStream);
                        closeResource(inputStream);
                    } catch (Throwable t) {
                        Throwable thrown = t;
                        // Records the first failure so that a failing close below is attached to
                        // it rather than replacing it.
                        primary = t;
                        throw thrown;
                    }
                } catch (Throwable t) {
                    if (inputStream != null) {
                        if (primary != null) {
                            try {
                                // When closing also fails after an earlier failure, the close
                                // error is added to the first via addSuppressed, and the original
                                // throwable is the one rethrown.
                                closeAfterFailure(inputStream);
                            } catch (Throwable suppressed) {
                                addSuppressed(primary, suppressed);
                            }
                        } else {
                            closeNoFailure(inputStream);
                        }
                    }
                    throw t;
                }
                if (inputStream != null)
                    closeFinally(inputStream);
                return properties;
            } catch (IOException e) {
                log.error(a$c.B(""), file, e);
                return properties;
            }
        } catch (Throwable t) {
            // rethrow lets checked throwables leave without a throws clause; its RuntimeException
            // return type only lets the call follow throw.
            throw rethrow(t);
        }
    }

    static InputStream openStream(Class<?> aClass, String file) {
        try {
            // The stream from openResource is wrapped in e before it is returned; any throwable
            // leaves unchecked through rethrow.
            return new e(openResource(aClass, file));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Bootstrap for the call sites below: the site name carries the key, the extra argument
    // the encrypted owner class, method name and descriptor of the target.
    private static Object mK(Object lookup, Object siteName, Object siteType, Object data) {
        // Every Exception raised here, whether a short site name, a bad cast or a failed lookup,
        // becomes a BootstrapMethodError with no cause.
        MethodHandle handle;
        try {
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] keyParts = new int[4];
            char[] keyChars;
            try {
                // A char[] is used as given; anything else raises ClassCastException and is read
                // as a String instead. Only the first eight chars are read, so a shorter name
                // fails the bootstrap.
                keyChars = (char[]) siteName;
            } catch (Exception ex) {
                keyChars = ((String) siteName).toCharArray();
            }
            // Each key part packs two chars, with the odd-indexed one in the high 16 bits: chars
            // 0x0001 and 0x0002 give 0x00020001.
            keyParts[0] = keyChars[1] << 16 | keyChars[0];
            keyParts[1] = keyChars[3] << 16 | keyChars[2];
            keyParts[2] = keyChars[5] << 16 | keyChars[4];
            keyParts[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            try {
                // When data is a char[] it is decrypted in place, so the caller's array changes; a
                // String is copied by toCharArray first.
                chars = (char[]) data;
            } catch (Exception ex) {
                chars = ((String) data).toCharArray();
            }
            int length = chars.length;
            for (int i = 0; i < length; i++) {
                // Before every block of eight chars, the four states advance by 48 more rounds.
                // They carry over from block to block, so a char's keystream depends on its
                // position and the data must be processed from the start. Int additions and shifts
                // wrap silently.
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyParts[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyParts[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyParts[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyParts[round % 4] + round);
                    }
                }
                // Chars 0, 2, 4 and 6 of a block are XORed with the high 16 bits of state0 or
                // state2. Chars 1, 3, 5 and 7 take the low 16 bits of state1 or state3, which the
                // char cast keeps.
                switch (i % 8) {
                    case 0:
                        chars[i] = (char) (state0 >> 16 ^ chars[i]);
                        break;
                    case 1:
                        chars[i] = (char) (state1 ^ chars[i]);
                        break;
                    case 2:
                        chars[i] = (char) (state2 >> 16 ^ chars[i]);
                        break;
                    case 3:
                        chars[i] = (char) (state3 ^ chars[i]);
                        break;
                    case 4:
                        chars[i] = (char) (state0 >> 16 ^ chars[i]);
                        break;
                    case 5:
                        chars[i] = (char) (state1 ^ chars[i]);
                        break;
                    case 6:
                        chars[i] = (char) (state2 >> 16 ^ chars[i]);
                        break;
                    case 7:
                        chars[i] = (char) (state3 ^ chars[i]);
                        break;
                    default:
                        break;
                }
            }
            // Decrypted layout: chars[0] selects the lookup kind, and chars[1] is the owner name
            // length L, with the name starting at index 2. chars[L+2] is the method name length M,
            // with that name starting at L+3, and the descriptor fills the rest. For L=5 and M=3
            // the method name is at 8 to 10 and the descriptor starts at 11.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle target;
            // Any value other than 0xb8 gives a virtual lookup, whose handle takes the receiver as
            // its first parameter.
            switch (chars[0]) {
                // 0xb8 is the invokestatic opcode
                case '\u00b8':
                    // Descriptor types resolve through Config's class loader, and access checks
                    // are those of the lookup passed in.
                    target = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Config.class.getClassLoader()));
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Config.class.getClassLoader()));
                    break;
            }
            // asType adapts the target to the site type, which here has Object parameters,
            // inserting casts that fail at call time if an argument has the wrong type.
            handle = target.asType((MethodType) siteType);
        } catch (Exception ex) {
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite fixes its target, so each slot's site keeps one target for as long as
        // the class is loaded.
        return new ConstantCallSite(handle);
    }

    /**
     * Casts to the inferred type T so the compiler treats any throwable as unchecked; it always
     * throws and never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptName(Object q, Object q1, Object q2) {
        // Slot 0 holds this helper's site. The first caller links it, and a LinkageError is stored
        // so that later calls rethrow the same error instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Arguments follow the bootstrap order: lookup, site name, site type, extra data.
                // callSite rejects a site whose target type differs from stringSiteType.
                linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument and return types to match the site type
            // exactly, which is why the parameters are declared Object and the result is cast to
            // String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(q, q1, q2);
        } catch (Throwable t) {
            // pass rethrows any throwable from the target unchanged, whether checked or not.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle shared by every helper. A reflective failure is turned
        // into the matching LinkageError by Linkage.failure before it is stored.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Config.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result, matching the erased signature of mK.
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        // Site type for the three string helpers: three Object arguments and a String result.
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptHost(Object q, Object q1, Object q2) {
        // Slot 2, linked and cached like slot 0; each slot has its own site, even where types
        // match.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(q, q1, q2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptCode(Object q, Object q1, Object q2) {
        // Slot 3, same scheme as slots 0 and 2.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(q, q1, q2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String buildKey(Object q) {
        // Slot 4 uses a one-argument site returning String.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", keyType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(q);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType keyType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder appendCode(Object q, Object q1) {
        // Slots 5 to 7 share builderType but link separate sites, so the three builder helpers can
        // reach different targets.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(q, q1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType builderType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendSeparator(Object q, Object q1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(q, q1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendName(Object q, Object q1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(q, q1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeStream(Object q) {
        // Slot 8; closeType sites return nothing, so invokeExact is called as a statement, with no
        // cast.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", closeType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(q);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType closeType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static void loadInto(Object q, Object q1) {
        // Slot 9 uses a two-argument void site.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pairVoidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(q, q1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType pairVoidType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static void closeResource(Object q) {
        // Slot 10, void one-argument site.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", closeType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(q);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeAfterFailure(Object q) {
        // Slot 11, used only on the failure path of loadProperties.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", closeType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(q);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void addSuppressed(Object q, Object q1) {
        // Slot 12, two-argument void site used when a close fails after another failure.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pairVoidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(q, q1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeNoFailure(Object q) {
        // Slot 13, void one-argument site.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", closeType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(q);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeFinally(Object q) {
        // Slot 14, void one-argument site.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", closeType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(q);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static InputStream openResource(Object q, Object q1) {
        // Slot 15, the only site returning InputStream.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", openType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(q, q1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType openType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    // Keeps, per slot, the linked value or the error met while linking it
    private static final class Linkage
    {
        /**
         * Sixteen slots, indexes 0 to 15, each read by exactly one helper. A slot starts null and
         * is written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
        /**
         * Each keep call shown passes either a value or an error; get checks the error first.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value,LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot,Object value,LinkageError error) {
            // compareAndSet admits only the first result into a slot. A thread that loses the race
            // reads back the winner's entry, so all callers share one site or one error.
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return (Linkage)cells.get(slot);
        }

        Object get() {
            if (this.error != null) {
                // The same error instance is thrown on every call, so a linkage failure is
                // permanent for that slot.
                throw this.error;
            }
            return this.value;
        }

        static Object callSite(MethodHandle bootstrap,Object... args)
        {
            try
            {
                // invokeWithArguments spreads the array over the bootstrap's four parameters.
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                // args[2] is the site type. A target of another type would break the later
                // invokeExact, so it is rejected here.
                if (!(((CallSite)value).getTarget().type().equals(args[2])))
                {
                    throw new WrongMethodTypeException();
                }
                return value;
            }
            catch (Error e)
            {
                // Errors such as BootstrapMethodError pass through unwrapped; any other throwable
                // is wrapped in one.
                throw e;
            }
            catch (Throwable t)
            {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap,Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
                {
                    throw new BootstrapMethodError();
                }return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable t)
            {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Example: a NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause
         * is that exception. A cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e)
        {
            if ((e.getCause() instanceof LinkageError)) {
                return (LinkageError)e.getCause();
            }
            LinkageError re = new IncompatibleClassChangeError(e.getMessage());
            if ((e instanceof IllegalAccessException))
                re = new IllegalAccessError(e.getMessage());
            if ((e instanceof NoSuchMethodException))
                re = new NoSuchMethodError(e.getMessage());
            if ((e instanceof NoSuchFieldException))
                re = new NoSuchFieldError(e.getMessage());
            re.initCause(e.getCause() == null ? e : e.getCause());
            return re;
        }

        /**
         * Same unchecked rethrow as Config.rethrow, used by every helper around invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T
        {
            throw (T)t;
        }

    }
}
