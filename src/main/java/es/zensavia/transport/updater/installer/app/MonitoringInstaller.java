/*
 * Sets up, installs and starts the monitoring service. install first copies a fixed set of
 * key-store and proxy settings from the installer's transport.properties into the monitoring
 * home's transport.properties. It then hands the caller's params to the daemon library to register
 * the service. If the daemon reports the already-installed code, install removes the existing
 * service once, sets alreadyTried and calls itself again, skipping configuration; a second such
 * failure ends in InstallerException. alreadyTried is never reset, so later install calls on the
 * same instance skip both configuration and the retry.
 */
package es.zensavia.transport.updater.installer.app;

import java.io.File;
import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.monitoring.InstallMonitoringDaemon;
import ru.branora.daemon.monitoring.RunMonitoringDaemon;

public class MonitoringInstaller {
    private static final Logger log = LoggerFactory.getLogger(MonitoringInstaller.class);
    /**
     * Keys copied by configurate; a key missing from the installer's file leaves the monitoring
     * file's value, if any, as it was.
     */
    private static final String[] COPY_PROPERTIES = {
            "crypto.lib.pki.keystorePassword",
            "crypto.lib.pki.keyPassword",
            "crypto.lib.pki.keyAlias",
            "proxy.host",
            "proxy.port"
    };
    /**
     * DaemonException value that install treats as an existing service, leading to one uninstall
     * and retry.
     */
    private static final int ALREADY_INSTALLED_VALUE = 8;
    /**
     * Becomes true after the first uninstall attempt and stays true, so configuration runs at most
     * once and the retry happens at most once.
     */
    private boolean alreadyTried = false;

    public void install(String... params) throws InstallerException {
        try {
            // On the recursive retry the monitoring config has already been written, so only the
            // daemon install is repeated.
            if (!alreadyTried) {
                final InstallEnvironment env = Installer.getEnvironment();

                UIInformer.info("Конфигурация модуля мониторинга");
                configurate(env);
            }

            UIInformer.info("Установка службы мониторинга");
            InstallMonitoringDaemon.install(params);
            return;
        } catch (DaemonException e) {
            // First already-installed failure: remove the service and retry. Recursion stops
            // because the retry sees alreadyTried true and takes the next branch instead.
            if (e.getValue() == ALREADY_INSTALLED_VALUE && !alreadyTried) {
                log.error("Служба monitoring уже установлена", e);

                log.info("Попытка удалить службу monitoring");

                UIInformer.info("Служба мониторинга уже установлена");
                UIInformer.info("Служба будет удалена");

                Uninstaller.uninstallMonitoring();
                alreadyTried = true;

                // An InstallerException from the retry is thrown out of this catch block, not
                // caught by the sibling catch below.
                install(params);
                return;
            } else if (e.getValue() == ALREADY_INSTALLED_VALUE && alreadyTried) {
                UIInformer.info("Не удалось удалить уже установленную службу [Transport-Monitoring].");
                UIInformer.info("Обратитесь к системному администратору для ее удаления. После удаления службы попробуйте установку еще раз");
                throw new InstallerException("Ошибка установки транспорта. Не удалось удалить уже установленную службу [Transport-Monitoring]", e);
            }

            // Any other daemon value ends here and is wrapped as an installation failure.
            UIInformer.info("Ошибка установки службы мониторинга: " + e.getClass().getName() + ": " + e.getMessage());
            log.error("Ошибка установки службы Monitoring", e);
            throw new InstallerException("Ошибка установки Monitoring", e);
        } catch (IOException | ConfigurationException ex) {
            UIInformer.info("Ошибка установки службы мониторинга: " + ex.getClass().getName() + ": " + ex.getMessage());
            log.error("Ошибка установки службы Monitoring", ex);
            throw new InstallerException("Ошибка установки Monitoring", ex);
        }
    }

    public void run() throws InstallerException {
        try {
            UIInformer.info("Запуск службы мониторинга");
            // The service is started with an empty argument list.
            RunMonitoringDaemon.run(new String[0]);
            UIInformer.info("Cлужба мониторинга запущена");
            return;
        } catch (IOException | DaemonException ex) {
            UIInformer.info("Ошибка запуска службы мониторинга: " + ex.getClass().getName() + ": " + ex.getMessage());
            log.error("Ошибка запуска службы monitoring", ex);
            throw new InstallerException("Ошибка запуска monitoring", ex);
        }
    }

    /**
     * Both files are loaded when their PropertiesConfiguration is built. A missing or unreadable
     * file raises ConfigurationException, which install turns into InstallerException.
     */
    private void configurate(InstallEnvironment env) throws ConfigurationException {
        log.debug("Настройка конфигурации monitoring");
        final File installerHomeDir = env.getInstallerHomeDir();
        final File configDir = new File(installerHomeDir, "conf");
        final File configFile = new File(configDir, "transport.properties");
        final PropertiesConfiguration updateConfig = new PropertiesConfiguration(configFile);

        final File monitoringHomeDir = env.getMonitoringHomeDir();
        final File monitoringConfigDir = new File(monitoringHomeDir, "conf");
        final File monitoringConfigFile = new File(monitoringConfigDir, "transport.properties");
        final PropertiesConfiguration monitoringConfig = new PropertiesConfiguration(monitoringConfigFile);

        for (String property : COPY_PROPERTIES) {
            if (updateConfig.containsKey(property)) {
                final String value = updateConfig.getString(property);
                monitoringConfig.setProperty(property, value);
            }
        }
        // Writes the monitoring file back to where it was loaded from, keeping keys not in
        // COPY_PROPERTIES.
        monitoringConfig.save();

        log.debug("Настройка конфигурации завершена. Файл:[{}]", monitoringConfigFile.getAbsolutePath());
    }
}
