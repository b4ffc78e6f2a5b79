package es.zensavia.http;

import es.zensavia.transport.d;
import es.zensavia.transport.f;
import es.zensavia.transport.h_2;
import es.zensavia.transport.i;
import es.zensavia.transport.j;
import es.zensavia.transport.util.c;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.g;

@MultipartConfig
public class ClientDocumentServlet extends HttpServlet {

    private static final Logger a_3 = LoggerFactory.getLogger(ClientDocumentServlet.class);

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));
        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), request.getParameterMap());

        String servletPathInfo = request.getPathInfo();
        String uri = StringUtils.substringAfter(servletPathInfo, WaybillServlet$AbstractWaybillServlet.m(""));

        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), uri);

        String responseErrorMessage;

        if (j.a().d(uri)) {
            try {

                a();

                String encoding = c.a();

                byte[] content = a(request);

                // The path may be replaced by a value carried in a request attribute
                if (site$25(i.m.a(), uri)) {
                    uri = (String) request.getAttribute(WaybillServlet$AbstractWaybillServlet.m(""));
                }

                d.a(uri);

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));

                h_2.a().f().b(WaybillServlet$AbstractWaybillServlet.m(""));

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));

                ru.branora.crypto.c cryptoSign = ru.branora.crypto.c.a();
                if (a_3.isDebugEnabled()) {
                    a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), new Object[]{
                            uri, encoding, new String(content, WaybillServlet$AbstractWaybillServlet.m(""))});
                }
                g key = cryptoSign.a(content);

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));
                byte[] requestKey = key.a();
                byte[] sign = key.b();

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));
                String responseEncryptKeyBase64 = c.b(requestKey);

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""),
                        new Object[]{uri, encoding, new String(content, StandardCharsets.UTF_8)});

                f transportClient = h_2.a().d();
                transportClient.a(content, encoding, uri, sign);

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), uri, encoding);

                String responseMessage = c.a(responseEncryptKeyBase64, encoding, false);

                a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""), responseMessage);

                response.setContentType(WaybillServlet$AbstractWaybillServlet.m(""));
                response.setCharacterEncoding(WaybillServlet$AbstractWaybillServlet.m(""));
                response.setStatus(HttpServletResponse.SC_OK);
                PrintWriter writer = response.getWriter();
                site$26(writer, responseMessage);

                return;

            } catch (ParserConfigurationException | TransformerException e) {
                a_3.error(WaybillServlet$AbstractWaybillServlet.m(""), e);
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
            responseErrorMessage = c.a(site$32(site$33(new StringBuilder(WaybillServlet$AbstractWaybillServlet.m("")),
                    uri)));
        }

        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));

        response.setContentType(WaybillServlet$AbstractWaybillServlet.m(""));
        response.setCharacterEncoding(WaybillServlet$AbstractWaybillServlet.m(""));
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        PrintWriter writer = response.getWriter();
        site$34(writer, responseErrorMessage);
    }

}
