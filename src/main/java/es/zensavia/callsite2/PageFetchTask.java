/*
 * Collects metrics for one route and hands them to a blocking queue as an Interval, or reports the
 * resource as failed when the fetch check does not pass. run drives the work, and its timestamps,
 * check, lookups and failure report go through private static wrappers. Each wrapper links a call
 * site on first use through bootstrap, caches it in its own numbered Linkage cell and invokes the
 * target with an exact type. The cells are static and shared by all instances, so each site links
 * once, and a linkage error is stored and rethrown on every later call.
 */
package es.zensavia.callsite2;

import es.zensavia.transport.monitoring.callsite.HandlerRegistry;
import es.zensavia.transport.monitoring.callsite.Route;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Tarea que recoge las metricas de la ruta y las encola como un
 * {@link Interval}; si no puede hacerlo, informa del fallo del recurso.
 */
final class PageFetchTask implements Runnable {

    /**
     * Bridge that supplies both the handler registry and the destination queue; it is also the
     * first argument to the fetch check and the failure report.
     */
    private final CallSiteBridge queue;
    private final String endpoint;
    private final String resource;

    /**
     * The argument order is resource before endpoint, unlike the field order, so swapping them at
     * a call site silently swaps the two values recorded in the interval.
     */
    public PageFetchTask(CallSiteBridge queue, String resource, String endpoint) {
        this.queue = queue;
        this.endpoint = endpoint;
        this.resource = resource;
    }

    @Override
    public final void run() {
        // The start time is taken before the check, so the interval covers the id, the check and
        // the metrics collection.
        long start = startMillis();
        long id = nextId();
        ArtifactCoordinates artifact = new ArtifactCoordinates(resource);
        Route endpointPath = new Route(endpoint);
        // groupIdOf and labelOf derive the two keys the check receives, and the bridge itself goes
        // in as the first argument.
        if (canFetch(queue, groupIdOf(artifact), labelOf(endpointPath))) {
            // The end time is read right after the metrics return, so the interval excludes the
            // logging and queuing that follow.
            Map<String, String> metrics = monitorRoute(registryOf(queue), endpointPath);
            long end = endTime();
            CallSiteBridge.log.debug(Messages.get(""), metrics);
            // Map.get yields null when the key is absent, and Interval receives that value as is.
            String feedUrl = metrics.get(Messages.get(""));
            Interval interval = new Interval(id, resource, endpoint, feedUrl, start, end);
            try {
                // put blocks while the queue is full, so this thread can wait here until a
                // consumer takes an element or the thread is interrupted.
                queueOf(queue).put(interval);
            } catch (InterruptedException e) {
                // On interruption the interval is not queued; it is only logged together with this
                // task and the exception message.
                CallSiteBridge.log.debug(Messages.get(""), new Object[] { this, interval, messageOf(e) });
            }
        } else {
            // A failed check skips timing of the end, metrics and queuing entirely.
            reportFailure(queue, resource);
        }
    }

    // Resuelve la llamada dinamica descifrando la clase, el nombre y el descriptor del metodo destino.
    private static Object bootstrap(Object lookup, Object siteName, Object siteType, Object siteData) {
        Exception error = null;
        // resolved is set to true before any work, so the body runs once: success returns, and any
        // exception leaves the loop and ends in the BootstrapMethodError below.
        for (boolean resolved = false; !resolved;) {
            try {
                resolved = true;
                int b0 = 0, b1 = 0, b2 = 0, b3 = 0;
                int[] mask = new int[4];
                char[] encoded;
                try {
                    // siteName may arrive as a char array or a String; the failed cast falls back
                    // to the String form.
                    encoded = (char[])(char[])siteName;
                } catch (Exception cast) {
                    encoded = ((String)siteName).toCharArray();
                }
                // The first eight characters of the name form four 32-bit key words, two
                // characters each with the first in the low half; a name shorter than eight
                // characters throws and ends in BootstrapMethodError.
                mask[0] = (int)encoded[0] | (int)encoded[1] << 16;
                mask[1] = (int)encoded[2] | (int)encoded[3] << 16;
                mask[2] = (int)encoded[4] | (int)encoded[5] << 16;
                mask[3] = (int)encoded[6] | (int)encoded[7] << 16;

                char[] payload;
                try {
                    // siteData is accepted in the same two forms as siteName.
                    payload = (char[])(char[])siteData;
                } catch (Exception cast) {
                    payload = ((String)siteData).toCharArray();
                }
                // The payload is decoded in place by XOR against four mixing registers b0 to b3
                // that all start at zero.
                for (int index = 0, size = payload.length; index < size; ++index) {
                    if (index % 8 == 0) {
                        // Every eighth character the registers are stirred for 48 rounds, each
                        // adding shifted copies of its partner plus key word round % 4 and the
                        // round number, with int overflow wrapping; characters 0 to 7 use the
                        // first state, 8 to 15 the next.
                        for (int round = 0; round <= 47; ++round) {
                            b1 += b0 + ((b0 << 6) ^ (b0 >> 8)) + (mask[round % 4] + round);
                            b0 += b1 + ((b1 << 6) ^ (b1 >> 8)) + (mask[round % 4] + round);
                            b3 += b2 + ((b2 << 6) ^ (b2 >> 8)) + (mask[round % 4] + round);
                            b2 += b3 + ((b3 << 6) ^ (b3 >> 8)) + (mask[round % 4] + round);
                        }
                    }
                    // Positions 0 and 4 use the high half of b0, 1 and 5 the low bits of b1, 2 and
                    // 6 the high half of b2, and 3 and 7 the low bits of b3; the char cast keeps
                    // 16 bits.
                    switch (index % 8) {
                        case 0:
                        case 4:
                            payload[index] = (char)((b0 >> 16) ^ payload[index]);
                            break;
                        case 1:
                        case 5:
                            payload[index] = (char)(b1 ^ payload[index]);
                            break;
                        case 2:
                        case 6:
                            payload[index] = (char)((b2 >> 16) ^ payload[index]);
                            break;
                        case 3:
                        case 7:
                            payload[index] = (char)(b3 ^ payload[index]);
                            break;
                    }
                }
                // Decoded layout: char 1 is the class name length n, and the name starts at index
                // 2; char n + 2 is the method name length m, and the name starts at n + 3; the
                // descriptor is the rest. With n = 5 and m = 3, the name spans 8 to 10 and the
                // descriptor starts at 11.
                Class<?> owner = Class.forName(new String(payload, 2, payload[1]));
                MethodHandle handle;
                // A first character of 184 selects findStatic; any other value resolves a virtual
                // method, whose handle takes the receiver as its first parameter.
                switch (payload[0]) {
                    case 184:
                        handle = ((MethodHandles.Lookup)lookup).findStatic(owner, new String(payload, payload[1] + 3, payload[payload[1] + 2]), MethodType.fromMethodDescriptorString(new String(payload, payload[payload[1] + 2] + payload[1] + 3, payload.length - (payload[payload[1] + 2] + payload[1] + 3)), PageFetchTask.class.getClassLoader()));
                        break;
                    default:
                        handle = ((MethodHandles.Lookup)lookup).findVirtual(owner, new String(payload, payload[1] + 3, payload[payload[1] + 2]), MethodType.fromMethodDescriptorString(new String(payload, payload[payload[1] + 2] + payload[1] + 3, payload.length - (payload[payload[1] + 2] + payload[1] + 3)), PageFetchTask.class.getClassLoader()));
                }
                // asType adapts the found handle to the site's declared type with Object
                // parameters; a mismatch throws and becomes BootstrapMethodError.
                return new ConstantCallSite(handle.asType((MethodType)siteType));
            } catch (Exception dispatch) {
                error = dispatch;
            }
        }
        throw new BootstrapMethodError();
    }

    private static long startMillis() {
        // Cell 0 caches this site. A LinkageError from linking is cached too, so later calls
        // rethrow the same error instead of linking again.
        Linkage cached = Linkage.cells.get(0);
        if (cached == null) {
            try {
                cached = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the target type to be exactly ()long, which Linkage.site has
            // already compared against longType.
            return (long)((CallSite)cached.get()).getTarget().invokeExact();
        } catch (Throwable main_throw) {
            // pass rethrows any throwable, checked ones included, without wrapping it.
            throw Linkage.pass(main_throw);
        }
    }

    /**
     * The bootstrap handle is cached in cell 1 and shared by every wrapper; a reflective failure
     * is first turned into the matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                cached = Linkage.keep(1, MethodHandles.lookup().findStatic(PageFetchTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cached = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                cached = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle)cached.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result, matching the signature of bootstrap so that
        // findStatic finds it.
        return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class, Object.class });
    }

    private static MethodType longType() {
        return MethodType.methodType(long.class, new Class<?>[] {  });
    }

    /**
     * Cell 2 follows the same pattern as startMillis; sharing longType does not share a site,
     * because each index links its own.
     */
    private static long nextId() {
        Linkage cached = Linkage.cells.get(2);
        if (cached == null) {
            try {
                cached = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(2, null, e);
            }
        }
        try {
            return (long)((CallSite)cached.get()).getTarget().invokeExact();
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    /**
     * In cell 3 the arguments are cast to Object because the linked type is (Object, Object,
     * Object)boolean and invokeExact compares static types.
     */
    private static boolean canFetch(Object bridge, Object groupId, Object label) {
        Linkage cached = Linkage.cells.get(3);
        if (cached == null) {
            try {
                cached = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(3, null, e);
            }
        }
        try {
            return (boolean)((CallSite)cached.get()).getTarget().invokeExact((Object)bridge, (Object)groupId, (Object)label);
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    private static MethodType booleanType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { Object.class, Object.class, Object.class });
    }

    /**
     * Cells 4, 5 and 10 all use stringType, one Object in and a String out, each with its own
     * site.
     */
    private static String groupIdOf(Object artifact) {
        Linkage cached = Linkage.cells.get(4);
        if (cached == null) {
            try {
                cached = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(artifact);
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class });
    }

    private static String labelOf(Object route) {
        Linkage cached = Linkage.cells.get(5);
        if (cached == null) {
            try {
                cached = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(route);
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    /**
     * Cell 6 returns a raw Map, which run assigns to a map of strings without a check.
     */
    private static Map monitorRoute(Object registry, Object route) {
        Linkage cached = Linkage.cells.get(6);
        if (cached == null) {
            try {
                cached = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(6, null, e);
            }
        }
        try {
            return (Map)((CallSite)cached.get()).getTarget().invokeExact((Object)registry, (Object)route);
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    private static MethodType mapType() {
        return MethodType.methodType(Map.class, new Class<?>[] { Object.class, Object.class });
    }

    /**
     * Cell 7 returns the registry that run passes straight into monitorRoute.
     */
    private static HandlerRegistry registryOf(Object bridge) {
        Linkage cached = Linkage.cells.get(7);
        if (cached == null) {
            try {
                cached = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registryType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(7, null, e);
            }
        }
        try {
            return (HandlerRegistry)((CallSite)cached.get()).getTarget().invokeExact(bridge);
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    private static MethodType registryType() {
        return MethodType.methodType(HandlerRegistry.class, new Class<?>[] { Object.class });
    }

    /**
     * Cell 8 holds the end timestamp, which run reads after monitorRoute returns.
     */
    private static long endTime() {
        Linkage cached = Linkage.cells.get(8);
        if (cached == null) {
            try {
                cached = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(8, null, e);
            }
        }
        try {
            return (long)((CallSite)cached.get()).getTarget().invokeExact();
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    /**
     * Cell 9 returns a raw BlockingQueue, so put accepts the Interval without a generic check.
     */
    private static BlockingQueue queueOf(Object bridge) {
        Linkage cached = Linkage.cells.get(9);
        if (cached == null) {
            try {
                cached = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", queueType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(9, null, e);
            }
        }
        try {
            return (BlockingQueue)((CallSite)cached.get()).getTarget().invokeExact(bridge);
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    private static MethodType queueType() {
        return MethodType.methodType(BlockingQueue.class, new Class<?>[] { Object.class });
    }

    private static String messageOf(Object error) {
        Linkage cached = Linkage.cells.get(10);
        if (cached == null) {
            try {
                cached = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(10, null, e);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(error);
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    /**
     * Cell 11 links a void target, and invokeExact is used as a statement so that its return type
     * counts as void.
     */
    private static void reportFailure(Object bridge, Object resource) {
        Linkage cached = Linkage.cells.get(11);
        if (cached == null) {
            try {
                cached = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError e) {
                cached = Linkage.keep(11, null, e);
            }
        }
        try {
            ((CallSite)cached.get()).getTarget().invokeExact((Object)bridge, (Object)resource);
        } catch (Throwable main_throw) {
            throw Linkage.pass(main_throw);
        }
    }

    private static MethodType voidType() {
        return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class });
    }

    /**
     * Each instance holds one linked value or the error from linking it; cells has 12 slots,
     * indexes 0 to 11, each used by a single call site or handle above.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(12);
        final Object value;
        final LinkageError error;
        Linkage(Object v, LinkageError e) { value = v; error = e; }
        /**
         * compareAndSet stores only into an empty cell, so when two threads link the same site at
         * once the first stored result wins and both get it back from the cell.
         */
        static Linkage keep(int i, Object v, LinkageError e) { cells.compareAndSet(i, null, new Linkage(v, e)); return cells.get(i); }
        Object get() { if (error != null) throw error; return value; }
        /**
         * Invokes the bootstrap with lookup, name, type and data, then requires a CallSite whose
         * target type equals args[2], so the wrappers' invokeExact casts match; throwables other
         * than Error are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        /**
         * A LinkageError cause is returned as is. Otherwise access, method and field lookup
         * failures map to the matching error and anything else to IncompatibleClassChangeError,
         * with the original cause attached.
         */
        static LinkageError failure(ReflectiveOperationException e) { if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause(); LinkageError out = new IncompatibleClassChangeError(e.getMessage()); if (e instanceof IllegalAccessException) out = new IllegalAccessError(e.getMessage()); if (e instanceof NoSuchMethodException) out = new NoSuchMethodError(e.getMessage()); if (e instanceof NoSuchFieldException) out = new NoSuchFieldError(e.getMessage()); out.initCause(e.getCause() == null ? e : e.getCause()); return out; }
        /**
         * The cast to T is erased, so the throwable escapes unchanged while callers can write
         * throw pass(t) to satisfy the compiler.
         */
        @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; }
    }
}
