package es.zensavia.transport.updater.installer.app;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.updater.InstallUpdaterDaemon;
import ru.branora.daemon.updater.RunUpdaterDaemon;

/**
 * Installs and starts the updater service. As for the other services, an "already installed"
 * error removes the existing service and retries once.
 */
public class UpdaterInstaller {
    private static final Logger log = LoggerFactory.getLogger(UpdaterInstaller.class);
    private static final int ALREADY_INSTALLED_VALUE = 8;
    private boolean alreadyTried = false;

    public void install(String... params) throws InstallerException {
        try {
            UIInformer.info("Установка службы обновления");
            InstallUpdaterDaemon.install(params);
        } catch (DaemonException e) {
            if (e.getValue() == ALREADY_INSTALLED_VALUE && !alreadyTried) {
                log.error("Служба updater уже установлена", e);
                UIInformer.info("Служба обновления уже установлена");
                UIInformer.info("Служба будет удалена");
                Uninstaller.uninstallUpdater();
                alreadyTried = true;
                install(params);
                return;
            } else if (e.getValue() == ALREADY_INSTALLED_VALUE) {
                UIInformer.info("Не удалось удалить уже установленную службу [Transport-Updater].");
                throw new InstallerException("Ошибка установки. Не удалось удалить уже установленную службу [Transport-Updater]", e);
            }
            UIInformer.info("Ошибка установки службы обновления: " + e.getClass().getName() + ": " + e.getMessage());
            log.error("Ошибка установки службы Updater", e);
            throw new InstallerException("Ошибка установки Updater", e);
        } catch (IOException ex) {
            UIInformer.info("Ошибка установки службы обновления: " + ex.getClass().getName() + ": " + ex.getMessage());
            log.error("Ошибка установки службы Updater", ex);
            throw new InstallerException("Ошибка установки Updater", ex);
        }
    }

    public void run() throws InstallerException {
        try {
            UIInformer.info("Запуск службы обновления");
            RunUpdaterDaemon.run(new String[0]);
        } catch (IOException | DaemonException ex) {
            UIInformer.info("Ошибка запуска службы обновления: " + ex.getClass().getName() + ": " + ex.getMessage());
            log.error("Ошибка запуска службы updater", ex);
            throw new InstallerException("Ошибка запуска updater", ex);
        }
    }
}
