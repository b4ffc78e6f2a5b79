package es.zensavia.transport.updater;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class VersionInfo {

	/**
	 * Получение версии приложения
	 * 
	 * @return версия приложения или 'UNKNOWN', если версия не определена
	 */
	public static String getVersion() {
		// The resource is read again on every call; nothing is cached.
		final Properties props = getPropertyFile("/version.properties");
		return props.getProperty("version", "UNKNOWN");
	}
	
	/**
	 * Получение ревизии приложения
	 * 
	 * @return ревизия приложения или 'UNKNOWN', если ревизия не определена
	 */
	public static String getChangeSet() {
		final Properties props = getPropertyFile("/version.properties");
		return props.getProperty("changeSet", "UNKNOWN");
	}

	/**
	 * Получение сборки приложения
	 * 
	 * @return сборка приложения или 'UNKNOWN', если сборка не определена
	 */
	public static String getBuildNumber() {
		final Properties props = getPropertyFile("/buildNumber.properties");
		return props.getProperty("buildNumber", "UNKNOWN");
	}

	/**
	 * Получение версии и сборки приложения в формате 'n.n.nbBuildNumber'
	 * 
	 * @return версия и сборка
	 */
	public static String getVersionAndBuildNumber() {
		String version = getVersion();
		String buildNumber = getBuildNumber();
		// Pads to six digits without truncating. Version 1.2.3 with build 42 gives 1.2.3b000042.
		// With no build file it gives 1.2.3bUNKNOWN, because the seven-character UNKNOWN is left
		// unpadded.
		buildNumber = StringUtils.leftPad(buildNumber, 6, '0');
		String result = version + "b" + buildNumber;
		return result;
	}

	/**
	 * Загрузка свойств из указанного файла
	 * 
	 * @param fileName файл, из которого загружаются свойства
	 * @return свойства
	 */
	private static Properties getPropertyFile(String fileName) {
		Properties props = new Properties();

		// A missing resource or a read error yields empty properties, so each getter falls back to
		// UNKNOWN. Try-with-resources closes the stream on every path.
		try (InputStream in = VersionInfo.class.getResourceAsStream(fileName)) {
			if (in == null)
				return props;
			props.load(in);
			in.close();
		} catch (IOException e) {
			// Exception ignoring
		}

		return props;
	}
}
