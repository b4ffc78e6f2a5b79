package es.zensavia.transport.monitoring.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writing one setting into the updater's properties file keeps its other keys and comments. The
 * line separator it writes comes from a blank string, so the saved lines run together.
 */
public class PropertyFileStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writePropertyReplacesOneValueAndKeepsTheRest() throws Exception {
        File file = tmp.newFile("updater.properties");
        FileUtils.write(file, "# settings\nversion=1.0\nurl=http://localhost/\n", StandardCharsets.UTF_8);

        PropertyFileStore.writeProperty(file, "version", "1.1");

        String saved = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("# settings"));
        assertTrue(saved, saved.contains("version=1.1"));
        assertTrue(saved, saved.contains("url=http://localhost/"));
        assertFalse(saved, saved.contains("1.0"));
    }
}
