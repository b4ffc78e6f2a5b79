/*
 * Runs an interactive console setup: configure() locates a properties file, installs a
 * Pkcs11LibrarySetup, then calls setupCredentials and setupKeyStore, and saves the shared
 * PropertiesConfiguration last. Each setup step reads a password from standard input, retries up
 * to MAX_ATTEMPTS times, lists key aliases, and writes the accepted password into config. Calls
 * such as print0, append2 or readLine46 go through private static helpers. Each helper links a
 * CallSite on first use through the bootstrap OT and caches it in its own slot of LK.cells. OT
 * derives a key from the call-site name, XOR-transforms its data string into owner class, method
 * name and descriptor, and returns a ConstantCallSite.
 */
package es.zensavia.transport.updater.b.a;

import es.zensavia.transport.a.Pkcs11LibrarySetup;
import es.zensavia.transport.key.KeyMaster;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.Cryptographer;
import ru.branora.crypto.TransCryptWrap;

public class ConsoleSetup {
    private static final Logger LOG = LoggerFactory.getLogger(ConsoleSetup.class);
    /**
     * Assigned by configure(); getSettings returns null until then. setupCredentials and
     * setupKeyStore read its config file and library dir, so they rely on configure having run
     * install() first.
     */
    private Pkcs11LibrarySetup settings;
    /**
     * Shared by both setup steps: each writes its accepted password here, and configure saves the
     * file once at the end.
     */
    private PropertiesConfiguration config;
    /**
     * Set by configure to the directory built from basePath, and passed to settings.a before
     * install().
     */
    private File dataDir;
    /**
     * Number of tries each password loop allows before it gives up with IllegalStateException;
     * with 9, the ninth failed try ends the loop.
     */
    private static int MAX_ATTEMPTS = 9;
    /**
     * A single reader over System.in used by every readInput call, so input buffered during one
     * read carries over to the next.
     */
    private final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Ask user for key store password and list certificates
     */
    private void setupCredentials() throws KeyStoreException {
        // KeyMaster comes from the static getInstance; its config file is taken from settings,
        // which configure must already have installed.
        KeyMaster transport = KeyMaster.getInstance();
        transport.setPKCS11ConfigFile(settings.getConfigFile());
        print0(System.out, a$1.p(""));
        // The trimmed line from readInput becomes the first password tried below.
        String pass = readInput();
        // Builds prefix + pass + suffix, innermost first: append3 adds pass, append2 adds the
        // tail, and stringOf1 yields the text handed to print4 with System.out.
        print4(System.out, stringOf1(append2(append3(new StringBuilder(a$1.p("")), pass), a$1.p(""))));
        boolean success = false;
        // The same char array serves as both keystore and key password on each attempt, until a
        // new line replaces it.
        char[] passwordChars = chars5(pass);
        // Up to MAX_ATTEMPTS tries; a successful init breaks out early and skips the remaining
        // prompts.
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            try {
                transport.setKeystorePassword(passwordChars);
                transport.setKeyPassword(passwordChars);
                // Runs only after both passwords are set; the exception type it raises picks the
                // branch below.
                transport.initByPKCS11KeyStore();
                success = true;
                break;
            } catch (IllegalStateException e) {
                LOG.error(a$1.p(""), e);
                // When the wrapped cause is an IOException, a fresh password is read and used on
                // the next pass; other causes leave passwordChars as it was.
                if (cause6(e) instanceof IOException) {
                    print7(System.out, a$1.p(""));
                    print8(System.out, a$1.p(""));
                    passwordChars = chars9(readInput());
                } else if (cause10(e) instanceof KeyStoreException) {
                    print11(System.out, a$1.p(""));
                    readInput();
                }
            } catch (ProviderException e) {
                // A ProviderException also waits for a line and discards it before logging, and
                // the loop then retries with the same password.
                print12(System.out, a$1.p(""));
                readInput();
                LOG.error(a$1.p(""), e);
            }
        }
        // success is still false only after all attempts failed; the exception stops configure
        // before config is saved.
        if (!success)
            throw new IllegalStateException(a$1.p(""));
        // print available certificates keys
        List<String> keyList = transport.getKeyAliases();
        print13(System.out, a$1.p(""));

        // Each alias is printed after its zero-based index; the first alias, for example, follows
        // 0 and the separator text from append16.
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            print18(System.out, stringOf14(append15(append16(appendInt17(new StringBuilder(), i), a$1.p("")), key)));

            print19(System.out, a$1.p(""));
            // getCertificate is called without the alias, so the certificate printed comes from
            // KeyMaster's own state, not from key.
            X509Certificate cert = transport.getCertificate();
            print22(System.out, stringOf20(append21(new StringBuilder(a$1.p("")), cert)));
            print23(System.out, a$1.p(""));
        }
        // write new password
        config.setProperty(a$1.p(""), new String(passwordChars));
    }

    /**
     * Configure key store
     */
    private void setupKeyStore() {
        String message;
        message = a$0.m("");
        // Messages in this method come from a$0.m, whereas setupCredentials and configure use
        // a$1.p.
        print24(System.out, message);

        // init key store
        Cryptographer keyStore;
        // On Linux the Cryptographer gets the absolute path of a file under the library dir set up
        // by configure; elsewhere its no-argument constructor is used.
        if (SystemUtils.IS_OS_LINUX) {
            keyStore = new Cryptographer(absolutePath25(new File(settings.getLibraryDir(), a$0.m(""))));
        } else
            keyStore = new Cryptographer();

        // get key store id
        String[] stores = TransCryptWrap.getAvailableKeyStores();
        // A null or empty list of stores aborts setup; otherwise only the first store id is used,
        // even when several exist.
        if (stores == null || stores.length == 0)
            throw new IllegalStateException(a$0.m(""));
        final String keyStoreId = stores[0];

        // get password

        message = stringOf26(append27(new StringBuilder(a$0.m("")), keyStoreId));
        // Shows the chosen store id; print29 then prompts before the password is read.
        print28(System.out, message);
        print29(System.out, a$0.m(""));
        String passwordString = readInput();
        // Echo built as prefix + passwordString + suffix, the same chain pattern as in
        // setupCredentials.
        message = stringOf30(append31(append32(new StringBuilder(a$0.m("")), passwordString), a$0.m("")));
        print33(System.out, message);
        // password is used for loading, later for selectPrivateKey on every alias, and finally for
        // the stored property.
        char[] password = chars34(passwordString);

        boolean success = false;
        // A failed load calls keyStore.reset() before the next loadKeystore attempt.
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            try {
                keyStore.loadKeystore(keyStoreId, password);

                // auth successful
                success = true;
                break;
            } catch (SecurityException | IllegalArgumentException e) {
                LOG.error(a$0.m(""), e);
                keyStore.reset();
            }
            // These prompts and the read run after every failed try, including the last one, so a
            // final failure still consumes one input line before the exception below.
            print35(System.out, a$0.m(""));
            print36(System.out, a$0.m(""));
            password = chars37(readInput());
        }
        // success is false only when every one of the MAX_ATTEMPTS loads threw.
        if (!success)
            throw new IllegalStateException(a$0.m(""));
        // print available certificates keys
        String[] keyList = keyStore.getKeyAliases();
        print38(System.out, a$0.m(""));
        // For each alias the private key is selected with the same password and its certificate is
        // fetched. A failure on one certificate goes to System.err and the loop moves on to the
        // next alias.
        for (int i = 0; i < keyList.length; i++) {
            String key = keyList[i];
            // selectPrivateKey sits outside the try, so an exception from it leaves setupKeyStore
            // before reset() runs.
            keyStore.selectPrivateKey(key, password);
            print39(System.out, a$0.m(""));

            try {
                X509Certificate cert = keyStore.getCurrentCertificate();
                print42(System.out, stringOf40(append41(new StringBuilder(a$0.m("")), cert)));
            } catch (SecurityException | IOException | IllegalStateException | CertificateException e) {
                // printError43 receives System.err and the caught exception itself.
                printError43(System.err, e);
            }
            print44(System.out, a$0.m(""));
        }
        // reset() runs once, after listing and before the password is written to config.
        keyStore.reset();
        // write new password
        config.setProperty(a$0.m(""), new String(password));
    }

    /**
     * Читаем ввод пользователя
     */
    private String readInput() {
        // readLine46 runs on the shared reader and trim45 on its result. A checked IOException
        // from the read is rethrown unwrapped by LK.pass, even though readInput declares none.
        return trim45(readLine46(input));
    }

    /**
     * Returns null until configure has assigned settings.
     */
    public final Pkcs11LibrarySetup getSettings() {
        return settings;
    }

    /**
     * The order matters: config file and settings are built, install() runs, the Linux native path
     * is set, then credentials, the key store and the optional value pair are collected, and
     * config.save() comes last.
     */
    public final void configure() throws ConfigurationException, KeyStoreException {
        // basePath comes from property47, called with two strings from a$1.p; it becomes configDir
        // and, later, dataDir.
        String basePath = property47(a$1.p(""), a$1.p(""));
        File configDir = new File(basePath);

        // If property48 yields null, the file is placed two levels below configDir; otherwise
        // dirName is used as the whole file path.
        String dirName = property48(a$1.p(""));
        File dir;
        if (dirName == null) {
            File appDir = new File(configDir, a$1.p(""));
            dir = new File(appDir, a$1.p(""));
        } else
            dir = new File(dirName);
        // The PropertiesConfiguration(File) constructor may throw ConfigurationException, which
        // configure passes on to its caller.
        PropertiesConfiguration conf = new PropertiesConfiguration(dir);

        // dataDir and config are assigned only after the configuration object exists, so a failure
        // above leaves both fields as they were.
        this.dataDir = configDir;
        this.config = conf;
        // load transport settings
        es.zensavia.transport.a.e.a = true;
        // Each configure call creates a fresh Pkcs11LibrarySetup; the dataDir call and the ten
        // string calls to a all come before install().
        settings = new Pkcs11LibrarySetup();
        settings.a(dataDir);
        settings.a(a$1.p(""));
        settings.a(a$1.p(""));
        settings.a(a$1.p(""));
        settings.a(a$1.p(""));
        settings.a(a$1.p(""));
        settings.a(a$1.p(""));
        settings.a(a$1.p(""));
        settings.a(a$1.p(""));
        settings.a(a$1.p(""));
        settings.a(a$1.p(""));
        // install() must run before getLibraryDir below and before setupCredentials reads
        // getConfigFile.
        settings.install();

        // On Linux the native library path is set from a file under the library dir before
        // setupKeyStore creates any Cryptographer.
        if (SystemUtils.IS_OS_LINUX) {
            String home = absolutePath49(new File(settings.getLibraryDir(), a$1.p("")));
            ru.branora.crypto.CryptographerWrapper.setNativeCryptoLibraryPath(home);
        }
        // set password
        setupCredentials();
        // prepare key store
        setupKeyStore();
        // After both stores are set up, an answer is read; two more values are read only when
        // equals51 reports true for the a$1.p string and that answer.
        String prompt = a$1.p("");
        print50(System.out, prompt);
        String answer = readInput();
        if (equals51(a$1.p(""), answer)) {
            String firstPrompt = a$1.p("");
            print52(System.out, firstPrompt);
            String firstValue = readInput();
            String secondPrompt = a$1.p("");
            print53(System.out, secondPrompt);
            String secondValue = readInput();
            // Both values go into config, and through setProperty54 to setProperty57 each is
            // passed twice more: firstValue to 54 and 56, secondValue to 55 and 57.
            config.setProperty(a$1.p(""), firstValue);
            config.setProperty(a$1.p(""), secondValue);
            setProperty54(a$1.p(""), firstValue);
            setProperty55(a$1.p(""), secondValue);
            setProperty56(a$1.p(""), firstValue);
            setProperty57(a$1.p(""), secondValue);
        }

        // A save failure is only logged, so configure still returns normally with the changes
        // unsaved.
        try {
            config.save();
        } catch (ConfigurationException e) {
            LOG.error(a$1.p(""), e);
        }
        String message;
        message = a$1.p("");
        // Final message, written through print58 after the save attempt.
        print58(System.out, message);

    }

    /**
     * Bootstrap described by type0: it turns a call-site name and a data string into a
     * ConstantCallSite. The first eight chars of name seed the key, so a shorter name fails with
     * an index error, which surfaces as a BootstrapMethodError.
     */
    private static Object OT(MethodHandles.Lookup lkp, String name, MethodType type, String data) {
        MethodHandle target;
        try {
            // derive the key stream from the call site name and decode the target descriptor
            int c0 = 0, c1 = 0, c2 = 0, c3 = 0;
            // Each key word packs two name chars, with the odd-indexed one in the high half:
            // key[0] = chars[1] << 16 | chars[0], and so on up to chars[7].
            int[] key = new int[4];
            char[] chars = name.toCharArray();
            key[0] = ((int) chars[1] << 16) | chars[0];
            key[1] = ((int) chars[3] << 16) | chars[2];
            key[2] = ((int) chars[5] << 16) | chars[4];
            key[3] = ((int) chars[7] << 16) | chars[6];
            char[] decoded = data.toCharArray();
            // The transform works in place on a char copy of data. The four accumulators are never
            // reset, so each block's keystream depends on all earlier rounds.
            for (int i = 0; i < decoded.length; i++) {
                // At the start of each 8-char block, 48 mixing rounds advance c0 to c3 using key[k
                // % 4] + k.
                if (i % 8 == 0) {
                    for (int k = 0; k <= 47; k++) {
                        c1 += c0 + ((c0 << 6) ^ (c0 >> 8)) + (key[k % 4] + k);
                        c0 += c1 + ((c1 << 6) ^ (c1 >> 8)) + (key[k % 4] + k);
                        c3 += c2 + ((c2 << 6) ^ (c2 >> 8)) + (key[k % 4] + k);
                        c2 += c3 + ((c3 << 6) ^ (c3 >> 8)) + (key[k % 4] + k);
                    }
                }
                // Positions 0 and 4 of a block use bits 16 to 31 of c0, and positions 2 and 6
                // those of c2. Positions 1, 5, 3 and 7 use the low 16 bits of c1 or c3, because
                // the compound XOR narrows to char.
                switch (i % 8) {
                    case 0:
                        decoded[i] ^= c0 >> 16;
                        break;
                    case 1:
                        decoded[i] ^= c1;
                        break;
                    case 2:
                        decoded[i] ^= c2 >> 16;
                        break;
                    case 3:
                        decoded[i] ^= c3;
                        break;
                    case 4:
                        decoded[i] ^= c0 >> 16;
                        break;
                    case 5:
                        decoded[i] ^= c1;
                        break;
                    case 6:
                        decoded[i] ^= c2 >> 16;
                        break;
                    case 7:
                        decoded[i] ^= c3;
                        break;
                }
            }
            // Layout after the transform: [0] selects the lookup kind, [1] is the owner name
            // length L, the owner is at 2 to L+1, [L+2] is the method name length M, and the
            // descriptor is the rest. For L=5 and M=3, the owner is chars 2 to 6, the name length
            // sits at 7, the name at 8 to 10, and the descriptor starts at 11.
            Class<?> owner = Class.forName(new String(decoded, 2, (int) decoded[1]));
            // The value 184 selects findStatic; any other value selects findVirtual, whose handle
            // takes the receiver as its first parameter.
            switch (decoded[0]) {
                case 184:
                    target = lkp.findStatic(owner, new String(decoded, (int) decoded[1] + 3, (int) decoded[(int) decoded[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(decoded, (int) decoded[1] + (int) decoded[(int) decoded[1] + 2] + 3,
                                    decoded.length - ((int) decoded[1] + (int) decoded[(int) decoded[1] + 2] + 3)), ConsoleSetup.class.getClassLoader()));
                    break;
                default:
                    target = lkp.findVirtual(owner, new String(decoded, (int) decoded[1] + 3, (int) decoded[(int) decoded[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(decoded, (int) decoded[1] + (int) decoded[(int) decoded[1] + 2] + 3,
                                    decoded.length - ((int) decoded[1] + (int) decoded[(int) decoded[1] + 2] + 3)), ConsoleSetup.class.getClassLoader()));
            }
            // asType adapts the found handle to the site's type, for example (Object,Object)void
            // for print helpers, so the helpers can pass plain Objects to invokeExact.
            target = target.asType(type);
        } catch (Exception ex) {
            // Any lookup, parsing or adaptation failure becomes a BootstrapMethodError with no
            // cause attached.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite fixes its target, so each cell keeps one target for the life of the
        // class.
        return new ConstantCallSite(target);
    }

    /**
     * The pattern shared by the helpers below: read the slot, link through LK.site with
     * bootstrapHandle on first use, cache a LinkageError instead if linking fails, then
     * invokeExact the target. Racing threads may both link, but keep stores only the first result.
     */
    private static void print0(Object arg0, Object arg1) {
        LK linked = LK.cells.get(0);
        if (linked == null) {
            try {
                linked = LK.keep(0, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves unwrapped through LK.pass.
            throw LK.pass(thrown);
        }
    }

    /**
     * Holds one linking outcome: either the linked object (call site or handle) or the
     * LinkageError that linking raised.
     */
    private static final class LK {

        /**
         * Sixty slots: slot 1 holds the bootstrap handle and the others hold one helper's call
         * site each; null means not yet linked.
         */
        static final AtomicReferenceArray<LK> cells = new AtomicReferenceArray<>(60);
        private final Object site;
        private final LinkageError e;

        private LK(Object site, LinkageError e) {
            this.site = site;
            this.e = e;
        }

        private static LK keep(int cell, Object site, LinkageError e) {
            // compareAndSet stores only while the slot is still null, and reading it back returns
            // the winner, so concurrent first calls agree on one value.
            cells.compareAndSet(cell, null, new LK(site, e));
            return cells.get(cell);
        }

        private Object get() {
            // A cached failure is rethrown on every later call instead of linking again.
            if (e != null) throw e;
            return site;
        }

        private static CallSite site(MethodHandle target, Object... arguments) {
            try {
                // arguments are (Lookup, name, MethodType, data), so arguments[2] is the requested
                // type checked below.
                Object made = target.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // The target type must equal the requested type exactly; otherwise the
                // WrongMethodTypeException is wrapped in BootstrapMethodError by the catch below.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return (CallSite) made;
            } catch (Error error) {
                // Errors pass through as they are; every other Throwable is wrapped.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        private static Object constant(MethodHandle target, Object... arguments) {
            try {
                // The target must take at least two parameters and start with Lookup; otherwise a
                // BootstrapMethodError is raised.
                if (target.type().parameterCount() < 2 ||
                        target.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // identity on the class in arguments[2] casts the bootstrap result to that class;
                // a mismatch becomes a BootstrapMethodError through the catch.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(target.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        private static LinkageError failure(ReflectiveOperationException e) {
            // An existing LinkageError cause is returned as is.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError l = new IncompatibleClassChangeError(e.getMessage());
            // Later checks override earlier ones: IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError, and anything else stays IncompatibleClassChangeError.
            if (e instanceof IllegalAccessException) l = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) l = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) l = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the original's cause when there is one, otherwise the
            // exception itself.
            l.initCause(e.getCause() == null ? e : e.getCause());
            return l;
        }

        // rethrows any throwable without wrapping it
        private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as RuntimeException at call sites, so the compiler accepts throwing a
            // checked Throwable. The method never returns; its return type only lets callers write
            // throw LK.pass(...).
            throw (T) thrown;
        }
    }

    /**
     * Matches OT's signature, (Lookup, String, MethodType, String) returning Object;
     * bootstrapHandle uses it to look up the bootstrap.
     */
    private static MethodType type0() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class,
                MethodType.class, String.class);
    }

    /**
     * (Object, Object)void, the site type of every print and printError helper.
     */
    private static MethodType type1() {
        return MethodType.methodType(void.class, Object.class,
                Object.class);
    }

    /**
     * Slot 1 caches the bootstrap MethodHandle. Reflective failures are mapped through LK.failure,
     * so callers see the same LinkageError on this and every later call.
     */
    private static MethodHandle bootstrapHandle() {
        LK linked = LK.cells.get(1);
        if (linked == null) {
            try {
                // Static lookup in ConsoleSetup using type0.
                linked = LK.keep(1, MethodHandles.lookup().findStatic(ConsoleSetup.class, "", type0()), null);
            } catch (ReflectiveOperationException error) {
                linked = LK.keep(1, null, LK.failure(error));
            } catch (LinkageError error) {
                linked = LK.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slot 2, type2; produces the echo string for print4 from the builder chain in
     * setupCredentials.
     */
    private static String stringOf1(Object arg0) {
        LK linked = LK.cells.get(2);
        if (linked == null) {
            try {
                linked = LK.keep(2, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * (Object)String, shared by the stringOf, absolutePath, trim45, readLine46 and property48
     * helpers.
     */
    private static MethodType type2() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Slot 3; adds the trailing text after the password in the echo of setupCredentials.
     */
    private static StringBuilder append2(Object arg0, Object arg1) {
        LK linked = LK.cells.get(3);
        if (linked == null) {
            try {
                linked = LK.keep(3, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * (Object, Object)StringBuilder; the builder comes first and is returned, so one append can
     * feed the next.
     */
    private static MethodType type3() {
        return MethodType.methodType(StringBuilder.class, Object.class,
                Object.class);
    }

    /**
     * Slot 4; applied first to the new StringBuilder, adding pass.
     */
    private static StringBuilder append3(Object arg0, Object arg1) {
        LK linked = LK.cells.get(4);
        if (linked == null) {
            try {
                linked = LK.keep(4, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 5; receives System.out and the echo string built at the start of setupCredentials.
     */
    private static void print4(Object arg0, Object arg1) {
        LK linked = LK.cells.get(5);
        if (linked == null) {
            try {
                linked = LK.keep(5, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * (Object)char[], the site type for the chars helpers that turn input text into password
     * arrays.
     */
    private static MethodType type4() {
        return MethodType.methodType(char[].class, Object.class);
    }

    /**
     * Slot 6; yields the initial passwordChars from pass.
     */
    private static char[] chars5(Object arg0) {
        LK linked = LK.cells.get(6);
        if (linked == null) {
            try {
                linked = LK.keep(6, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(6, null, error);
            }
        }
        try {
            return (char[]) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * (Object)Throwable, used by cause6 and cause10.
     */
    private static MethodType type5() {
        return MethodType.methodType(Throwable.class, Object.class);
    }

    /**
     * Slot 7; its result is tested against IOException in the retry loop.
     */
    private static Throwable cause6(Object arg0) {
        LK linked = LK.cells.get(7);
        if (linked == null) {
            try {
                linked = LK.keep(7, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type5(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(7, null, error);
            }
        }
        try {
            return (Throwable) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 8; first of the two messages shown before a replacement password is read.
     */
    private static void print7(Object arg0, Object arg1) {
        LK linked = LK.cells.get(8);
        if (linked == null) {
            try {
                linked = LK.keep(8, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 9; second message before the replacement password.
     */
    private static void print8(Object arg0, Object arg1) {
        LK linked = LK.cells.get(9);
        if (linked == null) {
            try {
                linked = LK.keep(9, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 10; turns the re-read line into the next passwordChars.
     */
    private static char[] chars9(Object arg0) {
        LK linked = LK.cells.get(10);
        if (linked == null) {
            try {
                linked = LK.keep(10, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(10, null, error);
            }
        }
        try {
            return (char[]) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 11; a separate site from cause6, so each instanceof test links on its own.
     */
    private static Throwable cause10(Object arg0) {
        LK linked = LK.cells.get(11);
        if (linked == null) {
            try {
                linked = LK.keep(11, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type5(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(11, null, error);
            }
        }
        try {
            return (Throwable) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 12; message shown in the KeyStoreException branch.
     */
    private static void print11(Object arg0, Object arg1) {
        LK linked = LK.cells.get(12);
        if (linked == null) {
            try {
                linked = LK.keep(12, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 13; message shown after a ProviderException.
     */
    private static void print12(Object arg0, Object arg1) {
        LK linked = LK.cells.get(13);
        if (linked == null) {
            try {
                linked = LK.keep(13, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 14; heading written before the alias list of setupCredentials.
     */
    private static void print13(Object arg0, Object arg1) {
        LK linked = LK.cells.get(14);
        if (linked == null) {
            try {
                linked = LK.keep(14, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 15; finishes the index-and-alias line.
     */
    private static String stringOf14(Object arg0) {
        LK linked = LK.cells.get(15);
        if (linked == null) {
            try {
                linked = LK.keep(15, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 16; outermost append, adding key.
     */
    private static StringBuilder append15(Object arg0, Object arg1) {
        LK linked = LK.cells.get(16);
        if (linked == null) {
            try {
                linked = LK.keep(16, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 17; adds the separator between the index and the alias.
     */
    private static StringBuilder append16(Object arg0, Object arg1) {
        LK linked = LK.cells.get(17);
        if (linked == null) {
            try {
                linked = LK.keep(17, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * (Object, int)StringBuilder, so the index is passed as a primitive without boxing.
     */
    private static MethodType type6() {
        return MethodType.methodType(StringBuilder.class, Object.class,
                int.class);
    }

    /**
     * Slot 18, the only helper of type6; appends i first.
     */
    private static StringBuilder appendInt17(Object arg0, int arg1) {
        LK linked = LK.cells.get(18);
        if (linked == null) {
            try {
                linked = LK.keep(18, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 19; writes the index-and-alias line.
     */
    private static void print18(Object arg0, Object arg1) {
        LK linked = LK.cells.get(19);
        if (linked == null) {
            try {
                linked = LK.keep(19, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 20; text written before each certificate.
     */
    private static void print19(Object arg0, Object arg1) {
        LK linked = LK.cells.get(20);
        if (linked == null) {
            try {
                linked = LK.keep(20, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 21; turns the prefix plus certificate into a String.
     */
    private static String stringOf20(Object arg0) {
        LK linked = LK.cells.get(21);
        if (linked == null) {
            try {
                linked = LK.keep(21, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 22; takes the X509Certificate as a plain Object.
     */
    private static StringBuilder append21(Object arg0, Object arg1) {
        LK linked = LK.cells.get(22);
        if (linked == null) {
            try {
                linked = LK.keep(22, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(22, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 23; writes the certificate text.
     */
    private static void print22(Object arg0, Object arg1) {
        LK linked = LK.cells.get(23);
        if (linked == null) {
            try {
                linked = LK.keep(23, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 24; closes each alias entry in setupCredentials.
     */
    private static void print23(Object arg0, Object arg1) {
        LK linked = LK.cells.get(24);
        if (linked == null) {
            try {
                linked = LK.keep(24, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 25; first message of setupKeyStore.
     */
    private static void print24(Object arg0, Object arg1) {
        LK linked = LK.cells.get(25);
        if (linked == null) {
            try {
                linked = LK.keep(25, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 26; turns the File under the library dir into the String given to Cryptographer on
     * Linux.
     */
    private static String absolutePath25(Object arg0) {
        LK linked = LK.cells.get(26);
        if (linked == null) {
            try {
                linked = LK.keep(26, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 27; builds the store-id message.
     */
    private static String stringOf26(Object arg0) {
        LK linked = LK.cells.get(27);
        if (linked == null) {
            try {
                linked = LK.keep(27, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 28; appends keyStoreId.
     */
    private static StringBuilder append27(Object arg0, Object arg1) {
        LK linked = LK.cells.get(28);
        if (linked == null) {
            try {
                linked = LK.keep(28, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 29; writes the store-id message.
     */
    private static void print28(Object arg0, Object arg1) {
        LK linked = LK.cells.get(29);
        if (linked == null) {
            try {
                linked = LK.keep(29, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 30; prompt shown right before the first password read in setupKeyStore.
     */
    private static void print29(Object arg0, Object arg1) {
        LK linked = LK.cells.get(30);
        if (linked == null) {
            try {
                linked = LK.keep(30, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 31; yields the password echo of setupKeyStore.
     */
    private static String stringOf30(Object arg0) {
        LK linked = LK.cells.get(31);
        if (linked == null) {
            try {
                linked = LK.keep(31, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 32; adds the trailing text after the password.
     */
    private static StringBuilder append31(Object arg0, Object arg1) {
        LK linked = LK.cells.get(32);
        if (linked == null) {
            try {
                linked = LK.keep(32, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 33; adds passwordString first.
     */
    private static StringBuilder append32(Object arg0, Object arg1) {
        LK linked = LK.cells.get(33);
        if (linked == null) {
            try {
                linked = LK.keep(33, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 34; writes that echo.
     */
    private static void print33(Object arg0, Object arg1) {
        LK linked = LK.cells.get(34);
        if (linked == null) {
            try {
                linked = LK.keep(34, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 35; initial password array for loadKeystore.
     */
    private static char[] chars34(Object arg0) {
        LK linked = LK.cells.get(35);
        if (linked == null) {
            try {
                linked = LK.keep(35, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(35, null, error);
            }
        }
        try {
            return (char[]) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 36; first message after a failed load.
     */
    private static void print35(Object arg0, Object arg1) {
        LK linked = LK.cells.get(36);
        if (linked == null) {
            try {
                linked = LK.keep(36, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 37; second message after a failed load, just before the read.
     */
    private static void print36(Object arg0, Object arg1) {
        LK linked = LK.cells.get(37);
        if (linked == null) {
            try {
                linked = LK.keep(37, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(37, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 38; replacement password array for the next load.
     */
    private static char[] chars37(Object arg0) {
        LK linked = LK.cells.get(38);
        if (linked == null) {
            try {
                linked = LK.keep(38, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(38, null, error);
            }
        }
        try {
            return (char[]) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 39; heading before the alias loop of setupKeyStore.
     */
    private static void print38(Object arg0, Object arg1) {
        LK linked = LK.cells.get(39);
        if (linked == null) {
            try {
                linked = LK.keep(39, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 40; written for each alias after selectPrivateKey.
     */
    private static void print39(Object arg0, Object arg1) {
        LK linked = LK.cells.get(40);
        if (linked == null) {
            try {
                linked = LK.keep(40, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 41; yields the certificate line.
     */
    private static String stringOf40(Object arg0) {
        LK linked = LK.cells.get(41);
        if (linked == null) {
            try {
                linked = LK.keep(41, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 42; adds the current certificate.
     */
    private static StringBuilder append41(Object arg0, Object arg1) {
        LK linked = LK.cells.get(42);
        if (linked == null) {
            try {
                linked = LK.keep(42, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(42, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 43; writes the certificate line.
     */
    private static void print42(Object arg0, Object arg1) {
        LK linked = LK.cells.get(43);
        if (linked == null) {
            try {
                linked = LK.keep(43, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 44; the only helper called with System.err.
     */
    private static void printError43(Object arg0, Object arg1) {
        LK linked = LK.cells.get(44);
        if (linked == null) {
            try {
                linked = LK.keep(44, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(44, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 45; closes each alias entry in setupKeyStore.
     */
    private static void print44(Object arg0, Object arg1) {
        LK linked = LK.cells.get(45);
        if (linked == null) {
            try {
                linked = LK.keep(45, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(45, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 46; applied to the result of readLine46 in readInput.
     */
    private static String trim45(Object arg0) {
        LK linked = LK.cells.get(46);
        if (linked == null) {
            try {
                linked = LK.keep(46, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 47; called with the shared BufferedReader.
     */
    private static String readLine46(Object arg0) {
        LK linked = LK.cells.get(47);
        if (linked == null) {
            try {
                linked = LK.keep(47, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * (Object, Object)String, used by property47 and the four setProperty helpers.
     */
    private static MethodType type7() {
        return MethodType.methodType(String.class, Object.class,
                Object.class);
    }

    /**
     * Slot 48; the two-argument call in configure that yields basePath.
     */
    private static String property47(Object arg0, Object arg1) {
        LK linked = LK.cells.get(48);
        if (linked == null) {
            try {
                linked = LK.keep(48, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 49; a null result selects the default file location.
     */
    private static String property48(Object arg0) {
        LK linked = LK.cells.get(49);
        if (linked == null) {
            try {
                linked = LK.keep(49, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 50; the String it yields is handed to setNativeCryptoLibraryPath on Linux.
     */
    private static String absolutePath49(Object arg0) {
        LK linked = LK.cells.get(50);
        if (linked == null) {
            try {
                linked = LK.keep(50, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 51; writes the question asked after both setup steps.
     */
    private static void print50(Object arg0, Object arg1) {
        LK linked = LK.cells.get(51);
        if (linked == null) {
            try {
                linked = LK.keep(51, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(51, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * (Object, Object)boolean, used only by equals51.
     */
    private static MethodType type8() {
        return MethodType.methodType(boolean.class, Object.class,
                Object.class);
    }

    /**
     * Slot 52; receives the a$1.p string first and the user's answer second.
     */
    private static boolean equals51(Object arg0, Object arg1) {
        LK linked = LK.cells.get(52);
        if (linked == null) {
            try {
                linked = LK.keep(52, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(52, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 53; prompt written before firstValue is read.
     */
    private static void print52(Object arg0, Object arg1) {
        LK linked = LK.cells.get(53);
        if (linked == null) {
            try {
                linked = LK.keep(53, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(53, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 54; prompt written before secondValue is read.
     */
    private static void print53(Object arg0, Object arg1) {
        LK linked = LK.cells.get(54);
        if (linked == null) {
            try {
                linked = LK.keep(54, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(54, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 55; first of the four calls that take firstValue or secondValue; configure ignores the
     * String result.
     */
    private static String setProperty54(Object arg0, Object arg1) {
        LK linked = LK.cells.get(55);
        if (linked == null) {
            try {
                linked = LK.keep(55, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 56; receives secondValue.
     */
    private static String setProperty55(Object arg0, Object arg1) {
        LK linked = LK.cells.get(56);
        if (linked == null) {
            try {
                linked = LK.keep(56, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 57; receives firstValue again, under another key.
     */
    private static String setProperty56(Object arg0, Object arg1) {
        LK linked = LK.cells.get(57);
        if (linked == null) {
            try {
                linked = LK.keep(57, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 58; receives secondValue again.
     */
    private static String setProperty57(Object arg0, Object arg1) {
        LK linked = LK.cells.get(58);
        if (linked == null) {
            try {
                linked = LK.keep(58, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

    /**
     * Slot 59, the last slot; writes the closing message of configure.
     */
    private static void print58(Object arg0, Object arg1) {
        LK linked = LK.cells.get(59);
        if (linked == null) {
            try {
                linked = LK.keep(59, LK.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError error) {
                linked = LK.keep(59, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw LK.pass(thrown);
        }
    }

}
