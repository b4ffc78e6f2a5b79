package es.zensavia.transport.updater.installer.app;

/**
 * The installer's application object: Installer.main creates and configures it, Installer, ConfigCopier
 * and MonitoringDaemonInstaller read it. Its members are reached only through the hidden call sites there (blank names), so
 * none is written here.
 */
public class c {
}
