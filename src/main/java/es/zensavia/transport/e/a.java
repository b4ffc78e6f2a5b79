/*
 * Keeps a switch, a set of accepted values, a token and a one-day age limit, and uses them to gate
 * requests and XML documents, to sign and store a challenge record, and to decide when stored
 * configuration or token records have expired. The private constructor fills the set, takes the
 * token from the first kind-1001 record and parses the first kind-1002 configuration with
 * a(InputStream), so the gates a(k) and a(Document) see the resulting enabled value. Most calls
 * into other code go through site$N helpers, each of which binds its target once through op,
 * caches it in its own Linkage$ cell and then invokes it exactly.
 */
package es.zensavia.transport.e;

import bld.nim.Handler;

import es.zensavia.transport.pki.PkiCertificates;
import es.zensavia.transport.f_2;
import es.zensavia.transport.g.d;
import es.zensavia.transport.g.i;
import es.zensavia.transport.g.k;
import es.zensavia.transport.g_2;
import es.zensavia.transport.h_2;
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

/**
 * Instances come only from the private constructor or the package-private a(byte) one; callers
 * outside the package reach an instance through the static a(), which returns whatever site$9's
 * bound target yields. The fields below are plain instance fields with no synchronization.
 */
public class a {

    /**
     * All diagnostics in this class go through this slf4j logger; the log4j lookup in the static
     * block is not kept in any field.
     */
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(a.class);

    static {
        Logger.getLogger(a$a$a.C(""));
    }

    /**
     * Starts true and is overwritten only by a(InputStream). While it is true, a(k) and
     * a(Document) return at once without checking anything.
     */
    private boolean enabled = true;
    /**
     * Filled once in the constructor; a(Document) requires each matching element's processed text
     * to be a member. Being a HashSet, duplicate entries collapse into one.
     */
    private Set<String> knownHashes;
    /**
     * Stays null unless the constructor finds a kind-1001 record or a(String) sets it; g() returns
     * false while it is null.
     */
    private String token = null;
    /**
     * 24 * 60 * 60 = 86400 seconds. f() and g() call a record stale only when the elapsed seconds
     * are strictly greater than this.
     */
    private long maxAgeSeconds = 24 * 60 * 60;

    /**
     * Steps run in a fixed order: fill the set, read the token, then read and parse the
     * configuration. a(InputStream) catches everything, so a missing or malformed configuration
     * leaves enabled at its initial true.
     */
    private a() {
        knownHashes = new HashSet<String>();

        // Each entry is whatever a$0.W returns for its argument; the set's contents are fixed once
        // construction finishes.
        knownHashes.add(a$0.W(""));
        knownHashes.add(a$0.W(""));
        knownHashes.add(a$0.W(""));
        knownHashes.add(a$0.W(""));
        knownHashes.add(a$0.W(""));
        knownHashes.add(a$0.W(""));

        // site$2 supplies an h_2, site$1 turns it into the f_2 store, and site$0 queries that
        // store with an Integer[] holding the boxed kind 1001. Only the first element of the
        // returned list supplies the token, through d.f().
        final List<d> res = site$0(site$1(site$2()), new Integer[] {site$3(1001)});
        // An empty list leaves token null, which makes g() return false until a(String) sets a
        // value.
        if (!res.isEmpty()) {
            token = res.get(0).f();
        }

        LOG.debug(a$0.W(""), token);

        // Same pattern for configuration: site$6 then site$5 give an m, and site$4 queries it with
        // a null middle argument and kind 1002.
        final List<i> configs = site$4(site$5(site$6()), null, new Integer[] {site$7(1002)});
        if (!configs.isEmpty()) {
            final i config = configs.get(0);
            // The bytes from i.a() are wrapped in memory; the boolean that a(InputStream) returns
            // is ignored because that method writes enabled itself.
            a(new ByteArrayInputStream(config.a()));
        }

        // site$8 boxes the flag for the parameterized log call.
        LOG.debug(a$0.W(""), site$8(enabled));
    }

    /**
     * No instance is cached in this method; how many instances exist depends entirely on the
     * target bound for site$9, which has type ()a.
     */
    public static a a() {
        return site$9();
    }

    /**
     * Reports the value last set by a(InputStream), or true if no configuration was parsed.
     */
    public final boolean b() {
        return enabled;
    }

    /**
     * May return null when no kind-1001 record existed and a(String) was never called.
     */
    public final String c() {
        return token;
    }

    /**
     * Overrides the value loaded at construction; g() looks up whatever is stored here, and
     * passing null makes g() return false.
     */
    public final void a(String token) {
        this.token = token;
    }

    /**
     * Changes the window for both f() and g(). With 0, an elapsed 0 s is not stale (0 > 0 is
     * false) but 1 s is; a negative value makes even 0 s stale (0 > -1).
     */
    public final void a(long maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    /**
     * Gate for requests. It throws only when enabled is false and request.l() returns exactly 1;
     * every other type, and every request while enabled is true, passes with only a debug log.
     */
    public final void a(k request) {
        LOG.debug(a$0.W(""), site$10(enabled));
        if (enabled) {
            return;
        }

        // The type is read once, so l() is called a single time per check.
        final int reqType = request.l();
        if (reqType == 1) {
            LOG.debug(a$0.W(""));
            // Raised after its debug line, so the log records the rejection before the caller sees
            // the exception.
            throw new IllegalStateException(a$0.W(""));
        }

        LOG.debug(a$0.W(""));
    }

    /**
     * Gate for documents, active only while enabled is false. Every element matching the namespace
     * and local name is checked in document order, and the first one whose processed text is not
     * in knownHashes throws. A document with no matching elements passes.
     */
    public final void a(Document doc) {
        LOG.debug(a$a$a.C(""), site$11(enabled));
        if (enabled) {
            return;
        }

        // getElementsByTagNameNS matches only when the document was built namespace-aware;
        // otherwise the list is empty and the check passes.
        final NodeList eds = doc.getElementsByTagNameNS(a$a$a.C(""), a$a$a.C(""));

        for (int i = 0; i < eds.getLength(); i++) {
            // site$12 maps the element's text content to the String compared against the set; the
            // set holds only the constructor's entries.
            final String ceds = site$12(eds.item(i).getTextContent());

            if (!knownHashes.contains(ceds)) {
                LOG.debug(a$a$a.C(""));
                throw new IllegalStateException(a$a$a.C(""));
            }
        }
        LOG.debug(a$a$a.C(""));
    }

    /**
     * Parses an XML configuration and sets enabled from the first matching element. It never
     * throws: every outcome, including a parse failure, returns the current value of enabled. The
     * stream is not closed here.
     */
    public final boolean a(InputStream inputStream) {
        try {
            LOG.debug(a$a$a.C(""));

            final DocumentBuilder builder = XmlParsers.getDocumentBuilder();
            // site$13 receives the builder and the stream and must return the parsed Document; a
            // parse error is caught by the handler below.
            final Document doc = site$13(builder, inputStream);

            final NodeList enabledNodes = doc.getElementsByTagNameNS(a$a$a.C(""), a$a$a.C(""));

            // With no matching element, enabled keeps its previous value, which is true on first
            // use from the constructor.
            if (enabledNodes.getLength() == 0) {
                LOG.warn(a$a$a.C(""));
                return enabled;
            }

            // Only the first match counts; any later elements with the same name are ignored.
            final Node enabledNode = enabledNodes.item(0);

            // site$14 processes the raw text content before the comparisons; a result its targets
            // cannot handle reaches the catch block below.
            final String content = site$14(enabledNode.getTextContent());

            // Two comparisons joined with OR: a match on either reference value sets true,
            // anything else sets false. The second call is skipped when the first already matches.
            this.enabled = site$15(content, a$a$a.C("")) || site$16(content, a$a$a.C(""));

            LOG.debug(a$a$a.C(""), site$17(enabled));

            return enabled;
        } catch (Throwable t) {
            LOG.error(a$a$a.C(""), t);
            return enabled;
        }
    }

    /**
     * Builds a challenge from a bundled template, signs it and stores it as a kind-1000 record.
     * The template is read through f, the placeholder is replaced with the value from
     * PkiCertificates, the text is turned into bytes by site$18, GostCrypto signs the bytes, and
     * site$22 writes the record into the f_2 store. Failures propagate to the caller.
     */
    public final void d() throws IOException, GeneralSecurityException {
        LOG.debug(a$a$a.C(""));

        final byte[] content;

        {
            // Fetched first so the template can be filled in; PkiCertificates.getInstance() must
            // already be usable at this point.
            final String challenge = PkiCertificates.getInstance().getFsrarId();

            // f resolves the template through the custom URL handler. The result is read as UTF-8
            // and trimmed, so leading or trailing whitespace in the resource never reaches the
            // signed bytes.
            final String crlStr = StringUtils.trim(IOUtils.toString(f(a.class, a$a$a.C("")), StandardCharsets.UTF_8));

            // commons-lang replace substitutes every occurrence of the placeholder, not just the
            // first.
            final String resString = StringUtils.replace(crlStr, a$a$a.C(""), challenge);

            // The call site is typed (Object,Object)Object, so its result must be cast; a target
            // returning anything other than a byte[] raises ClassCastException here.
            content = (byte[]) site$18(resString, StandardCharsets.UTF_8);

            LOG.debug(a$a$a.C(""), resString);
        }

        // The returned value is logged below and written into the record through d.a(String).
        final String iccid = c.a();
        final String type = a$a$a.C("");

        final g res;

        {
            LOG.debug(a$a$a.C(""));
            // This call runs before the signer is fetched, and its boolean result is discarded.
            site$19(site$20(site$21()), a$a$a.C(""));

            LOG.debug(a$a$a.C(""));
            final GostCrypto cRypto = GostCrypto.getInstance();

            // The guard avoids decoding the content bytes and building the argument array when
            // debug is off. new String(byte[], String) may throw UnsupportedEncodingException,
            // which d() passes on as an IOException.
            if (LOG.isDebugEnabled()) {
                LOG.debug(a$a$a.C(""), new Object[] {type, iccid, new String(content, a$a$a.C(""))});
            }

            // The returned g object holds the outcome of signing; its b() gives the bytes stored
            // as the signature.
            res = cRypto.a(content);

            LOG.debug(a$a$a.C(""));
        }

        final byte[] sign = res.b();

        // The record holds 0, the signed content, the current time, the signature, kind code 1000,
        // the type string and the value from c.a(). Kind 1000 is one of the two codes that e()
        // queries.
        final d record = new d();
        record.b(0);
        record.c(content);
        record.a(new Date());
        record.a(sign);
        record.a(1000);
        record.b(type);
        record.a(iccid);

        // The store is fetched anew on each call; site$22 returns void, so a failed write surfaces
        // only as an exception.
        final f_2 pat = site$23(site$24());
        site$22(pat, record);

        LOG.debug(a$a$a.C(""));
    }

    /**
     * Static check: it queries the store for kinds 1008 and 1000, and d() writes kind 1000. It
     * returns true when the query returns at least one record.
     */
    public static boolean e() {
        final List<d> res = site$25(site$26(site$27()), new Integer[] {site$28(1008), site$29(1000)});

        // site$30 boxes the count for the log call.
        LOG.debug(a$a$a.C(""), site$30(res.size()));

        return !res.isEmpty();
    }

    /**
     * Возвращает true, если конфигурация не найдена или старше допустимого возраста.
     *
     * @return признак устаревания конфигурации
     */
    public final boolean f() {
        // Reads through the same m store and kind 1002 as the constructor, but queries again
        // rather than reusing the constructor's result.
        final List<i> configs = site$31(site$32(site$33()), null, new Integer[] {site$34(1002)});
        if (configs.isEmpty()) {
            LOG.debug(a$0.W(""));
            return true;
        }
        final i config = configs.get(0);
        // Both timestamps are divided by 1000 with integer truncation, so they are compared in
        // whole seconds. Example: read 1,000,000,000 becomes 1,000,000; now 1,086,401,000 becomes
        // 1,086,401; the difference 86,401 is greater than 86,400, so the result is true. At
        // exactly 86,400 it is false.
        final long read = site$35(config.b()) / 1000L;
        final long now = site$36() / 1000L;
        // A read time later than now gives a negative difference, which is never stale for a
        // non-negative maxAgeSeconds.
        final boolean res = now - read > maxAgeSeconds;

        // The three values are boxed through call sites so they can go into the log's Object
        // array.
        LOG.debug(a$0.W(""), new Object[] {site$37(res), site$38(now - read), site$39(maxAgeSeconds)});
        return res;
    }

    /**
     * Проверяет токен: false, если токен не задан или его запись устарела;
     * иначе true, если по токену ничего не найдено.
     *
     * @return результат проверки токена
     */
    public final boolean g() {
        // With no token there is nothing to look up, so the store is not queried at all.
        if (token == null) {
            return false;
        } else {
            final f_2 tokenStore = site$41(site$42());
            // Uses kind 1001, the same kind the constructor read the token from.
            final List<d> res = site$40(tokenStore, new Integer[] {site$43(1001)});
            if (!res.isEmpty()) {
                final d tLog = res.get(0);
                // Same whole-second arithmetic as f(). Example with the default window: a record
                // read 90,000 s ago is stale and leads to false; one read 3,600 s ago falls
                // through to the lookup below.
                final long read = site$44(tLog.e()) / 1000L;
                final long now = site$45() / 1000L;
                final boolean res2 = now - read > maxAgeSeconds;
                LOG.debug(a$a$a.C(""), new Object[] {site$46(res2), site$47(now - read), site$48(maxAgeSeconds)});
                if (res2) {
                    // Runs before returning false, with the same store and kind 1001; its int
                    // result is discarded. An empty query result skips this branch and goes
                    // straight to the lookup.
                    site$49(tokenStore, 1001);
                    return false;
                }
            }
        }
        // Looks up the current token through an m store together with a fixed second argument; the
        // result is null or an es.zensavia.transport.g.j.
        final es.zensavia.transport.g.j pki = site$50(site$51(site$52()), token, a$a$a.C(""));

        // The result is inverted: a null lookup returns true and any found object returns false.
        if (pki == null) {
            LOG.debug(a$a$a.C(""), token);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The byte is ignored. This constructor lets code in the same package create an instance,
     * since the no-arg constructor is private.
     */
    a(byte marker) {
        this();
    }

    /**
     * Resolves spec against context through site$53 and returns null when nothing is found.
     * Otherwise it rebuilds the URL from a prefix plus the resource's string form, with a
     * bld.nim.Handler as the stream handler, so that handler serves every later connection to it.
     * m() runs first on each call.
     */
    static URL f(final Class context, final String spec) {
        try {
            m();

            final URL resource = site$53(context, spec);

            if (resource == null) {
                return null;
            }

            // With a null context URL, the string alone determines the URL, and the explicit
            // Handler replaces the one the protocol would normally select.
            return new URL(null,
                    site$54(site$55(site$56(new StringBuilder(), a$0.W("")), site$57(resource))),
                    new Handler());
        } catch (Throwable thrown) {
            // rethrow$ throws the original Throwable unchanged, so callers such as d() may receive
            // a checked exception, for example MalformedURLException, that this method does not
            // declare.
            throw rethrow$(thrown);
        }
    }

    /**
     * Setup run before each resource lookup. A keyed value is set through site$59 when site$58
     * returns null for it; when it is present but fails the two-argument test site$60, it is
     * replaced through site$62 with a string built from the current value plus further parts.
     */
    private static void m() {
        if (site$58(a$0.W("")) == null) {
            site$59(a$0.W(""), a$0.W(""));
        } else if (!site$60(site$61(a$0.W("")), a$0.W(""))) {
            // The builder chain starts with site$67's current value and appends two more parts
            // before site$63 turns it into the String that site$62 stores.
            site$62(a$0.W(""),
                    site$63(site$64(site$65(site$66(new StringBuilder(), site$67(a$0.W(""))), a$0.W("")), a$0.W(""))));
        }
    }

    /**
     * Bootstrap for the call sites below: decodes the call-site descriptor
     * and resolves the static or virtual target method.
     */
    private static Object op(Object lookup, Object name, Object type, Object spec) {
        char[] unusedChars = (char[]) null;
        int unusedFirst = 0;
        int unusedSecond = 0;
        Object unusedResult = null;
        int attempts = 0;
        Exception failure = null;
        // The body runs at most once: attempts is set to 2 on entry, so a caught exception leads
        // to the loop exit and a BootstrapMethodError with no cause.
        while (attempts == 0) {
            MethodHandle handle;
            try {
                attempts = 2;
                int state0 = 0;
                int state1 = 0;
                int state2 = 0;
                int state3 = 0;
                int[] keys = new int[4];
                int nameTries = 0;
                Exception nameFailure = null;
                char[] nameChars;
                // The name is cast to char[] first. When it is a String, the cast throws,
                // nameTries is already 2, and the next pass takes the String branch with
                // toCharArray, which gives a copy.
                while (true) {
                    if (nameTries != 0) {
                        Exception ignored = nameFailure;
                        nameChars = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        nameTries = 2;
                        nameChars = (char[]) name;
                    } catch (Exception castFailure) {
                        nameFailure = castFailure;
                        continue;
                    }
                    break;
                }
                // The first eight characters of the name become four 32-bit keys, high half from
                // the odd index and low half from the even one; for example chars 0x0001 and
                // 0x0002 give 0x00020001. A name shorter than eight characters throws here and
                // ends in BootstrapMethodError.
                keys[0] = nameChars[1] << 16 | nameChars[0];
                keys[1] = nameChars[3] << 16 | nameChars[2];
                keys[2] = nameChars[5] << 16 | nameChars[4];
                keys[3] = nameChars[7] << 16 | nameChars[6];
                int specTries = 0;
                Exception specFailure = null;
                char[] specChars;
                // Same cast-then-String fallback as for the name. A char[] spec is rewritten in
                // place below, while a String spec is rewritten only in its copy.
                while (true) {
                    if (specTries != 0) {
                        Exception ignored = specFailure;
                        specChars = ((String) spec).toCharArray();
                        break;
                    }
                    try {
                        specTries += 2;
                        specChars = (char[]) spec;
                    } catch (Exception castFailure) {
                        specFailure = castFailure;
                        continue;
                    }
                    break;
                }
                int length = specChars.length;
                for (int index = 0; index < length; index++) {
                    // At each 8-character boundary the four state words go through 48 mixing
                    // rounds keyed by keys[round % 4]. The states are never reset, so each block
                    // depends on all earlier blocks and the rewrite only works from the start of
                    // the spec.
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keys[round % 4] + round);
                            state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keys[round % 4] + round);
                            state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keys[round % 4] + round);
                            state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keys[round % 4] + round);
                        }
                    }
                    // Each character is XORed with 16 bits of one state: the high half of state0
                    // or state2, or the low half of state1 or state3, repeating every four
                    // positions. The char cast keeps only the low 16 bits.
                    switch (index % 8) {
                        case 0:
                            specChars[index] = (char) (state0 >> 16 ^ specChars[index]);
                            break;
                        case 1:
                            specChars[index] = (char) (state1 ^ specChars[index]);
                            break;
                        case 2:
                            specChars[index] = (char) (state2 >> 16 ^ specChars[index]);
                            break;
                        case 3:
                            specChars[index] = (char) (state3 ^ specChars[index]);
                            break;
                        case 4:
                            specChars[index] = (char) (state0 >> 16 ^ specChars[index]);
                            break;
                        case 5:
                            specChars[index] = (char) (state1 ^ specChars[index]);
                            break;
                        case 6:
                            specChars[index] = (char) (state2 >> 16 ^ specChars[index]);
                            break;
                        case 7:
                            specChars[index] = (char) (state3 ^ specChars[index]);
                            break;
                        default:
                            break;
                    }
                }
                // The rewritten spec has this layout: char 0 picks the lookup kind, char 1 holds
                // the class-name length L, then the name follows, then its length N at index L+2,
                // the method name at L+3, and the descriptor after it. With L=5 and N=3: class
                // 2-6, N at 7, name 8-10, descriptor from 11 onward.
                Class owner = Class.forName(new String(specChars, 2, specChars[1]));
                MethodHandle found;
                switch (specChars[0]) {
                    case '\u00b8':
                        found = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(specChars, specChars[1] + 3, specChars[specChars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(specChars, specChars[1] + specChars[specChars[1] + 2] + 3,
                                specChars.length - (specChars[1] + specChars[specChars[1] + 2] + 3)), a.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(specChars, specChars[1] + 3, specChars[specChars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(specChars, specChars[1] + specChars[specChars[1] + 2] + 3,
                                specChars.length - (specChars[1] + specChars[specChars[1] + 2] + 3)), a.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the type the caller asked for; an incompatible
                // type throws and is turned into BootstrapMethodError through the catch.
                handle = found.asType((MethodType) type);
            } catch (Exception caught) {
                failure = caught;
                continue;
            }
            // ConstantCallSite fixes the target permanently, so each site binds its target only
            // once.
            return new ConstantCallSite(handle);
        }
        Exception lastFailure = failure;
        throw new BootstrapMethodError();
    }

    /**
     * The unchecked cast lets the compiler infer RuntimeException for T, so any Throwable passes
     * through with its real type, and the declared return type allows call sites to write throw
     * rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Per-slot holder for a bound value or the LinkageError from binding it. The 69 cells are
     * shared by handle$0 (cell 1) and the site helpers; site$0 uses cell 0 and each site$N with N
     * of 1 or more uses cell N+1, up to 68.
     */
    private static final class Linkage$ {

        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<Linkage$>(69);

        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(
            int cell,
            Object value,
            LinkageError error
        ) {
            // compareAndSet lets only the first writer fill a cell. A thread that loses the race
            // gets the winner's holder from the read that follows, so all callers share one
            // result, and a stored error is never retried.
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same stored LinkageError on every call, so a cell that failed to bind fails
         * identically from then on.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * args is (lookup, name, type, spec), so args[2] is the requested MethodType. The result
         * must be a CallSite whose target type equals it exactly, because the helpers use
         * invokeExact.
         */
        static Object site(MethodHandle boot, Object... args) {
            try {
                Object ret = boot.invokeWithArguments(args);
                if (!(ret instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) ret).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return ret;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first. The
                // result is passed through an identity handle for the class in args[2], so a
                // mismatched value fails as BootstrapMethodError.
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class)
                throw new BootstrapMethodError();
                Object ret = boot.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(ret);
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the reflective exception is mapped
         * to its linkage counterpart, with IncompatibleClassChangeError as the default, and the
         * cause chain is kept.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError ret = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) ret = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) ret = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) ret = new NoSuchFieldError(e.getMessage());
            ret.initCause(e.getCause() == null ? e : e.getCause());
            return ret;
        }

        /**
         * Same unchecked rethrow as rethrow$, used so target exceptions leave the helpers
         * unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }

    }

    /**
     * Cell 0. It binds a (Object, Integer[])List target and serves the kind queries in the
     * constructor. The first call does the binding; a LinkageError is stored so later calls
     * rethrow it.
     */
    private static List site$0(Object p0, Integer[] p1) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static argument types and the cast to match type$1 exactly;
            // any difference throws WrongMethodTypeException.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 1. It resolves a static method of this class with type$0's shape, which matches op's
     * signature. A ReflectiveOperationException is converted by failure and stored permanently.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(a.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters returning Object, matching the bootstrap's (lookup, name, type, spec)
     * call.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shared by site$0, site$25 and site$40, which query a store with an Integer[] of kinds.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {Object.class, Integer[].class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 2. Turns the h_2 from site$2 into the f_2 store queried in the constructor.
     */
    private static f_2 site$1(Object p0) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            return (f_2) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(f_2.class, parameters);
    }

    /**
     * Cell 3. A no-argument target returning the h_2 that site$1 consumes.
     */
    private static h_2 site$2() {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {};
        return MethodType.methodType(h_2.class, parameters);
    }

    /**
     * Cell 4. Maps the int 1001 to the Integer placed in the constructor's query array.
     */
    private static Integer site$3(int p0) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Shared by every helper that turns an int kind or count into an Integer.
     */
    private static MethodType type$4() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 5. A three-argument query on an m store, called with a null middle argument for
     * configuration reads.
     */
    private static List site$4(Object p0, Object p1, Integer[] p2) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {Object.class, Object.class, Integer[].class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 6. Turns an h_2 into the m store used for configuration reads in the constructor.
     */
    private static m site$5(Object p0) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (m) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(m.class, parameters);
    }

    /**
     * Cell 7. Supplies the h_2 behind the constructor's configuration store.
     */
    private static h_2 site$6() {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 8. Gives the Integer for kind 1002 in the constructor's configuration query.
     */
    private static Integer site$7(int p0) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 9. Boxes enabled for the constructor's final log line.
     */
    private static Boolean site$8(boolean p0) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cell 10. Target type ()a; the static a() returns its result directly.
     */
    private static a site$9() {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (a) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {};
        return MethodType.methodType(a.class, parameters);
    }

    /**
     * Cell 11. Boxes enabled for the log line at the start of a(k).
     */
    private static Boolean site$10(boolean p0) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 12. Boxes enabled for the log line at the start of a(Document).
     */
    private static Boolean site$11(boolean p0) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 13. Maps an element's text to the String that a(Document) looks up in knownHashes.
     */
    private static String site$12(Object p0) {
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 14. Receives the DocumentBuilder and the InputStream and returns the parsed Document.
     */
    private static Document site$13(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage$.keep(14,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$10() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 15. Processes the enabled element's text before the two comparisons in a(InputStream).
     */
    private static String site$14(Object p0) {
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage$.keep(15,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 16. The first of the two boolean tests that decide enabled.
     */
    private static boolean site$15(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage$.keep(16,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$11() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 17. The second test, reached only when the first returns false.
     */
    private static boolean site$16(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage$.keep(17,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 18. Boxes the newly set enabled value for logging.
     */
    private static Boolean site$17(boolean p0) {
        Linkage$ linked = Linkage$.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage$.keep(18,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(18, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 19. Typed to return Object, so d() casts its result to byte[].
     */
    private static Object site$18(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage$.keep(19,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(19, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 20. The boolean step d() runs before fetching the signer.
     */
    private static boolean site$19(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage$.keep(20,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(20, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 21. Turns an h_2 into the g_2 passed to site$19.
     */
    private static g_2 site$20(Object p0) {
        Linkage$ linked = Linkage$.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage$.keep(21,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(21, null, error);
            }
        }
        try {
            return (g_2) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$13() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(g_2.class, parameters);
    }

    /**
     * Cell 22. Supplies the h_2 for site$20.
     */
    private static h_2 site$21() {
        Linkage$ linked = Linkage$.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage$.keep(22,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(22, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 23. A void target that receives the store and the signed record at the end of d().
     */
    private static void site$22(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage$.keep(23,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$14() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 24. Turns an h_2 into the f_2 store that d() writes to.
     */
    private static f_2 site$23(Object p0) {
        Linkage$ linked = Linkage$.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage$.keep(24,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(24, null, error);
            }
        }
        try {
            return (f_2) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 25. Supplies the h_2 for d()'s store.
     */
    private static h_2 site$24() {
        Linkage$ linked = Linkage$.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage$.keep(25,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(25, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 26. The query e() runs with kinds 1008 and 1000.
     */
    private static List site$25(Object p0, Integer[] p1) {
        Linkage$ linked = Linkage$.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage$.keep(26,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(26, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 27. Gives e() its f_2 store.
     */
    private static f_2 site$26(Object p0) {
        Linkage$ linked = Linkage$.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage$.keep(27,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(27, null, error);
            }
        }
        try {
            return (f_2) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 28. Supplies the h_2 behind e()'s store.
     */
    private static h_2 site$27() {
        Linkage$ linked = Linkage$.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage$.keep(28,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(28, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 29. Gives the Integer for kind 1008 in e().
     */
    private static Integer site$28(int p0) {
        Linkage$ linked = Linkage$.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage$.keep(29,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(29, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 30. Gives the Integer for kind 1000 in e(), the code d() stores.
     */
    private static Integer site$29(int p0) {
        Linkage$ linked = Linkage$.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage$.keep(30,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(30, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 31. Boxes the query count that e() logs.
     */
    private static Integer site$30(int p0) {
        Linkage$ linked = Linkage$.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage$.keep(31,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(31, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 32. The configuration query in f(); it has the same type as site$4 but a separate cell
     * and binding.
     */
    private static List site$31(Object p0, Object p1, Integer[] p2) {
        Linkage$ linked = Linkage$.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage$.keep(32,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(32, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 33. Gives f() its m store.
     */
    private static m site$32(Object p0) {
        Linkage$ linked = Linkage$.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage$.keep(33,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(33, null, error);
            }
        }
        try {
            return (m) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 34. Supplies the h_2 behind f()'s store.
     */
    private static h_2 site$33() {
        Linkage$ linked = Linkage$.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage$.keep(34,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(34, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 35. Gives the Integer for kind 1002 in f().
     */
    private static Integer site$34(int p0) {
        Linkage$ linked = Linkage$.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage$.keep(35,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(35, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 36. Turns config.b() into the long that f() divides by 1000.
     */
    private static long site$35(Object p0) {
        Linkage$ linked = Linkage$.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage$.keep(36,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(36, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$15() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Cell 37. The current time as a long that f() divides by 1000.
     */
    private static long site$36() {
        Linkage$ linked = Linkage$.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage$.keep(37,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(37, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$16() {
        Class<?>[] parameters = {};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Cell 38. Boxes f()'s result for logging.
     */
    private static Boolean site$37(boolean p0) {
        Linkage$ linked = Linkage$.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage$.keep(38,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(38, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 39. Boxes the elapsed seconds in f().
     */
    private static Long site$38(long p0) {
        Linkage$ linked = Linkage$.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage$.keep(39,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(39, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$17() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Cell 40. Boxes maxAgeSeconds in f().
     */
    private static Long site$39(long p0) {
        Linkage$ linked = Linkage$.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage$.keep(40,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(40, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 41. The kind-1001 query in g(), run against the same store that site$49 may later
     * update.
     */
    private static List site$40(Object p0, Integer[] p1) {
        Linkage$ linked = Linkage$.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage$.keep(41,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(41, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 42. Gives g() its f_2 store, which it keeps in tokenStore for reuse.
     */
    private static f_2 site$41(Object p0) {
        Linkage$ linked = Linkage$.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage$.keep(42,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(42, null, error);
            }
        }
        try {
            return (f_2) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 43. Supplies the h_2 for g()'s store.
     */
    private static h_2 site$42() {
        Linkage$ linked = Linkage$.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage$.keep(43,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(43, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 44. Gives the Integer for kind 1001 in g().
     */
    private static Integer site$43(int p0) {
        Linkage$ linked = Linkage$.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage$.keep(44,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(44, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 45. Turns the record's e() value into the long that g() divides by 1000.
     */
    private static long site$44(Object p0) {
        Linkage$ linked = Linkage$.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage$.keep(45,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(45, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 46. The current time for g(), bound separately from site$36.
     */
    private static long site$45() {
        Linkage$ linked = Linkage$.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage$.keep(46,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(46, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 47. Boxes g()'s staleness flag for logging.
     */
    private static Boolean site$46(boolean p0) {
        Linkage$ linked = Linkage$.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage$.keep(47,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(47, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 48. Boxes g()'s elapsed seconds.
     */
    private static Long site$47(long p0) {
        Linkage$ linked = Linkage$.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage$.keep(48,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(48, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 49. Boxes maxAgeSeconds in g().
     */
    private static Long site$48(long p0) {
        Linkage$ linked = Linkage$.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage$.keep(49,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(49, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 50. Runs on the store with kind 1001 when the token record is stale; g() ignores the
     * int it returns.
     */
    private static int site$49(Object p0, int p1) {
        Linkage$ linked = Linkage$.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage$.keep(50,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(50, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$18() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 51. The token lookup whose null or non-null result decides g()'s return value.
     */
    private static es.zensavia.transport.g.j site$50(Object p0, Object p1, Object p2) {
        Linkage$ linked = Linkage$.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage$.keep(51,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(51, null, error);
            }
        }
        try {
            return (es.zensavia.transport.g.j) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$19() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(es.zensavia.transport.g.j.class, parameters);
    }

    /**
     * Cell 52. Gives the m store for the token lookup.
     */
    private static m site$51(Object p0) {
        Linkage$ linked = Linkage$.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage$.keep(52,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(52, null, error);
            }
        }
        try {
            return (m) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 53. Supplies the h_2 behind the token lookup.
     */
    private static h_2 site$52() {
        Linkage$ linked = Linkage$.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage$.keep(53,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(53, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 54. Resolves a spec against a Class; f returns null when this yields null.
     */
    private static URL site$53(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage$.keep(54,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(54, null, error);
            }
        }
        try {
            return (URL) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$20() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(URL.class, parameters);
    }

    /**
     * Cell 55. Turns the builder into the String given to new URL in f.
     */
    private static String site$54(Object p0) {
        Linkage$ linked = Linkage$.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage$.keep(55,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 56. Appends the resource's string form after the prefix.
     */
    private static StringBuilder site$55(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage$.keep(56,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(56, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$21() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 57. Appends the prefix to the empty StringBuilder.
     */
    private static StringBuilder site$56(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage$.keep(57,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 58. Gives the resource's string form used in the rebuilt URL.
     */
    private static String site$57(Object p0) {
        Linkage$ linked = Linkage$.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage$.keep(58,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 59. The read in m() whose null result triggers the first-time set.
     */
    private static String site$58(Object p0) {
        Linkage$ linked = Linkage$.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage$.keep(59,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 60. Sets the keyed value in m() when it is absent; its result is not used.
     */
    private static String site$59(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage$.keep(60,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$22() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 61. The two-argument test in m() that decides whether the value is replaced.
     */
    private static boolean site$60(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage$.keep(61,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(61, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 62. Reads the value that site$60 tests.
     */
    private static String site$61(Object p0) {
        Linkage$ linked = Linkage$.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage$.keep(62,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 63. Stores the rebuilt value in m().
     */
    private static String site$62(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage$.keep(63,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 64. Turns the builder from m() into the String passed to site$62.
     */
    private static String site$63(Object p0) {
        Linkage$ linked = Linkage$.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage$.keep(64,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 65. Appends the last part in m()'s builder chain.
     */
    private static StringBuilder site$64(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage$.keep(65,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(65, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 66. Appends the middle part in m()'s builder chain.
     */
    private static StringBuilder site$65(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage$.keep(66,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(66, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 67. Starts m()'s builder chain with the current value.
     */
    private static StringBuilder site$66(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage$.keep(67,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(67, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 68, the last of the 69 cells. Reads the current value that m() extends; any new helper
     * would need the array enlarged first.
     */
    private static String site$67(Object p0) {
        Linkage$ linked = Linkage$.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage$.keep(68,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(68, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

}
