/*
 * Decides whether a license condition holds. check() compares two values produced through lazily
 * linked method handles and, only when they match, runs checkConfiguration. checkConfiguration
 * reads settings from TransportConfig, requires a numeric value of at least a configured minimum,
 * and can also look inside an entry of a jar found in a computed folder. Nearly every helper call
 * goes through a private static method that links its target on first use. Linking asks the
 * bootstrap method qP to resolve the target from an encoded descriptor, keeps the call site or the
 * linkage error in one of Linkage's 23 shared cells, and then calls it with invokeExact.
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

public class LicenseCheck {

    private final static Logger LOG = LoggerFactory.getLogger(LicenseCheck.class);
    /**
     * Computed once during class initialization from two results of j$j$1.Y. If linking cell 0
     * fails here, the Error leaves the static initializer and the class cannot be used afterwards.
     */
    private final static String configKey = stringOf(j$j$1.Y(""), j$j$1.Y(""));

    /**
     * Returns true unless the comparison below selects checkConfiguration. The hasKey branch only
     * adds a debug line and still returns true. ConfigurationException is not caught there, so it
     * reaches the caller.
     */
    public static boolean check() throws ConfigurationException {
        // isSame is the cell-2 call site of shape (Object, Object) to boolean. Only a true result
        // leads to the configuration test.
        if (isSame(j$j$1.Y(""), configKey)) {
            return checkConfiguration();
        }
        // hasKey uses cell 3 with the same shape. Its result affects logging only.
        if (hasKey(j$j$1.Y(""), configKey))
            LOG.debug(j$j$1.Y(""));
        return true;
    }

    private static boolean checkConfiguration() throws ConfigurationException {
        try {
            LOG.info(j$e.R(""));
            TransportConfig config = TransportConfig.getInstance();
            // The setting is read with a default and passed through f.a. The result is written to
            // the info log on the next line and then cut by textOf.
            String signature = f.a(config.getString(j$e.R(""), j$e.R("")));
            LOG.info(j$e.R(""), signature);
            // When this boolean setting is false, the whole test is switched off and passes. Its
            // default comes from flagOf(true), the cell-4 call site.
            if (!config.getBoolean(j$e.R(""), flagOf(true))) {
                LOG.debug(j$e.R(""));
                return true;
            }
            LOG.debug(j$e.R(""));
            // textOf (cell 5) takes the value and the int 6, passed as a primitive because
            // signature4 declares int. It yields the text that must be numeric.
            String randomNumber = textOf(signature, 6);
            // StringUtils.isNumeric rejects null and any non-digit character, including a sign or
            // a decimal point, so numberOf only ever sees digit strings.
            if (StringUtils.isNumeric(randomNumber) && !equalsText(randomNumber, "")) {
                // The limit defaults to 120 when the setting is absent.
                int maximumMinutes = config.getInt(j$e.R(""), 120);
                int minutesLeft = numberOf(randomNumber);
                // Example with the default limit: a parsed 90 fails, while 150 goes on to the jar
                // test. A value equal to the limit passes because the comparison is strict.
                if (minutesLeft < maximumMinutes) {
                    LOG.warn(j$e.R(""));
                    return false;
                }
                // The jar test runs only when this setting is true; its default comes from
                // flagValueOf, cell 8. Because of && short-circuiting, checkBootstrapJar is never
                // called when the setting is false.
                if (config.getBoolean(j$e.R(""), flagValueOf(true)) && !checkBootstrapJar()) {
                    LOG.warn(j$e.R(""));
                    return false;
                }
            } else {
                // A value that is not numeric fails the check.
                LOG.warn(j$e.R(""));
                return false;
            }
        } catch (IOException exception) {
            LOG.error(j$e.R(""), exception);
            LOG.info(j$e.R(""));
            LOG.info(j$e.R(""), j$e.R(""));
            return false;
        }
        // Reached only when every enabled test passed.
        return true;
    }

    // Reads the entry of the first matching jar in the folder and rejects it when the content matches.
    private static boolean checkBootstrapJar() {
        // Every path through this method returns false except a matching jar whose content passes
        // the hasText test.
        try {
            // The folder is built inside out. rootFile turns a decoded string into a path string,
            // which is wrapped in a File and passed to fileOf. nameOf takes its name, pathOf
            // appends two more segments, and fileArray lists the result. The cast requires
            // fileArray's target to return a File[]. Which file counts as first follows that
            // array's order.
            for (File bootstrapJarFile : (File[]) fileArray(pathOf(nameOf(fileOf(new File(rootFile(j$e.R(""))))), new String[]{j$e.R(""), j$e.R("")}).toFile())) {
                // Files whose name fails the contains test (cell 14) are skipped.
                if (!contains(fileNameOf(bootstrapJarFile), j$e.R("")))
                    continue;
                // Opening the file as a zip throws IOException when it is unreadable or not a zip;
                // the outer catch handles that.
                ZipFile jarFile = new ZipFile(bootstrapJarFile);
                ZipEntry entry = zipEntryOf(jarFile, j$e.R(""));
                InputStream stream = streamOf(jarFile, entry);
                // throwable1 records a read failure, so a later close failure can be attached to
                // it as suppressed, the same way try-with-resources does it.
                Throwable throwable1 = null;
                String content;
                try {
                    try {
                        // IOUtils.toString(InputStream) reads the whole entry into one String
                        // using the platform default charset.
                        content = IOUtils.toString(stream);
                    } catch (Throwable throwable2) {
                        throwable1 = throwable2;
                        // Precise rethrow keeps the checked type as IOException, so the method
                        // compiles without declaring Throwable.
                        throw throwable2;
                    }
                } catch (Throwable throwable2) {
                    // The stream is closed before the failure propagates. A failure while closing
                    // is added to the original as suppressed instead of replacing it.
                    if (stream != null)
                        if (throwable1 != null) {
                            try {
                                closeQuietly(stream);
                            } catch (Throwable throwable3) {
                                addSuppressed(throwable1, throwable3);
                            }
                        } else {
                            closeStream(stream);
                        }
                    throw throwable2;
                }
                // On the normal path the stream is closed once after reading.
                if (stream != null) {
                    closeStreamAgain(stream);
                }
                // If hasText (cell 22) finds the keyword, the check fails and the full content is
                // written to the error log.
                if (hasText(content, j$e.R(""))) {
                    LOG.error(j$e.R(""), content);
                    return false;
                }
                // Returns after the first matching jar, so any later files in the listing are
                // never examined.
                return true;
            }

            // Reached only when no listed file passed the name test.
            LOG.warn(j$e.R(""));
            return false;
        } catch (IOException exception) {
            LOG.error(j$e.R(""), exception);
        }
        return false;
    }

    // Bootstrap for the call sites: decodes the target descriptor from the key and data and links the method.
    private static Object qP(Object caller, Object name, Object type, Object code) {
        // Any Exception during decoding or lookup becomes a BootstrapMethodError without a cause.
        // Errors are not caught here and propagate as they are.
        try {
            char[] keyChars;
            try {
                // name may be a char[] or a String. A String fails this cast with
                // ClassCastException, and the catch then copies its characters instead.
                keyChars = (char[]) name;
            } catch (Exception exception) {
                keyChars = ((String) name).toCharArray();
            }
            // The first eight characters are packed into four ints, two per int, with the
            // odd-indexed character in the high half. For example, chars 0x0001 and 0x0002 at
            // positions 0 and 1 give key[0] = 0x00020001. Fewer than eight characters throw an
            // index exception, which ends as BootstrapMethodError.
            int[] key = new int[4];
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            try {
                // A char[] argument is decoded in place, so the caller's array is changed. A
                // String is copied first by toCharArray.
                data = (char[]) code;
            } catch (Exception exception) {
                data = ((String) code).toCharArray();
            }
            // The four state words start at zero and are never reset. Each 8-character block
            // therefore depends on every earlier block, and decoding must always start at offset
            // 0.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int length = data.length;
            for (int offset = 0; offset < length; offset++) {
                if (offset % 8 == 0) {
                    // Every eighth character triggers 48 mixing rounds. Each round folds in key[i
                    // % 4] + i, cycling through all four key words. Int overflow wraps silently,
                    // and the result depends on that wrapping.
                    for (int i = 0; i <= 47; i++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[i % 4] + i);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[i % 4] + i);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[i % 4] + i);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[i % 4] + i);
                    }
                }
                // Each character is XORed with 16 bits of state. Even slots use the high half of
                // state0 or state2, odd slots the low half of state1 or state3, and the pattern
                // repeats from slot 4. XOR is its own inverse, so the same routine produces the
                // encoded form.
                switch (offset % 8) {
                case 0:
                    data[offset] ^= (char) (state0 >> 16);
                    break;
                case 1:
                    data[offset] ^= (char) (state1);
                    break;
                case 2:
                    data[offset] ^= (char) (state2 >> 16);
                    break;
                case 3:
                    data[offset] ^= (char) (state3);
                    break;
                case 4:
                    data[offset] ^= (char) (state0 >> 16);
                    break;
                case 5:
                    data[offset] ^= (char) (state1);
                    break;
                case 6:
                    data[offset] ^= (char) (state2 >> 16);
                    break;
                case 7:
                    data[offset] ^= (char) (state3);
                    break;
                }
            }
            // Decoded layout: data[0] selects the lookup kind, and data[1] is the class-name
            // length n, with the class name at indices 2 to n+1. data[n+2] is the method-name
            // length m, the method name starts at n+3, and the descriptor runs from n+m+3 to the
            // end. Example with n = 5 and m = 3: class name at 2–6, m at 7, method name at 8–10,
            // descriptor from 11.
            Class dynamicClass = Class.forName(new String(data, 2, data[1]));
            // The value 184 selects findStatic. Any other value selects findVirtual, whose handle
            // takes the receiver as its first parameter.
            switch (data[0]) {
            case 184:
                // The descriptor is resolved with LicenseCheck's class loader. asType adapts the
                // found handle to the call site's type, whose parameters are mostly Object.
                // ConstantCallSite fixes the target permanently.
                return new ConstantCallSite(((MethodHandles.Lookup) caller).findStatic(dynamicClass, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), LicenseCheck.class.getClassLoader())).asType((MethodType) type));
            }
            return new ConstantCallSite(((MethodHandles.Lookup) caller).findVirtual(dynamicClass, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), LicenseCheck.class.getClassLoader())).asType((MethodType) type));
        } catch (Exception exception) {
            throw new BootstrapMethodError();
        }
    }

    /**
     * The first call links cell 0 and every later call reuses it. All helpers below follow this
     * same pattern, each with its own cell index.
     */
    private static String stringOf(Object object, Object parameter) {
        // A null cell means the site has not been linked yet.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The lookup passed carries LicenseCheck's access rights. site calls the bootstrap
                // with the lookup, a name, the expected type and the data, in qP's parameter
                // order.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1(), ""), null);
            } catch (LinkageError linkageError) {
                // A failed link is cached, so every later call rethrows the same error instead of
                // retrying.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the call's static types, (Object, Object) returning String, to
            // equal signature1 exactly. site has already checked the target's type against it.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(object, parameter);
        } catch (Throwable e) {
            // pass rethrows any throwable from the target unchanged, checked ones included.
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle that every other cell links through.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(LicenseCheck.class, "", signature0()), null);
            } catch (ReflectiveOperationException x) {
                // The reflective exception is turned into a LinkageError, so it can be cached and
                // rethrown like any other linking failure.
                linkage = Linkage.keep(1, null, Linkage.failure(x));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Four Objects returning Object, the exact shape of qP's parameters. findStatic matches on
     * this exact type.
     */
    private static MethodType signature0() {
        Class parameters[] = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType signature1() {
        Class parameters[] = new Class[]{Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static boolean isSame(Object object, Object pass) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(object, pass);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by isSame, hasKey, equalsText, contains and hasText. Changing it changes the expected
     * type of all five sites.
     */
    private static MethodType signature2() {
        Class parameters[] = new Class[]{Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static boolean hasKey(Object arg, Object key) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static boolean flagOf(Object value) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by flagOf and flagValueOf.
     */
    private static MethodType signature3() {
        Class parameters[] = new Class[]{Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * The int parameter keeps its primitive type in signature4, so no boxing happens at the call.
     */
    private static String textOf(Object encrypted, int i) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encrypted, i);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType signature4() {
        Class parameters[] = new Class[]{Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static boolean equalsText(Object object, Object compo) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(object, compo);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static int numberOf(Object value) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType signature5() {
        Class parameters[] = new Class[]{Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static boolean flagValueOf(Object value) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static Object fileArray(Object folder) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(folder);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType signature6() {
        Class parameters[] = new Class[]{Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The String[] parameter appears as String[] in signature7, so the array is passed exactly as
     * it is.
     */
    private static Path pathOf(Object first, String[] config) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (Path) ((CallSite) linkage.get()).getTarget().invokeExact(first, config);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType signature7() {
        Class parameters[] = new Class[]{Object.class, String[].class};
        return MethodType.methodType(Path.class, parameters);
    }

    private static String nameOf(Object object) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(object);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by nameOf, rootFile and fileNameOf.
     */
    private static MethodType signature8() {
        Class parameters[] = new Class[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static File fileOf(Object componentdir) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (File) ((CallSite) linkage.get()).getTarget().invokeExact(componentdir);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType signature9() {
        Class parameters[] = new Class[]{Object.class};
        return MethodType.methodType(File.class, parameters);
    }

    private static String rootFile(Object componentdir) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(componentdir);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static boolean contains(Object file, Object suffix) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(file, suffix);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String fileNameOf(Object add8) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(add8);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static ZipEntry zipEntryOf(Object desarrollador, Object config) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (ZipEntry) ((CallSite) linkage.get()).getTarget().invokeExact(desarrollador, config);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType signature10() {
        Class parameters[] = new Class[]{Object.class, Object.class};
        return MethodType.methodType(ZipEntry.class, parameters);
    }

    private static InputStream streamOf(Object first, Object second) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (InputStream) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType signature11() {
        Class parameters[] = new Class[]{Object.class, Object.class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    /**
     * Because this invokeExact is used as a statement, its expected return type is void, matching
     * signature12.
     */
    private static void closeQuietly(Object stream) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(stream);
        } catch (Throwable throwable2) {
            throw Linkage.pass(throwable2);
        }
    }

    /**
     * Shared by the three void single-argument sites: closeQuietly, closeStream and
     * closeStreamAgain.
     */
    private static MethodType signature12() {
        Class parameters[] = new Class[]{Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * The call is a statement, so its expected type returns void, as signature13 declares.
     */
    private static void addSuppressed(Object throwable1, Object throwable3) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(throwable1, throwable3);
        } catch (Throwable throwable2) {
            throw Linkage.pass(throwable2);
        }
    }

    private static MethodType signature13() {
        Class parameters[] = new Class[]{Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void closeStream(Object stream) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(stream);
        } catch (Throwable throwable2) {
            throw Linkage.pass(throwable2);
        }
    }

    private static void closeStreamAgain(Object stream) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(stream);
        } catch (Throwable throwable2) {
            throw Linkage.pass(throwable2);
        }
    }

    private static boolean hasText(Object content, Object keyword) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(content, keyword);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    // Caches each linked call site, or the linkage error, per cell.
    private static final class Linkage {
        /**
         * Cells 0 to 22 are each used by exactly one method. A new helper needs an unused index
         * and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(23);
        /**
         * Holds the linked CallSite, or the MethodHandle for cell 1. In every call shown, exactly
         * one of value and error is non-null.
         */
        final Object value;
        /**
         * Non-null when linking failed. get() then throws this same instance on every call.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only while the cell is still empty. A thread that loses a race
         * gets the winner's entry back, so all callers share one call site.
         */
        static Linkage keep(int i, Object value, LinkageError e) {
            cells.compareAndSet(i, null, new Linkage(value, e));
            return cells.get(i);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments[2] is the expected MethodType. Checking it here makes a mismatch surface
         * during linking rather than at invokeExact. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise,
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException are unrelated
         * classes, so at most one override below applies, and any other exception stays
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if ((e.getCause() instanceof LinkageError)) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if ((e instanceof IllegalAccessException)) {
                error = new IllegalAccessError(e.getMessage());
            }
            if ((e instanceof NoSuchMethodException)) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if ((e instanceof NoSuchFieldException)) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original's cause when there is one, otherwise the
            // original exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * At each "throw pass(e)" site, T is inferred as RuntimeException, so checked exceptions
         * escape without being declared. The cast is erased, so nothing is checked at runtime. The
         * method never returns; its return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}
