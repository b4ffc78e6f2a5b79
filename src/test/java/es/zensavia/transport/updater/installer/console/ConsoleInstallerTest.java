/*
 * Gives ConsoleInstaller.main a scripted console: the password 1234 followed by nine empty
 * answers, with app.home set to a temporary folder holding a one-line transport.properties. The
 * test expects main to throw IllegalStateException with the generic error message. It expects the
 * output to include the RSA password prompt and the USB TOKEN text but not FINISH. It also expects
 * HOME/lib/pkcs11.cfg to have been written and the settings file to be left byte for byte as it
 * was.
 */
package es.zensavia.transport.updater.installer.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console install into a temporary folder: with no RSA token plugged in (no PKCS#11 library in
 * HOME/lib) every try reports the missing token, the install stops and the settings stay unwritten.
 */
public class ConsoleInstallerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void installWithoutTokenStopsAndLeavesSettingsUnwritten() throws Exception {
        File home = folder.newFolder("home");
        File conf = new File(home, "conf/transport.properties");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), "transport.client.id=1\n".getBytes(StandardCharsets.UTF_8));

        StringBuilder answers = new StringBuilder("1234\n");
        for (int i = 0; i < 9; i++) {
            answers.append('\n');
        }
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setProperty("app.home", home.getAbsolutePath());
        // Cleared so that no cfg value left earlier in the JVM is in effect while main runs.
        System.clearProperty("cfg");
        System.setIn(new ByteArrayInputStream(answers.toString().getBytes(StandardCharsets.UTF_8)));
        // Output goes to an autoflushing buffer, so the prompts can be searched after main returns
        // or throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ConsoleInstaller.main(new String[0]);
            // fail throws AssertionError, which the IllegalStateException catch does not take, so
            // a main that returns normally fails the test.
            fail("install must stop without a token");
        } catch (IllegalStateException expected) {
            assertEquals("An error has occurred. See log for more details", expected.getMessage());
        } finally {
            // System.in, System.out and app.home are restored even when main or fail throws.
            System.setIn(oldIn);
            System.setOut(oldOut);
            System.clearProperty("app.home");
        }
        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.contains("ENTER PASSWORD (RSA KEY):"));
        assertTrue(printed, printed.contains("USB TOKEN"));
        assertFalse(printed, printed.contains("FINISH"));
        assertTrue(new File(home, "lib/pkcs11.cfg").isFile());
        String settings = new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8);
        assertEquals("transport.client.id=1\n", settings);
    }
}
