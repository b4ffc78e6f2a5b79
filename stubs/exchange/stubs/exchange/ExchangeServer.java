/*
 * Stand-in for the exchange server the transport jobs call (not served anywhere). A small HTTP
 * server on localhost: it holds files offered for download (list, chunks, close) and keeps the
 * documents uploaded to it. The transport reaches it through the setting processing.ws.address.
 * Run: java stubs.exchange.ExchangeServer PORT [FOLDER]
 * With FOLDER, each file put there is offered (named DOCTYPE_REPLYID, any extension; without '_'
 * the replyId is empty) and leaves the folder once the transport closes it; each uploaded document
 * is written to FOLDER/uploads/DOCTYPE_REPLYID.
 */
package stubs.exchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ExchangeServer {

    /** A file waiting for download. */
    public static final class Offered {
        final String replyId;
        final String docType;
        final String senderId;
        final byte[] data;

        Offered(String replyId, String docType, String senderId, byte[] data) {
            this.replyId = replyId;
            this.docType = docType;
            this.senderId = senderId;
            this.data = data;
        }
    }

    /** A document uploaded by the transport. */
    public static final class Upload {
        public final String replyId;
        public final String docType;
        public final byte[] data;

        Upload(String replyId, String docType, byte[] data) {
            this.replyId = replyId;
            this.docType = docType;
            this.data = data;
        }
    }

    private final Map<String, Offered> offered = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final HttpServer server;
    private File folder;

    public ExchangeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void offer(String fileId, String replyId, String docType, String senderId, byte[] data) {
        offered.put(fileId, new Offered(replyId, docType, senderId, data));
    }

    public synchronized boolean isOffered(String fileId) {
        return offered.containsKey(fileId);
    }

    public synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            byte[] response;
            synchronized (this) {
                if (path.endsWith("/files")) {
                    scanFolder();
                    StringBuilder list = new StringBuilder();
                    for (Map.Entry<String, Offered> e : offered.entrySet()) {
                        Offered o = e.getValue();
                        list.append(e.getKey()).append('\t').append(o.replyId).append('\t').append(o.data.length)
                                .append('\t').append(o.docType).append('\t').append(o.senderId).append('\n');
                    }
                    response = list.toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.endsWith("/chunk")) {
                    Offered o = offered.get(query.get("fileId"));
                    if (o == null) {
                        reply(exchange, 404, new byte[0]);
                        return;
                    }
                    int from = Math.min(Integer.parseInt(query.get("position")), o.data.length);
                    int to = Math.min(from + Integer.parseInt(query.get("size")), o.data.length);
                    response = Arrays.copyOfRange(o.data, from, to);
                } else if (path.endsWith("/close")) {
                    if (offered.remove(query.get("fileId")) != null && folder != null) {
                        Files.deleteIfExists(new File(folder, query.get("fileId")).toPath());
                    }
                    response = new byte[0];
                } else if (path.endsWith("/upload")) {
                    Upload upload = new Upload(query.get("replyId"), query.get("docType"), read(exchange.getRequestBody()));
                    uploads.add(upload);
                    if (folder != null) {
                        File dir = new File(folder, "uploads");
                        dir.mkdirs();
                        String name = (upload.docType + "_" + upload.replyId).replaceAll("[^\\w.-]", "_");
                        Files.write(new File(dir, name).toPath(), upload.data);
                    }
                    response = new byte[0];
                } else {
                    reply(exchange, 404, new byte[0]);
                    return;
                }
            }
            reply(exchange, 200, response);
        } finally {
            exchange.close();
        }
    }

    /** Offers each file of the folder not offered yet. */
    private void scanFolder() throws IOException {
        File[] files = folder == null ? null : folder.listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (!offered.containsKey(name)) {
                String base = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
                int cut = base.lastIndexOf('_');
                offered.put(name, new Offered(cut < 0 ? "" : base.substring(cut + 1), cut < 0 ? base : base.substring(0, cut),
                        "", Files.readAllBytes(file.toPath())));
            }
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        ExchangeServer server = new ExchangeServer(Integer.parseInt(args[0]));
        if (args.length > 1) {
            server.folder = new File(args[1]);
        }
        server.start();
        System.out.println("Exchange server stand-in on http://localhost:" + server.getPort()
                + (server.folder == null ? "" : ", folder " + server.folder.getAbsolutePath()));
    }
}
