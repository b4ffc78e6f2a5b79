/*
 * Performs a first-time installation of the terminal when the application home directory does not
 * exist yet. It marks the version as not installed and asks the update server for a download
 * address. It then downloads, copies the unpacked distribution into the home directory and carries
 * selected settings from the updater's own config into the installed config. Finally it starts the
 * terminal and asks it for its version over a socket. Each step relies on values held in the
 * shared Environment, so the order matters, and I/O or configuration errors are logged and turned
 * into false.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Main;
import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.SocketConnector;
import es.zensavia.transport.updater.util.UpdateServerConnector;
import es.zensavia.transport.updater.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Установка приложения...
 */
public class InstallAppTask implements Task {

	private static final Logger log = LoggerFactory.getLogger(InstallAppTask.class);
	/**
	 * Version reported for a terminal that is not installed yet; it is set before the update
	 * server is asked for a URL.
	 */
	private static final String NOT_INSTALLED_VERSION = "0";

	/**
	 * Свойства которые надо передать в конфиг из ахрива инсталляции
	 */
	private static final String[] COPY_PROPERTIES = { "crypto.lib.pki.keystorePassword",
			"crypto.lib.pki.keyPassword", "crypto.lib.pki.keyAlias",
			"crypto.lib.gost.keystorePassword", "crypto.lib.gost.keyPassword",
			"crypto.lib.gost.keyAlias", "proxy.host", "proxy.port" };

	@Override
	public boolean todo(Environment env) {
		File appHomeDir = env.getAppHomeDir();
		// Any existing directory counts as an installed terminal, so the task reports success
		// without checking its content.
		if (appHomeDir.exists()) {
			log.debug("Транспорт уже установлен в директорию:[{}]. Первичная инсталляция не требуется", appHomeDir);
			return true;
		}
		try {
			// Не установлена?
			info("Установка транспортного терминала");
			// version of the not yet installed transport
			env.setTransportVersion(NOT_INSTALLED_VERSION);
			// request update URL from update server
			String updateURL = UpdateServerConnector.getUpdateURL(env);
			// A malformed answer from the update server makes the URL constructor throw, which is
			// an IOException and ends in the catch below with false.
			URL downloadURL = new URL(updateURL);
			env.setDownloadURL(downloadURL);
			info("Загрузка транспорта");
			// download
			download(env);
			info("Копирование файлов");
			// Copy
			copy(env);
			info("Конфигурация");
			configurate(env);
			info("Запуск ПО ЕГАИС-розница");
			// Install and START!
			if (env.isDaemon()) {
				// In daemon mode the terminal is installed as a service before it is started;
				// otherwise it is started directly.
				TerminalController.installTerminalAsDaemon();
				TerminalController.startTerminalAsDaemon(env);
			} else {
				TerminalController.startTerminal(env);
			}
			info("Проверка работы ПО");
			// request version
			Util.waitBeforeCheck();
			// An IOException while asking the running terminal for its version also counts as a
			// failed installation.
			String version = SocketConnector.requestTransportVersion(env);
			log.debug("Транспорт запущен. Версия транспорта: [{}]", version);
			String finalMessage = "ЕГАИС-розница работает. Версия ПО: " + version;
			info(finalMessage);
			return true;
		} catch (IOException | ConfigurationException e) {
			// The short message goes to the info log and the stack trace to the error log; only
			// IOException and ConfigurationException are turned into false here, and other
			// exceptions propagate.
			info("Ошибка установки транспорта:" + e.getMessage());
			log.error("Ошибка установки транспорта", e);
			return false;
		}

	}

	/**
	 * Цикл загрузки
	 * 
	 * @throws IOException
	 *             ошибка ввода вывода при записи файла в файловую систему
	 */
	private void download(Environment env) throws IOException {
		Downloader downloader = new Downloader(env);
		downloader.download();
	}

	/**
	 * Копирование дистрибутива в директорию рабочей версии
	 * 
	 * @throws IOException
	 *             ошибка ввода вывода
	 */
	private void copy(Environment env) throws IOException {
		File unzipDir = env.getUnzipDir();
		// The unzip directory must exist, because listFiles returns null otherwise and the loop
		// would throw.
		File[] files = unzipDir.listFiles();
		File sourceDir = null;
		for (File dir : files) {
			// The first subdirectory whose name starts with "transport" becomes the distribution
			// root; listing order is unspecified, so with several matches the chosen one is not
			// defined.
			if (dir.isDirectory() && dir.getName().startsWith("transport")) {
				sourceDir = dir;
				break;
			}
		}
		if (sourceDir == null) {
			log.error("Не найден каталог с дистрибутивом");
			throw new IOException("Не найден каталог с дистрибутивом");
		} else {
			log.debug("Установка дистрибутив из [{}]", sourceDir.getAbsolutePath());
		}
		File appHome = env.getAppHomeDir();
		// copyDirectory creates appHome if needed and overwrites files of the same name.
		FileUtils.copyDirectory(sourceDir, appHome);

		// for linux
		if (SystemUtils.IS_OS_LINUX) {
			File runDirectory = new File(appHome, "bin");
			File shFile = new File(runDirectory, "transport.sh");
			// The result of setExecutable is ignored, so a failure to set the flag goes
			// unreported.
			shFile.setExecutable(true);
		}
	}

	/**
	 * Reads conf/transport.properties under the updater home as the source and the same path under
	 * the installed home as the target. Only keys from COPY_PROPERTIES that the source contains
	 * are written over the target, and all other target settings stay as shipped. For example, a
	 * source with proxy.host but no proxy.port changes only proxy.host.
	 */
	private void configurate(Environment env) throws ConfigurationException {
		log.debug("Настройка конфигурации");
		// Обычные свойства брать из дистрибутива
		File updateHomeDir = env.getUpdateHomeDir();
		File configDir = new File(updateHomeDir, "conf");
		File configFile = new File(configDir, "transport.properties");

		PropertiesConfiguration updateConfig = new PropertiesConfiguration(configFile);
		// Остальные - из инсталляции
		File appHomeDir = env.getAppHomeDir();
		File appConfigDir = new File(appHomeDir, "conf");
		File appConfigFile = new File(appConfigDir, "transport.properties");
		PropertiesConfiguration appConfig = new PropertiesConfiguration(appConfigFile);

		for (String property : COPY_PROPERTIES) {
			if (updateConfig.containsKey(property)) {
				String value = updateConfig.getString(property);
				appConfig.setProperty(property, value);
			}
		}
		// save writes back to the file the target configuration was loaded from.
		appConfig.save();
		log.debug("Настройка конфигурации завершена. Файл:[{}]", appConfigFile.getAbsolutePath());
	}

	public static void mainWithCrypto(String[] args) throws Exception {
		Environment env = new Environment();
		File updateHome = new File(".");
		env.setUpdateHomeDir(updateHome);
		env.setDownloadDir(new File(updateHome, "download"));
		File appHomeDir = new File("c:/temp/" + System.currentTimeMillis());
		env.setAppHomeDir(appHomeDir);
		env.setClientId("1111");
		env.setTransportConnector("127.0.0.1:8192");
		env.setDecrypt(true);
		env.setUpdateAddress("https://update.balancer.fsrar.ru/update");

		// Load crypro props
		Properties props = new Properties();
		File file = new File(
				"C:\\workspace\\example\\sample\\transporter\\terminal-updater\\src\\main\\resources\\config.properties");
		try (FileReader reader = new FileReader(file)) {
			props.load(reader);
		}
		new Main().initCryptoStuff(updateHome, props);

		InstallAppTask installAppTask = new InstallAppTask();
		installAppTask.todo(env);

	}

	/**
	 * Same as mainWithCrypto but with decryption off and no crypto initialisation.
	 */
	public static void mainWithoutCrypto(String[] args) throws Exception {
		Environment env = new Environment();
		File updateHome = new File(".");
		env.setUpdateHomeDir(updateHome);
		env.setDownloadDir(new File(updateHome, "download"));
		env.setAppHomeDir(new File("c:/temp/" + System.currentTimeMillis()));
		env.setClientId("1111");
		env.setTransportConnector("127.0.0.1:8192");
		env.setDecrypt(false);
		env.setUpdateAddress("http://localhost:8088/up");

		InstallAppTask installAppTask = new InstallAppTask();
		installAppTask.todo(env);
	}

	private void info(String finalMessage) {
		log.info(finalMessage);
	}

	/**
	 * Runs the crypto variant.
	 */
	public static void main(String[] args) throws Exception {
		mainWithCrypto(args);
	}
}
