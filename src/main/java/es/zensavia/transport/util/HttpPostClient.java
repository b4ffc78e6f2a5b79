package es.zensavia.transport.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * HTTP(S) запрос POST к серверу проверки.
 */
public final class HttpPostClient {

    private HttpPostClient() {
    }

    /**
     * Отправляет body с типом contentType и заголовками headers; возвращает тело ответа.
     */
    public static String post(String url, String contentType, String body, int connectTimeout, int readTimeout,
            Map<String, String> headers) throws IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException, UnrecoverableKeyException, KeyManagementException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
