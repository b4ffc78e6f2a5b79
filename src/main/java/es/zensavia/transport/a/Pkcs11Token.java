/*
 * Loads a PKCS#11 token through a SunPKCS11 provider configured from a text file, opens its key
 * store, settles on one alias and keeps that alias's private key and certificate chain in fields.
 * Those fields are read by the getters and by the nested X509KeyManager, which load builds around
 * this same instance. checkKey probes the key under the instance lock, records healthy/failed
 * transitions in KeyCheckStatus, and reloads at most once per call before giving up. logout closes
 * the provider session and drops the provider. Most external calls go through private static
 * helpers, each of which links one call site on first use, caches it in its own slot of
 * Linkage.cells and then invokes it with invokeExact.
 */
package es.zensavia.transport.a;

import es.zensavia.transport.util.KeyCheckStatus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.security.auth.login.LoginException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.pkcs11.SunPKCS11;

/**
 * Instances come only from getInstance or the package-visible constructor, since the no-argument
 * constructor is private.
 */
public class Pkcs11Token {

    private static final Logger log = LoggerFactory.getLogger(Pkcs11Token.class);

    public static boolean debug = false;
    public static boolean autoReload = true;
    public static boolean strict = false;

    /**
     * Decides whether load passes the new key manager to setKeyManagers; with false the key and
     * chain are still loaded but are reachable only through the getters.
     */
    private boolean installKeyManagers = true;

    /**
     * Set from capture group 1 when load's pattern matches the configuration text; when there is
     * no match, the value from an earlier load stays in place.
     */
    private String name;

    /**
     * Read anew by every load, including reloads, so setConfigFile must run before load for a
     * different file to take effect.
     */
    private File configFile = new File(d$e.m(""));

    private KeyStore keyStore;
    private PrivateKey privateKey;

    private X509Certificate certificate;
    private X509Certificate[] certificateChain;

    /**
     * Produced by the charsOf call site; keyPassword on the next line starts as this very same
     * array, so an in-place change to one shows in the other until a setter replaces either
     * reference.
     */
    private char[] storePassword = (char[]) charsOf(d$e.m(""));
    private char[] keyPassword = storePassword;

    /**
     * Stays null until setAlias runs or the first load that finds at least one entry chooses one;
     * after that every later load reuses it and never reselects, even if the token's contents
     * change.
     */
    private String alias = null;
    private String pin;

    /**
     * Holds the provider created by the latest load; logout reads it and then sets it to null.
     */
    private Provider provider;

    private static boolean loaded = false;

    /**
     * Returns whatever the instance() call site yields; nothing here caches or checks the result.
     */
    public static Pkcs11Token getInstance() {
        return instance();
    }

    /**
     * Rebuilds the token state in a fixed order: configuration text, provider, key store, alias,
     * key, certificate, chain, key manager. Each field is assigned as soon as its step succeeds,
     * so a failure partway leaves the earlier fields replaced and the later ones holding values
     * from the previous load. GeneralSecurityException and IOException are wrapped in
     * IllegalStateException; other runtime exceptions and errors pass through unchanged. The
     * method is not synchronized itself; checkKey runs it under the instance lock through reload.
     */
    public final void load() {
        log.debug(e$d.o(""));
        try {
            // The canonical path is used only for the debug log; the file is read through
            // configFile itself.
            String path = canonicalPath(configFile);
            log.debug(e$d.o(""), path);
            // readFileToString without a charset decodes with the platform default; the whole text
            // is kept both for the name pattern and for the provider configuration below.
            String conf = FileUtils.readFileToString(configFile);
            log.trace(conf);
            // The pattern goes in as the first argument and the configuration text as the second;
            // find then scans for the first match, and group 1 is read from that match.
            Matcher matcher = matcherOf(patternOf(e$d.o("")), conf);
            if (find(matcher)) {
                name = group(matcher, 1);
                log.debug(e$d.o(""), name);
            } else {
                log.warn(e$d.o(""));
            }
            String config = conf;
            log.debug(e$d.o(""), config);
            // SunPKCS11.configure treats an argument that starts with "--" as inline configuration
            // text rather than a file name, so the content is handed over directly instead of the
            // provider reading configFile. The bytes from bytesOf are turned back into a String
            // with the platform default charset.
            SunPKCS11 provider = (SunPKCS11) new SunPKCS11().configure("--" + new String((byte[]) bytesOf(config)));
            // Each load hands a new provider object to addProvider and ignores the int it returns;
            // the field keeps only the latest one.
            addProvider(provider);
            this.provider = provider;
            keyStore = getKeyStore(e$d.o(""));
            // Gets null as its middle argument together with storePassword; a
            // GeneralSecurityException from this step lands in the catch below.
            loadStore(keyStore, null, storePassword);
            List<String> aliases = listAliases();
            // Selection runs only when no alias is set yet and the store lists at least one; with
            // an empty store the alias stays null and the lookups below run with null.
            if (alias == null && aliases.size() > 0) {
                alias = findAlias(aliases);
            }
            log.debug(e$d.o(""), alias);
            // The key is read with keyPassword, not storePassword; the two differ only after a
            // setter has replaced one of them. A non-PrivateKey result fails the cast with
            // ClassCastException, which the catch below does not convert.
            privateKey = (PrivateKey) getKey(keyStore, alias, keyPassword);
            certificate = (X509Certificate) getCertificate(keyStore, alias);
            // A missing certificate ends load with IllegalArgumentException, which is not wrapped;
            // by then provider, keyStore, alias and privateKey already hold the new values.
            if (certificate == null) {
                throw new IllegalArgumentException(e$d.o(""));
            }
            // The cast to X509Certificate[] checks the runtime array type itself, not just the
            // type of its elements.
            certificateChain = (X509Certificate[]) ((Certificate[]) getCertificateChain(keyStore, alias));
            log.debug(e$d.o(""), certificate);
            KeyManager[] keyManagers = new KeyManager[1];
            // The key manager holds a reference to this token rather than copies, so it reports
            // the key and chain fields as they stand at each call, including after later reloads.
            keyManagers[0] = new a(this);
            if (installKeyManagers) {
                setKeyManagers(keyManagers);
            }
            log.debug(e$d.o(""));
        } catch (GeneralSecurityException | IOException ex) {
            log.debug(e$d.o(""));
            // Wrapping in a RuntimeException lets reload catch the failure and report false.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Public entry point that allows one reload-and-retry.
     */
    public final boolean checkKey() {
        return checkKey(true);
    }

    /**
     * Probes the key and reports only changes of state to KeyCheckStatus. Example: on a first
     * failure with retry true, the catch logs and calls reload; if reload succeeds, the method
     * calls itself with retry false, and a pass there returns true and clears a failed status. If
     * that second attempt fails too, no further reload happens and false comes back. The lock is
     * reentrant, so the recursive call keeps it and no other thread can probe during the reload.
     */
    private synchronized boolean checkKey(boolean retry) {
        KeyCheckStatus status = KeyCheckStatus.getInstance();
        // Built before the try so the success branch and the failure branch log the same text.
        String message = statusMessage(e$d.o(""), e$d.o(""));
        try {
            if (keyStore == null) {
                // Thrown inside the try on purpose, so a token that was never loaded takes the
                // same reload path as a broken one.
                throw new IllegalStateException(e$d.o(""));
            }
            log.debug(e$d.o(""), alias);
            Key key = recoverKey(keyStore, alias, keyPassword);
            if (key == null) {
                throw new IllegalStateException(e$d.o(""));
            }
            // The algorithm name is discarded; an exception while reading it is handled by the
            // catch exactly like a failed lookup.
            key.getAlgorithm();
            // Only a failed-to-healthy transition is written and logged; a run of successes leaves
            // the status untouched.
            if (status.isFailed()) {
                status.setFailed(false);
                status.logState(message);
            }
            return true;
        } catch (Exception ex) {
            log.error(e$d.o(""), ex);
            // Short-circuit order matters: with retry false reload is never attempted, which
            // limits the recursion to one extra level.
            if (!retry || !reload()) {
                // Only the first failure of a streak records its cause and logs; later failures
                // keep the cause from the first one.
                if (!status.isFailed()) {
                    status.setFailed(true);
                    status.setCause(messageOf(ex));
                    status.logState(message);
                }
                return false;
            }
            return checkKey(false);
        }
    }

    /**
     * Runs load and turns any RuntimeException, including the wrapped checked exceptions, into a
     * logged false; Errors such as linkage failures from the call sites are not caught and still
     * propagate.
     */
    public final boolean reload() {
        try {
            logDebug(e$d.o(""));
            load();
            return true;
        } catch (RuntimeException ex) {
            log.error(e$d.o(""), ex);
            return false;
        }
    }

    /**
     * Returns the field array itself, so a caller that changes its elements changes what the key
     * manager hands out.
     */
    public final X509Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public final PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Replaces only the reference and takes effect at the next load. Example: both passwords start
     * as the same array A; after setStorePassword(B) the store opens with B, while keys are still
     * read with A unless setKeyPassword is also called.
     */
    public final void setStorePassword(char[] password) {
        storePassword = password;
    }

    public final void setKeyPassword(char[] password) {
        keyPassword = password;
    }

    /**
     * Copies the enumeration into a list in the store's order so that load can test its size and
     * findAlias can index it.
     */
    private List<String> listAliases() {
        Enumeration<String> enumeration = aliases(keyStore);
        List<String> aliases = new ArrayList<>();
        while (enumeration.hasMoreElements()) {
            aliases.add(enumeration.nextElement());
        }
        return aliases;
    }

    public final String getAlias() {
        return alias;
    }

    /**
     * Chooses among the store's aliases in two passes. names and certificates are parallel arrays,
     * so certificates[i] belongs to names[i] when both go to AliasSelector.filterAliases; the
     * certificates of the candidates it returns are fetched again so that array stays parallel
     * with candidates. Example: aliases [a, b, c] and a filter result of [c] give a one-element
     * array holding c's certificate, selectAlias picks from that single pair, and a null from it
     * ends load with IllegalStateException.
     */
    private String findAlias(List<String> aliases) {
        if (aliases.isEmpty()) {
            throw new IllegalStateException(e$d.o(""));
        }
        X509Certificate[] certificates = new X509Certificate[aliases.size()];
        String[] names = new String[aliases.size()];
        for (int i = 0; i < aliases.size(); i++) {
            String s = aliases.get(i);
            names[i] = s;
            // A null certificate passes the cast and stays null in its slot.
            certificates[i] = (X509Certificate) getCertificate2(keyStore, s);
        }
        String[] candidates = es.zensavia.transport.util.AliasSelector.filterAliases(names, certificates);
        X509Certificate[] array = new X509Certificate[candidates.length];
        for (int i = 0; i < candidates.length; i++) {
            array[i] = (X509Certificate) getCertificate3(keyStore, candidates[i]);
        }
        String selected = es.zensavia.transport.util.AliasSelector.selectAlias(candidates, array);
        if (selected == null) {
            throw new IllegalStateException(e$d.o(""));
        }
        return selected;
    }

    /**
     * A non-null alias set here stops load from choosing one; the key and chain change only at the
     * next load or reload.
     */
    public final void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Takes effect at the next load or reload only.
     */
    public final void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    public final void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Ends the provider session, then removes the provider and clears the field. A LoginException
     * is logged at info level and does not stop the removal. With provider already null the
     * session step is skipped, yet removeProvider still runs. The outer catch rethrows whatever it
     * gets, unchanged.
     */
    public final void logout() {
        try {
            try {
                AuthProvider authProvider = (AuthProvider) provider;
                if (authProvider != null) {
                    logout(authProvider);
                }
            } catch (LoginException ex) {
                log.info(e$d.o(""), ex);
            }
            removeProvider(e$d.o(""));
            provider = null;
        } catch (Throwable thrown) {
            throw thrown;
        }
    }

    /**
     * Private, so instances come from the byte constructor or the instance() call site.
     */
    private Pkcs11Token() {
    }

    /**
     * The marker byte is ignored; it only gives this package-visible constructor a signature
     * distinct from the private one.
     */
    Pkcs11Token(byte marker) {
        this();
    }

    // Links an obfuscated call site: the descriptor in data is decoded with key and names the class, method and signature to bind.
    private static Object bootstrap(final Object lookup, final Object key, final Object type, final Object data) {
        // attempt becomes 2 before anything can fail, so the loop body runs once; any exception
        // leaves the loop and ends in BootstrapMethodError.
        int attempt = 0;
        while (attempt == 0) {
            try {
                attempt = 2;
                int state0 = 0;
                int state1 = 0;
                int state2 = 0;
                int state3 = 0;
                int[] keyWords = new int[4];
                char[] keyChars;
                try {
                    // key may arrive as a char[] or a String; a String is converted to a new
                    // array. With fewer than eight chars the packing below throws an index
                    // exception, which also ends in BootstrapMethodError.
                    keyChars = (char[]) key;
                } catch (Exception ex) {
                    keyChars = ((String) key).toCharArray();
                }
                // Packs the first eight chars pairwise into four 32-bit words, with the later char
                // in the high half. Example: chars 0x0001 then 0x0002 give the word 0x00020001.
                keyWords[0] = (keyChars[1] << 16) | keyChars[0];
                keyWords[1] = (keyChars[3] << 16) | keyChars[2];
                keyWords[2] = (keyChars[5] << 16) | keyChars[4];
                keyWords[3] = (keyChars[7] << 16) | keyChars[6];
                char[] chars;
                try {
                    // A char[] argument is decoded in place, so the caller's array is altered; a
                    // String is copied first.
                    chars = (char[]) data;
                } catch (Exception ex) {
                    chars = ((String) data).toCharArray();
                }
                int length = chars.length;
                for (int pos = 0; pos < length; pos++) {
                    // At the start of each block of eight chars the four states run 48 more mixing
                    // rounds, each using keyWords[round % 4] plus the round number. The states
                    // carry over from block to block, so each block gets a different keystream and
                    // the chars have to be decoded in order from position 0.
                    if (pos % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            state1 += state0 + (((state0 << 6) ^ (state0 >> 8)) + (keyWords[round % 4] + round));
                            state0 += state1 + (((state1 << 6) ^ (state1 >> 8)) + (keyWords[round % 4] + round));
                            state3 += state2 + (((state2 << 6) ^ (state2 >> 8)) + (keyWords[round % 4] + round));
                            state2 += state3 + (((state3 << 6) ^ (state3 >> 8)) + (keyWords[round % 4] + round));
                        }
                    }
                    // The cast to char keeps only the low 16 bits. Positions 0, 2, 4 and 6 take
                    // the high half of state0 or state2 through >> 16, and the sign fill above bit
                    // 15 is dropped by the cast. Positions 1, 3, 5 and 7 take the low half of
                    // state1 or state3.
                    switch (pos % 8) {
                        case 0:
                            chars[pos] = (char) (chars[pos] ^ (state0 >> 16));
                            break;
                        case 1:
                            chars[pos] = (char) (chars[pos] ^ state1);
                            break;
                        case 2:
                            chars[pos] = (char) (chars[pos] ^ (state2 >> 16));
                            break;
                        case 3:
                            chars[pos] = (char) (chars[pos] ^ state3);
                            break;
                        case 4:
                            chars[pos] = (char) (chars[pos] ^ (state0 >> 16));
                            break;
                        case 5:
                            chars[pos] = (char) (chars[pos] ^ state1);
                            break;
                        case 6:
                            chars[pos] = (char) (chars[pos] ^ (state2 >> 16));
                            break;
                        case 7:
                            chars[pos] = (char) (chars[pos] ^ state3);
                            break;
                    }
                }
                // The decoded layout is: chars[1] is the length n of the class name in
                // chars[2..n+1], chars[n+2] is the length m of the method name in
                // chars[n+3..n+m+2], and the rest from n+m+3 is the method descriptor. Example:
                // with n = 3, m = 2 and length 12, the class name is chars 2 to 4, m sits at index
                // 5, the name is chars 6 and 7, and the descriptor is chars 8 to 11. Class.forName
                // also initializes the class.
                Class<?> cls = Class.forName(new String(chars, 2, (int) chars[1]));
                MethodHandle methodHandle = chars[0] == '\u00b8' ? ((MethodHandles.Lookup) lookup).findStatic(cls, new String(chars, chars[1] + 3, (int) chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Pkcs11Token.class.getClassLoader())) : ((MethodHandles.Lookup) lookup).findVirtual(cls, new String(chars, chars[1] + 3, (int) chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Pkcs11Token.class.getClassLoader()));
                // asType adapts the handle to exactly the type the caller asked for, so the
                // helpers' invokeExact calls match, and ConstantCallSite fixes that target for
                // good.
                CallSite callSite = new ConstantCallSite(methodHandle.asType((MethodType) type));
                return callSite;
            } catch (Exception ex) {
                // falls through to the error below
            }
        }
        throw new BootstrapMethodError();
    }

    /**
     * Uses slot 0. On first use it links a call site of type (Object)Object through Linkage.site
     * and stores it with Linkage.keep; a LinkageError from linking is stored instead and rethrown
     * on every later call without relinking. invokeExact needs the static types here, an Object
     * argument and a cast to Object, to equal the site's type exactly; changing either gives
     * WrongMethodTypeException. Anything the target throws leaves unchanged through Linkage.pass.
     */
    private static Object charsOf(Object value) {
        Linkage<Object> linkageCharsOf = Linkage.cells.get(0);
        // Two threads may both get here; keep's compareAndSet keeps the first Linkage stored and
        // both go on with that one.
        if (linkageCharsOf == null) {
            try {
                linkageCharsOf = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageCharsOf = Linkage.keep(0, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageCharsOf.get();
            return (Object) callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 holds a handle to a static method of this class with four Object parameters returning
     * Object, and every other helper passes it to Linkage.site. A ReflectiveOperationException is
     * turned into a LinkageError by Linkage.failure and cached like a linking error, so get()
     * rethrows it on each call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage<MethodHandle> linkageLocalCellRefFor = Linkage.cells.get(1);
        if (linkageLocalCellRefFor == null) {
            try {
                linkageLocalCellRefFor = Linkage.keep(1, MethodHandles.lookup().findStatic(Pkcs11Token.class, "",
                    methodType0()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkageLocalCellRefFor = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linkageLocalCellRefFor = Linkage.keep(1, null, error);
            }
        }
        return linkageLocalCellRefFor.get();
    }

    /**
     * Four Object parameters returning Object, the same shape as bootstrap above; Linkage.site
     * calls it with lookup, name, type and one extra argument.
     */
    private static MethodType methodType0() {
        Class<?>[] parameters = new Class<?>[4];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = Object.class;
        parameters[3] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shared by charsOf in slot 0 and bytesOf in slot 8.
     */
    private static MethodType methodType1() {
        Class<?>[] parameters = new Class<?>[1];

        parameters[0] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 2; the site takes no arguments and must return exactly Pkcs11Token for invokeExact to
     * match.
     */
    private static Pkcs11Token instance() {
        Linkage<Object> linkageInstance = Linkage.cells.get(2);
        if (linkageInstance == null) {
            try {
                linkageInstance = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    methodType2(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageInstance = Linkage.keep(2, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageInstance.get();
            return (Pkcs11Token) callSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType2() {
        return MethodType.methodType(Pkcs11Token.class, new Class[0]);
    }

    /**
     * Slot 3, type (Object)String, the same type messageOf uses in slot 18.
     */
    private static String canonicalPath(Object value) {
        Linkage<Object> linkageCanonicalPath = Linkage.cells.get(3);
        if (linkageCanonicalPath == null) {
            try {
                linkageCanonicalPath = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageCanonicalPath = Linkage.keep(3, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageCanonicalPath.get();
            return (String) callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType3() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 4; the type returns primitive boolean, so the cast has to stay (boolean) rather than
     * (Boolean) for invokeExact to match.
     */
    private static boolean find(Object value) {
        Linkage<Object> linkageFind = Linkage.cells.get(4);
        if (linkageFind == null) {
            try {
                linkageFind = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageFind = Linkage.keep(4, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageFind.get();
            return (boolean) callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType4() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 5, type (Object,Object)Matcher; the arguments go through in the order load gives them.
     */
    private static Matcher matcherOf(Object target, Object argument) {
        Linkage<Object> linkageMatcherOf = Linkage.cells.get(5);
        if (linkageMatcherOf == null) {
            try {
                linkageMatcherOf = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageMatcherOf = Linkage.keep(5, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageMatcherOf.get();
            return (Matcher) callSite.getTarget().invokeExact(target, argument);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType5() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Matcher.class, parameters);
    }

    /**
     * Slot 6, type (Object)Pattern.
     */
    private static Pattern patternOf(Object value) {
        Linkage<Object> linkagePatternOf = Linkage.cells.get(6);
        if (linkagePatternOf == null) {
            try {
                linkagePatternOf = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6(), ""), 
                    null);
            } catch (LinkageError error) {
                linkagePatternOf = Linkage.keep(6, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkagePatternOf.get();
            return (Pattern) callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType6() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Pattern.class, parameters);
    }

    /**
     * Slot 7; the index is a primitive int in both the type and the call, and load passes 1 to
     * read the first capture group.
     */
    private static String group(Object target, int index) {
        Linkage<Object> linkageGroup = Linkage.cells.get(7);
        if (linkageGroup == null) {
            try {
                linkageGroup = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageGroup = Linkage.keep(7, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageGroup.get();
            return (String) callSite.getTarget().invokeExact(target, index);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType7() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Integer.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 8, the same (Object)Object shape as charsOf; load casts the result to byte[].
     */
    private static Object bytesOf(Object value) {
        Linkage<Object> linkageBytesOf = Linkage.cells.get(8);
        if (linkageBytesOf == null) {
            try {
                linkageBytesOf = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageBytesOf = Linkage.keep(8, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageBytesOf.get();
            return (Object) callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 9; the result is a primitive int, which load ignores.
     */
    private static int addProvider(Object value) {
        Linkage<Object> linkageAddProvider = Linkage.cells.get(9);
        if (linkageAddProvider == null) {
            try {
                linkageAddProvider = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType8(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageAddProvider = Linkage.keep(9, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageAddProvider.get();
            return (int) callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType8() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Slot 10; declaring GeneralSecurityException lets load's catch clause compile, and pass
     * rethrows whatever the target throws.
     */
    private static KeyStore getKeyStore(Object value) throws GeneralSecurityException {
        Linkage<Object> linkageKeyStore = Linkage.cells.get(10);
        if (linkageKeyStore == null) {
            try {
                linkageKeyStore = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType9(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageKeyStore = Linkage.keep(10, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageKeyStore.get();
            return (KeyStore) callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType9() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(KeyStore.class, parameters);
    }

    /**
     * Slot 11; the type returns void, so invokeExact is used as a plain statement; adding a cast
     * would change the expected type.
     */
    private static void loadStore(Object target, Object argument, char[] password) throws GeneralSecurityException {
        Linkage<Object> linkageLoadStore = Linkage.cells.get(11);
        if (linkageLoadStore == null) {
            try {
                linkageLoadStore = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType10(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageLoadStore = Linkage.keep(11, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageLoadStore.get();
            callSite.getTarget().invokeExact(target, argument, password);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType10() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = char[].class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 12, type (Object,Object,char[])Key, shared with recoverKey in slot 17. No checked
     * exception is declared, yet pass can still raise one; load's catch tests the runtime type, so
     * a GeneralSecurityException from here is wrapped all the same.
     */
    private static Key getKey(Object target, Object argument, char[] password) {
        Linkage<Object> linkageKey = Linkage.cells.get(12);
        if (linkageKey == null) {
            try {
                linkageKey = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType11(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageKey = Linkage.keep(12, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageKey.get();
            return (Key) callSite.getTarget().invokeExact(target, argument, password);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType11() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = char[].class;
        return MethodType.methodType(Key.class, parameters);
    }

    /**
     * Slot 13, type (Object,Object)Certificate, the same type as slots 21 and 22; separate slots
     * give each call its own site.
     */
    private static Certificate getCertificate(Object target, Object argument) {
        Linkage<Object> linkageCertificate = Linkage.cells.get(13);
        if (linkageCertificate == null) {
            try {
                linkageCertificate = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType12(), ""),
                    null);
            } catch (LinkageError error) {
                linkageCertificate = Linkage.keep(13, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageCertificate.get();
            return (Certificate) callSite.getTarget().invokeExact(target, argument);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType12() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Certificate.class, parameters);
    }

    /**
     * Slot 14 returns Object, so load casts it twice to reach X509Certificate[].
     */
    private static Object getCertificateChain(Object target, Object argument) {
        Linkage<Object> linkageCertificateChain = Linkage.cells.get(14);
        if (linkageCertificateChain == null) {
            try {
                linkageCertificateChain = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType13(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageCertificateChain = Linkage.keep(14, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageCertificateChain.get();
            return (Object) callSite.getTarget().invokeExact(target, argument);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType13() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 15; the parameter is declared as KeyManager[] rather than Object to match methodType14
     * exactly.
     */
    private static void setKeyManagers(KeyManager[] km) {
        Linkage<Object> linkageKeyManagers = Linkage.cells.get(15);
        if (linkageKeyManagers == null) {
            try {
                linkageKeyManagers = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType14(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageKeyManagers = Linkage.keep(15, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageKeyManagers.get();
            callSite.getTarget().invokeExact(km);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType14() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = KeyManager[].class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 16, type (Object,Object)String; checkKey uses the result as the text it logs with each
     * status change.
     */
    private static String statusMessage(Object target, Object argument) {
        Linkage<Object> linkageStatusMessage = Linkage.cells.get(16);
        if (linkageStatusMessage == null) {
            try {
                linkageStatusMessage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType15(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageStatusMessage = Linkage.keep(16, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageStatusMessage.get();
            return (String) callSite.getTarget().invokeExact(target, argument);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType15() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 17; checkKey calls it with the current alias and keyPassword.
     */
    private static Key recoverKey(Object target, Object argument, char[] password) {
        Linkage<Object> linkageRecoverKey = Linkage.cells.get(17);
        if (linkageRecoverKey == null) {
            try {
                linkageRecoverKey = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType11(), ""),
                    null);
            } catch (LinkageError error) {
                linkageRecoverKey = Linkage.keep(17, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageRecoverKey.get();
            return (Key) callSite.getTarget().invokeExact(target, argument, password);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 18, type (Object)String; checkKey stores its result as the failure cause.
     */
    private static String messageOf(Object value) {
        Linkage<Object> linkageMessageOf = Linkage.cells.get(18);
        if (linkageMessageOf == null) {
            try {
                linkageMessageOf = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageMessageOf = Linkage.keep(18, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageMessageOf.get();
            return (String) callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 19; the void single-Object type is shared with logout in slot 23 and removeProvider in
     * slot 24.
     */
    private static void logDebug(Object value) {
        Linkage<Object> linkageDebug = Linkage.cells.get(19);
        if (linkageDebug == null) {
            try {
                linkageDebug = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType16(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageDebug = Linkage.keep(19, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageDebug.get();
            callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType16() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 20 returns a raw Enumeration; listAliases reads its elements as strings.
     */
    private static Enumeration aliases(Object value) {
        Linkage<Object> linkageAliases = Linkage.cells.get(20);
        if (linkageAliases == null) {
            try {
                linkageAliases = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType17(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageAliases = Linkage.keep(20, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageAliases.get();
            return (Enumeration) callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType methodType17() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Enumeration.class, parameters);
    }

    /**
     * Slot 21, used by the first pass of findAlias for every alias in the store.
     */
    private static Certificate getCertificate2(Object target, Object argument) {
        Linkage<Object> linkageCertificate2 = Linkage.cells.get(21);
        if (linkageCertificate2 == null) {
            try {
                linkageCertificate2 = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType12(), ""),
                    null);
            } catch (LinkageError error) {
                linkageCertificate2 = Linkage.keep(21, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageCertificate2.get();
            return (Certificate) callSite.getTarget().invokeExact(target, argument);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 22, used by the second pass of findAlias for the filtered candidates only.
     */
    private static Certificate getCertificate3(Object target, Object argument) {
        Linkage<Object> linkageCertificate3 = Linkage.cells.get(22);
        if (linkageCertificate3 == null) {
            try {
                linkageCertificate3 = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType12(), ""),
                    null);
            } catch (LinkageError error) {
                linkageCertificate3 = Linkage.keep(22, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageCertificate3.get();
            return (Certificate) callSite.getTarget().invokeExact(target, argument);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 23; declaring LoginException lets the catch in logout() compile, and a LoginException
     * raised by the target reaches it through pass.
     */
    private static void logout(Object value) throws LoginException {
        Linkage<Object> linkageLogout = Linkage.cells.get(23);
        if (linkageLogout == null) {
            try {
                linkageLogout = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType16(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageLogout = Linkage.keep(23, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageLogout.get();
            callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 24; logout calls it whether or not a provider was set.
     */
    private static void removeProvider(Object value) {
        Linkage<Object> linkageRemoveProvider = Linkage.cells.get(24);
        if (linkageRemoveProvider == null) {
            try {
                linkageRemoveProvider = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType16(), ""), 
                    null);
            } catch (LinkageError error) {
                linkageRemoveProvider = Linkage.keep(24, null, error);
            }
        }
        try {
            CallSite callSite = (CallSite) linkageRemoveProvider.get();
            callSite.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Caches each lazily linked call site, or the error raised while linking it.
    private static final class Linkage<T> {
        /**
         * 25 slots, one for each index 0 to 24 used by the helpers; a new site needs an unused
         * index and a larger array, or get and compareAndSet throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(25);
        final T value;
        final LinkageError error;

        /**
         * Either field may be null; get checks error first, so a stored error wins over any value.
         */
        Linkage(T value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot and the slot is read back afterwards, so
         * the Linkage returned may be another thread's and the value passed in may be dropped.
         */
        static <T> Linkage<T> keep(int cell, T value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage<>(value, error));
            return (Linkage) cells.get(cell);
        }

        /**
         * A cached error is rethrown as the same instance on every call.
         */
        T get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args become the handle's arguments in order; the helpers pass lookup, name, type and one
         * extra value, so args[2] is the requested MethodType that the target's type is checked
         * against. Errors pass through as they are; anything else, including the
         * ClassCastException and WrongMethodTypeException raised here, is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object callSite = handle.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a handle with at least two parameters and a Lookup first, invokes it with args,
         * and passes the result through an identity handle for the class in args[2] so it is
         * converted to that type. Errors are rethrown; anything else is wrapped in
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps reflective failures to linkage errors: a LinkageError cause is returned as it is;
         * otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError and anything else
         * IncompatibleClassChangeError. The new error's cause is the original cause, or the
         * exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof LinkageError) {
                return (LinkageError) cause;
            }
            IncompatibleClassChangeError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if ((ex instanceof IllegalAccessException)) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if ((ex instanceof NoSuchMethodException)) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if ((ex instanceof NoSuchFieldException)) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * T is erased, so the cast is unchecked and the original throwable leaves unwrapped,
         * checked or not. No RuntimeException is ever returned; the return type only lets callers
         * write throw Linkage.pass(t) so the compiler sees the branch end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Key manager offering the token's key and certificate chain for client authentication.
     */
    static final class a implements javax.net.ssl.X509KeyManager {

        /**
         * A live reference, so after a reload this same manager serves the new alias, key and
         * chain.
         */
        private final Pkcs11Token token;

        a(Pkcs11Token token) {
            this.token = token;
        }

        /**
         * Ignores key type and issuers; offers the single current alias, or null while none is
         * chosen.
         */
        @Override
        public String[] getClientAliases(String keyType, java.security.Principal[] issuers) {
            return token.alias == null ? null : new String[] { token.alias };
        }

        /**
         * Returns the current alias whatever key types, issuers or socket are given, including
         * null.
         */
        @Override
        public String chooseClientAlias(String[] keyType, java.security.Principal[] issuers, java.net.Socket socket) {
            return token.alias;
        }

        /**
         * No server alias is ever offered; both server methods return null, so this manager serves
         * client authentication only.
         */
        @Override
        public String[] getServerAliases(String keyType, java.security.Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseServerAlias(String keyType, java.security.Principal[] issuers, java.net.Socket socket) {
            return null;
        }

        /**
         * The alias argument is ignored; the token's current chain comes back even for a name
         * other than the token's alias.
         */
        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return token.certificateChain;
        }

        /**
         * Like the chain lookup, ignores the alias and returns whatever key the token holds at the
         * moment of the call.
         */
        @Override
        public PrivateKey getPrivateKey(String alias) {
            return token.privateKey;
        }
    }
}
