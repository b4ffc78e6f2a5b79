/*
 * Keeps a static map from store key to alias-to-certificate maps, filled on first use from the
 * PkiCertificates and GostCrypto singletons. It answers alias listings, per-store lookups,
 * validity labels and name attributes of the current certificate. Several calls go through private
 * site$N helpers. Each helper links a call site once through the Hk bootstrap, caches it in a
 * Linkage cell and invokes its target exactly. Later calls reuse the cached site, or rethrow the
 * cached linkage error, without linking again.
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

public class CertificateRegistry {

    private static final Logger LOG = LoggerFactory.getLogger(CertificateRegistry.class);

    /**
     * Shared cache that loadStores replaces as a whole; an empty map is what the public methods
     * treat as not loaded yet.
     */
    private static Map<String, Map<String, X509Certificate>> certificatesByStore = new HashMap<>();

    /**
     * Fills the certificate stores
     * @return Certificates stores
     */
    private static Map<String, Map<String, X509Certificate>> loadStores() throws GeneralSecurityException, IOException {
        // The new map is built locally and assigned to the field only after both stores are
        // filled, so if getInstance or getCertificate throws, the field keeps its previous
        // contents and the exception reaches the caller.
        Map<String, Map<String, X509Certificate>> stores = new HashMap<>();
        {
            // Each store holds one entry: the singleton's alias mapped to its certificate.
            Map<String, X509Certificate> tm = new HashMap<>();
            PkiCertificates m = PkiCertificates.getInstance();
            tm.put(m.getAlias(), m.getCertificate());
            stores.put(d$a.X(""), tm);
        }

        {
            Map<String, X509Certificate> tm = new HashMap<>();
            GostCrypto m = GostCrypto.getInstance();
            tm.put(m.getAlias(), m.getCertificate());
            stores.put(d$a.X(""), tm);
        }
        certificatesByStore = stores;
        return certificatesByStore;
    }

    /**
     * Query available aliases of certificates in all stores
     * @return aliases in all stores.
     */
    public static Map<String, List<String>> listAliases() throws GeneralSecurityException, IOException {
        // Loads on first use; afterwards the cached map is read without reloading.
        if (certificatesByStore.isEmpty()) {
            loadStores();
        }
        // A new map with new alias lists is built on each call, so changes the caller makes to the
        // result do not touch the cached stores.
        Map<String, List<String>> lm = new HashMap<>();
        for (String key : certificatesByStore.keySet()) {
            List<String> l = new ArrayList<>();
            for (String alias : certificatesByStore.get(key).keySet()) {
                l.add(alias);
            }
            lm.put(key, l);
        }
        return lm;
    }

    /**
     * Get certificate map in store by store name
     *
     * @param storeName store name
     * @return X509Certificate map for store
     */
    public static Map<String, X509Certificate> getStoreCertificates(String storeName) throws GeneralSecurityException, IOException {
        if (certificatesByStore.isEmpty()) {
            loadStores();
        }
        // Returns the cached inner map itself, not a copy, so a caller that modifies it changes
        // what later lookups see.
        Map<String, X509Certificate> certs = certificatesByStore.get(storeName);
        // An unknown store name and an empty store both end here. The message is built by passing
        // the StringBuilder through site$2 with the store name, then site$1, and turning it into a
        // String with site$0.
        if (certs == null || certs.isEmpty()) {
            throw new IllegalArgumentException(site$0(site$1(site$2(new StringBuilder(a$c.B("")), storeName), a$c.B(""))));
        }
        return certs;
    }

    /**
     * Calls site$3 on the certificate and maps its three outcomes (expired, not yet valid, or no
     * exception) to three separate strings from a$c.B.
     */
    public static String validityOf(X509Certificate cert) {
        try {
            // the linked call may throw these although its signature does not declare them
            if (false) {
                throw (CertificateExpiredException) null;
            }
            if (false) {
                throw (CertificateNotYetValidException) null;
            }
            // Throwables other than the two caught ones propagate unchecked through Linkage.pass.
            site$3(cert);
        } catch (CertificateExpiredException e) {
            return a$c.B("");
        } catch (CertificateNotYetValidException e) {
            return a$c.B("");
        }
        return a$c.B("");
    }


    /**
     * Get alias of current certificate
     *
     * @return alias of current certificate
     */
    public static String currentAlias() {
        // Reads the singleton directly and bypasses certificatesByStore, so it needs no earlier
        // loadStores.
        return PkiCertificates.getInstance().getAlias();
    }

    /**
     * Get current certificate
     *
     * @return current certificate
     */
    public static X509Certificate currentCertificate() {
        return PkiCertificates.getInstance().getCertificate();
    }

    /**
     * Looks up an attribute in the distinguished name of the current certificate
     *
     * @return value of the attribute, or the default when it is missing or the name is invalid
     */
    public static String currentCommonName() {
        // Default result, kept when the name cannot be parsed or no RDN matches.
        String cn = d$a.X("");
        // site$4 yields a Principal for the certificate, and its getName text is parsed as an LDAP
        // distinguished name.
        String dn = site$4(PkiCertificates.getInstance().getCertificate()).getName();
        try {
            List<Rdn> rdns = site$5(new LdapName(dn));
            // The first RDN in list order whose type site$7 matches the d$a.X value wins; the
            // break stops at that match.
            for (Rdn rdn : rdns) {
                if (site$7(d$a.X(""), site$6(rdn))) {
                    // The value from site$8 is cast to String, so a non-String attribute value
                    // would throw ClassCastException here.
                    cn = (String) site$8(rdn);
                    break;
                }
            }
        } catch (InvalidNameException e) {
            LOG.warn(d$a.X(""), e);
        }
        return cn;
    }

    /**
     * Read from GostCrypto on each call rather than from the cached stores.
     */
    public static X509Certificate currentCryptoCertificate() throws GeneralSecurityException, IOException {
        return GostCrypto.getInstance().getCertificate();
    }

    public static String currentCryptoAlias() throws GeneralSecurityException, IOException {
        return GostCrypto.getInstance().getAlias();
    }

    /**
     * Bootstrap for every site$N call site. It derives a key from nameAndType and unmasks the info
     * characters with it. It then reads an owner class, a member name and a descriptor from the
     * result. It resolves a static or virtual method handle through the caller's Lookup, adapts
     * that handle to the requested type and returns it in a ConstantCallSite.
     */
    private static Object Hk(Object caller, Object nameAndType, Object type, Object info) {

        // Each pass sets state to 2 on success or 1 on any exception, so the body runs once and
        // the loop never repeats.
        int state = 0;
        MethodHandle target = null;
        do {
            try {
                int c1 = 0;
                int c2 = 0;
                int a1 = 0;
                int a2 = 0;
                char[] name;
                try {
                    // Accepts nameAndType as either a char[] or a String; for a String the failed
                    // cast falls through to toCharArray.
                    name = (char[]) nameAndType;
                } catch (Exception ignored) {
                    name = ((String) nameAndType).toCharArray();
                }
                // Four 32-bit key words, each packing two chars: the odd index goes in the high
                // half and the even index in the low half. The name therefore needs at least eight
                // chars.
                int[] key = new int[4];
                key[0] = name[1] << 16 | name[0];
                key[1] = name[3] << 16 | name[2];
                key[2] = name[5] << 16 | name[4];
                key[3] = name[7] << 16 | name[6];
                char[] buffer;
                try {
                    buffer = (char[]) info;
                } catch (Exception ignored) {
                    buffer = ((String) info).toCharArray();
                }
                // Before every eighth char, 48 rounds of add, shift and xor mixing advance the
                // state pairs (a1, a2) and (c1, c2), using the key words in rotation plus the
                // round number.
                for (int _i = 0, _n = buffer.length; _i < _n; _i++) {
                    if (_i % 8 == 0) {
                        for (int _j = 0; _j <= 47; _j++) {
                            a2 += a1 + (a1 << 6 ^ a1 >> 8) + (key[_j & 3] + _j);
                            a1 += a2 + (a2 << 6 ^ a2 >> 8) + (key[_j & 3] + _j);
                            c2 += c1 + (c1 << 6 ^ c1 >> 8) + (key[_j & 3] + _j);
                            c1 += c2 + (c2 << 6 ^ c2 >> 8) + (key[_j & 3] + _j);
                        }
                    }
                    // Positions 0 and 4 take the high half of a1, 1 and 5 the low half of a2, 2
                    // and 6 the high half of c1, and 3 and 7 the low half of c2.
                    switch (_i % 8) {
                        case 4:
                        case 0:
                            buffer[_i] ^= (char) (a1 >> 16);
                            break;
                        case 5:
                        case 1:
                            buffer[_i] ^= (char) a2;
                            break;
                        case 6:
                        case 2:
                            buffer[_i] ^= (char) (c1 >> 16);
                            break;
                        case 7:
                        case 3:
                            buffer[_i] ^= (char) c2;
                            break;
                    }
                }
                // Layout after unmasking: buffer[0] selects the lookup kind and buffer[1] holds
                // the owner class name length, with the name following it. Then come a length
                // char, the member name, and a method descriptor that fills the rest. For example,
                // with buffer[1] = 5 the class name spans indices 2 to 6, the member length sits
                // at 7 and the member name starts at 8.
                String c = new String(buffer, 2, buffer[1]);
                Class<?> owner = Class.forName(c);
                // The value 184 selects findStatic; any other value selects findVirtual, whose
                // handle takes the receiver as its first parameter.
                switch (buffer[0]) {
                    case 184: {
                        String staticName = new String(buffer, buffer[1]+3, buffer[buffer[1]+2]);
                        String staticDescription = new String(buffer, buffer[1]+buffer[buffer[1]+2]+3, buffer.length-(buffer[1]+buffer[buffer[1]+2]+3));
                        // The descriptor's types are resolved through this class's class loader.
                        target = ((MethodHandles.Lookup) caller).findStatic(owner, staticName, MethodType.fromMethodDescriptorString(staticDescription, CertificateRegistry.class.getClassLoader()));
                        break;
                    }
                    default : {
                        String virtualName = new String(buffer, buffer[1]+3, buffer[buffer[1]+2]);
                        String virtualDescription = new String(buffer, buffer[1]+buffer[buffer[1]+2]+3, buffer.length-(buffer[1]+buffer[buffer[1]+2]+3));
                        target = ((MethodHandles.Lookup) caller).findVirtual(owner, virtualName, MethodType.fromMethodDescriptorString(virtualDescription, CertificateRegistry.class.getClassLoader()));
                        break;
                    }
                }
                // asType adapts the handle to the call-site type, for example String(Object) from
                // type$1; a mismatch that cannot be adapted throws and ends in
                // BootstrapMethodError.
                target = target.asType((MethodType)type);
                state = 2;
            } catch (Exception ex) {
                state = 1;
            }
        } while (state == 0);
        if (state == 1) {
            // The cause is not attached, so any lookup, class-loading or parsing failure surfaces
            // as a bare BootstrapMethodError.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite never changes its target, so each site is linked once for the life of
        // the class.
        return new ConstantCallSite(target);
    }

    /**
     * Cell 0 caches this site. A LinkageError from the first link is cached too, so later calls
     * rethrow the same error instead of retrying.
     */
    private static String site$0(Object p0) {
        Linkage site
                = Linkage.cells.get(0);
        if (null == site) {
            try {
                site
                        = Linkage.keep(0, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
            } catch (LinkageError t) {
                site = Linkage.keep(0, null, t);
            }
        }
        try {
            // invokeExact needs exactly the (Object)String type, which is why the parameter and
            // the cast match type$1.
            return (String) ((CallSite)site.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            // Rethrows any throwable, checked ones included, without wrapping.
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 1 caches the handle to Hk, which every site$N helper uses as its bootstrap.
     */
    private static MethodHandle handle$0() {
        Linkage site
                = Linkage.cells.get(1);
        if (null == site) {
            try {
                site
                        = Linkage.keep(1, MethodHandles.lookup().findStatic(CertificateRegistry.class, "", type$0()), null);
            } catch (ReflectiveOperationException e) {
                // A reflective failure is converted to the matching LinkageError and cached like a
                // link error.
                site = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError t) {
                site = Linkage.keep(1, null, t);
            }
        }
        return (MethodHandle) site.get();
    }
    private static MethodType type$0() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class});
    }
    private static MethodType type$1() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class});
    }
    /**
     * Cell 2; takes two arguments with the (Object, Object)StringBuilder type.
     */
    private static StringBuilder site$1(Object p0, Object p1) {
        Linkage site
                = Linkage.cells.get(2);
        if (null == site) {
            try {
                site
                        = Linkage.keep(2, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
            } catch (LinkageError t) {
                site = Linkage.keep(2, null, t);
            }
        }
        try {
            return (StringBuilder) ((CallSite)site.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type$2() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, Object.class});
    }
    /**
     * Cell 3; it has the same type as site$1 but is linked and cached as a separate site.
     */
    private static StringBuilder site$2(Object p0, Object p1) {
        Linkage site
                = Linkage.cells.get(3);
        if (null == site) {
            try {
                site
                        = Linkage.keep(3, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
            } catch (LinkageError t) {
                site = Linkage.keep(3, null, t);
            }
        }
        try {
            return (StringBuilder) ((CallSite)site.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 4; the target returns nothing, so the call result is discarded.
     */
    private static void site$3(Object p0) {
        Linkage site
                = Linkage.cells.get(4);
        if (null == site) {
            try {
                site
                        = Linkage.keep(4, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError t) {
                site = Linkage.keep(4, null, t);
            }
        }
        try {
            ((CallSite)site.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type$3() {
        return MethodType.methodType(void.class, new Class<?>[]{Object.class});
    }
    /**
     * Cell 5.
     */
    private static Principal site$4(Object p0) {
        Linkage site
                = Linkage.cells.get(5);
        if (null == site) {
            try {
                site
                        = Linkage.keep(5, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError t) {
                site = Linkage.keep(5, null, t);
            }
        }
        try {
            return (Principal) ((CallSite)site.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type$4() {
        return MethodType.methodType(Principal.class, new Class<?>[]{Object.class});
    }
    /**
     * Cell 6; the raw List return matches type$5.
     */
    private static List site$5(Object p0) {
        Linkage site
                = Linkage.cells.get(6);
        if (null == site) {
            try {
                site
                        = Linkage.keep(6, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""), null);
            } catch (LinkageError t) {
                site = Linkage.keep(6, null, t);
            }
        }
        try {
            return (List) ((CallSite)site.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type$5() {
        return MethodType.methodType(List.class, new Class<?>[]{Object.class});
    }
    /**
     * Cell 7; it reuses the type$1 shape but is linked separately from site$0.
     */
    private static String site$6(Object p0) {
        Linkage site
                = Linkage.cells.get(7);
        if (null == site) {
            try {
                site
                        = Linkage.keep(7, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
            } catch (LinkageError t) {
                site = Linkage.keep(7, null, t);
            }
        }
        try {
            return (String) ((CallSite)site.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 8; the boolean result must match type$6 for invokeExact.
     */
    private static boolean site$7(Object p0, Object p1) {
        Linkage site
                = Linkage.cells.get(8);
        if (null == site) {
            try {
                site
                        = Linkage.keep(8, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
            } catch (LinkageError t) {
                site = Linkage.keep(8, null, t);
            }
        }
        try {
            return (boolean) ((CallSite)site.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type$6() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Object.class, Object.class});
    }
    /**
     * Cell 9.
     */
    private static Object site$8(Object p0) {
        Linkage site
                = Linkage.cells.get(9);
        if (null == site) {
            try {
                site
                        = Linkage.keep(9, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
            } catch (LinkageError t) {
                site = Linkage.keep(9, null, t);
            }
        }
        try {
            return (Object) ((CallSite)site.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type$7() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class});
    }

    /**
     * Immutable holder for one cached link result: either a value or the LinkageError that
     * replaced it.
     */
    private final static class Linkage {
        /**
         * Ten cells: 0 and 2 to 9 hold call sites, and 1 holds the bootstrap handle.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first result stored in a cell win when threads race.
            // Every caller then reads that same winner back, so a filled cell never changes.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        Object get() {
            // A cached error is thrown again on every get, so one failed link fails all later
            // calls the same way.
            if (null != error) throw error;
            return value;
        }
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // The arguments are the Lookup, a name, the requested MethodType and the extra
                // info, passed in that order to the bootstrap.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; the linked target must match it exactly, or
                // the site is rejected.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects bootstraps whose first parameter is not a Lookup or that take fewer than
                // two parameters. The result is passed through an identity handle for the class in
                // args[2], which checks its type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is; otherwise the error type follows the
            // exception type, and each later check overrides the default
            // IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError t = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                t = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                t = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                t = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the exception's own cause if it has one, otherwise the exception
            // itself.
            t.initCause(e.getCause() == null? e : e.getCause());
            return t;
        }
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The cast to T is erased at run time, so t is thrown unchanged. The declared return
            // type lets callers write throw Linkage.pass(t) where the compiler expects the path to
            // end.
            throw (T) t;
        }
    }
}
