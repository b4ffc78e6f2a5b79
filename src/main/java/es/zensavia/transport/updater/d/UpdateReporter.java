/*
 * Reports an update run to a remote address: perform reads the client id, transport version and
 * update address from the environment, builds a URL, fetches it, and logs the response or the
 * failure. It then calls store with the current runner and null. The helpers toString, append,
 * concat, store and current do not run their work directly. On first use, each one links a call
 * site by passing an encoded descriptor to bootstrap, resolved through bootstrapHandle. Each
 * caches that site, or the LinkageError from linking, in its own slot of Linkage.cells and invokes
 * the cached target on every call.
 */
package es.zensavia.transport.updater.d;

import es.zensavia.transport.updater.UpdateRunner;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns true whenever store completes normally, so a failed request alone does not make this
 * step report failure.
 */
public class UpdateReporter implements es.zensavia.transport.updater.UpdateStep {
	private static final Logger LOG = LoggerFactory.getLogger(UpdateReporter.class);

	@Override
	public final boolean perform(es.zensavia.transport.updater.a.UpdaterEnvironment update) {
		String distribution = update.getClientId();
		String version = update.getTransportVersion();
		String subversion = update.getUpdateAddress();
		// The URL is assembled through concat, append and toString, with the update address first
		// and then Util.encode applied to the version and client id in that order.
		String url = toString(append(concat(new StringBuilder(), subversion),
				es.zensavia.transport.updater.util.Util.encode(r$a.r(""), new String[]{version, distribution})));

        LOG.debug(r$a.r(""), url);
		try {
			// The whole response body is read into one string; a malformed URL also throws inside
			// this try and is handled by the same catch.
			String result = IOUtils.toString(new URL(url), r$a.r(""));
            LOG.debug(result);
		} catch (Exception e) {
			LOG.error(r$a.r(""), url);
		}
        // Runs after the request whether it succeeded or failed, because the catch above only
        // logs.
        store(current(), null);
        return true;
	}
/**
 * Links one call site from its name and encoded info. The first eight chars of name form a
 * four-int key, info is decoded into an owner class, member name and descriptor, and a static or
 * virtual handle adapted to the requested type is returned. A name shorter than eight chars fails
 * inside the try and ends in BootstrapMethodError.
 */
private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String info) {
        int index = 0;
        Class<?> clazz;
        final int[] key = new int[4];
        int v0 = 0;
        int v1 = 0;
        int s = 0;
        int delta = 0;
        Exception scramble = null;
        // The loop body runs at most once: the try either returns a call site or the catch sets
        // done.
        for (boolean done = false; !done; ) {
            try {
                MethodHandle target;
                // The call site name keys the decoding of info into owner class, member name and descriptor
                key[0] = (int) name.charAt(1) << 16 | name.charAt(0);
                key[1] = (int) name.charAt(3) << 16 | name.charAt(2);
                key[2] = (int) name.charAt(5) << 16 | name.charAt(4);
                key[3] = (int) name.charAt(7) << 16 | name.charAt(6);
                char[] data = info.toCharArray();
                int length = data.length;
                for (int i = 0; i < length; i++) {
                    // Every eight chars the four state words are stirred through 48 more rounds;
                    // the state carries over, so each block of eight gets a different keystream.
                    if (i % 8 == 0) {
                        for (index = 0; index <= 47; index++) {
                            v0 += v1 + (v1 << 6 ^ v1 >> 8) + (key[index % 4] + index);
                            v1 += v0 + (v0 << 6 ^ v0 >> 8) + (key[index % 4] + index);
                            delta += s + (s << 6 ^ s >> 8) + (key[index % 4] + index);
                            s += delta + (delta << 6 ^ delta >> 8) + (key[index % 4] + index);
                        }
                    }
                    // Positions i and i+4 of a block share one state word; the compound XOR onto a
                    // char keeps only the low 16 bits, so v1 and s contribute their high halves
                    // and v0 and delta their low halves.
                    switch (i % 8) {
                        case 0:
                        case 4:
                            data[i] ^= (v1 >> 16);
                            break;
                        case 1:
                        case 5:
                            data[i] ^= v0;
                            break;
                        case 2:
                        case 6:
                            data[i] ^= (s >> 16);
                            break;
                        case 3:
                        case 7:
                            data[i] ^= delta;
                            break;
                    }
                }
                // Decoded layout, e.g. with data[1] = 5: the class name is data[2..6], data[7]
                // holds the member name length n, the name is data[8..7+n], and the descriptor
                // runs from 8+n to the end.
                clazz = Class.forName(new String(data, 2, data[1]));
                // A leading 184 selects findStatic; any other value selects findVirtual on the
                // decoded class.
                switch (data[0]) {
                    case 184:
                        target = lookup.findStatic(clazz, new String(data, data[1] + 3, (int) data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + (int) data[data[1] + 2] + 3, data.length - (data[1] + (int) data[data[1] + 2] + 3)), UpdateReporter.class.getClassLoader()));
                        break;
                    default:
                        target = lookup.findVirtual(clazz, new String(data, data[1] + 3, (int) data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + (int) data[data[1] + 2] + 3, data.length - (data[1] + (int) data[data[1] + 2] + 3)), UpdateReporter.class.getClassLoader()));
                        break;
                }
                // asType adapts the target to the call site's erased signature, which Linkage.site
                // then checks for an exact match.
                return new ConstantCallSite(target.asType(type));
            } catch (Exception e) {
                done = true;
                scramble = e;
            }
        }
        // Reached only after the try failed.
        throw new BootstrapMethodError();
    }
    private static String toString(Object o0) {
        // Slot 0; concurrent first callers may all link, but keep stores only the first result and
        // everyone uses that one.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        toStringType(),
                        ""
                ), null);
            } catch (LinkageError e) {
                // The error is cached, so every later call rethrows it instead of trying to link
                // again.
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static types to equal the site type exactly,
            // (Object)String here, hence the Object argument and String cast.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(o0);
        } catch (Throwable throwable) {
            // pass rethrows any Throwable, checked or not, without wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Caches the bootstrap method handle to invoke {@code invokedynamic} instructions.
     * @return a method handle to create the call sites.
     */
    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to bootstrap itself, shared by every helper that links a site.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(UpdateReporter.class,
                        "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // A reflective lookup failure is turned into the matching LinkageError so it can
                // be cached like the others.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Returns the method type for the bootstrap methods of the {@code invokedynamic} instruction.
     * @return the method type of the bootstrap method of an {@code invokedynamic} instruction.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
                Object.class,
                new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class});
    }
private static MethodType toStringType() {
        return MethodType.methodType(String.class, new Class[] {Object.class});
    }
    /**
     * Uses slot 2; concat shares appendType but keeps its own slot 3, so the two can link
     * different targets.
     */
    private static StringBuilder append(Object o0, Object o1) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        appendType(),
                        ""
                ), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(o0, o1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, new Class[] {Object.class, Object.class});
    }
    private static StringBuilder concat(Object o0, Object o1) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        appendType(),
                        ""
                ), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(o0, o1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
	/**
	 * Slot 4; the void site type means invokeExact is used as a statement, with no cast.
	 */
	private static void store(Object o0, Object o1) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        storeType(),
                        ""
                ), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o0, o1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

	private static MethodType storeType() {
		return MethodType.methodType(void.class, new Class[]{Object.class, Object.class});
	}
/**
 * Slot 5; a no-argument site whose result is cast to UpdateRunner to match currentType exactly.
 */
private static UpdateRunner current() {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        currentType(),
                        ""
                ), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (UpdateRunner) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
private static MethodType currentType() {
        return MethodType.methodType(UpdateRunner.class, new Class[] {});
    }

    /**
     * Bootstrap methods linkage for {@code invokedynamic} instructions.
     */
    private static final class Linkage {
        /*
         * Cells caching the bootstrap method handle and the linked call sites of the class.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        /**
         * Holds either the linked value or the failure; get throws the error whenever one is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins: compareAndSet only fills an empty slot, and the returned entry may be
         * another thread's.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * arguments[2] is the requested MethodType, so a bootstrap that returns a site of any
         * other type is rejected. Errors pass through unchanged and other throwables are wrapped.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) value).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup. The result is
         * passed through an identity handle for the class in arguments[2], which checks its type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Prefers a LinkageError cause when one exists; otherwise it picks the error type matching
         * the reflective exception, defaulting to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError)
                return (LinkageError) error.getCause();
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException)
                result = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException)
                result = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException)
                result = new NoSuchFieldError(error.getMessage());
            // Attaches the underlying cause, or the exception itself when it has none.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        /**
         * T is inferred as RuntimeException at each call, so checked throwables escape undeclared;
         * the return type lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }
    }
}
