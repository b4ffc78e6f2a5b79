/*
 * Decides whether a check passes by reading settings from TransportConfig, testing a value read
 * from a configured path against a numeric threshold, and optionally inspecting one entry of a zip
 * file found in a computed directory. Each library operation goes through a private callSiteN
 * wrapper. On first use, the wrapper links through the bootstrap fM and caches the call site, or
 * the linkage error, in one slot of Linkage.cells. fM rebuilds an owner class, member name and
 * descriptor from an encoded char sequence, using a key taken from its second argument. a() is the
 * entry point: the first check on token routes it to verifyRemote, and otherwise it returns true.
 */
package es.zensavia.transport;

import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.util.f;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, so the Linkage slots and token are shared by all callers in the JVM and
 * are filled at most once each.
 */
public class n {

    private static final Logger log = LoggerFactory.getLogger(n.class);
    /**
     * Computed once during class initialisation through callSite0 with two strings from
     * n$Transport$2.I; a() tests it on every call without recomputing it.
     */
    private static final String token = callSite0(n$Transport$2.I(""),
            n$Transport$2.I(""));

    /**
     * Returns verifyRemote's result when callSite1 accepts token. Otherwise it logs at debug level
     * if callSite2 accepts token and returns true. A ConfigurationException from verifyRemote
     * propagates to the caller.
     */
    public static boolean a() throws ConfigurationException {
        if (callSite1(n$Transport$2.I(""), token)) {
            return verifyRemote();
        }
        if (callSite2(n$Transport$2.I(""), token)) {
            log.debug(n$Transport$2.I(""));
        }
        return true;
    }

    /**
     * Runs its checks in a fixed order and stops at the first that decides. A disabled flag
     * returns true; an unusable value or one below the threshold returns false; otherwise the jar
     * scan decides. An IOException anywhere in the try is logged and turned into false instead of
     * propagating.
     */
    private static boolean verifyRemote() throws ConfigurationException {
        try {
            log.info(n$Transport$2.I(""));

            TransportConfig conf = TransportConfig.getInstance();
            // The path setting has its own default, and the raw string is passed through f.a
            // before it is logged and used.
            String licensePath = f.a(conf.getString(n$Transport$2.I(""),
                    n$Transport$2.I("")));
            log.info(n$Transport$2.I(""),
                    licensePath);

            // When this boolean setting is false, all remaining checks are skipped and the method
            // reports success; the default comes from callSite3 applied to Boolean.TRUE.
            if (!conf.getBoolean(n$Transport$2.I(""), callSite3(Boolean.TRUE))) {
                log.debug(n$Transport$2.I(""));
                return true;
            }

            log.debug(n$Transport$2.I(""));

            // Obtains the string to test from licensePath through callSite4 with the int argument
            // 6; an IOException raised here lands in the catch below.
            String codeInLicense = callSite4(licensePath, 6);
            // StringUtils.isNumeric fails for null and for any non-digit character, so a value
            // such as "12a" is rejected here; callSite5 with an empty string can reject it as
            // well.
            if (!StringUtils.isNumeric(codeInLicense) || callSite5(codeInLicense, "")) {
                log.warn(n$Transport$2.I(""));
                return false;
            }

            // The threshold defaults to 120 when the setting is absent.
            int verificationSeconds = conf.getInt(n$Transport$2.I(""), 120);
            int verificationCode = callSite6(codeInLicense);
            // The parsed value must be at least the threshold: with the default 120, a value of
            // 119 returns false while 120 continues to the scan.
            if (verificationCode < verificationSeconds) {
                log.warn(n$Transport$2.I(""));
                return false;
            }

            // The default for the scan flag comes from callSite7 applied to Boolean.TRUE.
            boolean scanJarsForReverseConnection = conf.getBoolean(n$Transport$2.I(""),
                    callSite7(Boolean.TRUE));
            // Short-circuit evaluation means verifyReverseConnection runs only when scanning is
            // enabled; with scanning off this returns true without touching the file system.
            if (!scanJarsForReverseConnection
                    || verifyReverseConnection()
            ) {
                return true;
            }

            // Reached only when scanning is enabled and verifyReverseConnection returned false.
            log.warn(n$Transport$2.I(""));
            return false;
        } catch (IOException ioe) {

            // The error is logged with its stack trace, followed by two informational lines, and
            // the check fails.
            log.error(n$Transport$2.I(""), ioe);
            log.info(n$Transport$2.I(""));
            log.info(n$Transport$2.I(""),
                    n$Transport$2.I("")
            );
            return false;
        }
    }

    /**
     * Builds a directory path, walks its listing, and stops at the first file that passes the
     * callSite13 test. That file is opened as a zip, one named entry is read as text, and the
     * result is false when callSite21 matches the text, true otherwise. Only that first matching
     * file is inspected; when none matches, the method warns and returns false.
     */
    private static boolean verifyReverseConnection() {
        try {
            try {
                File baseFile;
                // Takes a string from Service$l$a.G through callSite12, wraps it in a File and
                // passes that through callSite11, turns the result into a string with callSite10,
                // and resolves it with two more segments through callSite9 before converting the
                // Path back to a File.
                File jarDirectory = callSite9(
                        callSite10(
                                baseFile = callSite11(new File(
                                        callSite12(Service$l$a.G(""))))),
                        new String[]{Service$l$a.G(""),
                                Service$l$a.G("")}).toFile();
                // callSite8 yields the listing, which is cast to File[]; a null result would make
                // the loop throw NullPointerException, which the outer catch rethrows unchanged.
                File[] files = (File[]) callSite8(jarDirectory);

                for (File candidate : files) {

                    // Each candidate goes through callSite14, and that result is tested with
                    // callSite13 against a fixed string; the first candidate that passes ends the
                    // method whichever way its content test goes.
                    if (callSite13(callSite14(candidate),
                            Service$l$a.G(""))) {

                        ZipFile zipFile = new ZipFile(candidate);
                        // Looks up one named entry in the zip with callSite15, then opens its
                        // stream with callSite16.
                        ZipEntry ze = callSite15(zipFile, Service$l$a.G(""));
                        InputStream zis = callSite16(zipFile, ze);
                        // Remembers a read failure so that an error while closing the stream can
                        // be attached to it instead of replacing it.
                        Throwable primary = null;
                        String stringPayload;
                        // Reads the entry and releases the stream, keeping the first failure as primary
                        try {
                            try {
                                // Reads the entire entry into one string, using the platform
                                // default charset.
                                stringPayload = IOUtils.toString(zis);
                            } catch (Throwable readError) {
                                // Recording the read error before rethrowing lets the outer
                                // handler keep it as the error that finally propagates.
                                primary = readError;
                                throw readError;
                            }
                        } catch (Throwable failure) {
                            if (zis != null) {
                                // After a failed read, a failure while closing with callSite17 is
                                // handed to callSite18 together with the read error, and the read
                                // error is still the one rethrown below.
                                if (primary != null) {
                                    try {
                                        callSite17(zis);
                                    } catch (Throwable closeError) {
                                        callSite18(primary, closeError);
                                    }
                                } else {
                                    callSite19(zis);
                                }
                            }
                            throw failure;
                        }
                        // On a successful read the stream is closed through callSite20; an error
                        // there propagates directly because nothing is recorded as primary.
                        if (zis != null) {
                            callSite20(zis);
                        }

                        // The whole entry text is tested against a fixed string with callSite21; a
                        // match is logged together with the text and fails the check, and anything
                        // else passes it.
                        if (callSite21(
                                stringPayload,
                                Service$l$a.G(""))) {
                            log.error(Service$l$a.G(""),
                                    stringPayload);
                            return false;
                        }
                        return true;
                    }

                }
                // Reached only when no file in the listing passed the name test, which includes an
                // empty directory.
                log.warn(Service$l$a.G(""));
                return false;

            } catch (IOException e) {
                // An IOException from opening the zip, reading the entry or resolving the path is
                // logged and fails the check.
                log.error(Service$l$a.G(""), e);
                return false;
            }
        } catch (Throwable undeclared) {
            // Any other Throwable, checked ones included, is rethrown unchanged through
            // sneakyThrow, so callers can receive checked exceptions this method does not declare.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Bootstrap for the dynamic call sites: decodes the encoded member reference
     * with a key taken from the second argument and links it as a constant call site.
     */
    private static Object fM(Object lookup, Object keySource, Object type, Object encoded) {
        // attempted becomes 2 as the try starts, so after any exception the continue falls to a
        // false loop test and the method throws BootstrapMethodError. The body therefore runs
        // once.
        int attempted = 0;
        while (attempted == 0) {
            MethodHandle handle;
            try {
                attempted = 2;
                int mixA = 0;
                int mixB = 0;
                int mixC = 0;
                int mixD = 0;
                int[] key = new int[4];
                int keyTried = 0;
                char[] keyChars;
                // keySource may be a char[] or a String. The first pass tries the char[] cast; if
                // that throws ClassCastException, the second pass converts the String instead.
                while (true) {
                    if (keyTried != 0) {
                        keyChars = ((String) keySource).toCharArray();
                        break;
                    }
                    try {
                        keyTried = 2;
                        keyChars = (char[]) keySource;
                    } catch (Exception castError) {
                        continue;
                    }
                    break;
                }
                // Packs four 32-bit key words from the first eight chars, the higher-index char in
                // the high half; for example chars 0x0001 and 0x0002 give key[0] = 0x00020001. A
                // key shorter than eight chars throws ArrayIndexOutOfBoundsException, which ends
                // as BootstrapMethodError.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                int dataTried = 0;
                char[] data;
                // Same char[]-or-String handling as for the key; when encoded is already a char[],
                // it is decoded in place and the caller's array is overwritten.
                while (true) {
                    if (dataTried != 0) {
                        data = ((String) encoded).toCharArray();
                        break;
                    }
                    try {
                        dataTried += 2;
                        data = (char[]) encoded;
                    } catch (Exception castError) {
                        continue;
                    }
                    break;
                }
                int length = data.length;
                for (int index = 0; index < length; index++) {
                    // At the start of every block of eight chars, the four mixing words advance
                    // through 48 rounds, each adding key word round % 4 plus the round number. The
                    // words carry over between blocks, so each char's mask depends on its position
                    // and on all earlier blocks.
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            mixB += mixA + (mixA << 6 ^ mixA >> 8) + (key[round % 4] + round);
                            mixA += mixB + (mixB << 6 ^ mixB >> 8) + (key[round % 4] + round);
                            mixD += mixC + (mixC << 6 ^ mixC >> 8) + (key[round % 4] + round);
                            mixC += mixD + (mixD << 6 ^ mixD >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Positions 0, 2, 4 and 6 are masked with bits 16 to 31 of mixA or mixC;
                    // positions 1, 3, 5 and 7 use the low 16 bits of mixB or mixD that survive the
                    // char cast. Positions 4 to 7 reuse the words of positions 0 to 3.
                    switch (index % 8) {
                        case 0:
                            data[index] = (char) (mixA >> 16 ^ data[index]);
                            break;
                        case 1:
                            data[index] = (char) (mixB ^ data[index]);
                            break;
                        case 2:
                            data[index] = (char) (mixC >> 16 ^ data[index]);
                            break;
                        case 3:
                            data[index] = (char) (mixD ^ data[index]);
                            break;
                        case 4:
                            data[index] = (char) (mixA >> 16 ^ data[index]);
                            break;
                        case 5:
                            data[index] = (char) (mixB ^ data[index]);
                            break;
                        case 6:
                            data[index] = (char) (mixC >> 16 ^ data[index]);
                            break;
                        case 7:
                            data[index] = (char) (mixD ^ data[index]);
                            break;
                        default:
                            break;
                    }
                }
                // Layout: [kind][owner length][owner][name length][name][descriptor]
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle found;
                switch (data[0]) {
                    case '\u00b8':
                        found = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), n.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), n.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the type the call site requested, for example
                // by casting Object parameters to the member's real types; an impossible
                // conversion throws and becomes BootstrapMethodError.
                handle = found.asType((MethodType) type);
            } catch (Exception linkError) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Every callSiteN follows this pattern. It reads its slot and, on first use, links through
     * bootstrapHandle and Linkage.site with the site type, then stores the call site or the
     * LinkageError with keep. It finally calls the target with invokeExact, whose static argument
     * and return types must equal that site type exactly. This one uses slot 0 with
     * (Object,Object)String.
     */
    private static String callSite0(Object first, Object second) {
        Linkage linked = Linkage.cells.get(0);
        // Two threads may both link at once; keep retains whichever stored first, and both
        // continue with that entry.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // The failure is cached as well, so every later call on this slot rethrows the
                // same error from get without linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The String cast and the Object parameters give invokeExact the call type
            // (Object,Object)String; changing either would throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            // Exceptions from the target, checked ones included, pass through unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to the static bootstrap used by all 22 call sites; a reflective
     * lookup failure is converted to a LinkageError by Linkage.failure and cached like any other.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(n.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters returning Object, matching fM's signature, so the lookup in
     * bootstrapHandle can find it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Call type for slot 0.
     */
    private static MethodType siteType1() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 2, type (Object,Object)boolean; decides in a() whether verifyRemote runs.
     */
    private static boolean callSite1(Object first, Object second) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 2, 3, 6, 14 and 22.
     */
    private static MethodType siteType2() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 3, type (Object,Object)boolean; decides whether a() logs before returning true.
     */
    private static boolean callSite2(Object first, Object second) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 4, type (Object)boolean; gives the default for the first verifyRemote setting.
     */
    private static boolean callSite3(Object value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 4 and 8.
     */
    private static MethodType siteType3() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 5, type (Object,int)String; the int parameter keeps the 6 passed by verifyRemote
     * unboxed.
     */
    private static String callSite4(Object first, int second) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType4() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 6, type (Object,Object)boolean; its true result rejects the value in verifyRemote.
     */
    private static boolean callSite5(Object first, Object second) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(),
                        ""),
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

    /**
     * Slot 7, type (Object)int; turns the digit string into the value compared with the threshold.
     */
    private static int callSite6(Object value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType5() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 8, type (Object)boolean; gives the default for the scan flag.
     */
    private static boolean callSite7(Object value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9, type (Object)Object; the caller casts the result to File[].
     */
    private static Object callSite8(Object value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType6() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 10, type (Object,String[])Path; combines the base string with the two segments.
     */
    private static Path callSite9(Object first, String[] second) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType7() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(Path.class, parameters);
    }

    /**
     * Slot 11, type (Object)String.
     */
    private static String callSite10(Object value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 11, 13 and 15.
     */
    private static MethodType siteType8() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 12, type (Object)File; its result is the base file for the directory path.
     */
    private static File callSite11(Object value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType9() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(File.class, parameters);
    }

    /**
     * Slot 13, type (Object)String; supplies the string from which the base File is built.
     */
    private static String callSite12(Object value) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 14, type (Object,Object)boolean; selects which directory file is opened.
     */
    private static boolean callSite13(Object first, Object second) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 15, type (Object)String; applied to each candidate before the selection test.
     */
    private static String callSite14(Object value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 16, type (Object,Object)ZipEntry.
     */
    private static ZipEntry callSite15(Object first, Object second) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (ZipEntry) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType10() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(ZipEntry.class, parameters);
    }

    /**
     * Slot 17, type (Object,Object)InputStream.
     */
    private static InputStream callSite16(Object first, Object second) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType11() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    /**
     * Slot 18, type (Object)void; closes the stream after a failed read.
     */
    private static void callSite17(Object value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 18, 20 and 21.
     */
    private static MethodType siteType12() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 19, type (Object,Object)void; receives the read error and the close error together.
     */
    private static void callSite18(Object first, Object second) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType13() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 20, type (Object)void.
     */
    private static void callSite19(Object value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 21, type (Object)void; closes the stream after a successful read.
     */
    private static void callSite20(Object value) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 22, type (Object,Object)boolean; a true result fails verifyReverseConnection.
     */
    private static boolean callSite21(Object first, Object second) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Lazily linked call sites and handles, cached per cell together with any linkage failure.
     */
    private static final class Linkage {
        /**
         * Twenty-three slots: 0 for token, 1 for the bootstrap handle, and 2 to 22 for the
         * remaining call sites. compareAndSet in keep makes each slot written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
        final Object value;
        /**
         * When set, error takes precedence: get throws it and never returns value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes only if the slot is still empty and then rereads it, so a thread that lost the
         * race gets the winner's entry, value or error, rather than its own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Arguments are lookup, name, site type and one more string, passed positionally to fM.
         * The result must be a CallSite whose target type equals arguments[2]; otherwise the
         * ClassCastException or WrongMethodTypeException is wrapped in BootstrapMethodError, while
         * Errors pass through unwrapped.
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
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and any
         * other reflective failure maps to IncompatibleClassChangeError.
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
            // Chains the underlying cause when there is one, otherwise the reflective exception
            // itself, so the original stack trace stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
