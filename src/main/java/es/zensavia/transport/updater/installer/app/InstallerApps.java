/*
 * Runs the whole installation on a SwingWorker background thread and reports the outcome in done()
 * on the Swing event thread. doInBackground() initialises the shared environment, prepares the
 * transport installer, installs updater (when INSTALL_UPDATER), monitoring and transport in that
 * order, then starts transport, updater (when RUN_UPDATER) and monitoring. Each install that
 * returns normally sets a flag, and on a false result or a thrown error done() goes through
 * finishBad(), whose rollback uninstalls only the flagged components.
 */
package es.zensavia.transport.updater.installer.app;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallerApps extends SwingWorker<Boolean, Void> {

    private TransportInstaller transportInstaller;
    private UpdaterInstaller updaterInstaller;
    private MonitoringInstaller monitoringInstaller;

    private boolean isTransportDaemonInstalled;
    private boolean isUpdaterDaemonInstalled;
    private boolean isMonitoringDaemonInstalled;

    private static final Logger log = LoggerFactory
            .getLogger(InstallerApps.class);

    public static boolean INSTALL_UPDATER = true;
    /**
     * Copies INSTALL_UPDATER once, at class initialisation, so later changes to INSTALL_UPDATER do
     * not change it.
     */
    public static boolean RUN_UPDATER = INSTALL_UPDATER;


    /**
     * A SwingWorker runs its background work only once, so calling install() again on the same
     * object does not restart it.
     */
    public void install() {
        this.execute();
    }

    @Override
    protected Boolean doInBackground() {
        try {
            InstallEnvironment env = Installer.getEnvironment();
            env.init();

            transportInstaller = new TransportInstaller();
            transportInstaller.prepareToInstall();

            updaterInstaller = new UpdaterInstaller();
            monitoringInstaller = new MonitoringInstaller();

            if (INSTALL_UPDATER) {
                updaterInstaller.install();
                // The flag is set only after install() returns, so a component whose install threw
                // is not rolled back.
                this.isUpdaterDaemonInstalled = true;
            } else {
                log.debug("Установка updater-а пропущена");
            }

            monitoringInstaller.install();
            this.isMonitoringDaemonInstalled = true;

            transportInstaller.install();
            this.isTransportDaemonInstalled = true;

            transportInstaller.run();

            if (RUN_UPDATER) {
                updaterInstaller.run();
            }

            monitoringInstaller.run();

            return true;

        } catch (InstallerException ex) {
            log.error("InstallerException", ex);
            return false;
        }
    }

    @Override
    protected void done() {
        try {
            // done() runs after the background work has finished, so get() returns at once.
            Boolean result = get();
            if (result) {
                this.finishGood();
            } else {
                this.finishBad();
            }
        } catch (InterruptedException | ExecutionException ex) {
            log.error("done error", ex);

            String cause = ex.getMessage();
            UIInformer.info(cause);
            this.finishBad();
        }
    }

    private void finishGood() {
        log.info("Установка успешно завершена");
        UIInformer.info("Установка успешно завершена");
        UIInformer.finishSuccessfuly();
        UIInformer.setGuiInstaller(null);
    }

    private void finishBad() {
        rollback();
        log.info("Не удалось установить приложение");
        UIInformer.info("Не удалось установить приложение");
        UIInformer.finishWithError();
        UIInformer.setGuiInstaller(null);
    }

    private void rollback() {
        // Uninstalls in transport, updater, monitoring order, each only if its install completed.
        if(this.isTransportDaemonInstalled) {
            Uninstaller.uninstallTransport();
        }
        if(this.isUpdaterDaemonInstalled) {
            Uninstaller.uninstallUpdater();
        }
        if(this.isMonitoringDaemonInstalled) {
            Uninstaller.uninstallMonitoring();
        }
    }
}
