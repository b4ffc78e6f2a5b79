/*
 * Loads the program's settings from a properties file and a second property set, built by
 * EncryptedProperties from a byte key, from a key file; both files are found relative to a shared
 * base directory. Constructing a KeyConfig fills the static baseDir and prop fields. The get
 * methods and getBaseDir read those fields afterwards, and load reads baseDir to find the key file
 * when no override is given. Each private helper owns one slot of Linkage.cells: on first use it
 * asks the JS bootstrap for a call site of a fixed method type, stores the site or its
 * LinkageError, then invokes the site's target with exactly that type.
 */
package ru.branora.keytool.a;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyConfig {
    private static final Logger log = LoggerFactory.getLogger(KeyConfig.class);
    /**
     * Decoder linked once through cell 2 during class initialisation and handed to openStream on
     * every load call.
     */
    private static final Base64.Decoder DEC;
    /**
     * Replaced by each constructor run and null until a constructor gets past canonicalising the
     * base path, so getBaseDir returns whatever the last successful run left.
     */
    private static File baseDir = null;
    /**
     * Assigned only after a properties file has been read in full, so a failed read leaves the
     * earlier value (null on the first attempt).
     */
    private static Properties prop = null;

    static {
        // Runs at class initialisation and links cells 0 and 2; a link error raised here fails
        // initialisation of the class before any public method can run. The encoder's result is
        // not stored.
        encoder();
        DEC = decoder();
    }

    private KeyConfig() {
        final String basePathStr;
        basePathStr = basePath(e$d.g(""));
        try {
            // Canonicalising can throw IOException. baseDir is set before the properties file is
            // read, so a later failure still leaves baseDir updated.
            baseDir = canonicalFile(new File(basePathStr));
        } catch (IOException e) {
            log.error(e$d.g(""), basePathStr, e);
            // The message is built in a StringBuilder, first through appendText and then append,
            // and turned to text by toText; the IOException is kept as the cause.
            throw new IllegalStateException(toText(append(appendText(new StringBuilder(e$d.g("")), basePathStr), e$d.g(""))), e);
        }
        log.info(e$d.g(""));

        printLine(System.out,
                e$d.g(""));
        final String propFileName;
        try {
            File propFile;
            // A blank value (null, empty or whitespace only, per StringUtils.isBlank) selects the
            // default location under baseDir; any other value is used as the path as given, a
            // relative one resolving against the working directory.
            if (StringUtils.isBlank(propFileName = systemProperty(e$d.g("")))) {
                propFile = resolvePath(fileName(baseDir), e$d.g(""), e$d.g("")).toFile();
            } else {
                propFile = new File(propFileName);
            }
            // Loads into a local Properties first and publishes it to prop only after loading
            // completes, so a read that fails midway leaves prop untouched.
            final Properties prop_ = new Properties();
            // The file is decoded as UTF-8, and try-with-resources closes the reader on both
            // success and failure.
            try (BufferedReader is = new BufferedReader(new InputStreamReader(new FileInputStream(propFile), StandardCharsets.UTF_8))) {
                loadProperties(prop_, is);
                prop = prop_;
            }
        } catch (IOException e) {
            // Any IOException from opening or reading becomes an IllegalStateException, so
            // construction either completes or throws.
            log.error(e$d.g(""), e);
            throw new IllegalStateException(e$d.g(""), e);
        }
    }

    /**
     * Each call builds a new instance, which rereads the base directory and the properties file
     * and replaces both static fields; the new object passes through instantiate (cell 17) on its
     * way back.
     */
    public static KeyConfig getInstance() {
        return instantiate(new KeyConfig());
    }

    public static Properties load() throws InvalidKeyException {
        final byte[] keypass0;
        // getBytes is linked with an (Object,Object)Object type, so the result needs this cast; a
        // target returning anything but byte[] fails here with ClassCastException.
        keypass0 = (byte[]) getBytes(b$d.l(""), StandardCharsets.UTF_8);

        final ru.branora.keytool.c.EncryptedProperties config = new ru.branora.keytool.c.EncryptedProperties(keypass0);

        final String keyFileName;
        final File key;
        // Same rule as in the constructor: a non-blank override wins, otherwise a path under
        // baseDir is built. baseDir is read as the last constructor left it, and it is null if
        // none has run.
        if (StringUtils.isBlank(keyFileName = overridePath(b$d.l("")))) {
            key = resolveFallback(fileNameOf(baseDir), b$d.l(""), b$d.l("")).toFile();
        } else {
            key = new File(keyFileName);
        }
        // openStream gets the shared decoder and the raw file stream; the stream it returns is the
        // one that try-with-resources closes.
        try (InputStream is0 = openStream(DEC, new FileInputStream(key))) {
            loadKeys(config, is0);
        } catch (IOException e) {
            // rethrow lets the checked IOException leave unchanged although only
            // InvalidKeyException is declared; the throw keyword only tells the compiler the
            // branch ends.
            throw rethrow(e);
        }

        // EncryptedProperties is returned as Properties, so it is a subclass of it.
        return config;
    }

    /**
     * Reads from the table loaded by the last completed constructor; prop is null until one has
     * finished.
     */
    public static String get(String propertyName) {
        return getValue(prop, propertyName);
    }

    /**
     * Same lookup, through cell 29, with the default passed as a third argument.
     */
    public static String get(String propertyName, String defaultValue) {
        return getValueOrDefault(prop, propertyName, defaultValue);
    }

    public static File getBaseDir() {
        return baseDir;
    }

    /**
     * The byte argument is ignored; this overload runs the full no-argument construction.
     */
    KeyConfig(final byte b) {
        this();
    }

    // Bootstrap for the call sites: decodes the owner class, method name and descriptor
    // from the data string with the key and links a static (0xb8, invokestatic) or virtual method.
    private static Object JS(Object lookup, Object key, Object type, Object data) {
        // The outer loop runs its body at most once: done is set to 2 before any work, so any
        // caught exception ends the loop and reaches the BootstrapMethodError at the end instead
        // of retrying.
        int done = 0;
        while (done == 0) {
            MethodHandle handle;
            try {
                done = 2;
                int v0 = 0;
                int v1 = 0;
                int v2 = 0;
                int v3 = 0;
                int[] seed = new int[4];
                int keyCast = 0;
                char[] keyChars;
                // Accepts key as char[] or as String. The first pass tries the array cast; if that
                // throws, keyCast is already nonzero, so the retry takes the String branch.
                while (true) {
                    if (keyCast != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        keyCast = 2;
                        keyChars = (char[]) key;
                    } catch (Exception ex) {
                        continue;
                    }
                    break;
                }
                // Packs the first eight key chars into four ints, the odd-position char in the
                // high half; for example chars 0x0041 and 0x0042 at positions 0 and 1 give seed[0]
                // = 0x00420041. A key shorter than eight chars throws here and ends in
                // BootstrapMethodError.
                seed[0] = keyChars[1] << 16 | keyChars[0];
                seed[1] = keyChars[3] << 16 | keyChars[2];
                seed[2] = keyChars[5] << 16 | keyChars[4];
                seed[3] = keyChars[7] << 16 | keyChars[6];
                int dataCast = 0;
                char[] s;
                // data is taken the same way; when it arrives as char[], that array itself is
                // decrypted in place and so changed for the caller.
                while (true) {
                    if (dataCast != 0) {
                        s = ((String) data).toCharArray();
                        break;
                    }
                    try {
                        dataCast += 2;
                        s = (char[]) data;
                    } catch (Exception ex) {
                        continue;
                    }
                    break;
                }
                int length = s.length;
                for (int i = 0; i < length; i++) {
                    // Before each block of eight chars, the four state words are stirred through
                    // 48 rounds mixed with the seed. The state carries over between blocks, so
                    // each block is XORed with different bits.
                    if (i % 8 == 0) {
                        for (int j = 0; j <= 47; j++) {
                            v1 += v0 + (v0 << 6 ^ v0 >> 8) + (seed[j % 4] + j);
                            v0 += v1 + (v1 << 6 ^ v1 >> 8) + (seed[j % 4] + j);
                            v3 += v2 + (v2 << 6 ^ v2 >> 8) + (seed[j % 4] + j);
                            v2 += v3 + (v3 << 6 ^ v3 >> 8) + (seed[j % 4] + j);
                        }
                    }
                    // Each char is XORed with 16 bits of one state word. Positions 0 and 4 use the
                    // high half of v0, 2 and 6 the high half of v2, 1 and 5 the low half of v1,
                    // and 3 and 7 the low half of v3. The default case cannot occur, since i is
                    // never negative.
                    switch (i % 8) {
                        case 0:
                            s[i] = (char) (v0 >> 16 ^ s[i]);
                            break;
                        case 1:
                            s[i] = (char) (v1 ^ s[i]);
                            break;
                        case 2:
                            s[i] = (char) (v2 >> 16 ^ s[i]);
                            break;
                        case 3:
                            s[i] = (char) (v3 ^ s[i]);
                            break;
                        case 4:
                            s[i] = (char) (v0 >> 16 ^ s[i]);
                            break;
                        case 5:
                            s[i] = (char) (v1 ^ s[i]);
                            break;
                        case 6:
                            s[i] = (char) (v2 >> 16 ^ s[i]);
                            break;
                        case 7:
                            s[i] = (char) (v3 ^ s[i]);
                            break;
                        default:
                            break;
                    }
                }
                // The plain text is laid out as: s[0] call kind, s[1] class-name length, the class
                // name from index 2, a method-name length at index s[1]+2, the method name, then
                // the descriptor to the end. For s[1] = 5 the class name is s[2..6] and its name
                // length sits at s[7]; with s[7] = 3 the name is s[8..10] and the descriptor
                // starts at 11.
                Class<?> owner = Class.forName(new String(s, 2, s[1]));
                MethodHandle found;
                // Any other kind is linked with findVirtual, which adds the receiver as a leading
                // parameter; descriptors resolve through KeyConfig's class loader.
                switch (s[0]) {
                    case '\u00b8':
                        found = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(s, s[1] + 3, s[s[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(s, s[1] + s[s[1] + 2] + 3,
                                s.length - (s[1] + s[s[1] + 2] + 3)), KeyConfig.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(s, s[1] + 3, s[s[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(s, s[1] + s[s[1] + 2] + 3,
                                s.length - (s[1] + s[s[1] + 2] + 3)), KeyConfig.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the requested call-site type, such as widening
                // parameters to Object; an incompatible pair throws and ends in
                // BootstrapMethodError. The ConstantCallSite then keeps that target permanently.
                handle = found.asType((MethodType) type);
            } catch (Exception ex) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Throws its argument as the inferred type parameter, a cast not checked at run time, so
     * checked exceptions escape undeclared; it never returns despite its return type.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Pattern shared by the helpers below: read the cell, link on first use, store the site or the
     * LinkageError, then invoke the target. A stored error is rethrown by get on every later call,
     * so a failed link is not retried.
     */
    private static Base64.Encoder encoder() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Arguments follow the bootstrap's four-Object signature of lookup, key, expected
                // method type and data; getAt checks the returned site against the type in third
                // place.
                linked = Linkage.keep(0, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", encoderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type, here ()Base64.Encoder including the cast,
            // to equal the target type exactly.
            return (Base64.Encoder) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // Rethrows whatever the target threw, checked or not, without wrapping.
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves the static bootstrap method in this class and caches it in cell 1 like a call site;
     * a reflective failure is converted to the matching LinkageError so it can be stored and
     * rethrown.
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(KeyConfig.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters and an Object result, matching JS, which takes lookup, key, type and
     * data untyped and casts each itself.
     */
    private static MethodType bootstrapType() {
        return MethodType.class.cast(MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class}));
    }

    private static MethodType encoderType() {
        return MethodType.class.cast(MethodType.methodType(Base64.Encoder.class, new Class<?>[]{}));
    }

    /**
     * Same pattern as encoder on cell 2; its result becomes DEC.
     */
    private static Base64.Decoder decoder() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", decoderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Base64.Decoder) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType decoderType() {
        return MethodType.class.cast(MethodType.methodType(Base64.Decoder.class, new Class<?>[]{}));
    }

    private static String basePath(final Object object) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by every one-argument helper returning String: basePath, toText, systemProperty,
     * fileName, overridePath and fileNameOf each link their own cell with it.
     */
    private static MethodType stringType() {
        return MethodType.class.cast(MethodType.methodType(String.class, new Class<?>[]{Object.class}));
    }

    /**
     * The only helper declaring IOException, which lets the constructor catch an IOException
     * thrown by the target; pass rethrows it unchanged.
     */
    private static File canonicalFile(final Object object) throws IOException {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", fileType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType fileType() {
        return MethodType.class.cast(MethodType.methodType(File.class, new Class<?>[]{Object.class}));
    }

    /**
     * Cell 5, used to turn the assembled error message into a String.
     */
    private static String toText(final Object object) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 6 and 7 share appendType, two Objects in and a StringBuilder out; the constructor
     * nests them so appendText runs on the new builder first and append then works on its result.
     */
    private static StringBuilder append(final Object object, final Object object2) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendType() {
        return MethodType.class.cast(MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, Object.class}));
    }

    private static StringBuilder appendText(final Object object, final Object object2) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The invokeExact below is a bare statement, so its call type has a void return matching
     * voidPairType; assigning the result would change that type and fail.
     */
    private static void printLine(final Object object, final Object object2) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType voidPairType() {
        return MethodType.class.cast(MethodType.methodType(Void.TYPE, new Class<?>[]{Object.class, Object.class}));
    }

    /**
     * Cell 9; the constructor tests its String result with StringUtils.isBlank.
     */
    private static String systemProperty(final Object object) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The varargs parameter arrives as one String[] and is passed on as a single argument,
     * matching the String[] slot in pathType.
     */
    private static Path resolvePath(final Object object, final String... object2) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType pathType() {
        return MethodType.class.cast(MethodType.methodType(Path.class, new Class<?>[]{Object.class, String[].class}));
    }

    /**
     * Cell 11; turns baseDir into the String that resolvePath starts from.
     */
    private static String fileName(final Object object) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 12, sharing voidPairType with printLine and loadKeys; receives the fresh Properties and
     * the open reader.
     */
    private static void loadProperties(final Object object, final Object object2) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17; receives the new instance as an Object and must hand back a KeyConfig, per
     * instanceType.
     */
    private static KeyConfig instantiate(final Object object) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", instanceType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (KeyConfig) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType instanceType() {
        return MethodType.class.cast(MethodType.methodType(KeyConfig.class, new Class<?>[]{Object.class}));
    }

    /**
     * Cell 18; its untyped (Object,Object)Object signature is why load casts the result to byte[].
     */
    private static Object getBytes(final Object object, final Object object2) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectType() {
        return MethodType.class.cast(MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class}));
    }

    /**
     * Cell 19, read by load for a non-blank key-file path that overrides the default location.
     */
    private static String overridePath(final Object object) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20; same pathType and varargs handling as resolvePath but its own cell, so the two may
     * link to different targets.
     */
    private static Path resolveFallback(final Object object, final String... object2) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21; same shape as fileName but linked separately.
     */
    private static String fileNameOf(final Object object) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22; receives the decoder and the raw FileInputStream and returns the stream that load
     * reads from.
     */
    private static InputStream openStream(final Object object, final Object object2) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", streamType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType streamType() {
        return MethodType.class.cast(MethodType.methodType(InputStream.class, new Class<?>[]{Object.class, Object.class}));
    }

    /**
     * Cell 23; receives the EncryptedProperties and the opened stream.
     */
    private static void loadKeys(final Object object, final Object object2) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28 serves the one-argument get; cell 29 below serves the overload with a default.
     */
    private static String getValue(final Object object, final Object object2) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType stringPairType() {
        return MethodType.class.cast(MethodType.methodType(String.class, new Class<?>[]{Object.class, Object.class}));
    }

    private static String getValueOrDefault(final Object object, final Object object2, final Object object3) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.getAt(bootstrap(), MethodHandles.lookup(), "", stringTripleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object, object2, object3);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType stringTripleType() {
        return MethodType.class.cast(MethodType.methodType(String.class, new Class<?>[]{Object.class, Object.class, Object.class}));
    }

    // Holds each linked call site, or the error its linking raised, once per cell.
    private static final class Linkage {
        /**
         * Thirty slots indexed by fixed helper numbers. Each helper must keep its own index, since
         * two helpers on one index would receive whichever site was stored first, whatever its
         * type.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);

        /**
         * Exactly one of value and error is set: keep is called either with a result and null or
         * with null and an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first Linkage stored. A thread that loses the race gets the
         * winner back, so all callers use one site even when two threads link concurrently.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored error on every call instead of relinking.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with lookup, key, type and data, then checks that the result is a
         * CallSite whose target type equals the requested type in args[2]. Errors pass unchanged;
         * other throwables are wrapped in BootstrapMethodError.
         */
        static Object getAt(MethodHandle bootstrap, Object... args) {
            try {
                final Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for a bootstrap that yields a value: it requires at least two parameters with a
         * Lookup first, then passes the result through an identity handle of the class in args[2],
         * which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is;
         * otherwise the result is IncompatibleClassChangeError, replaced by IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError for the matching exception kind, keeping the
         * underlying cause.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError e = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) e = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) e = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) e = new NoSuchFieldError(cause.getMessage());
            e.initCause(cause.getCause() == null ? cause : cause.getCause());
            return e;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used by every helper's catch.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
