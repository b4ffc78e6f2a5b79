package es.zensavia.transport.monitoring.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.zensavia.transport.monitoring.Main;

import org.junit.Test;

/**
 * The system probe's answers for the report: a name it has no reader for, a disk reading with no
 * application home, and a reading whose getter stops at a hidden call site (bound by a blank name).
 */
public class SystemProbeTest {

    @Test
    public void answersUnknownBlankDiskOrTheGettersOwnError() {
        Main.home = null;
        SystemProbe probe = new SystemProbe();

        assertEquals(SystemProbe.UNKNOWN_RESULT, probe.getProperty("noSuchProperty"));
        assertEquals("", probe.getProperty("diskInfo"));
        String memory = probe.getProperty("freeMemory");
        assertTrue(memory, memory.startsWith(NoSuchMethodError.class.getName()));
    }
}
