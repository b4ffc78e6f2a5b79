/*
 * Installs the transport module in three stages that the caller runs in order, all sharing the
 * global environment from Installer.getEnvironment(). prepareToInstall checks for the hardware
 * token, resolves the download URL, downloads the distribution and copies the unpacked
 * "transport*" folder into the application home. install merges selected key and proxy settings
 * from the installer's config into the copied config, then registers the service. run starts the
 * service and confirms it works by asking it for its version over a socket. Each stage reports to
 * the user through UIInformer, logs the failure and wraps it in InstallerException.
 */
package es.zensavia.transport.updater.installer.app;

import es.zensavia.transport.key.KeyMaster;
import es.zensavia.transport.key.NativeLibrarian;

import es.zensavia.transport.updater.util.Decryptor;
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

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.transport.InstallTransportDaemon;
import ru.branora.daemon.transport.RunTransportDaemon;

public class TransportInstaller {

	private static final Logger log = LoggerFactory.getLogger(TransportInstaller.class);

	/**
	 * Транспорт не установлен.
	 */
	private static final String NOT_INSTALLED_VERSION = "0";

	/**
	 * Свойства, которые нужно скопировать из конфига инсталлятора.
	 */
	private static final String[] COPY_PROPERTIES = new String[] {
			"crypto.lib.pki.keystorePassword",
			"crypto.lib.pki.keyPassword",
			"crypto.lib.pki.keyAlias",
			"crypto.lib.gost.keystorePassword",
			"crypto.lib.gost.keyPassword",
			"crypto.lib.gost.keyAlias",
			"proxy.host",
			"proxy.port",
	};

	/**
	 * Код ошибки DaemonException: служба уже установлена.
	 */
	private static final int ALREADY_INSTALLED_VALUE = 8;



	/**
	 * Set after the one uninstall-and-retry in install. It stops a second retry and also skips
	 * configurate on the retry, because the first pass already saved the configuration before the
	 * service install failed.
	 */
	private boolean alreadyTried = false;

	private static final String STOP_COMMAND = "sc stop Transport";

	private static final String DELETE_COMMAND = "sc delete Transport";

	private static final long WAIT_FOR = 30L;



	/**
	 * Must run before install, because it fills the application home that configurate reads its
	 * target config from.
	 */
	public void prepareToInstall() throws InstallerException {
		try {

			InstallEnvironment env = Installer.getEnvironment();

			UIInformer.info("Установка ПО \"Универсальный транспортный модуль\"");

			UIInformer.showProgress();

			// Инициализация переменных
			env.setTransportVersion(NOT_INSTALLED_VERSION);

			// Fails before any network traffic when no token is found; the IOException goes
			// through the same handler as download errors.
			if (!KeyMaster.getInstance().checkTokenIsInserted()) {
				throw new IOException("Аппаратный ключ не найден");
			}

			String updateURL = UpdateServerConnector.getUpdateURL(env);
			// An unusable address from the update server makes new URL throw
			// MalformedURLException, an IOException, so it is reported like other failures.
			URL downloadURL = new URL(updateURL);
			env.setDownloadURL(downloadURL);

			UIInformer.info("Загрузка ПО \"Универсальный транспортный модуль\"");
			// Загрузка транспорта с обновлением
			download(env);

			UIInformer.info("Копирование файлов");
			// Копирование файлов
			copy(env);
		} catch (IOException ex) {
			UIInformer.info("Ошибка установки ПО \"Универсальный транспортный модуль\": "
					+ ex.getClass().getName() + ": " + ex.getMessage());
			log.error("Ошибка установки транспорта", ex);
			throw new InstallerException("Ошибка установки транспорта", ex);
		}
	}

	// Установка транспорта
	public void install(String... args) throws InstallerException {
		try {

			// On the recursive retry this branch is skipped, so the settings are not merged a
			// second time.
			if (!alreadyTried) {
				InstallEnvironment env = Installer.getEnvironment();
				UIInformer.info("Конфигурация ПО \"Универсальный транспортный модуль\"");
				// Конфигурация транспорта
				configurate(env);
			}

			UIInformer.info("Установка службы ПО \"Универсальный транспортный модуль\"");
			// Установка демона транспорта
			InstallTransportDaemon.install(args);

		} catch (DaemonException ex) {
			// Error code 8 on the first attempt: remove the existing service, set the flag and
			// call install once more with the same args. The flag limits the recursion to one
			// level.
			if (ex.getValue() == ALREADY_INSTALLED_VALUE && !alreadyTried) {
				log.error("Служба транспорта уже установлена", ex);
				log.info("Попытка удалить службу транспорта");
				UIInformer.info("Служба ПО \"Универсальный транспортный модуль\" уже установлена");
				UIInformer.info("Служба будет удалена");
				Uninstaller.uninstallTransport();
				alreadyTried = true;
				install(args);
				return;
			}

			// The same code after the retry means the uninstall did not take effect, so the user
			// is told to remove the service by hand.
			if (ex.getValue() == ALREADY_INSTALLED_VALUE && alreadyTried) {
				UIInformer.info("Не удалось удалить уже установленную службу [Transport].");
				UIInformer.info("Обратитесь к системному администратору для ее удаления. " +
						"После удаления службы попробуйте установку еще раз");
				throw new InstallerException("Ошибка установки транспорта. Не удалось удалить уже установленную службу [Transport]", ex);
			}

			UIInformer.info("Ошибка установки ПО \"Универсальный транспортный модуль\": "
					+ ex.getClass().getName() + ": " + ex.getMessage());
			log.error("Ошибка установки транспорта", ex);
			throw new InstallerException("Ошибка установки транспорта", ex);

		} catch (IOException | ConfigurationException ex) {
			UIInformer.info("Ошибка установки ПО \"Универсальный транспортный модуль\": "
					+ ex.getClass().getName() + ": " + ex.getMessage());
			log.error("Ошибка установки транспорта", ex);
			throw new InstallerException("Ошибка установки транспорта", ex);
		}
	}

	// Запуск транспорта
	public void run() throws InstallerException {
		try {

			InstallEnvironment env = Installer.getEnvironment();

			UIInformer.info("Запуск ПО \"Универсальный транспортный модуль\"");

			// Запуск демона транспорта
			RunTransportDaemon.run(new String[0]);

			UIInformer.info("Проверка работы ПО \"Универсальный транспортный модуль\"");

			// Placed between start and check so the version request is not sent the instant the
			// daemon is launched.
			Util.waitBeforeCheck();

			// Определение версии транспорта
			String version = SocketConnector.requestTransportVersion(env);
			log.debug("Транспорт запущен. Версия транспорта: [{}]", version);

			String finalMessage = "Универсальный транспортный модуль работает. Версия ПО: " + version;

			UIInformer.info(finalMessage);
		} catch (IOException | DaemonException ex) {
			UIInformer.info("Ошибка запуска ПО \"Универсальный транспортный модуль\": "
					+ ex.getClass().getName() + ": " + ex.getMessage());
			log.error("Ошибка запуска службы transport", ex);
			throw new InstallerException("Ошибка запуска transport", ex);
		}
	}

	/**
	 * Загрузить транспорт
	 * 
	 * @throws IOException в случае ошибки записи на диск
	 */
	private void download(InstallEnvironment env) throws IOException {
		Downloader downloader = new Downloader(env);
		downloader.download();
	}

	/**
	 * Копирование файлов из временной директории в рабочую
	 * 
	 * @throws IOException в случае ошибки копирования
	 */
	private void copy(InstallEnvironment env) throws IOException {
		File unzipDir = env.getUnzipDir();
		File[] files = unzipDir.listFiles();
		File sourceDir = null;

		// Нужно найти папку, начинающуюся на transport
		for (File dir : files) {
			// Only the first match in listing order is taken; File.listFiles gives no order, so
			// with several "transport" folders the choice is not fixed.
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

		// Copies the contents of sourceDir, not the folder itself, and overwrites same-named
		// files. For example, unzipDir/transport-x/bin/transport.sh becomes
		// appHome/bin/transport.sh, which the Linux step below expects.
		FileUtils.copyDirectory(sourceDir, appHome);

		if (SystemUtils.IS_OS_LINUX) {
			// для Linux делаем транспорт исполняемым
			File runDirectory = new File(appHome, "bin");
			File shFile = new File(runDirectory, "transport.sh");
			// The boolean result is ignored, so failing to set the flag does not stop
			// installation.
			shFile.setExecutable(true);
		}
	}

	/**
	 * Конфигурация транспорта
	 * 
	 * @throws ConfigurationException в случае ошибки чтения или записи конфигурации
	 */
	private void configurate(InstallEnvironment env) throws ConfigurationException {
		log.debug("Настройка конфигурации");

		// Берем конфиг из дистрибутива инсталлятора.
		File installerHomeDir = env.getInstallerHomeDir();
		File configDir = new File(installerHomeDir, "conf");
		File configFile = new File(configDir, "transport.properties");
		// The constructor loads the file at once and throws ConfigurationException if it cannot be
		// read.
		PropertiesConfiguration updateConfig = new PropertiesConfiguration(configFile);

		// Конфиг транспорта
		File appHomeDir = env.getAppHomeDir();
		File appConfigDir = new File(appHomeDir, "conf");
		File appConfigFile = new File(appConfigDir, "transport.properties");
		// This is the file placed by copy, so prepareToInstall must have run first.
		PropertiesConfiguration appConfig =  new PropertiesConfiguration(appConfigFile);

		// Копируем свойства
		for (String property : COPY_PROPERTIES) {
			if (updateConfig.containsKey(property)) {
				String value = updateConfig.getString(property);
				appConfig.setProperty(property, value);
			}
		}

		// Writes back to appConfigFile, the same file it was loaded from.
		appConfig.save();

		log.debug("Настройка конфигурации завершена. Файл:[{}]", appConfigFile.getAbsolutePath());
	}

	/**
	 * Standalone entry used by main. It fills the environment by hand, loads key settings from a
	 * properties file and initialises the key and decryptor. It then runs only install, without
	 * prepareToInstall or run.
	 */
	public static void mainWithCrypto(String[] args) throws Exception {
		InstallEnvironment env = Installer.getEnvironment();

		File updateHome = new File(".");

		env.setInstallerHomeDir(updateHome);
		env.setDownloadDir(new File(updateHome, "download"));

		// A fresh application home for each run, named by the current time in milliseconds.
		File appHomeDir = new File("c:/temp/" + System.currentTimeMillis());
		env.setAppHomeDir(appHomeDir);

		env.setClientId("1111");
		env.setTransportConnector("127.0.0.1:8192");
		env.setDecrypt(true);
		env.setUpdateAddress("https://update.balancer.fsrar.ru/update");

		Properties props = new Properties();

		File file = new File("C:\\workspace\\vendor\\project\\transporter\\terminal-updater\\src\\main\\resources\\config.properties");
		try (FileReader reader = new FileReader(file)) {
			props.load(reader);
		}

		initCryptoStuff(updateHome, props);

		TransportInstaller installApp = new TransportInstaller();

		installApp.install();
	}

	/**
	 * Like mainWithCrypto, but with decryption off and no key setup; main does not call it.
	 */
	public static void mainWithoutCrypto(String[] args) throws Exception {
		InstallEnvironment env = Installer.getEnvironment();

		File updateHome = new File(".");

		env.setInstallerHomeDir(updateHome);
		env.setDownloadDir(new File(updateHome, "download"));
		env.setAppHomeDir(new File("c:/temp/" + System.currentTimeMillis()));

		env.setClientId("1111");
		env.setTransportConnector("127.0.0.1:8192");
		env.setDecrypt(false);
		env.setUpdateAddress("http://localhost:8088/up");

		TransportInstaller installApp = new TransportInstaller();

		installApp.install();
	}


	/**
	 * Loads native components from appHome and points the KeyMaster singleton at their PKCS#11
	 * configuration. It then sets the passwords and alias from props, opens the key store and
	 * initialises Decryptor last.
	 */
	public static void initCryptoStuff(File appHome, Properties props) {
		// Работа с ключами
		NativeLibrarian librarian = null;

		if (librarian == null) {
			librarian = new NativeLibrarian();
			librarian.setAppHome(appHome);
			librarian.initNativeComponents();

			// Инициализация ключа
			KeyMaster keyMaster = KeyMaster.getInstance();

			// Инициализация keyStore
			keyMaster.setPKCS11ConfigFile(librarian.getPKCS11ConfigFile());
			String keystorePassword = props.getProperty("crypto.lib.pki.keystorePassword",
					"11111111");
			keyMaster.setKeystorePassword(keystorePassword.toCharArray());
			// The key password falls back to the keystore password when it is unset; a missing
			// alias yields null.
			String keyPassword = props.getProperty("crypto.lib.pki.keyPassword", keystorePassword);
			keyMaster.setKeyPassword(keyPassword.toCharArray());
			String keyAlias = props.getProperty("crypto.lib.pki.keyAlias");
			keyMaster.setKeyAlias(keyAlias);
			keyMaster.initByPKCS11KeyStore();
		}

		Decryptor.initialize();
	}

	public static void main(String[] args) throws Exception {
		mainWithCrypto(args);
	}

}
