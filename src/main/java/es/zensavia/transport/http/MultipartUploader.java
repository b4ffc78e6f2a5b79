/*
 * Sends an XML document with its uuid and signature as a multipart/form-data POST and returns the
 * server's reply as text. The target is the endpoint set on the instance, or else a URL built from
 * the static scheme, host and port set in the static block. For HTTPS, the instance's
 * EgaisHostnameVerifier is installed on the connection, and it reads the same endpoint and host
 * fields. I/O failures reach the caller unchecked, and a status other than 200 raises a
 * RuntimeException.
 */
package es.zensavia.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultipartUploader
{
    private static final Logger LOG;
    private static String scheme;
    /**
     * EgaisHostnameVerifier compares against this when no endpoint is set.
     */
    public static String host;
    private static String port;
    private static String urlPattern;
    private static boolean verifyHostname;
    private static String charset;
    /**
     * Built per instance around this uploader, so its checks follow this instance's endpoint.
     */
    private final HostnameVerifier hostnameVerifier = (HostnameVerifier)new EgaisHostnameVerifier(this);
    /**
     * Package-private so EgaisHostnameVerifier can read it; null means the URL built from the
     * static fields is used.
     */
    String endpoint;
    
    public final void setEndpoint(final String endpoint) {
        this.endpoint = endpoint;
    }
    
    public final String upload(final String xml, final String uuid, final String sign) {
        try {
            final String urlString = (this.endpoint != null) ? this.endpoint : MessageFormat.format(MultipartUploader.urlPattern, MultipartUploader.scheme, MultipartUploader.host, MultipartUploader.port);
            // The boundary is the current time in milliseconds written in hex (for example, 255
            // becomes ff), so requests made in different milliseconds get different boundaries.
            final String boundary = Long.toHexString(System.currentTimeMillis());
            final String crlf = "\r\n";

            final URL url = new URL(urlString);
            final HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
            try {
                if (MultipartUploader.verifyHostname && httpConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection)httpConnection).setHostnameVerifier(this.hostnameVerifier);
                }
                // setDefaultUseCaches changes the default for every URLConnection created
                // afterwards, not only for this one.
                httpConnection.setDefaultUseCaches(false);
                httpConnection.setUseCaches(false);
                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (final OutputStream output = httpConnection.getOutputStream()) {
                    // PrintWriter auto-flush fires only on println, printf and format, so the
                    // append calls below flush explicitly.
                    try (final PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, MultipartUploader.charset), true)) {
                        writer.append("--").append(boundary).append("\r\n");
                        writer.append("Content-Disposition: form-data; name=\"").append("uuid").append("\"").append("\r\n");
                        writer.append("Content-Type: text/plain; charset=").append(MultipartUploader.charset).append("\r\n");
                        writer.append("\r\n");
                        writer.append(uuid).append("\r\n").flush();

                        writer.append("--").append(boundary).append("\r\n");
                        writer.append("Content-Disposition: form-data; name=\"").append("sign").append("\"").append("\r\n");
                        writer.append("Content-Type: text/plain; charset=").append(MultipartUploader.charset).append("\r\n");
                        writer.append("\r\n");
                        writer.append(sign).append("\r\n").flush();



                        writer.append("--").append(boundary).append("\r\n");
                        // The XML goes as a file part named xml_file, still declared as text/plain
                        // in the configured charset.
                        writer.append("Content-Disposition: form-data; name=\"").append("xml_file\"; filename=\"xml_file\"").append("\r\n");
                        writer.append("Content-Type: text/plain; charset=").append(MultipartUploader.charset).append("\r\n");
                        writer.append("\r\n").flush();
                        writer.write(xml);

                        writer.append("\r\n").flush();
                        // The boundary followed by a trailing -- is the closing delimiter that
                        // ends the body.
                        writer.append("--").append(boundary).append("--").append(crlf);
                        writer.flush();
                        // The body is complete and the stream is closed before the response code
                        // is requested below.
                        writer.close();


                    }
                }
                final int status = httpConnection.getResponseCode();
                String resp;
                // HttpURLConnection.getInputStream throws IOException for 4xx and 5xx statuses, so
                // those reach the caller through sneakyThrow. The check below handles the other
                // non-200 codes, such as 204.
                try (final InputStream response = httpConnection.getInputStream()) {
                    resp = IOUtils.toString(response, MultipartUploader.charset);
                }
                if (status != 200) {
                    throw new RuntimeException("Код ответа сервера ЕГАИС [" + urlString + "]: " + status);
                }
                return resp;
            }
            finally {
                // Runs on success and on failure alike, releasing the connection.
                httpConnection.disconnect();
            }
        }
        catch (final IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at runtime, so
        // the original IOException is thrown as it is. The RuntimeException return type only lets
        // callers write throw.
        throw (T)thrown;
    }
    
    static {
        LOG = LoggerFactory.getLogger((Class)MultipartUploader.class);
        MultipartUploader.scheme = "https";
        MultipartUploader.host = "check.egais.ru";
        MultipartUploader.port = "1444";
        MultipartUploader.urlPattern = "{0}://{1}:{2}/nonxml";
        MultipartUploader.verifyHostname = true;
        MultipartUploader.charset = "UTF-8";
    }
}
