/*
 * Accepts document uploads over HTTP, runs them through GostCrypto and stores them in
 * DocumentStorage; it also lists and deletes queued documents. PUT copies a multipart body line by
 * line into a file under the store directory. POST reads one part into memory, may unwrap and
 * verify a CMS envelope, and parses the XML. Both first require j.a().d to accept the uri and a()
 * to accept the certificate, then answer with text built by c.a. DELETE and GET work on
 * QueuedDocument entries by status. Most library calls go through site$ helpers, which link a call
 * site once and cache it in Linkage$.cells.
 */
package es.zensavia.http;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.DocumentStorage;
import es.zensavia.transport.Guard;
import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.g.QueuedDocument;
import es.zensavia.transport.i_2;
import es.zensavia.transport.j;
import es.zensavia.transport.k;
import es.zensavia.transport.util.Base64Codec;
import es.zensavia.transport.util.XmlParsers;
import es.zensavia.transport.util.c;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.branora.crypto.GostCrypto;
import ru.branora.crypto.g;

/**
 * Private static helpers that link a call site on first use, cache it by index
 * and invoke its target, casting the result.
 */
@MultipartConfig
public class ClientDocumentServlet extends HttpServlet {

    /**
     * Used by service and doPut. a_3 and LOG are obtained for the same class, so all three share
     * one logger name and one logging configuration.
     */
    private final static Logger logger = LoggerFactory.getLogger(ClientDocumentServlet.class);

    @Override
    protected void service(final HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The method name is compared with a text from WaybillServlet$AbstractWaybillServlet.m,
        // and 10485760 is 10 × 1024 × 1024 bytes. getContentLength returns -1 when the length is
        // unknown. Such requests, and any of 10485760 bytes or fewer, go through super.service,
        // which dispatches by method name to doGet, doPost, doPut or doDelete.
        final String method = req.getMethod();
        // запросы больше 10 МБ сразу передаются в doPut
        if (WaybillServlet$AbstractWaybillServlet.m("").equals(method) && req.getContentLength() > 10485760) {
            // Called directly, so the request reaches doPut whatever super.service would have
            // chosen for this method name.
            doPut(req, resp);
        } else {
            super.service(req, resp);
        }
    }

    /**
     * Streams a multipart body to a file, checks it, passes the file through GostCrypto and stores
     * the result. On success it writes status 200 with the Base64 of the crypto output wrapped by
     * c.a, then returns early. Any caught failure, or a uri rejected by j.a().d, falls through to
     * one 500 response carrying c.a applied to the error text. ServletException and Errors are not
     * caught here and reach the container.
     */
    protected void doPut(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        // Two no-argument call sites, in Linkage$.cells slots 2 and 3, run before any request data
        // is read or any check is made.
        site$1();
        site$2();
        logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
        // substringAfter returns an empty string when the separator text is absent and null when
        // getPathInfo is null. That value is what j.a().d decides on and what Guard.checkAndStamp
        // later receives.
        final String uri = StringUtils.substringAfter(req.getPathInfo(), WaybillActServlet$ClientDocumentServlet$1.H(""));
        logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri);
        String outXml;
        // Only a uri accepted here goes on to the certificate check, the upload and the crypto
        // step. Otherwise the uri is echoed in the 500 response built in the else branch.
        if (j.a().d(uri)) {
            try {
                // Throws IllegalStateException before any body is read when the GostCrypto
                // certificate is rejected. The catch clauses below turn that into the 500
                // response.
                a();
                /** сохранение данных во временный файл **/
                final String tmpPath = c.a();
                // Consumes the request body and writes the lines it selects into the file that
                // a(tmpPath) names. It throws when the boundary, the end of the part headers, the
                // closing line or a matching INN line is missing, so nothing below runs for such
                // an upload.
                a(req, tmpPath);
                // Runs only after the upload has been written and checked, so a rejected upload
                // never reaches Guard.checkAndStamp.
                Guard.checkAndStamp(uri);
                logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                h_2.a().f().b(WaybillActServlet$ClientDocumentServlet$1.H(""));
                // Both files resolve inside the same store directory through a(String). signFile's
                // name is tmpPath followed by a suffix text from H, so the two sit side by side.
                final File originFile = a(tmpPath);
                final File signFile = a(tmpPath + WaybillActServlet$ClientDocumentServlet$1.H(""));
                final byte[] signBytes;
                try {
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    // The same accessor that a() used to fetch the certificate, so the certificate
                    // checked before the upload belongs to this instance.
                    final GostCrypto crypto = GostCrypto.getInstance();
                    if (logger.isDebugEnabled()) {
                        logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri, tmpPath);
                    }
                    // crypto.a is given the uploaded file and the signFile path. The g it returns
                    // supplies signBytes through a(), and those bytes become the Base64 body of
                    // the success response.
                    final g fileData = crypto.a(originFile, signFile);
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    signBytes = fileData.a();
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri, tmpPath);
                    final DocumentStorage dataContext = AppContext.getInstance().getDocumentStorage();
                    // оба потока читают файл, полученный после криптографической обработки
                    try (FileInputStream firstStream = new FileInputStream(signFile);
                         FileInputStream secondStream = new FileInputStream(signFile)) {
                        // dataContext.a receives the temporary name, the uri and two independent
                        // streams over signFile. try-with-resources closes secondStream first and
                        // then firstStream, both before the finally block deletes the files.
                        dataContext.a(tmpPath, uri, firstStream, secondStream);
                    }
                } finally {
                    // удаляем временные файлы
                    originFile.delete();
                    // Runs whether crypto.a or dataContext.a succeeded or threw. File.delete
                    // returns false instead of throwing when a file is missing, so a failure
                    // before signFile exists is not masked by the cleanup.
                    signFile.delete();
                }
                logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri, tmpPath);
                // signBytes is assigned only inside the inner try, which either completes or
                // throws out of this block, so it is always set when this line runs.
                final String outXmlClean = Base64Codec.encode(signBytes);
                // c.a receives the Base64 text, tmpPath and false. doPost uses the same call shape
                // with its encoding value in place of tmpPath.
                outXml = c.a(outXmlClean, tmpPath, false);
                logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), outXml);
                resp.setContentType(WaybillActServlet$ClientDocumentServlet$1.H(""));
                resp.setCharacterEncoding(WaybillActServlet$ClientDocumentServlet$1.H(""));
                // Status 200 is set before getWriter is used, and the return below keeps the
                // shared 500 response at the end of the method from also being written.
                resp.setStatus(HttpServletResponse.SC_OK);
                resp.getWriter().write(outXml);
                return;
            } catch (ParserConfigurationException | TransformerException e) {
                // Each catch clause logs with its own message text and stores c.a(e.toString()).
                // IllegalArgumentException and IllegalStateException have their own clauses ahead
                // of the RuntimeException clause, so each is logged under its own message.
                logger.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
                outXml = c.a(e.toString());
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                logger.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
                outXml = c.a(e.toString());
            } catch (IllegalArgumentException e) {
                logger.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
                outXml = c.a(e.toString());
            } catch (IllegalStateException e) {
                logger.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
                outXml = c.a(e.toString());
            } catch (IOException | RuntimeException e) {
                logger.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
                // IOException and RuntimeException cover the remaining failures from the upload,
                // crypto and storage steps. A ServletException or another checked exception passed
                // on unchanged by rethrow$ inside a(req, tmpPath) fits none of these clauses and
                // leaves the method.
                outXml = c.a(e.toString());
            }
        } else {
            logger.error(WaybillActServlet$ClientDocumentServlet$1.H(""), uri);
            // The error text is a prefix from H with the raw uri appended. uri may be empty or
            // null here, and string concatenation renders null as the text null.
            outXml = c.a(WaybillActServlet$ClientDocumentServlet$1.H("") + uri);
        }
        logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
        resp.setContentType(WaybillActServlet$ClientDocumentServlet$1.H(""));
        resp.setCharacterEncoding(WaybillActServlet$ClientDocumentServlet$1.H(""));
        // Status 500 is used for every failure reaching this point, including a uri rejected by
        // j.a().d.
        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        resp.getWriter().write(outXml);
    }

    /**
     * Logger used by doPost, doDelete, doGet, a() and both a(HttpServletRequest...) helpers.
     */
    private static final Logger a_3 = LoggerFactory.getLogger(ClientDocumentServlet.class);

    /**
     * Reads the upload into memory, then checks and parses it in a(HttpServletRequest). It asks
     * GostCrypto for a key and a signature over the bytes, stores the bytes with the signature and
     * answers 200 with the Base64 of the key. As in doPut, every caught failure and a uri rejected
     * by j.a().d end in one 500 response whose text comes from c.a. ServletException and Errors
     * are not caught.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));
        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), request.getParameterMap());

        String servletPathInfo = request.getPathInfo();
        // uri is the path text after a separator obtained from m. j.a().d decides on it here, and
        // a(HttpServletRequest) later computes its own uri from the path again.
        String uri = StringUtils.substringAfter(servletPathInfo, WaybillServlet$AbstractWaybillServlet.m(""));

        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), uri);

        String responseErrorMessage;

        if (j.a().d(uri)) {
            try {

                // The certificate check runs before the part is read, so a rejected certificate
                // answers 500 without consuming the upload.
                a();

                // encoding is only handed on to transportClient.a, c.a and the log lines. It is
                // not used to decode content in this method.
                String encoding = c.a();

                // Returns the part bytes exactly as uploaded, even when a(HttpServletRequest)
                // unwrapped a signed envelope to check them. The text check, XML parse, k
                // processing and forwarding all happen inside that call.
                byte[] content = a(request);

                // The path may be replaced by a value carried in a request attribute
                if (site$25(i_2.m.a(), uri)) {
                    // If no attribute exists under this key, getAttribute returns null, and that
                    // null uri is what Guard.checkAndStamp and transportClient.a receive.
                    // a(HttpServletRequest) sets a request attribute after its own site$45 test on
                    // i_2.m.a() and the uri.
                    uri = (String) request.getAttribute(WaybillServlet$AbstractWaybillServlet.m(""));
                }

                // Called after the upload has passed the checks in a(HttpServletRequest), and with
                // the uri possibly replaced above.
                Guard.checkAndStamp(uri);

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));

                h_2.a().f().b(WaybillServlet$AbstractWaybillServlet.m(""));

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));

                GostCrypto cryptoSign = GostCrypto.getInstance();
                // The debug line decodes content with a charset named by m. new String(byte[],
                // String) throws UnsupportedEncodingException for an unknown name, which the catch
                // below turns into a 500 response. This happens only when debug logging is on.
                if (a_3.isDebugEnabled()) {
                    a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), new Object[]{
                            uri, encoding, new String(content, WaybillServlet$AbstractWaybillServlet.m(""))});
                }
                // The g returned here supplies two arrays. a() becomes the key sent back to the
                // caller in Base64, and b() is the signature stored with the document.
                g key = cryptoSign.a(content);

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));
                byte[] requestKey = key.a();
                byte[] sign = key.b();

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));
                String responseEncryptKeyBase64 = Base64Codec.encode(requestKey);

                // The UTF-8 string in the argument array is built before debug is called and
                // without a level check, so it is created on every request whatever the log level.
                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""),
                        new Object[]{uri, encoding, new String(content, StandardCharsets.UTF_8)});

                DocumentStorage transportClient = AppContext.getInstance().getDocumentStorage();
                // The stored bytes are the raw upload, not the content unwrapped by
                // verifySignedContent, together with the signature from key.b().
                transportClient.a(content, encoding, uri, sign);

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), uri, encoding);

                // The success response carries the key in Base64, not the signature.
                String responseMessage = c.a(responseEncryptKeyBase64, encoding, false);

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), responseMessage);

                response.setContentType(WaybillServlet$AbstractWaybillServlet.m(""));
                response.setCharacterEncoding(WaybillServlet$AbstractWaybillServlet.m(""));
                response.setStatus(HttpServletResponse.SC_OK);
                PrintWriter writer = response.getWriter();
                // site$26, in slot 27, receives the writer and the message. It is linked on the
                // first successful POST and reused afterwards.
                site$26(writer, responseMessage);

                // Returning here skips the shared 500 response below.
                return;

            } catch (ParserConfigurationException | TransformerException e) {
                a_3.error(WaybillServlet$AbstractWaybillServlet.m(""), e);
                // site$27 to site$31 each turn the caught exception into the text that c.a wraps.
                // They are separate slots with the same (Object)String shape from type$3.
                responseErrorMessage = c.a(site$27(e));
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                a_3.error(WaybillServlet$AbstractWaybillServlet.m(""), e);
                responseErrorMessage = c.a(site$28(e));
            } catch (IllegalArgumentException e) {
                a_3.error(WaybillServlet$AbstractWaybillServlet.m(""), e);
                responseErrorMessage = c.a(site$29(e));
            } catch (IllegalStateException e) {
                a_3.error(WaybillServlet$AbstractWaybillServlet.m(""), e);
                responseErrorMessage = c.a(site$30(e));
            } catch (IOException | RuntimeException e) {
                a_3.error(WaybillServlet$AbstractWaybillServlet.m(""), e);
                responseErrorMessage = c.a(site$31(e));
            }
        }
        else {
            a_3.error(WaybillServlet$AbstractWaybillServlet.m(""), uri);
            // site$33 appends uri to a builder started with a prefix from m, and site$32 takes the
            // finished text out of it. A null uri is passed on as it is.
            responseErrorMessage = c.a(site$32(site$33(new StringBuilder(WaybillServlet$AbstractWaybillServlet.m("")),
                    uri)));
        }

        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));

        response.setContentType(WaybillServlet$AbstractWaybillServlet.m(""));
        response.setCharacterEncoding(WaybillServlet$AbstractWaybillServlet.m(""));
        // Every failure reaching this point, including a rejected uri, is answered with status
        // 500.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        PrintWriter writer = response.getWriter();
        site$34(writer, responseErrorMessage);
    }

    /**
     * Reads the multipart part named by H fully into memory, checks it, parses it as XML and
     * returns the bytes as uploaded. When site$39, site$40 or site$41 accepts the uri, the bytes
     * are first unwrapped and every signature verified by verifySignedContent, and the checks and
     * parsing then run on the unwrapped content. Other effects are processing by k, a request
     * attribute carrying a new uri, and forwarding through es.zensavia.transport.e.a. Parse
     * failures become IllegalArgumentException.
     */
    private static byte[] a(final HttpServletRequest req) throws IOException, ServletException {
        try {
            // getPart returns null when a multipart request has no part of that name. The next
            // line then throws NullPointerException, which doPost reports through its
            // RuntimeException clause.
            final Part part = req.getPart(WaybillActServlet$ClientDocumentServlet$1.H(""));
            final String filename = part.getSubmittedFileName();
            final InputStream part_input = part.getInputStream();
            // primary is set only inside the inner catch, so when the outer catch runs it holds
            // the read failure. A failure from closing is handed to site$36 together with it
            // instead of replacing it.
            Throwable primary = null;
            final byte[] image;
            // read the whole part, closing the stream and keeping a read failure as the primary exception
            try {
                try {
                    // IOUtils.toByteArray reads to the end of the part stream. An empty part
                    // yields an empty array, which is still passed on to the checks below.
                    image = IOUtils.toByteArray(part_input);
                } catch (final Throwable ex) {
                    primary = ex;
                    throw ex;
                }
            } catch (final Throwable ex) {
                if (part_input != null) {
                    if (primary != null) {
                        try {
                            site$35(part_input);
                        } catch (final Throwable close_ex) {
                            site$36(primary, close_ex);
                        }
                    } else {
                        site$37(part_input);
                    }
                }
                throw ex;
            }
            // On the normal path the stream goes to site$38 once the bytes are in memory, before
            // any parsing starts.
            if (part_input != null) {
                site$38(part_input);
            }
            // TransportConfig supplies three boolean switches below. Each is read with a default
            // of false when the setting is absent.
            final TransportConfig properties = TransportConfig.getInstance();
            final String pathInfo = req.getPathInfo();
            // uri is computed again here from the path. The value doPost later uses can differ
            // when the attribute set further down replaces it.
            String uri = StringUtils.substringAfter(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""));
            final InputStream input;
            byte[] content = image;
            // The three tests are alternatives, and if any holds, content becomes the verified
            // inner bytes. image itself is never changed and is what the method returns.
            if (site$39(i_2.j.a(), uri) || site$40(i_2.l.a(), uri) || site$41(i_2.m.a(), uri)) {
                content = verifySignedContent(image);
                input = new ByteArrayInputStream(content);
            } else input = new ByteArrayInputStream(image);
            // Unless the switch is on, content is decoded as UTF-8. The method throws
            // IllegalStateException when site$42 reports a match with a text from H, before any
            // XML parsing.
            final boolean skip_text_check = properties.getBoolean(WaybillActServlet$ClientDocumentServlet$1.H(""), false);
            if (!skip_text_check && site$42(new String(content, StandardCharsets.UTF_8),
                    WaybillActServlet$ClientDocumentServlet$1.H("")))
                throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            try {
                // The builder comes from XmlParsers. From here on, ParserConfigurationException or
                // SAXException is logged with the part's file name and rethrown as
                // IllegalArgumentException.
                final DocumentBuilder dom_builder = XmlParsers.getDocumentBuilder();
                // site$43 takes the builder and the stream and yields the Document that every step
                // below works on.
                final Document document = site$43(dom_builder, input);
                // With this switch on, the k step is skipped with a warning, but the attribute and
                // forwarding steps below still run.
                final boolean skip_processing = properties.getBoolean(WaybillActServlet$ClientDocumentServlet$1.H(""), false);
                if (skip_processing)
                    a_3.warn(WaybillActServlet$ClientDocumentServlet$1.H(""));
                else {
                    a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), document);
                    final k h_service = new k();
                    // The extra h_service.a() call happens only when site$44 holds for the uri and
                    // i_2.ay.a(), and always before the document is passed in.
                    // a(HttpServletRequest, String) keeps the same order with its velocity object.
                    if (site$44(uri, i_2.ay.a()))
                        h_service.a();
                    h_service.a(document);
                }
                // When site$45 holds, the document must contain exactly one element with the
                // namespace and local name from H. The uri is then rebuilt from that element's
                // first child element.
                if (site$45(i_2.m.a(), uri)) {
                    NodeList local_params =
                            document.getElementsByTagNameNS(WaybillActServlet$ClientDocumentServlet$1.H(""),
                                    WaybillActServlet$ClientDocumentServlet$1.H(""));
                    int params_size = local_params.getLength();
                    // Zero matches and several matches both fail. For three matches the message is
                    // the prefix from H followed by 3, and doPost reports it through its
                    // IllegalArgumentException clause.
                    if (params_size != 1)
                        throw new IllegalArgumentException(site$46(site$47(
                                new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), params_size)));
                    // the first element inside it, whether or not whitespace stands between them
                    Node child = local_params.item(0).getFirstChild();
                    // The loop skips text, comment and other non-element nodes. If no child is an
                    // element, child becomes null and getNodeType throws NullPointerException. The
                    // same happens when the element has no children, since getFirstChild then
                    // returns null.
                    while (child.getNodeType() != Node.ELEMENT_NODE)
                        child = child.getNextSibling();
                    // getLocalName gives the name without any namespace prefix. site$48 combines
                    // it with a text from H into the new uri.
                    String s = child.getLocalName();
                    uri = site$48(s, WaybillActServlet$ClientDocumentServlet$1.H(""));
                    // Stored on the request so doPost can read it after this method returns. The
                    // local uri also changes, which affects the forwarding test below.
                    req.setAttribute(WaybillActServlet$ClientDocumentServlet$1.H(""), uri);
                }
                // Forwarding needs both this switch and a uri for which site$49, site$50 or
                // site$51 holds against i_2.au, i_2.at or i_2.ap.
                final boolean forward_document = properties.getBoolean(WaybillActServlet$ClientDocumentServlet$1.H(""), false);
                if (forward_document && (
                        site$49(uri, i_2.au.a())
                                || site$50(uri, i_2.at.a())
                                || site$51(uri, i_2.ap.a())
                )) {
                    // es.zensavia.transport.e.a.a() supplies the object that receives the parsed
                    // document. This happens after the k step and after the uri may have been
                    // rebuilt.
                    final es.zensavia.transport.e.a task = es.zensavia.transport.e.a.a();
                    task.a(document);
                }
                // Returns the raw upload, not content, so doPost signs and stores exactly what the
                // client sent.
                return image;
            } catch (final ParserConfigurationException | SAXException ex) {
                a_3.error(
                        site$52(site$53(site$54(new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")),
                                filename), WaybillActServlet$ClientDocumentServlet$1.H(""))),
                        ex
                );
                // Wrapping as IllegalArgumentException sends the failure to doPost's
                // IllegalArgumentException clause. The cause is kept.
                throw new IllegalArgumentException(ex);
            }
        } catch (final Throwable undeclared$) {
            // rethrow$ lets checked exceptions such as IOException or ServletException, and any
            // other throwable, leave unchanged. The throw keyword only tells the compiler the path
            // ends, since rethrow$ never returns.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Finds one queued document from the path and deletes it by its b() value, unless its c()
     * status keeps it. The path must pass one of three tests, site$57, site$58 or site$60. A blank
     * or unmatched path throws ServletException. A document that cannot be found is logged, and
     * the method returns without setting a status or body.
     */
    @Override
    protected void doDelete(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        final String pathInfo = request.getPathInfo();
        // isBlank also covers null, which getPathInfo returns when the request has no extra path
        // after the servlet mapping.
        if (StringUtils.isBlank(pathInfo)) {
            a_3.warn(site$55(site$56(new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), pathInfo)));
            throw new ServletException(WaybillActServlet$ClientDocumentServlet$1.H(""));
        }

        final DocumentStorage persistence;
        final QueuedDocument document;
        if (site$57(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            // substringAfterLast takes the text after the last separator, so the lookup uses only
            // the final path segment.
            final String filename = StringUtils.substringAfterLast(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""));
            a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), filename);
            final AppContext service = AppContext.getInstance();
            persistence = service.getDocumentStorage();
            // An empty Integer array is passed as the second argument. A null result ends the
            // request at the check below.
            document =
                    persistence.a(filename, new Integer[0]);
            if (null == document) {
                a_3.error(WaybillActServlet$ClientDocumentServlet$1.H(""), filename);
                return;
            }
        } else if (site$58(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            // site$59 turns the last segment into a Long. A failure there is not caught in this
            // method and reaches the container.
            final Long shift_id = site$59(StringUtils.substringAfterLast(pathInfo,
                    WaybillActServlet$ClientDocumentServlet$1.H("")));
            a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), shift_id);
            final AppContext service = AppContext.getInstance();
            persistence = service.getDocumentStorage();
            // The shift id branch and the id branch below both look the document up through
            // persistence.c, with different path tests leading to them.
            document =
                    persistence.c(shift_id);
            if (null == document) {
                a_3.error(WaybillActServlet$ClientDocumentServlet$1.H(""), shift_id);
                return;
            }
        } else if (site$60(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            // Suppose each separator call uses the same text S and the path has the form A S U S
            // N. Then id comes from N, parent_path is A S U, and uri is U, the segment just before
            // the id.
            final Long id = site$63(StringUtils.substringAfterLast(pathInfo,
                    WaybillActServlet$ClientDocumentServlet$1.H("")));
            final String parent_path = StringUtils.substringBeforeLast(pathInfo,
                    WaybillActServlet$ClientDocumentServlet$1.H(""));
            final String uri = StringUtils.substringAfterLast(parent_path,
                    WaybillActServlet$ClientDocumentServlet$1.H(""));
            a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri, id);
            final AppContext service = AppContext.getInstance();
            persistence = service.getDocumentStorage();
            document =
                    persistence.c(id);
            if (null == document) {
                a_3.error(WaybillActServlet$ClientDocumentServlet$1.H(""), id);
                return;
            }
            // The stored document's e() must pass site$64 against the uri segment. An id given
            // under a segment that fails this test is refused with a ServletException naming both
            // values.
            final String local_name = document.e();
            if (!site$64(uri, local_name))
                throw new ServletException(site$65(site$66(site$67(site$68(
                        new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), local_name),
                        WaybillActServlet$ClientDocumentServlet$1.H("")), uri)));
        } else {
            a_3.warn(site$61(site$62(new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), pathInfo)));
            throw new ServletException(WaybillActServlet$ClientDocumentServlet$1.H(""));
        }
        // statuses 1000, 1001 and 1008 keep the stored file
        switch (document.c()) {
            // Statuses 0 and 8 are logged and then deleted, unless site$69 holds for a text from H
            // and the document's e(). In that case the method returns and the document stays.
            case 0:
            case 8:
                a_3.warn(WaybillActServlet$ClientDocumentServlet$1.H(""), document);
                if (site$69(WaybillActServlet$ClientDocumentServlet$1.H(""), document.e())) {
                    a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    return;
                }
                break;
            case 1000:
            case 1001:
            case 1008:
                a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), document);
                return;
            // Any status not listed falls through to deletion.
            default:
                break;
        }
        // Deletion is keyed by b(), the long value doGet reads as sequenceNo.
        persistence.a(document.b());
    }

    /**
     * Lists the documents from d(new Integer[0]) whose status is not 1000, 1001 or 1008. Each is
     * keyed by a path text built from the server name, the port, e() and b(). The optional site$70
     * and site$71 steps receive the list before the loop, and the LinkedHashMap keeps the list's
     * order after them. c.a turns the map into text with true. A ParserConfigurationException or
     * TransformerException there answers 500 with a fixed text.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));
        String pathInfo = request.getPathInfo();
        AppContext repository = AppContext.getInstance();
        DocumentStorage documentStore = repository.getDocumentStorage();
        List<QueuedDocument> documentList = documentStore.d(new Integer[0]);
        // Each step runs only when pathInfo ends with its own text, and both can apply, site$70
        // first. They receive the list with a ClientDocumentServlet$1 or a ClientDocumentServlet$2
        // instance.
        if (org.apache.commons.lang.StringUtils.endsWith(pathInfo, WaybillServlet$AbstractWaybillServlet.m(""))) {
            site$70(documentList, new ClientDocumentServlet$1(this));
        }
        if (org.apache.commons.lang.StringUtils.endsWith(pathInfo, WaybillServlet$AbstractWaybillServlet.m(""))) {
            site$71(documentList, new ClientDocumentServlet$2(this));
        }
        // LinkedHashMap keeps insertion order, so the output follows the list order. Two documents
        // giving the same path keep the first one's position with the later one's attributes.
        Map<String, Map<String, String>> documents = new LinkedHashMap();
        String serverName = request.getServerName();
        // site$72 turns the int port into text for the path format below.
        String serverPort = site$72(request.getServerPort());
        for (QueuedDocument data : documentList) {
            // These are the same three statuses that doDelete returns on without deleting. Here
            // they are left out of the listing.
            if ((data.c() != 1000) && (data.c() != 1008) && (data.c() != 1001))
            {
                String docUniqueId = data.d();
                String serverUid = data.e();
                long sequenceNo = data.b();
                // documentId is serverUid, then a text from m, then sequenceNo appended as a long.
                // For e() abc and b() 42, it is abc, that text, then 42.
                String documentId = site$73(site$74(site$75(site$76(new StringBuilder(), serverUid),
                        WaybillServlet$AbstractWaybillServlet.m("")), sequenceNo));

                // site$77 receives a format text and three arguments in this order: server name,
                // port text, documentId.
                String documentPath = site$77(WaybillServlet$AbstractWaybillServlet.m(""),
                    new Object[] { serverName, serverPort, documentId });

                Map<String, String> docAttributes = new HashMap();
                // A document with a blank d() gets an empty attribute map but still appears in the
                // listing.
                if (!org.apache.commons.lang.StringUtils.isBlank(docUniqueId)) {
                    docAttributes.put(WaybillServlet$AbstractWaybillServlet.m(""), docUniqueId);

                    // The status from c() is added only alongside the d() value, and only when
                    // pathInfo ends with this text.
                    if (org.apache.commons.lang.StringUtils.endsWith(pathInfo, WaybillServlet$AbstractWaybillServlet.m("")))
                        docAttributes.put(WaybillServlet$AbstractWaybillServlet.m(""), site$78(data.c()));
                }
                documents.put(documentPath, docAttributes);
            }
        }
        try {
            // Only ParserConfigurationException and TransformerException are caught. The writer
            // calls sit inside the same try, so their own failures are not.
            String responseValue = c.a(documents, true);
            // site$79 is given the response before its writer is taken, so whatever it sets on the
            // response precedes any output.
            site$79(response);
            PrintWriter writer = response.getWriter();
            site$80(writer, responseValue);
            // site$81 receives the writer only after the full text has gone to site$80.
            site$81(writer);
        }
        catch (ParserConfigurationException | TransformerException e) {
            a_3.error(WaybillServlet$AbstractWaybillServlet.m(""), e);
            // Status 500 is set before the writer is fetched for the fixed error text.
            response.setStatus(500);
            PrintWriter writer = response.getWriter();
            site$82(writer, WaybillServlet$AbstractWaybillServlet.m(""));
        }
    }

    /**
     * Takes the certificate from GostCrypto and throws IllegalStateException when
     * es.zensavia.transport.util.a.b rejects it. The message puts a value that site$87 derives
     * from the certificate, turned into text by site$86 with 16, between two texts from m. doPut
     * and doPost call it before reading any request body.
     */
    private static void a() throws GeneralSecurityException, IOException {
        X509Certificate certificate = GostCrypto.getInstance().getCertificate();
        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));
        if (!es.zensavia.transport.util.a.b(certificate)) {
            String certSerial = site$86(site$87(certificate), 16);
            throw new IllegalStateException(site$83(site$84(site$85(new StringBuilder(WaybillServlet$AbstractWaybillServlet.m("")),
                        certSerial), WaybillServlet$AbstractWaybillServlet.m(""))));
        }
    }

    // Copies the uploaded multipart file part to disk, validating it while reading, then hands it on.
    private static void a(HttpServletRequest request, String repositoryId) throws IOException, ServletException {
        try {
            // Two no-argument call sites, in slots 89 and 90, run before any configuration is
            // read.
            site$88();
            site$89();
            TransportConfig settings = TransportConfig.getInstance();
            // Unlike the other switches in this class, this one defaults to true. The per-line
            // site$101 check below is therefore off unless the setting is present and false.
            boolean skipValidation = settings.getBoolean(WaybillActServlet$ClientDocumentServlet$1.H(""),
                true);
            String expectedInn = settings.getString(WaybillActServlet$ClientDocumentServlet$1.H(""));
            Pattern pattern = site$91(WaybillActServlet$ClientDocumentServlet$1.H(""));
            // The matcher starts over an empty text. Before each test, site$102 receives it with
            // the current line, and site$103 gives the result.
            Matcher innMatcher = site$90(pattern, "");
            String contentType = request.getContentType();
            // boundary is everything after a marker text in the Content-Type header. A header
            // without the marker gives an empty boundary, and a missing header gives null.
            String boundary = org.apache.commons.lang.StringUtils.substringAfter(contentType,
                WaybillActServlet$ClientDocumentServlet$1.H(""));
            // documentName is boundary followed by a text from H. The first line that passes
            // site$96 against it ends the read loop.
            String documentName = site$92(site$93(site$94(new StringBuilder(), boundary),
                    WaybillActServlet$ClientDocumentServlet$1.H("")));

            // FileOutputStream below creates the file fresh, replacing any file of that name. It
            // fails with FileNotFoundException when the directory from a(String) does not exist.
            File outputFile = a(repositoryId);
            // The flags form a small state machine over the body lines: foundStart, then foundEnd,
            // then inputDetected, after which lines are copied until a documentName line sets
            // contentDetected. innVerified records the INN match. All five are checked after the
            // loop.
            boolean foundStart = false;
            boolean foundEnd = false;
            boolean contentDetected = false;
            boolean inputDetected = false;
            boolean innVerified = false;
            // The whole body is read as UTF-8 text one line at a time, so line terminators are
            // dropped. Each copied line is followed by the text that site$100 returns.
            BufferedReader rawInput = new BufferedReader(new InputStreamReader(request.getInputStream(),
                        StandardCharsets.UTF_8));
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            Throwable outputFailure = null;
            try {
                try {
                    OutputStreamWriter documentWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
                    Throwable writerFailure = null;
                    try {
                        try {
                            String line;
                            // Trace: a boundary line sets foundStart, and a line passing site$113
                            // and site$114 sets foundEnd. A following site$115 line sets
                            // inputDetected. Later lines are copied, and a documentName line sets
                            // contentDetected and stops the loop. A null from site$95 ends the
                            // loop early, without contentDetected.
                            while ((line = site$95(rawInput)) != null) {
                                // This test runs first in each pass, so the closing documentName
                                // line is never written to the file.
                                if (site$96(line, documentName)) {
                                    contentDetected = true;
                                    break;
                                }
                                // Copying uses inputDetected as set on an earlier pass, because
                                // the state updates come later in the loop body. The line that
                                // sets inputDetected is therefore not copied. Lines for which
                                // site$97 holds with an empty text are skipped.
                                if (inputDetected && !site$97(line, "")) {
                                    site$98(documentWriter, line);
                                    site$99(documentWriter, site$100());
                                    // With validation on, a copied line for which site$101 holds
                                    // with a text from H stops the upload with
                                    // IllegalStateException. That line has already been written by
                                    // then.
                                    if ((!skipValidation) && (site$101(line, WaybillActServlet$ClientDocumentServlet$1.H(""))))
                                        throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));

                                    // The INN check looks only at copied lines and stops once one
                                    // line matches. skipValidation does not control it.
                                    if (!innVerified) {
                                        site$102(innMatcher, line);
                                        if (site$103(innMatcher)) {
                                            // Group 1 of the match, passed through site$104, is
                                            // compared with the configured value by site$106. A
                                            // mismatch throws IllegalArgumentException naming both
                                            // values.
                                            String actualInn = site$104(site$105(innMatcher, 1));
                                            if ((org.apache.commons.lang.StringUtils.isBlank(line)) || (!site$106(actualInn, expectedInn))) {
                                                throw new IllegalArgumentException(site$107(site$108(site$109(site$110(site$111(new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), actualInn),
                                                                    WaybillActServlet$ClientDocumentServlet$1.H("")), expectedInn),
                                                            WaybillActServlet$ClientDocumentServlet$1.H("")
                                                        )));
                                            }

                                            // Once set, later lines are not tested against the
                                            // pattern again.
                                            innVerified = true;
                                        }
                                    }
                                }

                                // Any line for which site$112 holds with the boundary sets
                                // foundStart, boundary lines after the first included. The flag is
                                // never cleared.
                                if (site$112(line, boundary)) {
                                    foundStart = true;
                                }

                                if (foundStart) {
                                    // foundEnd needs site$113 and site$114 to hold for the same
                                    // line, and only once foundStart is already set.
                                    if (site$113(line, WaybillActServlet$ClientDocumentServlet$1.H("")) &&
                                        (site$114(line, WaybillActServlet$ClientDocumentServlet$1.H("")))) {
                                        foundEnd = true;
                                        a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), line);
                                    }

                                    // Once foundEnd is set, a line for which site$115 holds with
                                    // an empty text sets inputDetected. Copying starts on the line
                                    // after it.
                                    if ((foundEnd) && (site$115(line, ""))) {
                                        inputDetected = true;
                                    }
                                }
                            }
                        } catch (Throwable failure) {
                            // The nested catches keep the try-with-resources shape. The failure is
                            // remembered, the writer is handed to site$116, and any second failure
                            // goes to site$117 together with the first, so the body's failure is
                            // the one that propagates.
                            writerFailure = failure;
                            throw failure;
                        }
                    } catch (Throwable failure) {
                        if (writerFailure != null) {
                            try {
                                site$116(documentWriter);
                            } catch (Throwable closeFailure) {
                                site$117(writerFailure, closeFailure);
                            }
                        } else {
                            site$118(documentWriter);
                        }
                        throw failure;
                    }
                    // On normal completion the writer goes to site$119 here, and outputStream then
                    // goes to site$123, the reverse of their creation order.
                    site$119(documentWriter);
                } catch (Throwable failure) {
                    outputFailure = failure;
                    throw failure;
                }
            } catch (Throwable failure) {
                // The same pattern one level out, for outputStream, through site$120, site$121 and
                // site$122.
                if (outputFailure != null) {
                    try {
                        site$120(outputStream);
                    } catch (Throwable closeFailure) {
                        site$121(outputFailure, closeFailure);
                    }
                } else {
                    site$122(outputStream);
                }
                throw failure;
            }
            site$123(outputStream);

            // A body that never showed a boundary line, or never reached the closing documentName
            // line, fails here with IllegalStateException after the file has been written.
            if ((!foundStart) || (!contentDetected))
            {
                throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            }
            // Both the header end and the line that starts the copied content must have been seen.
            if ((!foundEnd) || (!inputDetected)) {
                throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            }
            // An upload whose copied lines never matched the INN pattern is refused with
            // IllegalArgumentException, whatever skipValidation says.
            if (!innVerified) {
                throw new IllegalArgumentException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            }

            // The written file is read again from the start for the k step. The nested catches
            // below handle the stream in the same try-with-resources shape, through site$125,
            // site$126 and site$127.
            FileInputStream input = new FileInputStream(outputFile);
            Throwable inputFailure = null;
            try {
                try {
                    a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    // docId is the path text after a separator from H, computed here from the
                    // request again.
                    String docId = org.apache.commons.lang.StringUtils.substringAfter(request.getPathInfo(),
                        WaybillActServlet$ClientDocumentServlet$1.H(""));
                    // With this switch on, the k step is skipped with a warning, and the stream is
                    // handed to site$128 as on the normal path.
                    boolean skipVelocity = settings.getBoolean(WaybillActServlet$ClientDocumentServlet$1.H(""), false);
                    if (skipVelocity) {
                        a_3.warn(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    } else {
                        a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                        k velocity = new k();
                        // Same order as in a(HttpServletRequest): the extra velocity.a() call
                        // first, when site$124 holds for docId and i_2.ay.a(), then the stream
                        // itself.
                        if (site$124(docId, i_2.ay.a())) {
                            velocity.a();
                        }
                        velocity.a(input);
                    }
                } catch (Throwable failure) {
                    inputFailure = failure;
                    throw failure;
                }
            } catch (Throwable failure) {
                if (inputFailure != null) {
                    try {
                        site$125(input);
                    } catch (Throwable closeFailure) {
                        site$126(inputFailure, closeFailure);
                    }
                } else {
                    site$127(input);
                }
                throw failure;
            }
            site$128(input);
        } catch (Throwable undeclared) {
            // Every failure passes on unchanged, including the IllegalStateException and
            // IllegalArgumentException raised above, which doPut turns into its 500 response.
            throw rethrow$(undeclared);
        }
    }

    /**
     * Resolves a file name inside the store directory. The directory is the configured path under
     * one key when that key exists, and otherwise a fixed subdirectory of the directory named
     * under another key. Nothing is created on disk, so writing to the result fails if the
     * directory is missing.
     */
    private static File a(String repositoryId)
        throws IOException
    {
        TransportConfig settings = TransportConfig.getInstance();
        File storeDir;
        if (settings.containsKey(WaybillServlet$AbstractWaybillServlet.m(""))) {
            storeDir = new File(settings.getString(WaybillServlet$AbstractWaybillServlet.m("")));
        }
        else {
            // If getString returns null here, new File(null, child) treats the subdirectory name
            // as a path relative to the working directory.
            String appDir = settings.getString(WaybillServlet$AbstractWaybillServlet.m(""));
            storeDir = new File(appDir, WaybillServlet$AbstractWaybillServlet.m(""));
        }
        // doPut calls this twice, with tmpPath and with tmpPath plus a suffix, so both files end
        // up in the same directory.
        return new File(storeDir, repositoryId);
    }

    /**
     * Used only by verifySignedContent.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ClientDocumentServlet.class);

    /**
     * Takes the Base64 CMS envelope out of the uploaded text with readPayload and decodes it. It
     * returns the encapsulated content only after every signer has been verified against the
     * certificate the envelope carries for it. Empty content, no signers, a signature that fails,
     * or a CMS, certificate or I/O failure all end in IllegalStateException. A signer with no
     * matching certificate fails with NoSuchElementException from the iterator.
     */
    private static byte[] verifySignedContent(byte[] signedContent) {
        try {
            // new String without a charset uses the platform default, unlike the UTF-8 decoding
            // used elsewhere. This affects only the log line.
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), new String(signedContent));
            byte[] decodedContent = readPayload(signedContent);
            // The provider object is passed straight to the converter and verifier builders, so it
            // does not need to be registered with java.security.Security.
            BouncyCastleProvider provider = new BouncyCastleProvider();
            // Base64.decode works on the bytes that readPayload returns. Input that is not a CMS
            // structure raises CMSException, caught at the outer catch.
            CMSSignedData signedData = new CMSSignedData(Base64.decode(decodedContent));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // The encapsulated bytes are copied into the buffer, and site$129 then yields them as
            // the byte array that is checked and returned.
            signedData.getSignedContent().write(content);
            byte[] contentBytes = (byte[]) site$129(content);
            String documentXml = new String(contentBytes, StandardCharsets.UTF_8);
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), documentXml);
            // The content is decoded as UTF-8 only for this check. Empty or whitespace-only
            // content is refused.
            if (StringUtils.isBlank(documentXml)) {
                throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            }
            Store<X509CertificateHolder> certificateStore = signedData.getCertificates();
            SignerInformationStore signerInformationStore = signedData.getSignerInfos();
            Collection<SignerInformation> signerInformationCollection = signerInformationStore.getSigners();
            // An envelope without signers is refused instead of being accepted with nothing
            // checked.
            if (signerInformationCollection.isEmpty()) {
                throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            }
            // Every signer must verify. The first failure throws, and any remaining signers are
            // not examined.
            for (SignerInformation signer : signerInformationCollection) {
                try {
                    // BigInteger(1, bytes) reads the signature as an unsigned number, so a leading
                    // byte of 0x80 or above does not turn negative. site$130 formats it only for
                    // the log.
                    LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""),
                            site$130(WaybillActServlet$ClientDocumentServlet$1.H(""),
                                    new Object[]{new BigInteger(1, signer.getSignature())}));
                    // The certificate is looked up by the signer's identifier in the envelope's
                    // own certificate store, and only the first match is used.
                    Collection<X509CertificateHolder> certificateCollection = certificateStore.getMatches(signer.getSID());
                    X509CertificateHolder certificateHolder = certificateCollection.iterator().next();
                    X509Certificate certificate = new JcaX509CertificateConverter().setProvider(provider).getCertificate(certificateHolder);
                    LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), certificate);
                    LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    // A false result from verify, meaning the signature did not check out against
                    // that certificate, becomes IllegalStateException.
                    if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(certificate))) {
                        LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    } else {
                        throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    }
                } catch (CMSException | OperatorCreationException e) {
                    // CMSException and OperatorCreationException from one signer are logged with
                    // their cause. The thrown IllegalStateException carries only a message from H.
                    LOG.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
                    throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
                }
            }
            return contentBytes;
        } catch (CMSException | CertificateException | IOException e) {
            // Decoding, content copy and certificate conversion failures end here. The cause is
            // logged but not attached to the IllegalStateException.
            LOG.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
            throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
        }
    }

    /**
     * Scans the uploaded text line by line. If one line holds both the start and end tokens, the
     * text between them on that line is the payload and scanning stops. Otherwise every non-blank
     * line without the ignore token is collected, joined by a separator text from m. The payload
     * is returned as UTF-8 bytes for verifySignedContent to Base64-decode.
     */
    private static byte[] readPayload(byte[] signedDocumentXml) throws IOException {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(signedDocumentXml);
            Throwable streamError = null;
            byte[] payloadBytes;
            // true when the payload was taken from between the start and end tokens
            boolean tokenFound = false;
            try {
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, StandardCharsets.UTF_8);
                    Throwable readerError = null;
                    try {
                        try {
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                            Throwable bufferedReaderError = null;
                            try {
                                try {
                                    StringBuilder payload = new StringBuilder();
                                    boolean isFirstLine = true;
                                    String startToken = WaybillServlet$AbstractWaybillServlet.m("");
                                    String endToken = WaybillServlet$AbstractWaybillServlet.m("");
                                    String ignoreToken = WaybillServlet$AbstractWaybillServlet.m("");
                                    String line;
                                    // Example without a token line: the lines X, an empty line, a
                                    // line holding the ignore token, and Y give X, then the
                                    // separator, then Y. The empty and ignored lines add nothing.
                                    while (true) {
                                        if ((line = site$131(bufferedReader)) == null) {
                                            payloadBytes = (byte[]) site$132(site$133(payload), StandardCharsets.UTF_8);
                                            break;
                                        }
                                        // Both tokens must be on the same line. substringBetween
                                        // searches for the end token only after the first start
                                        // token and returns null when none follows it.
                                        if (StringUtils.contains(line, startToken) && StringUtils.contains(line, endToken)) {
                                            payloadBytes = (byte[]) site$134(site$135(StringUtils.substringBetween(line, startToken, endToken)),
                                                    StandardCharsets.UTF_8);
                                            tokenFound = true;
                                            break;
                                        }
                                        // isFirstLine puts the separator between lines and never
                                        // before the first collected one.
                                        if (!StringUtils.isBlank(line) && !StringUtils.contains(line, ignoreToken)) {
                                            if (isFirstLine) {
                                                site$136(payload, line);
                                                isFirstLine = false;
                                                continue;
                                            }
                                            site$137(site$138(payload, WaybillServlet$AbstractWaybillServlet.m("")), line);
                                        }
                                    }
                                } catch (Throwable e) {
                                    bufferedReaderError = e;
                                    throw e;
                                }
                            } catch (Throwable e) {
                                if (bufferedReaderError != null) {
                                    try {
                                        site$139(bufferedReader);
                                    } catch (Throwable closeError) {
                                        site$140(bufferedReaderError, closeError);
                                    }
                                } else {
                                    site$141(bufferedReader);
                                }
                                throw e;
                            }
                            // The two branches call different helpers, site$143 in slot 144 and
                            // site$142 in slot 143, with the same (Object)void shape. Which one
                            // runs depends only on how the loop ended.
                            if (tokenFound) {
                                site$143(bufferedReader);
                            } else {
                                site$142(bufferedReader);
                            }
                        } catch (Throwable e) {
                            readerError = e;
                            throw e;
                        }
                    } catch (Throwable e) {
                        if (readerError != null) {
                            try {
                                site$144(inputStreamReader);
                            } catch (Throwable closeError) {
                                site$145(readerError, closeError);
                            }
                        } else {
                            site$146(inputStreamReader);
                        }
                        throw e;
                    }
                    if (tokenFound) {
                        site$148(inputStreamReader);
                    } else {
                        site$147(inputStreamReader);
                    }
                } catch (Throwable e) {
                    streamError = e;
                    throw e;
                }
            } catch (Throwable e) {
                if (streamError != null) {
                    try {
                        site$149(byteArrayInputStream);
                    } catch (Throwable closeError) {
                        site$150(streamError, closeError);
                    }
                } else {
                    site$151(byteArrayInputStream);
                }
                throw e;
            }
            if (tokenFound) {
                site$153(byteArrayInputStream);
            } else {
                site$152(byteArrayInputStream);
            }
            return payloadBytes;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Builds a call site from a lookup, a key, a wanted type and a descriptor. The descriptor is
     * unscrambled in place with a stream derived from the first 8 key characters. The named static
     * or virtual method is then found in the owner class, and a ConstantCallSite adapted to the
     * wanted type is returned. Key and descriptor may each be char[] or String, and the failing
     * char[] cast picks the String path. Any exception, including a key shorter than 8 characters,
     * becomes a BootstrapMethodError.
     */
    private static Object gS(Object lookup, Object key, Object type, Object data) {
        try {
            char[] keyChars;
            try {
                keyChars = (char[]) key;
            } catch (Exception e) {
                keyChars = ((String) key).toCharArray();
            }
            int[] keyWords = new int[4];
            // Each int packs two chars, with the odd-index one in the high 16 bits. For example,
            // 0x0041 and 0x0042 give 0x00420041. Only the first 8 key characters are used.
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            try {
                chars = (char[]) data;
            } catch (Exception e) {
                chars = ((String) data).toCharArray();
            }
            // The four states start at zero and are never reset. Each block of 8 characters
            // therefore gets a stream that depends on every round before it.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            // decode the call site descriptor in place, refreshing the key stream every 8 chars
            int length = chars.length;
            for (int index = 0; index < length; index++) {
                // Every 8 characters the states go through 48 mixing rounds. Each round feeds one
                // state into the next using shifts, XOR and the key word at round % 4 plus the
                // round number. All arithmetic wraps at 32 bits.
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // Positions 0 and 4 use the high 16 bits of state0, positions 2 and 6 the high 16
                // bits of state2. Positions 1, 3, 5 and 7 use the low 16 bits of state1 or state3,
                // kept by the char cast. XOR with the same stream gives back the starting char.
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
                    default:
                        break;
                }
            }
            // layout: [opcode][owner length][owner][..][name length][name][method descriptor]
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            // With an owner length of 5, the owner name is chars 2 to 6 and the name length sits
            // at index 7. The name then starts at index 8. With a name length of 3, the descriptor
            // runs from index 11 to the end, chars.length - 11 characters.
            MethodHandle target;
            switch (chars[0]) {
                // 184 is the invokestatic opcode
                case '\u00b8':
                    // Opcode 184 links a static method. The descriptor's class names are resolved
                    // with this class's loader, so they must be visible to it.
                    target = ((MethodHandles.Lookup) lookup).findStatic(owner,
                            new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                    chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                    ClientDocumentServlet.class.getClassLoader()));
                    break;
                default:
                    // Any other opcode is linked with findVirtual, so the receiver becomes the
                    // first parameter of the resulting handle.
                    target = ((MethodHandles.Lookup) lookup).findVirtual(owner,
                            new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                    chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                    ClientDocumentServlet.class.getClassLoader()));
                    break;
            }
            // ConstantCallSite fixes the target permanently. asType adapts the found method's
            // exact types to the Object-based type the helper asks for, and Linkage$.site then
            // compares against that type.
            return new ConstantCallSite(target.asType((MethodType) type));
        } catch (Exception e) {
            // The caught exception is not attached, so the reason for a failed lookup does not
            // appear in the error.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Throws its argument unchanged while the compiler treats it as unchecked. T is inferred as
     * RuntimeException at each call, and the generic cast is erased, so checked exceptions pass
     * through without being declared or wrapped. Callers write throw rethrow$(x) so the compiler
     * sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0, with the type$1 shape. The (boolean) cast on invokeExact fixes the expected return
     * type, so the target must be exactly (Object,Object)boolean, which Linkage$.site checks
     * before the result is cached.
     */
    private static boolean site$0(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                // Linking happens on first use. Two threads may both link, but keep stores only
                // the first result, so both go on with the same call site.
                linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
            } catch (LinkageError error) {
                // A LinkageError is cached too, so later calls rethrow it from get() without
                // trying to link again.
                linked = Linkage$.keep(0, null, error);
            }
        }

        try {
            // Linkage$.pass rethrows whatever the target throws unchanged, checked exceptions
            // included.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Finds in slot 1 the static method of this class that takes four Objects and returns an
     * Object. Every site$ helper passes this handle to Linkage$.site as its bootstrap. Reflective
     * failures are mapped by Linkage$.failure to the matching LinkageError and cached like any
     * other result.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(ClientDocumentServlet.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters and an Object result, matching the four arguments Linkage$.site
     * forwards: a lookup, a text, the call type and another text.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shape of the two-argument boolean tests, such as site$25, site$39 to site$42, site$44 and
     * site$57.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 2, a call with no arguments and no result, made at the start of doPut.
     */
    private static void site$1() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * No parameters and a void result: the shape of site$1, site$2, site$88 and site$89.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 3, called right after site$1 in doPut.
     */
    private static void site$2() {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    // Each helper links its call site on first use, caching either the link or the
    // linkage failure, and then invokes the linked target.
    private static String site$21(Object value) {
        Linkage$ linked = Linkage$.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage$.keep(22, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static String site$22(Object value) {
        Linkage$ linked = Linkage$.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage$.keep(23, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static StringBuilder site$23(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage$.keep(24, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static void site$24(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage$.keep(25, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    /**
     * doPost uses this to decide whether the uri is replaced by the request attribute. It is a
     * separate slot from site$45, which makes the related test inside a(HttpServletRequest).
     */
    private static boolean site$25(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage$.keep(26, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(26, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    /**
     * Writes the success message in doPost. site$34, in slot 35, is the matching call for the
     * error message.
     */
    private static void site$26(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage$.keep(27, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static String site$27(Object value) {
        Linkage$ linked = Linkage$.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage$.keep(28, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static String site$28(Object value) {
        Linkage$ linked = Linkage$.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage$.keep(29, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static String site$29(Object value) {
        Linkage$ linked = Linkage$.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage$.keep(30, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static String site$30(Object value) {
        Linkage$ linked = Linkage$.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage$.keep(31, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static String site$31(Object value) {
        Linkage$ linked = Linkage$.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage$.keep(32, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static String site$32(Object value) {
        Linkage$ linked = Linkage$.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage$.keep(33, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static StringBuilder site$33(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage$.keep(34, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static void site$34(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage$.keep(35, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(35, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    /**
     * Receives the part's input stream when reading it failed. site$37 and site$38 are the other
     * calls made on that stream, each in its own slot.
     */
    private static void site$35(Object value) {
        Linkage$ linked = Linkage$.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage$.keep(36, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    /**
     * Receives the read failure and the failure from closing, in that order, so the first stays
     * the one that is thrown.
     */
    private static void site$36(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage$.keep(37, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(37, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    private static void site$37(Object value) {
        Linkage$ linked = Linkage$.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage$.keep(38, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

	private static void site$38(final Object value) {
		Linkage$ linkage = Linkage$.cells.get(39);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(39,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(39, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(value);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$39(final Object value, final Object pattern) {
		Linkage$ linkage = Linkage$.cells.get(40);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(40,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(40, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, pattern);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$40(final Object container, final Object item) {
		Linkage$ linkage = Linkage$.cells.get(41);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(41,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(41, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(container, item);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$41(final Object value, final Object prefix) {
		Linkage$ linkage = Linkage$.cells.get(42);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(42,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(42, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, prefix);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$42(final Object value, final Object suffix) {
		Linkage$ linkage = Linkage$.cells.get(43);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(43,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(43, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, suffix);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	/**
	 * Gives a DOM Document from the builder and the stream in a(HttpServletRequest). The type$8
	 * shape makes the (Document) cast exact.
	 */
	private static Document site$43(final Object stream, final Object handler) {
		Linkage$ linkage = Linkage$.cells.get(44);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(44,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(44, null, error);
			}
		}
		try {
			return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(stream, handler);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static MethodType type$8() {
		return MethodType.methodType(Document.class, new Class<?>[] { Object.class, Object.class });
	}

	private static boolean site$44(final Object value, final Object other) {
		Linkage$ linkage = Linkage$.cells.get(45);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(45,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(45, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, other);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$45(final Object value, final Object other) {
		Linkage$ linkage = Linkage$.cells.get(46);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(46,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(46, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, other);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static String site$46(final Object value) {
		Linkage$ linkage = Linkage$.cells.get(47);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(47,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(47, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	/**
	 * Takes an int rather than an Object through type$9, so the match count in
	 * a(HttpServletRequest) is passed without boxing.
	 */
	private static StringBuilder site$47(final Object builder, final int value) {
		Linkage$ linkage = Linkage$.cells.get(48);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(48,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(48, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static MethodType type$9() {
		return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, int.class });
	}

	/**
	 * Produces the replacement uri from an element's local name and a text from H. Its
	 * (Object,Object)String shape comes from type$10.
	 */
	private static String site$48(final Object leftText, final Object rightText) {
		Linkage$ linkage = Linkage$.cells.get(49);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(49,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(49, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(leftText, rightText);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static MethodType type$10() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class, Object.class });
	}

	private static boolean site$49(final Object operation, final Object direction) {
		Linkage$ linkage = Linkage$.cells.get(50);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(50,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(50, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(operation, direction);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$50(final Object leftOp, final Object rightOp) {
		Linkage$ linkage = Linkage$.cells.get(51);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(51,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(51, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(leftOp, rightOp);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$51(final Object requestMap, final Object key) {
		Linkage$ linkage = Linkage$.cells.get(52);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(52,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(52, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(requestMap, key);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static String site$52(final Object obj) {
		Linkage$ linkage = Linkage$.cells.get(53);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(53,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(53, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$53(final Object prefix, final Object text) {
		Linkage$ linkage = Linkage$.cells.get(54);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(54,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(54, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(prefix, text);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

    // Each site$ method links its call site on first use, caches it (or the linkage failure) by slot, then invokes it.
    private static StringBuilder site$54(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage$.keep(55,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$55(Object value) {
        Linkage$ linked = Linkage$.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage$.keep(56,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$56(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage$.keep(57,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$57(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage$.keep(58,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(58, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$58(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage$.keep(59,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(59, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Gives the shift id in doDelete as a Long. Because the cast must match type$11 exactly, the
     * target must produce a Long, not a long.
     */
    private static Long site$59(Object value) {
        Linkage$ linked = Linkage$.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage$.keep(60,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(60, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    // (Object) -> Long
    private static MethodType type$11() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Long.class, parameters);
    }

    private static boolean site$60(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage$.keep(61,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(61, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$61(Object value) {
        Linkage$ linked = Linkage$.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage$.keep(62,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$62(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage$.keep(63,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(63, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Same shape as site$59, in its own slot 64, for the document id in doDelete.
     */
    private static Long site$63(Object value) {
        Linkage$ linked = Linkage$.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage$.keep(64,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(64, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$64(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage$.keep(65,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(65, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$65(Object value) {
        Linkage$ linked = Linkage$.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage$.keep(66,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$66(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage$.keep(67,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(67, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$67(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage$.keep(68,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(68, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$68(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage$.keep(69,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(69, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$69(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage$.keep(70,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(70, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
    /**
     * doGet calls it with the document list and a ClientDocumentServlet$1 instance. The
     * hexadecimal notes give the slot number 71 in another base.
     */
    private static void site$70(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(71 /* 0x47 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        71 /* 0x47 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$6(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(71 /* 0x47 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$71(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(72 /* 0x48 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        72 /* 0x48 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$6(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(72 /* 0x48 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    /**
     * Takes the port as an int through type$12, so doGet passes getServerPort without boxing.
     */
    private static String site$72(int index) {
        Linkage$ cache = Linkage$.cells.get(73 /* 0x49 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        73 /* 0x49 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$12(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(73 /* 0x49 */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(index);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {int.class};
        return MethodType
                .methodType(
                        String.class,
                        parameters);
    }

    private static String site$73(Object value) {
        Linkage$ cache = Linkage$.cells.get(74 /* 0x4a */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        74 /* 0x4a */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$3(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(74 /* 0x4a */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(value);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    /**
     * The long parameter in type$13 carries sequenceNo from doGet without boxing.
     */
    private static StringBuilder site$74(Object builder, long n) {
        Linkage$ cache = Linkage$.cells.get(75 /* 0x4b */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        75 /* 0x4b */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$13(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(75 /* 0x4b */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(builder, n);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static MethodType type$13() {
        Class<?>[] parameters = {Object.class, long.class};
        return MethodType
                .methodType(
                        StringBuilder.class,
                        parameters);
    }

    private static StringBuilder site$75(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(76 /* 0x4c */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        76 /* 0x4c */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$4(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(76 /* 0x4c */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static StringBuilder site$76(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(77 /* 0x4d */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        77 /* 0x4d */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$4(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(77 /* 0x4d */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    /**
     * The Object[] holds server name, port text and document id, in that order, for the format
     * text.
     */
    private static String site$77(Object format, Object[] args) {
        Linkage$ cache = Linkage$.cells.get(78 /* 0x4e */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        78 /* 0x4e */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$14(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(78 /* 0x4e */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(format, args);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static MethodType type$14() {
        Class<?>[] parameters = {Object.class, Object[].class};
        return MethodType
                .methodType(
                        String.class,
                        parameters);
    }

    /**
     * Same (int)String shape as site$72, in slot 79, used for the status value in doGet.
     */
    private static String site$78(int index) {
        Linkage$ cache = Linkage$.cells.get(79 /* 0x4f */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        79 /* 0x4f */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$12(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(79 /* 0x4f */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(index);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$79(Object value) {
        Linkage$ cache = Linkage$.cells.get(80 /* 0x50 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        80 /* 0x50 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$5(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(80 /* 0x50 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(value);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$80(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(81 /* 0x51 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        81 /* 0x51 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$6(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(81 /* 0x51 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$81(Object value) {
        Linkage$ cache = Linkage$.cells.get(82 /* 0x52 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        82 /* 0x52 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$5(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(82 /* 0x52 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(value);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$82(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(83 /* 0x53 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        83 /* 0x53 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$6(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(83 /* 0x53 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static String site$83(Object value) {
        Linkage$ cache = Linkage$.cells.get(84 /* 0x54 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        84 /* 0x54 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$3(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(84 /* 0x54 */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(value);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static StringBuilder site$84(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(85 /* 0x55 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        85 /* 0x55 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$4(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(85 /* 0x55 */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static StringBuilder site$85(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(86 /* 0x56 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        86 /* 0x56 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$4(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(86 /* 0x56 */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    /*
 * Call-site helpers: each one links its cell once, then invokes the linked
 * target and returns its result.
 */

	private static String site$86(Object target, int index){
		Linkage$ linked = Linkage$.cells.get(87);
		if(linked == null){
			try{
				linked = Linkage$.keep(87, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(87, null, error);
			}
		}

		try{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(target, index);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$15(){
		Class<?>[] parameterTypes = new Class<?>[]{ Object.class, int.class };
		return MethodType.methodType(String.class, parameterTypes);
	}

	/**
	 * Gives the BigInteger taken from the certificate in a(). site$86 then receives it together
	 * with 16.
	 */
	private static BigInteger site$87(Object source){
		Linkage$ linked = Linkage$.cells.get(88);
		if(linked == null){
			try{
				linked = Linkage$.keep(88, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(88, null, error);
			}
		}

		try{
			return (BigInteger)((CallSite)linked.get()).getTarget().invokeExact(source);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$16(){
		Class<?>[] parameterTypes = new Class<?>[]{ Object.class };
		return MethodType.methodType(BigInteger.class, parameterTypes);
	}

	private static void site$88(){
		Linkage$ linked = Linkage$.cells.get(89);
		if(linked == null){
			try{
				linked = Linkage$.keep(89, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(89, null, error);
			}
		}

		try{
			((CallSite)linked.get()).getTarget().invokeExact();
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static void site$89(){
		Linkage$ linked = Linkage$.cells.get(90);
		if(linked == null){
			try{
				linked = Linkage$.keep(90, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(90, null, error);
			}
		}

		try{
			((CallSite)linked.get()).getTarget().invokeExact();
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	/**
	 * Creates the matcher in a(HttpServletRequest, String) from the compiled pattern and an empty
	 * text.
	 */
	private static Matcher site$90(Object source, Object arg){
		Linkage$ linked = Linkage$.cells.get(91);
		if(linked == null){
			try{
				linked = Linkage$.keep(91, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(91, null, error);
			}
		}

		try{
			return (Matcher)((CallSite)linked.get()).getTarget().invokeExact(source, arg);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$17(){
		Class<?>[] parameterTypes = new Class<?>[]{ Object.class, Object.class };
		return MethodType.methodType(Matcher.class, parameterTypes);
	}

	/**
	 * Compiles the INN pattern from a text supplied by H. It runs on every call of
	 * a(HttpServletRequest, String), so the pattern is not kept between requests.
	 */
	private static Pattern site$91(Object source){
		Linkage$ linked = Linkage$.cells.get(92);
		if(linked == null){
			try{
				linked = Linkage$.keep(92, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(92, null, error);
			}
		}

		try{
			return (Pattern)((CallSite)linked.get()).getTarget().invokeExact(source);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$18(){
		Class<?>[] parameterTypes = new Class<?>[]{ Object.class };
		return MethodType.methodType(Pattern.class, parameterTypes);
	}

	private static String site$92(Object source){
		Linkage$ linked = Linkage$.cells.get(93);
		if(linked == null){
			try{
				linked = Linkage$.keep(93, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(93, null, error);
			}
		}

		try{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(source);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static StringBuilder site$93(Object builder, Object text){
		Linkage$ linked = Linkage$.cells.get(94);
		if(linked == null){
			try{
				linked = Linkage$.keep(94, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(94, null, error);
			}
		}

		try{
			return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static StringBuilder site$94(Object builder, Object text){
		Linkage$ linked = Linkage$.cells.get(95);
		if(linked == null){
			try{
				linked = Linkage$.keep(95, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(95, null, error);
			}
		}

		try{
			return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	/**
	 * Reads the next body line in the PUT copy loop. A null result ends that loop.
	 */
	private static String site$95(Object source){
		Linkage$ linked = Linkage$.cells.get(96);
		if(linked == null){
			try{
				linked = Linkage$.keep(96, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(96, null, error);
			}
		}

		try{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(source);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static boolean site$96(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(97);
		if(linked == null){
			try{
				linked = Linkage$.keep(97, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(97, null, error);
			}
		}

		try{
			return (boolean)((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static boolean site$97(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(98);
		if(linked == null){
			try{
				linked = Linkage$.keep(98, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(98, null, error);
			}
		}

		try{
			return (boolean)((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static void site$98(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(99);
		if(linked == null){
			try{
				linked = Linkage$.keep(99, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(99, null, error);
			}
		}

		try{
			((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static void site$99(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(100);
		if(linked == null){
			try{
				linked = Linkage$.keep(100, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(100, null, error);
			}
		}

		try{
			((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	/**
	 * The only helper with no arguments and a String result, through type$19. Its text follows
	 * each copied line in the PUT file.
	 */
	private static String site$100(){
		Linkage$ linked = Linkage$.cells.get(101);
		if(linked == null){
			try{
				linked = Linkage$.keep(101, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(101, null, error);
			}
		}

		try{
			return (String)((CallSite)linked.get()).getTarget().invokeExact();
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$19(){
		Class<?>[] parameterTypes = new Class<?>[]{};
		return MethodType.methodType(String.class, parameterTypes);
	}

	private static boolean site$101(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(102);
		if(linked == null){
			try{
				linked = Linkage$.keep(102, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(102, null, error);
			}
		}

		try{
			return (boolean)((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	/**
	 * Receives the matcher and the current line before each INN test.
	 */
	private static Matcher site$102(Object pattern, Object input) {
		Linkage$ linked = Linkage$.cells.get(103);
		if (linked == null) {
			try {
				linked = Linkage$.keep(103,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(103, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (Matcher) target.invokeExact(pattern, input);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	/**
	 * A one-argument boolean test on the matcher, with the type$7 shape.
	 */
	private static boolean site$103(Object matcher) {
		Linkage$ linked = Linkage$.cells.get(104);
		if (linked == null) {
			try {
				linked = Linkage$.keep(104,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(104, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(matcher);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static String site$104(Object value) {
		Linkage$ linked = Linkage$.cells.get(105);
		if (linked == null) {
			try {
				linked = Linkage$.keep(105,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(105, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (String) target.invokeExact(value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	/**
	 * Receives the matcher and the group index 1 as an int, through type$15.
	 */
	private static String site$105(Object matcher, int group) {
		Linkage$ linked = Linkage$.cells.get(106);
		if (linked == null) {
			try {
				linked = Linkage$.keep(106,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(106, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (String) target.invokeExact(matcher, group);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$106(Object left, Object right) {
		Linkage$ linked = Linkage$.cells.get(107);
		if (linked == null) {
			try {
				linked = Linkage$.keep(107,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(107, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(left, right);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static String site$107(Object value) {
		Linkage$ linked = Linkage$.cells.get(108);
		if (linked == null) {
			try {
				linked = Linkage$.keep(108,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(108, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (String) target.invokeExact(value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$108(Object builder, Object value) {
		Linkage$ linked = Linkage$.cells.get(109);
		if (linked == null) {
			try {
				linked = Linkage$.keep(109,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(109, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (StringBuilder) target.invokeExact(builder, value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$109(Object builder, Object value) {
		Linkage$ linked = Linkage$.cells.get(110);
		if (linked == null) {
			try {
				linked = Linkage$.keep(110,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(110, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (StringBuilder) target.invokeExact(builder, value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$110(Object builder, Object value) {
		Linkage$ linked = Linkage$.cells.get(111);
		if (linked == null) {
			try {
				linked = Linkage$.keep(111,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(111, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (StringBuilder) target.invokeExact(builder, value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$111(Object builder, Object value) {
		Linkage$ linked = Linkage$.cells.get(112);
		if (linked == null) {
			try {
				linked = Linkage$.keep(112,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(112, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (StringBuilder) target.invokeExact(builder, value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$112(Object value, Object other) {
		Linkage$ linked = Linkage$.cells.get(113);
		if (linked == null) {
			try {
				linked = Linkage$.keep(113,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(113, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(value, other);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$113(Object value, Object other) {
		Linkage$ linked = Linkage$.cells.get(114);
		if (linked == null) {
			try {
				linked = Linkage$.keep(114,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(114, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(value, other);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$114(Object value, Object expected) {
		Linkage$ linked = Linkage$.cells.get(115);
		if (linked == null) {
			try {
				linked = Linkage$.keep(115,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(115, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(value, expected);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$115(Object value, Object other) {
		Linkage$ linked = Linkage$.cells.get(116);
		if (linked == null) {
			try {
				linked = Linkage$.keep(116,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(116, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(value, other);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static void site$116(Object resource) {
		Linkage$ linked = Linkage$.cells.get(117);
		if (linked == null) {
			try {
				linked = Linkage$.keep(117,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(117, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			target.invokeExact(resource);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static void site$117(Object value, Object destination) {
		Linkage$ linked = Linkage$.cells.get(118);
		if (linked == null) {
			try {
				linked = Linkage$.keep(118,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(118, null, error);
			}
		}
		try {
			MethodHandle handle = ((CallSite) linked.get()).getTarget();
			handle.invokeExact(value, destination);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static void site$118(Object value) {
		Linkage$ linked = Linkage$.cells.get(119);
		if (linked == null) {
			try {
				linked = Linkage$.keep(119,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(119, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			target.invokeExact(value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

    // Each site method links its call site lazily into its own cell and then invokes the target.
    private static StringBuilder site$137(Object first, Object second) {
        // Appends a collected line after the separator that site$138 appended, in readPayload.
        Linkage$ linked = Linkage$.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage$.keep(138,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(138, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$138(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage$.keep(139,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(139, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$139(Object argument) {
        Linkage$ linked = Linkage$.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage$.keep(140,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(140, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$140(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage$.keep(141,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(141, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$141(Object argument) {
        Linkage$ linked = Linkage$.cells.get(142);
        if (linked == null) {
            try {
                linked = Linkage$.keep(142,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(142, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$142(Object argument) {
        Linkage$ linked = Linkage$.cells.get(143);
        if (linked == null) {
            try {
                linked = Linkage$.keep(143,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(143, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$143(Object argument) {
        Linkage$ linked = Linkage$.cells.get(144);
        if (linked == null) {
            try {
                linked = Linkage$.keep(144,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(144, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$144(Object argument) {
        Linkage$ linked = Linkage$.cells.get(145);
        if (linked == null) {
            try {
                linked = Linkage$.keep(145,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(145, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$145(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(146);
        if (linked == null) {
            try {
                linked = Linkage$.keep(146,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(146, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$146(Object argument) {
        Linkage$ linked = Linkage$.cells.get(147);
        if (linked == null) {
            try {
                linked = Linkage$.keep(147,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(147, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$147(Object argument) {
        Linkage$ linked = Linkage$.cells.get(148);
        if (linked == null) {
            try {
                linked = Linkage$.keep(148,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(148, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$148(Object argument) {
        Linkage$ linked = Linkage$.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage$.keep(149,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(149, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$149(Object argument) {
        Linkage$ linked = Linkage$.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage$.keep(150,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(150, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$150(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage$.keep(151,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(151, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$151(Object argument) {
        Linkage$ linked = Linkage$.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage$.keep(152,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(152, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$152(Object argument) {
        Linkage$ linked = Linkage$.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage$.keep(153,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(153, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$153(Object argument) {
        Linkage$ linked = Linkage$.cells.get(154);
        if (linked == null) {
            try {
                linked = Linkage$.keep(154,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(154, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object)String: the shape of helpers that turn one value into text, such as site$27 to
     * site$32.
     */
    private static MethodType type$3() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * (Object,Object)StringBuilder: append-style helpers that take a builder and a value and
     * return a builder. This lets calls nest, as in the messages in doDelete.
     */
    private static MethodType type$4() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * (Object)void: used for the one-argument calls on streams, readers, writers and the response.
     */
    private static MethodType type$5() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * (Object,Object)void: used for writing text, for doGet's list step, and for passing two
     * failures together.
     */
    private static MethodType type$6() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * (Object)boolean: the shape of site$103.
     */
    private static MethodType type$7() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static void site$119(Object value) {
        Linkage$ linkage = Linkage$.cells.get(120);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(120,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(120, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static void site$120(Object value) {
        Linkage$ linkage = Linkage$.cells.get(121);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(121,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(121, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static void site$121(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(122);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(122,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(122, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static void site$122(Object value) {
        Linkage$ linkage = Linkage$.cells.get(123);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(123,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(123, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static void site$123(Object value) {
        Linkage$ linkage = Linkage$.cells.get(124);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(124,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(124, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static boolean site$124(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(125);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(125,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(125, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static void site$125(Object value) {
        Linkage$ linkage = Linkage$.cells.get(126);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(126,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(126, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static void site$126(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(127);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(127,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(127, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static void site$127(Object value) {
        Linkage$ linkage = Linkage$.cells.get(128);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(128,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(128, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static void site$128(Object value) {
        Linkage$ linkage = Linkage$.cells.get(129);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(129,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(129, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Returns Object, per type$20. verifySignedContent casts the result to byte[].
     */
    private static Object site$129(Object value) {
        Linkage$ linkage = Linkage$.cells.get(130);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(130,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(130, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodType type$20() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Takes a format text and an Object[], like site$77, for the signature log line.
     */
    private static String site$130(Object first, Object[] second) {
        Linkage$ linkage = Linkage$.cells.get(131);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(131,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(131, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static String site$131(Object value) {
        Linkage$ linkage = Linkage$.cells.get(132);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(132,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(132, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Returns Object, per type$21. readPayload passes the joined text and UTF-8 and casts the
     * result to byte[].
     */
    private static Object site$132(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(133);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(133,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(133, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodType type$21() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String site$133(Object value) {
        Linkage$ linkage = Linkage$.cells.get(134);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(134,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(134, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Same shape as site$132, in slot 135, for the text found between the tokens.
     */
    private static Object site$134(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(135);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(135,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(135, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static String site$135(Object value) {
        Linkage$ linkage = Linkage$.cells.get(136);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(136,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(136, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Appends the first collected line, with no separator before it, in readPayload.
     */
    private static StringBuilder site$136(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(137);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(137,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(137, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    // Holds the linked value of one call site, or the error its linking failed with.
    private static final class Linkage$ {
        /**
         * One slot per call site or handle: index 0 for site$0, 1 for handle$0, and N + 1 for
         * site$N from site$1 to site$153. The 155 slots therefore cover indexes 0 to 154. Slots
         * start null and are filled once.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(155);
        /**
         * Every call to keep in this class passes either a value with a null error, or a null
         * value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // The first result stored in a cell wins; later ones are discarded.
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            // compareAndSet succeeds only while the slot is still null. A later result, success or
            // failure, is discarded, and the holder returned is whatever the slot already had.
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached LinkageError on every call, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        // Runs a bootstrap method and checks that it gave a call site of the expected type.
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array over the bootstrap's parameters. The
                // helpers pass a lookup, a text, the call type and another text.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the helper asked for. A site whose target
                // differs, even only in return type, is refused with WrongMethodTypeException,
                // which is wrapped into BootstrapMethodError below.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors, LinkageError included, pass unchanged so the helpers' LinkageError catch
                // can cache them.
                throw error;
            } catch (Throwable thrown) {
                // BootstrapMethodError extends LinkageError, so the helpers cache this failure as
                // well.
                throw new BootstrapMethodError(thrown);
            }
        }

        // Runs a bootstrap method for a dynamic constant and converts the result to the requested type.
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap with at least two parameters, the first a Lookup. Anything
                // else is refused before it is called.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // MethodHandles.identity for the class in arguments[2], called with invoke rather
                // than invokeExact, casts or unboxes the bootstrap's result to that class.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        // Maps a reflective failure to the linkage error the JVM would raise.
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already carried as the cause is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The checks run in order, and a later match replaces the default.
            // IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
            // NoSuchMethodError, and NoSuchFieldException gives NoSuchFieldError. Any other
            // reflective failure gives IncompatibleClassChangeError.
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
            // The cause is the reflective exception's own cause when it has one, and otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The same unchecked rethrow as rethrow$. The helpers write throw Linkage$.pass(...)
            // so the compiler sees the branch end.
            throw (T) thrown;
        }
    }
}
