/*
 * The services are installed in a fixed order: updater, then monitoring, then transport. When
 * Installer.CREATE_USER_ACCOUNT is set, each installer gets the same service-account arguments;
 * otherwise it gets none. The boolean fields record which installs have returned, so the rollback
 * removes only those services. Only InstallerException is caught, and it is logged rather than
 * rethrown, so the caller cannot tell success from failure.
 */
package es.zensavia.transport.updater.installer.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the transport distribution, then installs updater, monitoring, then transport. If one
 * fails, the services already installed are removed.
 */
public class SilentInstallerApps {
    private static final Logger log = LoggerFactory.getLogger(InstallerApps.class);
    private TransportInstaller transportInstaller;
    private UpdaterInstaller updaterInstaller;
    private MonitoringInstaller monitoringInstaller;

    /**
     * Each flag is set only after the matching install call returns without throwing.
     */
    private boolean isTransportDaemonInstalled;
    private boolean isUpdaterDaemonInstalled;
    private boolean isMonitoringDaemonInstalled;

    public void install() {
        try {
            final InstallEnvironment env = Installer.getEnvironment();

            env.init();
            // This instance only prepares the install; a second TransportInstaller is created
            // later to do the actual install.
            new TransportInstaller().prepareToInstall();

            updaterInstaller = new UpdaterInstaller();
            if (Installer.CREATE_USER_ACCOUNT) {
                updaterInstaller.install("--ServiceUser=.\\utm", "--ServicePassword=CHANGE_ME");
            } else {
                updaterInstaller.install();
            }
            // A failure inside updaterInstaller.install leaves this false, so that service is not
            // uninstalled by the catch below.
            isUpdaterDaemonInstalled = true;

            monitoringInstaller = new MonitoringInstaller();
            if (Installer.CREATE_USER_ACCOUNT) {
                monitoringInstaller.install("--ServiceUser=.\\utm", "--ServicePassword=CHANGE_ME");
            } else {
                monitoringInstaller.install();
            }
            isMonitoringDaemonInstalled = true;

            transportInstaller = new TransportInstaller();
            if (Installer.CREATE_USER_ACCOUNT) {
                transportInstaller.install("--ServiceUser=.\\utm", "--ServicePassword=CHANGE_ME");
            } else {
                transportInstaller.install();
            }
            isTransportDaemonInstalled = true;

            log.info("Установка успешно завершена");
        } catch (InstallerException ex) {
            log.error("InstallerException", ex);

            if (isUpdaterDaemonInstalled) {
                Uninstaller.uninstallUpdater();
            }

            if (isTransportDaemonInstalled) {
                Uninstaller.uninstallTransport();
            }

            if (isMonitoringDaemonInstalled) {
                Uninstaller.uninstallMonitoring();
            }
        }
    }
}
