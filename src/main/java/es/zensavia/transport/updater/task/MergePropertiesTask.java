/*
 * Merges the installed conf/transport.properties with the one shipped in the unpacked update
 * through PropertiesMerger, passing the key name rewrite_properties; the merger's result is the
 * task's result. If the update has no such file, the task succeeds without merging, and
 * configuration errors become UpdaterException.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.UpdaterException;
import es.zensavia.transport.updater.core.Environment;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Объединение свойств транспорта - старых и необходимых для настройки нового
 * транспорта
 * 
 *
 */
public class MergePropertiesTask implements Task {
	private static final Logger log = LoggerFactory.getLogger(MergePropertiesTask.class);
	public static final String CONF_DIR_NAME = "conf";
	public static final String PROPS_NAME = "transport.properties";
	public static final String REWRITE_PROPERTIES = "rewrite_properties";

	@Override
	public boolean todo(Environment env) {
		File appHomeDir = env.getAppHomeDir();
		// Takes the first entry of the unzip directory as the update root, the same entry that
		// InstallUpdateTask requires to be the only one.
		File updateDir = env.getUnzipDir().listFiles()[0];
		File currentProps = getPropertiesFile(appHomeDir);
		File recentProps = getPropertiesFile(updateDir);
		if (!recentProps.exists()) {
			log.debug("Файл конфигурации отсутствует. Обновление файла конфигурации не требуется");
			return true;
		}
		try {
			boolean result = PropertiesMerger.merge(currentProps, recentProps, REWRITE_PROPERTIES);
			return result;
		} catch (ConfigurationException ex) {
			throw new UpdaterException(this, ex);
		}
	}

	private File getPropertiesFile(File sourceDir) {
		File confDir = new File(sourceDir, CONF_DIR_NAME);
		File propsFile = new File(confDir, PROPS_NAME);
		return propsFile;
	}
}
