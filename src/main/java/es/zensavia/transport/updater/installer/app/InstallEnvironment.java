/*
 * Holds installer-specific settings on top of Environment and fills the inherited ones from the
 * command line and configuration read through AppHelper. init() must run after setArgs(), and
 * after setSilent() if silent mode is wanted, because it parses args and reads the silent flag. It
 * sets the installer home, a download directory under it, the transport, updater and monitoring
 * home directories, the client id, the connector address, the update address and, when enabled,
 * the decrypt flag. An IOException at any step is shown to the user, logged and rethrown as
 * InstallerException.
 */
package es.zensavia.transport.updater.installer.app;

import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.Decryptor;
import es.zensavia.transport.util.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallEnvironment extends Environment {

    private static final Logger log = LoggerFactory
            .getLogger(InstallEnvironment.class);

    /**
     * When true, init() never turns decryption on, whatever the configuration says.
     */
    private boolean silent = false;

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    private File installerHomeDir;


    public File getInstallerHomeDir() {
        return installerHomeDir;
    }

    public void setInstallerHomeDir(File installerHomeDir) {
        this.installerHomeDir = installerHomeDir;
    }



    private String[] args;

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    public String getProjectBaseDir() {
        return projectBaseDir;
    }

    public void setProjectBaseDir(String projectBaseDir) {
        this.projectBaseDir = projectBaseDir;
    }

    private String projectBaseDir;


    public void init() throws InstallerException {
        try {
            AppHelper appHelper = new AppHelper();
            appHelper.parse(args);
            this.installerHomeDir = appHelper.getAppHome();
            // Downloader creates this folder with mkdirs if it does not exist yet.
            File downloadDir = new File(installerHomeDir, "download");
            this.setDownloadDir(downloadDir);
            Properties props = appHelper.getConfig();

            String transportAppHome = props.getProperty("transport.app.home");
            // A missing transport.app.home aborts init() through homeDir's IOException, while a
            // missing client id is simply stored as null.
            this.setAppHomeDir(homeDir(transportAppHome, "transport.app.home"));
            String transportClientId = props.getProperty("transport.client.id");
            this.setClientId(transportClientId);
            this.setTransportConnector(props.getProperty("transport.connector", "127.0.0.1:8192"));

            // Decryption is on by default: only a configured value other than "true", or silent
            // mode, skips Decryptor.initialize() and leaves setDecrypt uncalled.
            if ("true".equals(props.getProperty("transport.decrypt", "true"))
                    && !this.isSilent()) {
                Decryptor.initialize();
                this.setDecrypt(true);
            }
            this.setUpdateAddress(props.getProperty("update.address"));

            String updaterAppHome = props.getProperty("updater.app.home");
            this.setUpdateHomeDir(homeDir(updaterAppHome, "updater.app.home"));

            String monitoringAppHome = props.getProperty("monitoring.app.home");
            this.setMonitoringHomeDir(homeDir(monitoringAppHome, "monitoring.app.home"));
        } catch (IOException ex) {
            UIInformer.info(
                    "Ошибка инициализации начальных параметров установки ПО \"Универсальный транспортный модуль\": " +
                            ex.getClass().getName() + ": " + ex.getMessage());
            log.error("Ошибка загрузки файла конфигурации", ex);
            throw new InstallerException("Ошибка загрузки файла конфигурации", ex);
        }
    }

    /**
     * Turns a required property into a File; only a null value is rejected, with an IOException
     * naming the missing key.
     */
    private static File homeDir(String value, String key) throws IOException {
        if (value == null) {
            throw new IOException("Не задан параметр " + key);
        }
        return new File(value);
    }
}
