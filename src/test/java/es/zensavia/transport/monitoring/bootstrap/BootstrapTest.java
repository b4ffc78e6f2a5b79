package es.zensavia.transport.monitoring.bootstrap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import es.zensavia.transport.monitoring.MonitoringAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The updatable part of the agent: its class path is the jars of its folder in name order, and a
 * reset loads a new agent only when that class path holds something.
 */
public class BootstrapTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void classpathIsTheFoldersJarsInNameOrder() throws Exception {
        File dir = tmp.newFolder("monitoring");
        File b = jar(dir, "b.jar");
        File a = jar(dir, "a.jar");
        new File(dir, "notes.txt").createNewFile();

        assertArrayEquals(new URL[] { a.toURI().toURL(), b.toURI().toURL() }, Bootstrap.getClasspath(dir.getPath()));
        assertEquals(0, Bootstrap.getClasspath(new File(dir, "missing").getPath()).length);
    }

    @Test
    public void resetLoadsNewAgentOnlyFromNonEmptyClasspath() throws Exception {
        Object first = Bootstrap.getUpdatable();
        assertTrue(first instanceof MonitoringAgent);

        assertFalse(Bootstrap.resetUpdatable(0, new URL[0]));
        assertSame(first, Bootstrap.getUpdatable());

        File dir = tmp.newFolder("monitoring");
        jar(dir, "monitoring-2.jar");
        assertTrue(Bootstrap.resetUpdatable(0, Bootstrap.getClasspath(dir.getPath())));
        assertNotSame(first, Bootstrap.getUpdatable());
        assertTrue(Bootstrap.getUpdatable() instanceof MonitoringAgent);
    }

    private static File jar(File dir, String name) throws Exception {
        File jar = new File(dir, name);
        new JarOutputStream(new FileOutputStream(jar)).close();
        return jar;
    }
}
