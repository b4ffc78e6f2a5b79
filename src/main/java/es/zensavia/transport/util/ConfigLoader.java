/*
 * Loads application settings from files under a directory and exposes them as a Properties object,
 * plus a start time computed from one setting. The load method opens a settings file as a UTF-8
 * reader and fills a fresh Properties from it. When the static keysEnabled switch is on, it then
 * builds a SecureProperties from key bytes and fills that from a second file, read through the
 * Base64 decoder, and publishes it instead. Every library call in the constructor and in load goes
 * through a dynamicCallN helper, which links its target once through the bootstrap fu, caches it
 * in a CallSiteLinker slot and invokes it. Callers construct the loader, optionally call
 * setFileName, then call load before reading properties, plainProperties or directory, all of
 * which stay null until then.
 */
package es.zensavia.transport.util;

import es.zensavia.transport.util.a.SecureProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.NoSuchPaddingException;

/**
 * One loaded state per instance: each call to load overwrites directory and plainProperties, and
 * overwrites properties only on the paths that reach its assignments.
 */
public final class ConfigLoader {
    private File directory;
    /**
     * Static and public, so changing it affects the next load of every instance; when false, load
     * stops after the settings file and properties is the same object as plainProperties.
     */
    public static boolean keysEnabled = true;
    /**
     * The set callers should use: the SecureProperties instance after a secured load, otherwise
     * the set read from the settings file.
     */
    private Properties properties;
    private Properties plainProperties;
    /**
     * Taken once in the constructor from the call site in slot 2; load passes it with the secured
     * file's stream to slot 14, which yields the stream the secured settings are read from.
     */
    private Base64.Decoder decoder;
    /**
     * Resolved in the constructor and replaceable through setFileName; load reads it only when
     * resolving the settings path, so a change after load has no effect until load runs again.
     */
    private String fileName;
    private String secretFileName;

    /**
     * Links the slot 0 and slot 2 call sites eagerly, so a linkage failure for either surfaces
     * here as the cached LinkageError rather than later inside load.
     */
    public ConfigLoader() {
        // The returned encoder is discarded; the call is kept for its effect of linking and
        // invoking the slot 0 site.
        dynamicCall0();
        decoder = dynamicCall1();
        fileName = c$HttpUtil.T("");
        secretFileName = c$HttpUtil.T("");
    }

    /**
     * Reads the settings file into plainProperties, then, if keysEnabled, fills and publishes
     * SecureProperties from the secured file; whatever is thrown on the way reaches the caller
     * unchanged through rethrow.
     */
    public void load() throws java.io.IOException {
        try {
            // The directory comes from the String returned by the slot 3 call and is stored on the
            // instance before any file is opened, so directory() is set even when the read that
            // follows fails.
            this.directory = new File(dynamicCall2(b$HttpUtil.j("")));
            // The path is one resolved segment below the directory, then the file name; for
            // example, a directory d, a segment s and a name n give the path d/s/n.
            Path propertiesPath = dynamicCall3(this.directory).resolve(b$HttpUtil.j("")).resolve(this.fileName);
            Properties fileProperties = new Properties();
            // The reader is opened with UTF-8 before the inner try, so a failure to open
            // propagates with nothing to close.
            BufferedReader reader = dynamicCall4(propertiesPath, StandardCharsets.UTF_8);
            // Records the failure of the read, so that a failure while closing is passed to the
            // slot 8 call along with it instead of replacing it.
            Throwable primary = null;
            try {
                try {
                    dynamicCall5(fileProperties, reader);
                } catch (Throwable thrown) {
                    primary = thrown;
                    // Rethrowing the same throwable sends it to the outer handler below, which
                    // closes the reader and then throws it again.
                    throw primary;
                }
            } catch (Throwable thrown) {
                if (reader != null) {
                    if (primary != null) {
                        try {
                            dynamicCall6(reader);
                        } catch (Throwable secondary) {
                            dynamicCall7(primary, secondary);
                        }
                    } else {
                        dynamicCall8(reader);
                    }
                }
                throw thrown;
            }
            // On success the reader is closed exactly once, outside the handler, and a failure to
            // close propagates as the result of load.
            if (reader != null) {
                dynamicCall9(reader);
            }
            // Stored before the secured step, so if that step fails, plainProperties already holds
            // the new file while properties keeps its previous value, which is null on a first
            // load.
            this.plainProperties = fileProperties;
            if (keysEnabled) {
                // The slot 11 call receives a resolved string and UTF-8 and returns Object; the
                // cast to byte[] throws ClassCastException if its target returns anything else.
                byte[] keyBytes = (byte[]) dynamicCall10(b$HttpUtil.j(""), StandardCharsets.UTF_8);
                try {
                    SecureProperties secureProperties = new SecureProperties(keyBytes);
                    // The secured path is built from the directory's String form, obtained through
                    // slot 13, and an array holding a segment and secretFileName, which slot 12
                    // joins into a Path.
                    Path securePath = dynamicCall11(dynamicCall12(this.directory),
                            new String[]{b$HttpUtil.j(""), this.secretFileName});
                    // The raw FileInputStream is wrapped through the slot 14 call together with
                    // the decoder, and the wrapped stream is the one read and closed below.
                    InputStream stream = dynamicCall13(this.decoder, new FileInputStream(securePath.toFile()));
                    Throwable streamPrimary = null;
                    try {
                        try {
                            // Fills secureProperties from the wrapped stream; closing follows the
                            // same record-then-rethrow handling as the settings reader above.
                            dynamicCall14(secureProperties, stream);
                        } catch (Throwable thrown) {
                            streamPrimary = thrown;
                            throw streamPrimary;
                        }
                    } catch (Throwable thrown) {
                        if (stream != null) {
                            if (streamPrimary != null) {
                                try {
                                    dynamicCall15(stream);
                                } catch (Throwable secondary) {
                                    dynamicCall16(streamPrimary, secondary);
                                }
                            } else {
                                dynamicCall17(stream);
                            }
                        }
                        throw thrown;
                    }
                    if (stream != null) {
                        dynamicCall18(stream);
                    }
                    // Published only after the stream has closed without error, so a failure while
                    // reading or closing leaves the previous properties in place.
                    this.properties = secureProperties;
                    // Returning here skips the fallback assignment below, so on the secured path
                    // properties never refers to the file-read set.
                    return;
                } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidKeySpecException | NoSuchPaddingException e) {
                    // Crypto setup failures become an IllegalStateException with the original
                    // exception as its cause, which the outer handler then rethrows as it is.
                    throw new IllegalStateException(b$HttpUtil.j(""), e);
                }
            }
            // Without the key switch the settings file as read holds the settings
            this.properties = fileProperties;
        } catch (Throwable undeclared) {
            // Rethrows any throwable without wrapping, so IOException, the IllegalStateException
            // above and errors all reach the caller with their own types.
            throw rethrow(undeclared);
        }
    }

    public File directory() {
        // Null until load has run at least to the point where the directory is computed.
        return this.directory;
    }

    public void setFileName(String fileName) {
        // Only the next load uses the new name; properties already loaded are not touched.
        this.fileName = fileName;
    }

    public Properties properties() {
        // Null until load completes a path that assigns it.
        return this.properties;
    }

    /** The settings file as read, before the secured settings replace it. */
    public Properties plainProperties() {
        return this.plainProperties;
    }

    /** Start of a scheduled task: now plus the minutes in the setting {@code key} (blank: now). */
    public java.util.Date scheduledStart(String key) {
        // Before a load, or when the key is missing, there is no text, so the delay stays zero and
        // the result is the current time.
        final String minutes = this.properties == null ? null : this.properties.getProperty(key);
        long delay = 0L;
        if (minutes != null && !minutes.trim().isEmpty()) {
            // Minutes become milliseconds; for example, " 15 " trims to 15 and gives 900000 ms
            // ahead, a negative number gives a time in the past, and text that is not a number
            // throws NumberFormatException.
            delay = Long.parseLong(minutes.trim()) * 60000L;
        }
        return new java.util.Date(System.currentTimeMillis() + delay);
    }

    /*
     * Bootstrap for the dynamic call sites: decodes the target class, member name and
     * descriptor from the encoded site argument, keyed by the site name, and links them.
     */
    private static Object fu(Object lookup, Object name, Object type, Object encoded) {
        // The loop runs its body at most once: attempt becomes 2 at the start of the try, so a
        // caught failure continues to a test that fails and ends in a BootstrapMethodError without
        // a cause.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int stateA = 0;
                int stateB = 0;
                int stateC = 0;
                int stateD = 0;
                // Four 32-bit key words are built from the first eight characters of the site
                // name, so a name shorter than eight characters throws an index error and linking
                // fails.
                int[] key = new int[4];
                int keyTries = 0;
                char[] keyChars;
                // The first pass tries the name as a char[]; a String fails that cast, the failure
                // continues the loop, and because keyTries is now 2 the second pass takes the
                // String branch.
                while (true) {
                    if (keyTries != 0) {
                        keyChars = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        keyTries = 2;
                        keyChars = (char[]) name;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                // Two characters per word, the odd-index character in the high half; for example,
                // the characters 0x61 and 0x62 at positions 0 and 1 give key[0] = 0x00620061.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                int dataTries = 0;
                char[] data;
                // Same two-pass cast as for the name; a String argument is copied by toCharArray,
                // while a char[] argument is changed in place by the loop below.
                while (true) {
                    if (dataTries != 0) {
                        data = ((String) encoded).toCharArray();
                        break;
                    }
                    try {
                        dataTries += 2;
                        data = (char[]) encoded;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                int length = data.length;
                // At the start of each block of eight characters, the four state words are mixed
                // through 48 rounds that use key[round % 4] + round, and the states carry over
                // from block to block, so the stream depends on each character's position.
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
                            stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
                            stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
                            stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Each character is XORed with 16 bits of one state word: positions 0, 2, 4
                    // and 6 use the high half of A or C, positions 1, 3, 5 and 7 the low half of B
                    // or D, since the char cast keeps only the low 16 bits.
                    switch (index % 8) {
                        case 0:
                            data[index] = (char) (stateA >> 16 ^ data[index]);
                            break;
                        case 1:
                            data[index] = (char) (stateB ^ data[index]);
                            break;
                        case 2:
                            data[index] = (char) (stateC >> 16 ^ data[index]);
                            break;
                        case 3:
                            data[index] = (char) (stateD ^ data[index]);
                            break;
                        case 4:
                            data[index] = (char) (stateA >> 16 ^ data[index]);
                            break;
                        case 5:
                            data[index] = (char) (stateB ^ data[index]);
                            break;
                        case 6:
                            data[index] = (char) (stateC >> 16 ^ data[index]);
                            break;
                        case 7:
                            data[index] = (char) (stateD ^ data[index]);
                            break;
                        default:
                            break;
                    }
                }
                // The decoded array holds the kind at index 0 and the class name length at index
                // 1, with the class name starting at index 2; for example, with a length of 5 the
                // name fills indexes 2 to 6 and the member name length is at index 7.
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle target;
                // The member name starts just after its length, and the method descriptor takes
                // every remaining character; this one kind value selects a static lookup, and
                // every other value selects a virtual one.
                switch (data[0]) {
                    case '\u00b8':
                        target = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), ConfigLoader.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), ConfigLoader.class.getClassLoader()));
                        break;
                }
                // Adapts the found handle to the type requested by the site, such as Object
                // parameters, so the helpers' invokeExact calls match; if it cannot be adapted,
                // the exception is caught and linking fails.
                handle = target.asType((MethodType) type);
            } catch (Exception failure) {
                continue;
            }
            // A constant site, so the target is fixed once it is linked and is never re-resolved.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * The unchecked cast lets a checked throwable leave a method that does not declare it; it
     * never returns, and the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each helper reads its slot; if the slot is empty, it links through the bootstrap with the
     * lookup, name, site type and encoded argument and stores the result, or stores the
     * LinkageError so every later call rethrows it without linking again.
     */
    private static Base64.Encoder dynamicCall0() {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", encoderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast to equal the site's return type exactly; without it the
            // symbolic type would be different and the call would throw WrongMethodTypeException.
            return (Base64.Encoder) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Exceptions from the target, including checked ones, pass through unchanged.
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle of the bootstrap method, looked up as a static method of this class
     * with the type from bootstrapType; a lookup failure is turned into a LinkageError and cached
     * like a failed site.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ConfigLoader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result, matching the signature of fu, so the lookup
        // can only find a method shaped like it.
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType encoderType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Base64.Encoder.class, parameters);
    }

    /**
     * Slot 2, a site with no arguments returning Base64.Decoder; the constructor keeps its result
     * as the decoder.
     */
    private static Base64.Decoder dynamicCall1() {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (Base64.Decoder) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType decoderType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Base64.Decoder.class, parameters);
    }

    /**
     * Slot 3, one Object mapped to a String; load uses it for the directory name, while slot 13
     * has the same type but is a separate site.
     */
    private static String dynamicCall2(Object first) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 4 turns the directory into the Path that the settings file path is resolved from.
     */
    private static Path dynamicCall3(Object first) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType pathType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Path.class, parameters);
    }

    /**
     * Slot 5 takes the path and the charset and returns the reader for the settings file.
     */
    private static BufferedReader dynamicCall4(Object first, Object second) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", readerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (BufferedReader) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType readerType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(BufferedReader.class, parameters);
    }

    /**
     * Slot 6 takes the Properties and the reader; its type is shared with slots 8, 15 and 17, but
     * each links its own target.
     */
    private static void dynamicCall5(Object first, Object second) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType voidType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 7 takes the reader alone and is called only when the read has already failed.
     */
    private static void dynamicCall6(Object first) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOneType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType voidOneType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 8 takes the read failure and the close failure.
     */
    private static void dynamicCall7(Object first, Object second) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 9 takes the reader alone, in the branch of the failure handler where no read failure
     * was recorded.
     */
    private static void dynamicCall8(Object first) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOneType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 10 takes the reader alone on the success path.
     */
    private static void dynamicCall9(Object first) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOneType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 11 returns Object, which load casts to the key bytes.
     */
    private static Object dynamicCall10(Object first, Object second) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType objectType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The String[] parameter keeps its exact type in the site type, so the array is passed as a
     * single argument.
     */
    private static Path dynamicCall11(Object first, String[] second) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", pathArrayType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType pathArrayType() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(Path.class, parameters);
    }

    /**
     * Slot 13 gives the directory's String form for building the secured path.
     */
    private static String dynamicCall12(Object first) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 14 takes the decoder and the file stream and returns the stream to read.
     */
    private static InputStream dynamicCall13(Object first, Object second) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType streamType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    /**
     * Slot 15 takes secureProperties and the wrapped stream.
     */
    private static void dynamicCall14(Object first, Object second) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 16 takes the stream alone and is called only when reading it has failed.
     */
    private static void dynamicCall15(Object first) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(16,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOneType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 17 takes the stream read failure and the close failure.
     */
    private static void dynamicCall16(Object first, Object second) {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(17,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 18 takes the stream alone, in the branch of the stream failure handler where no read
     * failure was recorded.
     */
    private static void dynamicCall17(Object first) {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(18,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOneType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 19 takes the stream alone on the success path.
     */
    private static void dynamicCall18(Object first) {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(19,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOneType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /* Caches each linked call site (or its linkage failure) in a fixed slot. */
    private static final class CallSiteLinker {
        /**
         * Twenty slots, indexes 0 to 19, each belonging to exactly one helper or, for slot 1, to
         * the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            // Stores only into an empty slot, so when two threads link the same slot at once, the
            // first entry wins, both return it, and the other result is dropped.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every call, so a site that failed to link never
            // becomes usable.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, name, site type and encoded argument, so arguments[2] is
         * the requested MethodType that the returned target must equal.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is; otherwise the default
            // IncompatibleClassChangeError is replaced by a more specific error when one of the
            // later checks matches.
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
            // The cause is the exception's own cause if it has one, otherwise the exception
            // itself; for example, a NoSuchMethodException without a cause becomes a
            // NoSuchMethodError caused by that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked rethrow as rethrow, used by the helpers to pass target exceptions
            // through.
            throw (T) thrown;
        }
    }
}
