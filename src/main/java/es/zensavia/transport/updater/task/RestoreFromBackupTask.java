/*
 * Restores the application home from the backup directory. It first deletes every entry currently
 * in the home directory, then copies the whole backup tree over it, and returns true once the copy
 * completes. Only a copy failure is surfaced, wrapped in UpdaterException, while individual delete
 * results are just logged.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.UpdaterException;
import es.zensavia.transport.updater.core.Environment;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Задание на восстановление.<br>
 * Тупо берет и заливает из бэкапа что есть.
 *
 */
public class RestoreFromBackupTask implements Task {
    private static final Logger log = LoggerFactory.getLogger(RestoreFromBackupTask.class);

    @Override
    public boolean todo(Environment env) {
        File appHomeDir = env.getAppHomeDir();
        File backupDir = env.getBackupDir();
        try {
            log.debug("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0440\u0435\u0437\u0435\u0440\u0432\u043d\u043e\u0439 \u043a\u043e\u043f\u0438\u0438 \u0438\u0437: {} \u0432 {}", backupDir, appHomeDir);
            // listFiles returns null when the home directory is missing or unreadable; then
            // nothing is deleted and the copy still runs.
            File[] files = appHomeDir.listFiles();
            //каталога может не быть, тогда удалять нечего
            if (files != null) {
                for (File file : files){
                    log.debug("\u041d\u0430\u0432\u0441\u044f\u043a\u0438\u0439 \u0441\u043b\u0443\u0447\u0430\u0439 \u0443\u0434\u0430\u043b\u044f\u0435\u043c:{}", file.getAbsolutePath());
                    // deleteQuietly removes files and whole subdirectories without throwing, so an
                    // entry that cannot be removed is left in place and the loop goes on.
                    boolean deleted = FileUtils.deleteQuietly(file);
                    log.debug("\u0423\u0434\u0430\u043b\u0438\u043b\u0438: {}", deleted);
                }
            }
            log.debug("\u041a\u043e\u043f\u0438\u0440\u0443\u0435\u043c \u0438\u0437 \u0431\u044d\u043a\u0430\u043f\u0430");
            FileUtils.copyDirectory(backupDir, appHomeDir);
            return true;
        } catch (IOException ex) {
            //нужно уведомить сервер об ошибке тут
            throw new UpdaterException(this, ex);
        }
    }

}
