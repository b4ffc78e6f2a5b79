package es.zensavia.transport.monitoring.bootstrap;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * Holds the updatable part of the monitoring agent: an instance of its entry class, loaded through its
 * own class loader so that a newly installed version can take its place without a restart.
 */
public final class Bootstrap {

	/** Artifact id of the updatable part, as its versions are named in the download folder. */
	public static final String UPDATABLE_ARTIFACT_ID = "monitoring";

	/** Entry class of the updatable part. */
	private static final String UPDATABLE_CLASS = "es.zensavia.transport.monitoring.MonitoringAgent";

	private static Object updatable;

	private Bootstrap() {
	}

	/**
	 * @return the loaded updatable; the first call loads it from the running class path.
	 */
	public static synchronized Object getUpdatable() {
		if (updatable == null) {
			updatable = newUpdatable(Bootstrap.class.getClassLoader());
		}
		return updatable;
	}

	/**
	 * @param dir folder of the updatable part
	 * @return the jar files of the folder, in name order, as a class path
	 */
	public static URL[] getClasspath(String dir) throws MalformedURLException {
		File[] jars = new File(dir).listFiles((folder, name) -> name.endsWith(".jar"));
		if (jars == null) {
			return new URL[0];
		}
		Arrays.sort(jars);
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		return urls;
	}

	/**
	 * Replaces the updatable by a new instance loaded from the class path, after waiting for the old one
	 * to settle.
	 *
	 * @param waitMillis pause before the new instance is loaded
	 * @param classpath class path of the new version
	 * @return true if the updatable was replaced; false if the class path holds nothing
	 */
	public static synchronized boolean resetUpdatable(int waitMillis, URL[] classpath) throws InterruptedException {
		if (classpath.length == 0) {
			return false;
		}
		Thread.sleep(waitMillis);
		updatable = newUpdatable(new URLClassLoader(classpath, Bootstrap.class.getClassLoader()));
		return true;
	}

	private static Object newUpdatable(ClassLoader loader) {
		try {
			return Class.forName(UPDATABLE_CLASS, true, loader).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(UPDATABLE_CLASS, e);
		}
	}
}
