package es.zensavia.transport.updater.installer.app;

/**
 * The step ServiceInstallWorker and SilentServiceInstall run last, after the services are installed. Its members are reached only
 * through the hidden call sites there (blank names), so none is written here.
 */
public class a {
}
