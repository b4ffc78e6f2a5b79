package es.zensavia.transport.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import es.zensavia.transport.ErrorLog;

/**
 * The monitoring agent's start: it goes on to read its settings through
 * ConfigLoader, whose first hidden call site (bound by a blank name) stops it; main reports that
 * as an error in its log instead of failing.
 */
public class MainTest {

    @Test
    public void startReachesConfigLoaderAndLogsWhereItStops() {
        List<LoggingEvent> errors = ErrorLog.whileRunning(Main.class, () -> Main.main(new String[0]));
        assertEquals(1, errors.size());
        assertTrue(ErrorLog.stoppedIn(errors, "ConfigLoader", "<init>"));
    }
}
