package es.zensavia.transport.updater.core;

import java.io.File;
import java.io.Serializable;
import java.net.URL;

/**
 * Окружение приложения updater: каталоги, адреса и состояние одного прогона обновления.
 * Serializable, so each run can work on a deep copy (see PeriodicallyUpdateTimerTask).
 */
public class Environment implements Serializable {

	private static final long serialVersionUID = 1L;

	private File updateHomeDir;
	private File appHomeDir;
	private File monitoringHomeDir;
	private File downloadDir;
	private File backupDir;
	private File zipFile;
	private File unzipDir;
	private URL downloadURL;
	private String updateAddress;
	private String clientId;
	private String transportConnector;
	private String transportVersion;
	private String updateVersion;
	private boolean decrypt;
	private boolean daemon;
	private boolean appHomeModified;
	private boolean serverStopped;

	public File getUpdateHomeDir() {
		return updateHomeDir;
	}

	public void setUpdateHomeDir(File updateHomeDir) {
		this.updateHomeDir = updateHomeDir;
	}

	public File getAppHomeDir() {
		return appHomeDir;
	}

	public void setAppHomeDir(File appHomeDir) {
		this.appHomeDir = appHomeDir;
	}

	public File getMonitoringHomeDir() {
		return monitoringHomeDir;
	}

	public void setMonitoringHomeDir(File monitoringHomeDir) {
		this.monitoringHomeDir = monitoringHomeDir;
	}

	public File getDownloadDir() {
		return downloadDir;
	}

	public void setDownloadDir(File downloadDir) {
		this.downloadDir = downloadDir;
	}

	public File getBackupDir() {
		return backupDir;
	}

	public void setBackupDir(File backupDir) {
		this.backupDir = backupDir;
	}

	public File getZipFile() {
		return zipFile;
	}

	public void setZipFile(File zipFile) {
		this.zipFile = zipFile;
	}

	public File getUnzipDir() {
		return unzipDir;
	}

	public void setUnzipDir(File unzipDir) {
		this.unzipDir = unzipDir;
	}

	public URL getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(URL downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getUpdateAddress() {
		return updateAddress;
	}

	public void setUpdateAddress(String updateAddress) {
		this.updateAddress = updateAddress;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return адрес сокета транспорта в виде IP:PORT
	 */
	public String getTransportConnector() {
		return transportConnector;
	}

	public void setTransportConnector(String transportConnector) {
		this.transportConnector = transportConnector;
	}

	public String getTransportVersion() {
		return transportVersion;
	}

	public void setTransportVersion(String transportVersion) {
		this.transportVersion = transportVersion;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public boolean isDecrypt() {
		return decrypt;
	}

	public void setDecrypt(boolean decrypt) {
		this.decrypt = decrypt;
	}

	public boolean isDaemon() {
		return daemon;
	}

	public void setDaemon(boolean daemon) {
		this.daemon = daemon;
	}

	public boolean isAppHomeModified() {
		return appHomeModified;
	}

	public void setAppHomeModified(boolean appHomeModified) {
		this.appHomeModified = appHomeModified;
	}

	public boolean isServerStopped() {
		return serverStopped;
	}

	public void setServerStopped(boolean serverStopped) {
		this.serverStopped = serverStopped;
	}
}
