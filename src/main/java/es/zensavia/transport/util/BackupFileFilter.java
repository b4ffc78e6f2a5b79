package es.zensavia.transport.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter of DailyRollingFileAppender's clean-up: takes the rolled-over backups of the log
 * file, i.e. the files whose name starts with the log file's name; the live log file itself
 * only when {@code includeCurrent} is set.
 */
class BackupFileFilter implements FileFilter {

    private final DailyRollingFileAppender appender;
    private final String logFileName;
    private final boolean includeCurrent;

    BackupFileFilter(DailyRollingFileAppender appender, String logFileName, boolean includeCurrent) {
        this.appender = appender;
        this.logFileName = logFileName;
        this.includeCurrent = includeCurrent;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        if (!file.isFile() || !name.startsWith(logFileName)) {
            return false;
        }
        return includeCurrent || !name.equals(logFileName);
    }
}
