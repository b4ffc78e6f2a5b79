/*
 * Copies the application home directory into a newly made subdirectory of the update home's backup
 * folder and records that subdirectory in the environment for later steps. Any earlier backup is
 * wiped first, so only one copy is kept. A failed wipe is only logged, but a name clash or a
 * failed copy aborts the update with UpdaterException.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.UpdaterException;
import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupTask implements Task {

    private static final Logger log = LoggerFactory.getLogger(BackupTask.class);
    private static final String BACKUP_DIR_NAME = "backup";

    @Override
    public boolean todo(final Environment env) {
        final File updateDir = env.getUpdateHomeDir();
        final File mainBackupDir = new File(updateDir, BACKUP_DIR_NAME);
        // The non-empty check skips cleaning an empty folder. It also skips cleaning when the
        // folder does not exist yet.
        if (mainBackupDir.exists() && mainBackupDir.listFiles().length != 0) {
            //если необходимо - очищаем папку backup
            try {
                FileUtils.cleanDirectory(mainBackupDir);
            } catch (IOException ex) {
                log.error("Ошибка очистки папки backup", ex);
            }
        }
        final String dirName = Util.makeFileNameWithDateTime();
        File backupDir = new File(mainBackupDir, dirName);
        // The name comes from Util.makeFileNameWithDateTime, so two backups made under the same
        // name would collide. The task stops rather than mixing two copies.
        if (backupDir.exists()) {
            throw new UpdaterException(this, "Ошибка создания резервной копии. "
                    + "Дублируется директория для резервной копии:" + backupDir.getAbsolutePath());
        }
        // mkdirs also creates the backup folder if it is missing. Its result is not checked, so a
        // failure only shows up when copyDirectory runs.
        backupDir.mkdirs();
        // This is recorded before the copy, so the environment points at the backup directory even
        // if copyDirectory then throws.
        env.setBackupDir(backupDir);
        final File appHomeDir = env.getAppHomeDir();
        try {
            //сохраняем резервную папку с приложением
            log.debug("Резервная копия: {} в {}", appHomeDir, backupDir);
            FileUtils.copyDirectory(appHomeDir, backupDir);
        } catch (IOException ex) {
            throw new UpdaterException(this, ex);
        }
        return true;

    }
}
