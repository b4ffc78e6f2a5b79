package es.zensavia.transport.monitoring.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The terminal checks the report task makes before it asks the terminal for its values: the
 * terminal is on only when it answers "pid" with a number, and the transport drive is the root
 * of the path the terminal names.
 */
public class TerminalInfoUtilTest {

    /** A terminal on localhost giving one fixed answer to one request. */
    private static ServerSocket terminal(String answer) throws Exception {
        ServerSocket server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                s.getInputStream().read();
                out.write(answer.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // the test sees the missing answer
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    @Test
    public void terminalIsOnOnlyWhenItAnswersPidWithANumber() throws Exception {
        try (ServerSocket on = terminal(" 4242 \n"); ServerSocket busy = terminal("starting\n")) {
            assertTrue(TerminalInfoUtil.isUtmOn("localhost", on.getLocalPort()));
            assertFalse(TerminalInfoUtil.isUtmOn("localhost", busy.getLocalPort()));
        }
        int closed;
        try (ServerSocket gone = new ServerSocket(0)) {
            closed = gone.getLocalPort();
        }
        assertFalse(TerminalInfoUtil.isUtmOn("localhost", closed));
    }

    @Test
    public void driveIsTheRootOfTheTransportPath() throws Exception {
        File path = new File(System.getProperty("java.io.tmpdir"), "transport/home").getAbsoluteFile();
        File root = path;
        while (root.getParentFile() != null) {
            root = root.getParentFile();
        }
        TerminalInfoUtil.TRANSPORT_DRIVE = null;
        try (ServerSocket t = terminal(path.getPath() + "\n")) {
            TerminalInfoUtil.getDrive("localhost", t.getLocalPort(), "probe.transportHome");
        }
        assertEquals(root, TerminalInfoUtil.TRANSPORT_DRIVE);
    }
}
