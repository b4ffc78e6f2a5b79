package es.zensavia.http;

import es.zensavia.transport.d;
import es.zensavia.transport.f;
import es.zensavia.transport.h_2;
import es.zensavia.transport.j;
import es.zensavia.transport.util.c;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

    private final static Logger logger = LoggerFactory.getLogger(ClientDocumentServlet.class);

    @Override
    protected void service(final HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        final String method = req.getMethod();
        // запросы больше 10 МБ сразу передаются в doPut
        if (WaybillServlet$AbstractWaybillServlet.m("").equals(method) && req.getContentLength() > 10485760) {
            doPut(req, resp);
        } else {
            super.service(req, resp);
        }
    }

    protected void doPut(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        initPut();
        preparePut();
        logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
        final String uri = StringUtils.substringAfter(req.getPathInfo(), WaybillActServlet$ClientDocumentServlet$1.H(""));
        logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri);
        String outXml;
        if (j.a().d(uri)) {
            try {
                prepareUpload();
                /** сохранение данных во временный файл **/
                final String tmpPath = c.a();
                saveRequestData(req, tmpPath);
                d.a(uri);
                logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                h_2.a().f().b(WaybillActServlet$ClientDocumentServlet$1.H(""));
                final File originFile = getTempFile(tmpPath);
                final File signFile = getTempFile(tmpPath + WaybillActServlet$ClientDocumentServlet$1.H(""));
                final byte[] signBytes;
                try {
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    final ru.branora.crypto.c crypto = ru.branora.crypto.c.a();
                    if (logger.isDebugEnabled()) {
                        logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri, tmpPath);
                    }
                    final g fileData = crypto.a(originFile, signFile);
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    signBytes = fileData.a();
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri, tmpPath);
                    final f dataContext = h_2.a().d();
                    // оба потока читают файл, полученный после криптографической обработки
                    try (FileInputStream firstStream = new FileInputStream(signFile);
                         FileInputStream secondStream = new FileInputStream(signFile)) {
                        dataContext.a(tmpPath, uri, firstStream, secondStream);
                    }
                } finally {
                    // удаляем временные файлы
                    originFile.delete();
                    signFile.delete();
                }
                logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), uri, tmpPath);
                final String outXmlClean = c.b(signBytes);
                outXml = c.a(outXmlClean, tmpPath, false);
                logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), outXml);
                resp.setContentType(WaybillActServlet$ClientDocumentServlet$1.H(""));
                resp.setCharacterEncoding(WaybillActServlet$ClientDocumentServlet$1.H(""));
                resp.setStatus(HttpServletResponse.SC_OK);
                resp.getWriter().write(outXml);
                return;
            } catch (ParserConfigurationException | TransformerException e) {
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
                outXml = c.a(e.toString());
            }
        } else {
            logger.error(WaybillActServlet$ClientDocumentServlet$1.H(""), uri);
            outXml = c.a(WaybillActServlet$ClientDocumentServlet$1.H("") + uri);
        }
        logger.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
        resp.setContentType(WaybillActServlet$ClientDocumentServlet$1.H(""));
        resp.setCharacterEncoding(WaybillActServlet$ClientDocumentServlet$1.H(""));
        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        resp.getWriter().write(outXml);
    }
}
