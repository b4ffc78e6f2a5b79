/*
 * Runs an interactive console setup that loads native crypto libraries, asks for the RSA token PIN
 * and the GOST keystore password, optionally asks for an HTTP proxy, and writes the answers into a
 * properties file. configure resolves the application home and config file from system properties,
 * then calls each step in turn. Every prompt reads from one shared stdin reader, and every step
 * writes into the shared PropertiesConfiguration. initRSAPassword and initGOSTPassword use the
 * librarian created by initNativeComponents, so calling them first ends in a NullPointerException.
 */
package es.zensavia.transport.updater.installer.console;

import es.zensavia.transport.key.KeyMaster;
import es.zensavia.transport.key.NativeLibrarian;


import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.Cryptographer;
import ru.branora.crypto.CryptographerWrapper;

public class ConsoleInstaller {
	private static final Logger log = LoggerFactory.getLogger(ConsoleInstaller.class);
	/**
	 * Caps the attempts in each password loop; attempts spent waiting for a token count too, so
	 * there are at most nine tries in total.
	 */
	private static int MAX_TRIES = 9;
	private NativeLibrarian librarian;
	private PropertiesConfiguration propConfiguration;
	private File appHome;
	/**
	 * A single buffered reader is shared by all prompts, so lines typed ahead stay buffered
	 * between prompts.
	 */
	private final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

	public ConsoleInstaller() {
	}

	public PropertiesConfiguration getPropConfiguration() {
		return propConfiguration;
	}

	public void setPropConfiguration(PropertiesConfiguration propConfiguration) {
		this.propConfiguration = propConfiguration;
	}

	private void initNativeComponents() {

		// Both Windows and Linux library names are registered whatever the platform, all before
		// librarian.initNativeComponents is called.
		librarian = new NativeLibrarian();
		librarian.setAppHome(appHome);
		librarian.addNativeLibrary("libtranscrypt.dll");
		librarian.addNativeLibrary("jcPKCS11.dll");
		librarian.addNativeLibrary("jcPKCS11x.dll");
		librarian.addNativeLibrary("pkcs11wrapper.dll");

		// linux
		librarian.addNativeLibrary("libjcPKCS11.so");
		librarian.addNativeLibrary("libjcPKCS11.so.1");
		librarian.addNativeLibrary("libjcPKCS11x.so");
		librarian.addNativeLibrary("libjcPKCS11x.so.1");
		librarian.addNativeLibrary("libtoken.so.1.0");
		librarian.addNativeLibrary("libtranscrypt.so.1.0");

		/*
		 * ЗАГРУЗКА БИБЛИОТЕК РАБОТЫ СО СТОРОННИМИ КРИПТОПРОВАЙДЕРАМИ
		 */
		librarian.initNativeComponents();

		// On Linux, CryptographerWrapper is given the absolute path of libtranscrypt.so in the
		// librarian's native directory; on other platforms no path is set here.
		if (librarian.isLinux()) {
			File f = new File(librarian.getNativeLibDirPath(), "libtranscrypt.so");
			String path = f.getAbsolutePath();
			CryptographerWrapper.setNativeCryptoLibraryPath(path);
		}

	}

	/**
	 * Инициилизация управлением крипто токеном
	 */
	public void initRSAPassword() throws KeyStoreException, IOException {
		/* интерфейс управления крипто токеном */
		KeyMaster keyMaster = KeyMaster.getInstance();
		// The PKCS#11 config file comes from the librarian, so initNativeComponents must have run
		// first.
		keyMaster.setPKCS11ConfigFile(librarian.getPKCS11ConfigFile());

		println("ENTER PASSWORD (RSA KEY):");
		String pin = readln();
		println("CHECK PASSWORD[" + pin + "]");
		char[] password = pin.toCharArray();
		boolean found = false;
		// The same password serves as both keystore and key password. An IllegalStateException
		// caused by IOException counts as a wrong PIN and prompts again, except on the last try.
		// One caused by KeyStoreException, or a ProviderException, waits for Enter and retries
		// with the same PIN; other causes retry silently. Example: wrong PINs on tries 0 to 7 each
		// prompt again, and a wrong PIN on try 8 ends the loop.
		for (int i = 0; i < MAX_TRIES; i++) {
			try {
				keyMaster.setKeystorePassword(password);
				keyMaster.setKeyPassword(password);
				keyMaster.initByPKCS11KeyStore();
				found = true;
				break;
			} catch (IllegalStateException e) {
				log.error("Check RSA password error", e);
				if (e.getCause() instanceof IOException && i < MAX_TRIES - 1) {
					println("THE PASSWORD IS INCORRECT");
					println("ENTER PASSWORD (RSA KEY):");
					pin = readln();
					password = pin.toCharArray();
				} else if (e.getCause() instanceof KeyStoreException) {
					println("USB TOKEN NOT FOUND. PLEASE INSERT A TOKEN INTO USB PORT AND PRESS ENTER.");
					readln();
				}
			} catch (ProviderException e) {
				println("CANNOT FIND ANY USB TOKEN. PLEASE INSERT A TOKEN INTO USB PORT AND PRESS ENTER.");
				readln();
				log.error("Check RSA password error", e);
			}
		}
		if (found) {
			// Prints each alias with its index; the certificate comes from
			// keyMaster.getCertificate(), which takes no alias.
			List<String> keyAliases = keyMaster.getKeyAliases();
			println("FOUND RSA KEYS:");
			for (int i = 0; i < keyAliases.size(); i++) {
				String keyAlias = keyAliases.get(i);
				println(i + ":" + keyAlias);
				println("-------------------");
				X509Certificate certificate = keyMaster.getCertificate();
				println("certificate:" + certificate);
				println("-------------------");
			}
			// Stores the PIN that succeeded; it reaches disk only when configure saves.
			propConfiguration.setProperty("crypto.lib.pki.keystorePassword", new String(password));
			return;
		}
		// Reached once all MAX_TRIES attempts fail; each failure was logged with its exception.
		throw new IllegalStateException("An error has occurred. See log for more details");
	}

	public void initGOSTPassword() throws IOException {
		println("LOAD GOST CRYPTO");
		Cryptographer cryptographer;
		// Uses the same libtranscrypt.so path as initNativeComponents on Linux; other platforms
		// use the no-argument constructor.
		if (librarian.isLinux()) {
			File f = new File(librarian.getNativeLibDirPath(), "libtranscrypt.so");
			String path = f.getAbsolutePath();
			cryptographer = new Cryptographer(path);
		} else {
			cryptographer = new Cryptographer();
		}
		String[] availableKeyStores = cryptographer.getAvailableKeyStores();
		// A null or empty keystore list aborts before any prompt; otherwise only the first
		// keystore is used.
		if (availableKeyStores == null || availableKeyStores.length == 0) {
			throw new IllegalStateException("Not found available keystore");
		}
		String keyStoreId = availableKeyStores[0];
		println("USE KEYSTORE WITH ID:" + keyStoreId);
		println("ENTER PASSWORD (GOST KEY):");
		String pin = readln();
		println("[" + pin + "]");
		char[] password = pin.toCharArray();
		boolean found = false;
		// Any SecurityException or IllegalArgumentException counts as a wrong password, and reset
		// runs before the next attempt; the last try does not prompt again.
		for (int i = 0; i < MAX_TRIES; i++) {
			try {
				cryptographer.loadKeystore(keyStoreId, password);
				found = true;
				break;
			} catch (SecurityException | IllegalArgumentException e) {
				log.error("GOST ERROR", e);
				cryptographer.reset();
				println("THE PASSWORD IS INCORRECT");
				if (i < MAX_TRIES - 1) {
					println("ENTER PASSWORD (GOST KEY):");
					pin = readln();
					password = pin.toCharArray();
				}
			}
		}
		if (found) {
			String[] keyAliases = cryptographer.getKeyAliases();
			println("FOUND GOST KEYS:");
			for (int i = 0; i < keyAliases.length; i++) {
				String keyAlias = keyAliases[i];
				// Each alias is selected with the keystore password before its certificate is
				// read; an error while reading the certificate goes to stderr and the loop moves
				// on to the next alias.
				cryptographer.selectPrivateKey(keyAlias, password);
				X509Certificate certificate;
				println("-------------------");
				try {
					certificate = cryptographer.getCurrentCertificate();
					println("certificate:" + certificate);
				} catch (SecurityException | IOException | IllegalStateException | CertificateException e1) {
					System.err.println(e1);
				}
				println("-------------------");
			}
			cryptographer.reset();
			propConfiguration.setProperty("crypto.lib.gost.keystorePassword", new String(password));
			return;
		}
		throw new IllegalStateException("An error has occurred. See log for more details");
	}

	public void initProxy() throws KeyStoreException, IOException {
		println("USE PROXY (Y/N)?");
		String result = readln();
		// Only Y or y turns the proxy on; any other answer, including an empty line, skips it.
		// Host and port are stored as typed, both in the config and in the JVM-wide http and https
		// proxy properties.
		if ("Y".equalsIgnoreCase(result)) {
			println("ENTER THE ADDRESS FOR THE HTTP PROXY SERVER (Example: 192.168.0.111)");
			String host = readln();
			println("ENTER THE PORT FOR THE HTTP PROXY SERVER (Example: 8888)");
			String port = readln();
			propConfiguration.setProperty("proxy.host", host);
			propConfiguration.setProperty("proxy.port", port);

			System.setProperty("https.proxyHost", host);
			System.setProperty("https.proxyPort", port);

			System.setProperty("http.proxyHost", host);
			System.setProperty("http.proxyPort", port);
		}
	}

	private void println(String line) {
		System.out.println(line);
	}

	/**
	 * End of stream becomes an EOFException instead of a null line; trimming means a PIN loses any
	 * leading or trailing spaces.
	 */
	private String readln() throws IOException {
		String line = stdin.readLine();
		if (line == null) {
			throw new EOFException("End of console input");
		}
		return line.trim();
	}

	public File getAppHome() {
		return appHome;
	}

	public void setAppHome(File appHome) {
		this.appHome = appHome;
	}

	public NativeLibrarian getLibrarian() {
		return librarian;
	}

	/**
	 * Logs ConfigurationException instead of throwing it; configure calls propConfiguration.save
	 * directly, so there the failure propagates.
	 */
	public void save() {
		try {
			propConfiguration.save();
		} catch (ConfigurationException e) {
			log.error("Ошибка сохранения конфигурационного файла", e);
		}
	}

	public void configure() throws ConfigurationException, KeyStoreException, IOException {
		// With -Dapp.home=/opt/t and no cfg property, the file is
		// /opt/t/conf/transport.properties; cfg, when set, replaces the whole path.
		String appHomeProperty = System.getProperty("app.home", ".");
		File appHome = new File(appHomeProperty);

		String configPath = System.getProperty("cfg");
		File configFile;
		if (configPath == null) {
			File confDir = new File(appHome, "conf");
			configFile = new File(confDir, "transport.properties");
		} else {
			configFile = new File(configPath);
		}

		PropertiesConfiguration currentProp;
		// Binds the configuration to configFile, the file that save later writes.
		currentProp = new PropertiesConfiguration(configFile);
		setAppHome(appHome);
		setPropConfiguration(currentProp);
		// Order matters: native libraries must load before either password check, and the file is saved
		// only after all prompts succeed, so any exception leaves the properties file unwritten.
		initNativeComponents();
		initRSAPassword();
		initGOSTPassword();
		initProxy();
		propConfiguration.save();
		println("FINISH");
	}

	/**
	 * Any exception from configure propagates out of main, which ends the program.
	 */
	public static void main(String[] args) throws Exception {
		ConsoleInstaller main = new ConsoleInstaller();
		main.configure();
	}

}
