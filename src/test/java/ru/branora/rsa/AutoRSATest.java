/*
 * Runs AutoRSA.main with config.file naming an empty properties file and with System.out captured.
 * It expects the output to contain Initialisation and The end, but not Success.
 */
package ru.branora.rsa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** AutoRSA reads its settings, then stops before any request when no token is plugged in. */
public class AutoRSATest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 20000)
    public void stopsWithoutTokenBeforeAnyRequest() throws Exception {
        File conf = folder.newFile("autorsa.properties");
        // newFile creates the file empty, and no settings are written into it before main reads
        // it.
        System.setProperty("config.file", conf.getAbsolutePath());
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            AutoRSA.main(new String[0]);
        } finally {
            // Restored in finally, so later tests print to the real console even if main throws.
            System.setOut(console);
            System.clearProperty("config.file");
        }
        String printed = out.toString(StandardCharsets.UTF_8.name());
        assertTrue(printed, printed.contains("Initialisation"));
        assertFalse(printed, printed.contains("Success"));
        assertTrue(printed, printed.contains("The end"));
    }
}
