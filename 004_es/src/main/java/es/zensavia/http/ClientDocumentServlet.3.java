package es.zensavia.http;

import es.zensavia.transport.a.a;
import es.zensavia.transport.a_2;
import es.zensavia.transport.f;
import es.zensavia.transport.g.e;
import es.zensavia.transport.h_2;
import es.zensavia.transport.i;
import es.zensavia.transport.k;
import es.zensavia.transport.util.h$1;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@MultipartConfig()
public class ClientDocumentServlet extends HttpServlet {
    private static final Logger a_3 = LoggerFactory.getLogger(ClientDocumentServlet.class);

    private static byte[] a(final HttpServletRequest req) throws IOException, ServletException {
        try {
            final Part part = req.getPart(WaybillActServlet$ClientDocumentServlet$1.H(""));
            final String filename = a_2.a(part);
            final InputStream part_input = part.getInputStream();
            Throwable primary = null;
            final byte[] image;
            // read the whole part, closing the stream and keeping a read failure as the primary exception
            try {
                try {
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
            if (part_input != null) {
                site$38(part_input);
            }
            final a properties = a.b();
            final String pathInfo = req.getPathInfo();
            String uri = StringUtils.substringAfter(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""));
            final InputStream input;
            byte[] content = image;
            if (site$39(i.j.a(), uri) || site$40(i.l.a(), uri) || site$41(i.m.a(), uri)) {
                content = a(image);
                input = new ByteArrayInputStream(content);
            } else input = new ByteArrayInputStream(image);
            final boolean skip_text_check = properties.a(WaybillActServlet$ClientDocumentServlet$1.H(""), false);
            if (!skip_text_check && site$42(new String(content, StandardCharsets.UTF_8),
                    WaybillActServlet$ClientDocumentServlet$1.H("")))
                throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            try {
                final DocumentBuilder dom_builder = h$1.a();
                final Document document = site$43(dom_builder, input);
                final boolean skip_processing = properties.a(WaybillActServlet$ClientDocumentServlet$1.H(""), false);
                if (skip_processing)
                    a_3.warn(WaybillActServlet$ClientDocumentServlet$1.H(""));
                else {
                    a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), document);
                    final k h_service = new k();
                    if (site$44(uri, i.ay.a()))
                        h_service.a();
                    h_service.a(document);
                }
                if (site$45(i.m.a(), uri)) {
                    NodeList local_params =
                            document.getElementsByTagNameNS(WaybillActServlet$ClientDocumentServlet$1.H(""),
                                    WaybillActServlet$ClientDocumentServlet$1.H(""));
                    int params_size = local_params.getLength();
                    if (params_size != 1)
                        throw new IllegalArgumentException(site$46(site$47(
                                new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), params_size)));
                    String s = local_params.item(0).getChildNodes().item(1).getLocalName();
                    uri = site$48(s, WaybillActServlet$ClientDocumentServlet$1.H(""));
                    req.setAttribute(WaybillActServlet$ClientDocumentServlet$1.H(""), uri);
                }
                final boolean forward_document = properties.a(WaybillActServlet$ClientDocumentServlet$1.H(""), false);
                if (forward_document && (
                        site$49(uri, i.au.a())
                                || site$50(uri, i.at.a())
                                || site$51(uri, i.ap.a())
                )) {
                    final es.zensavia.transport.e.a task = es.zensavia.transport.e.a.a();
                    task.a(document);
                }
                return image;
            } catch (final ParserConfigurationException | SAXException ex) {
                a_3.error(
                        site$52(site$53(site$54(new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")),
                                filename), WaybillActServlet$ClientDocumentServlet$1.H(""))),
                        ex
                );
                throw new IllegalArgumentException(ex);
            }
        } catch (final Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    protected void doDelete(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        final String pathInfo = request.getPathInfo();
        if (StringUtils.isBlank(pathInfo)) {
            a_3.warn(site$55(site$56(new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), pathInfo)));
            throw new ServletException(WaybillActServlet$ClientDocumentServlet$1.H(""));
        }

        final f persistence;
        final e document;
        if (site$57(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            final String filename = StringUtils.substringAfterLast(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""));
            a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), filename);
            final h_2 service = h_2.a();
            persistence = service.d();
            document =
                    persistence.a(filename, new Integer[0]);
            if (null == document) {
                a_3.error(WaybillActServlet$ClientDocumentServlet$1.H(""), filename);
                return;
            }
        } else if (site$58(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            final Long shift_id = site$59(StringUtils.substringAfterLast(pathInfo,
                    WaybillActServlet$ClientDocumentServlet$1.H("")));
            a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), shift_id);
            final h_2 service = h_2.a();
            persistence = service.d();
            document =
                    persistence.c(shift_id);
            if (null == document) {
                a_3.error(WaybillActServlet$ClientDocumentServlet$1.H(""), shift_id);
                return;
            }
        } else if (site$60(pathInfo, WaybillActServlet$ClientDocumentServlet$1.H(""))) {
            final Long id = site$63(StringUtils.substringAfterLast(pathInfo,
                    WaybillActServlet$ClientDocumentServlet$1.H("")));
            final String parent_path = StringUtils.substringBeforeLast(pathInfo,
                    WaybillActServlet$ClientDocumentServlet$1.H(""));
            final String uri = StringUtils.substringAfterLast(parent_path,
                    WaybillActServlet$ClientDocumentServlet$1.H(""));
            a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri, id);
            final h_2 service = h_2.a();
            persistence = service.d();
            document =
                    persistence.c(id);
            if (null == document) {
                a_3.error(WaybillActServlet$ClientDocumentServlet$1.H(""), id);
                return;
            }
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
            default:
                break;
        }
        persistence.a(document.b());
    }
}
