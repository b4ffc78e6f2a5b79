package es.zensavia.transport.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Вспомогательные методы работы с HTTP
 */
public class HttpUtil {

    /**
     * Отправка данных по HTTP. Данные отправляются формой multipart/form-data с указанным параметром POST методом.
     *
     * @param serviceURL адрес сервиса
     * @param name       параметр в форме
     * @param data       данные для отправки (типа: строка в формате XML)
     * @return строка с кодом ответа и результатом операции, например: 200.OK
     * @throws IOException ошибка при отправке данных
     */
    public static String postMultiPartData(String serviceURL, String name, String data) throws IOException {
        return postMultiPartData(serviceURL, name, data, false);
    }

    /**
     * Returns the status code and the response body joined by a dot, for example "200.OK". A
     * non-200 code throws RuntimeException instead.
     */
    public static String postMultiPartData(String serviceURL, String name, String data, boolean compress) throws IOException {

        // The boundary is the current time in hex. The part and the closing delimiter must use the
        // same value.
        String boundary = Long.toHexString(System.currentTimeMillis());
        byte[] CRLF = "\r\n".getBytes("UTF-8");

        byte[] binaryData = data.getBytes("UTF-8");

        URL url = new URL(serviceURL);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            if (compress) {
                con.setRequestProperty("Content-Encoding", "gzip");
            }

            // With compression the whole body, multipart framing included, is gzipped, as the header declares.
            try (OutputStream output = compress ? new GZIPOutputStream(con.getOutputStream()) : con.getOutputStream()) {

                output.write(("--" + boundary).getBytes("UTF-8"));
                output.write(CRLF);
                output.write(("Content-Disposition: form-data; name=\"" + name + "\"").getBytes("UTF-8"));
                output.write(CRLF);
                output.write("Content-Type: text/plain; charset=UTF-8".getBytes("UTF-8"));
                output.write(CRLF);
                output.write(CRLF);

                output.write(binaryData);

                // The CRLF belongs to the closing delimiter that follows, so it is written even
                // though the body needs no newline.
                output.write(CRLF);
                output.flush();
                output.write(("--" + boundary + "--").getBytes("UTF-8"));
                output.write(CRLF);
                output.flush();
            }

            // The request is sent only once this call asks for the status. Everything written
            // above is buffered until then.
            int responseCode = con.getResponseCode();

            String response;
            try (InputStream in = con.getInputStream()) {
                response = IOUtils.toString(in, StandardCharsets.UTF_8);
            }

            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("Код ответа сервера  [" + serviceURL + "]: " + responseCode);
            }

            return responseCode + "." + response;
        } finally {
            // disconnect runs even when reading or the status check throws.
            con.disconnect();
        }

    }
}
