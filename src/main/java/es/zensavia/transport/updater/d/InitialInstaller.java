/*
 * Installs a transport application into its home directory as one update step. Unless a linked
 * check on that directory returns true, perform asks the update server for a download URL,
 * downloads through a Downloader, copies a matching unpacked directory into the home directory,
 * and carries a fixed set of configuration keys over from the update home directory. It then runs
 * either two no-argument steps or one step on the request, depending on daemon mode, and finally
 * queries the running transport version over a socket. The helper calls for file listing, name
 * matching, message building and paths go through private forwarding methods. Each of these
 * resolves a CallSite once through a bootstrap method found in this class and caches it, or the
 * LinkageError it failed with, in one slot of the shared Linkage.cells array. Input/output and
 * configuration failures end as a false result.
 */
package es.zensavia.transport.updater.d;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link es.zensavia.transport.updater.UpdateStep} that installs a new version:
 * it copies the matching directory into the target folder and carries selected
 * configuration properties over from the previous version.
 *
 * <p>Exceptions raised during installation are caught and logged at the {@code ERROR} level;
 * {@link #perform(es.zensavia.transport.updater.a.UpdaterEnvironment)} does not re-throw them.
 *
 * <p><strong>Return value summary:</strong>
 * <ul>
 *   <li>{@code true}: the installation was performed successfully,
 *       or the target already exists.</li>
 *   <li>{@code false}: an {@link java.io.IOException} or a configuration error occurred.</li>
 * </ul>
 */
public class InitialInstaller implements es.zensavia.transport.updater.UpdateStep {

    /**
     * Class-wide logger: log() sends progress to info, while the copy steps and the failure path
     * use debug and error directly.
     */
    private static final Logger LOG = LoggerFactory.getLogger(InitialInstaller.class);

    /** Keys of configuration properties carried over from the previous version. */
    private static final String[] CONFIG_KEYS = {
        r$a.r(""),
        r$a.r(""),
        r$a.r(""),
        r$a.r(""),
        r$a.r(""),
        r$a.r(""),
        r$a.r(""),
        r$a.r("")
    };

    // -------------------------------------------------------------------------
    // es.zensavia.transport.updater.UpdateStep
    // -------------------------------------------------------------------------

    @Override
    public final boolean perform(final es.zensavia.transport.updater.a.UpdaterEnvironment request) {
        // The same directory is the copy destination in copyFiles and copyConfig, so a directory
        // that passes the check below is not written by this step.
        final File target = request.getAppHomeDir();
        // Goes through call-site cell 0; when it yields true the installation is skipped and the
        // step still reports success.
        if (isPresent(target)) {
            LOG.debug(p$b.K(""), target);
            return true;
        }
        try {
            log(p$b.K(""));
            // Set before the server query, so the request passed to requestDownloadUrl already
            // carries it.
            request.setTransportVersion(p$b.K(""));
            final String apiUrl = es.zensavia.transport.updater.util.UpdateServerQuery.requestDownloadUrl(request);
            // A malformed URL string throws MalformedURLException, a subclass of IOException, so
            // it lands in the catch below and the step returns false.
            request.setDownloadURL(new URL(apiUrl));
            log(p$b.K(""));
            // Built from the request, which now holds the download URL, and handed to call-site
            // cell 2 (Object in, void out).
            final es.zensavia.transport.updater.task.Downloader downloader = new es.zensavia.transport.updater.task.Downloader(request);
            execute(downloader);
            log(p$b.K(""));
            // Order matters: copyFiles fills the home directory from the unpacked tree before
            // copyConfig opens the new version's properties file inside it.
            copyFiles(request);
            log(p$b.K(""));
            copyConfig(request);
            log(p$b.K(""));
            // Daemon mode calls the no-argument call sites in cells 3 and then 4; otherwise the
            // request itself goes to cell 5.
            if (request.isDaemon()) {
                prepare();
                finish();
            } else {
                apply(request);
            }
            log(p$b.K(""));
            es.zensavia.transport.updater.util.Util.waitBeforeCheck();
            // Uses the same request object; an IOException here still makes the step return false
            // even though the files and configuration were already written.
            final String transportVersion = es.zensavia.transport.updater.util.SocketConnector.requestTransportVersion(request);
            LOG.debug(p$b.K(""), transportVersion);
            // Passes a StringBuilder seeded with a decoded prefix, together with the version,
            // through cell 7, then turns the result into a String through cell 6 before logging it
            // at info level.
            log(describe(appendTo(new StringBuilder(p$b.K("")), transportVersion)));
            return true;
        } catch (final IOException | ConfigurationException e) {
            // Follows the same pattern as the success message but uses cells 10, 9 and 8: the
            // exception's text is appended to a seeded builder and the result is turned into the
            // logged String.
            log(describeError(appendErrorTo(new StringBuilder(p$b.K("")), errorText(e))));
            // The full exception with its stack trace goes to the error log, separately from the
            // info message above.
            LOG.error(p$b.K(""), e);
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // Private helpers — each step of the installation workflow
    // -------------------------------------------------------------------------

    private static void copyFiles(final es.zensavia.transport.updater.a.UpdaterEnvironment request) throws IOException {
        // listFiles goes through cell 11 and must return an array, since the for-each throws
        // NullPointerException on null.
        final File sourceBase = request.getUnzipDir();
        File source = null;
        for (final File file : listFiles(sourceBase)) {
            // Picks the first directory, in listing order, for which cell 13 returns true given
            // its name (cell 14) and a decoded text; later matches are ignored.
            if (isDirectory(file) && (matches(nameOf(file), p$b.K("")))) {
                source = file;
                break;
            }
        }
        if (source == null) {
            LOG.error(p$b.K(""));
        } else {
            LOG.debug(p$b.K(""), pathOf(source));
        }
        final File target = request.getAppHomeDir();
        // FileUtils.copyDirectory copies the tree recursively, creating the target if needed and
        // overwriting files of the same name.
        FileUtils.copyDirectory(source, target);
        // Only on Linux: a file one decoded subdirectory below the target is marked executable
        // through cell 16, with true as the flag. The copy must come first because the file lives
        // in the target, and the boolean result is ignored.
        if (SystemUtils.IS_OS_LINUX) {
            final File javawFile =
                    new File(new File(target, p$b.K("")), p$b.K(""));
            setExecutable(javawFile, true);
        }
    }

    /**
     * Reads the previous properties file from the update home directory and the new one from the
     * app home directory, each at a decoded relative path, and copies the values of the listed
     * keys into the new one.
     */
    private static void copyConfig(final es.zensavia.transport.updater.a.UpdaterEnvironment request) throws ConfigurationException {
        LOG.debug(p$b.K(""));
        final File originVersionFolder = request.getUpdateHomeDir();
        final File originVersionConf =
                new File(originVersionFolder, p$b.K(""));
        final File originVersionConfFile =
                new File(originVersionConf, p$b.K(""));
        // The File constructor reads the file when it exists and throws ConfigurationException on
        // a load failure, which makes perform return false.
        final PropertiesConfiguration originVersionProps =
                new PropertiesConfiguration(originVersionConfFile);

        final File newVersionFolder = request.getAppHomeDir();
        final File newVersionConf =
                new File(newVersionFolder, p$b.K(""));
        final File newVersionConfFile =
                new File(newVersionConf, p$b.K(""));
        final PropertiesConfiguration newVersionProps =
                new PropertiesConfiguration(newVersionConfFile);

        // For example, if the old file sets one listed key and lacks the other seven, only that
        // one value replaces the new file's value; the seven keep whatever the new version
        // shipped.
        for (final String key : CONFIG_KEYS) {
            if (originVersionProps.containsKey(key)) {
                // getString reads the old value as text, so the entry is stored in the new file as
                // a string property.
                newVersionProps.setProperty(key, originVersionProps.getString(key));
            }
        }
        // save writes back to the file the configuration was loaded from; without it the copied
        // keys would exist only in memory.
        newVersionProps.save();
        // absolutePathOf uses cell 17 and only feeds this debug message.
        LOG.debug(p$b.K(""), absolutePathOf(newVersionConfFile));
    }

    // -------------------------------------------------------------------------
    // Logging helper
    // -------------------------------------------------------------------------

    private static void log(final String message) {
        // Single funnel for progress messages, used by perform between stages.
        LOG.info(message);
    }

    // Bootstrap for the call sites below: decodes owner class, method name and descriptor
    // from the encoded data, keyed by the call-site name.
    private static Object Di(final MethodHandles.Lookup lookup, final String name, final MethodType type,
                             final String data) {
        int unused = 0;
        Object callSite = null;
        // state starts at 0, so the loop body runs once. It is set to 2 before any work, so a
        // caught exception fails the while test and the method ends in BootstrapMethodError
        // instead of retrying.
        int state = 0;
        Exception error = null;
        while (state == 0) {
            java.lang.invoke.MethodHandle target = null;
            try {
                state = 2;
                int hi = 0;
                int lo = 0;
                int w12 = 0;
                int w13 = 0;
                final int[] keys = new int[4];
                // The call-site name needs at least eight chars; a shorter one throws
                // ArrayIndexOutOfBoundsException, which the catch turns into the
                // BootstrapMethodError below.
                final char[] chars = name.toCharArray();
                // Each key packs two chars, with the higher index in the upper 16 bits: for name
                // chars 'a' (0x61) and 'b' (0x62) at indices 0 and 1, keys[0] is 0x00620061.
                keys[0] = chars[1] << 16 | chars[0];
                keys[1] = chars[3] << 16 | chars[2];
                keys[2] = chars[5] << 16 | chars[4];
                keys[3] = chars[7] << 16 | chars[6];
                final char[] buffer = data.toCharArray();
                final int len = buffer.length;
                for (int i = 0; i < len; i++) {
                    // Every eighth char, starting with the first, the four state words advance
                    // through 48 mixing rounds that cycle through keys by r % 4, so each block of
                    // eight chars uses fresh values.
                    if ((i % 8) == 0) {
                        for (int r = 0; r <= 47; r++) {
                            lo += hi + ((hi << 6) ^ (hi >> 8)) + (keys[r % 4] + r);
                            hi += lo + ((lo << 6) ^ (lo >> 8)) + (keys[r % 4] + r);
                            w13 += w12 + ((w12 << 6) ^ (w12 >> 8)) + (keys[r % 4] + r);
                            w12 += w13 + ((w13 << 6) ^ (w13 >> 8)) + (keys[r % 4] + r);
                        }
                    }
                    // Positions 0 and 4 of each block take the upper half of hi, 1 and 5 the low
                    // bits of lo, 2 and 6 the upper half of w12, and 3 and 7 the low bits of w13;
                    // the cast to char keeps only 16 bits of each XOR.
                    switch (i % 8) {
                        case 0 -> buffer[i] = (char) (buffer[i] ^ (hi >> 16));
                        case 1 -> buffer[i] = (char) (buffer[i] ^ lo);
                        case 2 -> buffer[i] = (char) (buffer[i] ^ (w12 >> 16));
                        case 3 -> buffer[i] = (char) (buffer[i] ^ w13);
                        case 4 -> buffer[i] = (char) (buffer[i] ^ (hi >> 16));
                        case 5 -> buffer[i] = (char) (buffer[i] ^ lo);
                        case 6 -> buffer[i] = (char) (buffer[i] ^ (w12 >> 16));
                        case 7 -> buffer[i] = (char) (buffer[i] ^ w13);
                    }
                }
                // Layout of the decoded text: char 0 selects the lookup kind, char 1 is the length
                // of the owner class name starting at index 2, the char right after that name
                // gives the method name length, and the rest is the method descriptor.
                final Class<?> owner = Class.forName(new String(buffer, 2, buffer[1]));
                switch (buffer[0]) {
                    // A first char of 184 resolves a static method; any other value resolves a
                    // virtual one, whose handle takes the receiver as its first parameter.
                    case 184:
                        // Example: with buffer[1] = 5 the owner name spans indices 2 to 6 and the
                        // method name length sits at index 7. If that length is 3, the name spans
                        // 8 to 10 and the descriptor runs from 11 to the end.
                        target = lookup.findStatic(owner, new String(buffer, buffer[1] + 3, buffer[buffer[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(buffer,
                                        buffer[1] + buffer[buffer[1] + 2] + 3,
                                        buffer.length - (buffer[1] + buffer[buffer[1] + 2] + 3)),
                                        InitialInstaller.class.getClassLoader()));
                        break;
                    default:
                        target = lookup.findVirtual(owner, new String(buffer, buffer[1] + 3, buffer[buffer[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(buffer,
                                        buffer[1] + buffer[buffer[1] + 2] + 3,
                                        buffer.length - (buffer[1] + buffer[buffer[1] + 2] + 3)),
                                        InitialInstaller.class.getClassLoader()));
                        break;
                }
                // asType adapts the handle to the call site's declared type, for example casting
                // an Object parameter to File, so the forwarding methods can pass Object
                // arguments. An incompatible shape throws and ends in BootstrapMethodError.
                target = target.asType(type);
            } catch (final Exception ex) {
                error = ex;
                continue;
            }
            // A ConstantCallSite keeps its target for good, which fits the one-time caching in
            // Linkage.
            return new ConstantCallSite(target);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Forwarding pattern shared by the methods below: read the cell, and if it is empty, build a
     * call site by invoking the bootstrap handle with this lookup, a name, the wanted MethodType
     * and a data string, then store it. Later calls reuse the cell.
     */
    private static boolean isPresent(final Object auditName) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site checks that the bootstrap returned a CallSite whose target type
                // equals objectToBoolean(), so the invokeExact below matches exactly.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToBoolean(), ""), null);
            } catch (final LinkageError error) {
                // A failed link is cached too, so every later call rethrows the same LinkageError
                // from get() without retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types of the call to match the target exactly (Object
            // in, boolean out), hence the Object parameter and the cast to primitive boolean.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(auditName);
        } catch (final Throwable thrown) {
            // pass rethrows the original Throwable unchanged, checked or not; the throw keyword
            // only tells the compiler this path ends.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle itself, shared by all other cells, so the reflective
     * lookup happens once.
     */
    private static MethodHandle bootstrapHandle() {
        final int index = 1;
        Linkage linked = Linkage.cells.get(index);
        if (linked == null) {
            try {
                // Looks up a static method of this class with the four-argument bootstrap type;
                // MethodHandles.lookup() here has this class's private access.
                final MethodHandle resolved = MethodHandles.lookup().findStatic(InitialInstaller.class, "",
                bootstrapType());
                linked = Linkage.keep(index, resolved, null);
            } catch (final ReflectiveOperationException error) {
                // failure() converts reflective exceptions to the matching LinkageError subtype,
                // so the cache holds only errors.
                linked = Linkage.keep(index, null, Linkage.failure(error));
            } catch (final LinkageError error) {
                linked = Linkage.keep(index, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same parameter list as Di (Lookup, String, MethodType, String), returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class,
                String.class,
        };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type for cells 0 and 12: one Object in, boolean out.
     */
    private static MethodType objectToBoolean() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 2, used once, on the downloader in perform.
     */
    private static void execute(final Object level) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToVoid(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(level);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type for cells 2 and 5.
     */
    private static MethodType objectToVoid() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3, called before finish in the daemon branch; the two share a type but not a cell, so
     * each links its own target.
     */
    private static void prepare() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsToVoid(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type for cells 3 and 4.
     */
    private static MethodType noArgsToVoid() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    private static void finish() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsToVoid(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5, reached only in the non-daemon branch, with the whole request as its argument.
     */
    private static void apply(final Object request) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToVoid(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(request);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6: turns the success-message builder into the logged String.
     */
    private static String describe(final Object context) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type for cells 6, 8, 10, 14, 15 and 17.
     */
    private static MethodType objectToString() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 7, builder first and text second; its target must return a StringBuilder so perform can
     * pass the result on to describe.
     */
    private static StringBuilder appendTo(final Object builder, final Object text) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        twoObjectsToBuilder(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type for cells 7 and 9.
     */
    private static MethodType twoObjectsToBuilder() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 8: the failure-path counterpart of describe.
     */
    private static String describeError(final Object failure) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(failure);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9, kept apart from cell 7, so the success and failure messages link independently.
     */
    private static StringBuilder appendErrorTo(final Object builder, final Object text) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        twoObjectsToBuilder(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10: receives the caught exception and yields the text placed into the failure message.
     */
    private static String errorText(final Object ex) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(ex);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11: copyFiles iterates the returned array directly.
     */
    private static File[] listFiles(final Object collection) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToFiles(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (File[]) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The only type here that returns File[].
     */
    private static MethodType objectToFiles() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(File[].class, parameters);
    }

    /**
     * Cell 12 shares objectToBoolean with cell 0 but links its own target.
     */
    private static boolean isDirectory(final Object timeout) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToBoolean(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(timeout);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13: copyFiles passes the entry name first and a decoded text second.
     */
    private static boolean matches(final Object candidate1, final Object candidate2) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        twoObjectsToBoolean(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(candidate1, candidate2);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType twoObjectsToBoolean() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 14: yields the entry name that copyFiles hands to matches.
     */
    private static String nameOf(final Object fileName) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(fileName);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15: its result feeds only the debug message naming the chosen source.
     */
    private static String pathOf(final Object source) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16: the flag is passed as a primitive boolean, matching objectAndBooleanToBoolean
     * exactly.
     */
    private static boolean setExecutable(final Object maxWait, final boolean id) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectAndBooleanToBoolean(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(maxWait, id);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectAndBooleanToBoolean() {
        Class<?>[] parameters = { Object.class, boolean.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 17, the last of the 18; a new call site needs a new index and a larger cells array.
     */
    private static String absolutePathOf(final Object dstFile) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(dstFile);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site, or the linkage error it failed with, once per cell.
    private static final class Linkage {
        /**
         * Eighteen slots, indices 0 to 17, one per forwarding method plus cell 1 for the bootstrap
         * handle; an index of 18 or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet from null lets the first thread that finishes linking win. A thread
            // that lost the race discards its result and returns the winner's entry, so all
            // callers share one call site per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A stored failure is thrown on each access, so linking is attempted only once per
                // cell.
                throw error;
            }
            return value;
        }

        static Object site(final MethodHandle handle, final Object... args) {
            try {
                // args are the lookup, name, MethodType and data, so args[2] is the expected type
                // compared below.
                final Object value = handle.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a site whose target type differs from the requested MethodType, since
                // invokeExact in the callers would fail on it.
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. Its result goes through an identity handle for the class in args[2], and
         * invoke casts the result to that class or throws.
         */
        static Object constant(final MethodHandle handle, final Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is reused as is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Defaults to IncompatibleClassChangeError; the checks below replace it by exception
            // type, so a NoSuchMethodException becomes a NoSuchMethodError with the same message.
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
            // The cause points at the deeper cause when present, otherwise at the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased, so any Throwable, checked ones included, is thrown as
         * is. The RuntimeException return type is never produced and only lets callers write throw
         * pass(...).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
