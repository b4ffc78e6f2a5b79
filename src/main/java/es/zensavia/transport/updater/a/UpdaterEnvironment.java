package es.zensavia.transport.updater.a;

import es.zensavia.transport.updater.core.Environment;

import java.io.File;

/**
 * The updater's environment as Main and the steps in d/ call it.
 */
public class UpdaterEnvironment extends Environment {

	private static final long serialVersionUID = 1L;

	private String md5;
	private int connectTimeout;
	private String sslPort;
	private File excludes;

	/**
	 * @param connectTimeout connect timeout in seconds, from 7 to 12 (set by Main)
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * @param sslPort SSL port from the settings (set by Main)
	 */
	public void setSslPort(String sslPort) {
		this.sslPort = sslPort;
	}

	/**
	 * @param md5 MD5 of the downloaded package (d.PackageDownloader)
	 */
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * @param excludes the fourth folder the installer's AppInstaller reads from its settings
	 */
	public void setExcludes(File excludes) {
		this.excludes = excludes;
	}

	/**
	 * @return MD5 of the downloaded package
	 */
	public String getMd5() {
		return md5;
	}

	/**
	 * @return true if the run has changed something a rollback must undo (see UpdateSupport.createUpdaters)
	 */
	public boolean isRollbackNeeded() {
		return isAppHomeModified() || isServerStopped();
	}
}
