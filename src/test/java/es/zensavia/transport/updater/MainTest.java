package es.zensavia.transport.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * The updater's start: it builds its environment and goes on to read its settings through
 * ConfigLoader, whose first hidden call site (bound by a blank name) stops it; main reports that
 * as an error in its log instead of failing.
 */
public class MainTest {

    @Test
    public void startReachesConfigLoaderAndLogsWhereItStops() {
        final List<LoggingEvent> errors = new ArrayList<>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
                    errors.add(event);
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger log = Logger.getLogger(Main.class);
        log.addAppender(appender);
        try {
            Main.main(new String[0]);
        } finally {
            log.removeAppender(appender);
        }
        assertEquals(1, errors.size());
        boolean inConfigLoader = false;
        for (StackTraceElement where : errors.get(0).getThrowableInformation().getThrowable().getStackTrace()) {
            inConfigLoader |= where.getClassName().endsWith(".ConfigLoader") && where.getMethodName().equals("<init>");
        }
        assertTrue(inConfigLoader);
    }
}
