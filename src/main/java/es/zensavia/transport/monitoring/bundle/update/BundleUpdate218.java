/*
 * Applies a bundle update: when a directory built from a root path is reported present, it
 * rewrites two values kept under a base directory, copies that directory into a backup under a
 * temporary location, sets a flag file in the copy and deletes the directory. Almost every
 * collaborator call goes through a private static helper that links a call site through bootstrap$
 * on first use, caches it in one slot of CallSiteLinkage.cells and calls its target with
 * invokeExact. The first linkage outcome stored in a slot, success or error, is what every later
 * call through that slot gets.
 */
package es.zensavia.transport.monitoring.bundle.update;

import es.zensavia.transport.monitoring.util.MonitoringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundleUpdate218 implements BundleUpdate
{
    public static final String WAYBILL_ME_8080 = BundleUpdate218Strings.decode("");
 
    public static final String WAYBILL_ME = BundleUpdate218Strings.decode("");
    
    private static final Logger logger = LoggerFactory.getLogger(BundleUpdate218.class);
    
    /**
     * Built while the instance is constructed, so a linkage failure in slot 0 is thrown from the
     * constructor; the object is passed as the first argument to the read and write helpers.
     */
    private final MonitoringUtil monitoringUtil = createMonitoringUtil();
    
    @Override
    public boolean update() throws IOException {
        // Returns true whenever doSomeUpdates completes; an IOException from the copy or delete
        // propagates out instead of producing false.
        doSomeUpdates();
        return true;
    }

    /**
     * Two independent passes over sibling files under one parent directory; each pass writes back
     * only when its check helper returns true, so a value that fails the check is left as it was.
     */
    private void replaceServerAddressesInProps() throws IOException
    {
        // Both files below are resolved against this one directory, so changing it moves both
        // passes.
        File ms_config = new File(baseDir(), BundleUpdate218Strings.decode(""));
        File web_addresses_cliid = new File(ms_config, BundleUpdate218Strings.decode(""));
        File web_addresses_cliip = new File(ms_config, BundleUpdate218Strings.decode(""));
        
        logger.debug(BundleUpdate218Strings.decode(""), BundleUpdate218Strings.decode(""), BundleUpdate218Strings.decode(""));

        // First pass: the value from the read helper is handed to the check helper, and the
        // rewritten value is produced by the replace helper from that same string.
        String webcliid = readProperty(monitoringUtil, web_addresses_cliid, BundleUpdate218Strings.decode(""));
        if (containsText(webcliid, BundleUpdate218Strings.decode("")))
        {
            String webcliid_out = replaceText(webcliid, BundleUpdate218Strings.decode(""), BundleUpdate218Strings.decode(""));
            // The write goes to the same file and key position as the read, with the replacement
            // result as the new value.
            writeProperty(monitoringUtil,web_addresses_cliid, BundleUpdate218Strings.decode(""), webcliid_out);
        }

        // Second pass uses its own helpers with separate cache slots (7 to 10), so linking or
        // failure in the first pass does not change this pass's call sites.
        String webcliip = readPropertyAgain(monitoringUtil, web_addresses_cliip, BundleUpdate218Strings.decode(""));
        if (containsTextAgain(webcliip, BundleUpdate218Strings.decode("")))
        {
            String webcliip_out = replaceTextAgain(webcliip, BundleUpdate218Strings.decode(""), BundleUpdate218Strings.decode(""));
            writePropertyAgain(monitoringUtil, web_addresses_cliip, BundleUpdate218Strings.decode(""), webcliip_out);
        }

    }
    
    /**
     * Order matters: the rewrite runs on the original directory, then the directory is copied, the
     * flag is set in the copy, and the original is deleted last.
     */
    private void doSomeUpdates() throws IOException
    {
        logger.debug(BundleUpdate218Strings.decode(""));

        // Built from the root path string returned by a helper; nothing below runs unless the
        // exists helper returns true for it.
        File lastUpdate = new File(rootDirectory(), BundleUpdate218Strings.decode(""));

        if (exists(lastUpdate))
        {
            logger.debug(BundleUpdate218Strings.decode(""));
            try
            {
                // An IOException here is only logged, so a failed rewrite still lets the backup,
                // flag and delete steps run; errors and unchecked exceptions are not caught.
                replaceServerAddressesInProps();
            }
            catch (IOException x)
            {
              logger.debug(BundleUpdate218Strings.decode(""), BundleUpdate218Strings.decode(""), BundleUpdate218Strings.decode(""));
            }

            logger.debug(BundleUpdate218Strings.decode(""));

            // The backup location is the File returned by resolveDir for the temporary directory,
            // joined with a fixed child name.
            File backup = new File(resolveDir(tempDir()), BundleUpdate218Strings.decode(""));
            // Copying before deleting means a failed copy throws before the delete, leaving the
            // source directory in place.
            FileUtils.copyDirectory(lastUpdate, backup);
            // The flag path is the backup's absolute path joined with a fixed segment and the
            // bundle name, converted from Path to File.
            File startFlag = joinPath(absolutePath(backup), new String[] { BundleUpdate218Strings.decode(""), bundleName() } ) .toFile();
            setFlag(startFlag, true);
            // Runs only after the copy and flag steps finished without throwing.
            FileUtils.deleteDirectory(lastUpdate);
        }
    }

    @Override
    public String getBuildNumber() {
        // Decoded on each call rather than cached in a field.
        return BundleUpdate218Strings.decode("");
    }
    
    // Decodes the encoded member reference and links it as a constant call site.
    private static Object bootstrap$(Object lookup, Object keyChars, Object type, Object encoded) {
        // Reads an eight-char key, applies a keystream to the encoded chars, parses the result
        // into class, member name and descriptor, looks the member up and adapts it to the
        // requested type; any exception along the way becomes a BootstrapMethodError with no
        // cause.
        MethodHandle handle;
        try {
            int a = 0;
            int b = 0;
            int c = 0;
            int d = 0;
            // Four 32-bit key words are packed from eight chars; fewer than eight key chars throw
            // an index exception, which the outer catch turns into BootstrapMethodError.
            int[] key = new int[4];
            char[] keyData;
            // A String argument fails the char[] cast and is converted instead; an argument that
            // is neither fails the String cast and ends in the outer catch.
            try {
                keyData = (char[]) keyChars;
            } catch (Exception notChars) {
                keyData = ((String) keyChars).toCharArray();
            }
            // Each word takes the odd char as its high half and the even char as its low half:
            // chars 0x0001 and 0x0002 give key[0] = 0x00020001.
            key[0] = keyData[1] << 16 | keyData[0];
            key[1] = keyData[3] << 16 | keyData[2];
            key[2] = keyData[5] << 16 | keyData[4];
            key[3] = keyData[7] << 16 | keyData[6];
            char[] data;
            try {
                // A char[] argument is used directly, so the XOR below changes that array in
                // place; a String is turned into a new array by toCharArray.
                data = (char[]) encoded;
            } catch (Exception notChars) {
                data = ((String) encoded).toCharArray();
            }
            int length = data.length;
            // State a, b, c and d starts at zero and is never reset, so each block of eight chars
            // depends on every block before it.
            for (int interferer = 0; interferer < length; interferer++) {
                if (interferer % 8 == 0) {
                    // At the start of every block of eight chars, 48 mixing rounds run, each using
                    // key[round % 4] plus the round number.
                    for (int round = 0; round <= 47; round++) {
                        b += a + (a << 6 ^ a >> 8) + (key[round % 4] + round);
                        a += b + (b << 6 ^ b >> 8) + (key[round % 4] + round);
                        d += c + (c << 6 ^ c >> 8) + (key[round % 4] + round);
                        c += d + (d << 6 ^ d >> 8) + (key[round % 4] + round);
                    }
                }
                // Positions 0 to 3 of a block use the high half of a, the low 16 bits of b, the
                // high half of c and the low 16 bits of d; positions 4 to 7 reuse the same four
                // values, because no rounds run between them.
                switch (interferer % 8) {
                    case 0: data[interferer] ^= (a >> 16); break;
                    case 1: data[interferer] ^= (b); break;
                    case 2: data[interferer] ^= (c >> 16); break;
                    case 3: data[interferer] ^= (d); break;
                    case 4: data[interferer] ^= (a >> 16); break;
                    case 5: data[interferer] ^= (b); break;
                    case 6: data[interferer] ^= (c >> 16); break;
                    case 7: data[interferer] ^= (d); break;
                    default: break;
                }
            }
            // Layout after the XOR: data[1] is the class name length, the name starts at index 2,
            // then a name-length char and the member name, then the descriptor to the end. With
            // data[1] = 5 and data[7] = 3, the class is chars 2 to 6, the member is chars 8 to 10
            // and the descriptor starts at 11.
            Class<?> clazz = Class.forName(new String(data, 2, data[1]));
            MethodHandle found;
            // One tag value in data[0] selects a static lookup; any other value falls through to a
            // virtual lookup, whose handle takes the receiver as its first parameter.
            switch (data[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) lookup).findStatic(clazz, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), BundleUpdate218.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup).findVirtual(clazz, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), BundleUpdate218.class.getClassLoader()));
                    break;
            }
            // Adapts the found handle to the caller's type, so the site type matches what linkSite
            // checks against.
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        // The target is fixed once linked; to change which member runs, a new call site has to be
        // linked, not this one retargeted.
        return new ConstantCallSite(handle);
    }

    private static MonitoringUtil createMonitoringUtil() {
        // Same pattern as every helper below: read the slot, link only if it is still empty, and
        // cache a LinkageError so later calls rethrow it without linking again.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, store keeps the first value and both threads
                // continue with that one.
                linked = CallSiteLinkage.store(0,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", monitoringUtilType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(0, null, ex);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to equal the site type exactly; changing
            // the cast or argument types here without changing monitoringUtilType throws
            // WrongMethodTypeException.
            return (MonitoringUtil) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle every other helper passes to linkSite, so a failure
        // here reaches all of them.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(1,
                        MethodHandles.lookup().findStatic(BundleUpdate218.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException ex) {
                // Reflective lookup failures are turned into the matching LinkageError so they can
                // be cached in the same way as linkage errors.
                linked = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(ex));
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(1, null, ex);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result, matching the declared signature of
        // bootstrap$.
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType monitoringUtilType() {
        // Type for slot 0: no parameters, returning MonitoringUtil.
        return MethodType.methodType(MonitoringUtil.class, new Class<?>[]{});
    }

    private static File baseDir() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(2,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", fileNoArgsType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(2, null, ex);
            }
        }
        try {
            // The File cast fixes the exact return type expected from the site built with
            // fileNoArgsType.
            return (File) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType fileNoArgsType() {
        return MethodType.methodType(File.class, new Class<?>[]{});
    }

    private static boolean containsText(Object o, Object o1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(3,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairBooleanType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(3, null, ex);
            }
        }
        try {
            // Arguments stay typed as Object and the result is cast to primitive boolean to match
            // objectPairBooleanType exactly.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(o, o1);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType objectPairBooleanType() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Object.class, Object.class});
    }

    private static String readProperty(Object o, Object o1, Object o2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(4,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectTripleStringType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(4, null, ex);
            }
        }
        try {
            // Shares objectTripleStringType with replaceText and the second-pass helpers, yet each
            // keeps its own slot, so each is linked separately.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o, o1, o2);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType objectTripleStringType() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class, Object.class, Object.class});
    }

    private static String replaceText(Object o, Object o1, Object o2) {
        // Slot indices must stay unique per helper; reusing one would return another site's
        // target.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(5,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectTripleStringType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(5, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o, o1, o2);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static void writeProperty(Object o, Object o1, Object o2, Object o3) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(6,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectQuadVoidType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(6, null, ex);
            }
        }
        // Void site: the call statement has no cast, so its symbolic return type is void, as
        // objectQuadVoidType requires.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, o1, o2, o3);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType objectQuadVoidType() {
        return MethodType.methodType(void.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class});
    }

    private static boolean containsTextAgain(Object o, Object o1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(7,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairBooleanType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(7, null, ex);
            }
        }
        try {
            // Mirrors containsText with slot 7 instead of 3.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(o, o1);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static String readPropertyAgain(Object o, Object o1, Object o2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(8,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectTripleStringType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(8, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o, o1, o2);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static String replaceTextAgain(Object o, Object o1, Object o2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(9,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectTripleStringType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(9, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o, o1, o2);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static void writePropertyAgain(Object o, Object o1, Object o2, Object o3) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(10,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectQuadVoidType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(10, null, ex);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, o1, o2, o3);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static boolean exists(Object o) {
        // Returns the site result unchanged; doSomeUpdates uses it as the only guard before any
        // file work.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(11,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectBooleanType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(11, null, ex);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType objectBooleanType() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Object.class});
    }

    private static String rootDirectory() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(12,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringNoArgsType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(12, null, ex);
            }
        }
        try {
            // Result is used as the parent path string for the directory checked in doSomeUpdates.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType stringNoArgsType() {
        return MethodType.methodType(String.class, new Class<?>[]{});
    }

    private static File resolveDir(Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(13,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectFileType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(13, null, ex);
            }
        }
        try {
            // Takes the temporary directory as Object and returns the File that the backup is
            // placed under.
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType objectFileType() {
        return MethodType.methodType(File.class, new Class<?>[]{Object.class});
    }

    private static File tempDir() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(14,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", fileNoArgsType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(14, null, ex);
            }
        }
        try {
            // Links through slot 14 with the same no-argument File type as baseDir, but as a
            // separate site.
            return (File) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    /**
     * The second parameter is a primitive boolean, so the site type uses boolean.class there
     * rather than Object; the returned boolean is ignored by doSomeUpdates.
     */
    private static boolean setFlag(Object o, boolean b) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(15,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectBooleanPrimitiveType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(15, null, ex);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(o, b);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType objectBooleanPrimitiveType() {
        // Must stay in step with setFlag's parameters, including the primitive boolean.
        return MethodType.methodType(boolean.class, new Class<?>[]{Object.class, boolean.class});
    }

    private static Path joinPath(Object o, String[] parts) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(16,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectStringArrayPathType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(16, null, ex);
            }
        }
        try {
            // The String[] parameter is passed as one array argument, matching String[].class in
            // the site type.
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(o, parts);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType objectStringArrayPathType() {
        return MethodType.methodType(Path.class, new Class<?>[]{Object.class, String[].class});
    }

    private static String absolutePath(Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(17,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectStringType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(17, null, ex);
            }
        }
        try {
            // Supplies the absolute path string that joinPath starts the flag path from.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    private static MethodType objectStringType() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class});
    }

    private static String bundleName() {
        // Slot 18 is the highest index the 19-slot cells array holds; a new helper needs the array
        // enlarged.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(18,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringNoArgsType(), ""),
                        null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.store(18, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thr) {
            throw CallSiteLinkage.rethrow(thr);
        }
    }

    // Holds the linked target or the linkage error of one call site, cached per site index.
    private static final class CallSiteLinkage {
        /**
         * One slot per call site, indices 0 to 18; an empty slot means that site has not been
         * linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(19);
        /**
         * Exactly one of value and error is used: get returns value only when error is null.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object o, LinkageError ex) {
            this.value = o;
            this.error = ex;
        }

        static CallSiteLinkage store(int pos, Object o, LinkageError ex) {
            // compareAndSet succeeds only while the slot is still empty, so a later store never
            // replaces an earlier one; the return value reads the slot back, so the caller gets
            // whichever linkage won.
            cells.compareAndSet(pos, null, new CallSiteLinkage(o, ex));
            return cells.get(pos);
        }

        /**
         * A cached failure is rethrown as the same error object on every call.
         */
        Object get() {
            if (error == null)
                return value;
            throw error;
        }

        static Object linkSite(MethodHandle handle, Object... os) {
            try {
                // Arguments are passed in order as lookup, name, type and extra data, so os[2] is
                // the requested MethodType.
                Object site = handle.invokeWithArguments(os);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                // Rejects a site whose target type differs from the requested one, before any
                // helper calls invokeExact on it.
                if (!((CallSite) site).getTarget().type().equals(os[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error err) {
                // Errors such as BootstrapMethodError pass through unchanged; any other throwable
                // is wrapped so callers only see errors.
                throw err;
            } catch (Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
        }

        static Object linkConstant(MethodHandle handle, Object... os) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) os[2]).invoke(handle.invokeWithArguments(os));
            } catch (Error err) {
                throw err;
            } catch (Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it is; otherwise the exception
            // type picks the error class, with IncompatibleClassChangeError as the default.
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                err = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                err = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                err = new NoSuchFieldError(ex.getMessage());
            // The new error's cause is the original cause if there is one, else the exception
            // itself: a NoSuchMethodException without a cause yields a NoSuchMethodError whose
            // cause is that exception.
            err.initCause(ex.getCause() == null ? ex : ex.getCause());
            return err;
        }

        /**
         * Throws the given throwable unchanged, checked or not, because the cast to T is erased;
         * the RuntimeException return type lets callers write throw rethrow(x), though it never
         * returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable raw) throws T {
            throw (T) raw;
        }
    }

}
