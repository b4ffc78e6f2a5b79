/*
 * Checks whether an X.509 certificate is revoked by reading URL strings from one of its
 * extensions, fetching each listed revocation list and testing the certificate against it. The
 * public method a drives the flow: getCrlUrls scans the extension bytes into a list, then for each
 * URL a connection is opened with the two static limits and its stream is parsed and closed in a
 * try-with-resources style block. The string, list, certificate and stream operations go through
 * private static wrappers. Each wrapper links a call site once through the kz bootstrap, caches it
 * in the shared Linkage.cells array under a fixed slot number, and invokes it with invokeExact. A
 * revoked certificate ends the check with IllegalStateException, and a linkage failure is cached
 * and rethrown on every later call to the same wrapper.
 */
package es.zensavia.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CRL checker.
 *
 */
public class  e_2
{

    /**
     * The value from G is the extension identifier passed to getExtensionValue, so it alone
     * decides which extension getCrlUrls parses; it is computed once when the class initializes.
     */
    private static String oid = Service$l$a.G("");

    /**
     * Handed to setConnectTimeout for every CRL connection opened in a; the field is not final and
     * is read again on each pass.
     */
    private static int connectTimeout = 3000;

    /**
     * Handed to setReadTimeout for every CRL connection opened in a, right after the connect
     * limit.
     */
    private static int readTimeout = 5000;

    private static final Logger LOG = LoggerFactory.getLogger(e_2.class);

    /**
     * Get the list of crl urls from the certificate.
     *
     * @param certificate The certificate from which extract the crl urls
     * @return List of crl urls
     */
    private static List<String>  getCrlUrls( X509Extension certificate )
    {
        LOG.debug( Service$l$a.G(""));
        // A null result means the certificate has no extension under oid, and the method then
        // returns an empty list rather than failing.
        byte[] derOctet2 = certificate.getExtensionValue(oid);
        List<String> list = new LinkedList<>();
        if ( derOctet2 == null )
        {
            return list;
        }
        int oblen;
        int index;
        String url;
        int endOfSegment;
        String str;
        String normalized;
        try
        {
            // The bytes are decoded with the charset named by the G result; if that charset is
            // unsupported the platform default is used, so the text scanned below can differ
            // between platforms.
            str = new String( derOctet2, Service$l$a.G(""));
        }
        catch ( UnsupportedEncodingException e )
        {
            // Fall back to the platform charset
            str = new String( derOctet2 );
        }
        // Scans forward: each pass finds the next marker at or after index, cuts a candidate up to
        // the next char 65533, and resumes from that char's position; the loop ends once index is
        // negative, either because no marker was found or because endOfSegment itself was
        // negative.
        for ( index = 0; index >= 0; )
        {
            oblen = indexOf(str, Service$l$a.G(""), index);
            if ( oblen >= 0 )
            {
                endOfSegment = indexOfChar(str, 65533, oblen);
                // When a terminator follows the marker, the char just before it is dropped too
                // through endOfSegment - 1; e.g. a marker at 10 and a terminator at 40 gives
                // substring(str, 10, 39). Without a terminator the rest of the string is taken.
                if ( endOfSegment > oblen )
                {
                    url = substring(str, oblen, endOfSegment - 1);
                }
                else
                {
                    url = substring(str, oblen);
                }
                // Only segments cut before a terminator get this extra trim: if the url ends with
                // the G suffix, its last char is removed using length(url) - 1.
                if ( ( endOfSegment > oblen ) && ( endsWith(url, Service$l$a.G("")) ) )
                {
                    url = substringOf(url, 0, length(url) - 1);
                }
                // The test uses a trimmed, lower-case copy, but the untrimmed url is what gets
                // added, so an added entry can keep surrounding whitespace.
                normalized = toLowerCase(trim(url));
                if ( equals(normalized, Service$l$a.G("")) )
                {
                    add(list, url);
                }
                // Resuming at endOfSegment rather than just after the marker skips the segment
                // that was just read.
                index = endOfSegment;
            }
            else
            {
                // A negative marker position is treated as no further match and ends the loop.
                index = -1;
            }
        }
        return list;
    }

    /**
     * Verify the revocation status of a given certificate.
     *
     * @param certificate The certificate to check.
     * @throws java.net.MalformedURLException if a crl url is malformed
     * @throws java.io.IOException if a crl cannot be read
     * @throws java.security.cert.CertificateException
     *                   if the certificate factory is not available
     * @throws java.security.cert.CRLException if a crl cannot be parsed
     * @throws IllegalStateException if the certificate is revoked
     */
    public static void a( X509Certificate certificate )
            throws
            MalformedURLException,
            IOException,
            CRLException,
            CertificateException
    {
        // The cast holds because X509Certificate implements X509Extension.
        List<String> crlUrls = getCrlUrls( (X509Extension)certificate );
        // An empty list only logs a warning and the method then returns normally, so a certificate
        // with no matching URLs passes without any revocation check.
        if ( crlUrls.isEmpty() )
        {
            LOG.warn( n$Transport$2.I(""));
        }
        // URLs are checked in list order; the first revoked result throws, and the remaining URLs
        // are never fetched.
        for ( String crlUrl : crlUrls )
        {
            LOG.debug( n$Transport$2.I(""), crlUrl );
            // A factory is requested anew for each URL; any failure from the linked call leaves
            // unchanged through Linkage.pass, even though the wrapper declares no checked
            // exceptions.
            CertificateFactory cerf = getInstance( n$Transport$2.I(""));
            // A malformed entry throws MalformedURLException here, which aborts the whole check
            // before any later URL is tried.
            URL urlCRL = new URL( crlUrl );
            URLConnection conn = openConnection( urlCRL );
            // Both static limits are handed to the connection before its stream is requested.
            setConnectTimeout( conn, connectTimeout );
            setReadTimeout( conn, readTimeout );
            // The stream is obtained outside the try, so if obtaining it fails there is nothing to
            // close and the exception leaves the method directly.
            InputStream inStream = getInputStream( conn );
            // x2 holds the primary failure of the body, so the finally block can tell a normal
            // exit from an exceptional one.
            Throwable x2 = null;
            try
            {
                // generateCRL is declared to return CRL and is narrowed here; a stream that parses
                // to another CRL type fails with ClassCastException, which is handled like any
                // other body failure.
                X509CRL crl = (X509CRL)generateCRL( cerf, inStream );
                if ( isRevoked( crl, certificate ) )
                {
                    LOG.debug(n$Transport$2.I(""), certificate);
                    // Thrown inside the try, so the catch below records it in x2 and the stream is
                    // still closed before it leaves the method.
                    throw new IllegalStateException( n$Transport$2.I(""));
                }
                else
                {
                    LOG.debug(n$Transport$2.I(""), crlUrl);
                }
            }
            catch ( Throwable x0 )
            {
                // Rethrowing the caught object keeps its original type; Java's precise rethrow
                // rule lets this compile with only the declared checked exceptions.
                x2 = x0;
                throw x0;
            }
            finally
            {
                if ( inStream != null )
                {
                    // When the body already failed, an exception from closing must not replace
                    // that failure, so it is attached as suppressed, as try-with-resources does.
                    if ( x2 != null )
                    {
                        try
                        {
                            closeStream(inStream);
                        }
                        catch ( Throwable x1 )
                        {
                            addSuppressed(x2, x1);
                        }
                    }
                    else
                    {
                        // On a normal exit a failure from closing is the only exception, so it
                        // propagates from the method.
                        closeStreamFinal( inStream );
                    }
                }
            }
        }
    }

    /**
     * Bootstrap for the call sites of this class: decodes the owner class, member name and
     * descriptor from the encoded data with the given key and binds the resulting handle.
     */
    private static Object kz(Object lookup, Object name, Object type, Object data) {
        MethodHandle handle;
        try {
            char[] keyChars;
            try {
                // name is accepted either as a char array or as a String; the failed cast is
                // caught and the String form is converted.
                keyChars = (char[]) name;
            } catch (Exception e) {
                keyChars = ((String) name).toCharArray();
            }
            // Four key ints are built from the first eight chars of name, two chars per int with
            // the odd-indexed char in the high half; e.g. chars 0x0001 and 0x0002 at positions 0
            // and 1 give keyWords[0] = 0x00020001. A name shorter than eight chars throws, which
            // ends in BootstrapMethodError.
            int[] keyWords = new int[4];
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            try {
                // When data arrives as a char array it is decoded in place, so the caller's array
                // is overwritten.
                chars = (char[]) data;
            } catch (Exception e) {
                chars = ((String) data).toCharArray();
            }
            // The four state ints start at zero and are never reset, so each eight-char block
            // continues from the state the previous block left and every char depends on the whole
            // prefix.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int length = chars.length;
            for (int position = 0; position < length; position++) {
                // the key stream is refreshed every eight chars
                if (position % 8 == 0) {
                    // Each refresh runs 48 rounds; every round mixes one key word, chosen by round
                    // % 4, plus the round number into two coupled pairs, state0/state1 and
                    // state2/state3, with int overflow wrapping as Java arithmetic defines.
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // Within a block, positions 0 and 4 take the high 16 bits of state0, 1 and 5 the
                // low 16 bits of state1 (the char cast drops the rest), 2 and 6 the high bits of
                // state2, and 3 and 7 the low bits of state3, each XORed into the data char. The
                // state only changes at block starts, so each pair of positions uses the same
                // value.
                switch (position % 8) {
                    case 0:
                        chars[position] = (char) (state0 >> 16 ^ chars[position]);
                        break;
                    case 1:
                        chars[position] = (char) (state1 ^ chars[position]);
                        break;
                    case 2:
                        chars[position] = (char) (state2 >> 16 ^ chars[position]);
                        break;
                    case 3:
                        chars[position] = (char) (state3 ^ chars[position]);
                        break;
                    case 4:
                        chars[position] = (char) (state0 >> 16 ^ chars[position]);
                        break;
                    case 5:
                        chars[position] = (char) (state1 ^ chars[position]);
                        break;
                    case 6:
                        chars[position] = (char) (state2 >> 16 ^ chars[position]);
                        break;
                    case 7:
                        chars[position] = (char) (state3 ^ chars[position]);
                        break;
                    default:
                        break;
                }
            }
            // layout: kind, owner length, owner, name length, name, descriptor
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            switch (chars[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), e_2.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), e_2.class.getClassLoader()));
                    break;
            }
            // asType adapts the found handle to the call site type, so the Object parameters of a
            // wrapper are cast to the real receiver and argument types on each call; a type that
            // cannot be adapted fails here.
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            // Any exception from decoding, lookup or adaptation becomes a BootstrapMethodError
            // with no cause, so the original reason is not carried along.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite never relinks, so the target chosen here stays in use for as long as
        // the cache slot holds it.
        return new ConstantCallSite(handle);
    }

    /**
     * Linking pattern shared by every wrapper below: read the slot, and if it is empty build the
     * call site through bootstrapHandle with a fresh lookup of this class and the wrapper's
     * MethodType, then store it with Linkage.keep. Parameters are declared Object or int to match
     * siteType1 exactly, because invokeExact throws WrongMethodTypeException if the static
     * argument or return types differ, including the (int) cast.
     */
    private static int indexOf(Object str, Object oidVal, int oblen) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1(), ""),
                        null);
            } catch (LinkageError error) {
                // A LinkageError while linking is stored in the slot instead of a site, so every
                // later call rethrows that same error from get without retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // Linkage.pass rethrows whatever the target throws without wrapping, including checked
            // exceptions this method does not declare.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(str, oidVal, oblen);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Slot 1 caches the bootstrap handle shared by all wrappers; a ReflectiveOperationException
     * from the lookup is turned into a matching LinkageError by Linkage.failure so it can be
     * cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(e_2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType bootstrapType() {

        // The four Object parameters match kz's lookup, name, type and data arguments, in the
        // order Linkage.site passes them.
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);

    }
    private static MethodType siteType1() {

        // Must equal the (Object, Object, int)int shape that indexOf uses with invokeExact;
        // Linkage.site rejects a site whose target type differs.
        return MethodType.methodType(int.class, Object.class, Object.class, int.class);

    }





    /**
     * Slot 2, same pattern as indexOf; the middle argument is an int, so the 65533 from getCrlUrls
     * is passed as a primitive.
     */
    private static int indexOfChar(Object str, int endl, int oblen) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(str, endl, oblen);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType2() {

        return MethodType.methodType(int.class, Object.class, int.class, int.class);

    }





    /**
     * Slot 3; siteType3 is shared with substringOf, but each wrapper has its own slot and so its
     * own separately linked site.
     */
    private static String substring(Object str, int oblen, int endl) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(str, oblen, endl);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType3() {

        return MethodType.methodType(String.class, Object.class, int.class, int.class);

    }





    /**
     * Slot 4, the two-argument form getCrlUrls uses when no terminator follows the marker.
     */
    private static String substring(Object str, int oblen) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(str, oblen);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType4() {

        return MethodType.methodType(String.class, Object.class, int.class);

    }





    /**
     * Slot 5; the (Object, Object)boolean shape of siteType5 is also used by equals, add and
     * isRevoked.
     */
    private static boolean endsWith(Object url, Object endl) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(url, endl);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType5() {

        return MethodType.methodType(boolean.class, Object.class, Object.class);

    }





    /**
     * Slot 6, used only to drop the trailing char of a url in getCrlUrls.
     */
    private static String substringOf(Object str, int oblen, int i) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(str, oblen, i);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }





    /**
     * Slot 7; its result feeds the length(url) - 1 end index in getCrlUrls.
     */
    private static int length(Object url) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(url);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType6() {

        return MethodType.methodType(int.class, Object.class);

    }





    /**
     * Slot 8; being static with two parameters, this overloads rather than overrides
     * Object.equals.
     */
    private static boolean equals(Object str, Object oid) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(str, oid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }





    /**
     * Slot 9, shares siteType7 with trim.
     */
    private static String toLowerCase(Object urlsh) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(urlsh);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType7() {

        return MethodType.methodType(String.class, Object.class);

    }





    /**
     * Slot 10; getCrlUrls applies it before toLowerCase.
     */
    private static String trim(Object url) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(url);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }





    /**
     * Slot 11; the boolean result is ignored by getCrlUrls.
     */
    private static boolean add(Object list, Object url) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, url);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }





    /**
     * Slot 12; a is the only caller and passes the result straight to generateCRL.
     */
    private static CertificateFactory getInstance(Object type) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (CertificateFactory) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType8() {

        return MethodType.methodType(CertificateFactory.class, Object.class);

    }





    /**
     * Slot 13; the target type returns void, so invokeExact is called as a statement with no cast,
     * and adding a cast would change the expected type and fail.
     */
    private static void setConnectTimeout(Object conn, int connectTimeout) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(conn, connectTimeout);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType9() {

        return MethodType.methodType(void.class, Object.class, int.class);

    }





    /**
     * Slot 14; its result is the connection both timeout wrappers and getInputStream receive.
     */
    private static URLConnection openConnection(Object urlCRL) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (URLConnection) ((CallSite) linked.get()).getTarget().invokeExact(urlCRL);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType10() {

        return MethodType.methodType(URLConnection.class, Object.class);

    }





    /**
     * Slot 15, sharing siteType9 with setConnectTimeout.
     */
    private static void setReadTimeout(Object conn, int readTimeout) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(conn, readTimeout);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }





    /**
     * Slot 16; the returned stream is the one a closes in its finally block.
     */
    private static InputStream getInputStream(Object conn) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType11() {

        return MethodType.methodType(InputStream.class, Object.class);

    }





    /**
     * Slot 17; a throws IllegalStateException when this returns true.
     */
    private static boolean isRevoked(Object crl, Object certificate) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(crl, certificate);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }





    /**
     * Slot 18; declared to return CRL, not X509CRL, to match siteType12, and a does the narrowing
     * cast.
     */
    private static CRL generateCRL(Object cerf, Object inStream) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (CRL) ((CallSite) linked.get()).getTarget().invokeExact(cerf, inStream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType12() {

        return MethodType.methodType(CRL.class, Object.class, Object.class);

    }





    /**
     * Slot 19, used only when the body of a already failed, so its own exception is attached as
     * suppressed.
     */
    private static void closeStream(Object inStream) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inStream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType13() {

        return MethodType.methodType(void.class, Object.class);

    }





    /**
     * Slot 20; the first argument receives the second as a suppressed exception.
     */
    private static void addSuppressed(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType siteType14() {

        return MethodType.methodType(void.class, Object.class, Object.class);

    }





    /**
     * Slot 22; separate from closeStream's slot 19 although both use siteType13, so the two close
     * paths link independently.
     */
    private static void closeStreamFinal(Object inStream) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inStream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    /**
     * Lazily linked call sites, cached per position together with any linkage error.
     */
    private static final class Linkage {

        /**
         * One slot per wrapper, indexed by the fixed numbers the wrappers pass; an index of 23 or
         * more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
        /**
         * In every keep call in this file one of value and error is null, so an entry holds either
         * a linked object or a failure.
         */
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet only fills an empty slot, so when threads race the first stored entry
         * wins, every caller gets that entry back from cells.get, and a losing thread's newly
         * built site is discarded.
         */
        static Linkage keep(int position, Object value, LinkageError error) {
            cells.compareAndSet(position, null, new Linkage(value, error));
            return cells.get(position);
        }
        /**
         * Rethrows the cached linkage failure on every call, making a failed link permanent for
         * that slot.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * arguments[2] is the MethodType the wrapper expects; comparing the target's type to it
         * catches a site of another shape before invokeExact would. Errors pass through as they
         * are, and any other throwable is wrapped in BootstrapMethodError with the cause kept.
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
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * Maps a reflective failure to a LinkageError: a LinkageError cause is returned as is;
         * otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * NoSuchMethodError, NoSuchFieldException NoSuchFieldError, and anything else
         * IncompatibleClassChangeError, with the cause set to the underlying cause or to the
         * exception itself.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        /**
         * The cast to T is erased, so any Throwable, checked or not, is thrown as is; T is
         * inferred as RuntimeException at the call sites, so callers need no throws clause. The
         * RuntimeException return type lets callers write throw Linkage.pass(...) so the compiler
         * sees the catch block end, but the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }
}
