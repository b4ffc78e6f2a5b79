/*
 * Installs an extracted update package into a target directory and records the result. perform
 * builds a Downloader context from the environment and resolves target and backup directories
 * through it. It requires the unzip directory to hold a single root entry, reads a version string
 * from a file in that entry into the environment, and runs a configuration step. When a backup
 * directory exists it reports to a URL built from the update address, and when a target exists it
 * writes the encoded download URL there. Many helper calls go through call sites that each stub
 * links once through a bootstrap handle and caches in Linkage.slots.
 */
package es.zensavia.transport.updater.d;

import es.zensavia.transport.updater.UpdateRunner;
import es.zensavia.transport.updater.task.Downloader;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
  Class que gestiona la instalación del producto en el directorio seleccionado
 */
public class Installer implements es.zensavia.transport.updater.UpdateStep {

    private static final Logger log = LoggerFactory.getLogger(Installer.class);

    /**
     * Returns true on success. An IOException from any file step is wrapped in
     * UpdateStepException, while failures raised through the linked stubs propagate via
     * Linkage.rethrow.
     */
    @Override
    public final boolean perform(final es.zensavia.transport.updater.a.UpdaterEnvironment request) {
        try {
            // The same Downloader is the single argument handed to prepare, resolveTarget and
            // resolveBackup, so all three work on one context object.
            final Downloader ctx = new Downloader(request);
            prepare(ctx);
            final File source = request.getUnzipDir();
            final File target = resolveTarget(ctx);
            final File backup = resolveBackup(ctx);
            // The extracted package must contain exactly one root entry
            final File[] in = listEntries(source);
            // With a count other than one, the target directory is deleted before the step fails;
            // the check also keeps in[0] below from being read on an empty listing.
            if (in.length != 1) {
                log.debug(p$b.K(""), boxCount(in.length));
                log.debug(p$b.K(""), target);
                FileUtils.deleteDirectory(target);
                throw new es.zensavia.transport.updater.UpdateStepException(this, p$b.K(""));
            }
            // The single root entry holds a text file whose contents, passed through normalize,
            // become the update version.
            final File extracted = in[0];
            final String product = normalize(FileUtils.readFileToString(new File(extracted, p$b.K("")), StandardCharsets.UTF_8));
            log.info(p$b.K(""), product);
            // Must be stored before the report below, which reads it back through getUpdateVersion
            // as its env value.
            request.setUpdateVersion(product);
            final UpdateRunner config = createConfig();
            apply(config, request);

            // Reporting runs only when a backup directory was resolved; the URL is the update
            // address followed by an encoded path built from transport version, update version and
            // client id, in that order.
            if (backup != null) {
                final String name = request.getClientId();
                final String base = request.getUpdateAddress();
                final String env = request.getUpdateVersion();
                final String version = request.getTransportVersion();
                final String url = toStringOf(appendPath(appendBase(new StringBuilder(), base), es.zensavia.transport.updater.util.Util.encode(p$b.K(""), new String[]{version, env, name})));
                log.debug(p$b.K(""), url);
                // A failed report is only logged with its URL, so a network or URL exception does
                // not abort an installation that has already been applied.
                try {
                    final String resp = IOUtils.toString(new URL(url), p$b.K(""));
                    log.debug(resp);
                }
                catch (final Exception ex) {
                    log.error(p$b.K(""), url);
                }
            }

            // FileUtils.write creates or overwrites this file inside the target, holding the
            // encoded download URL.
            if (target != null) {
                FileUtils.write(new File(target, p$b.K("")), encode(request.getDownloadURL()), StandardCharsets.UTF_8);
            }
            return true;
        }
        catch (final IOException ex2) {
            throw new es.zensavia.transport.updater.UpdateStepException(this, ex2);
        }
    }

    // Bootstrap for the dynamic call sites: decodes the target class, method name and descriptor from the description
    private static Object Ve(final MethodHandles.Lookup lookup, final String name, final MethodType type, final String description) {
        // STATE drives the loop: 0 attempts linking, 1 returns the call site, 2 throws. STATE
        // becomes 2 before the attempt, so any exception leaves it there and the next pass throws
        // BootstrapMethodError.
        CallSite callSite = null;
        Exception exception = null;
        int STATE = 0;
        int KEY_1 = 0;
        int KEY_2 = 0;
        int KEY_3 = 0;
        int DECRYPTION_KEY = 0;
        while (true) {
            switch (STATE) {
                case 0: {
                    STATE = 2;
                    try {
                        // The first eight chars of name are packed pairwise into four ints, the
                        // higher-index char in the upper 16 bits; chars 'a' and 'b' at 0 and 1
                        // give 0x00620061. A name shorter than eight chars throws here and ends in
                        // BootstrapMethodError.
                        final int[] SRC = new int[4];
                        final char[] source = name.toCharArray();
                        SRC[0] = (source[1] << 16 | source[0]);
                        SRC[1] = (source[3] << 16 | source[2]);
                        SRC[2] = (source[5] << 16 | source[4]);
                        SRC[3] = (source[7] << 16 | source[6]);

                        // Keys start at zero per bootstrap call and are never reset between
                        // blocks, so each eight-char block is XORed with state that depends on all
                        // earlier blocks.
                        KEY_1 = 0;
                        KEY_2 = 0;
                        KEY_3 = 0;
                        DECRYPTION_KEY = 0;
                        final char[] array = description.toCharArray();
                        for (int length = array.length, j = 0; j < length; ++j) {
                            // At the start of each eight-char block the four keys run 48 mixing
                            // rounds, each adding shifted and XORed copies of a partner key plus
                            // SRC[i % 4] + i; int overflow wraps and is part of the arithmetic.
                            if (j % 8 == 0) {
                                for (int i = 0; i <= 47; ++i) {
                                    KEY_2 += KEY_1 + (KEY_1 << 6 ^ KEY_1 >> 8) + (SRC[i % 4] + i);
                                    KEY_1 += KEY_2 + (KEY_2 << 6 ^ KEY_2 >> 8) + (SRC[i % 4] + i);
                                    DECRYPTION_KEY += KEY_3 + (KEY_3 << 6 ^ KEY_3 >> 8) + (SRC[i % 4] + i);
                                    KEY_3 += DECRYPTION_KEY + (DECRYPTION_KEY << 6 ^ DECRYPTION_KEY >> 8) + (SRC[i % 4] + i);
                                }
                            }
                            // Positions 0 and 4 XOR with the high half of KEY_1, 1 and 5 with the
                            // low half of KEY_2, 2 and 6 with the high half of KEY_3, 3 and 7 with
                            // the low half of DECRYPTION_KEY; the char cast keeps only the low 16
                            // bits.
                            switch (j % 8) {
                                case 0: {
                                    final int index = j;
                                    array[index] ^= (char)(KEY_1 >> 16);
                                    break;
                                }
                                case 1: {
                                    final int index = j;
                                    array[index] ^= (char)KEY_2;
                                    break;
                                }
                                case 2: {
                                    final int index = j;
                                    array[index] ^= (char)(KEY_3 >> 16);
                                    break;
                                }
                                case 3: {
                                    final int index = j;
                                    array[index] ^= (char)DECRYPTION_KEY;
                                    break;
                                }
                                case 4: {
                                    final int index = j;
                                    array[index] ^= (char)(KEY_1 >> 16);
                                    break;
                                }
                                case 5: {
                                    final int index = j;
                                    array[index] ^= (char)KEY_2;
                                    break;
                                }
                                case 6: {
                                    final int index = j;
                                    array[index] ^= (char)(KEY_3 >> 16);
                                    break;
                                }
                                case 7: {
                                    final int index = j;
                                    array[index] ^= (char)DECRYPTION_KEY;
                                    break;
                                }
                            }
                        }
                        // The result is length-prefixed: char 0 is a kind tag, char 1 the class
                        // name length L, with the name from index 2; char L+2 is the method name
                        // length M, that name starts at L+3, and the descriptor runs from L+M+3 to
                        // the end. With L=5 and M=3, the class name is chars 2 to 6, the method
                        // name chars 8 to 10 and the descriptor starts at 11.
                        final Class owner = Class.forName(new String(array, 2, array[1]));
                        MethodHandle methodHandle = null;
                        // A tag of 184 resolves a static method; any other tag resolves a virtual
                        // one, whose handle takes the receiver as first parameter.
                        switch (array[0]) {
                            case 184: {
                                // The descriptor is parsed with Installer's class loader, so the
                                // types it names resolve as they do for this class.
                                methodHandle = lookup.findStatic(owner, new String(array, array[1] + 3, array[array[1] + 2]), MethodType.fromMethodDescriptorString(new String(array, array[1] + array[array[1] + 2] + 3, array.length - (array[1] + array[array[1] + 2] + 3)), Installer.class.getClassLoader()));
                                break;
                            }
                            default: {
                                methodHandle = lookup.findVirtual(owner, new String(array, array[1] + 3, array[array[1] + 2]), MethodType.fromMethodDescriptorString(new String(array, array[1] + array[array[1] + 2] + 3, array.length - (array[1] + array[array[1] + 2] + 3)), Installer.class.getClassLoader()));
                                break;
                            }
                        }
                        final MethodHandle resolved = methodHandle;
                        // asType adapts the handle to the call site's declared type, which
                        // linkSite later checks; a ConstantCallSite keeps that target fixed.
                        callSite = new ConstantCallSite(resolved.asType(type));
                    }
                    catch (Exception ex) {
                        exception = ex;
                        continue;
                    }
                    STATE = 1;
                    continue;
                }
                case 1: {
                    return callSite;
                }
                case 2: {
                    throw new BootstrapMethodError();
                }
                default: {
                    continue;
                }
            }
        }
    }

    /**
     * Slot 0 stub: the first call links a site of type (Object)void and caches it, or its
     * LinkageError, via Linkage.keep; later calls reuse the entry, and a cached error is rethrown
     * on every call.
     */
    private static void prepare(final Object argument) {
        Linkage linked = Linkage.slots.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact requires the call's static types to equal the site's type exactly, which is
        // why the parameter is declared Object and no result is taken.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle itself, a static method of Installer with bootstrapType's
     * signature; every other stub links through it, so a failure here surfaces as the same
     * LinkageError in all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.slots.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                    1,
                    MethodHandles.lookup().findStatic(Installer.class, "", bootstrapType()),
                    null
                );
            }
            catch (ReflectiveOperationException failure) {
                // Reflective lookup failures become the matching LinkageError so they are cached
                // like any other link failure.
                linked = Linkage.keep(1, null, Linkage.toError(failure));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches Ve's parameters exactly: lookup, name, call site type and description, returning
        // Object.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class});
    }

    private static MethodType voidObjectType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class});
    }

    /**
     * Slots 2 and 3 share the (Object)File type but are separate call sites, each linked and
     * cached on its own.
     */
    private static File resolveTarget(final Object argument) {
        Linkage linked = Linkage.slots.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", fileObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The (File) cast forms part of the exact invocation type; without it the symbolic
            // return would be Object and invokeExact would throw WrongMethodTypeException.
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType fileObjectType() {
        return MethodType.methodType(File.class, new Class[]{Object.class});
    }

    private static File resolveBackup(final Object argument) {
        Linkage linked = Linkage.slots.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", fileObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static File[] listEntries(final Object argument) {
        Linkage linked = Linkage.slots.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", fileArrayType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (File[]) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType fileArrayType() {
        return MethodType.methodType(File[].class, new Class[]{Object.class});
    }

    /**
     * Takes a primitive int and returns Integer to match integerIntType; perform uses it to box
     * the entry count for the debug log.
     */
    private static Integer boxCount(final int argument) {
        Linkage linked = Linkage.slots.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", integerIntType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType integerIntType() {
        return MethodType.methodType(Integer.class, new Class[]{Integer.TYPE});
    }

    /**
     * normalize, toStringOf and encode share the (Object)String type yet use slots 6, 9 and 12,
     * since each call site binds its own target.
     */
    private static String normalize(final Object argument) {
        Linkage linked = Linkage.slots.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType stringObjectType() {
        return MethodType.methodType(String.class, new Class[]{Object.class});
    }

    /**
     * Slot 7 passes both arguments, in order, to a void target.
     */
    private static void apply(final Object first, final Object second) {
        Linkage linked = Linkage.slots.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType voidTwoObjectType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 8 has a no-argument type, so the invocation passes nothing and only the cast return
     * type must match.
     */
    private static UpdateRunner createConfig() {
        Linkage linked = Linkage.slots.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", configType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (UpdateRunner) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType configType() {
        return MethodType.methodType(UpdateRunner.class, new Class[0]);
    }

    private static String toStringOf(final Object argument) {
        Linkage linked = Linkage.slots.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * appendPath and appendBase share builderType in slots 10 and 11; perform applies appendBase
     * to a fresh StringBuilder first and appendPath to its result, so the base precedes the path.
     */
    private static StringBuilder appendPath(final Object first, final Object second) {
        Linkage linked = Linkage.slots.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType builderType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
    }

    private static StringBuilder appendBase(final Object first, final Object second) {
        Linkage linked = Linkage.slots.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static String encode(final Object argument) {
        Linkage linked = Linkage.slots.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Caches each linked call site, or the error raised while linking it, once per slot
    private static final class Linkage {

        /**
         * One entry per stub, indexed 0 to 12; a null entry means that stub has not been linked
         * yet.
         */
        static final AtomicReferenceArray<Linkage> slots = new AtomicReferenceArray<>(13);

        final Object target;
        final LinkageError error;

        Linkage(Object target, LinkageError error) {
            this.target = target;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first value stored in a slot; a thread losing a race drops
         * its own result and returns the winner's, so every caller uses one call site per slot.
         */
        static Linkage keep(int slot, Object target, LinkageError error) {
            slots.compareAndSet(slot, null, new Linkage(target, error));
            return slots.get(slot);
        }

        /**
         * A failed link stays failed: the cached error is thrown on each call instead of linking
         * again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return target;
        }

        /**
         * The arguments follow bootstrap order, so arguments[2] is the expected type; a
         * non-CallSite result or a differing target type is rejected. Errors pass through
         * unchanged, while other throwables are wrapped in BootstrapMethodError.
         */
        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns a LinkageError cause as it is; otherwise maps the exception kind, so
         * NoSuchMethodException becomes NoSuchMethodError with the same message, and any unlisted
         * kind becomes IncompatibleClassChangeError.
         */
        static LinkageError toError(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError converted = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    converted = new IllegalAccessError(thrown.getMessage());
                }
                if (thrown instanceof NoSuchMethodException) {
                    converted = new NoSuchMethodError(thrown.getMessage());
                }
                if (thrown instanceof NoSuchFieldException) {
                    converted = new NoSuchFieldError(thrown.getMessage());
                }
                // The cause is the original's own cause when present, else the original exception.
                converted.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
                return converted;
            }
        }

        /**
         * The generic cast is erased, so any throwable, checked or not, leaves without a throws
         * clause; it never returns, and the RuntimeException return type only lets callers write
         * throw rethrow(...).
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
