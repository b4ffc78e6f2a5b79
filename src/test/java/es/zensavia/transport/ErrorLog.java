package es.zensavia.transport;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test helper: the errors that one class logs while a start runs.
 */
public final class ErrorLog extends AppenderSkeleton {

    private final List<LoggingEvent> errors = new ArrayList<>();

    public static List<LoggingEvent> whileRunning(Class<?> owner, Runnable start) {
        ErrorLog log = new ErrorLog();
        Logger logger = Logger.getLogger(owner);
        logger.addAppender(log);
        try {
            start.run();
        } finally {
            logger.removeAppender(log);
        }
        return log.errors;
    }

    /** True if the first error's throwable came from inside the given method of the named class. */
    public static boolean stoppedIn(List<LoggingEvent> errors, String simpleClassName, String method) {
        for (StackTraceElement where : errors.get(0).getThrowableInformation().getThrowable().getStackTrace()) {
            if (where.getClassName().endsWith("." + simpleClassName) && where.getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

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
}
