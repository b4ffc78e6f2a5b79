/*
 * Holds an immutable key entry made of an alias, format, store path, enabled flag and KeyMode, and
 * builds its text form, hash and equality from those fields. Per-field work goes through private
 * helpers, each owning one slot of the Linkage cell array: on first use a helper asks the
 * bootstrap method for a ConstantCallSite, stores it or the linking error, and later calls reuse
 * that stored result. equals and hashCode read only alias, storePath and enabled, so format and
 * keyType never affect them.
 */
package es.zensavia.keyentry;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import ru.branora.keytool.model.KeyMode;

public final class KeyEntry {

    private final String alias;
    private final String format;
    private final String storePath;
    private final boolean enabled;
    private final KeyMode keyType;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public KeyEntry(String alias, String format, String storePath, boolean enabled, KeyMode keyType) {
        this.alias = alias;
        this.format = format;
        this.storePath = storePath;
        this.enabled = enabled;
        this.keyType = keyType;
    }

    public final String getAlias() {
        return alias;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final KeyMode getKeyType() {
        return keyType;
    }

    @Override
    public final String toString() {
        // The five fields travel as one Object array, with enabled boxed through box, so they
        // match the (Object, Object[]) String type that formatFields links against.
        return formatFields(StringTable.get(""), new Object[]{alias, format, storePath, box(enabled), keyType});
    }

    @Override
    public final int hashCode() {
        // With a as the alias hash, p as the store path hash and enabled true, the result is
        // 17*(17*(17*7+a)+p)+1 = 34392+289a+17p, wrapping on int overflow.
        int hash;
        hash = 7;
        hash = 17 * hash + aliasHash(alias);
        hash = 17 * hash + storePathHash(storePath);
        hash = 17 * hash + (enabled ? 1 : 0);
        return hash;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null) {
            return false;
        }

        // Exact class comparison rejects any other type before the cast below.
        if (getClass() != object.getClass()) {
            return false;
        }

        final KeyEntry other = (KeyEntry) object;

        // The flag is compared first because it is a plain field read, so the two linked helper
        // calls are skipped when it already differs.
        if (enabled != other.enabled) {
            return false;
        }

        if (!sameAlias(alias, other.alias)) {
            return false;
        }

        if (!sameStorePath(storePath, other.storePath)) {
            return false;
        }

        return true;
    }

    // Bootstrap for the call sites below: decodes owner class, member name and
    // descriptor from the site data and links a static or virtual method.
    private static Object bootstrap(Object lookup, Object name, Object type, Object data) {
        // Any failure from here to the link step is turned into BootstrapMethodError, so callers
        // see one error type.
        MethodHandle handle;
        try {
            // Four state words start at zero and are mixed with the name-derived seed to form the
            // key stream.
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int[] seed = new int[4];
            char[] nameChars;
            // name and data may arrive as a char array or a String; a failed cast falls back to
            // the String's characters.
            try {
                nameChars = (char[]) name;
            } catch (Exception notChars) {
                nameChars = ((String) name).toCharArray();
            }
            // Each seed word packs two name characters, the odd one in the high 16 bits, so name
            // needs at least eight characters or the index fails and is reported as
            // BootstrapMethodError.
            seed[0] = nameChars[1] << 16 | nameChars[0];
            seed[1] = nameChars[3] << 16 | nameChars[2];
            seed[2] = nameChars[5] << 16 | nameChars[4];
            seed[3] = nameChars[7] << 16 | nameChars[6];
            char[] chars;
            try {
                chars = (char[]) data;
            } catch (Exception notChars) {
                chars = ((String) data).toCharArray();
            }
            // data is rewritten in place, each character XORed with a 16-bit slice of one state
            // word.
            int length = chars.length;
            for (int index = 0; index < length; index++) {
                // the key stream is remixed every eight characters
                if (index % 8 == 0) {
                    // Forty-eight rounds stir the state, each round adding the seed word at round
                    // % 4 plus the round number.
                    for (int round = 0; round <= 47; round++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (seed[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (seed[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (seed[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (seed[round % 4] + round);
                    }
                }
                // Even positions take the high 16 bits of s0 or s2, odd positions take the low 16
                // bits of s1 or s3 through the char cast.
                switch (index % 8) {
                    case 0:
                        chars[index] = (char) (s0 >> 16 ^ chars[index]);
                        break;
                    case 1:
                        chars[index] = (char) (s1 ^ chars[index]);
                        break;
                    case 2:
                        chars[index] = (char) (s2 >> 16 ^ chars[index]);
                        break;
                    case 3:
                        chars[index] = (char) (s3 ^ chars[index]);
                        break;
                    case 4:
                        chars[index] = (char) (s0 >> 16 ^ chars[index]);
                        break;
                    case 5:
                        chars[index] = (char) (s1 ^ chars[index]);
                        break;
                    case 6:
                        chars[index] = (char) (s2 >> 16 ^ chars[index]);
                        break;
                    case 7:
                        chars[index] = (char) (s3 ^ chars[index]);
                        break;
                    default:
                        break;
                }
            }
            // The decoded layout is: kind at 0, owner name length n at 1, owner name from 2,
            // member name length m at n+2, member name from n+3, descriptor from n+m+3 to the end.
            // With n=5 and m=3 the owner spans 2 to 6, m sits at 7, the name spans 8 to 10 and the
            // descriptor starts at 11.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle target;
            // 0xB8 is the invokestatic opcode
            switch (chars[0]) {
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), KeyEntry.class.getClassLoader()));
                    break;
                // Any other kind character links a virtual method, so the receiver becomes the
                // first parameter of the handle.
                default:
                    target = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), KeyEntry.class.getClassLoader()));
                    break;
            }
            // asType adapts the found handle to the type the call site was requested with, and
            // throws if they can't be converted.
            handle = target.asType((MethodType) type);
        } catch (Exception failure) {
            throw new BootstrapMethodError();
        }
        // A constant site fixes the target, so repeated calls through the cached site never
        // relink.
        return new ConstantCallSite(handle);
    }

    /**
     * Cell 0; the pattern is passed through unchanged as the first argument of the linked target.
     */
    private static String formatFields(Object pattern, Object[] values) {
        Linkage linked = Linkage.cells.get(0);
        // On first use the site is built; a LinkageError is stored in the cell so every later call
        // rethrows the same error instead of retrying.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatFieldsType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (Object, Object[]) String shape, which the cast and
            // argument types supply and Linkage.site has already checked against formatFieldsType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(pattern, values);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to a static method of this class with the four-Object bootstrap
     * shape; every other helper calls this first when it links.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(KeyEntry.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures become the matching LinkageError so they can be
                // stored and rethrown like the others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's signature of four Object parameters returning Object, which findStatic
     * needs in order to resolve it.
     */
    private static MethodType bootstrapType() {
        MethodType type = MethodType.methodType(Object.class, Object.class,
                Object.class, Object.class, Object.class);
        return (MethodType) type;
    }

    private static MethodType formatFieldsType() {
        MethodType type = MethodType.methodType(String.class, Object.class,
                Object[].class);
        return (MethodType) type;
    }

    /**
     * Cell 2; the linked target takes a primitive boolean and must return a Boolean.
     */
    private static Boolean box(boolean value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxType() {
        MethodType type = MethodType.methodType(Boolean.class, boolean.class);
        return type;
    }

    /**
     * Cell 3, shared shape (Object) int with storePathHash but its own cell, so each links and
     * fails independently.
     */
    private static int aliasHash(Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType hashType() {
        MethodType type = MethodType.methodType(int.class, Object.class);
        return type;
    }

    /**
     * Cell 4; same (Object) int shape as aliasHash.
     */
    private static int storePathHash(Object value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; the target takes two Objects and returns a primitive boolean.
     */
    private static boolean sameAlias(Object first, Object second) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sameType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sameType() {
        MethodType type = MethodType.methodType(boolean.class, Object.class,
                Object.class);
        return type;
    }

    /**
     * Cell 6; same two-Object boolean shape as sameAlias.
     */
    private static boolean sameStorePath(Object first, Object second) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sameType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds a linked call site or handle per cell, or the error that linking raised.
    private static final class Linkage {
        /**
         * One cell per helper, indexed 0 to 6 as used by the helpers above.
         */
        static final int CELL_COUNT = 7;
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(CELL_COUNT);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills a cell only while it is empty, and the cell is read back afterwards,
         * so when two threads race both return the first stored entry and the loser's result is
         * dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, always as the same instance.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments follow the bootstrap order lookup, name, type, data, so index 2 is the
         * requested type that the built site's target must equal exactly.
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
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned directly; otherwise the error type follows the
         * exception type. For example, a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
                if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
                if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * The unchecked cast to T lets a checked throwable leave without a throws clause, and the
         * RuntimeException return type lets callers write throw so the compiler sees the branch
         * end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
