package es.zensavia.http;

import es.zensavia.transport.a.a;
import es.zensavia.transport.f;
import es.zensavia.transport.g.e;
import es.zensavia.transport.h_2;
import es.zensavia.transport.i;
import es.zensavia.transport.k;
import es.zensavia.transport.util.c;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MultipartConfig
public class ClientDocumentServlet extends HttpServlet {
    private static final Logger a_3 = LoggerFactory.getLogger(ClientDocumentServlet.class);

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        a_3.debug(WaybillServlet$AbstractWaybillServlet.m(""));
        String pathInfo = request.getPathInfo();
        h_2 repository = h_2.a();
        f documentStore = repository.d();
        List<e> documentList = documentStore.d(new Integer[0]);
        if (org.apache.commons.lang.StringUtils.endsWith(pathInfo, WaybillServlet$AbstractWaybillServlet.m(""))) {
            site$70(documentList, new ClientDocumentServlet$1(this));
        }
        if (org.apache.commons.lang.StringUtils.endsWith(pathInfo, WaybillServlet$AbstractWaybillServlet.m(""))) {
            site$71(documentList, new ClientDocumentServlet$2(this));
        }
        Map<String, Map<String, String>> documents = new LinkedHashMap();
        String serverName = request.getServerName();
        String serverPort = site$72(request.getServerPort());
        for (e data : documentList) {
            if ((data.c() != 1000) && (data.c() != 1008) && (data.c() != 1001))
            {
                String docUniqueId = data.d();
                String serverUid = data.e();
                long sequenceNo = data.b();
                String documentId = site$73(site$74(site$75(site$76(new StringBuilder(), serverUid),
                        WaybillServlet$AbstractWaybillServlet.m("")), sequenceNo));

                String documentPath = site$77(WaybillServlet$AbstractWaybillServlet.m(""),
                    new Object[] { serverName, serverPort, documentId });

                Map<String, String> docAttributes = new HashMap();
                if (!org.apache.commons.lang.StringUtils.isBlank(docUniqueId)) {
                    docAttributes.put(WaybillServlet$AbstractWaybillServlet.m(""), docUniqueId);

                    if (org.apache.commons.lang.StringUtils.endsWith(pathInfo, WaybillServlet$AbstractWaybillServlet.m("")))
                        docAttributes.put(WaybillServlet$AbstractWaybillServlet.m(""), site$78(data.c()));
                }
                documents.put(documentPath, docAttributes);
            }
        }
        try {
            String responseValue = c.a(documents, true);
            site$79(response);
            PrintWriter writer = response.getWriter();
            site$80(writer, responseValue);
            site$81(writer);
        }
        catch (ParserConfigurationException | TransformerException e) {
            a_3.error(WaybillServlet$AbstractWaybillServlet.m(""), e);
            response.setStatus(500);
            PrintWriter writer = response.getWriter();
            site$82(writer, WaybillServlet$AbstractWaybillServlet.m(""));
        }
    }

    private static void a() {
        X509Certificate certificate = ru.branora.crypto.c.a().e();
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
            site$88();
            site$89();
            a settings = a.b();
            boolean skipValidation = settings.a(WaybillActServlet$ClientDocumentServlet$1.H(""),
                true);
            String expectedInn = settings.getString(WaybillActServlet$ClientDocumentServlet$1.H(""));
            Pattern pattern = site$91(WaybillActServlet$ClientDocumentServlet$1.H(""));
            Matcher innMatcher = site$90(pattern, "");
            String contentType = request.getContentType();
            String boundary = org.apache.commons.lang.StringUtils.substringAfter(contentType,
                WaybillActServlet$ClientDocumentServlet$1.H(""));
            String documentName = site$92(site$93(site$94(new StringBuilder(), boundary),
                    WaybillActServlet$ClientDocumentServlet$1.H("")));

            File outputFile = a(repositoryId);
            boolean foundStart = false;
            boolean foundEnd = false;
            boolean contentDetected = false;
            boolean inputDetected = false;
            boolean innVerified = false;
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
                            while ((line = site$95(rawInput)) != null) {
                                if (site$96(line, documentName)) {
                                    contentDetected = true;
                                    break;
                                }
                                if (inputDetected && !site$97(line, "")) {
                                    site$98(documentWriter, line);
                                    site$99(documentWriter, site$100());
                                    if ((!skipValidation) && (site$101(line, WaybillActServlet$ClientDocumentServlet$1.H(""))))
                                        throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));

                                    if (!innVerified) {
                                        site$102(innMatcher, line);
                                        if (site$103(innMatcher)) {
                                            String actualInn = site$104(site$105(innMatcher, 1));
                                            if ((org.apache.commons.lang.StringUtils.isBlank(line)) || (!site$106(actualInn, expectedInn))) {
                                                throw new IllegalArgumentException(site$107(site$108(site$109(site$110(site$111(new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), actualInn),
                                                                    WaybillActServlet$ClientDocumentServlet$1.H("")), expectedInn),
                                                            WaybillActServlet$ClientDocumentServlet$1.H("")
                                                        )));
                                            }

                                            innVerified = true;
                                        }
                                    }
                                }

                                if (site$112(line, boundary)) {
                                    foundStart = true;
                                }

                                if (foundStart) {
                                    if (site$113(line, WaybillActServlet$ClientDocumentServlet$1.H("")) &&
                                        (site$114(line, WaybillActServlet$ClientDocumentServlet$1.H("")))) {
                                        foundEnd = true;
                                        a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), line);
                                    }

                                    if ((foundEnd) && (site$115(line, ""))) {
                                        inputDetected = true;
                                    }
                                }
                            }
                        } catch (Throwable failure) {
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
                    site$119(documentWriter);
                } catch (Throwable failure) {
                    outputFailure = failure;
                    throw failure;
                }
            } catch (Throwable failure) {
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

            if ((!foundStart) || (!contentDetected))
            {
                throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            }
            if ((!foundEnd) || (!inputDetected)) {
                throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            }
            if (!innVerified) {
                throw new IllegalArgumentException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            }

            FileInputStream input = new FileInputStream(outputFile);
            Throwable inputFailure = null;
            try {
                try {
                    a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    String docId = org.apache.commons.lang.StringUtils.substringAfter(request.getPathInfo(),
                        WaybillActServlet$ClientDocumentServlet$1.H(""));
                    boolean skipVelocity = settings.a(WaybillActServlet$ClientDocumentServlet$1.H(""), false);
                    if (skipVelocity) {
                        a_3.warn(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    } else {
                        a_3.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                        k velocity = new k();
                        if (site$124(docId, i.ay.a())) {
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
            throw rethrow$(undeclared);
        }
    }

    private static File a(String repositoryId)
        throws IOException
    {
        a settings = a.b();
        File storeDir;
        if (settings.b(WaybillServlet$AbstractWaybillServlet.m(""))) {
            storeDir = new File(settings.a(WaybillServlet$AbstractWaybillServlet.m("")));
        }
        else {
            String appDir = settings.getString(WaybillServlet$AbstractWaybillServlet.m(""));
            storeDir = new File(appDir, WaybillServlet$AbstractWaybillServlet.m(""));
        }
        return new File(storeDir, repositoryId);
    }
}
