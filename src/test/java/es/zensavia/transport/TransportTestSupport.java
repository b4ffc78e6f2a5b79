/*
 * Prepares the global state the transport tests share. newHome writes the settings into
 * HOME/conf/transport.properties, points app.home and the Derby error log at the folder, and
 * resets AppConfig. openDatabase then opens the singleton AppContext on HOME/transportDB, so
 * newHome must be called first. insertCheque writes rows through that open context. startUpdater
 * answers on the fixed local port 8193.
 */
package es.zensavia.transport;

import es.zensavia.transport.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Common setup of the transport tests: a temporary app.home with settings and database.
 */
public final class TransportTestSupport {

    private TransportTestSupport() {
    }

    /** Writes conf/transport.properties ("key=value" pairs) and points app.home at the folder. */
    public static File newHome(File home, String... settings) throws IOException {
        Properties properties = new Properties();
        for (String setting : settings) {
            // The split is on the first '=' only, so "ROOT_WAR=/a=b" gives the key ROOT_WAR and
            // the value /a=b. A setting with no '=' throws ArrayIndexOutOfBoundsException, and a
            // repeated key keeps its last value.
            String[] pair = setting.split("=", 2);
            properties.setProperty(pair[0], pair[1]);
        }
        new File(home, "conf").mkdirs();
        try (OutputStream out = new FileOutputStream(new File(home, "conf/transport.properties"))) {
            // Properties.store escapes characters such as ':' in the URL values, and
            // Properties.load reads them back unchanged.
            properties.store(out, null);
        }
        System.setProperty("app.home", home.getAbsolutePath());
        System.setProperty("derby.stream.error.file", new File(home, "derby.log").getAbsolutePath());
        // The reset is called last, after the file and app.home are in place, so configuration
        // read after it comes from this home.
        AppConfig.reset();
        return home;
    }

    static AppContext openDatabase(File home) throws Exception {
        AppContext context = AppContext.getInstance();
        // The database folder must be set before openDatabase is called.
        context.setDatabasePath(new File(home, "transportDB").getAbsolutePath());
        context.openDatabase();
        return context;
    }

    /**
     * The connection comes from the shared context, so openDatabase must have run first.
     */
    static void insertCheque(String uuid, String replyId, int status, Timestamp created) throws SQLException {
        try (Connection connection = AppContext.getInstance().getConnection();
             PreparedStatement insert = connection.prepareStatement(
                     "INSERT INTO TICKET_ENVELOPE (UUID, REPLY_ID, RAW_DATA, ENVELOPE, STATUS, CREATED) VALUES (?, ?, ?, ?, ?, ?)")) {
            insert.setString(1, uuid);
            insert.setString(2, replyId);
            // For uuid c-1 the RAW_DATA is <Cheque uuid="c-1"/>, which TransportJobTest compares
            // byte for byte. ENVELOPE gets three fixed bytes.
            insert.setBytes(3, ("<Cheque uuid=\"" + uuid + "\"/>").getBytes(StandardCharsets.UTF_8));
            insert.setBytes(4, new byte[]{1, 2, 3});
            insert.setInt(5, status);
            insert.setTimestamp(6, created);
            insert.executeUpdate();
        }
    }

    /** A stand-in for Transport Updater on its fixed local port: answers every request with the version. */
    static ServerSocket startUpdater(String version) throws IOException {
        // Binds only the loopback address, with a backlog of 50. Because the port is fixed, a
        // second call while the first socket is still open fails with a BindException.
        ServerSocket server = new ServerSocket(8193, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Each connection is handled one at a time: read one byte of the request, print the
            // version followed by a line separator, then close. Once the server socket is closed,
            // accept throws and the loop ends.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read();
                    new PrintStream(socket.getOutputStream(), true, "UTF-8").println(version);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
