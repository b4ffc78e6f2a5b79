/*
 * Selects and filters certificate aliases from parallel alias and certificate arrays, and reads
 * one RDN value from a certificate's subject name. selectAlias and filterAliases walk both arrays
 * index by index and skip null certificates, while getRdnValue parses the subject name and decodes
 * the first RDN whose type matches. Most calls these methods make go through private wrappers,
 * each of which binds a ConstantCallSite on its first use and caches it in its own slot of the
 * shared Linkage.cells array. The call site comes from the bootstrap handle kept in slot 1, and ZA
 * builds the target handle. A failed binding is cached as well, so later calls rethrow the same
 * LinkageError and never retry the binding.
 */
package es.zensavia.transport.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods; the shared state is the logger and the Linkage.cells cache, which is
 * filled lazily and safely by racing threads.
 */
public class AliasSelector {

    private static final Logger logger = LoggerFactory.getLogger(AliasSelector.class);

    /**
     * Selecciona un alias de una lista de disponibles y válidos entre un conjunto de certificados.
     *
     * @param aliases
     *         Array con una serie de aliases
     * @param certificates
     *         Array con certificados, uno por cada alias, en el mismo orden. El certificado puede ser null.
     * @return Alias seleccionado, o null si no hay alias seleccionado
     */
    public static String selectAlias(String[] aliases, X509Certificate certificates[]) {
        // A null or empty alias array is rejected with an exception, not answered with null.
        if (aliases == null || aliases.length == 0) {
            throw new IllegalStateException(c$HttpUtil.T(""));
        }
        // The arrays are parallel, so index i of each belongs to the same entry; a null
        // certificates array fails here with a NullPointerException from reading its length.
        if (aliases.length != certificates.length) {
            throw new IllegalStateException(c$HttpUtil.T(""));
        }
        // Takes one instant up front so that every certificate is tested against the same moment.
        Date now = new Date();
        String selected = null;
        Date selectedNotBefore = null;
        for (int i = 0; i < aliases.length; i++) {
            String alias = aliases[i];
            X509Certificate certificate = certificates[i];
            // A missing certificate is logged with its alias and skipped, so it can never be
            // selected.
            if (certificate == null) {
                logger.warn(c$HttpUtil.T(""), alias);
                continue;
            }
            Date notBefore = notBefore(certificate);
            Date notAfter = notAfter(certificate);
            // Sólo se elige si está en periodo de validez
            if (!isBefore(now, notBefore) && !isAfter(now, notAfter) && (selectedNotBefore == null || isEarlierThan(selectedNotBefore, notBefore))) {
                selected = alias;
                selectedNotBefore = notBefore;
            }
        }
        // Null when no entry passed the tests, including the case where every certificate is null.
        return selected;
    }

    /**
     * Retrieves the RDN value from a certificate.
     *
     * @param certificate
     *         The X509Certificate object.
     * @param rdnType
     *         The type of RDN to extract.
     * @return The RDN value.
     */
    public static String getRdnValue(X509Certificate certificate, String rdnType) {
        // The subject principal's getName text is what gets parsed, so the result depends on that
        // string form.
        Principal principal = getSubjectPrincipal(certificate);
        String name = principal.getName();
        try {
            // Parsing can throw InvalidNameException, which is wrapped below with rdnType in the
            // message.
            LdapName ldapName = new LdapName(name);
            List<Rdn> rdns = getRdns(ldapName);
            for (Rdn rdn : rdns) {
                // Returns on the first RDN whose type matches, in the order that getRdns yields,
                // so later duplicates of the same type are ignored.
                if (equalsIgnoreCase(rdnType, getType(rdn))) {
                    Object value = getValue(rdn);
                    // Values that are already strings are returned untouched, with no byte
                    // decoding.
                    if (value instanceof String) {
                        return (String) value;
                    }
                    // Any other value is treated as raw encoded bytes: a tag byte at index 0, a
                    // length byte at index 1, then either the content or extra length bytes.
                    byte[] bytes = (byte[]) value;
                    int offset = 2;
                    // When the length byte is above 128, its low seven bits count extra length
                    // bytes to skip. For example, 0x82 is 130, so offset = 2 + 2 = 4. A value of
                    // 0x80 is not above 128, so the offset stays 2.
                    if ((bytes[1] & 0xff) > 128) offset += bytes[1] & 0x7f;
                    // The content runs from the offset to the end of the array; the declared
                    // length is not checked against it.
                    byte[] copied = (byte[]) copyOfRange(bytes, offset, bytes.length);
                    // The tag byte alone picks the charset; UTF_16 with no byte-order mark reads
                    // the bytes as big-endian.
                    if (bytes[0] == 0x1e) {
                        // BMPString
                        return new String(copied, StandardCharsets.UTF_16);
                    } else {
                        // Every other tag is decoded as UTF-8, whatever string type it declares.
                        return new String(copied, StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (InvalidNameException e) {
            // The parse failure stays attached as the cause; the message is built by appending
            // parts to a StringBuilder through the wrapper methods.
            throw new IllegalStateException(toStringError(appendLiteralError(appendValueError(new StringBuilder(b$HttpUtil.j("")), rdnType), b$HttpUtil.j(""))), e);
        }
        // Reached when no RDN type matches, so a missing RDN is an error rather than a null
        // result.
        throw new IllegalStateException(toStringMessage(appendLiteral(appendValue(new StringBuilder(b$HttpUtil.j("")), rdnType), b$HttpUtil.j(""))));
    }

    /**
     * Filtra los alias dada una lista de certificados.
     * <p>
     * Los alias filtrados son todos aquellos cuyo subject contenga la cadena buscada.
     *
     * @param aliases
     *         lista de los alias
     * @param certificates
     *         Lista de certificados
     * @return de alias filtrados
     */
    public static String[] filterAliases(String[] aliases, X509Certificate[] certificates) {
        // Delegates with condition true, keeping only aliases whose subject contains the search
        // string.
        return filterAliases(aliases, certificates, true);
    }

    /**
     * Filtra o descarta los alias dada una lista de certificados.
     *
     * @param aliases
     *         lista de los alias
     * @param certificates
     *         Lista de certificados
     * @param condition
     *         si el subject debe contener la cadena buscada (true) o no contenerla (false)
     * @return de alias filtrados
     */
    public static String[] filterAliases(String[] aliases, X509Certificate[] certificates, boolean condition) {
        // The same precondition as selectAlias, but with a message from b$HttpUtil.
        if (aliases == null || aliases.length == 0) {
            throw new IllegalStateException(b$HttpUtil.j(""));
        }
        // A null certificates array fails here with a NullPointerException.
        if (aliases.length != certificates.length) {
            throw new IllegalStateException(b$HttpUtil.j(""));
        }
        List<String> aliasCollectedList = new ArrayList<>();
        for (int i = 0; i < aliases.length; i++) {
            // Null certificates are dropped in both modes without any log message, unlike in
            // selectAlias.
            if (certificates[i] == null) {
                continue;
            }

            // The subject text comes from the linked getSubjectName call and is matched
            // case-insensitively below.
            String subject = getSubjectName(certificates[i]);
            //Si debe contener la cadena
            if (condition && StringUtils.containsIgnoreCase(subject, b$HttpUtil.j(""))) {
                aliasCollectedList.add(aliases[i]);
            }
            //si debe evitar la cadena
            if (!condition && !StringUtils.containsIgnoreCase(subject, b$HttpUtil.j(""))) {
                aliasCollectedList.add(aliases[i]);
            }
        }

        // An empty result is only logged, with a separate message for each mode; the caller still
        // gets an empty array and no exception.
        if (condition && aliasCollectedList.isEmpty()) {
            logger.warn(b$HttpUtil.j(""));
        }
        if (!condition && aliasCollectedList.isEmpty()) {
            logger.warn(b$HttpUtil.j(""));
        }

        String[] aliasResult = new String[aliasCollectedList.size()];
        // Given a correctly sized array, toArray fills and returns that same array, keeping the
        // input order of the aliases.
        aliasResult = aliasCollectedList.toArray(aliasResult);
        return aliasResult;
    }

    // Celdas con el enlace perezoso de cada llamada dinámica, o el error que produjo al enlazarse.
    private static final class Linkage {

        /**
         * Nineteen slots: slot 1 holds the bootstrap handle, and each other slot belongs to
         * exactly one wrapper method.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);

        /**
         * Exactly one of value and error is set in each stored Linkage.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins; re-reading the slot means a thread that lost the race returns the
         * winner's entry, not its own.
         */
        static Linkage store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached failure is rethrown on every call, so a binding that failed once keeps failing
         * the same way.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type, extra) and accepts only a CallSite whose
         * target type equals the requested type in args[2].
         */
        static Object createCallSite(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                // Errors, including LinkageErrors, pass through unchanged; any other throwable is
                // wrapped in BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Accepts only a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters; its result is passed through identity on args[2], which casts it to that
         * class.
         */
        static Object createConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise the exception type is mapped to a
         * matching error, with IncompatibleClassChangeError as the fallback.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            // The new error keeps the deepest cause available, or the reflective exception itself
            // when it has no cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws any Throwable without declaring it; the RuntimeException return type only lets
         * callers write throw so the compiler sees that the path ends.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            @SuppressWarnings("unchecked") T x = (T) t;
            throw x;
        }

    }

    // Bootstrap de las llamadas dinámicas: descifra con la clave dada la clase, el nombre y el
    // descriptor del método destino y lo enlaza en un ConstantCallSite del tipo pedido.
    private static Object ZA(Object lookup, Object keySource, Object type, Object encrypted) {
        // Arguments: a Lookup, a key as char[] or String, the requested MethodType, and the
        // encoded target as char[] or String.
        char[] chars = null;

        CallSite callSite = null;
        MethodHandle handle = null;
        Exception e = null;

        // The body runs once: attempt becomes 2 straight away, so both normal completion and the
        // continue in the catch leave the loop.
        for (int attempt = 0; attempt == 0; ) {
            try {
                attempt = 2;

                int state0 = 0;
                int state1 = 0;
                int state2 = 0;
                int state3 = 0;

                // Four 32-bit key words built from the first eight key characters.
                int keyWords[] = new int[4];

                for (; true; ) {
                    try {
                        // A failed char[] cast throws ClassCastException, and the catch then reads
                        // the argument as a String.
                        chars = (char[]) keySource;
                        break;
                    } catch (Exception castError) {
                        chars = ((String) keySource).toCharArray();
                        break;
                    }
                }

                // Each word packs two characters, the even one in the low 16 bits and the odd one
                // in the high 16 bits.
                keyWords[0] = (chars[0] << 0 | (chars[1]) << 16);
                keyWords[1] = (chars[2] << 0 | (chars[3]) << 16);
                keyWords[2] = (chars[4] << 0 | (chars[5]) << 16);
                keyWords[3] = (chars[6] << 0 | (chars[7]) << 16);

                for (; true; ) {
                    try {
                        // A char[] argument is decoded in place, so the caller's array is
                        // overwritten.
                        chars = (char[]) encrypted;
                        break;
                    } catch (Exception castError) {
                        chars = ((String) encrypted).toCharArray();
                        break;
                    }
                }

                // The four state words carry over from one block to the next, so each block's key
                // stream depends on all blocks before it.
                for (int i = 0, length = chars.length; i < length; ++i) {
                    if ((i % 8) == 0) {
                        // The upper bound (6 << 3) - 1 is 47, inclusive, so 48 mixing rounds run
                        // at the start of every 8-character block.
                        for (int round = 0; round <= ((6 << 3) - 1); ++round) {
                            state0 += (state1 + ((state1 << 6) ^ (state1 >> 8)) + (keyWords[(round % 4)] + round));
                            state1 += (state0 + ((state0 << 6) ^ (state0 >> 8)) + (keyWords[(round % 4)] + round));
                            state2 += (state3 + ((state3 << 6) ^ (state3 >> 8)) + (keyWords[(round % 4)] + round));
                            state3 += (state2 + ((state2 << 6) ^ (state2 >> 8)) + (keyWords[(round % 4)] + round));
                        }
                    }

                    // The mask is i & 7 because subtraction binds tighter than &. Positions 0 and
                    // 4 (the default case) use state1 >> 16, positions 1 and 5 use state0, 2 and 6
                    // use state3 >> 16, and 3 and 7 use state2. The char cast keeps the low 16
                    // bits; for example, i = 9 gives 1, which uses state0.
                    switch (i & 8 - 1) {
                        case 0:
                            chars[i] = (char) (chars[i] ^ (state1 >> 16));
                            break;
                        case 1:
                            chars[i] = (char) (chars[i] ^ state0);
                            break;
                        case 2:
                            chars[i] = (char) (chars[i] ^ (state3 >> 16));
                            break;
                        case 3:
                            chars[i] = (char) (chars[i] ^ state2);
                            break;
                        default:
                            chars[i] = (char) (chars[i] ^ (state1 >> 16));
                            break;
                        case 5:
                            chars[i] = (char) (chars[i] ^ state0);
                            break;
                        case 6:
                            chars[i] = (char) (chars[i] ^ (state3 >> 16));
                            break;
                        case 7:
                            chars[i] = (char) (chars[i] ^ state2);
                            break;
                    }

                }

                // Decoded layout: chars[0] is the kind, chars[1] = n is the class name length, and
                // the class name fills chars[2] to chars[n+1].
                Class<?> clazz = Class.forName(new String(chars, 2, chars[1]));
                // Kind 0xb8 resolves a static method; every other kind resolves a virtual one.
                switch (chars[0]) {
                    case 0xb8:
                        // chars[n+2] = m is the method name length, the name fills chars[n+3] to
                        // chars[n+m+2], and the rest is the descriptor. For example, with n = 5
                        // and m = 3, the name starts at index 8 and the descriptor at index 11.
                        handle = ((MethodHandles.Lookup) lookup).findStatic(clazz, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), AliasSelector.class.getClassLoader()));
                        break;
                    default:
                        // The same layout as the static branch; findVirtual adds the receiver as
                        // the first parameter of the handle.
                        handle = ((MethodHandles.Lookup) lookup).findVirtual(clazz, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), AliasSelector.class.getClassLoader()));
                        break;
                }

                // Adapts the found handle to the call site type, for example by casting the Object
                // arguments to the target's parameter types.
                handle = handle.asType((MethodType) type);
                callSite = new ConstantCallSite(handle);
            } catch (Exception ex) {
                // Any failure from decoding, class loading or lookup lands here and ends the loop.
                e = ex;
                continue;
            }

        }

        // A failure is reported only as a BootstrapMethodError with no cause, so the original
        // exception is lost.
        if (e != null)
            throw new BootstrapMethodError();

        return callSite;
    }

    /**
     * Looks up, once, a static method of this class with ZA's four-Object signature, and caches it
     * in slot 1 for every wrapper's binding.
     */
    private static MethodHandle bootstrap$$handle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(AliasSelector.class, "", fourObjectsToObject()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError before they are
                // cached.
                linked = Linkage.store(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed.
        return (MethodHandle) linked.get();
    }

    /**
     * (Object, Object, Object, Object) -> Object, the bootstrap type that the slot 1 lookup asks
     * for.
     */
    private static MethodType fourObjectsToObject() {
        Class<?>[] object = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, object);
    }

    // Cada llamada se enlaza la primera vez a través de ZA y queda guardada en su celda.
    private static Date notBefore(Object a) {
        // Slot 0. If two threads bind at once, both build a call site, but store keeps only the
        // first one.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.store(0, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", objectToDate(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to match the site exactly; with an Object
            // argument and the Date cast, that is (Object)Date.
            return (Date) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object) -> Date, shared by notBefore and notAfter.
     */
    private static MethodType objectToDate() {
        Class<?>[] object = {Object.class};
        return MethodType.methodType(Date.class, object);
    }

    /**
     * Slot 2, bound the same way as notBefore but with its own call site.
     */
    private static Date notAfter(Object a) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", objectToDate(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (Date) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 3; the cast to boolean makes the exact call type (Object, Object)boolean.
     */
    private static boolean isBefore(Object a, Object b) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object, Object) -> boolean, shared by the four predicate wrappers.
     */
    private static MethodType twoObjectsToBoolean() {
        Class<?>[] object = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, object);
    }

    /**
     * Slot 4, the second date test in selectAlias.
     */
    private static boolean isAfter(Object a, Object b) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 5, the tie-break between candidates in selectAlias.
     */
    private static boolean isEarlierThan(Object a, Object b) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 6; its result is dereferenced directly in getRdnValue.
     */
    private static Principal getSubjectPrincipal(Object a) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", objectToPrincipal(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (Principal) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object) -> Principal, used only by getSubjectPrincipal.
     */
    private static MethodType objectToPrincipal() {
        Class<?>[] object = {Object.class};
        return MethodType.methodType(Principal.class, object);
    }

    /**
     * Slot 7. The raw List cast matches the List return type exactly, and the annotation silences
     * the unchecked conversion to List<Rdn>.
     */
    @SuppressWarnings("unchecked")
    private static List<Rdn> getRdns(Object a) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", objectToList(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType objectToList() {
        Class<?>[] object = {Object.class};
        return MethodType.methodType(List.class, object);
    }

    /**
     * Slot 8, which turns the not-found message builder into a String.
     */
    private static String toStringMessage(Object a) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object) -> String, shared by four wrappers, each with its own slot.
     */
    private static MethodType objectToString() {
        Class<?>[] object = {Object.class};
        return MethodType.methodType(String.class, object);
    }

    /**
     * Slot 10, while appendLiteral uses slot 9; the slot numbers do not follow the order of the
     * methods.
     */
    private static StringBuilder appendValue(Object valor, Object extra) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", twoObjectsToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(valor, extra);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object, Object) -> StringBuilder, shared by the four append wrappers.
     */
    private static MethodType twoObjectsToStringBuilder() {
        Class<?>[] object = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, object);
    }

    /**
     * Slot 9, which appends to the builder that appendValue returned.
     */
    private static StringBuilder appendLiteral(Object valor, Object extra) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", twoObjectsToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(valor, extra);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 11; its result decides which RDN getRdnValue reads.
     */
    private static boolean equalsIgnoreCase(Object a, Object b) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 12; its result is passed as the second argument of equalsIgnoreCase.
     */
    private static String getType(Object a) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 13. The result may be a String or a byte array, and getRdnValue branches on which it
     * is.
     */
    private static Object getValue(Object a) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", objectToObject(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            // The redundant-looking Object cast is needed so that invokeExact sees the return type
            // Object.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType objectToObject() {
        Class<?>[] object = {Object.class};
        return MethodType.methodType(Object.class, object);
    }

    /**
     * Slot 14; the int arguments keep their primitive types in the exact call type (byte[], int,
     * int)Object.
     */
    private static Object copyOfRange(byte[] a, int from, int to) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", bytesIntIntToObject(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(a, from, to);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Matches copyOfRange's parameters exactly; the result stays Object and is cast to byte[] by
     * the caller.
     */
    private static MethodType bytesIntIntToObject() {
        Class<?>[] parameters = {byte[].class, int.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 15, which builds the message for the parse-failure path, kept apart from slot 8.
     */
    private static String toStringError(Object a) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 16, which appends the second part of the parse-failure message.
     */
    private static StringBuilder appendLiteralError(Object valor, Object extra) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", twoObjectsToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(valor, extra);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 17, which appends rdnType to the parse-failure message.
     */
    private static StringBuilder appendValueError(Object valor, Object extra) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", twoObjectsToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(valor, extra);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 18, the last cell; it supplies the subject text that filterAliases matches.
     */
    private static String getSubjectName(Object a) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.createCallSite(bootstrap$$handle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
}
