/*
 * Decides whether the program may run, and under what limits, from records and settings reached
 * through linked call sites. The constructor takes a serial from the first record under key 1001
 * and passes the first settings body under key 1002 to load, which sets the enabled flag from that
 * XML. While enabled is true, verifyStatus and verifyDocument check nothing; once it is false they
 * throw IllegalStateException for a status whose l() is 1 or for a document element whose text is
 * outside the allowed set. register fills a bundled template, runs it through GostCrypto and
 * stores the result as a new record, and hasRecord, isExpired and isLicensed compare stored
 * records and timestamps with maxAgeSeconds. Most calls go through bootstrapCallN helpers: on
 * first use each links one call site through bootstrap and caches it, or its failure, in a Linkage
 * slot.
 */
package es.zensavia.transport.e;

import es.zensavia.transport.pki.PkiCertificates;
import es.zensavia.transport.f_2;
import es.zensavia.transport.g.d;
import es.zensavia.transport.g.i;
import es.zensavia.transport.g.j;
import es.zensavia.transport.g.k;
import es.zensavia.transport.g_2;
import es.zensavia.transport.h_2;
import es.zensavia.transport.i_2;
import es.zensavia.transport.m;
import es.zensavia.transport.util.c;
import es.zensavia.transport.util.XmlParsers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.branora.crypto.GostCrypto;
import ru.branora.crypto.g;

import xhi.xuo.Handler;

public class LicenseChecker {

    /**
     * Static so that the static hasRecord can log through the same logger as the instance methods.
     */
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(LicenseChecker.class);
    /**
     * Starts true and changes only when load finds a status element. verifyStatus and
     * verifyDocument act only when it is false, so a checker whose load never succeeds enforces
     * nothing.
     */
    private boolean enabled = true;
    /**
     * Null until the constructor finds a record under key 1001 or setSerial is called; isLicensed
     * returns false while it is null.
     */
    private String serial = null;
    /**
     * Age limit in seconds for isExpired and isLicensed: 24 * 60 * 60 = 86400 by default. Both
     * compare with a strict greater-than, so an age of exactly 86400 still counts as fresh.
     */
    private long maxAgeSeconds = 24 * 60 * 60L;
    /**
     * Texts that verifyDocument accepts, filled once in the constructor and matched by exact
     * string equality.
     */
    private Set<String> allowed;

    /**
     * Private, so instances come only through getInstance or the package-private byte constructor.
     * The serial is read before the settings body, and load runs last so that enabled reflects
     * that body. If either lookup returns an empty list, the matching field keeps its default.
     */
    private LicenseChecker() {
        allowed = new HashSet<String>();
        // Six fixed texts come from Strings.text. HashSet drops repeats, so the set can hold fewer
        // than six entries.
        allowed.add(Strings.text(""));
        allowed.add(Strings.text(""));
        allowed.add(Strings.text(""));
        allowed.add(Strings.text(""));
        allowed.add(Strings.text(""));
        allowed.add(Strings.text(""));
        // The h_2 from one site is turned into the f_2 that records are read from; register,
        // hasRecord and isLicensed repeat the same two steps.
        f_2 fact = bootstrapCall1(bootstrapCall2());
        // Queries records with the single key 1001. Only the first entry of the list is used, so
        // when several match, the list order decides the serial.
        List<d> recs = bootstrapCall0(fact, new Integer[]{bootstrapCall3(1001)});
        if (!recs.isEmpty())
            serial = recs.get(0).f();
        log.debug(Strings.text(""), serial);

        // The m value here is the source of settings bodies; isExpired and isLicensed obtain it in
        // the same way.
        m setts = bootstrapCall5(bootstrapCall6());
        // The null second argument and key 1002 match the query that isExpired makes, so the body
        // loaded here is the one whose timestamp isExpired checks.
        List<i> bodies = bootstrapCall4(setts, null, new Integer[]{bootstrapCall7(1002)});
        if (!bodies.isEmpty()) {
            i rec = bodies.get(0);
            // The body bytes are parsed as XML inside load. A parse failure is logged there and
            // leaves enabled true, so construction does not fail on a bad body.
            load(new ByteArrayInputStream(rec.a()));
        }
        log.debug(Strings.text(""), bootstrapCall8(enabled));
    }

    /**
     * Delegates entirely to the call site in slot 10, whose target has the ()LicenseChecker type
     * from bootstrapType8.
     */
    public static LicenseChecker getInstance() {
        return bootstrapCall9();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getSerial() {
        return serial;
    }

    /**
     * Replaces the value read in the constructor; passing null makes isLicensed return false.
     */
    public final void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Takes seconds, because both age checks divide their timestamps by 1000 before comparing.
     * Zero makes any positive age count as expired, and a negative value makes even an age of zero
     * count as expired.
     */
    public final void setMaxAgeSeconds(long seconds) {
        maxAgeSeconds = seconds;
    }

    /**
     * Acts only when enabled is false. In that case a status whose l() returns 1 is rejected with
     * IllegalStateException, and any other value is logged and accepted. status is dereferenced
     * only on that disabled path.
     */
    public final void verifyStatus(k status) {
        log.debug(Keys.text(""), bootstrapCall10(enabled));
        if (!enabled) {
            int subst = status.l();
            if (subst == 1) {
                log.debug(Keys.text(""));
                throw new IllegalStateException(Keys.text(""));
            }
            log.debug(Keys.text(""));
        }
    }

    /**
     * When enabled is false, every element with the fixed namespace and local name must carry text
     * that, after the slot 13 site, is in allowed. The first miss throws IllegalStateException. A
     * document with no such elements passes, and when enabled is true the document is not read at
     * all.
     */
    public final void verifyDocument(Document doc) {
        log.debug(Keys.text(""), bootstrapCall11(enabled));
        if (!enabled) {
            // getElementsByTagNameNS returns the elements in document order, so they are checked
            // first to last and the loop stops at the first rejected one.
            NodeList reps = doc.getElementsByTagNameNS(Keys.text(""), Keys.text(""));
            int i = 0;
            while (i < reps.getLength()) {
                // The element text goes through the String-returning site in slot 13 before the
                // lookup, so membership is tested on that result rather than on the raw text.
                String rep = bootstrapCall12(reps.item(i).getTextContent());
                if (!allowed.contains(rep)) {
                    log.debug(Keys.text(""));
                    throw new IllegalStateException(Keys.text(""));
                }
                i++;
            }
            log.debug(Keys.text(""));
        }
    }

    /**
     * Parses an XML status document, sets enabled from the first matching element and returns the
     * resulting value. Any Throwable, including parse errors and failures of linked sites, is
     * logged and swallowed, and enabled keeps its previous value. An empty match list also leaves
     * it unchanged, with a warning.
     */
    public final boolean load(InputStream is) {
        try {
            log.debug(Strings.text(""));
            DocumentBuilder builder = XmlParsers.getDocumentBuilder();
            // The builder and the stream both go to the site in slot 14, which returns the parsed
            // Document.
            Document doc = bootstrapCall13(builder, is);
            NodeList nodes = doc.getElementsByTagNameNS(Strings.text(""), Strings.text(""));
            if (nodes.getLength() == 0) {
                log.warn(Strings.text(""));
                return enabled;
            }
            // Only the first match counts; any further elements with the same name are ignored.
            Node node = nodes.item(0);
            String status = bootstrapCall14(node.getTextContent());
            // enabled becomes true when the status passes either of two fixed-text checks (slots
            // 16 and 17) and false for any other text. Because of ||, the second check runs only
            // if the first one fails.
            enabled = bootstrapCall15(status, Strings.text("")) || bootstrapCall16(status, Strings.text(""));
            log.debug(Strings.text(""), bootstrapCall17(enabled));
        } catch (Throwable t) {
            // Catching Throwable also catches Errors, so a LinkageError cached by a failed call
            // site ends here instead of propagating.
            log.error(Strings.text(""), t);
        }
        return enabled;
    }

    /**
     * Builds and stores one new record. A template resource has the FSRAR identifier from
     * PkiCertificates substituted in, is turned into bytes and passed through GostCrypto. The
     * record is then saved with those bytes, the crypto result, the current time and further
     * values. IOException and GeneralSecurityException propagate, and no field of this object
     * changes.
     */
    public final void register() throws IOException, GeneralSecurityException {
        log.debug(Strings.text(""));
        String pin = PkiCertificates.getInstance().getFsrarId();
        // resource runs ensureProperty and wraps the found URL with a Handler, so the template is
        // read through that handler.
        URL template = resource(LicenseChecker.class, Strings.text(""));
        String xml = IOUtils.toString(template, StandardCharsets.UTF_8);
        // The template is trimmed first, then every occurrence of a fixed placeholder is replaced
        // by pin. StringUtils.replace returns the text unchanged if the placeholder is absent or
        // pin is null.
        xml = StringUtils.replace(StringUtils.trim(xml), Strings.text(""), pin);
        // The slot 19 site takes the text and the UTF-8 charset and returns an Object that is cast
        // to byte[]. These same bytes are both stored and processed by GostCrypto.
        byte[] data = (byte[]) bootstrapCall18(xml, StandardCharsets.UTF_8);
        log.debug(Strings.text(""), xml);
        // At this point c still names the imported util class. From the local GostCrypto
        // declaration below onward, the variable c hides that class for the rest of the method.
        String invsn = c.a();
        String clnm = bootstrapCall19(i_2.A);
        log.debug(Strings.text(""));
        // The boolean returned by this site is discarded.
        bootstrapCall20(bootstrapCall21(bootstrapCall22()), Strings.text(""));
        log.debug(Strings.text(""));
        GostCrypto c = GostCrypto.getInstance();
        // The guard avoids building a String from the whole payload when debug is off. new String
        // with a charset name can throw UnsupportedEncodingException, which is an IOException and
        // so leaves the method.
        if (log.isDebugEnabled()) {
            log.debug(Strings.text(""), clnm, invsn, new String(data, Strings.text("")));
        }
        // raw.b() supplies one of the stored fields, so the record holds both the plain bytes and
        // this value.
        g raw = c.a(data);
        log.debug(Strings.text(""));
        // The d setters are overloaded, so which field each a(...) call fills depends on its
        // argument type: the Date, raw.b(), the int 1000 and invsn go to different overloads.
        d record = new d();
        record.b(0);
        record.c(data);
        record.a(new Date());
        record.a(raw.b());
        // This is the same 1000 that hasRecord puts second in its key array.
        record.a(1000);
        record.b(clnm);
        record.a(invsn);
        // Saves the record through the void site in slot 24. Its receiver comes from the same
        // h_2-to-f_2 chain that the queries use.
        bootstrapCall23(bootstrapCall24(bootstrapCall25()), record);
        log.debug(Strings.text(""));
    }

    /**
     * Static: returns true when the query with keys {1008, 1000} returns at least one record, and
     * false for an empty list. Because it needs no instance, calling it does not run the
     * constructor's reads.
     */
    public static boolean hasRecord() {
        f_2 fact = bootstrapCall27(bootstrapCall28());
        List<d> recs = bootstrapCall26(fact, new Integer[]{bootstrapCall29(1008), bootstrapCall30(1000)});
        boolean isEmpty = recs.isEmpty();
        log.debug(Strings.text(""), bootstrapCall31(recs.size()));
        return !isEmpty;
    }

    /**
     * Checks the age of the settings body under key 1002. body.b() gives its timestamp through the
     * (Object)long site in slot 37, and the current value comes from slot 38.
     */
    public final boolean isExpired() {
        m setts = bootstrapCall33(bootstrapCall34());
        List<i> bodies = bootstrapCall32(setts, null, new Integer[]{bootstrapCall35(1002)});
        // A missing body is treated as expired rather than fresh.
        if (bodies.isEmpty()) {
            log.debug(Strings.text(""));
            return true;
        }
        i body = bodies.get(0);
        long time = bootstrapCall36(body.b()) / 1000L;
        long now = bootstrapCall37() / 1000L;
        long shift = now - time;
        // Both values are divided by 1000 before subtracting. For example, 1,000,000,000 and
        // 1,086,401,000 become 1,000,000 and 1,086,401, an age of 86,401 > 86,400, so the result
        // is true. A timestamp later than now gives a negative age, which is never expired.
        boolean isExpired = shift > maxAgeSeconds;
        log.debug(Strings.text(""), bootstrapCall38(isExpired), bootstrapCall39(shift), bootstrapCall40(maxAgeSeconds));
        return isExpired;
    }

    /**
     * Has three outcomes. No serial gives false. A 1001 record older than maxAgeSeconds is passed
     * with 1001 to the int site in slot 51, and the method returns false. Otherwise the result is
     * true only when the settings lookup for serial returns null. A missing 1001 record skips the
     * age test entirely.
     */
    public final boolean isLicensed() {
        if (serial == null)
            return false;
        f_2 fact = bootstrapCall42(bootstrapCall43());
        List<d> recs = bootstrapCall41(fact, new Integer[]{bootstrapCall44(1001)});
        if (!recs.isEmpty()) {
            d rec = recs.get(0);
            // rec.e() and the current value are both reduced to whole seconds before subtracting,
            // as in isExpired, and compared with the same strict limit.
            long time = bootstrapCall45(rec.e()) / 1000L;
            long now = bootstrapCall46() / 1000L;
            long shift = now - time;
            boolean isExpired = shift > maxAgeSeconds;
            log.debug(Strings.text(""), bootstrapCall47(isExpired), bootstrapCall48(shift), bootstrapCall49(maxAgeSeconds));
            if (isExpired) {
                // The int this site returns is discarded; the method reports false whatever the
                // call did.
                bootstrapCall50(fact, 1001);
                return false;
            }
        }
        m setts = bootstrapCall52(bootstrapCall53());
        // Looks up an entry by serial and a string derived from i_2.ad through the three-argument
        // site in slot 52.
        j sett = bootstrapCall51(setts, serial, bootstrapCall54(i_2.ad));
        // A null result means no entry for this serial, which the method treats as licensed; any
        // entry found leads to false.
        if (sett == null) {
            log.debug(Strings.text(""), serial);
            return true;
        }
        return false;
    }

    /**
     * Package-private route to the private constructor. The byte argument is ignored and only
     * changes the signature.
     */
    LicenseChecker(byte b) {
        this();
    }

    /**
     * Finds a resource relative to clazz through the URL site in slot 56, running ensureProperty
     * first on every call. If found, it returns a new URL whose text is a fixed prefix followed by
     * a string form of that URL. A missing resource gives null, and any Throwable, checked or not,
     * is rethrown unchanged.
     */
    static URL resource(Class clazz, String name) {
        try {
            ensureProperty();
            URL res = bootstrapCall55(clazz, name);
            if (res == null)
                return null;
            else
                return new URL(null, bootstrapCall56(bootstrapCall57(bootstrapCall58(new StringBuilder(), Strings.text("")), bootstrapCall59(res))), new Handler());
        } catch (Throwable thrown) {
            // throw rethrow(...) lets the compiler treat the block as ending here. rethrow itself
            // throws the original Throwable, so callers can receive, for example, a
            // MalformedURLException that no signature declares.
            throw rethrow(thrown);
        }
    }

    /**
     * Reads a value under a fixed key. If there is none, a fixed value is stored. If one exists
     * but fails the slot 62 check against a fixed text, a new string built from a fresh
     * StringBuilder, fixed texts and the slot 69 result is stored. When the check passes nothing
     * is written, so repeated calls leave a conforming value alone.
     */
    private static void ensureProperty() {
        if (bootstrapCall60(Strings.text("")) == null) {
            bootstrapCall61(Strings.text(""), Strings.text(""));
        } else if (!bootstrapCall62(bootstrapCall63(Strings.text("")), Strings.text(""))) {
            bootstrapCall64(Strings.text(""), bootstrapCall65(bootstrapCall66(bootstrapCall67(bootstrapCall68(new StringBuilder(), bootstrapCall69(Strings.text(""))), Strings.text("")), Strings.text(""))));
        }
    }

    // Decodes the call-site descriptor and links it to the static or virtual target it names.
    private static Object bootstrap(Object arg0, Object arg1, Object arg2, Object arg3) {
        // j is set to 2 at the start of each try. After an exception is stored in stag, the
        // continue re-tests the loop, finds j non-zero and falls through to BootstrapMethodError.
        // The body therefore runs at most once.
        char[] seq2 = null;
        int i = 0;
        int spare = 0;
        Object key2 = null;
        int j = 0;
        Exception stag = null;
        while (j == 0) {
            MethodHandle handle;
            try {
                j = 2;
                int k = 0;
                int l = 0;
                int m = 0;
                int n = 0;
                // Four 32-bit key words, built from the first eight chars of arg1.
                int[] key = new int[4];
                int o = 0;
                Exception string;
                char[] seq = null;
                // arg1 may be a char[] or a String. The cast is tried first, and if it throws, the
                // second pass uses toCharArray. With fewer than eight chars, the packing below
                // throws and the call ends in BootstrapMethodError.
                while (true) {
                    if (o != 0) {
                        string = stag;
                        seq = ((String) arg1).toCharArray();
                        break;
                    }
                    try {
                        o = 2;
                        seq = (char[]) (char[]) arg1;
                        break;
                    } catch (Exception e) {
                        string = e;
                    }
                }
                // Each word packs two chars, with the odd-indexed one in the high 16 bits. For
                // example, chars 0x0041 at 0 and 0x0042 at 1 give key[0] = 0x00420041.
                key[0] = seq[1] << 16 | seq[0];
                key[1] = seq[3] << 16 | seq[2];
                key[2] = seq[5] << 16 | seq[4];
                key[3] = seq[7] << 16 | seq[6];
                int length = 0;
                Exception string2 = null;
                char[] spec = null;
                // arg3 is read the same way. A char[] is decoded in place, so the caller's array
                // changes; a String is copied by toCharArray first.
                while (true) {
                    if (length != 0) {
                        string2 = stag;
                        spec = ((String) arg3).toCharArray();
                        break;
                    }
                    try {
                        length += 2;
                        spec = (char[]) (char[]) arg3;
                        break;
                    } catch (Exception e2) {
                        string2 = e2;
                    }
                }
                int specLength = spec.length;
                int pos = 0;
                // Decoding runs in blocks of eight chars. k, l, m and n carry over between blocks,
                // so each block's mask depends on all earlier rounds, and chars must be handled in
                // order from position zero.
                while (pos < specLength) {
                    if (pos % 8 == 0) {
                        int round = 0;
                        // Each block runs 48 rounds that mix all four state words with key[round %
                        // 4] plus the round number. The sums wrap at 32 bits, as int overflow does
                        // in Java.
                        while (round <= 47) {
                            l += k + (k << 6 ^ k >> 8) + (key[round % 4] + round);
                            k += l + (l << 6 ^ l >> 8) + (key[round % 4] + round);
                            n += m + (m << 6 ^ m >> 8) + (key[round % 4] + round);
                            m += n + (n << 6 ^ n >> 8) + (key[round % 4] + round);
                            round++;
                        }
                    }
                    // Positions 0–3 and 4–7 use the same pattern. k and m contribute bits 16–31
                    // through >> 16 and the char cast, while l and n contribute their low 16 bits;
                    // each is XORed into the char.
                    switch (pos % 8) {
                        case 0:
                            spec[pos] = (char) (k >> 16 ^ spec[pos]);
                            break;
                        case 1:
                            spec[pos] = (char) (l ^ spec[pos]);
                            break;
                        case 2:
                            spec[pos] = (char) (m >> 16 ^ spec[pos]);
                            break;
                        case 3:
                            spec[pos] = (char) (n ^ spec[pos]);
                            break;
                        case 4:
                            spec[pos] = (char) (k >> 16 ^ spec[pos]);
                            break;
                        case 5:
                            spec[pos] = (char) (l ^ spec[pos]);
                            break;
                        case 6:
                            spec[pos] = (char) (m >> 16 ^ spec[pos]);
                            break;
                        case 7:
                            spec[pos] = (char) (n ^ spec[pos]);
                            break;
                    }
                    pos++;
                }
                // In the decoded layout, spec[0] selects the lookup kind, spec[1] is the
                // class-name length, and the name starts at index 2. For example, spec[1] = 3 puts
                // the name in chars 2–4.
                Class owner = Class.forName(new String(spec, 2, spec[1]));
                // 184 is the JVM invokestatic opcode value, so such sites bind a static method.
                // Any other selector binds a virtual method, whose receiver becomes the handle's
                // first parameter.
                switch (spec[0]) {
                    case 184:
                        // The method-name length sits at spec[spec[1] + 2], and the name follows
                        // it. With class length 3 and name length 4, the length is at 5, the name
                        // at 6–9, and the descriptor runs from 10 to the end. Classes in the
                        // descriptor resolve through this class's loader.
                        handle = ((MethodHandles.Lookup) arg0).findStatic(owner, new String(spec, spec[1] + 3, spec[spec[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(spec, spec[1] + spec[spec[1] + 2] + 3, spec.length - (spec[1] + spec[spec[1] + 2] + 3)), LicenseChecker.class.getClassLoader()));
                        break;
                    default:
                        handle = ((MethodHandles.Lookup) arg0).findVirtual(owner, new String(spec, spec[1] + 3, spec[spec[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(spec, spec[1] + spec[spec[1] + 2] + 3, spec.length - (spec[1] + spec[spec[1] + 2] + 3)), LicenseChecker.class.getClassLoader()));
                }
                // asType adapts the found handle to the call-site type in arg2. A type that cannot
                // be adapted throws, which leads to BootstrapMethodError, and Linkage.link then
                // requires the target type to equal arg2 exactly.
                handle = handle.asType((MethodType) arg2);
            } catch (Exception e3) {
                stag = e3;
                continue;
            }
            // The target of a ConstantCallSite never changes, so caching one site per slot is
            // enough.
            return new ConstantCallSite(handle);
        }
        // Reached only after a failure; the exception kept in stag is not attached to this error.
        throw new BootstrapMethodError();
    }

    /**
     * Throws t unchanged while the compiler treats T as unchecked at the call site, so checked
     * exceptions pass through methods that do not declare them. The RuntimeException return type
     * lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Slot 0, for records queried by a source and an Integer[] of keys. Every bootstrapCallN
     * follows this pattern: read its slot, and on first use link a site through bootstrapHandle
     * with its bootstrapTypeN type, caching the result or the LinkageError. It then invokes the
     * target with invokeExact, so the casts and argument types must mirror that type exactly.
     */
    private static List bootstrapCall0(Object arg0, Integer[] arg1) {
        List result;
        Linkage linkage = Linkage.cells.get(0);
        // Two threads can both see null and both link. keep stores only the first result, and both
        // threads then use that one.
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), ""), null);
            } catch (LinkageError linkageError) {
                // A failure is cached too, so every later call for this slot rethrows the same
                // LinkageError from get without trying to link again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            result = (List) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows whatever the target threw, checked exceptions included, so
            // callers see exactly what the linked method threw.
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slot 1 holds the bootstrap handle shared by every other slot. It is a static method of this
     * class with the four-Object type from bootstrapType0, the same type that bootstrap has.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(LicenseChecker.class, "", bootstrapType0()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // A ReflectiveOperationException is turned into a matching LinkageError by failure
                // before it is cached.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // If the lookup failed, this throws the cached LinkageError on every call, which makes
        // every site in the class fail to link.
        return (MethodHandle) linkage.get();
    }

    /**
     * Bootstrap method type: lookup, name, call-site type and descriptor, each passed as Object,
     * with an Object result.
     */
    private static MethodType bootstrapType0() {
        return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
    }

    /**
     * Shared by slots 0, 27 and 42, the three record queries of this class.
     */
    private static MethodType bootstrapType1() {
        return MethodType.methodType(List.class, new Class[]{Object.class, Integer[].class});
    }

    /**
     * Slot 2 turns the h_2 from slot 3 into the f_2 that the constructor queries; slots 25, 28 and
     * 43 share its (Object)f_2 type.
     */
    private static f_2 bootstrapCall1(Object arg0) {
        f_2 result;
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType2(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            result = (f_2) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType2() {
        return MethodType.methodType(f_2.class, new Class[]{Object.class});
    }

    /**
     * Slot 3 takes no arguments and returns h_2. Slots 7, 23, 26, 29, 35, 44 and 54 share the type
     * from bootstrapType3.
     */
    private static h_2 bootstrapCall2() {
        h_2 result;
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            result = (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType3() {
        return MethodType.methodType(h_2.class, new Class[0]);
    }

    /**
     * Slot 4 turns the int 1001 into the Integer placed in the key array. Slots 8, 30, 31, 32, 36
     * and 45 share the (int)Integer type.
     */
    private static Integer bootstrapCall3(int arg0) {
        Integer result;
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType4(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            result = (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType4() {
        return MethodType.methodType(Integer.class, new Class[]{Integer.TYPE});
    }

    /**
     * Slot 5 queries settings with a source, a second argument that callers here pass as null, and
     * the key array. isExpired uses slot 33 with the same type.
     */
    private static List bootstrapCall4(Object arg0, Object arg1, Integer[] arg2) {
        List result;
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType5(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            result = (List) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType5() {
        return MethodType.methodType(List.class, new Class[]{Object.class, Object.class, Integer[].class});
    }

    /**
     * Slot 6 returns the m settings source; slots 34 and 53 have the same (Object)m type.
     */
    private static m bootstrapCall5(Object arg0) {
        m result;
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType6(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            result = (m) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType6() {
        return MethodType.methodType(m.class, new Class[]{Object.class});
    }

    private static h_2 bootstrapCall6() {
        h_2 result;
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            result = (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Integer bootstrapCall7(int arg0) {
        Integer result;
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType4(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            result = (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slot 9 has type (boolean)Boolean, shared by slots 11, 12, 18, 39 and 48. Its results are
     * only passed to log calls.
     */
    private static Boolean bootstrapCall8(boolean arg0) {
        Boolean result;
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType7(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            result = (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType7() {
        return MethodType.methodType(Boolean.class, new Class[]{Boolean.TYPE});
    }

    /**
     * Slot 10 backs getInstance; its target returns the LicenseChecker directly.
     */
    private static LicenseChecker bootstrapCall9() {
        LicenseChecker result;
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType8(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            result = (LicenseChecker) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType8() {
        return MethodType.methodType(LicenseChecker.class, new Class[0]);
    }

    private static Boolean bootstrapCall10(boolean arg0) {
        Boolean result;
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType7(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            result = (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Boolean bootstrapCall11(boolean arg0) {
        Boolean result;
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType7(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            result = (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slot 13 produces the text that verifyDocument compares with allowed. Slots 15, 20, 55, 57,
     * 60, 61, 64, 66 and 70 share the (Object)String type.
     */
    private static String bootstrapCall12(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType9() {
        return MethodType.methodType(String.class, new Class[]{Object.class});
    }

    /**
     * Slot 14 parses the stream for load; builder and stream are both passed as Object.
     */
    private static Document bootstrapCall13(Object arg0, Object arg1) {
        Document result;
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType10(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            result = (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType10() {
        return MethodType.methodType(Document.class, new Class[]{Object.class, Object.class});
    }

    private static String bootstrapCall14(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slots 16, 17, 21 and 63 share this (Object, Object)boolean type; load uses 16 and 17 for its
     * two status checks.
     */
    private static boolean bootstrapCall15(Object arg0, Object arg1) {
        boolean result;
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType11(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            result = (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType11() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class, Object.class});
    }

    private static boolean bootstrapCall16(Object arg0, Object arg1) {
        boolean result;
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType11(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            result = (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Boolean bootstrapCall17(boolean arg0) {
        Boolean result;
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType7(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            result = (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slot 19 returns Object, which is why register casts its result to byte[].
     */
    private static Object bootstrapCall18(Object arg0, Object arg1) {
        Object result;
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType12(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            result = (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType12() {
        return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class});
    }

    private static String bootstrapCall19(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static boolean bootstrapCall20(Object arg0, Object arg1) {
        boolean result;
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType11(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            result = (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slot 22 turns an h_2 into the g_2 receiver used by register's discarded boolean call.
     */
    private static g_2 bootstrapCall21(Object arg0) {
        g_2 result;
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType13(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            result = (g_2) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType13() {
        return MethodType.methodType(g_2.class, new Class[]{Object.class});
    }

    private static h_2 bootstrapCall22() {
        h_2 result;
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            result = (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * The only void site. Its type from bootstrapType14 returns Void.TYPE, so invokeExact is
     * called as a statement and nothing is cast.
     */
    private static void bootstrapCall23(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType14(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bootstrapType14() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Object.class});
    }

    private static f_2 bootstrapCall24(Object arg0) {
        f_2 result;
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType2(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            result = (f_2) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static h_2 bootstrapCall25() {
        h_2 result;
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            result = (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static List bootstrapCall26(Object arg0, Integer[] arg1) {
        List result;
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            result = (List) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static f_2 bootstrapCall27(Object arg0) {
        f_2 result;
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType2(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            result = (f_2) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static h_2 bootstrapCall28() {
        h_2 result;
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            result = (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Integer bootstrapCall29(int arg0) {
        Integer result;
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType4(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            result = (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Integer bootstrapCall30(int arg0) {
        Integer result;
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType4(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            result = (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Integer bootstrapCall31(int arg0) {
        Integer result;
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType4(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            result = (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static List bootstrapCall32(Object arg0, Object arg1, Integer[] arg2) {
        List result;
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType5(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            result = (List) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static m bootstrapCall33(Object arg0) {
        m result;
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType6(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            result = (m) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static h_2 bootstrapCall34() {
        h_2 result;
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            result = (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Integer bootstrapCall35(int arg0) {
        Integer result;
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType4(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            result = (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slots 37 and 46 return a primitive long timestamp from a body or record, so no unboxing is
     * needed before the division.
     */
    private static long bootstrapCall36(Object arg0) {
        long result;
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType15(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            result = (long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType15() {
        return MethodType.methodType(Long.TYPE, new Class[]{Object.class});
    }

    /**
     * Slots 38 and 47 take no arguments and return the long that both age checks use as the
     * current value.
     */
    private static long bootstrapCall37() {
        long result;
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType16(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            result = (long) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType16() {
        return MethodType.methodType(Long.TYPE, new Class[0]);
    }

    private static Boolean bootstrapCall38(boolean arg0) {
        Boolean result;
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType7(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            result = (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slots 40, 41, 49 and 50 share the (long)Long type and feed only the debug log arguments of
     * the age checks.
     */
    private static Long bootstrapCall39(long arg0) {
        Long result;
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType17(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            result = (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType17() {
        return MethodType.methodType(Long.class, new Class[]{Long.TYPE});
    }

    private static Long bootstrapCall40(long arg0) {
        Long result;
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType17(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            result = (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static List bootstrapCall41(Object arg0, Integer[] arg1) {
        List result;
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            result = (List) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static f_2 bootstrapCall42(Object arg0) {
        f_2 result;
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType2(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            result = (f_2) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static h_2 bootstrapCall43() {
        h_2 result;
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            result = (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Integer bootstrapCall44(int arg0) {
        Integer result;
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType4(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            result = (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static long bootstrapCall45(Object arg0) {
        long result;
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType15(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            result = (long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static long bootstrapCall46() {
        long result;
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType16(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            result = (long) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Boolean bootstrapCall47(boolean arg0) {
        Boolean result;
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType7(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            result = (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Long bootstrapCall48(long arg0) {
        Long result;
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType17(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            result = (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static Long bootstrapCall49(long arg0) {
        Long result;
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType17(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            result = (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slot 51, (Object, int)int, receives the f_2 and 1001 when isLicensed finds an expired
     * record.
     */
    private static int bootstrapCall50(Object arg0, int arg1) {
        int result;
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType18(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            result = (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType18() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Object.class, Integer.TYPE});
    }

    /**
     * Slot 52 takes the settings source, the serial and a derived string, and returns a j. A null
     * result is what isLicensed needs in order to return true.
     */
    private static j bootstrapCall51(Object arg0, Object arg1, Object arg2) {
        j result;
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType19(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            result = (j) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType19() {
        return MethodType.methodType(j.class, new Class[]{Object.class, Object.class, Object.class});
    }

    private static m bootstrapCall52(Object arg0) {
        m result;
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType6(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            result = (m) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static h_2 bootstrapCall53() {
        h_2 result;
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType3(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(54, null, linkageError);
            }
        }
        try {
            result = (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static String bootstrapCall54(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(55, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slot 56 finds the raw resource URL for a class and a name; a null result makes resource
     * return null.
     */
    private static URL bootstrapCall55(Object arg0, Object arg1) {
        URL result;
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType20(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(56, null, linkageError);
            }
        }
        try {
            result = (URL) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType20() {
        return MethodType.methodType(URL.class, new Class[]{Object.class, Object.class});
    }

    private static String bootstrapCall56(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(57, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slots 58, 59, 67, 68 and 69 share this (Object, Object)StringBuilder type. They chain on one
     * builder, each receiving the previous builder as its first argument.
     */
    private static StringBuilder bootstrapCall57(Object arg0, Object arg1) {
        StringBuilder result;
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType21(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(58, null, linkageError);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType21() {
        return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
    }

    private static StringBuilder bootstrapCall58(Object arg0, Object arg1) {
        StringBuilder result;
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType21(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(59, null, linkageError);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static String bootstrapCall59(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(60, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static String bootstrapCall60(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(61, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slots 62 and 65 take two values and return a String; ensureProperty ignores that result.
     */
    private static String bootstrapCall61(Object arg0, Object arg1) {
        String result;
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType22(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(62, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static MethodType bootstrapType22() {
        return MethodType.methodType(String.class, new Class[]{Object.class, Object.class});
    }

    private static boolean bootstrapCall62(Object arg0, Object arg1) {
        boolean result;
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType11(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(63, null, linkageError);
            }
        }
        try {
            result = (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static String bootstrapCall63(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(64, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static String bootstrapCall64(Object arg0, Object arg1) {
        String result;
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType22(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(65, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static String bootstrapCall65(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(66, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static StringBuilder bootstrapCall66(Object arg0, Object arg1) {
        StringBuilder result;
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType21(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(67, null, linkageError);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static StringBuilder bootstrapCall67(Object arg0, Object arg1) {
        StringBuilder result;
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType21(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(68, null, linkageError);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    private static StringBuilder bootstrapCall68(Object arg0, Object arg1) {
        StringBuilder result;
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType21(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(69, null, linkageError);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    /**
     * Slot 70 is the highest index that cells can hold. Adding a site means enlarging the array,
     * or keep and get fail with an index error.
     */
    private static String bootstrapCall69(Object arg0) {
        String result;
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType9(), ""), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(70, null, linkageError);
            }
        }
        try {
            result = (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return result;
    }

    // Caches each linked call site (or its linkage failure) by slot.
    private static final class Linkage {
        /**
         * One entry per call-site index 0–70, all null until first use. AtomicReferenceArray
         * publishes each Linkage so that other threads see it fully built.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(71);
        /**
         * Only one of value and error is set: each caller passes either a result with a null error
         * or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only if the slot is still empty, and the slot is then read back. A
         * caller that lost the race gets the winner's Linkage and its own result is dropped, so a
         * cached failure is never replaced by a later success.
         */
        static Linkage keep(int key, Object value, LinkageError fault) {
            cells.compareAndSet(key, null, new Linkage(value, fault));
            return cells.get(key);
        }

        /**
         * Throws the cached LinkageError, the same instance each time, instead of returning the
         * value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle with lookup, name, call-site type and descriptor, and
         * requires a CallSite whose target type equals args[2]. Errors pass through unchanged and
         * other throwables are wrapped in BootstrapMethodError, so a LinkageError catch covers
         * every failure except other Errors.
         */
        static Object link(MethodHandle linker, Object... args) {
            Object site;
            try {
                site = linker.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Variant for bootstrap methods that produce a value instead of a call site. The linker
         * must take at least two parameters, the first a Lookup. Its result passes through an
         * identity handle for the Class in args[2], which rejects a value of another class.
         */
        static Object constant(MethodHandle linker, Object... args) {
            try {
                if (linker.type().parameterCount() < 2 || linker.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(linker.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException NoSuchMethodError, NoSuchFieldException NoSuchFieldError, and
         * anything else IncompatibleClassChangeError, each keeping the message.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            } else {
                LinkageError t = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException)
                    t = new IllegalAccessError(cause.getMessage());
                if (cause instanceof NoSuchMethodException)
                    t = new NoSuchMethodError(cause.getMessage());
                if (cause instanceof NoSuchFieldException)
                    t = new NoSuchFieldError(cause.getMessage());
                // The cause is the exception's own cause if it has one, otherwise the exception
                // itself, so the stack trace keeps the reflective failure.
                t.initCause(cause.getCause() == null ? cause : cause.getCause());
                return t;
            }
        }

        /**
         * Same unchecked rethrow as rethrow; every bootstrapCallN uses it to pass on what its
         * target threw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    static {
        // Runs once when the class initializes. It fetches the log4j logger named by Keys.text and
        // discards the reference, so only getLogger's side effects remain, such as creating that
        // logger in the repository.
        Logger.getLogger(Keys.text(""));
    }
}
