/*
 * Chooses which of two PKCS#11 library files in a core directory to use, records the chosen
 * absolute paths in a UTF-8 properties file, then starts the updater, monitoring and transport
 * installers in that order and runs one final step. When both library files are present, each is
 * loaded through PKCS11JNI and asked for a named slot, and those results decide between them. Most
 * file, path and string calls go through small static wrappers, each fetching a method handle from
 * its own cell of Linkage.cells, linked once by mf and reused afterwards. Three flags record which
 * installers started, so a caught failure stops only those.
 */
package es.zensavia.transport.updater.installer.app;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.transporter.pki.jni.PKCS11JNI;

/**
 * Selects the PKCS#11 library to use, stores its paths in the application configuration
 * and runs the installation steps.
 */
public final class SilentServiceInstall {

    private static final Logger log = LoggerFactory.getLogger(ServiceInstallWorker.class);

    private String primaryName;
    private String secondaryName;

    /**
     * Static, so every instance shares it, and a() reassigns it on each run. Its absolute path is
     * what the two-file branch hands to slotIndex.
     */
    private static File primaryFile;

    /**
     * Shared across instances like primaryFile. When it exists, a() copies it to backupFileName in
     * the same directory.
     */
    private static File secondaryFile;

    /**
     * Name of the first library file looked for in the core directory.
     */
    private String primaryFileName = l$c.P("");

    /**
     * Name of the second library file looked for in the core directory. When it exists it is
     * copied, and a() records the copy rather than this name.
     */
    private String secondaryFileName = l$c.P("");

    /**
     * Name given to that copy, which sits beside the secondary file in the same parent directory.
     */
    private String backupFileName = l$c.P("");

    /**
     * Written to two extra configuration keys, but only when secondaryName matches a fixed text.
     */
    private String fallbackValue = l$c.P("");

    /**
     * The installer instances are created inside a() just before each is started, so they stay
     * null until then.
     */
    private TransportInstaller transportInstaller;

    private UpdaterInstaller updaterInstaller;

    private MonitoringDaemonInstaller monitoringInstaller;

    /**
     * Created and run only after all three installers have started.
     */
    private a aStep;

    /**
     * Each flag turns true only after its installer's start call returns. The catch block in a()
     * reads them to choose which stop calls to make.
     */
    private boolean transportInstalled;
    private boolean updaterInstalled;
    private boolean monitoringInstalled;

    /**
     * Runs the whole install in four stages: pick the core directory, pick the library pair, write
     * the configuration, then start the installers. InstallStepException, IOException and
     * ConfigurationException are caught, logged and followed by stop calls, after which a()
     * returns normally. IllegalStateException from the selection checks, and any other unchecked
     * exception, is not caught here. It leaves a() before the configuration is written.
     */
    public final void a() {

        try {

            // The text from this first system-property lookup is the base for both candidate core
            // directories.
            String baseProperty = systemProperty(l$c.P(""));
            final String path = resolvePath(baseProperty,
                    new String[]{l$c.P("")}).toString();
            File rootFile = new File(path);
            // Only a directory is accepted as the first candidate. A missing path or a plain file
            // falls through to the second candidate, which is taken as is.
            boolean rootDirectory = isDirectory(rootFile);
            String corePath;

            if (!rootDirectory) {
                corePath = resolvePath2(baseProperty,
                        new String[]{l$c.P("")}).toString();
            } else {
                corePath = path;
            }
            // standardSecontFile and cryptoProName name the pair used when exactly one library
            // file exists. nOfFiles ends at 0, 1 or 2.
            String standardSecontFile = l$c.P("");
            String cryptoProName = l$c.P("");
            int nOfFiles = 0;
            primaryFile = new File(corePath, primaryFileName);
            if (exists(primaryFile)) {
                log.info(l$c.P(""), (getName(primaryFile)));
                // If only this file exists, its name is the one resolved as primaryName in the
                // single-file branch below.
                standardSecontFile = primaryFileName;
                cryptoProName = l$c.P("");
                nOfFiles++;
            }

            secondaryFile = new File(corePath, secondaryFileName);
            if (exists2(secondaryFile)) {
                log.info(l$c.P(""), getName2(secondaryFile));
                log.debug(l$c.P(""), secondaryFileName);
                // The secondary file is copied into its own directory before any choice is made.
                // FileUtils.copyFile replaces an existing copy, and a copy failure throws
                // IOException, which the catch at the end handles.
                File bkSecondaryFile = new File(getParentFile(secondaryFile), backupFileName);
                FileUtils.copyFile(secondaryFile, bkSecondaryFile);
                log.debug(l$c.P(""), (absolutePath(bkSecondaryFile)));
                // These assignments come after the primary branch, so when both files exist they
                // overwrite it. They only matter when nOfFiles is 1, where they name whichever
                // file was found; for the secondary file that is the backup copy.
                standardSecontFile = backupFileName;
                cryptoProName = l$c.P("");
                nOfFiles++;
            }

            // With no library file at all, the exception leaves a() without touching the
            // configuration.
            if (nOfFiles == 0) {
                throw new IllegalStateException(l$c.P(""));
            } else if (nOfFiles == 1) {
                File standardSecond = resolvePath3(corePath, new String[]{standardSecontFile}).toFile();
                if (!exists3(standardSecond)) {
                    throw new IllegalStateException(toText(appendText(appendText2(new StringBuilder(l$c.P("")),
                            (absolutePath2(standardSecond))), l$c.P(""))));
                } else {
                    primaryName = absolutePath3(standardSecond);
                }
                // The second file of the pair comes from cryptoProName, which was set alongside
                // whichever library was found.
                File jrePrimaryFile = resolvePath4(corePath, new String[]{cryptoProName}).toFile();
                if (!exists4(jrePrimaryFile)) {
                    throw new IllegalStateException(toText2(appendText3(appendText4(new StringBuilder(l$c.P("")),
                            (absolutePath4(jrePrimaryFile))), l$c.P(""))));
                } else {
                    secondaryName = absolutePath5(jrePrimaryFile);
                }
            }

            // Runs only when both files were found, separately from the chain above, and decides
            // by slot lookup which pair wins.
            if (nOfFiles > 1) {
                // Each probe loads the library itself, and a negative result means no slot was
                // found under the given name. Example: cryptoTokenId 0 with bkTokenId -1 takes the
                // second branch below, while -1 with -1 throws.
                int cryptoTokenId = slotIndex(absolutePath6(primaryFile), l$c.P(""));
                int bkTokenId = slotIndex(absolutePath7(secondaryFile), l$c.P(""));

                String fileToUse = "";
                // There are four outcomes: both found, primary only, backup only, neither. Only
                // the last throws here.
                if (cryptoTokenId >= 0 && bkTokenId >= 0) {
                    fileToUse = "";
                } else if (cryptoTokenId >= 0) {
                    fileToUse = l$c.P("");
                } else if (bkTokenId >= 0) {
                    fileToUse = l$c.P("");
                } else {
                    throw new IllegalStateException(l$c.P(""));
                }

                // The value in fileToUse picks one of two pairs. The first uses primaryFileName
                // under corePath; the second uses backupFileName, the copy made above.
                if (equalsText(l$c.P(""), fileToUse)) {
                    File primary = resolvePath5(corePath, new String[]{primaryFileName}).toFile();
                    if (!exists5(primary)) {
                        throw new IllegalStateException(toText3(appendText5(appendText6(
                                new StringBuilder(l$c.P("")),
                            (absolutePath8(primary))), l$c.P(""))));
                    } else {
                        primaryName = absolutePath9(primary);
                    }

                    // Partner file for the primary library; like the library, it must exist under
                    // corePath.
                    File secondary = resolvePath6(corePath, new String[]{l$c.P("")}).toFile();
                    if (!exists6(secondary)) {
                        throw new IllegalStateException(toText4(appendText7(appendText8(new StringBuilder(l$c.P("")),
                            (absolutePath10(secondary))), l$c.P(""))));
                    } else {
                        secondaryName = absolutePath11(secondary);
                    }
                } else if (equalsText2(l$c.P(""), fileToUse)) {
                    File primary = resolvePath7(corePath, new String[]{backupFileName}).toFile();
                    if (!exists7(primary)) {
                        throw new IllegalStateException(toText5(appendText9(appendText10(new StringBuilder(l$c.P("")),
                                (absolutePath12(primary))), l$c.P(""))));
                    } else {
                        primaryName = absolutePath13(primary);
                    }

                    // Partner file for the backup pair, checked the same way.
                    File secondary = resolvePath8(corePath, new String[]{l$c.P("")}).toFile();
                    if (!exists8(secondary)) {
                        throw new IllegalStateException(toText6(appendText11(appendText12(
                                new StringBuilder(l$c.P("")),
                            (absolutePath14(secondary))), l$c.P(""))));
                    } else {
                        secondaryName = absolutePath15(secondary);
                    }
                } else {
                    // A fileToUse value matching neither text is logged and rejected.
                    log.error(l$c.P(""));
                    throw new IllegalStateException(l$c.P(""));
                }

            }


            // A second system property gives the base for jreDirectory, the directory in which the
            // chosen names are resolved.
            String homeProperty = systemProperty2(l$c.P(""));
            String javaHome = resolvePath9(homeProperty,
                    new String[]{l$c.P("")}).toString();
            File jreDirectory = toFile(new File(javaHome));
            // If the first candidate does not exist, the second candidate is used without a
            // further check.
            if (!exists9(jreDirectory)) {
                javaHome = resolvePath10(homeProperty,
                        new String[]{l$c.P("")}).toString();
                jreDirectory = toFile2(new File(javaHome));
            }

            // Both recorded values are built by resolvePath11 and resolvePath12 from the text of
            // jreDirectory and the names chosen above.
            String absolutePrimaryFile = resolvePath11(toText7(jreDirectory), new String[]{primaryName}).toString();

            String absoluteSecondaryFile = resolvePath12(toText8(jreDirectory), new String[]{secondaryName}).toString();


            // The configuration path comes from a third system property plus two fixed segments.
            // It is read and later written as UTF-8 through newReader and newWriter.
            PropertiesConfiguration configuration = new PropertiesConfiguration();
            Path cfApp = resolvePath13(systemProperty3(l$c.P("")),
                    new String[]{l$c.P(""), l$c.P("")});
            configuration.load(newReader(cfApp, StandardCharsets.UTF_8));

            // These two keys always receive the chosen paths, replacing any values that were
            // loaded.
            configuration.setProperty(l$c.P(""), absolutePrimaryFile);
            configuration.setProperty(l$c.P(""), absoluteSecondaryFile);

            // The extra keys are written only when secondaryName equals the fixed text; otherwise
            // they keep whatever the file held.
            if (equalsText3(secondaryName, l$c.P(""))) {
                configuration.setProperty(l$c.P(""), fallbackValue);
                configuration.setProperty(l$c.P(""), fallbackValue);
            }

            // Saving writes back to the same path the configuration was loaded from, with an empty
            // options array.
            configuration.save(newWriter(cfApp, StandardCharsets.UTF_8, new OpenOption[0]));

            // Built and initialized before any installer starts.
            c setup = createC();
            initialize(setup);

            // Order matters for cleanup. Each flag is set right after its start call returns, so
            // an installer whose start throws keeps a false flag and is not stopped.
            updaterInstaller = new UpdaterInstaller();
            start(updaterInstaller, new String[0]);
            updaterInstalled = true;
            monitoringInstaller = new MonitoringDaemonInstaller();
            start2(monitoringInstaller, new String[0]);
            monitoringInstalled = true;
            transportInstaller = new TransportInstaller();
            start3(transportInstaller, new String[0]);
            transportInstalled = true;

            // Runs only after all three installers started, so a failure here still triggers stops
            // for all three.
            aStep = new a();
            execute(aStep);
            log.info(l$c.P(""));


        } catch (InstallStepException | IOException | ConfigurationException iE) {

            // The stop order is updater, transport, monitoring, which differs from the start
            // order. Each stop call is static and takes no argument. Because a() then returns
            // normally, callers learn of the failure only through this log entry.
            log.error(l$c.P(""), iE);
            if (updaterInstalled) {
                stopNStep();
            }
            if (transportInstalled) {
                stopKStep();
            }
            if (monitoringInstalled) {
                stopIStep();
            }
            return;
        }

    }


    /**
     * Returns the slot the PKCS#11 library finds for the given name; negative when there is none.
     */
    private static int slotIndex(String slotPrimaryFileAbsolute, String slotName) {
        // Each probe creates its own PKCS11JNI instance on the given path and calls cFinalize
        // before returning. The two probes in a() therefore do not share an instance.
        PKCS11JNI jni = new PKCS11JNI(slotPrimaryFileAbsolute);
        int tokenId = jni.findSlot(slotName);
        jni.cFinalize();
        // Logs the path, the name and the boxed slot value; box goes through cell 81.
        log.debug(g$c.K(""), new Object[]{slotPrimaryFileAbsolute, slotName, box(tokenId)});
        return tokenId;
    }

    /**
     * Bootstrap for the call sites below: decodes owner class, member name and descriptor
     * from the site info, keyed by the site name.
     */
    private static Object mf(MethodHandles.Lookup caller, String name, MethodType type, String info) {
        // The body runs once. state becomes 2 before any work, so any exception inside the try
        // leaves the loop at the next test and ends in BootstrapMethodError, not a retry.
        int state = 0;
        while (state == 0) {
            MethodHandle resolved;
            try {
                state = 2;
                int a = 0, b = 0, c = 0, d = 0;
                // The key is four ints packed from the first eight characters of name, two per
                // int, with the odd-indexed char in the high half. Name therefore needs at least
                // eight characters, or linking fails. Example: chars 0x41 and 0x42 give km[0] =
                // 0x42 << 16 | 0x41 = 0x00420041.
                int[] km = new int[4];
                char[] k = name.toCharArray();
                km[0] = k[1] << 16 | k[0];
                km[1] = k[3] << 16 | k[2];
                km[2] = k[5] << 16 | k[4];
                km[3] = k[7] << 16 | k[6];
                char[] data = info.toCharArray();
                // At every eighth character, the accumulators a, b, c and d advance through 48
                // mixing rounds, with int overflow wrapping silently. Each character is then
                // XORed, by its position modulo 8, with the high half of a or c, or with b or d.
                for (int i = 0, len = data.length; i < len; i++) {
                    if (i % 8 == 0) {
                        for (int j = 0; j <= 47; j++) {
                            b += a + (a << 6 ^ a >> 8) + (km[j % 4] + j);
                            a += b + (b << 6 ^ b >> 8) + (km[j % 4] + j);
                            d += c + (c << 6 ^ c >> 8) + (km[j % 4] + j);
                            c += d + (d << 6 ^ d >> 8) + (km[j % 4] + j);
                        }
                    }
                    switch (i % 8) {
                        case 0 -> data[i] = (char) (a >> 16 ^ data[i]);
                        case 1 -> data[i] = (char) (b ^ data[i]);
                        case 2 -> data[i] = (char) (c >> 16 ^ data[i]);
                        case 3 -> data[i] = (char) (d ^ data[i]);
                        case 4 -> data[i] = (char) (a >> 16 ^ data[i]);
                        case 5 -> data[i] = (char) (b ^ data[i]);
                        case 6 -> data[i] = (char) (c >> 16 ^ data[i]);
                        case 7 -> data[i] = (char) (d ^ data[i]);
                        default -> {
                        }
                    }
                }
                // Layout after the transformation: data[0] is a kind tag and data[1] the
                // class-name length, with the class name starting at index 2. Then comes one char
                // holding the member-name length, the member name, and the descriptor filling the
                // rest. Example: data[1] = 5 and data[7] = 3 put the class name at 2..6, the
                // member name at 8..10 and the descriptor from 11 to the end.
                Class<?> s = Class.forName(new String(data, 2, data[1]));
                // The single tag value in the first case resolves a static method; every other tag
                // resolves a virtual method on class s.
                MethodHandle m = switch (data[0]) {
                    case '\u00b8' ->
                            caller.findStatic(s, new String(data, data[1] + 3, data[data[1] + 2]),
                                    MethodType.fromMethodDescriptorString(new String(data,
                                            data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)),
                                            SilentServiceInstall.class.getClassLoader()));
                    default ->
                            caller.findVirtual(s, new String(data, data[1] + 3, data[data[1] + 2]),
                                    MethodType.fromMethodDescriptorString(new String(data,
                                            data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)),
                                            SilentServiceInstall.class.getClassLoader()));
                };
                // asType adapts the found method to the wrapper's exact type. An incompatible
                // shape throws, and that ends in BootstrapMethodError.
                resolved = m.asType(type);
            } catch (Exception e) {
                continue;
            }
            // A ConstantCallSite fixes the target, so each cell keeps one handle for the life of
            // the class.
            return new ConstantCallSite(resolved);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Links the call site kept in the given cell once and returns its target.
     */
    private static MethodHandle linkedTarget(int cell, String name, MethodType type, String info) {
        // Once a LinkageError is stored in a cell, Linkage.get rethrows it on every later call
        // instead of linking again. If two threads link the same cell at once, keep stores only
        // the first result and both threads use it.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), name, type, info), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    /**
     * Cell 1 holds the bootstrap handle itself, which is why no wrapper uses cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looks up the static bootstrap of this class with the four-parameter shape from
                // bootstrapType. A failed reflective lookup is turned into a LinkageError and
                // cached like other failures.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SilentServiceInstall.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Mirrors mf's parameters (Lookup, String, MethodType, String) and Object result, which
     * findStatic must match exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each type below must equal, parameter for parameter, the static types at its invokeExact
     * call. For example, resolvePath passes an Object and a String[] and casts the result to Path,
     * matching (Object, String[])Path. Any difference throws WrongMethodTypeException at the call.
     */
    private static MethodType pathOfType() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(Path.class, parameters);
    }

    /**
     * Used by the one-argument text wrappers: systemProperty, getName, absolutePath and toText.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Used by isDirectory and the exists wrappers.
     */
    private static MethodType booleanType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Used by getParentFile, toFile and toFile2.
     */
    private static MethodType fileType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(File.class, parameters);
    }

    /**
     * Used by the appendText wrappers, which take the builder as their first argument.
     */
    private static MethodType sbType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Used by the three equalsText wrappers.
     */
    private static MethodType booleanPairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType readerType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(BufferedReader.class, parameters);
    }

    /**
     * The third parameter is the OpenOption array, which a() passes as an empty array.
     */
    private static MethodType writerType() {
        Class<?>[] parameters = {Object.class, Object.class, OpenOption[].class};
        return MethodType.methodType(BufferedWriter.class, parameters);
    }

    /**
     * Used by initialize and execute.
     */
    private static MethodType voidType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * No parameters: createC gets nothing from its caller.
     */
    private static MethodType createCType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(c.class, parameters);
    }

    /**
     * Used by the three start wrappers; a() always passes an empty argument array.
     */
    private static MethodType voidArgsType() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Used by the three stop wrappers, which take no receiver or argument.
     */
    private static MethodType voidNoArgsType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * The only type with a primitive parameter: box takes the raw slot id and returns an Integer
     * for logging.
     */
    private static MethodType boxType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Every wrapper from here on follows one pattern: fetch the handle for a fixed cell through
     * linkedTarget, call it with invokeExact, and pass any throwable unchanged through
     * Linkage.pass. Each cell number belongs to one call, lies below the 82 slots of Linkage.cells
     * and skips cell 1. Reusing a number would return the handle already linked for another call.
     */
    private static Path resolvePath(Object base, String[] more) {
        try {
            return (Path) linkedTarget(0, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 2; its result is the base for the core directory candidates in a().
     */
    private static String systemProperty(Object value) {
        try {
            return (String) linkedTarget(2, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; decides whether the first core candidate is accepted.
     */
    private static boolean isDirectory(Object value) {
        try {
            return (boolean) linkedTarget(3, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; builds the fallback core directory from the same base as resolvePath.
     */
    private static Path resolvePath2(Object base, String[] more) {
        try {
            return (Path) linkedTarget(4, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; existence check on primaryFile that counts toward nOfFiles.
     */
    private static boolean exists(Object value) {
        try {
            return (boolean) linkedTarget(5, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; only supplies the primary file name for a log message.
     */
    private static String getName(Object value) {
        try {
            return (String) linkedTarget(6, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; existence check on secondaryFile, which also triggers the backup copy.
     */
    private static boolean exists2(Object value) {
        try {
            return (boolean) linkedTarget(7, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getName2(Object value) {
        try {
            return (String) linkedTarget(8, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; parent directory of the secondary file, where the copy is placed.
     */
    private static File getParentFile(Object value) {
        try {
            return (File) linkedTarget(9, "", fileType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; the logged path of the copy.
     */
    private static String absolutePath(Object value) {
        try {
            return (String) linkedTarget(10, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; existence check for the single-file primary candidate.
     */
    private static boolean exists3(Object value) {
        try {
            return (boolean) linkedTarget(11, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; resolves standardSecontFile under corePath.
     */
    private static Path resolvePath3(Object base, String[] more) {
        try {
            return (Path) linkedTarget(12, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; turns the builder into the exception message. Cells 20, 30, 37, 45 and 52 do the
     * same for the other messages.
     */
    private static String toText(Object value) {
        try {
            return (String) linkedTarget(13, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends the trailing text. Because the inner call runs first, appendText2 at cell 15 has
     * already appended the path.
     */
    private static StringBuilder appendText(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(14, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText2(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(15, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath2(Object value) {
        try {
            return (String) linkedTarget(16, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; the absolute path stored as primaryName in the single-file branch.
     */
    private static String absolutePath3(Object value) {
        try {
            return (String) linkedTarget(17, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean exists4(Object value) {
        try {
            return (boolean) linkedTarget(18, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; resolves cryptoProName under corePath.
     */
    private static Path resolvePath4(Object base, String[] more) {
        try {
            return (Path) linkedTarget(19, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toText2(Object value) {
        try {
            return (String) linkedTarget(20, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText3(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(21, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText4(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(22, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath4(Object value) {
        try {
            return (String) linkedTarget(23, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24; the absolute path stored as secondaryName in the single-file branch.
     */
    private static String absolutePath5(Object value) {
        try {
            return (String) linkedTarget(24, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 25 and 26 give the paths handed to slotIndex for the two probes.
     */
    private static String absolutePath6(Object value) {
        try {
            return (String) linkedTarget(25, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath7(Object value) {
        try {
            return (String) linkedTarget(26, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27; tests fileToUse against the first pair's text, which is passed as the first
     * argument.
     */
    private static boolean equalsText(Object left, Object right) {
        try {
            return (boolean) linkedTarget(27, "", booleanPairType(), "").invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean exists5(Object value) {
        try {
            return (boolean) linkedTarget(28, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29; resolves primaryFileName for the first pair.
     */
    private static Path resolvePath5(Object base, String[] more) {
        try {
            return (Path) linkedTarget(29, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toText3(Object value) {
        try {
            return (String) linkedTarget(30, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText5(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(31, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText6(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(32, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath8(Object value) {
        try {
            return (String) linkedTarget(33, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath9(Object value) {
        try {
            return (String) linkedTarget(34, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean exists6(Object value) {
        try {
            return (boolean) linkedTarget(35, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path resolvePath6(Object base, String[] more) {
        try {
            return (Path) linkedTarget(36, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toText4(Object value) {
        try {
            return (String) linkedTarget(37, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText7(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(38, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText8(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(39, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath10(Object value) {
        try {
            return (String) linkedTarget(40, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath11(Object value) {
        try {
            return (String) linkedTarget(41, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42; the test for the backup pair.
     */
    private static boolean equalsText2(Object left, Object right) {
        try {
            return (boolean) linkedTarget(42, "", booleanPairType(), "").invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean exists7(Object value) {
        try {
            return (boolean) linkedTarget(43, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44; resolves backupFileName for the backup pair.
     */
    private static Path resolvePath7(Object base, String[] more) {
        try {
            return (Path) linkedTarget(44, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toText5(Object value) {
        try {
            return (String) linkedTarget(45, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText9(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(46, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText10(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(47, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath12(Object value) {
        try {
            return (String) linkedTarget(48, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath13(Object value) {
        try {
            return (String) linkedTarget(49, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean exists8(Object value) {
        try {
            return (boolean) linkedTarget(50, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path resolvePath8(Object base, String[] more) {
        try {
            return (Path) linkedTarget(51, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toText6(Object value) {
        try {
            return (String) linkedTarget(52, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText11(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(53, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendText12(Object builder, Object value) {
        try {
            return (StringBuilder) linkedTarget(54, "", sbType(), "").invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath14(Object value) {
        try {
            return (String) linkedTarget(55, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String absolutePath15(Object value) {
        try {
            return (String) linkedTarget(56, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57; the first candidate for jreDirectory, built from the value of systemProperty2.
     */
    private static Path resolvePath9(Object base, String[] more) {
        try {
            return (Path) linkedTarget(57, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String systemProperty2(Object value) {
        try {
            return (String) linkedTarget(58, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59; the only check on jreDirectory, applied to the first candidate.
     */
    private static boolean exists9(Object value) {
        try {
            return (boolean) linkedTarget(59, "", booleanType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 60 and 62 pass each candidate through a File-to-File call before it is stored in
     * jreDirectory.
     */
    private static File toFile(Object value) {
        try {
            return (File) linkedTarget(60, "", fileType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path resolvePath10(Object base, String[] more) {
        try {
            return (Path) linkedTarget(61, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static File toFile2(Object value) {
        try {
            return (File) linkedTarget(62, "", fileType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 63 and 65 build the two recorded paths, taking the directory text from toText7 and
     * toText8.
     */
    private static Path resolvePath11(Object base, String[] more) {
        try {
            return (Path) linkedTarget(63, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toText7(Object value) {
        try {
            return (String) linkedTarget(64, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path resolvePath12(Object base, String[] more) {
        try {
            return (Path) linkedTarget(65, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toText8(Object value) {
        try {
            return (String) linkedTarget(66, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67; path of the properties file, from systemProperty3 plus two segments.
     */
    private static Path resolvePath13(Object base, String[] more) {
        try {
            return (Path) linkedTarget(67, "", pathOfType(), "").invokeExact(base, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String systemProperty3(Object value) {
        try {
            return (String) linkedTarget(68, "", stringType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69; reader over the properties file, opened with the charset passed by a().
     */
    private static BufferedReader newReader(Object file, Object charset) {
        try {
            return (BufferedReader) linkedTarget(69, "", readerType(), "").invokeExact(file, charset);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70; gates the two fallbackValue keys.
     */
    private static boolean equalsText3(Object left, Object right) {
        try {
            return (boolean) linkedTarget(70, "", booleanPairType(), "").invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71; writer to the same properties file.
     */
    private static BufferedWriter newWriter(Object file, Object charset, OpenOption[] options) {
        try {
            return (BufferedWriter) linkedTarget(71, "", writerType(), "").invokeExact(file, charset, options);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72; receives the object made by createC at cell 73.
     */
    private static void initialize(Object value) {
        try {
            linkedTarget(72, "", voidType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static c createC() {
        try {
            return (c) linkedTarget(73, "", createCType(), "").invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 74 to 76 start the updater, monitoring and transport installers, each called with the
     * installer as receiver.
     */
    private static void start(Object step, String[] args) {
        try {
            linkedTarget(74, "", voidArgsType(), "").invokeExact(step, args);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void start2(Object step, String[] args) {
        try {
            linkedTarget(75, "", voidArgsType(), "").invokeExact(step, args);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void start3(Object step, String[] args) {
        try {
            linkedTarget(76, "", voidArgsType(), "").invokeExact(step, args);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 77; runs aStep after all three installers.
     */
    private static void execute(Object value) {
        try {
            linkedTarget(77, "", voidType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 78 to 80 are the stop calls made in the catch block of a().
     */
    private static void stopNStep() {
        try {
            linkedTarget(78, "", voidNoArgsType(), "").invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void stopKStep() {
        try {
            linkedTarget(79, "", voidNoArgsType(), "").invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void stopIStep() {
        try {
            linkedTarget(80, "", voidNoArgsType(), "").invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Integer box(int value) {
        try {
            return (Integer) linkedTarget(81, "", boxType(), "").invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds a linked call site, bootstrap handle or the linkage error, one per cell.
     */
    private static final class Linkage {
        /**
         * There are 82 cells: 0 and 2 to 81 for the wrappers, and 1 for the bootstrap handle. Only
         * keep writes a cell, and only while it is empty.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(82);
        /**
         * value holds a CallSite for wrapper cells and a MethodHandle for cell 1. error is set
         * instead when linking failed.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only stores into an empty cell, so the first result wins. A losing caller
         * gets the winner's entry back from the re-read.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrowing the stored error makes a failed link fail the same way on every call, without
         * retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type, info) and accepts only a CallSite.
         * Errors pass through unchanged; any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // arguments[2] is the MethodType the wrapper will use with invokeExact, so the
                // linked target must have exactly that type.
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, invokes it, and
         * passes the result through an identity handle for the class in arguments[2], which casts
         * it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure onto a LinkageError. A LinkageError cause is returned as is.
         * Otherwise the default is IncompatibleClassChangeError, replaced by IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type. The new error's cause is the
         * original cause, or the exception itself when it has none.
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

        /**
         * The cast to T is unchecked and erased, so the throwable leaves unchanged, checked or
         * not, and the method never returns. The RuntimeException return type only lets callers
         * write throw Linkage.pass(thrown). This is how an IOException from newReader reaches the
         * catch in a().
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
