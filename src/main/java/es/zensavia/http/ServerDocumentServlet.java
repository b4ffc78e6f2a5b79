/*
 * Answers HTTP requests for stored transport documents. service picks a route from the path info
 * and does one of three things: it lists documents as an XML map of download locations, renders a
 * count into an HTML page, or streams a single document found by numeric id or by key. Streaming
 * can also sign a receipt with GostCrypto, hand it to DocumentStorage and set the document's
 * status to 2, and for some HTTP methods it calls DocumentStore.a with the id. Many steps go
 * through linkedCallN helpers, each of which links a call site on first use through bootstrap and
 * keeps that site, or the linking error, in its own Linkage cell. Stores, configuration and signer
 * are fetched from singletons on every call, so the servlet holds no request state of its own.
 */
package es.zensavia.http;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.DocumentStorage;
import es.zensavia.transport.DocumentStore;
import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.g.j;
import es.zensavia.transport.i_2;
import es.zensavia.transport.util.c;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.GostCrypto;
import ru.branora.crypto.g;

/**
 * Overrides service rather than doGet or doPost, so every HTTP method reaches the same path
 * dispatch. The method name only matters later, in the streaming handler. The only static state is
 * the logger and the Linkage cache, so concurrent requests share nothing else held by this class.
 */
public class ServerDocumentServlet extends HttpServlet {
    private static final Logger LOG = LoggerFactory.getLogger(ServerDocumentServlet.class);

    /**
     * Tests pathInfo against each route in turn, and the first match wins. A new route must
     * therefore be placed before any broader test that would also accept its paths. The optional
     * receive step at the top runs on the request thread before dispatch, and any exception it
     * throws aborts the request.
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String pathInfo = req.getPathInfo();
        // Read once and passed to the streaming handler, where it decides whether content is sent,
        // whether the status changes and whether the document is passed to dao.a afterwards.
        String method = req.getMethod();
        // The receive step needs both the boolean setting (false when unset) and the linkedCall0
        // test of a value from H against a request parameter. Because && short-circuits, the
        // parameter is never read while the setting is off.
        if (TransportConfig.getInstance().getBoolean(WaybillActServlet$ClientDocumentServlet$1.H(""), false) && linkedCall0(WaybillActServlet$ClientDocumentServlet$1.H(""), req.getParameter(WaybillActServlet$ClientDocumentServlet$1.H("")))) {
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
            // A fresh task is created per request and receive runs synchronously, so the response
            // waits until it returns.
            es.zensavia.transport.h.DocumentReceiveTask Init = new es.zensavia.transport.h.DocumentReceiveTask();
            Init.receive();
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
        }
        // getPathInfo returns null when the request targets the servlet mapping itself. That case
        // and both the linkedCall1 and linkedCall2 path tests lead to a listing.
        if (pathInfo == null || linkedCall1(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H("")) || linkedCall2(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            String clientId = req.getParameter(WaybillActServlet$ClientDocumentServlet$1.H(""));
            // When the first parameter is present, another parameter goes into the requestByMd5
            // slot with mode 2, so every entry also carries client id and document type. Otherwise
            // the four-argument overload lists everything in mode 1.
            if (clientId != null) {
                LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                a(req, null, req.getParameter(WaybillActServlet$ClientDocumentServlet$1.H("")), resp, 2);
            } else {
                LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                a(req, null, null, resp);
            }
        }
        else if (linkedCall3(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
            // The four boxed values made from 0, 8, 2 and 12 form the same status set that the
            // listing uses when filtering by kpp and inn. DocumentStore.d reduces it to one int,
            // which is rendered into the page.
            int operation = AppContext.getInstance().getDocumentStore().d(new Integer[]{linkedCall4(0), linkedCall5(8), linkedCall6(2), linkedCall7(12)});
            // c.a fills a template with the count after linkedCall8 has turned it into text.
            String html = c.a(WaybillActServlet$ClientDocumentServlet$1.H(""), linkedCall8(operation));
            // linkedCall9 is applied to the response before getWriter is taken. linkedCall10 and
            // then linkedCall11 act on the writer in that order, so the page text is handed over
            // before the final writer step.
            linkedCall9(resp);
            PrintWriter writer = resp.getWriter();
            linkedCall10(writer, html);
            linkedCall11(writer);

        } else if (linkedCall12(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {

            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));

            // Key route: the text after the last separator of the path is passed as requestByMd5
            // to the mode 1 listing. The listing then holds only what DocumentStore.b returns for
            // that key.
            a(req, null, StringUtils.substringAfterLast(req.getPathInfo(), WaybillActServlet$ClientDocumentServlet$1.H("")), resp);
        } else if (linkedCall13(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {

            // Id route: the last path segment is the document id. linkedCall15 converts it to
            // long, linkedCall14 boxes it and linkedCall16 unboxes it again for DocumentStore.c.
            // Whatever the conversion throws on non-numeric text leaves service uncaught.
            String parameter = StringUtils.substringAfterLast(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""));
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), parameter);
            Long aLong = linkedCall14(linkedCall15(parameter));

            // A missing document arrives as null, and the streaming handler answers it with 404.
            j document = AppContext.getInstance().getDocumentStore().c(linkedCall16(aLong));
            a(document, method, resp);

        } else if (linkedCall17(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {

            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
            // Passes the last segment as requestById in mode 2. The listing therefore calls
            // DocumentStore.b with that id and an empty status array, and each entry includes
            // client id and type.
            a(req, StringUtils.substringAfterLast(req.getPathInfo(), WaybillActServlet$ClientDocumentServlet$1.H("")), null, resp, 2);
        } else if (linkedCall18(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            // removeEnd first strips a suffix and changes nothing when the path does not end with
            // it. The text after the last separator then becomes the lookup key. The second
            // argument to DocumentStore.a is a value from H, unlike the trimmed route below, where
            // it is a path segment.
            String parameter = StringUtils.substringAfterLast(StringUtils.removeEnd(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H("")), WaybillActServlet$ClientDocumentServlet$1.H(""));
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), parameter);
            DocumentStore dao = AppContext.getInstance().getDocumentStore();
            j document = dao.a(parameter, WaybillActServlet$ClientDocumentServlet$1.H(""));

            a(document, method, resp);

        } else if (linkedCall19(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            // Key plus id route: the segment before the last separator is the key and the last
            // segment is the id. The document found by id is kept only if linkedCall23 accepts the
            // key against its f() value. An id paired with a non-matching key is therefore
            // answered exactly like a missing document.
            String parameter = StringUtils.substringAfterLast(StringUtils.substringBeforeLast(pathInfo,
                    WaybillActServlet$ClientDocumentServlet$1.H("")), WaybillActServlet$ClientDocumentServlet$1.H(""));
            String sign = StringUtils.substringAfterLast(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""));
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), parameter, sign);
            Long aLong = linkedCall20(linkedCall21(sign));

            j document = AppContext.getInstance().getDocumentStore().c(linkedCall22(aLong));
            if (document != null && !linkedCall23(parameter, document.f())) {
                document = null;
            }
            a(document, method, resp);

        } else if (linkedCall24(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            // Splits the path the same way as the previous route, after trimming a suffix, and
            // both segments go to DocumentStore.a. The call takes them as (sign, parameter), the
            // reverse of their order in the path.
            String trimmed = StringUtils.removeEnd(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""));
            String sign = StringUtils.substringAfterLast(trimmed, WaybillActServlet$ClientDocumentServlet$1.H(""));
            String parameter = StringUtils.substringAfterLast(
                    StringUtils.substringBeforeLast(trimmed, WaybillActServlet$ClientDocumentServlet$1.H("")),
                    WaybillActServlet$ClientDocumentServlet$1.H(""));
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), parameter, sign);
            DocumentStore dao = AppContext.getInstance().getDocumentStore();
            j document = dao.a(sign, parameter);
            a(document, method, resp);
        } else {
            // Unmatched paths are only logged. No status or body is written here, so the reply is
            // whatever the container sends for an untouched response.
            LOG.warn(linkedCall25(linkedCall26(new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), pathInfo)));
        }

        // Runs after every branch, including the unmatched one, but not when a handler throws.
        LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
    }

    /**
     * Delegates with mode 1, in which entries carry only the schema name.
     */
    private void a(HttpServletRequest req, String requestById, String requestByMd5, HttpServletResponse resp) throws ServletException, IOException {
        a(req, null, requestByMd5, resp, 1);
    }

    /**
     * Builds the XML listing. The source of documents is chosen by priority: kpp and inn together
     * first, then requestByMd5, then requestById, then an unfiltered call with null. Each of two
     * optional sorts applies when the path ends with its own suffix, and each entry maps a
     * download location to its parameters.
     */
    private void a(HttpServletRequest req, String requestById, String requestByMd5, HttpServletResponse resp,
                   int status)
            throws ServletException, IOException {
        LOG.debug(WaybillServlet$AbstractWaybillServlet.m(""), requestById);

        String pathInfo = req.getPathInfo();

        String kpp = req.getParameter(WaybillServlet$AbstractWaybillServlet.m(""));
        String inn = req.getParameter(WaybillServlet$AbstractWaybillServlet.m(""));
        List<j> documents;
        // Both parameters must be present. With only one of them, the request falls through to the
        // key and id lookups.
        if (kpp != null && inn != null) {
            // The status filter for the kpp and inn lookup is the same set the count route builds.
            Integer[] allowedStatus = new Integer[]{linkedCall27(0), linkedCall28(8), linkedCall29(2), linkedCall30(12)};
            documents = AppContext.getInstance().getDocumentStore().a(kpp, inn, allowedStatus);
        } else {
            // Only the kpp and inn lookup passes a status filter. The key and id lookups pass an
            // empty Integer array, and when neither is given, b is still called, with null.
            documents = ((requestByMd5 != null) ? (AppContext.getInstance().getDocumentStore().b(requestByMd5)) : ((requestById != null) ?
                    (AppContext.getInstance().getDocumentStore().b(requestById, new Integer[0])) :
                    (AppContext.getInstance().getDocumentStore().b(null, new Integer[0]))));

        }


        // Each sort applies only when the path ends with its own suffix. If both match, the d()
        // sort runs second, so d() becomes the primary order.
        if (StringUtils.endsWith(pathInfo, WaybillServlet$AbstractWaybillServlet.m(""))) {
            linkedCall31(documents, new Comparator<j>() {
                @Override
                public int compare(j o1, j o2) {
                    // Sorts ascending by c(), the same long that the loop below uses as the id in
                    // each location.
                    return (o1 != null && o2 != null) ? Long.compare(o1.c(), o2.c()) : 1;
                }
            });
        }
        if (StringUtils.endsWith(pathInfo, WaybillServlet$AbstractWaybillServlet.m(""))) {
            linkedCall32(documents, new Comparator<j>() {
                @Override
                public int compare(j o1, j o2) {
                    // Sorts ascending by d(), the same int that the loop and the streaming handler
                    // compare against 1002 and 2.
                    return (o1 != null && o2 != null) ? Integer.compare(o1.d(), o2.d()) : 1;
                }
            });
        }

        // LinkedHashMap keeps the entries in the order of the list, sorted or not, so the XML
        // follows that order. A repeated location would replace the earlier entry in its original
        // position.
        Map<String, Map<String, String>> result = new LinkedHashMap<>();

        // Host and port come from the request, so each location points back at whatever name and
        // port the client used.
        String serverName = req.getServerName();
        String serverPort = linkedCall33(req.getServerPort());
        for (j document : documents) {
            // Documents whose d() is 1002 are left out here, and the streaming handler answers
            // them with 404, so a listed location never leads to such a document.
            if (document.d() == 1002) {
                continue;
            }
            String schemaName = document.e();
            String md5 = document.f();
            long id = document.c();
            String clientId = document.b();
            String documentType = document.a();
            // Builds the path from md5, a separator and the id through chained builder steps,
            // innermost first. linkedCall37 gets md5, linkedCall36 gets the separator,
            // linkedCall35 gets the primitive id, and linkedCall34 turns the builder into a
            // String.
            String path = linkedCall34(linkedCall35(linkedCall36(linkedCall37(new StringBuilder(), md5),
                    WaybillServlet$AbstractWaybillServlet.m("")), id));
            // linkedCall38 formats a pattern with server name, port and path into the absolute
            // location that becomes the map key.
            String location = linkedCall38(WaybillServlet$AbstractWaybillServlet.m(""),
                    new Object[]{serverName, serverPort, path});
            Map<String, String> parameters = new HashMap<>();
            // The schema name is added in both modes, but only when it holds non-whitespace text.
            if (!StringUtils.isBlank(schemaName)) {
                parameters.put(WaybillServlet$AbstractWaybillServlet.m(""), schemaName);
            }
            // Client id and document type are added only in mode 2 and only when not blank, so an
            // entry may end up with an empty parameter map.
            if (status == 2) {
                if (StringUtils.isNotBlank(clientId)) {
                    parameters.put(WaybillServlet$AbstractWaybillServlet.m(""), clientId);

                }
                if (StringUtils.isNotBlank(documentType)) {
                    parameters.put(WaybillServlet$AbstractWaybillServlet.m(""), documentType);
                }
            }
            result.put(location, parameters);
        }
        String xml;
        try {
            // The response is prepared and written only after c.a has produced the whole XML. A
            // serialization failure therefore leaves the response unwritten, and the catch can
            // still set status 500.
            xml = c.a(result, true);
            linkedCall39(resp);
            PrintWriter writer = resp.getWriter();
            linkedCall40(writer, xml);
            linkedCall41(writer);
        } catch (ParserConfigurationException | TransformerException e) {
            LOG.error(WaybillServlet$AbstractWaybillServlet.m(""), e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            PrintWriter writer = resp.getWriter();
            linkedCall42(writer, WaybillServlet$AbstractWaybillServlet.m(""));
        }

    }

    /**
     * Streams one document and applies its side effects. A null document or one with status 1002
     * gets 404. Otherwise a header is set to the file name. For methods accepted by linkedCall44
     * or linkedCall45, the content is copied from the store, a signed receipt may be recorded and
     * status 2 is stored. For methods accepted by linkedCall51 or linkedCall52, dao.a is then
     * called with the document id.
     */
    private void a(j document, String method, HttpServletResponse resp)
            throws IOException {
        DocumentStore dao = AppContext.getInstance().getDocumentStore();
        if (document != null && document.d() != 1002) {
            // linkedCall43 acts on the response before the header is set and before the output
            // stream is taken.
            linkedCall43(resp);

            // setHeader gets an empty value instead of null when the document has no e() value.
            String fileName = document.e();
            if (fileName == null) {
                fileName = "";
            }
            resp.setHeader(WaybillActServlet$ClientDocumentServlet$1.H(""), fileName);
            // The output stream is taken for every method, even when no content will be written to
            // it.
            ServletOutputStream output = resp.getOutputStream();
            // Only methods accepted by these two tests receive content and trigger signing and the
            // status change.
            if (linkedCall44(method, WaybillActServlet$ClientDocumentServlet$1.H("")) || linkedCall45(method, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
                try {
                    // Content is copied from the store straight into the response stream. An
                    // SQLException becomes IllegalStateException, and by then part of the body may
                    // already have been written.
                    dao.b(document.c(), output);
                } catch (SQLException e) {
                    LOG.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
                    throw new IllegalStateException(e);
                }
                // linkedCall46 is applied to the output stream once the copy is done, before any
                // signing work starts.
                linkedCall46(output);

                // Signing needs the boolean setting (true when unset) and a true result from
                // es.zensavia.transport.j.a().b for the document's f() value.
                boolean isSign = TransportConfig.getInstance().getBoolean(WaybillActServlet$ClientDocumentServlet$1.H(""), true) && es.zensavia.transport.j.a().b(document.f());
                if (isSign) {
                    // Leaving this block early skips setting status 2 below
                    signing:
                    {
                        try {
                            // The status comes from the loaded document. A document already at 2
                            // leaves the block at once, so no second receipt is produced for it.
                            int status = document.d();
                            String md5 = document.f();
                            String numberId = document.b();
                            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), md5, numberId,
                                    linkedCall47(status));
                            if (status == 2) {
                                break signing;
                            }
                            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), md5, numberId);
                            // SimpleDateFormat keeps mutable state, so a new instance per call
                            // avoids sharing one across request threads.
                            SimpleDateFormat fSdf = (new SimpleDateFormat(WaybillActServlet$ClientDocumentServlet$1.H("")));
                            Date now = (new Date());
                            String date = linkedCall48(fSdf, now);
                            // The receipt text fills a pattern with numberId and the formatted
                            // current time, so each download produces different bytes to sign.
                            String format = linkedCall50(WaybillActServlet$ClientDocumentServlet$1.H(""), new Object[]{numberId, date});
                            // linkedCall49 gets the text and UTF_8. Its Object result is cast to
                            // byte[], so any other return type fails here with ClassCastException.
                            byte[] document2Sign = (byte[]) linkedCall49(format, StandardCharsets.UTF_8);
                            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), format);
                            // c.a() with no arguments supplies the algorithm name that is logged
                            // and then sent along with the signature.
                            String algo = c.a();
                            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                            GostCrypto signer = GostCrypto.getInstance();
                            // The guard keeps the String decoding off the path when debug is off.
                            // The charset name comes from H, and an unsupported one would throw
                            // UnsupportedEncodingException, an IOException caught below.
                            if (LOG.isDebugEnabled()) {
                                LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), md5, algo,
                                        new String(document2Sign, WaybillActServlet$ClientDocumentServlet$1.H("")));
                            }
                            // The signer returns a g object, and its b() bytes are the signature
                            // that is passed on.
                            g signature = signer.a(document2Sign);
                            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                            byte[] bytes2Send = signature.b();
                            // The signer identity comes from i_2.ax.a(). The receipt bytes,
                            // algorithm name, identity and signature all go to DocumentStorage.a
                            // in a single call.
                            String signatureUser = i_2.ax.a();
                            DocumentStorage sender = AppContext.getInstance().getDocumentStorage();
                            sender.a(document2Sign, algo, signatureUser,
                                    bytes2Send);
                            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                        } catch (IOException | GeneralSecurityException e) {
                            LOG.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
                            throw new IllegalStateException(e);
                        }
                        // Reached only when signing completes; it writes status 2 through a fresh
                        // lookup of the store.
                        AppContext.getInstance().getDocumentStore().a(document.c(), 2);
                    }
                }
                // Runs whether or not signing happened: any document whose loaded status was not 2
                // is set to 2.
                if (document.d() != 2) {
                    LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    dao.a(document.c(), 2);
                }

            }
            // This test is independent of the content branch, so a method accepted by both sets
            // would get the content first and then the dao.a(id) call.
            if (linkedCall51(method, WaybillActServlet$ClientDocumentServlet$1.H("")) || linkedCall52(method, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
                dao.a(document.c());
            }
        } else {
            // Also covers documents with status 1002, so they answer exactly like missing ones.
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }

    }

    // Decodes the call-site descriptor passed in as the last argument and links the call site to the named method
    private static Object bootstrap(final Object x, final Object str2, final Object x2, final Object args) {
        // handle stays null until a target has been found and adapted, and only that adapted
        // handle reaches the ConstantCallSite.
        MethodHandle handle = null, target = null;
        boolean done = false;
        // The body runs only once. On any exception, continue returns to the top, where done is
        // already true, so the method throws BootstrapMethodError without the original exception.
        do {
            if (done) {
                throw new BootstrapMethodError();
            }
            done = true;
            try {
                // The name argument supplies the key: its first eight chars are packed in pairs
                // into four ints, with the odd-indexed char in the high 16 bits. A shorter name
                // throws inside the try and so ends in BootstrapMethodError.
                final char[] chars = (str2 instanceof char[]) ? (char[]) str2 : ((String) str2).toCharArray();
                final int[] keys = {
                        chars[1] << 16 | chars[0],
                        chars[3] << 16 | chars[2],
                        chars[5] << 16 | chars[4],
                        chars[7] << 16 | chars[6]
                };
                // The descriptor is transformed in a char array. A String argument is copied by
                // toCharArray, so only a char[] argument is changed in place.
                final char[] chars2 = (args instanceof char[]) ? (char[]) args : ((String) args).toCharArray();
                final int keyLen = keys.length;
                final int length = chars2.length;
                // Four running accumulators span the whole descriptor and are never reset between
                // blocks, so each block's values depend on all earlier blocks.
                int c = 0, key = 0, c2 = 0, key2 = 0;
                for (int i = 0; i < length; i++) {
                    // At the start of every eight-char block, the accumulators are stirred through
                    // 48 rounds that use the four key ints in turn. For example, round 5 adds
                    // keys[1] + 5, since 5 % 4 is 1. All the int arithmetic wraps on overflow.
                    if (i % 8 == 0) {
                        for (int i2 = 0; i2 <= 47; i2++) {
                            key += c + ((c << 6) ^ (c >> 8)) + (keys[i2 % keyLen] + i2);
                            c += key + ((key << 6) ^ (key >> 8)) + (keys[i2 % keyLen] + i2);
                            key2 += c2 + ((c2 << 6) ^ (c2 >> 8)) + (keys[i2 % keyLen] + i2);
                            c2 += key2 + ((key2 << 6) ^ (key2 >> 8)) + (keys[i2 % keyLen] + i2);
                        }
                    }
                    // Each char in a block is XORed with one accumulator. Positions 0 and 4 use
                    // the high 16 bits of c, and 2 and 6 use those of c2. Positions 1 and 5 use
                    // key, and 3 and 7 use key2, whose low 16 bits survive the char cast.
                    switch (i % 8) {
                        case 0:
                            chars2[i] = (char) ((c >> 16) ^ chars2[i]);
                            break;
                        case 1:
                            chars2[i] = (char) (key ^ chars2[i]);
                            break;
                        case 2:
                            chars2[i] = (char) ((c2 >> 16) ^ chars2[i]);
                            break;
                        case 3:
                            chars2[i] = (char) (key2 ^ chars2[i]);
                            break;
                        case 4:
                            chars2[i] = (char) ((c >> 16) ^ chars2[i]);
                            break;
                        case 5:
                            chars2[i] = (char) (key ^ chars2[i]);
                            break;
                        case 6:
                            chars2[i] = (char) ((c2 >> 16) ^ chars2[i]);
                            break;
                        case 7:
                            chars2[i] = (char) (key2 ^ chars2[i]);
                            break;
                        default:
                            break;
                    }
                }
                // Layout after the transform: char 0 selects the lookup kind and char 1 is the
                // class-name length n, with the name starting at index 2. Char n+2 is the
                // method-name length m, the method name starts at n+3, and everything from n+m+3
                // on is the method descriptor. For n = 3 and m = 2, the method name sits at 6 and
                // 7, and the descriptor starts at 8 and runs for length minus 8 chars.
                String className = new String(chars2, 2, chars2[1]);
                char commandId = chars2[0];
                // Class.forName resolves with this class's defining loader. A class that cannot be
                // found throws and so ends in BootstrapMethodError.
                Class<?> clazz = Class.forName(className);
                // The value 184 selects findStatic. Any other value selects findVirtual, whose
                // handle takes the receiver as its first argument.
                switch (commandId) {
                    // Both branches parse the descriptor with this class's loader, so every type
                    // named in it must be visible to that loader.
                    case 184:
                        target = ((MethodHandles.Lookup) x).findStatic(clazz,
                                new String(chars2, chars2[1] + 3, chars2[chars2[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars2, chars2[1] + chars2[chars2[1] + 2] + 3,
                                        chars2.length - (chars2[1] + chars2[chars2[1] + 2] + 3)),
                                        ServerDocumentServlet.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) x).findVirtual(clazz,
                                new String(chars2, chars2[1] + 3, chars2[chars2[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars2, chars2[1] + chars2[chars2[1] + 2] + 3,
                                        chars2.length - (chars2[1] + chars2[chars2[1] + 2] + 3)),
                                        ServerDocumentServlet.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the call-site type, boxing, unboxing or
                // casting as needed, so the caller's invokeExact with that exact type matches. An
                // impossible conversion throws and ends in BootstrapMethodError.
                handle = target.asType((MethodType) x2);
            } catch (Exception e) {
                continue;
            }
            // A ConstantCallSite never changes its target, so the link made on first use lasts as
            // long as the class.
            CallSite callSite = new ConstantCallSite(handle);
            return callSite;
        } while (true);
    }

    /**
     * Links on first use and keeps the result in cell 0. Linkage.site runs the bootstrap handle
     * with a lookup of this class, a name, methodType1 and a descriptor. A LinkageError is cached
     * instead, and every later call rethrows it without retrying. The target is then called with
     * invokeExact, whose static signature must equal methodType1 exactly. Used by service for the
     * receive-step test.
     */
    private static boolean linkedCall0(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(0);
        // Two threads may both link while the cell is empty. keep stores only the first result,
        // and both threads then use that one.
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(0, null, er);
            }
        }
        try {
            // Any Throwable from the target is rethrown unchanged through Linkage.pass, including
            // checked exceptions this method does not declare.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cached in cell 1 and shared by every linkedCall method: a static method of this class found
     * by lookup with methodType0. A ReflectiveOperationException is turned into a LinkageError by
     * Linkage.failure and cached, so every later linking attempt fails the same way.
     */
    private static MethodHandle bootstrapHandle0() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ServerDocumentServlet.class, "", methodType0()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError er) {
                linkage = Linkage.keep(1, null, er);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * The four-Object, Object-returning shape matches bootstrap's declaration, and findStatic
     * requires the found method to have exactly this type.
     */
    private static MethodType methodType0() {
        final Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The return and parameter types must equal the static types at each caller's invokeExact,
     * boolean and two Objects, or the call throws WrongMethodTypeException. Linkage.site also
     * compares the linked target against this same type.
     */
    private static MethodType methodType1() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 2, with the boolean two-Object shape; service's second test for the listing route.
     */
    private static boolean linkedCall1(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(2, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 3; the third listing-route test, reached only when pathInfo is non-null and linkedCall1
     * returned false.
     */
    private static boolean linkedCall2(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(3, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 4; the test that selects the count route in service.
     */
    private static boolean linkedCall3(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(4, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 5, int to Integer (methodType2); gives the first value of the count route's status set,
     * made from 0.
     */
    private static Integer linkedCall4(final int o1) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType2(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(5, null, er);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * The caller passes a primitive int and casts the result to Integer, which matches this shape
     * exactly.
     */
    private static MethodType methodType2() {
        final Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 6, with the same shape; gives the status value made from 8.
     */
    private static Integer linkedCall5(final int o1) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType2(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(6, null, er);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 7; gives the status value made from 2.
     */
    private static Integer linkedCall6(final int o1) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType2(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(7, null, er);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 8; gives the value made from 12, the last of the four.
     */
    private static Integer linkedCall7(final int o1) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType2(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(8, null, er);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 9, int to String (methodType3); turns the count into text before it is placed in the
     * HTML template.
     */
    private static String linkedCall8(final int o1) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType3(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(9, null, er);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * linkedCall33 also uses this shape for the server port, so both int-to-String sites share one
     * type.
     */
    private static MethodType methodType3() {
        final Class<?>[] parameters = {int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 10, void with one Object (methodType4); applied to the response in the count route
     * before its writer is taken.
     */
    private static void linkedCall9(final Object o1) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType4(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(10, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * A void return matches these calls because invokeExact is used as a statement, which gives
     * the call site a void result type.
     */
    private static MethodType methodType4() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 11, void with two Objects (methodType5); hands the count page text to the writer.
     */
    private static void linkedCall10(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType5(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(11, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * The void two-Object shape is also used by both list sorts and by the writer steps in the
     * listing.
     */
    private static MethodType methodType5() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 12; the final writer step of the count route.
     */
    private static void linkedCall11(final Object o1) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType4(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(12, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 13; selects the key route that passes the last segment as requestByMd5.
     */
    private static boolean linkedCall12(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(13, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 14; selects the numeric id route.
     */
    private static boolean linkedCall13(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(14, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 15, long to Long (methodType6); boxes the parsed id in the id route.
     */
    private static Long linkedCall14(final long o1) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType6(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(15, null, er);
            }
        }
        try {
            return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Takes a primitive long, so callers must pass a long and not a Long for invokeExact to match.
     */
    private static MethodType methodType6() {
        final Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Cell 16, Object to long (methodType7); turns the id route's path segment into a long.
     */
    private static long linkedCall15(final Object o1) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType7(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(16, null, er);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Object in, primitive long out; this shape serves both the text-to-number steps and the
     * Long-to-long unboxing steps.
     */
    private static MethodType methodType7() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Cell 17; turns the boxed id back into the long that DocumentStore.c takes.
     */
    private static long linkedCall16(final Object o1) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType7(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(17, null, er);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 18; selects the route that passes the last segment as requestById in mode 2.
     */
    private static boolean linkedCall17(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(18, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 19; selects the route that looks up a document through DocumentStore.a by a key and a
     * value from H.
     */
    private static boolean linkedCall18(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(19, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 20; selects the key plus id route, whose key must also be accepted by linkedCall23.
     */
    private static boolean linkedCall19(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(20, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 21; boxes the id of the key plus id route.
     */
    private static Long linkedCall20(final long o1) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType6(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(21, null, er);
            }
        }
        try {
            return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 22; turns that route's last segment into a long.
     */
    private static long linkedCall21(final Object o1) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType7(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(22, null, er);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 23; unboxes that id for DocumentStore.c.
     */
    private static long linkedCall22(final Object o1) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType7(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(23, null, er);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 24; compares the key segment with the document's f() value, and a false result turns
     * the found document into a 404.
     */
    private static boolean linkedCall23(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(24, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 25; selects the route that trims a suffix and passes both segments to DocumentStore.a.
     */
    private static boolean linkedCall24(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(25, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 26, Object to String (methodType8); turns the builder holding the warning text and path
     * into the logged message.
     */
    private static String linkedCall25(final Object o1) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType8(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(26, null, er);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * linkedCall34 shares this shape, using it to turn the location path builder into a String.
     */
    private static MethodType methodType8() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 27, two Objects to StringBuilder (methodType9); given the builder and pathInfo for the
     * unmatched-route warning, and its result goes to linkedCall25.
     */
    private static StringBuilder linkedCall26(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType9(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(27, null, er);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * linkedCall36 and linkedCall37 reuse this builder-returning shape, so the location path steps
     * chain the same way as the warning.
     */
    private static MethodType methodType9() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 28; the first status value, made from 0, for the kpp and inn filter. Cells 28 to 31
     * build the same set as cells 5 to 8 but are linked separately, since each call site owns its
     * own cell.
     */
    private static Integer linkedCall27(final int o1) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType2(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(28, null, er);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 29; the status value made from 8.
     */
    private static Integer linkedCall28(final int o1) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType2(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(29, null, er);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 30; the status value made from 2.
     */
    private static Integer linkedCall29(final int o1) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType2(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(30, null, er);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 31; the status value made from 12.
     */
    private static Integer linkedCall30(final int o1) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType2(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(31, null, er);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 32, void with two Objects; given the document list and the c() comparator, and reached
     * only for one path suffix.
     */
    private static void linkedCall31(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType5(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(32, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 33, with the same shape; given the list and the d() comparator, and runs after cell
     * 32's call when both suffix tests pass.
     */
    private static void linkedCall32(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType5(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(33, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 34, int to String; converts the server port once, before the loop, for every location.
     */
    private static String linkedCall33(final int o1) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType3(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(34, null, er);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 35; the last step of the location path chain, turning the builder into the path String.
     */
    private static String linkedCall34(final Object o1) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType8(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(35, null, er);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 36, Object and long to StringBuilder (methodType10); takes the builder and the
     * primitive id, so the id is never boxed here.
     */
    private static StringBuilder linkedCall35(final Object o1, final long o2) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType10(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(36, null, er);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * The long parameter must stay primitive to match the long id passed by the caller.
     */
    private static MethodType methodType10() {
        final Class<?>[] parameters = {Object.class, long.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 37; given the builder that already holds md5, plus a separator string.
     */
    private static StringBuilder linkedCall36(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType9(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(37, null, er);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 38; the first step of the chain, given a new StringBuilder and the document's md5.
     */
    private static StringBuilder linkedCall37(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType9(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(38, null, er);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 39, Object and Object[] to String (methodType11); given a pattern plus server name,
     * port and path, it returns the location used as a map key.
     */
    private static String linkedCall38(final Object o1, final Object[] o2) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType11(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(39, null, er);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * The array parameter is Object[], so callers pass an explicit new Object[] rather than
     * varargs. linkedCall50 shares this shape.
     */
    private static MethodType methodType11() {
        final Class<?>[] parameters = {Object.class, Object[].class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 40; applied to the response after the XML is built and before its writer is taken.
     */
    private static void linkedCall39(final Object o1) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType4(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(40, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 41; hands the XML to the writer.
     */
    private static void linkedCall40(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType5(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(41, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 42; the final writer step of a successful listing.
     */
    private static void linkedCall41(final Object o1) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType4(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(42, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 43; hands the fixed error message to the writer after status 500 is set.
     */
    private static void linkedCall42(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType5(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(43, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 44; applied to the response at the start of streaming, before the header is set.
     */
    private static void linkedCall43(final Object o1) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType4(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(44, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 45; the first HTTP method test that enables content, signing and the status change.
     */
    private static boolean linkedCall44(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(45, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 46; the second such test, checked only when cell 45's test returned false.
     */
    private static boolean linkedCall45(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(46, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 47; applied to the output stream after the content copy.
     */
    private static void linkedCall46(final Object o1) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType4(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(47, null, er);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 48; boxes the status so it can be passed to the logger's varargs.
     */
    private static Integer linkedCall47(final int o1) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType2(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(48, null, er);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(o1);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 49, two Objects to String (methodType12); given the date format and the current Date,
     * it returns the date text placed in the receipt.
     */
    private static String linkedCall48(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType12(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(49, null, er);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Same parameters as methodType1 but with a String result; a separate type keeps each caller's
     * invokeExact exact.
     */
    private static MethodType methodType12() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 50, two Objects to Object (methodType13); given the receipt text and UTF_8, and the
     * caller casts the result to byte[].
     */
    private static Object linkedCall49(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType13(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(50, null, er);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Because the result type is Object, the caller needs its own cast to byte[].
     */
    private static MethodType methodType13() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 51, with the same shape as linkedCall38; fills the receipt pattern with numberId and
     * the date.
     */
    private static String linkedCall50(final Object o1, final Object[] o2) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType11(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(51, null, er);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 52; the first HTTP method test that leads to the dao.a(id) call after streaming.
     */
    private static boolean linkedCall51(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(52, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    /**
     * Cell 53, the last index of the 54-entry array; the second such test.
     */
    private static boolean linkedCall52(final Object o1, final Object o2) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", methodType1(), ""), null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(53, null, er);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable problem) {
            throw Linkage.pass(problem);
        }
    }

    // Caches each linked call site, or the error that linking it raised, by call site index
    private static final class Linkage
    {
        /**
         * Holds 54 cells: index 0 for linkedCall0, 1 for the bootstrap handle, and N + 1 for each
         * linkedCallN up to 53. A new call site needs a new index and a larger array, because a
         * shared index would hand back another site's target.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(54);
        /**
         * Holds the CallSite or the MethodHandle when linking succeeded.
         */
        final Object value;
        /**
         * Non-null when linking failed; get throws this same error object on every use.
         */
        final LinkageError error;
        /**
         * compareAndSet fills only an empty cell. When threads race, the first stored entry wins
         * and every caller returns that one, even if its own attempt had a different outcome.
         */
        static Linkage keep(final int index, final Object created, final LinkageError problem)
        {
            cells.compareAndSet(index, null, new Linkage(created, problem));
            return cells.get(index);
        }
        /**
         * Invokes the bootstrap factory with the given arguments and checks that the result is a
         * CallSite whose target type equals args[2], the requested MethodType. A mismatch throws
         * before anything is cached.
         */
        static Object site(final MethodHandle factory, Object... args)
        {
            try
            {
                Object site = factory.invokeWithArguments(args);
                if (!(site instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;

            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        static Object constant(final MethodHandle factory, Object... args)
        {
            try
            {
                if (factory.type().parameterCount() < 2 || factory.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = factory.invokeWithArguments(args);

                return MethodHandles.identity((Class<?>) args[2]).invoke(value);

            } catch (Error e) {
                throw e;

            } catch (Throwable e) {
                throw new BootstrapMethodError(e);

            }
        }
        /**
         * Throws e as the unchecked T inferred at the call site, so checked exceptions from
         * invokeExact leave without wrapping. The RuntimeException return type lets callers write
         * throw, but no value is ever returned.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T
        {
            throw (T) e;
        }
        /**
         * Maps a reflection failure to the matching LinkageError. A LinkageError cause is returned
         * as it is. Otherwise IllegalAccessException gives IllegalAccessError,
         * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
         * NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException cause)
        {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError more = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                more = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                more = new NoSuchMethodError(cause.getMessage());
            } else if (cause instanceof NoSuchFieldException) {
                more = new NoSuchFieldError(cause.getMessage());
            }
            // initCause uses the nested cause when there is one and otherwise the reflection
            // exception itself, so the underlying failure stays in the chain.
            more.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return more;
        }
        Linkage(Object site, LinkageError fault)
        {
            this.value = site;
            this.error = fault;

        }
        /**
         * Rethrows the cached error on every call instead of retrying the link, so a failed site
         * stays failed for as long as the class is loaded.
         */
        Object get()
        {
            if (this.error != null)
            {
                throw this.error;
            }
            return this.value;
        }
    }
}
