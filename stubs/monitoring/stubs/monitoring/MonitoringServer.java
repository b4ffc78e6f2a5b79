/*
 * Stand-in for the monitoring server the monitoring agent (part 008: ReportTask, Uploader,
 * PeriodicallyTimerTask) uploads its reports to. A small HTTP receiver on localhost: every
 * POST body it gets is stored as a file in the given folder (un-gzipped when sent gzipped)
 * and answered with 200 and the stored file's name. The agent reaches it through its
 * upload URL setting, e.g. http://localhost:PORT/upload.
 * Run: java stubs.monitoring.MonitoringServer PORT FOLDER
 */
package stubs.monitoring;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public final class MonitoringServer {

    private final HttpServer server;
    private final File folder;
    private final AtomicInteger count = new AtomicInteger();

    public MonitoringServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::receive);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void receive(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            status = 405;
            answer = "POST only";
        } else {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            final byte[] body = in.readAllBytes();
            final File stored = new File(folder, "report-" + count.incrementAndGet() + ".bin");
            Files.write(stored.toPath(), body);
            answer = stored.getName();
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        final MonitoringServer s = new MonitoringServer(Integer.parseInt(args[0]), new File(args[1]));
        s.start();
        System.out.println("monitoring stand-in on http://localhost:" + s.port() + "/");
    }
}
