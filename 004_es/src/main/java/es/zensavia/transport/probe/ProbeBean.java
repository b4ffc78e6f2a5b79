/*
 * Answers diagnostic queries with strings: record counts from a store, certificate details and
 * days left before expiry for two certificate sources, disk roots, the network hardware address,
 * buffer size and age, document type tallies, token and crypto state, a revocation check and a
 * sign counter with its signature. Nearly every library call goes through a private static site$
 * helper. On first use the helper links a call site through the bootstrap method kS, reached via
 * handle$0, stores it under a fixed index in Linkage$.cells and then calls its target with
 * invokeExact. Methods that catch checked exceptions log them and throw IllegalStateException with
 * a fixed message. The static field mc is shared by getSignCounter and getSignCounterHmac, so a
 * pair of calls reads one counter object.
 */
package es.zensavia.transport.probe;

import es.zensavia.transport.d.b;
import es.zensavia.transport.g.d;
import es.zensavia.transport.g.i;
import es.zensavia.transport.h_2;
import es.zensavia.transport.o;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.MonotonicCounter;
import ru.branora.crypto.c;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Instances hold no state of their own; the only mutable state is the static mc field and the
 * cells reached through Linkage$, so every instance sees the same linked call sites.
 */
public class ProbeBean {

    /**
     * Receives the error entry written before each replacement IllegalStateException; the thrown
     * exception is built from the message alone, so the cause survives only in this log.
     */
    private static final Logger log = LoggerFactory.getLogger(ProbeBean.class);
    /**
     * Carries a counter object from one call of the getSignCounter/getSignCounterHmac pair to the
     * other: the first call stores it, the second reads from it and sets the field back to null.
     * Being static and unguarded, it is shared by all instances and threads.
     */
    private static MonotonicCounter mc;

    /**
     * Obtains the store, derives the record object from it and counts with a two-element Integer
     * array built from 8 and 0; the int count then goes through another linked call to become the
     * returned string. Nothing is caught, so failures of any step reach the caller.
     */
    public String getUnsentTicketsCount() {
        h_2 store = site$3();
        o records = site$2(store);
        // Both elements are boxed through linked (int)Integer calls so the array matches the
        // Integer[] parameter that site$1 must receive exactly.
        Integer[] mask = new Integer[] {site$4(8), site$5(0)};
        int count = site$1(records, mask);
        return site$0(count);
    }

    /**
     * Same store-to-records path as getUnsentTicketsCount, but the count comes from a
     * single-argument call with no Integer array, and every step uses its own cells 7 to 10.
     */
    public String getTotalTicketsCount() {
        h_2 store = site$9();
        o records = site$8(store);
        int count = site$7(records);
        return site$6(count);
    }

    /**
     * Reads straight from the object b.a() returns, with no linked call and no handler, so
     * anything b.a() or h() throws reaches the caller unchanged.
     */
    public String getCertificateCN() {
        b cert = b.a();
        return cert.h();
    }

    /**
     * Takes the certificate from b.a().e(), gets its end date through a linked call, turns that
     * date into a long and subtracts the long from a no-argument call; the difference, passed with
     * DAYS and MILLISECONDS, gives the day count that is returned as a string.
     */
    public String getCertificateRSABestBefore() {
        b cert = b.a();
        Date notAfter = site$11(cert.e());
        // The subtraction is done in long, so large differences in either direction keep their
        // sign instead of wrapping as an int would.
        long millis = site$10(notAfter) - site$12();
        long days = site$13(TimeUnit.DAYS, millis, TimeUnit.MILLISECONDS);
        // Only a negative day count is refused, and without logging; a result of zero passes and
        // is reported.
        if (days < 0) {
            throw new IllegalStateException(a$a.f(""));
        }
        return site$14(days);
    }

    /**
     * Hands the X509Certificate from b.a().e() to es.zensavia.transport.util.a.a for its string
     * form. Only CertificateEncodingException is caught; it is logged with its cause and replaced
     * by an IllegalStateException that carries the fixed message only.
     */
    public String getCertificateRSA() {
        try {
            b cert = b.a();
            X509Certificate x509 = cert.e();
            return es.zensavia.transport.util.a.a(x509);
        } catch (CertificateEncodingException e) {
            String s = a$ProbeBean.i("");
            log.error(s, e);
            throw new IllegalStateException(s);
        }
    }

    /**
     * Same flow as getCertificateRSA, but the certificate comes from c.a().c() and the handler
     * takes IOException and GeneralSecurityException; CertificateEncodingException is a
     * GeneralSecurityException, so it is covered as well.
     */
    public String getCertificateGOST() {
        try {
            c cert = c.a();
            X509Certificate x509 = cert.c();
            return es.zensavia.transport.util.a.a(x509);
        } catch (IOException | GeneralSecurityException e) {
            String s = a$ProbeBean.i("");
            log.error(s, e);
            throw new IllegalStateException(s);
        }
    }

    public String getCertificateGOSTBestBefore() {
        // The message is computed before the try so that the day check and the handler for
        // IllegalStateException below can both throw with the same text.
        String s = a$ProbeBean.i("");
        try {
            c cert = c.a();
            X509Certificate x509 = cert.c();
            // The certificate goes to the date call directly, rather than through e() as on the
            // RSA side, and the rest mirrors getCertificateRSABestBefore using cells 16 to 20.
            Date notAfter = site$16(x509);
            long millis = site$15(notAfter) - site$17();
            long days = site$18(TimeUnit.DAYS, millis, TimeUnit.MILLISECONDS);
            // This throw does not leave the method directly: it lands in the IllegalStateException
            // handler below and goes through the same message comparison as any other
            // IllegalStateException raised in the try.
            if (days < 0) {
                throw new IllegalStateException(s);
            }
            return site$19(days);
        } catch (IllegalStateException e) {
            if (site$20(site$21(e), a$ProbeBean.i(""))) {
                log.error(s, e);
                throw new IllegalStateException(s);
            }
            throw e;
        } catch (GeneralSecurityException | IOException e) {
            String s2 = a$ProbeBean.i("");
            log.error(s2, e);
            throw new IllegalStateException(s2);
        }
    }

    /**
     * Builds one formatted line per root, in array order, and passes each to the builder through a
     * linked call; when the roots array is empty the loop does nothing and only the final string
     * call runs.
     */
    public String getDiskInfo() {
        StringBuilder sb = new StringBuilder();
        // The linked call returns Object so its exact type matches type$14; the cast to File[]
        // happens here and raises ClassCastException if the array has any other type.
        File[] roots = (File[]) site$22();
        for (File file : roots) {
            String name = site$23(file);
            long free = site$24(file);
            long total = site$25(file);
            // The name is XML-escaped with commons-lang before formatting, so characters such as
            // &, <, > and quotes appear as entities; free and total are boxed to Long because the
            // format call takes all values in an Object array.
            String line = site$27(a$ProbeBean.i(""),
                    new Object[] {StringEscapeUtils.escapeXml(name), site$28(free), site$29(total)});
            site$26(sb, line);
        }
        return site$30(sb);
    }

    /**
     * Goes from a linked call returning an InetAddress, to a NetworkInterface for that address, to
     * an array of hardware-address bytes, then formats each byte with one fixed pattern; any
     * separator between bytes comes only from that pattern.
     */
    public String getMac() {
        try {
            // makes the checked exceptions of the calls below visible to the compiler
            if (false) {
                throw (UnknownHostException) null;
            }
            if (false) {
                throw (SocketException) null;
            }
            InetAddress addr = site$33();
            NetworkInterface nif = site$32(addr);
            // If the linked call yields null, the loop fails at mac.length with a
            // NullPointerException, which is not among the types caught below.
            byte[] mac = (byte[]) site$31(nif);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                // Each byte is boxed as Byte before formatting; Java bytes are signed, so 0xA0
                // reaches the format call as the Byte value -96.
                String hex = site$35(a$ProbeBean.i(""), new Object[] {site$36(mac[i])});
                site$34(sb, hex);
            }
            return site$37(sb);
        } catch (UnknownHostException | SocketException e) {
            String s = a$ProbeBean.i("");
            log.error(s, e);
            throw new IllegalStateException(s);
        }
    }

    /**
     * Turns the int from a no-argument linked call into a string through the shared (int)String
     * shape.
     */
    public String getBufferSize() {
        int n = site$39();
        return site$38(n);
    }

    /**
     * Repeats the store, records and two-element array steps of getUnsentTicketsCount, with the
     * same numbers 8 and 0, through cells 41 to 46, which link independently of the cells used
     * there.
     */
    public String getRetailBufferSize() {
        h_2 store = site$43();
        o records = site$42(store);
        Integer[] mask = new Integer[] {site$44(8), site$45(0)};
        int size = site$41(records, mask);
        return site$40(size);
    }

    /**
     * Reads a Date from the record object. A null date returns fixed text; otherwise the long
     * taken from the date is divided by 1000 and returned as a string.
     */
    public String getBufferAge() {
        h_2 store = site$48();
        o records = site$47(store);
        Date d = site$46(records);
        if (d == null) {
            return a$ProbeBean.i("");
        }
        // Integer division truncates toward zero, so a value of 1,700,000,000,999 becomes
        // 1,700,000,000.
        long epochSec = site$50(d) / 1000;
        return site$49(epochSec);
    }

    /**
     * Passes the text from getBufferAge straight on, so whatever getBufferAge returns, including
     * its null-date text, must be readable by the long-reading call at the start of
     * doUserFriendlyBufferAge.
     */
    public String getBufferLivedAge() {
        return doUserFriendlyBufferAge(getBufferAge());
    }

    /**
     * Splits the seconds between now and the given epoch-second age into days, hours, minutes and
     * seconds, picks a word form for each with getWord and fills a fixed template with the eight
     * values in the order days, hours, minutes, seconds, each number followed by its word.
     */
    private String doUserFriendlyBufferAge(String epochAge) {
        long age = site$51(epochAge);
        // A parsed age of zero returns fixed text without computing a difference.
        if (age == 0) {
            return a$a.f("");
        }
        Date now = new Date();
        // The difference is taken in long, then cast to int; one above 2,147,483,647 seconds would
        // wrap. Example: now at 1,700,090,061 s and age 1,700,000,000 give diffSec 90,061.
        int diffSec = (int) (site$53(now) / 1000 - age);
        // Days, hours and minutes come from linked (int,int)int calls given the remaining seconds
        // and the unit size, while the % chain carries the leftover down. For 90,061: 90,061 %
        // 86,400 = 3,661 goes with 3,600, 3,661 % 3,600 = 61 goes with 60, and 61 % 60 = 1 is the
        // seconds.
        int days = site$52(diffSec, 86_400);
        String daysWord = getWord(days, TimeUnit.DAYS);
        int hours = site$54(diffSec % 86_400, 3_600);
        String hoursWord = getWord(hours, TimeUnit.HOURS);
        int minutes = site$55(diffSec % 86_400 % 3_600, 60);
        String minutesWord = getWord(minutes, TimeUnit.MINUTES);
        // Seconds use plain % instead of a linked call; an age later than now makes diffSec
        // negative, and Java's % then yields negative remainders here, since the result keeps the
        // dividend's sign.
        int seconds = diffSec % 86_400 % 3_600 % 60;
        String secondsWord = getWord(seconds, TimeUnit.SECONDS);
        // The template comes from a$a.f and site$56 fills it from one Object array; the boxed
        // numbers and words must stay in the order the template expects.
        String res = a$a.f("");
        return site$56(res,
                new Object[] {site$57(days), daysWord, site$58(hours), hoursWord, site$59(minutes), minutesWord,
                        site$60(seconds), secondsWord});
    }

    /**
     * Chooses one of three word-form groups from the last digits of quantity, fills a fresh map
     * with that group's form for each of the four units and returns the form for timeUnit. A unit
     * other than DAYS, HOURS, MINUTES or SECONDS is not in the map, so the result is then null.
     */
    private String getWord(int quantity, TimeUnit timeUnit) {
        HashMap<TimeUnit, String> forms = new HashMap<>();
        // Remainders 11 to 14 of 100 force the default group before the last digit is looked at.
        // Examples: 21 selects case 1; 3 and 24 select the 2-to-4 group; 12, 113, 5 and 0 fall to
        // the default. A negative quantity gives a negative remainder, e.g. -1 % 10 = -1, which
        // also falls to the default.
        switch (quantity % 100 >= 11 && quantity % 100 <= 14 ? 0 : quantity % 10) {
            case 1:
                forms.put(TimeUnit.DAYS, a$ProbeBean.i(""));
                forms.put(TimeUnit.HOURS, a$ProbeBean.i(""));
                forms.put(TimeUnit.MINUTES, a$ProbeBean.i(""));
                forms.put(TimeUnit.SECONDS, a$ProbeBean.i(""));
                break;
            case 2:
            case 3:
            case 4:
                forms.put(TimeUnit.DAYS, a$ProbeBean.i(""));
                forms.put(TimeUnit.HOURS, a$ProbeBean.i(""));
                forms.put(TimeUnit.MINUTES, a$ProbeBean.i(""));
                forms.put(TimeUnit.SECONDS, a$ProbeBean.i(""));
                break;
            default:
                forms.put(TimeUnit.DAYS, a$ProbeBean.i(""));
                forms.put(TimeUnit.HOURS, a$ProbeBean.i(""));
                forms.put(TimeUnit.MINUTES, a$ProbeBean.i(""));
                forms.put(TimeUnit.SECONDS, a$ProbeBean.i(""));
        }
        return forms.get(timeUnit);
    }

    /**
     * Walks the raw map from the linked call and adds four pieces per entry to the builder: the
     * key, a fixed text, the value and a closing fixed text. Key and value are both cast to
     * String, so any other type in the map raises ClassCastException; the output follows the map's
     * own iteration order.
     */
    public String getServerDocumentsTypesAndCounts() {
        Map counts = site$61();
        StringBuilder sb = new StringBuilder();
        for (Object o : counts.entrySet()) {
            final Map.Entry entry = (Map.Entry) o;
            final String key = (String) entry.getKey();
            // Reading inside out, site$65 receives sb and the key, and each outer call receives
            // the previous StringBuilder result with the next piece: first fixed text, then value,
            // then the last fixed text.
            site$62(site$63(site$64(site$65(sb, key), a$a.f("")), (String) entry.getValue()),
                    a$a.f(""));
        }
        return site$66(sb);
    }

    /**
     * Builds a two-slot tally per document type: slot 0 counts documents judged ok and slot 1 the
     * rest. Types come from a linked list call given a one-element array boxed from 1; each type's
     * f() selects its documents and h() is the map key, so types sharing an h() value add into the
     * same array.
     */
    private Map<String, int[]> getStatuses() {
        List names = site$88(new Integer[] {site$89(1)});
        Map<String, int[]> res = new HashMap<>();
        for (d name : (List<d>) names) {
            List<i> docs = site$90(name.f());
            // An empty document list skips the inner loop, so no array is created for that type's
            // key.
            if (!docs.isEmpty()) {
                for (i doc : docs) {
                    // A document counts as ok unless the linked comparison of its c() value with a
                    // fixed text is true; only then is ok decided by comparing a string derived
                    // from e() with another fixed text.
                    boolean ok = true;
                    if (site$91(doc.c(), a$ProbeBean.i(""))) {
                        ok = site$92(site$93(doc.e()), a$ProbeBean.i(""));
                    }
                    int[] counts = res.get(name.h());
                    // The array is created on the first document of a key and stored before
                    // counting, so later documents of that key increment the same array in place.
                    if (counts == null) {
                        counts = new int[2];
                        res.put(name.h(), counts);
                    }
                    if (ok) {
                        counts[0]++;
                        // continue skips the second increment, so each document adds exactly one
                        // to one slot and slot 0 plus slot 1 always equals the number of documents
                        // seen for that key.
                        continue;
                    }
                    counts[1]++;
                }
            }
        }
        return res;
    }

    /**
     * Uses the keys of the first map, fetched with an empty Integer array, as the row list. Each
     * key is looked up in a second map, fetched with an array holding 1, and in the tallies from
     * getStatuses, and five wrapped fields are added: the key, the first map's value, the second
     * map's value, slot 0 and slot 1.
     */
    public String getClientDocumentsTypesAndCounts() {
        Map<String, String> localNames = site$67(new Integer[0]);
        Map<String, String> names = site$68(new Integer[] {site$69(1)});
        Map<String, int[]> statuses = getStatuses();
        StringBuilder sb = new StringBuilder();
        for (String key : localNames.keySet()) {
            String localName = localNames.get(key);
            // A key absent from the second map gives null here, and that null is passed on to the
            // linked call as is.
            String name = names.get(key);
            // a type with no documents sent has no entry: nothing accepted, nothing rejected
            int[] counts = statuses.getOrDefault(key, new int[2]);
            // Slot 0 (ok) and slot 1 (not ok) become strings through separate (int)String cells 71
            // and 72.
            String first = site$70(counts[0]);
            String second = site$71(counts[1]);
            // Each of these five lines wraps one field between two fixed texts: the innermost call
            // receives sb and the opening text, the middle one the field and the outer one the
            // closing text, each taking the StringBuilder the previous call returned.
            site$72(site$73(site$74(sb, a$ProbeBean.i("")), key), a$ProbeBean.i(""));
            site$75(site$76(site$77(sb, a$ProbeBean.i("")), localName), a$ProbeBean.i(""));
            site$78(site$79(site$80(sb, a$ProbeBean.i("")), name), a$ProbeBean.i(""));
            site$81(site$82(site$83(sb, a$ProbeBean.i("")), first), a$ProbeBean.i(""));
            site$84(site$85(site$86(sb, a$ProbeBean.i("")), second), a$ProbeBean.i(""));
        }
        return site$87(sb);
    }

    /**
     * Returns whatever the no-argument linked call yields, with no conversion or handling.
     */
    public String getVersion() {
        return site$94();
    }

    /**
     * Reports the boolean from c() of the object b.a() returns, converted to a string through a
     * linked call; nothing is caught.
     */
    public String getTokenState() {
        b cert = b.a();
        boolean ok = cert.c();
        return site$95(ok);
    }

    /**
     * Same shape as getTokenState, but it reads d() of the object c.a() returns.
     */
    public String getCryptoState() {
        c cert = c.a();
        boolean ok = cert.d();
        return site$96(ok);
    }

    /**
     * Runs a linked check on the RSA certificate and reports true when the check throws
     * IllegalStateException, false when it returns. Its checked failures are logged and rethrown
     * as IllegalStateException with a fixed message. b.a() and e() run before the try, so their
     * exceptions reach the caller directly.
     */
    public String getRevokedRSA() {
        b cert = b.a();
        X509Certificate x509 = cert.e();
        boolean revoked;
        try {
            // makes the checked exceptions of the call below visible to the compiler
            if (false) {
                throw (CRLException) null;
            }
            if (false) {
                throw (CertificateException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            site$97(x509);
            revoked = false;
        } catch (CRLException | CertificateException | IOException e) {
            String s = a$a.f("");
            log.error(s, e);
            throw new IllegalStateException(s);
        } catch (IllegalStateException e) {
            // Here an IllegalStateException is an answer, not an error: it sets revoked to true
            // and is neither logged nor rethrown.
            revoked = true;
        }
        return site$98(revoked);
    }

    /**
     * Reads one key from the configuration object returned by es.zensavia.transport.a.a.b() and
     * returns the value from getString without checking it.
     */
    public String getTransportHome() {
        es.zensavia.transport.a.a config = es.zensavia.transport.a.a.b();
        String s = config.getString(a$a.f(""));
        return s;
    }

    /**
     * When the static check c.h() is false, returns fixed text and leaves mc untouched. Otherwise
     * it either fetches a new counter object into mc, if none is held, and reads its counter, or
     * reads from the held object and clears mc.
     */
    public String getSignCounter() {
        c cert = c.a();
        if (!c.h()) {
            return a$a.f("");
        }
        long counter;
        // Pairing example: getSignCounter with mc null stores the object from g();
        // getSignCounterHmac then finds it, reads the signature from that same object and nulls
        // mc, so both values come from one object. Two getSignCounter calls in a row use up the
        // pair instead, and the next getSignCounterHmac fetches a fresh object.
        if (mc == null) {
            mc = cert.g();
            counter = mc.getCounter();
        } else {
            counter = mc.getCounter();
            mc = null;
        }
        String ctr = site$99(counter);
        return ctr;
    }

    /**
     * Mirror of getSignCounter for getSignature(): whichever of the two is called first fetches
     * the object and the second clears it. The pairing holds only when the calls arrive one after
     * another, since nothing here orders calls from different threads on the shared field.
     */
    public String getSignCounterHmac() {
        c cert = c.a();
        if (!c.h()) {
            return a$ProbeBean.i("");
        }
        String sig;
        if (mc == null) {
            mc = cert.g();
            sig = mc.getSignature();
        } else {
            sig = mc.getSignature();
            mc = null;
        }
        return sig;
    }

    /**
     * Prints one formatted line per root to System.out through a linked call, each line holding
     * the XML-escaped root name and a value from another pair of linked calls.
     */
    public static void main(String[] args) {
        File[] roots = (File[]) site$100();
        for (File r : roots) {
            String line = site$102(a$a.f(""),
                    new Object[] {StringEscapeUtils.escapeXml(site$103(r)), site$104(site$105())});
            site$101(System.out, line);
        }
    }



    // Bootstrap method: decodes the encoded call-site descriptor with the key and resolves
    // the static or virtual target it names.
    private static Object kS(Object lookup, Object keyData, Object callType, Object encoded) {
        // attempt becomes 2 at the start of the try, so the body runs once: any exception reaches
        // continue, the loop condition then fails, and the method throws BootstrapMethodError
        // without the original cause.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int state0 = 0;
                int state1 = 0;
                int state2 = 0;
                int state3 = 0;
                // The four state words start at zero on every call, so the keystream depends only
                // on the key and the position in the text.
                int[] key = new int[4];
                int keyAttempt = 0;
                char[] keyChars;
                // Accept the key either as a char array or, failing that, as a String.
                while (true) {
                    // The first pass tries a char[] cast; on ClassCastException keyAttempt is
                    // already 2, so the second pass reads keyData as a String. A value of any
                    // other type fails that cast too and ends the whole bootstrap.
                    if (keyAttempt != 0) {
                        keyChars = ((String) keyData).toCharArray();
                        break;
                    }
                    try {
                        keyAttempt = 2;
                        keyChars = (char[]) keyData;
                    } catch (Exception ignored) {
                        continue;
                    }
                    break;
                }
                // The key is eight chars packed two per int, with the odd-indexed char in the
                // upper 16 bits. Example: chars 0x0041 then 0x0002 give key[0] = 0x0002 << 16 |
                // 0x0041 = 0x00020041. Fewer than eight chars make keyChars[7] throw.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                int dataAttempt = 0;
                char[] chars;
                // Accept the encoded descriptor either as a char array or as a String.
                while (true) {
                    // When encoded is a char[], it is transformed in place, so the caller's array
                    // is overwritten; a String is first copied by toCharArray.
                    if (dataAttempt != 0) {
                        chars = ((String) encoded).toCharArray();
                        break;
                    }
                    try {
                        dataAttempt += 2;
                        chars = (char[]) encoded;
                    } catch (Exception ignored) {
                        continue;
                    }
                    break;
                }
                int length = chars.length;
                for (int index = 0; index < length; index++) {
                    // Every eight chars the keystream state is mixed again.
                    if (index % 8 == 0) {
                        // The 48 rounds mix two pairs of state words; each step adds a shift-xor
                        // of one word, key word round % 4 and the round number into its partner,
                        // with int additions wrapping modulo 2^32.
                        for (int round = 0; round <= 47; round++) {
                            state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
                            state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
                            state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
                            state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Each char is XORed with 16 bits of a state word: the upper half of state0 or
                    // state2 (after >> 16 the char cast keeps bits 16 to 31, whatever the sign) or
                    // the lower half of state1 or state3. Positions 4 to 7 reuse the same four
                    // values as 0 to 3, because the state changes only at multiples of eight.
                    switch (index % 8) {
                        case 0:
                            chars[index] = (char) (state0 >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (state1 ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (state2 >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (state3 ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (state0 >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (state1 ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (state2 >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (state3 ^ chars[index]);
                            break;
                        // index never goes below zero, so index % 8 stays within 0 to 7 and this
                        // branch does not run.
                        default:
                            break;
                    }
                }
                // Decoded layout: kind, owner length, owner, name length, name, descriptor.
                Class owner = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle resolved;
                switch (chars[0]) {
                    case '\u00b8':
                        resolved = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ProbeBean.class.getClassLoader()));
                        break;
                    default:
                        resolved = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ProbeBean.class.getClassLoader()));
                        break;
                }
                // asType adapts the resolved handle to the call site type passed in; a mismatch
                // that cannot be adapted throws, is swallowed like the other failures and ends in
                // BootstrapMethodError.
                handle = resolved.asType((MethodType) callType);
            } catch (Exception ignored) {
                continue;
            }
            // A ConstantCallSite keeps its target for good, so each cell resolves its target only
            // once.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Cell 0 holds this site and handle$0 uses cell 1, so from site$1 on, site$N uses cell N + 1;
     * a new site needs an index no other helper uses. The first call gives Linkage$.site the
     * bootstrap handle, a lookup of this class, the type from type$1 and the encoded data, and
     * keep stores the site, or the LinkageError from linking, for later calls.
     */
    private static String site$0(int value) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            // invokeExact checks types exactly: the int argument and the (String) cast must equal
            // type$1's (int)String, or WrongMethodTypeException is raised at this call.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // Any throwable from the target, checked or not, goes to Linkage$.pass and its
            // unchecked result is thrown, so the method needs no throws clause.
            throw Linkage$.pass(thrown);
        }
    }

    // Handle to the bootstrap method, resolved once and cached.
    private static MethodHandle handle$0() {
        // Cell 1 caches the bootstrap handle from a static lookup on ProbeBean with type$0's
        // shape, four Objects to Object, which is kS's own signature. A
        // ReflectiveOperationException is wrapped by Linkage$.failure and stored in the same way
        // as a LinkageError.
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(ProbeBean.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must stay in step with kS's parameter list of lookup, key data, call type and encoded
     * descriptor, all typed Object.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int)String shape, shared by site$0, site$6, site$38, site$40, site$70 and site$71.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; type$2 is (Object, Integer[])int, so callers pass the record object widened to
     * Object and the array typed Integer[]. site$41 links the same shape into cell 42.
     */
    private static int site$1(Object value, Integer[] values) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value, values);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Parameters are declared Object rather than o so the exact type matches the helper's
     * signature; changing either the helper or this type alone breaks invokeExact.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = {Object.class, Integer[].class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 3; takes the store as Object and returns o, so the cast to o is part of the exact
     * (Object)o type from type$3, which site$8, site$42 and site$47 share.
     */
    private static o site$2(Object value) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (o) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(o.class, parameters);
    }

    /**
     * Cell 4, no arguments, returns h_2; site$9, site$43 and site$48 link the same shape in their
     * own cells, so each getter's store lookup is linked separately.
     */
    private static h_2 site$3() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {};
        return MethodType.methodType(h_2.class, parameters);
    }

    /**
     * Cell 5, (int)Integer from type$5; getUnsentTicketsCount boxes 8 here and 0 through site$5.
     */
    private static Integer site$4(int value) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 6; same type$5 shape as site$4 but its own cell, so the two array elements may be
     * linked to different targets.
     */
    private static Integer site$5(int value) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 7; turns getTotalTicketsCount's int into the returned string.
     */
    private static String site$6(int value) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 8, (Object)int from type$6; getTotalTicketsCount passes the record object here without
     * an Integer array.
     */
    private static int site$7(Object value) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 9; the records step of getTotalTicketsCount, with the same (Object)o shape as site$2.
     */
    private static o site$8(Object value) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (o) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 10; the store step of getTotalTicketsCount.
     */
    private static h_2 site$9() {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 11, (Object)long via type$7; gives the first operand of the subtraction in
     * getCertificateRSABestBefore from the Date returned by site$11.
     */
    private static long site$10(Object value) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Cell 12, (Object)Date from type$8; receives the certificate widened to Object.
     */
    private static Date site$11(Object value) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (Date) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Date.class, parameters);
    }


	// Each site$ method links its call site once, caches it (or the linkage failure) and invokes its target.
	private static long site$12() {
		// Cell 13, ()long from type$9; its value is subtracted from site$10's result in
		// getCertificateRSABestBefore.
		Linkage$ cell = Linkage$.cells.get(13);
		if (cell == null) {
			try {
				cell = Linkage$.keep(13, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(13, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$9() {
		return java.lang.invoke.MethodType.methodType(long.class);
	}

	private static long site$13(Object first, long second, Object third) {
		// Cell 14; type$10 is (Object, long, Object)long, so the two TimeUnit constants travel as
		// Object and the millisecond difference as a primitive long.
		Linkage$ cell = Linkage$.cells.get(14);
		if (cell == null) {
			try {
				cell = Linkage$.keep(14, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(14, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(first, second, third);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$10() {
		return java.lang.invoke.MethodType.methodType(long.class, Object.class, long.class, Object.class);
	}

	private static String site$14(long value) {
		// Cell 15, (long)String from type$11, a shape also used by site$19 and site$49.
		Linkage$ cell = Linkage$.cells.get(15);
		if (cell == null) {
			try {
				cell = Linkage$.keep(15, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(15, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$11() {
		return java.lang.invoke.MethodType.methodType(String.class, long.class);
	}

	private static long site$15(Object value) {
		// Cell 16; GOST counterpart of site$10, turning the Date from site$16 into the first long
		// operand.
		Linkage$ cell = Linkage$.cells.get(16);
		if (cell == null) {
			try {
				cell = Linkage$.keep(16, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(16, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static Date site$16(Object value) {
		// Cell 17; GOST counterpart of site$11, given the X509Certificate directly.
		Linkage$ cell = Linkage$.cells.get(17);
		if (cell == null) {
			try {
				cell = Linkage$.keep(17, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(17, null, e);
			}
		}
		try {
			return (Date) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static long site$17() {
		// Cell 18; GOST counterpart of site$12, supplying the long that is subtracted.
		Linkage$ cell = Linkage$.cells.get(18);
		if (cell == null) {
			try {
				cell = Linkage$.keep(18, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(18, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static long site$18(Object first, long second, Object third) {
		// Cell 19; GOST counterpart of site$13 with the same (Object, long, Object)long shape.
		Linkage$ cell = Linkage$.cells.get(19);
		if (cell == null) {
			try {
				cell = Linkage$.keep(19, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(19, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(first, second, third);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static String site$19(long value) {
		// Cell 20; turns the GOST day count into the returned string.
		Linkage$ cell = Linkage$.cells.get(20);
		if (cell == null) {
			try {
				cell = Linkage$.keep(20, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(20, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static boolean site$20(Object first, Object second) {
		// Cell 21, (Object,Object)boolean; its result decides whether getCertificateGOSTBestBefore
		// logs and replaces a caught IllegalStateException or rethrows it.
		Linkage$ cell = Linkage$.cells.get(21);
		if (cell == null) {
			try {
				cell = Linkage$.keep(21, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(21, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(first, second);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$12() {
		return java.lang.invoke.MethodType.methodType(boolean.class, Object.class, Object.class);
	}

	private static String site$21(Object value) {
		// Cell 22, (Object)String from type$13, the shape site$23, site$30, site$37, site$66 and
		// site$87 also use; here it takes the caught exception.
		Linkage$ cell = Linkage$.cells.get(22);
		if (cell == null) {
			try {
				cell = Linkage$.keep(22, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(22, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$13() {
		return java.lang.invoke.MethodType.methodType(String.class, Object.class);
	}

	private static Object site$22() {
		// Cell 23, ()Object; returns the roots array untyped, so the cast to File[] happens
		// outside the exact invocation.
		Linkage$ cell = Linkage$.cells.get(23);
		if (cell == null) {
			try {
				cell = Linkage$.keep(23, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(23, null, e);
			}
		}
		try {
			return (Object) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$14() {
		return java.lang.invoke.MethodType.methodType(Object.class);
	}

	private static String site$23(Object value) {
		// Cell 24; gives the root name that getDiskInfo escapes before formatting.
		Linkage$ cell = Linkage$.cells.get(24);
		if (cell == null) {
			try {
				cell = Linkage$.keep(24, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(24, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static long site$24(Object value) {
		// Cell 25, (Object)long; gives the first long of each disk line, boxed through site$28.
		Linkage$ cell = Linkage$.cells.get(25);
		if (cell == null) {
			try {
				cell = Linkage$.keep(25, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(25, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static long site$25(Object value) {
		// Cell 26, (Object)long; gives the second long of each disk line, boxed through site$29.
		Linkage$ cell = Linkage$.cells.get(26);
		if (cell == null) {
			try {
				cell = Linkage$.keep(26, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(26, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static StringBuilder site$26(Object first, Object second) {
		// Cell 27; (Object,Object)StringBuilder from type$15, the shape reused by site$34, site$62
		// to site$65 and site$72 to site$86.
		Linkage$ cell = Linkage$.cells.get(27);
		if (cell == null) {
			try {
				cell = Linkage$.keep(27, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(27, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(first, second);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$15() {
		return java.lang.invoke.MethodType.methodType(StringBuilder.class, Object.class, Object.class);
	}

	private static String site$27(Object prefix, Object[] args) {
		// Cell 28; type$16 is (Object, Object[])String, the format shape also used by site$35 and
		// site$56, so values must already be packed into an Object array.
		Linkage$ cell = Linkage$.cells.get(28);
		if (cell == null) {
			try {
				cell = Linkage$.keep(28, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(28, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(prefix, args);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$16() {
		return java.lang.invoke.MethodType.methodType(String.class, Object.class, Object[].class);
	}


    // Each site links its call site once, caches it (or the linkage error) by index, then invokes it.
    private static Long site$28( long value )
    {
        // Cell 29, (long)Long via type$17; boxes the free value for the disk format array.
        Linkage$ linked = Linkage$.cells.get( 29 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 29, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$17(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 29, null, x );
            }
        }
        try
        {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$17()
    {
        Class<?>[] parameters = { long.class, };
        return MethodType.methodType( Long.class, parameters );
    }
    private static Long site$29( long value )
    {
        // Cell 30; boxes the total value with the same (long)Long shape.
        Linkage$ linked = Linkage$.cells.get( 30 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 30, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$17(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 30, null, x );
            }
        }
        try
        {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static String site$30( Object value )
    {
        // Cell 31; turns getDiskInfo's builder into the returned string.
        Linkage$ linked = Linkage$.cells.get( 31 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 31, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$13(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 31, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static Object site$31( Object value )
    {
        // Cell 32, (Object)Object via type$18; returns the hardware-address bytes untyped, and
        // getMac casts them to byte[].
        Linkage$ linked = Linkage$.cells.get( 32 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 32, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$18(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 32, null, x );
            }
        }
        try
        {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$18()
    {
        Class<?>[] parameters = { Object.class, };
        return MethodType.methodType( Object.class, parameters );
    }
    private static NetworkInterface site$32( Object value )
    {
        // Cell 33; takes the address as Object and returns the NetworkInterface, matching type$19
        // exactly.
        Linkage$ linked = Linkage$.cells.get( 33 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 33, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$19(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 33, null, x );
            }
        }
        try
        {
            return (NetworkInterface) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$19()
    {
        Class<?>[] parameters = { Object.class, };
        return MethodType.methodType( NetworkInterface.class, parameters );
    }
    private static InetAddress site$33()
    {
        // Cell 34, ()InetAddress; the first step of getMac.
        Linkage$ linked = Linkage$.cells.get( 34 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 34, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$20(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 34, null, x );
            }
        }
        try
        {
            return (InetAddress) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$20()
    {
        Class<?>[] parameters = { };
        return MethodType.methodType( InetAddress.class, parameters );
    }
    private static StringBuilder site$34( Object a, Object b )
    {
        // Cell 35; takes getMac's builder and one formatted byte.
        Linkage$ linked = Linkage$.cells.get( 35 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 35, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$15(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 35, null, x );
            }
        }
        try
        {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact( a, b );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static String site$35( Object target, Object[] args )
    {
        // Cell 36; formats one byte from the fixed pattern and a one-element Object array.
        Linkage$ linked = Linkage$.cells.get( 36 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 36, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$16(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 36, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( target, args );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static Byte site$36( byte b )
    {
        // Cell 37, (byte)Byte via type$21; boxes each address byte for the format array.
        Linkage$ linked = Linkage$.cells.get( 37 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 37, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$21(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 37, null, x );
            }
        }
        try
        {
            return (Byte) ((CallSite) linked.get()).getTarget().invokeExact( b );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$21()
    {
        Class<?>[] parameters = { byte.class, };
        return MethodType.methodType( Byte.class, parameters );
    }
    private static String site$37( Object value )
    {
        // Cell 38; turns getMac's builder into the returned string.
        Linkage$ linked = Linkage$.cells.get( 38 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 38, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$13(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 38, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static String site$38( int i )
    {
        // Cell 39; turns getBufferSize's int into its string.
        Linkage$ linked = Linkage$.cells.get( 39 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 39, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$1(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 39, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( i );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static int site$39()
    {
        // Cell 40, ()int via type$22; the source of getBufferSize's value.
        Linkage$ linked = Linkage$.cells.get( 40 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 40, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$22(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 40, null, x );
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$22()
    {
        Class<?>[] parameters = { };
        return MethodType.methodType( int.class, parameters );
    }
    private static String site$40( int i )
    {
        // Cell 41; turns getRetailBufferSize's count into its string.
        Linkage$ linked = Linkage$.cells.get( 41 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 41, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$1(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 41, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( i );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static int site$41( Object value, Integer[] values )
    {
        // Cell 42; the counting step of getRetailBufferSize, same (Object, Integer[])int shape as
        // site$1.
        Linkage$ linked = Linkage$.cells.get( 42 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 42, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$2(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 42, null, x );
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact( value, values );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static o site$42( Object ref )
    {
        // Cell 43; the records step of getRetailBufferSize.
        Linkage$ linked = Linkage$.cells.get( 43 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 43, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$3(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 43, null, x );
            }
        }
        try
        {
            return (o) ((CallSite) linked.get()).getTarget().invokeExact( ref );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static h_2 site$43()
    {
        // Cell 44; the store step of getRetailBufferSize.
        Linkage$ linked = Linkage$.cells.get( 44 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 44, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$4(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 44, null, x );
            }
        }
        try
        {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }


    // Each site$ method links its call site on first use, caches it (or the linkage error) and invokes its target.
    private static Integer site$44(int p0) {
        // Cell 45; boxes 8 as the first element of getRetailBufferSize's array.
        Linkage$ linked = Linkage$.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage$.keep(45,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(45, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static Integer site$45(int p0) {
        // Cell 46; boxes 0 as the second element of that array.
        Linkage$ linked = Linkage$.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage$.keep(46,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(46, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static Date site$46(Object p0) {
        // Cell 47, (Object)Date; its result may be null, which getBufferAge checks before using
        // it.
        Linkage$ linked = Linkage$.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage$.keep(47,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(47, null, error);
            }
        }

        try {
            return (Date) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static o site$47(Object p0) {
        // Cell 48; the records step of getBufferAge.
        Linkage$ linked = Linkage$.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage$.keep(48,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(48, null, error);
            }
        }

        try {
            return (o) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static h_2 site$48() {
        // Cell 49; the store step of getBufferAge.
        Linkage$ linked = Linkage$.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage$.keep(49,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(49, null, error);
            }
        }

        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static String site$49(long p0) {
        // Cell 50, (long)String; turns the truncated epoch seconds into getBufferAge's result.
        Linkage$ linked = Linkage$.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage$.keep(50,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(50, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static long site$50(Object p0) {
        // Cell 51, (Object)long; gives the millisecond-scale long that getBufferAge divides by
        // 1000.
        Linkage$ linked = Linkage$.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage$.keep(51,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(51, null, error);
            }
        }

        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static long site$51(Object p0) {
        // Cell 52, (Object)long; reads the age string passed to doUserFriendlyBufferAge as a long.
        Linkage$ linked = Linkage$.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage$.keep(52,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(52, null, error);
            }
        }

        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static int site$52(int p0, int p1) {
        // Cell 53, (int,int)int via type$23; receives diffSec and 86,400 for the day count.
        Linkage$ linked = Linkage$.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage$.keep(53,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(53, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    /**
     * The (int,int)int shape, shared by site$52, site$54 and site$55.
     */
    private static MethodType type$23() {
        return MethodType.methodType( int.class, new Class<?>[] {int.class, int.class} );
    }

    private static long site$53(Object p0) {
        // Cell 54, (Object)long; gives the long from the current Date that is divided by 1000
        // before the age is subtracted.
        Linkage$ linked = Linkage$.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage$.keep(54,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(54, null, error);
            }
        }

        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static int site$54(int p0, int p1) {
        // Cell 55; receives the leftover after whole days together with 3,600 for the hour count.
        Linkage$ linked = Linkage$.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage$.keep(55,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(55, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static int site$55(int p0, int p1) {
        // Cell 56; receives the leftover after whole hours together with 60 for the minute count.
        Linkage$ linked = Linkage$.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage$.keep(56,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(56, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static String site$56(Object p0, Object[] p1) {
        // Cell 57; fills the age template from the eight-element Object array.
        Linkage$ linked = Linkage$.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage$.keep(57,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(57, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static Integer site$57(int p0) {
        // Cell 58; boxes the day count, the first value in the template array.
        Linkage$ linked = Linkage$.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage$.keep(58,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(58, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static Integer site$58(int p0) {
        // Cell 59; boxes the hour count, third in the array after the day word.
        Linkage$ linked = Linkage$.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage$.keep(59,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(59, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static Integer site$59(int p0) {
        // Cell 60; boxes the minute count, fifth in the array.
        Linkage$ linked = Linkage$.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage$.keep(60,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(60, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static Integer site$60(int p0) {
        // Cell 61; boxes the seconds, seventh in the array, just before the seconds word.
        Linkage$ linked = Linkage$.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage$.keep(61,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(61, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }

    private static Map site$61() {
        // Cell 62, ()Map via type$24; returns the raw map walked by
        // getServerDocumentsTypesAndCounts.
        Linkage$ linked = Linkage$.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage$.keep(62,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$24(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(62, null, error);
            }
        }

        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }

    }


    /**
     * Cada site$N enlaza su call site la primera vez que se ejecuta y guarda el
     * resultado en {@code Linkage$.cells}; un {@link LinkageError} del enlace
     * también se guarda y se vuelve a lanzar en cada llamada.
     */

    private static MethodType type$24() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Map.class, parameters);
    }

    private static StringBuilder site$62(Object left, Object right) {
        // Cell 63; the outermost call per server entry, receiving the closing fixed text.
        Linkage$ linked = Linkage$.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage$.keep(63,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(63, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$63(Object left, Object right) {
        // Cell 64; receives the entry value cast to String.
        Linkage$ linked = Linkage$.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage$.keep(64,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(64, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$64(Object left, Object right) {
        // Cell 65; receives the first fixed text after the key.
        Linkage$ linked = Linkage$.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage$.keep(65,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(65, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$65(Object left, Object right) {
        // Cell 66; the innermost call per entry, receiving sb and the key.
        Linkage$ linked = Linkage$.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage$.keep(66,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(66, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$66(Object value) {
        // Cell 67; turns the server builder into the returned string.
        Linkage$ linked = Linkage$.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage$.keep(67,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(67, null, apparatusFailure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Map site$67(Integer[] values) {
        // Cell 68, (Integer[])Map via type$25; called with an empty array for the map whose keys
        // drive getClientDocumentsTypesAndCounts.
        Linkage$ linked = Linkage$.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage$.keep(68,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$25(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(68, null, apparatusFailure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$25() {
        Class<?>[] parameters = {Integer[].class};
        return MethodType.methodType(Map.class, parameters);
    }

    private static Map site$68(Integer[] values) {
        // Cell 69; same shape, called with the array holding 1 for the second map of names.
        Linkage$ linked = Linkage$.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage$.keep(69,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$25(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(69, null, apparatusFailure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Integer site$69(int value) {
        // Cell 70; boxes 1 for the array passed to site$68.
        Linkage$ linked = Linkage$.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage$.keep(70,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(70, null, apparatusFailure);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$70(int value) {
        // Cell 71; turns tally slot 0 into text.
        Linkage$ linked = Linkage$.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage$.keep(71,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(71, null, apparatusFailure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$71(int value) {
        // Cell 72; turns tally slot 1 into text.
        Linkage$ linked = Linkage$.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage$.keep(72,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(72, null, apparatusFailure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$72(Object left, Object right) {
        // Cell 73; outer call of the key field, receiving its closing text.
        Linkage$ linked = Linkage$.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage$.keep(73,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(73, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$73(Object left, Object right) {
        // Cell 74; receives the key itself.
        Linkage$ linked = Linkage$.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage$.keep(74,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(74, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$74(Object left, Object right) {
        // Cell 75; innermost call of the key field, receiving sb and the opening text.
        Linkage$ linked = Linkage$.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage$.keep(75,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(75, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$75(Object left, Object right) {
        // Cell 76; outer call of the first map's value field.
        Linkage$ linked = Linkage$.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage$.keep(76,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(76, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$76(Object left, Object right) {
        // Cell 77; receives the first map's value.
        Linkage$ linked = Linkage$.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage$.keep(77,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(77, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }



    // Each site$ method links its call site once, caches it (or the linkage error) by index, then invokes it.
    private static StringBuilder site$77(Object left, Object right) {
        // Cell 78; innermost call of the first map's value field, receiving sb and the opening
        // text.
        Linkage$ cell = Linkage$.cells.get(78);
        if (cell == null) {
            try {
                cell = Linkage$.keep(78,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(78, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$78(Object left, Object right) {
        // Cell 79; outer call of the second map's value field.
        Linkage$ cell = Linkage$.cells.get(79);
        if (cell == null) {
            try {
                cell = Linkage$.keep(79,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(79, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$79(Object left, Object right) {
        // Cell 80; receives the second map's value, which may be null.
        Linkage$ cell = Linkage$.cells.get(80);
        if (cell == null) {
            try {
                cell = Linkage$.keep(80,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(80, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$80(Object left, Object right) {
        // Cell 81; innermost call of the second map's value field.
        Linkage$ cell = Linkage$.cells.get(81);
        if (cell == null) {
            try {
                cell = Linkage$.keep(81,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(81, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$81(Object left, Object right) {
        // Cell 82; outer call of the slot 0 field.
        Linkage$ cell = Linkage$.cells.get(82);
        if (cell == null) {
            try {
                cell = Linkage$.keep(82,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(82, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$82(Object left, Object right) {
        // Cell 83; receives the slot 0 text.
        Linkage$ cell = Linkage$.cells.get(83);
        if (cell == null) {
            try {
                cell = Linkage$.keep(83,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(83, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$83(Object left, Object right) {
        // Cell 84; innermost call of the slot 0 field.
        Linkage$ cell = Linkage$.cells.get(84);
        if (cell == null) {
            try {
                cell = Linkage$.keep(84,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(84, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$84(Object left, Object right) {
        // Cell 85; outer call of the slot 1 field, the last piece written for each key.
        Linkage$ cell = Linkage$.cells.get(85);
        if (cell == null) {
            try {
                cell = Linkage$.keep(85,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(85, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$85(Object left, Object right) {
        // Cell 86; receives the slot 1 text.
        Linkage$ cell = Linkage$.cells.get(86);
        if (cell == null) {
            try {
                cell = Linkage$.keep(86,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(86, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$86(Object left, Object right) {
        // Cell 87; innermost call of the slot 1 field.
        Linkage$ cell = Linkage$.cells.get(87);
        if (cell == null) {
            try {
                cell = Linkage$.keep(87,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(87, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$87(Object value) {
        // Cell 88; turns the client builder into the returned string.
        Linkage$ cell = Linkage$.cells.get(88);
        if (cell == null) {
            try {
                cell = Linkage$.keep(88,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(88, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static List site$88(Integer[] values) {
        // Cell 89, (Integer[])List via type$26; returns the raw list of types that getStatuses
        // casts to List of d.
        Linkage$ cell = Linkage$.cells.get(89);
        if (cell == null) {
            try {
                cell = Linkage$.keep(89,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$26(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(89, null, failure);
            }
        }
        try {
            return (List) ((CallSite) cell.get()).getTarget().invokeExact(values);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$26() {
        Class<?>[] parameters = new Class<?>[]{Integer[].class};
        return MethodType.methodType(List.class, parameters);
    }

    private static Integer site$89(int value) {
        // Cell 90; boxes 1 for the array passed to site$88.
        Linkage$ cell = Linkage$.cells.get(90);
        if (cell == null) {
            try {
                cell = Linkage$.keep(90,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(90, null, failure);
            }
        }
        try {
            return (Integer) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static List site$90(Object row) {
        // Cell 91, (Object)List via type$27; given a type's f() value, returns that type's
        // documents, which getStatuses treats as List of i.
        Linkage$ cell = Linkage$.cells.get(91);
        if (cell == null) {
            try {
                cell = Linkage$.keep(91,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(91, null, failure);
            }
        }
        try {
            return (List) ((CallSite) cell.get()).getTarget().invokeExact(row);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$27() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(List.class, parameters);
    }

}
