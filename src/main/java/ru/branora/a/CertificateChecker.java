/*
 * Checks an X.509 certificate's subject common name against eight conditions, and reads the value
 * of any named attribute from a certificate's distinguished name. check normalizes the value from
 * commonName, logs it, and throws IllegalStateException unless at least one of the eight match
 * helpers accepts it; six of those helpers first receive a trimmed form. commonName and
 * valueByType both parse the principal's name as an LdapName and scan its RDNs for the first entry
 * of the wanted type, and valueByType also decodes raw DER-encoded values. Every helper method
 * calls through a CallSite that is linked on first use through the bootstrap handle and cached,
 * together with any linkage error, in its own numbered slot of Linkage.cells, so only the first
 * call per slot does the linking.
 */
package ru.branora.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateChecker {
    private static final Logger log = LoggerFactory.getLogger(CertificateChecker.class);

    /**
     * Returns normally when some condition accepts the certificate and throws otherwise, so
     * callers treat a normal return as acceptance. A null certificate never reaches the
     * conditions, because commonName throws first.
     */
    public static void check(X509Certificate certificate) {
        // The normalized common name is computed once and shared by all eight conditions. The
        // seventh and eighth conditions use it directly, and each of the other six sees its own
        // trimmed variant.
        String principal = normalize(commonName(certificate));
        log.debug(rk.Y(""), principal);
        // The negated matches are joined with &&, so evaluation stops at the first condition that
        // accepts. Later trim helpers run, and their call sites get linked, only when every
        // earlier condition has failed.
        if (!matchFirst(trimFirst(principal), rk.Y(""))
                && !matchSecond(trimSecond(principal), rk.Y(""))
                && !matchThird(trimThird(principal), rk.Y(""))
                && !matchFourth(trimFourth(principal), rk.Y(""))
                && !matchFifth(trimFifth(principal), rk.Y(""))
                && !matchSixth(trimSixth(principal), rk.Y(""))
                && !matchSeventh(principal, rk.Y(""))
                && !matchEighth(principal, rk.Y(""))) {
            // Reached only when all eight conditions return false.
            throw new IllegalStateException(rk.Y(""));
        }
    }

    /**
     * Any Throwable raised inside, including the checked CertificateException for a null
     * certificate, is rethrown unchanged through rethrow, so checked exceptions escape even though
     * none are declared.
     */
    private static String commonName(X509Certificate certificate) {
        try {
            // This check comes before principalOf, so a null certificate fails with a
            // CertificateException rather than a failure inside the linked call.
            if (certificate == null) {
                throw new CertificateException(rk.Y(""));
            }
            // This is the fallback result. It is returned when no RDN has the wanted type, and
            // also after an unparsable name has been logged.
            String result = rk.Y("");
            Principal principal = principalOf(certificate);
            String name = principal.getName();
            try {
                LdapName ldapName = new LdapName(name);
                // Rdns are taken in the order the linked rdnsOf target returns them, and the first
                // one whose type passes sameType wins. Any later RDNs of the same type are
                // ignored.
                for (Object entry : rdnsOf(ldapName)) {
                    Rdn rdn = (Rdn) entry;
                    // The wanted type is the first argument and the RDN's type is the second. The
                    // order matters only if the linked comparison is not symmetric.
                    if (sameType(rk.Y(""), rdnType(rdn)))
                        return (String) rdnValue(rdn);
                }
            } catch (InvalidNameException exception) {
                // An unparsable principal name does not fail the call. It is logged, and the
                // fallback result is returned.
                log.warn(rk.Y(""), exception);
            }
            return result;
        } catch (Throwable failure) {
            throw rethrow(failure);
        }
    }

    /**
     * Unlike commonName, there is no null check and no catch-all here. The only exception
     * translated is InvalidNameException, which becomes an IllegalStateException with the original
     * as its cause.
     */
    public static String valueByType(X509Certificate certificate, String type) {
        Principal principal = principalOfCertificate(certificate);
        String name = principal.getName();
        try {
            LdapName ldapName = new LdapName(name);
            for (Object entry : rdnsOfName(ldapName)) {
                Rdn rdn = (Rdn) entry;
                // RDNs whose type does not match the requested one are skipped. The first match
                // returns straight away, so repeated attributes of the same type yield only the
                // first one.
                if (!isType(type, rdnTypeOf(rdn)))
                    continue;
                Object value = rdnRawValue(rdn);
                // Values that are not Strings are assumed to be byte arrays holding a DER tag, a
                // length and the content. Any other object type would fail this cast with a
                // ClassCastException.
                if (!(value instanceof String)) {
                    byte[] rawValue = (byte[]) value;
                    // Skip the DER tag and length octets (long-form length adds extra octets)
                    int start = 2;
                    // The second octet is masked to 0..255. Values above 128 mark the long length
                    // form, in which the low seven bits count the extra length octets that follow.
                    int len = rawValue[1] & 0xff;
                    // Example: if rawValue[1] is 0x82, that is 130, which is greater than 128, so
                    // start becomes 2 + (130 & 0x7f) = 4 and content begins after two extra length
                    // octets. A short-form length such as 0x0C keeps start at 2.
                    if (len > 128)
                        start += (len & 0x7f);
                    // The content runs from start to the end of the array. The length octets only
                    // decide where it starts, not how long it is.
                    byte[] byteValue = (byte[]) sliceBytes(rawValue, start, rawValue.length);
                    // Tag 0x1e, which ASN.1 assigns to BMPString, is decoded as UTF-16. With no
                    // byte-order mark, Java's UTF_16 reads the bytes big-endian.
                    if (rawValue[0] == 0x1e) {
                        return new String(byteValue, StandardCharsets.UTF_16);
                    }
                    // All other tags are decoded as UTF-8.
                    return new String(byteValue, StandardCharsets.UTF_8);
                }
                // String values from the RDN are returned unchanged.
                return (String) value;
            }
            // Reached only when no RDN has the requested type. The message includes the type that
            // was asked for.
            throw new IllegalStateException(
                    messageOf(appendValue(appendText(new StringBuilder(rk.Y("")), type), rk.Y("")))
            );
        } catch (InvalidNameException exception) {
            // The InvalidNameException is kept as the cause, so the reason the name could not be
            // parsed stays visible in the stack trace.
            throw new IllegalStateException(
                    exceptionText(appendFirst(appendSecond(new StringBuilder(rk.Y("")), type),
                            rk.Y("")
                    )),
                    exception
            );
        }
    }

    // Bootstrap for the call sites below: decodes owner class, method name and descriptor
    // from the info string, keyed by the call site name.
    private static Object YN(Object lookup, Object name, Object type, Object info) {
        // The key comes from the first eight characters of name, and info is decoded in place with
        // that key. The decoded layout is cs[0] for the lookup kind, cs[1] for the owner class
        // name length followed by the name, then a method name length followed by the method name,
        // and then a descriptor that runs to the end.
        char[] chars = null;
        int first = 0;
        int second = 0;
        Object pending = null;
        int state = 0;
        Exception lastFailure = null;
        // State becomes 2 as soon as the try begins, so the loop body runs exactly once. A failure
        // is stored in lastFailure, the loop ends, and control falls through to the
        // BootstrapMethodError.
        while (state == 0) {
            try {
                state = 2;
                int hashA = 0;
                int hashB = 0;
                int hashC = 0;
                int hashD = 0;
                int[] key = new int[4];
                int keyAttempt = 0;
                Exception keyFailure = null;
                char[] keyChars;
                // The first pass tries name as a char[]. If that cast throws, keyAttempt is
                // already 2, so the second pass converts it from a String instead.
                while (true) {
                    if (keyAttempt != 0) {
                        keyChars = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        keyAttempt = 2;
                        keyChars = (char[]) name;
                    } catch (Exception failure) {
                        keyFailure = failure;
                        continue;
                    }
                    break;
                }
                // Each key word packs two characters, with the odd-index character in the high 16
                // bits. Name must therefore have at least eight characters, or indexing throws and
                // linking fails.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                int infoAttempt = 0;
                Exception infoFailure = null;
                char[] cs;
                // Info goes through the same char[]-then-String fallback. A String is copied by
                // toCharArray, but a char[] argument is decoded in place, which changes the
                // caller's array.
                while (true) {
                    if (infoAttempt != 0) {
                        cs = ((String) info).toCharArray();
                        break;
                    }
                    try {
                        infoAttempt += 2;
                        cs = (char[]) info;
                    } catch (Exception failure) {
                        infoFailure = failure;
                        continue;
                    }
                    break;
                }
                // The pass is position-dependent, so each character's mask depends only on its
                // index and on the key.
                int length = cs.length;
                for (int index = 0; index < length; index++) {
                    // At every eighth index, starting at 0, the four accumulators are mixed for 48
                    // rounds. Each round uses key word round % 4 plus the round number, so each
                    // group of eight characters gets fresh hash values.
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            hashB += hashA + ((hashA << 6) ^ (hashA >> 8)) + (key[round % 4] + round);
                            hashA += hashB + ((hashB << 6) ^ (hashB >> 8)) + (key[round % 4] + round);
                            hashD += hashC + ((hashC << 6) ^ (hashC >> 8)) + (key[round % 4] + round);
                            hashC += hashD + ((hashD << 6) ^ (hashD >> 8)) + (key[round % 4] + round);
                        }
                    }
                    // Within a group of eight, positions 0 and 4 use the high half of hashA, 1 and
                    // 5 the low half of hashB, 2 and 6 the high half of hashC, and 3 and 7 the low
                    // half of hashD.
                    switch (index % 8) {
                        case 0:
                            cs[index] ^= (char) (hashA >> 16);
                            break;
                        case 1:
                            cs[index] ^= (char) hashB;
                            break;
                        case 2:
                            cs[index] ^= (char) (hashC >> 16);
                            break;
                        case 3:
                            cs[index] ^= (char) hashD;
                            break;
                        case 4:
                            cs[index] ^= (char) (hashA >> 16);
                            break;
                        case 5:
                            cs[index] ^= (char) hashB;
                            break;
                        case 6:
                            cs[index] ^= (char) (hashC >> 16);
                            break;
                        case 7:
                            cs[index] ^= (char) hashD;
                            break;
                    }
                }
                // The owner class name starts at index 2 and is cs[1] characters long. It is
                // resolved with Class.forName, so a name that cannot be found throws and linking
                // fails.
                Class<?> ownerClass = Class.forName(new String(cs, 2, cs[1]));
                MethodHandle handle = null;
                // The method name starts at cs[1] + 3 and its length is stored at cs[cs[1] + 2].
                // Example: with cs[1] = 5 and cs[7] = 3, the method name occupies indexes 8 to 10
                // and the descriptor starts at 11.
                switch (cs[0]) {
                    // Kind 184 selects a static method lookup.
                    case 184:
                        handle = ((MethodHandles.Lookup) lookup).findStatic(ownerClass, new String(cs, cs[1] + 3, cs[cs[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(cs, cs[1] + cs[cs[1] + 2] + 3,
                                                cs.length - (cs[1] + cs[cs[1] + 2] + 3)),
                                        CertificateChecker.class.getClassLoader()));
                        break;
                    // Any other kind selects a virtual method lookup, so the receiver becomes the
                    // handle's first parameter.
                    default:
                        handle = ((MethodHandles.Lookup) lookup).findVirtual(ownerClass, new String(cs, cs[1] + 3, cs[cs[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(cs, cs[1] + cs[cs[1] + 2] + 3,
                                                cs.length - (cs[1] + cs[cs[1] + 2] + 3)),
                                        CertificateChecker.class.getClassLoader()));
                        break;
                }
                // The handle is adapted to the call site's requested type, such as (Object)String.
                // That lets callers use invokeExact with Object-typed arguments, and an
                // incompatible handle fails here.
                handle = handle.asType((MethodType) type);
                // A ConstantCallSite is used, so the target never changes after linking.
                return new ConstantCallSite(handle);
            } catch (Exception failure) {
                lastFailure = failure;
            }
        }
        // Any failure during decoding, lookup or adaptation ends in a BootstrapMethodError, and
        // the stored cause is not attached.
        throw new BootstrapMethodError();
    }

    /**
     * Holds the result of one linking attempt, either a value or the LinkageError it produced, so
     * a failure is remembered and reported the same way on every later call.
     */
    private static final class Linkage {
        /**
         * There are 33 slots. Slot 0 is used by normalize, slot 1 by bootstrapHandle, and slots 2
         * to 32 by the remaining helpers, one fixed slot each.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(33);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs a result only into an empty slot, and the slot is then read back.
         * Threads that link at the same time therefore all use whichever result was stored first,
         * and the losers' results are dropped.
         */
        static Linkage keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }

        /**
         * A cached error is thrown again on every call, so a slot whose linking failed keeps
         * failing and is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, name, MethodType and info, in that order, so arguments[2]
         * is the type the call site must have.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                // A bootstrap result that is not a CallSite is rejected before its target can be
                // used.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Requires an exact type match, so the caller's later invokeExact cannot fail
                // because of a type mismatch.
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Calls a bootstrap to produce a constant and converts it to the class given in
         * arguments[2], using an identity handle for that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters, and the first must be a Lookup.
                // Otherwise it fails before it is invoked.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Invoking the identity handle through invoke casts the bootstrap result to that
                // class, so a result of the wrong type throws a ClassCastException, which is then
                // wrapped.
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError so that it can be
         * cached in a slot. The exception kinds tested are distinct, so at most one of the later
         * assignments replaces the default.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            // A LinkageError cause is returned as it is, without wrapping.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            // IncompatibleClassChangeError is the default for any reflective failure not mapped
            // below.
            LinkageError linkage = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(failure.getMessage());
            }
            // The cause is the underlying cause when there is one, and the reflective exception
            // itself when there is not.
            linkage.initCause(failure.getCause() == null ? failure : failure.getCause());
            return linkage;
        }

        /**
         * Throws any Throwable, checked ones included, without declaring it: the cast to T is
         * erased, so no check happens at run time. It never returns, and the RuntimeException
         * return type only lets callers write throw pass(x).
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }

    /**
     * Same unchecked rethrow as Linkage.pass. commonName uses it to let a CertificateException
     * escape unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable failure) throws T {
        throw (T) failure;
    }

    /**
     * Links once through slot 0 with type (Object)String, then invokes the cached target on each
     * call.
     */
    private static String normalize(Object arg0) {
        // A plain read. An empty slot means linking has not finished yet, and a later keep settles
        // which result wins.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // bootstrapHandle() is evaluated inside this try. A LinkageError from building the
                // bootstrap handle is therefore also cached in this slot, not only in slot 1.
                linkage = Linkage.keep(0,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                // Stores the failure so that linkage.get() below throws it now and on every later
                // call.
                linkage = Linkage.keep(0, null, failure);
            }
        }
        try {
            // With invokeExact, the static argument types and the String cast must match the site
            // type (Object)String exactly, which is why the parameter is declared as Object.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Finds a static method of this class that takes four Objects and returns Object, caches it in
     * slot 1, and hands it to every call site link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(
                                CertificateChecker.class,
                                "",
                                lookupType()),
                        null);
            } catch (ReflectiveOperationException failure) {
                // A missing or inaccessible method is turned into a LinkageError by
                // Linkage.failure, so it can be cached and rethrown like any other linking
                // failure.
                linkage = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linkage = Linkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * The bootstrap's type takes four Object parameters, the lookup, name, site type and info, and
     * returns Object. This matches YN's parameter list.
     */
    private static MethodType lookupType() {
        Class<?>[] arguments = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, arguments);
    }

    /**
     * The call site type for single-argument helpers that return a String.
     */
    private static MethodType objectToString() {
        Class<?>[] arguments = {Object.class};
        return MethodType.methodType(String.class, arguments);
    }

    /**
     * Uses slot 2 with type (Object,Object)boolean. In check, the first argument is the trimmed
     * name and the second is the comparison value.
     */
    private static boolean matchFirst(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(2, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * The call site type for two-argument predicates. Every match helper, sameType and isType use
     * it.
     */
    private static MethodType objectPairToBoolean() {
        Class<?>[] arguments = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, arguments);
    }

    /**
     * Uses slot 3. Its result feeds only matchFirst in check.
     */
    private static String trimFirst(Object arg0) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(3, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 4. It is reached only if matchFirst returned false.
     */
    private static boolean matchSecond(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(4, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 5. Its result feeds matchSecond.
     */
    private static String trimSecond(Object arg0) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 6, the third condition in check.
     */
    private static boolean matchThird(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(6, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 7. It produces the value that matchThird tests.
     */
    private static String trimThird(Object arg0) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(7, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 8, the fourth condition.
     */
    private static boolean matchFourth(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(8, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 9. Its result feeds matchFourth.
     */
    private static String trimFourth(Object arg0) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(9, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 10, the fifth condition.
     */
    private static boolean matchFifth(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(10, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 11. Its result feeds matchFifth.
     */
    private static String trimFifth(Object arg0) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(11, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 12, the sixth condition.
     */
    private static boolean matchSixth(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(12, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 13. Its result feeds matchSixth.
     */
    private static String trimSixth(Object arg0) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(13, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 14. In check it receives the normalized name without trimming.
     */
    private static boolean matchSeventh(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(14, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 15. It is the last condition, so a false result here makes check throw.
     */
    private static boolean matchEighth(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(15, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 16 with type (Object)Principal. commonName calls it only after its null check.
     */
    private static Principal principalOf(Object arg0) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                principalType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(16, null, failure);
            }
        }
        try {
            return (Principal) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * The call site type for helpers that take a certificate and return its Principal.
     */
    private static MethodType principalType() {
        Class<?>[] arguments = {Object.class};
        return MethodType.methodType(Principal.class, arguments);
    }

    /**
     * Uses slot 17 and returns a raw List, whose entries commonName casts to Rdn one by one.
     */
    private static List rdnsOf(Object arg0) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                listType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(17, null, failure);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * The call site type for helpers that return the list of RDNs from a parsed name.
     */
    private static MethodType listType() {
        Class<?>[] arguments = {Object.class};
        return MethodType.methodType(java.util.List.class, arguments);
    }

    /**
     * Uses slot 18. It gives the type string that commonName compares.
     */
    private static String rdnType(Object arg0) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(18, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 19. commonName returns the value of the first RDN for which this returns true.
     */
    private static boolean sameType(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(19, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 20. commonName casts its result straight to String, so a non-String value throws a
     * ClassCastException that is rethrown.
     */
    private static Object rdnValue(Object arg0) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(20, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * The call site type for single-argument helpers that return Object.
     */
    private static MethodType objectType() {
        Class<?>[] arguments = {Object.class};
        return MethodType.methodType(Object.class, arguments);
    }

    /**
     * Uses slot 21, with the same type as principalOf but a separate slot, for valueByType, which
     * has no null check of its own.
     */
    private static Principal principalOfCertificate(Object arg0) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                principalType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(21, null, failure);
            }
        }
        try {
            return (Principal) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 22, with the same type as rdnsOf but a separate slot, for valueByType.
     */
    private static List rdnsOfName(Object arg0) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                listType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(22, null, failure);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 23. It turns the builder from the no-match path of valueByType into the exception
     * message.
     */
    private static String messageOf(Object arg0) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(23, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 24 with type (Object,Object)StringBuilder. It is the outer append in the no-match
     * message.
     */
    private static StringBuilder appendValue(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(24, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * The call site type for append-style helpers that return a builder, which allows nested
     * calls.
     */
    private static MethodType builderType() {
        Class<?>[] arguments = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, arguments);
    }

    /**
     * Uses slot 25. It is the inner append in the no-match message and receives the requested
     * type.
     */
    private static StringBuilder appendText(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(25, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 26. valueByType passes the requested type first and the RDN's type second.
     */
    private static boolean isType(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectPairToBoolean(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(26, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 27. It supplies the RDN type for isType.
     */
    private static String rdnTypeOf(Object arg0) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(27, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 28. It may return a String or a byte array, and valueByType handles both.
     */
    private static Object rdnRawValue(Object arg0) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(28, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 29 with type (byte[],int,int)Object. valueByType passes the content start and the
     * array length and casts the result back to byte[].
     */
    private static Object sliceBytes(byte[] arg0, int arg1, int arg2) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                sliceType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(29, null, failure);
            }
        }
        try {
            // The int parameters stay primitive, so invokeExact matches the site type without
            // boxing.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * The call site type for the byte-slice helper.
     */
    private static MethodType sliceType() {
        Class<?>[] arguments = {byte[].class, int.class, int.class};
        return MethodType.methodType(java.lang.Object.class, arguments);
    }

    /**
     * Uses slot 30. It builds the message for the unparsable-name exception in valueByType.
     */
    private static String exceptionText(Object arg0) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectToString(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(30, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 31. It is the outer append for the unparsable-name message.
     */
    private static StringBuilder appendFirst(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(31, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }

    /**
     * Uses slot 32, the last slot in Linkage.cells. It is the inner append and receives the
     * requested type.
     */
    private static StringBuilder appendSecond(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderType(),
                                ""),
                        null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(32, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable value) {
            throw Linkage.pass(value);
        }
    }
}
