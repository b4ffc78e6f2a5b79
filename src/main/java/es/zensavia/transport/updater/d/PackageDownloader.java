/*
 * Runs one update step: it hands a Downloader built from the environment to a linked target, takes
 * an MD5 hex digest of the environment's zip file, stores it on the environment, then requests an
 * update address built from that digest and the client id, logging the response. Each helper that
 * perform calls is a private static wrapper that, on first use, links a CallSite by running the
 * bootstrap method hg through Linkage.site, caches the result or the LinkageError in its own cell
 * of Linkage.cells, and invokes the target with invokeExact. hg turns its name string into four
 * key words and uses them to decode its config string into a class name, a method name and a
 * descriptor. Throwables from targets pass through sneakyThrow unwrapped, and any IOException that
 * reaches perform becomes an UpdateStepException.
 */
package es.zensavia.transport.updater.d;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a single update step whose perform reports success as a boolean and failure as
 * UpdateStepException.
 */
public class PackageDownloader implements es.zensavia.transport.updater.UpdateStep {
    private static final Logger LOG = LoggerFactory.getLogger(PackageDownloader.class);

    /**
     * Returns true once the digest is stored and the stream is closed, whatever the outcome of the
     * final request, so a caller cannot tell from the result whether the server was reached.
     */
    @Override
    public final boolean perform(final es.zensavia.transport.updater.a.UpdaterEnvironment fileInfo) {

        try {

            // Goes first because the stream opened next reads the environment's zip file, so
            // whatever this target does with that file must finish before hashing starts.
            consume(new es.zensavia.transport.updater.task.Downloader(fileInfo));

            // The path comes from cell 3 and the stream from cell 2; the empty OpenOption array is
            // passed to the linked target unchanged.
            InputStream inputStream = openStream(toPath(fileInfo.getZipFile()), new OpenOption[0]);
            // Mirrors try-with-resources: primary keeps the failure from the body, so a failure
            // while closing is attached to it as suppressed instead of replacing it.
            Throwable primary = null;
            try {
                try {
                    // DigestUtils reads the stream to its end and returns the digest as 32
                    // lowercase hex characters.
                    String md5Hex = DigestUtils.md5Hex(inputStream);

                    LOG.debug(r$a.r(""), md5Hex);

                    // Stored on the environment and read back below, so the URL uses the value as
                    // held by the environment.
                    fileInfo.setMd5(md5Hex);
                } catch (Throwable thrown) {
                    // Recorded before rethrowing so the outer handler knows a primary failure
                    // exists.
                    primary = thrown;
                    throw thrown;
                }
            } catch (Throwable thrown) {
                if (inputStream != null) {
                    if (primary != null) {
                        try {
                            closeQuietly(inputStream);
                        } catch (Throwable suppressed) {
                            addSuppressed(primary, suppressed);
                        }
                    } else {
                        closeStream(inputStream);
                    }
                }
                // The original throwable is rethrown after closing; an IOException is then wrapped
                // by the outer catch, anything else leaves perform as is.
                throw thrown;
            }
            // On the success path the stream is closed through cell 7, and a failure there
            // propagates like any other.
            if (inputStream != null) {
                close(inputStream);
            }

            // The encoded part gets the digest first and the client id second.
            String first = fileInfo.getMd5();
            String base = fileInfo.getUpdateAddress();
            String second = fileInfo.getClientId();
            // The URL is assembled through three cells: appendPart (cell 10) adds the base address
            // to a fresh builder, append (cell 9) adds the output of Util.encode, and toString
            // (cell 8) produces the final string.
            String urlString = toString(append(
                        appendPart(
                            new StringBuilder(),
                            base),
                        es.zensavia.transport.updater.util.Util.encode(r$a.r(""), new String[]{ first, second })));

            LOG.debug(r$a.r(""), urlString);

            try {
                // IOUtils reads the whole response into one string using the named charset.
                String serverResponse = IOUtils.toString(new URL(urlString), r$a.r(""));
                LOG.debug(serverResponse);
            } catch (Exception e) {
                // Any Exception from the request, including a malformed URL, is only logged with
                // the URL and swallowed, so perform still returns true.
                LOG.error(r$a.r(""), urlString);
            }

            return true;
        } catch (IOException e) {
            // Also catches a checked IOException rethrown unwrapped by sneakyThrow from a linked
            // target, since the catch matches at run time whatever the declared signature.
            throw new es.zensavia.transport.updater.UpdateStepException(this, e);
        }
    }

    /**
     * Bootstrap del método
     *
     * @param caller lookup del caller del método bootstrap.
     * @param info nombre del método al que se referencia el nombre del método actual donde se invoca el bootstrap.
     * @param type tipo de método
     * @param config configuración del bootstrap.
     * @return Devuelve una ConstantCallSite con el manejador al método desofuscado.
     */
    private static Object hg(MethodHandles.Lookup caller,
                             String info,
                             MethodType type,
                             String config)
    {
        // The loop body never runs twice: each pass either returns a call site or reaches the
        // throw below.
        Exception error = null;
        while (true) {
            try {
                // Packs the first eight chars of info into four 32-bit keys, the odd-index char in
                // the high half: chars 0x61 and 0x62 give key 0x00620061. A name shorter than
                // eight chars throws here and ends as BootstrapMethodError.
                int[] decryptKeys = new int[4];
                char[] info1 = info.toCharArray();
                decryptKeys[0] = (info1[1] << 16) | info1[0];
                decryptKeys[1] = (info1[3] << 16) | info1[2];
                decryptKeys[2] = (info1[5] << 16) | info1[4];
                decryptKeys[3] = (info1[7] << 16) | info1[6];
                char[] configDecrypt = config.toCharArray();
                // Four accumulators start at zero and carry their state from one eight-char block
                // to the next.
                int a0 = 0;
                int a1 = 0;
                int b0 = 0;
                int b1 = 0;
                for (int i = 0; i < configDecrypt.length; i++) {
                    // At the start of each eight-char block, including the first, 48 mixing rounds
                    // refresh all four accumulators; int arithmetic wraps on overflow.
                    if (i % 8 == 0) {
                        for (int j = 0; j <= 47; j++) {
                            a0 += a1 + (a1 << 6 ^ a1 >> 8) + (decryptKeys[j % 4] + j);
                            a1 += a0 + (a0 << 6 ^ a0 >> 8) + (decryptKeys[j % 4] + j);

                            b0 += b1 + (b1 << 6 ^ b1 >> 8) + (decryptKeys[j % 4] + j);
                            b1 += b0 + (b0 << 6 ^ b0 >> 8) + (decryptKeys[j % 4] + j);
                        }
                    }

                    // Each position in a block is XORed with 16 bits, and the compound assignment
                    // keeps only the low 16 bits of the shifted value: positions 0 and 4 take bits
                    // 16 to 31 of a1, 1 and 5 the low half of a0, 2 and 6 bits 16 to 31 of b1, 3
                    // and 7 the low half of b0. For i = 9, i % 8 is 1, no refresh happens, and a0
                    // is used.
                    switch (i % 8) {
                        case 0:
                        case 4:
                            configDecrypt[i] ^= a1 >> 16;
                            break;
                        case 1:
                        case 5:
                            configDecrypt[i] ^= a0;
                            break;
                        case 2:
                        case 6:
                            configDecrypt[i] ^= b1 >> 16;
                            break;
                        case 3:
                        case 7:
                            configDecrypt[i] ^= b0;
                            break;
                    }
                }
                // Decoded layout: char 0 is the opcode, char 1 the class-name length n, chars 2 to
                // n+1 the class name, char n+2 the method-name length m, chars n+3 to n+m+2 the
                // method name, and the rest the descriptor. With n = 5 and m = 3, the name is
                // chars 8 to 10 and the descriptor starts at 11.
                Class<?> clase = Class.forName(new String(configDecrypt, 2, configDecrypt[1]));

                // 184 (invokestatic) resuelve un método estático; el resto, uno virtual.
                MethodHandle handle;
                switch (configDecrypt[0]) {
                    case 184:
                        handle = caller.findStatic(
                                clase,
                                new String(
                                        configDecrypt,
                                        configDecrypt[1] + 3,
                                        configDecrypt[configDecrypt[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(
                                                configDecrypt,
                                                configDecrypt[1] + configDecrypt[configDecrypt[1] + 2] + 3,
                                                configDecrypt.length -
                                                        (configDecrypt[1] + configDecrypt[configDecrypt[1] + 2] + 3)),
                                        PackageDownloader.class.getClassLoader()));
                        break;
                    default:
                        handle = caller.findVirtual(
                                clase,
                                new String(
                                        configDecrypt,
                                        configDecrypt[1] + 3,
                                        configDecrypt[configDecrypt[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(
                                                configDecrypt,
                                                configDecrypt[1] + configDecrypt[configDecrypt[1] + 2] + 3,
                                                configDecrypt.length -
                                                        (configDecrypt[1] + configDecrypt[configDecrypt[1] + 2] + 3)),
                                        PackageDownloader.class.getClassLoader()));
                        break;
                }
                // asType adapts the resolved handle to the type the wrapper requested, which uses
                // Object parameters; a ConstantCallSite keeps its target, so caching it per cell
                // holds.
                return new ConstantCallSite(handle.asType(type));
            } catch (Exception e) {
                // Any Exception, whether from reflection, a bad descriptor or out-of-range indexes
                // in the decoded text, ends as a BootstrapMethodError without a cause.
                error = e;
            }
            throw new BootstrapMethodError();
        }
    }

    /**
     * The cast to T is erased, so the throwable leaves as it is, checked or not; the
     * RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler sees
     * the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Cell 0. If the cell is empty the call site is linked and stored; a LinkageError is stored
     * too, so later calls rethrow that same error through get instead of linking again.
     * invokeExact needs the site's target to have exactly the (Object)void type that Linkage.site
     * checks.
     */
    private static void consume(Object o7) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o7);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Cell 1 holds the handle of the bootstrap method that every other wrapper passes to
     * Linkage.site; reflective failures are turned into LinkageErrors by Linkage.failure so they
     * can be cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PackageDownloader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches hg's signature: (Lookup, String, MethodType, String) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shared by cells 0, 4, 6 and 7, each of which still links its own call site.
     */
    private static MethodType consumerType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2; the target's result is cast to InputStream, which matches the return type declared
     * by openStreamType.
     */
    private static InputStream openStream(Object o7, OpenOption[] options) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", openStreamType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(o7, options);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType openStreamType() {
        Class<?>[] parameters = {Object.class, OpenOption[].class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    /**
     * Cell 3; the exact call needs a target typed (Object)Path.
     */
    private static Path toPath(Object o7) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(o7);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType pathType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Path.class, parameters);
    }

    /**
     * Cell 4, same type as cell 0 but linked separately, so each wrapper may resolve to a
     * different method.
     */
    private static void closeQuietly(Object o7) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o7);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Cell 5, the only wrapper taking two arguments with no result; here the first is the primary
     * throwable and the second the later one.
     */
    private static void addSuppressed(Object instance, Object obj) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", biConsumerType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, obj);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Used only by cell 5.
     */
    private static MethodType biConsumerType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 6, linked and invoked like cell 4.
     */
    private static void closeStream(Object o7) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o7);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Cell 7, called on the success path once the digest is stored.
     */
    private static void close(Object o7) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o7);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Cell 8, producing the final URL string.
     */
    private static String toString(Object o7) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o7);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 9; the first argument is the builder returned by appendPart.
     */
    private static StringBuilder append(Object instance, Object x) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(instance, x);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Shared by cells 9 and 10; the exact call returns the builder so calls can be chained.
     */
    private static MethodType builderType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 10, called first with a fresh StringBuilder.
     */
    private static StringBuilder appendPart(Object o7, Object o1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o7, o1);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Guarda, por cada llamada dinámica, el call site resuelto o el error de enlace.
     */
    private static final class Linkage {
        /**
         * Eleven slots, indices 0 to 10, one per wrapper; each starts null until its first link
         * attempt.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        /**
         * Callers here store either a value with a null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell; the entry returned is what the
         * cell holds, which may be one stored by another thread that raced this one.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same cached error instance on every call, so a failed link is never
         * retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the MethodType the wrapper asked for; the result must be a CallSite
         * whose target type equals it exactly, otherwise the wrapper's invokeExact would fail
         * later. Errors pass through unchanged; any other throwable is wrapped in a
         * BootstrapMethodError.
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
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * Returns the cause directly when it is already a LinkageError. Otherwise the default
         * IncompatibleClassChangeError is replaced when the exception type matches: a
         * NoSuchMethodException becomes a NoSuchMethodError whose cause is that exception, or that
         * exception's own cause when it has one.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
    }
}
