/*
 * Builds a shared static map from text keys to alias-to-certificate maps, filled from the
 * PkiCertificates and GostCrypto singletons, and offers lookups of the current certificate, its
 * alias, its subject common name, a validity status and the GostCrypto certificate and alias.
 * Several steps are not called directly but through constant call sites that are linked on first
 * use. Each private helper owns one slot in Linkage.cells and asks bootstrap to decode a target
 * class, method name and descriptor. The helper then invokes the linked handle exactly. The first
 * link result for a slot, handle or error, is kept and reused by every later call through that
 * slot.
 */
package es.zensavia.transport.c;

import es.zensavia.transport.pki.PkiCertificates;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.GostCrypto;

public class CertificateUtils {

    private static final Logger log = LoggerFactory.getLogger(CertificateUtils.class);

    /**
     * Shared cache that starts empty; listCertificateNames and getCertificates fill it on first
     * use by calling loadCertificates, and it is replaced as a whole rather than edited in place.
     */
    private static Map<String,Map<String,X509Certificate>> certificatesByKey = new HashMap<>();

    /**
     * Builds a fresh two-level map with one single-entry inner map per certificate source, keyed
     * by the source's alias. It publishes the result to certificatesByKey before returning it.
     * Either singleton may throw GeneralSecurityException or IOException; the old cache is then
     * left as it was.
     */
    private static Map<String,Map<String,X509Certificate>> loadCertificates() throws GeneralSecurityException, IOException {
        Map<String,Map<String,X509Certificate>> loaded = new HashMap<>();
        Map<String, X509Certificate> pfx = new HashMap<>();
        PkiCertificates store = PkiCertificates.getInstance();
        pfx.put(store.getAlias(),store.getCertificate());
        // The outer key for each source comes from decoded text. If both decoded keys were equal,
        // the second put would replace the first inner map.
        loaded.put(d$b.M(""),pfx);

        Map<String, X509Certificate> sim = new HashMap<>();
        GostCrypto simStore = GostCrypto.getInstance();
        sim.put(simStore.getAlias(),simStore.getCertificate());
        loaded.put(d$b.M(""),sim);
        // Assigned only after both inner maps are complete, so readers see either the old map or a
        // fully built one.
        certificatesByKey = loaded;
        return certificatesByKey;
    }

    /**
     * Returns a new map with the same outer keys as the cache, each mapped to a fresh list of that
     * inner map's aliases. Changing the returned lists does not touch the cache.
     */
    public static Map<String, List<String>> listCertificateNames() throws GeneralSecurityException, IOException {
        if(certificatesByKey.isEmpty()) {
            loadCertificates();
        }
        Map<String, List<String>> namesByKey = new HashMap<>();
        for (String keyType : certificatesByKey.keySet()) {
            List<String> names = new ArrayList<>();
            // With the single-entry inner maps that loadCertificates builds, each list holds one
            // alias.
            certificatesByKey.get(keyType).keySet().forEach(names::add);
            namesByKey.put(keyType,names);
        }
        return namesByKey;
    }

    /**
     * Returns the live inner map for the key, not a copy, so callers that change it change the
     * shared cache.
     */
    public static Map<String, X509Certificate> getCertificates(String key) throws GeneralSecurityException, IOException {
        if(certificatesByKey.isEmpty()) {
            loadCertificates();
        }
        Map<String, X509Certificate> certificates = certificatesByKey.get(key);
        // A key that is absent and a key whose map is empty are treated the same. The exception
        // message is decoded text, then the key, then more decoded text, joined through the linked
        // append helpers.
        if(certificates == null || certificates.isEmpty()){
            throw new IllegalArgumentException(toText(append(appendSecond(new StringBuilder(d$b.M("")), key), d$b.M(""))));
        }
        return certificates;
    }


    /**
     * Maps the outcome of the linked validity check to one of three decoded status strings:
     * expired, not yet valid, or passed. Any other exception from the check propagates unchanged.
     */
    public static String checkCertificate(X509Certificate certificate) {
        try {
            checkValidity(certificate);
        } catch (CertificateExpiredException e) {
            return d$b.M("");
        } catch (CertificateNotYetValidException e) {
            return d$b.M("");
        }
        return d$b.M("");
    }


    /**
     * Reads the alias live from the PkiCertificates singleton each time instead of from the cached
     * map, so it can differ from the cache after the source changes.
     */
    public static String getCurrentKey() {
        return PkiCertificates.getInstance().getAlias();
    }

    public static X509Certificate getCurrentCertificate() {
        return PkiCertificates.getInstance().getCertificate();
    }

    /**
     * Falls back to a decoded default string when the subject name cannot be parsed or has no
     * matching RDN. Otherwise it returns the value of the first RDN whose type matches a decoded
     * target.
     */
    public static String getCurrentCommonName() {
        String cn = b$b.f("");
        X509Certificate x509Certificate = getCurrentCertificate();
        Principal principal = getSubjectPrincipal(x509Certificate);
        // The principal comes from the linked helper at slot 5. A null certificate or principal
        // here would throw before the try block is reached.
        String subjectDN = principal.getName();
        LdapName ldapDN = null;
        try {
            ldapDN = new LdapName(subjectDN);
            // The list comes from the linked helper at slot 6; each element is cast to Rdn, so a
            // list of any other type fails with ClassCastException.
            for (Object item : getRdns(ldapDN)) {
                Rdn rdn = (Rdn) item;
                String type = getRdnType(rdn);
                // The decoded target is passed first, so the comparison runs on the expected value
                // and a null RDN type does not make it throw.
                if (sameType(b$b.f(""),type)) {
                    // The break keeps the first match, so a subject with two RDNs of the same type
                    // yields the earlier one in list order.
                    cn = (String) getRdnValue(rdn);
                    break;
                }
            }
        } catch (InvalidNameException e) {
            // Only a malformed subject name is caught; the warning is logged and the default is
            // returned.
            log.warn(b$b.f(""),e);
        }

        return cn;
    }


    /**
     * Unlike getCurrentCertificate, this reaches GostCrypto, whose getInstance can throw checked
     * exceptions, so they are declared here.
     */
    public static X509Certificate getCryptoCertificate() throws GeneralSecurityException, IOException {
        return GostCrypto.getInstance().getCertificate();
    }

    public static String getCryptoName() throws GeneralSecurityException, IOException {
        return GostCrypto.getInstance().getAlias();
    }

    // Decodes owner class, method name and descriptor from the encoded text and links a constant call site to it.
    static private Object bootstrap(Object lookup, Object name, Object type, Object encoded) {
        try {
            int first = 0;
            int second = 0;
            int third = 0;
            int fourth = 0;
            // The 128-bit key packs the first eight characters of the call-site name as four
            // 32-bit words, each holding two chars in low-high order. A name shorter than eight
            // chars throws and ends as BootstrapMethodError.
            int[] key = new int[4];
            char[] nameChars = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();
            key[0] = nameChars[1] << 16 | nameChars[0];
            key[1] = nameChars[3] << 16 | nameChars[2];
            key[2] = nameChars[5] << 16 | nameChars[4];
            key[3] = nameChars[7] << 16 | nameChars[6];
            char[] chars = encoded instanceof char[] ? (char[]) encoded : ((String) encoded).toCharArray();
            int length = chars.length;

            // Decodes in place, block by block. Every eight chars the four running words are
            // stirred for 48 rounds that mix in the key, and the block's chars are XORed with
            // them.
            for(int index = 0; index < length; ++index) {
                if (index % 8 == 0) {
                    // The four words carry over from block to block rather than being reset.
                    // Decoding char 8 therefore depends on all earlier rounds, and the text must
                    // be decoded from its start.
                    for(int round = 0; round <= 47; ++round) {
                        second += first + (first << 6 ^ first >> 8) + (key[round % 4] + round);
                        first += second + (second << 6 ^ second >> 8) + (key[round % 4] + round);
                        fourth += third + (third << 6 ^ third >> 8) + (key[round % 4] + round);
                        third += fourth + (fourth << 6 ^ fourth >> 8) + (key[round % 4] + round);
                    }
                }

                // Even positions take the high 16 bits of first or third; odd positions take
                // second or fourth, of which the char cast keeps only the low 16 bits. For
                // example, index 9 uses case 1 and is XORed with the low half of second.
                switch (index % 8) {
                    case 0:
                        chars[index] = (char)((long)(first >> 16) ^ (long)chars[index]);
                        break;
                    case 1:
                        chars[index] = (char)((long)second ^ (long)chars[index]);
                        break;
                    case 2:
                        chars[index] = (char)((long)(third >> 16) ^ (long)chars[index]);
                        break;
                    case 3:
                        chars[index] = (char)((long)fourth ^ (long)chars[index]);
                        break;
                    case 4:
                        chars[index] = (char)((long)(first >> 16) ^ (long)chars[index]);
                        break;
                    case 5:
                        chars[index] = (char)((long)second ^ (long)chars[index]);
                        break;
                    case 6:
                        chars[index] = (char)((long)(third >> 16) ^ (long)chars[index]);
                        break;
                    case 7:
                        chars[index] = (char)((long)fourth ^ (long)chars[index]);
                }
            }

            // Decoded layout: char 0 is the lookup kind, char 1 the class name length, then the
            // class name, one length char, the method name, and the descriptor to the end. With a
            // class length of 5, the class spans chars 2 to 6, the name length sits at char 7 and
            // the name starts at char 8.
            int classLength = chars[1];
            Class<?> owner = Class.forName(new String(chars, 2, classLength));
            int nameOffset = classLength + 3;
            int nameLength = chars[classLength + 2];
            int descriptorOffset = nameOffset + nameLength;
            String methodName = new String(chars, nameOffset, nameLength);
            MethodType methodType = MethodType.fromMethodDescriptorString(new String(chars, descriptorOffset, chars.length - descriptorOffset), CertificateUtils.class.getClassLoader());
            MethodHandle target;
            // One marker value selects a static lookup; every other value is looked up as a
            // virtual method on the owner.
            switch(chars[0]) {
                case '\u00b8':
                    target = ((MethodHandles.Lookup)lookup).findStatic(owner, methodName, methodType);
                    break;
                default:
                    target = ((MethodHandles.Lookup)lookup).findVirtual(owner, methodName, methodType);
            }

            // Adapts the found handle to the call site's requested type, such as all-Object
            // parameters. Any failure in decoding, lookup or adaptation becomes a
            // BootstrapMethodError without a cause.
            MethodHandle adapted = target.asType((MethodType)type);
            return new ConstantCallSite(adapted);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    /**
     * Links slot 0 once with type (Object)String and invokes it. invokeExact needs the cast and
     * the argument to match that type exactly, so the return cast to String must stay.
     */
    static private String toText(Object value) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // Rethrows any throwable from the target unchanged, including checked ones, because
            // rethrow bypasses the compiler's checked-exception rule.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to this class's bootstrap method. Lookup failures are turned into
     * LinkageErrors and cached too, so every later linking attempt throws the same error.
     */
    static private MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CertificateUtils.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the bootstrap signature (Object, Object, Object, Object)Object, or findStatic
     * cannot find it.
     */
    static private MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    static private MethodType objectToStringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    static private StringBuilder append(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    static private MethodType appendType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Same type as append but a separate slot, so the two helpers can be linked to different
     * targets.
     */
    static private StringBuilder appendSecond(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Declares the two certificate-validity exceptions so that checkCertificate can catch them
     * after rethrow passes them through from the linked target.
     */
    static private void checkValidity(Object certificate) throws CertificateExpiredException, CertificateNotYetValidException {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", checkValidityType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(certificate);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    static private MethodType checkValidityType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    static private Principal getSubjectPrincipal(Object certificate) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", principalType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Principal) ((CallSite) linked.get()).getTarget().invokeExact(certificate);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    static private MethodType principalType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Principal.class, parameters);
    }

    static private List getRdns(Object ldapName) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", rdnListType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(ldapName);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    static private MethodType rdnListType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(List.class, parameters);
    }

    static private String getRdnType(Object rdn) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(rdn);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The boolean return and the (Object, Object) parameters must match booleanType exactly for
     * invokeExact.
     */
    static private boolean sameType(Object expected, Object actual) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(expected, actual);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    static private MethodType booleanType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Returns Object, so getCurrentCommonName casts the value to String; a non-string RDN value
     * fails with ClassCastException there.
     */
    static private Object getRdnValue(Object rdn) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(rdn);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    static private MethodType objectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * One immutable cell per linked item, holding either a value or the LinkageError raised while
     * producing it, never both when built by the helpers.
     */
    private static final class Linkage {
        private static final AtomicReferenceArray<Linkage> cells;
        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first result for a slot stick. A thread that loses the race
         * discards its own result and returns the stored one, so all callers share one call site
         * per slot.
         */
        private static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage created = new Linkage(value, error);
            cells.compareAndSet(cell, null, created);
            return cells.get(cell);
        }

        /**
         * Replays a cached linking failure on every use, so a slot that failed to link stays
         * failed for the life of the class.
         */
        private Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Arguments are lookup, name, type and encoded text in that order, which is why
         * arguments[2] is the requested type. The bootstrap must return a CallSite whose target
         * has exactly that type. Errors pass through as they are; any other throwable is wrapped.
         */
        private static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return made;
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        private static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Keeps a cause that is already a LinkageError. Otherwise it picks the error that matches
         * the reflective failure, with IncompatibleClassChangeError when none fits.
         */
        private static LinkageError toLinkageError(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            } else {
                LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(exception.getMessage());
                }

                // The original cause is attached where there is one, else the exception itself, so
                // the root failure stays reachable from the stack trace.
                if (exception.getCause() != null) {
                    linkageError.initCause(exception.getCause());
                } else {
                    linkageError.initCause(exception);
                }

                return linkageError;
            }
        }

        /**
         * Always throws. The RuntimeException return type only lets callers write throw
         * rethrow(...) so that the compiler sees the path end.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            // Ten slots, numbered 0 to 9, one for each index used by the helpers above.
            cells = new AtomicReferenceArray<>(10);
        }
    }
}
