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
	public void a(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * @param sslPort SSL port from the settings (set by Main)
	 */
	public void b(String sslPort) {
		this.sslPort = sslPort;
	}

	/**
	 * @param md5 MD5 of the downloaded package (d.e)
	 */
	public void a(String md5) {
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
	public String h() {
		return md5;
	}

	/**
	 * @return true if the run has changed something a rollback must undo (see UpdateSupport.createUpdaters)
	 */
	public boolean t() {
		return isAppHomeModified() || isServerStopped();
	}
}
