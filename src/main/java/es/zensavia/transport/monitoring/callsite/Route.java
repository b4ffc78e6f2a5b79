package es.zensavia.transport.monitoring.callsite;

import es.zensavia.archive.LogMessages;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;

/**
 * Value object holding a route key, its label and its list of stops.
 */
public final class Route {

    private final String key;
    private final String label;

    private final List<String> stops;

    /**
     * Creates a route from the given key.
     *
     * @param key route key
     * @throws IllegalArgumentException if the stops cannot be parsed from the key
     */
    public Route(String key) {
        this.key = normalize(key);
        List<String> parsed = new ArrayList<>();

        try {
            parsed = parseStops(this.key);
        } catch (IllegalArgumentException e) {
            logger().debug(LogMessages.decode(""), e);
            throw e;
        } catch (Exception e) {
            fallbackLogger().debug(LogMessages.decode(""), e);
            throw new IllegalArgumentException(e);
        }

        this.label = buildLabel(parsed);
        this.stops = parsed;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getStops() {
        return new ArrayList<>(stops);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 79 * hash + (int) hashLabel(label);
        hash = 79 * hash + (int) hashStops(stops);
        return hash;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null) {
            return false;
        }
        if (getClass() != otherObject.getClass()) {
            return false;
        }

        final Route other = (Route) otherObject;

        if (!sameLabel(label, other.label)) {
            return false;
        }
        if (!sameStops(stops, other.stops)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return finish(
                appendChar(
                        appendStops(
                                appendLabelSeparator(
                                        appendLabel(
                                                appendKeySeparator(
                                                        appendKey(new StringBuilder(DisplayStrings.decode("")), key),
                                                        DisplayStrings.decode("")),
                                                label),
                                        DisplayStrings.decode("")),
                                stops),
                        '}'));
    }

    /**
     * Bootstrap for the call sites below: decodes the owner class, method name and
     * descriptor of the target from the payload, keyed by the first eight name chars.
     */
    private static Object bootstrap(Object callerLookup, Object methodName, Object methodType,
            Object payload) {
        try {
            char[] seed = methodName instanceof char[] ? (char[]) methodName
                    : ((String) methodName).toCharArray();
            int[] key =
                    new int[] {seed[1] << 16 | seed[0],
                            seed[3] << 16 | seed[2],
                            seed[5] << 16 | seed[4],
                            seed[7] << 16 | seed[6]};
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            char[] x = payload instanceof char[] ? (char[]) payload
                    : ((String) payload).toCharArray();
            for (int i = 0, length = x.length; i < length; i++) {
                if (i % 8 == 0) {
                    for (int j = 0, n = 47; j <= n; j++) {
                        s1 += s0
                                + (s0 << 6 ^ s0 >> 8) + (key[j % 4] + j);
                        s0 += s1
                                + (s1 << 6 ^ s1 >> 8) + (key[j % 4] + j);
                        s3 += s2
                                + (s2 << 6 ^ s2 >> 8) + (key[j % 4] + j);
                        s2 += s3
                                + (s3 << 6 ^ s3 >> 8) + (key[j % 4] + j);
                    }
                }
                switch (i % 8) {
                    case 0:
                        x[i] = (char) (x[i] ^ s0 >> 16);
                        break;
                    case 1:
                        x[i] = (char) (x[i] ^ s1);
                        break;
                    case 2:
                        x[i] = (char) (x[i] ^ s2 >> 16);
                        break;
                    case 3:
                        x[i] = (char) (x[i] ^ s3);
                        break;
                    case 4:
                        x[i] = (char) (x[i] ^ s0 >> 16);
                        break;
                    case 5:
                        x[i] = (char) (x[i] ^ s1);
                        break;
                    case 6:
                        x[i] = (char) (x[i] ^ s2 >> 16);
                        break;
                    case 7:
                        x[i] = (char) (x[i] ^ s3);
                        break;
                }
            }
            final String enc = new String(x, 2, x[1]);
            final Class owner = Class.forName(enc);
            MethodHandle mh = null;
            switch (x[0]) {
                case 184:
                    mh = ((MethodHandles.Lookup) callerLookup).findStatic(((Class) owner),
                            new String(x, x[1] + 3, x[x[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(x, x[1] + x[x[1] + 2] + 3,
                                            x.length - (x[1] + x[x[1] + 2] + 3)),
                                    Route.class.getClassLoader()));
                    break;
                default:
                    mh = ((MethodHandles.Lookup) callerLookup)
                            .findVirtual(((Class) owner),
                                    new String(x, x[1] + 3, x[x[1] + 2]), MethodType
                                            .fromMethodDescriptorString(
                                                    new String(x, x[1]
                                                            + x[x[1] + 2] + 3, x.length - (x[1]
                                                                    + x[x[1] + 2] + 3)),
                                                    Route.class.getClassLoader()));
                    break;
            }
            return new ConstantCallSite(mh.asType((MethodType) methodType));
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    private static String normalize(Object argument) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 0,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeToString(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 0,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (String) ((CallSite) linked.get())
                    .getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep((int) 1, MethodHandles
                        .lookup()
                        .findStatic(
                                Route.class,
                                (String) "",
                                bootstrapType()),
                        (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteCache.keep((int) 1,
                        (Object) null,
                        CallSiteCache
                                .failure((ReflectiveOperationException) e));
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 1,
                        (Object) null, (LinkageError) cause);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class,
                Object.class);
    }

    private static MethodType typeToString() {
        return MethodType.methodType(String.class, Object.class);
    }

    private static List<String> parseStops(Object argument) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 2,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeToList(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 2,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (List) ((CallSite) linked.get())
                    .getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static MethodType typeToList() {
        return MethodType.methodType(List.class, Object.class);
    }

    private static Logger logger() {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep((int) 3,
                        (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                (String) "", typeLogger(), (String) ""),
                        (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 3,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (Logger) ((CallSite) linked.get())
                    .getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static MethodType typeLogger() {
        return MethodType.methodType(Logger.class);
    }

    private static Logger fallbackLogger() {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep((int) 4,
                        (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                (String) "", typeLogger(), (String) ""),
                        (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 4,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (Logger) ((CallSite) linked.get())
                    .getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static String buildLabel(Object argument) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 5,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeToString(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 5,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (String) ((CallSite) linked.get())
                    .getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static int hashLabel(Object argument) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 6,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeToInt(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 6,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (int) ((CallSite) linked.get())
                    .getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static MethodType typeToInt() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }

    private static int hashStops(Object argument) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 7,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeToInt(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 7,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (int) ((CallSite) linked.get())
                    .getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static boolean sameLabel(Object left, Object right) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 8,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeEquals(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 8,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get())
                    .getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static MethodType typeEquals() {
        return MethodType.methodType(Boolean.TYPE, Object.class, Object.class);
    }

    private static boolean sameStops(Object left, Object right) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 9,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeEquals(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 9,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get())
                    .getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static String finish(Object builder) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 10,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeToString(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 10,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (String) ((CallSite) linked.get())
                    .getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static StringBuilder appendChar(Object builder, char ch) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 11,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeAppendChar(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 11,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get())
                    .getTarget().invokeExact(builder, ch);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static MethodType typeAppendChar() {
        return MethodType.methodType(StringBuilder.class, Object.class, Character.TYPE);
    }

    private static StringBuilder appendStops(Object builder, Object value) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 12,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeAppend(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 12,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get())
                    .getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static MethodType typeAppend() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    private static StringBuilder appendLabelSeparator(Object builder, Object value) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 13,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeAppend(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 13,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get())
                    .getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static StringBuilder appendLabel(Object builder, Object value) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 14,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeAppend(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 14,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get())
                    .getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static StringBuilder appendKeySeparator(Object builder, Object value) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 15,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeAppend(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 15,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get())
                    .getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    private static StringBuilder appendKey(Object builder, Object value) {
        CallSiteCache linked =
                (CallSiteCache) CallSiteCache.cells
                        .get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache
                        .keep((int) 16,
                                (Object) CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                        (String) "", typeAppend(), (String) ""),
                                (LinkageError) null);
            } catch (LinkageError cause) {
                linked = CallSiteCache.keep((int) 16,
                        (Object) null, (LinkageError) cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get())
                    .getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass((Throwable) thrown);
        }
    }

    /**
     * Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells =
                new AtomicReferenceArray<>(17);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                Object made = handle.invokeWithArguments(args);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                le = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                le = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                le = new NoSuchFieldError(e.getMessage());
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
