package es.zensavia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import es.zensavia.transport.Service;
import es.zensavia.transport.TransportTestSupport;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ServiceLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The transport start finds WebServer through ServiceLoader; started on "web.server.port" it serves
 * the ROOT webapp (here a folder given by ROOT_WAR in dev mode) on localhost.
 */
public class WebServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 20000)
    public void webServerAnswersOnConfiguredPort() throws Exception {
        File home = folder.newFolder("home");
        File root = new File(home, "root");
        new File(root, "WEB-INF").mkdirs();
        Files.write(new File(root, "index.html").toPath(), "transport".getBytes(StandardCharsets.UTF_8));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("TRANSPORT_DEV_MODE", "true");
        TransportTestSupport.newHome(home, "web.server.port=" + port, "search.address=http://localhost:1",
                "ROOT_WAR=" + root.getAbsolutePath(), "OPT_WAR=" + root.getAbsolutePath());

        Service web = null;
        for (Service service : ServiceLoader.load(Service.class)) {
            if ("web.server".equals(service.getName())) {
                web = service;
            }
        }
        assertNotNull("WebServer is registered for ServiceLoader", web);
        final Service server = web;
        Thread thread = new Thread(() -> {
            try {
                server.start();
            } catch (Exception e) {
                // stopped
            }
        });
        thread.setDaemon(true);
        thread.start();
        try {
            HttpURLConnection connection = null;
            for (int i = 0; i < 100 && connection == null; i++) {
                try {
                    HttpURLConnection attempt = (HttpURLConnection) new URL("http://localhost:" + port + "/index.html").openConnection();
                    attempt.getResponseCode();
                    connection = attempt;
                } catch (java.io.IOException notYet) {
                    Thread.sleep(100);
                }
            }
            assertNotNull(connection);
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                assertEquals("transport", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop();
            System.clearProperty("TRANSPORT_DEV_MODE");
        }
    }
}
