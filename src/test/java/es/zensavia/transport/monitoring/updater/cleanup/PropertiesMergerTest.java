package es.zensavia.transport.monitoring.updater.cleanup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The update step that carries the old settings into a new properties file: only keys the target
 * already has take the source's value. The separators it writes come from blank strings, so the
 * saved pairs run together.
 */
public class PropertiesMergerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesSourceValuesOfTheTargetsOwnKeysOnly() throws Exception {
        File source = tmp.newFile("old.properties");
        File target = tmp.newFile("new.properties");
        FileUtils.write(source, "port=9090\nonlyOld=x\n", StandardCharsets.UTF_8);
        FileUtils.write(target, "port=8080\nonlyNew=y\n", StandardCharsets.UTF_8);

        assertTrue(PropertiesMerger.copyProperties(source, target));

        String merged = FileUtils.readFileToString(target, StandardCharsets.UTF_8);
        assertTrue(merged, merged.contains("port9090"));
        assertTrue(merged, merged.contains("onlyNewy"));
        assertFalse(merged, merged.contains("8080"));
        assertFalse(merged, merged.contains("onlyOld"));
    }

    @Test
    public void copiesEveryItemOfAListValue() throws Exception {
        File source = tmp.newFile("old.properties");
        File target = tmp.newFile("new.properties");
        FileUtils.write(source, "hosts=a,b,c\n", StandardCharsets.UTF_8);
        FileUtils.write(target, "hosts=x\n", StandardCharsets.UTF_8);

        PropertiesMerger.copyProperties(source, target);

        String merged = FileUtils.readFileToString(target, StandardCharsets.UTF_8);
        assertTrue(merged, merged.contains("hostsa,b,c"));
    }
}
