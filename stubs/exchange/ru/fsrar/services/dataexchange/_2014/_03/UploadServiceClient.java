/*
 * Stand-in for the exchange server's client port (not served anywhere): calls
 * stubs.exchange.ExchangeServer over plain HTTP at the given address.
 */
package ru.fsrar.services.dataexchange._2014._03;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.datacontract.schemas._2004._07.dataexchange.ArrayOfFileInfo;
import org.datacontract.schemas._2004._07.dataexchange.FileInfo;

public class UploadServiceClient implements IUploadService {

    private final String address;
    private final SSLSocketFactory socketFactory;

    public UploadServiceClient(String address, SSLSocketFactory socketFactory) {
        this.address = address.endsWith("/") ? address.substring(0, address.length() - 1) : address;
        this.socketFactory = socketFactory;
    }

    @Override
    public ArrayOfFileInfo getFilesToDownload() throws IOException {
        ArrayOfFileInfo files = new ArrayOfFileInfo();
        String list = new String(call("GET", "/files", null), StandardCharsets.UTF_8);
        for (String line : list.split("\n")) {
            if (!line.isEmpty()) {
                String[] f = line.split("\t", -1);
                files.getFileInfo().add(new FileInfo(f[0], f[1], Integer.parseInt(f[2]), f[3], f[4]));
            }
        }
        return files;
    }

    @Override
    public byte[] getFileChunk(String fileId, int position, int size) throws IOException {
        return call("GET", "/chunk?fileId=" + enc(fileId) + "&position=" + position + "&size=" + size, null);
    }

    @Override
    public void closeFile(String fileId) throws IOException {
        call("POST", "/close?fileId=" + enc(fileId), new byte[0]);
    }

    @Override
    public void uploadFile(String replyId, String docType, byte[] data) throws IOException {
        call("POST", "/upload?replyId=" + enc(replyId) + "&docType=" + enc(docType), data);
    }

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private byte[] call(String method, String path, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address + path).openConnection();
        try {
            if (socketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            }
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("Exchange server " + address + path + ": HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
