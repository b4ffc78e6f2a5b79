/*
 * Checks whether an X.509 certificate has been revoked, using the CRL distribution point URLs
 * found in the certificate itself. getCrlUrls pulls candidate http URLs out of the raw extension
 * bytes by scanning the decoded text, and checkRevocation downloads and parses each CRL in turn,
 * failing on the first one that lists the certificate.
 */
package es.zensavia.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Контроль статуса сертификатов по CRL, определенным в сертификате.
 */
public class CrlChecker {

    /**
     * OID of the CRL distribution points extension, read as raw bytes by getExtensionValue.
     */
    private static String crlDistributionPointOid = "2.5.29.31";
    private static final Logger logger = LoggerFactory.getLogger(CrlChecker.class);
    /**
     * Получение URL списков отзыва из расширения сертификата.
     *
     * @param crlExtension объект сертификата
     */
    private static List getCrlUrls(X509Extension crlExtension) {
        logger.debug("Получение URL для загрузки списка отозванных сертификатов");
        byte[] crlExt = crlExtension.getExtensionValue(crlDistributionPointOid);
        List urls = new LinkedList();
        if (crlExt == null) {
            return urls;
        }
        String strValue;
        try {
            // When UTF-8 decoding meets malformed byte sequences, the String constructor replaces
            // them with U+FFFD; the scan below relies on those replacement chars to find where
            // each URL ends.
            strValue = new String(crlExt, "UTF-8"); // WARNING : may be wrong encoding in some cases
        } catch (UnsupportedEncodingException e) {
            strValue = new String(crlExt);
        }
        final String http = "http";
        int idx = 0;
        while (idx >= 0) {
            int idxHttp = strValue.indexOf(http, idx);
            if (idxHttp >= 0) {
                String url;
                // The end of a URL is the first U+FFFD after its "http"; if none is found, the URL
                // runs to the end of the value.
                int idxEnd = strValue.indexOf(65533, idxHttp); //0xFFFD replacement char
                if (idxEnd > idxHttp) {
                    url = strValue.substring(idxHttp, strValue.charAt(idxEnd - 2) == '0' ? idxEnd - 1 : idxEnd);
                } else {
                    url =strValue.substring(idxHttp);
                }
                if (idxEnd > idxHttp && url.endsWith("0")) {
                    url = url.substring(0, url.length() - 1);
                }
                if (url.trim().toLowerCase().startsWith(http)) {
                    urls.add(url);
                }
                // The next search starts at the terminator; when none was found, idxEnd is -1 and
                // the loop stops.
                idx = idxEnd;
            } else {
                idx = -1;
            }
        }

        return urls;

    }


    /**
     * Проверка сертификата.
     *
     * @param crlCert сертификат.
     * @throws IllegalStateException в случае отзыва сертификата
     */
    @SneakyThrows
    public static void checkRevocation(X509Certificate crlCert) throws CRLException, CertificateException, IOException {
        List crlUrls = getCrlUrls(crlCert);
        // An empty list only logs a warning; the method then returns normally, so the certificate
        // passes.
        if (crlUrls.isEmpty()) {
            logger.warn("Список url с CRL не найден в сертификате");
        }
        for (String crlUrl : (List<String>)crlUrls) {
            logger.debug("Проверка CRL:[{}]", crlUrl);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Each CRL is fetched over the network on every call; a failed download or parse
            // propagates out of the method and ends the check.
            try (InputStream crlStream = new URL(crlUrl).openStream()){
                X509CRL crl = (X509CRL)cf.generateCRL(crlStream);
                if (crl.isRevoked(crlCert)) {
                    logger.debug("Используемый сертификат отозван. [{}]", crlCert);
                    throw new IllegalStateException("Используемый сертификат отозван");
                } else {
                    logger.debug("Используемого сертификата нет в списка отозванных: [{}]", crlUrl);
                }
            }
        }
    }

}
