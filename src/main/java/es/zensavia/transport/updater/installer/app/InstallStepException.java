package es.zensavia.transport.updater.installer.app;

/**
 * An install step that failed; thrown without a throws clause by AppInstaller, ConfigCopier, MonitoringDaemonInstaller and
 * Installer, caught by ServiceInstallWorker and SilentServiceInstall.
 */
public class InstallStepException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InstallStepException(String message, Throwable cause) {
        super(message, cause);
    }
}
