package es.zensavia.transport.monitoring.updater.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Version of a loaded part, read from the version files packed with the given class.
 */
public class VersionInfo {

	/**
	 * @return the version packed with the class, or 'UNKNOWN'
	 */
	public static String getVersion(Class<?> type) {
		return getPropertyFile(type, "/version.properties").getProperty("version", "UNKNOWN");
	}

	/**
	 * @return the build number packed with the class, or 'UNKNOWN'
	 */
	public static String getBuildNumber(Class<?> type) {
		return getPropertyFile(type, "/buildNumber.properties").getProperty("buildNumber", "UNKNOWN");
	}

	/**
	 * @return version and build of the class as 'n.n.nbBuildNumber'
	 */
	public static String getVersionAndBuildNumber(Class<?> type) {
		return concatVersionWithBuildNumber(getVersion(type), getBuildNumber(type));
	}

	/**
	 * @return version and build as 'n.n.nbBuildNumber', the build padded to six digits
	 */
	public static String concatVersionWithBuildNumber(String version, String buildNumber) {
		return version + "b" + StringUtils.leftPad(buildNumber, 6, '0');
	}

	/**
	 * Compares two versions number by number ('1.2.10b000042' is newer than '1.2.9b000050').
	 *
	 * @return below zero, zero or above zero as the first version is older, the same or newer
	 */
	public static int compare(String first, String second) {
		String[] a = first.split("\\D+");
		String[] b = second.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0L;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0L;
			if (x != y) {
				return Long.compare(x, y);
			}
		}
		return 0;
	}

	/**
	 * @return the properties written in the given lines
	 */
	public static Properties getProps(List<String> lines) throws IOException {
		Properties props = new Properties();
		props.load(new StringReader(String.join("\n", lines)));
		return props;
	}

	private static Properties getPropertyFile(Class<?> type, String fileName) {
		Properties props = new Properties();
		try (InputStream in = type.getResourceAsStream(fileName)) {
			if (in != null) {
				props.load(in);
			}
		} catch (IOException e) {
			// Exception ignoring
		}
		return props;
	}
}
