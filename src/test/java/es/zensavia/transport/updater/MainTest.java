package es.zensavia.transport.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import es.zensavia.transport.ErrorLog;

/**
 * The updater's start: it builds its environment and goes on to read its settings through
 * ConfigLoader, whose first hidden call site (bound by a blank name) stops it; main reports that
 * as an error in its log instead of failing, its message handed on unchanged by the string helper.
 */
public class MainTest {

    @Test
    public void startReachesConfigLoaderAndLogsWhereItStops() {
        List<LoggingEvent> errors = ErrorLog.whileRunning(Main.class, () -> Main.main(new String[0]));
        assertEquals(1, errors.size());
        assertTrue(ErrorLog.stoppedIn(errors, "ConfigLoader", "<init>"));
        // the message comes through the string helper c$j.T(""), which hands its text on unchanged
        assertEquals("", errors.get(0).getRenderedMessage());
    }
}
