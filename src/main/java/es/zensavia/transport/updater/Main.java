/*
 * Starts the updater process. It loads configuration and may replace the named root appender with
 * a size-limited rolling log file. It then fills an UpdaterEnvironment with directories, timeouts,
 * server and client settings, and sets proxy options. For one installation mode it also configures
 * and loads a token before enabling decryption. Next it starts a listener on a configured port,
 * waits on listenerStatus for the listener's reply or failure, and schedules a
 * PeriodicallyUpdateTimerTask at a fixed rate. Many calls go through private static helpers; each
 * links a CallSite once through the bootstrap method, caches the site or its LinkageError in a
 * Linkage slot, and then invokes the target.
 */
package es.zensavia.transport.updater;

import es.zensavia.transport.a.Pkcs11Token;
import es.zensavia.transport.a.Pkcs11LibrarySetup;
import es.zensavia.transport.a.e;
import es.zensavia.transport.updater.c.ListenerConfig;
import es.zensavia.transport.updater.util.Decryptor;
import es.zensavia.transport.util.ConfigLoader;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

	private static final Logger LOG = LoggerFactory.getLogger(Main.class);
	/**
	 * Static, so once a load succeeds in this JVM the retry loop is never entered again, even by
	 * another Main instance. It is only checked when transport is still null.
	 */
	private static boolean initialized = false;
	/**
	 * Set either by main from the ConsoleSetup settings or lazily inside connectTransport. When it
	 * is already set, connectTransport skips all token setup and only initializes the Decryptor.
	 */
	private Pkcs11LibrarySetup transport;
	/**
	 * Capacity-one handoff read once by main after startListener. A null poll result is treated as
	 * a timeout, an Exception as a start failure, and anything else as a String reply. Public and
	 * static, so it is reachable without a Main instance.
	 */
	public static BlockingQueue listenerStatus = new ArrayBlockingQueue<String>(1);
	/**
	 * Number of seconds main waits on listenerStatus before failing with an IllegalStateException
	 * that names the port.
	 */
	private static long timeoutSeconds = 7L;

	/**
	 * A single lock for the whole JVM, created when the class is initialized. getLock hands out
	 * this same instance on every call.
	 */
	private static final ReentrantLock LOCK = new ReentrantLock();

	/**
	 * @return the shared lock
	 */
	public static ReentrantLock getLock() {
		return LOCK;
	}

	/**
	 * Prepares the token and decryption for the decrypting installation mode. On the first call,
	 * while transport is null, it builds and installs the native library setup, configures the
	 * token with its config file, passwords and alias, and loads it with bounded retries. Every
	 * call then initializes the Decryptor. Any Throwable, checked or not, leaves through rethrow
	 * unchanged.
	 */
	private void connectTransport(File updateDirectory, Properties properties) {
		try {
			e.a = true;
			// This guard skips the whole setup when transport was already supplied, for example by
			// the console setup branch in main.
			if (transport == null) {
				transport = new Pkcs11LibrarySetup();
				transport.a(updateDirectory);
				// The extra script directory is required only on Windows, and only when the static
				// field tested here is true. Otherwise install runs with just the update directory
				// handed over above.
				if (es.zensavia.transport.a.b.b && SystemUtils.IS_OS_WINDOWS) {
					String mainScriptPath = getMainScriptPath(properties, i$i.O(""));
					LOG.debug(i$i.O(""), mainScriptPath);
					// A blank configured path stops setup before install with an
					// IllegalStateException, so the token is never configured or loaded.
					if (StringUtils.isBlank(mainScriptPath)) {
						throw new IllegalStateException(i$i.O(""));
					}
					File mainScriptDir = new File(mainScriptPath);
					// The path must name an existing directory. On failure the message is built
					// from a prefix, the path and a suffix through three chained helpers.
					if (!directoryExists(mainScriptDir)) {
						throw new IllegalStateException(absentMessage(appendAbsentSuffix(appendAbsentPath(new StringBuilder(i$i.O("")), mainScriptPath), i$i.O(""))));
					}
					transport.a(scriptDirPath(mainScriptDir));
				}
				// install must follow both directory hand-offs. The token is pointed at
				// transport's config file only after install has run.
				transport.install();
				// The token comes from the static getInstance rather than a constructor. It is
				// configured entirely through setters before load is attempted.
				Pkcs11Token apmClient = Pkcs11Token.getInstance();
				apmClient.setConfigFile(transport.getConfigFile());
				// credentialsFilePath is used twice: once read into the store password, and once
				// passed as the third argument of the key password lookup.
				String credentialsFilePath = getCredentialsPath(properties, i$i.O(""), i$i.O(""));
				apmClient.setStorePassword(readCredentials(credentialsFilePath));
				apmClient.setKeyPassword(readPassword(getPasswordProperty(properties, i$i.O(""), credentialsFilePath)));
				apmClient.setAlias(getClientProperty(properties, i$i.O("")));
				// attempts counts only failures whose cause matches. Any non-matching failure
				// rethrows at once without changing it.
				int attempts = 0;
				while (!initialized) {
					try {
						// initialized becomes true only after load returns normally, which is the
						// loop's sole normal exit.
						apmClient.load();
						initialized = true;
					} catch (Exception error) {
						// retry a limited number of times while the cause matches one of the expected failures
						if (causeOf(error) != null
						    && (matchesFirstCause(i$i.O(""), firstCauseText(firstCause(error)))
						    || matchesSecondCause(i$i.O(""), secondCauseText(secondCause(error))))) {
							// Worked count: the first nine matching failures raise attempts to 1
							// through 9 and retry after a wait. The tenth makes attempts 10 and
							// rethrows, so load runs at most ten times.
							if (++attempts >= 10) {
								throw error;
							}
							LOG.error(i$i.O(""), error);
							// Each retry is preceded by a wait with argument 5. continue then
							// re-enters the loop without rethrowing.
							es.zensavia.transport.monitoring.util.Util.waitBefore(5);
							continue;
						}
						// A retry needs a non-null cause and a text match on either the first or
						// the second extracted cause. Any other failure, including one with no
						// cause at all, ends setup immediately.
						throw error;
					}
				}
			}
			// This runs on every call, including when transport was set earlier and the setup
			// block above was skipped.
			Decryptor.initialize();
		} catch (Throwable undeclared) {
			// rethrow never returns normally; the throw keyword only satisfies Java's
			// definite-return rules. The original Throwable propagates without any wrapping.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Native components, then the key on the token, then the decryptor: the installer's own setup.
	 */
	public void initCryptoStuff(File appHome, Properties props) {
		// A static delegate: this instance's transport field plays no part in this path.
		es.zensavia.transport.updater.installer.app.TransportInstaller.initCryptoStuff(appHome, props);
	}

	/**
	 * Entry point. Command-line flags select console setup, daemon install-and-run, or daemon
	 * mode. Configuration then drives the updater environment, the listener start and the periodic
	 * schedule. Any Throwable is logged and main returns, so no failure reaches the caller as an
	 * exception.
	 */
	public static void main(String[] args) {
		try {
			Main main = new Main();
			// Each flag is tested with ArrayUtils.contains, which compares whole arguments by
			// equals. Their order on the command line does not matter.
			if (ArrayUtils.contains(args, c$j.T(""))) {
				LOG.info(c$j.T(""));
				es.zensavia.transport.updater.b.a.ConsoleSetup consoleSetup = new es.zensavia.transport.updater.b.a.ConsoleSetup();
				consoleSetup.configure();
				// This supplies transport before connectTransport can run, so connectTransport
				// later skips its own token setup and only initializes decryption.
				main.transport = consoleSetup.getSettings();
			}
			if (ArrayUtils.contains(args, c$j.T(""))) {
				ru.branora.daemon.updater.InstallUpdaterDaemon.install(new String[0]);
				ru.branora.daemon.updater.RunUpdaterDaemon.run(new String[0]);
				// This branch installs and runs the daemon, then returns. No configuration is
				// loaded, and neither the listener nor the timer is started.
				return;
			}
			LOG.info(c$j.T(""));
			es.zensavia.transport.updater.a.UpdaterEnvironment updater = new es.zensavia.transport.updater.a.UpdaterEnvironment();
			ConfigLoader config = new ConfigLoader();
			// load is called before any property set or directory is read from config below.
			config.load();
			Properties environment = config.plainProperties();
			// This line goes to standard output rather than through the logger, and it is emitted
			// before the rolling file appender is installed.
			printLine(System.out, workDirMessage(appendWorkDir(new StringBuilder(c$j.T("")), getWorkDir(environment, c$j.T("")))));
			Properties systemProperties = config.properties();
			String logPath = getLogFilePath(systemProperties, c$j.T(""));
			// The rolling appender replaces the existing one only when a log path is configured
			// and passes the match test. Otherwise logging keeps its current setup.
			if (!StringUtils.isBlank(logPath) && matchesLogFile(c$j.T(""), logPathText(logPath))) {
				String maxSize = getLogMaxSize(systemProperties, c$j.T(""));
				String maxIndex = getLogMaxIndex(systemProperties, c$j.T(""));
				// A blank maximum size falls back to a default string.
				if (StringUtils.isBlank(maxSize)) {
					maxSize = c$j.T("");
				}
				// The backup index also falls back when it is non-numeric, so parseBackupIndex
				// gets digits only. For example, "3" is kept, while "-1" or "x" is replaced,
				// because isNumeric rejects signs and letters.
				if (StringUtils.isBlank(maxIndex) || !StringUtils.isNumeric(maxIndex)) {
					maxIndex = c$j.T("");
				}
				LOG.debug(c$j.T(""));
				org.apache.log4j.Logger rootLogger = LogManager.getRootLogger();
				Appender appender = rootLogger.getAppender(c$j.T(""));
				// The root logger must already hold an appender under the requested name: close
				// and removeAppender run directly on whatever getAppender returned. Closing it
				// first releases its file before the new appender opens one.
				appender.close();
				rootLogger.removeAppender(appender);
				// The log file location is the canonical form of the config directory, followed by
				// an appended name.
				String logDir = canonicalPath(config.directory());
				RollingFileAppender fileAppender = new RollingFileAppender();
				fileAppender.setName(c$j.T(""));
				fileAppender.setEncoding(c$j.T(""));
				fileAppender.setLayout(new PatternLayout(c$j.T("")));
				fileAppender.setFile(logFileLocation(appendLogName(appendLogDir(new StringBuilder(), logDir), c$j.T(""))));
				fileAppender.setAppend(true);
				fileAppender.setMaxFileSize(maxSize);
				fileAppender.setMaxBackupIndex(parseBackupIndex(maxIndex));
				// activateOptions is called after every setter so the appender opens its file with
				// the final name, encoding, size and backup settings. The appender is attached to
				// the root logger only after that.
				fileAppender.activateOptions();
				rootLogger.addAppender(fileAppender);
			}
			LOG.info(c$j.T(""), startInfoFirst(), startInfoSecond());
			// The updater is marked as a daemon only when this flag is present among the
			// arguments.
			if (ArrayUtils.contains(args, c$j.T(""))) {
				updater.setDaemon(true);
			}
			File base = config.directory();
			updater.setUpdateHomeDir(base);
			// The download directory is always a child of the config directory.
			updater.setDownloadDir(new File(base, c$j.T("")));
			Properties properties = config.properties();
			// Worked clamp: a configured 3 becomes 7, 30 becomes 12, and 9 passes through
			// unchanged, so the timeout handed to the updater always lies in 7..12.
			int connectTimeout = parseConnectTimeout(getConnectTimeout(properties, c$j.T(""), c$j.T("")));
			if (connectTimeout < 7) {
				connectTimeout = 7;
			}
			if (connectTimeout > 12) {
				connectTimeout = 12;
			}
			updater.setConnectTimeout(connectTimeout);
			String lastUpdateTimePath = getLastUpdateTimePath(properties, c$j.T(""));
			// The configured string is wrapped in a File and set as the app home directory. No
			// existence check is made here.
			updater.setAppHomeDir(new File(lastUpdateTimePath));
			updater.setClientId(getRepositoryRevision(properties, c$j.T("")));
			updater.setTransportConnector(getAvailableVersion(properties, c$j.T(""), c$j.T("")));
			ShutdownHookName hookName = new ShutdownHookName(c$j.T(""));
			// The hook is registered before connectTransport and the listener start, so it is
			// already in place if either of those later steps fails.
			addShutdownHook(runtime(), new UpdaterShutdownHook(hookName));
			// connectTransport runs and decryption is enabled only when the installation mode
			// matches. Failures there skip everything after and reach the catch-all at the end of
			// main.
			if (matchesInstallationMode(c$j.T(""), getInstallationMode(properties, c$j.T(""), c$j.T("")))) {
				main.connectTransport(base, properties);
				updater.setDecrypt(true);
			}
			updater.setUpdateAddress(getServerName(properties, c$j.T("")));
			updater.setSslPort(getSslPort(properties, c$j.T("")));
			String proxyHost = getProxyHost(properties, c$j.T(""));
			String proxyPort = getProxyPort(properties, c$j.T(""));
			String proxyUser = getProxyUser(properties, c$j.T(""));
			String proxyPassword = getProxyPassword(properties, c$j.T(""));
			// Proxy settings are applied only when both host and port are non-empty. The same host
			// and port are passed to both the HTTP and the HTTPS setters.
			if (!StringUtils.isEmpty(proxyHost) && !StringUtils.isEmpty(proxyPort)) {
				LOG.info(c$j.T(""), proxyHost, proxyPort);
				setHttpProxyHost(c$j.T(""), proxyHost);
				setHttpProxyPort(c$j.T(""), proxyPort);
				setHttpsProxyHost(c$j.T(""), proxyHost);
				setHttpsProxyPort(c$j.T(""), proxyPort);
				// An authenticator is installed only when user and password are both non-empty. A
				// user without a password gets none.
				if (!StringUtils.isEmpty(proxyUser) && !StringUtils.isEmpty(proxyPassword)) {
					LOG.info(c$j.T(""));
					setDefaultAuthenticator(new es.zensavia.transport.ProxyAuthenticator(proxyUser, proxyPassword));
				}
			}
			// The two option values are read and set only when the flag value parses as true.
			if (parseFlag(getFlagProperty(properties, c$j.T(""), c$j.T("")))) {
				String firstOption = getFirstOption(properties, c$j.T(""), c$j.T(""));
				String secondOption = getSecondOption(properties, c$j.T(""), c$j.T(""));
				LOG.debug(c$j.T(""), firstOption, secondOption);
				setFirstOption(c$j.T(""), firstOption);
				setSecondOption(c$j.T(""), secondOption);
			}
			String port = getListenPort(properties, c$j.T(""), c$j.T(""));
			// The port string is trimmed before parsing, but the timeout and error messages below
			// use the untrimmed value as read.
			ListenerConfig listenerConfig = new ListenerConfig(parsePort(trimPort(port)));
			startListener(listenerConfig);
			// wait for the listener to report that it is ready, or an exception
			Object response = listenerStatus.poll(timeoutSeconds, TimeUnit.SECONDS);
			// A null poll result means nothing arrived within timeoutSeconds, which is 7 seconds.
			if (response == null) {
				throw new IllegalStateException(timeoutMessage(appendTimeoutSuffix(appendTimeoutPort(new StringBuilder(c$j.T("")), port), c$j.T(""))));
			}
			// An Exception sent back by the listener becomes the cause of the
			// IllegalStateException, so the listener's failure stops main.
			if (response instanceof Exception) {
				throw new IllegalStateException(errorMessage(appendErrorSuffix(appendErrorPort(new StringBuilder(c$j.T("")), port), c$j.T(""))), (Exception) response);
			}
			// Only non-null, non-Exception responses reach this line, and the cast requires them
			// to be Strings.
			LOG.debug(c$j.T(""), port, (String) response);
			// new Timer() starts a non-daemon thread, which keeps the JVM alive after main returns
			// so the scheduled task goes on running.
			Timer timer = new Timer();
			PeriodicallyUpdateTimerTask updateTask = new PeriodicallyUpdateTimerTask(updater);
			String startTime = getStartTime(properties, c$j.T(""));
			Date start;
			// Without a configured start time, the first run is now. A configured time is parsed
			// with the format and, if already past, replaced by the current time, so the schedule
			// never begins from a moment already gone.
			if (startTime == null) {
				start = new Date();
			} else {
				SimpleDateFormat format = new SimpleDateFormat(c$j.T(""));
				start = parseDate(format, startTime);
				if (isBefore(start, new Date())) {
					LOG.debug(c$j.T(""), start);
					start = new Date();
				}
			}
			// The default period is 3600000 ms, one hour (60 × 60 × 1000). A configured value
			// replaces it.
			long period = 3600000L;
			String periodValue = getPeriod(properties, c$j.T(""));
			if (periodValue != null) {
				period = parsePeriod(periodValue);
			}
			LOG.debug(c$j.T(""), start, boxPeriod(period));
			// Scheduling at a fixed rate from start with the chosen period is main's last step.
			// After it, only the timer thread keeps working.
			scheduleAtFixedRate(timer, updateTask, start, period);
		} catch (Throwable t) {
			// Catch-all for every step above, including token setup, listener timeout and date
			// parsing. Errors are only logged, with no exit code and no rethrow.
			LOG.error(c$j.T(""), t);
		}
	}

	/**
	 * Package-level accessor that returns the private logger to other classes in the same package.
	 */
	static Logger access$000() {
		return LOG;
	}

	// Bootstrap method of the call sites below: decodes the target class, method name and descriptor
	private static Object VD(MethodHandles.Lookup lookup, String key, MethodType type, String encoded) {
		MethodHandle handle;
		try {
			// The four 32-bit states start at zero. Before each block of 8 characters, all four
			// are remixed, and int overflow wraps silently.
			int state0 = 0;
			int state1 = 0;
			int state2 = 0;
			int state3 = 0;
			// key must hold at least 8 chars. A shorter key throws ArrayIndexOutOfBoundsException,
			// which the catch below turns into a BootstrapMethodError.
			int[] keyWords = new int[4];
			char[] keyChars = key.toCharArray();
			// Each pair of key chars forms one int, with the odd-indexed char in the high 16 bits.
			// For example, chars 0x0001 at index 0 and 0x0002 at index 1 give 0x00020001.
			keyWords[0] = keyChars[1] << 16 | keyChars[0];
			keyWords[1] = keyChars[3] << 16 | keyChars[2];
			keyWords[2] = keyChars[5] << 16 | keyChars[4];
			keyWords[3] = keyChars[7] << 16 | keyChars[6];
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			for (int index = 0; index < length; index++) {
				if (index % 8 == 0) {
					// 48 rounds per block. In each pair, one state gains its partner plus a
					// shift-and-XOR mix of that partner, plus a key word chosen by round % 4 and
					// offset by the round number. The >> 8 is an arithmetic shift, so negative
					// states carry sign bits into the mix.
					for (int round = 0; round <= 47; round++) {
						state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
						state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
						state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
						state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
					}
				}
				// Positions 0, 2, 4 and 6 of a block XOR with the high 16 bits of state0 or
				// state2. Positions 1, 3, 5 and 7 use the low bits of state1 or state3. The char
				// cast keeps only 16 bits of each result.
				switch (index % 8) {
					case 0:
						chars[index] = (char) (state0 >> 16 ^ chars[index]);
						break;
					case 1:
						chars[index] = (char) (state1 ^ chars[index]);
						break;
					case 2:
						chars[index] = (char) (state2 >> 16 ^ chars[index]);
						break;
					case 3:
						chars[index] = (char) (state3 ^ chars[index]);
						break;
					case 4:
						chars[index] = (char) (state0 >> 16 ^ chars[index]);
						break;
					case 5:
						chars[index] = (char) (state1 ^ chars[index]);
						break;
					case 6:
						chars[index] = (char) (state2 >> 16 ^ chars[index]);
						break;
					case 7:
						chars[index] = (char) (state3 ^ chars[index]);
						break;
					// index is never negative, so index % 8 always lies in 0..7 and this branch
					// does nothing.
					default:
						break;
				}
			}
			// Decoded layout: chars[0] picks the lookup kind and chars[1] is the class-name
			// length, with the name starting at 2. For example, with chars[1] = 5 the class name
			// is chars 2..6, chars[7] holds the method-name length n, the name is chars 8..7+n,
			// and the descriptor runs from 8+n to the end.
			Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
			MethodHandle target;
			switch (chars[0]) {
				case '\u00b8':
					target = lookup.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
							chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Main.class.getClassLoader()));
					break;
				default:
					target = lookup.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
							chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Main.class.getClassLoader()));
					break;
			}
			// asType adapts the found handle to the call-site type. Linkage.site then checks that
			// the resulting target type equals the requested type.
			handle = target.asType(type);
		} catch (Exception error) {
			// Any Exception from decoding, class loading, lookup or asType becomes a
			// BootstrapMethodError, with no cause attached.
			throw new BootstrapMethodError();
		}
		// A ConstantCallSite fixes the target once it is linked, so later invocations never look
		// it up again.
		return new ConstantCallSite(handle);
	}

	/**
	 * Throws its argument unchanged while its unchecked return type lets callers write throw
	 * rethrow(x). T is inferred, so checked exceptions need no throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Pattern shared by every helper below. Read this helper's Linkage slot. If it is empty, build
	 * a CallSite through the bootstrap handle with this helper's MethodType and store it with
	 * keep, or store the LinkageError if linking failed. Then invokeExact the site's target; any
	 * Throwable leaves unchanged through Linkage.pass.
	 */
	private static String getMainScriptPath(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// Between the get and the keep, another thread may link the same slot. keep
				// retains whichever result was stored first, and both threads then use that one.
				linked = Linkage.keep(0,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				// A failed link is cached too. Every later call of this helper rethrows the same
				// LinkageError from get instead of trying to link again.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call's symbolic type to match the target exactly: two Object
			// arguments, from the declared parameter types, and a String result, from the cast.
			// Dropping the cast changes the symbolic return type and raises
			// WrongMethodTypeException.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 1 holds the bootstrap method handle itself, so call-site helpers use other slots. It is
	 * looked up once in Main under the signature from bootstrapType, the same parameter and return
	 * types VD declares.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// MethodHandles.lookup() here is Main's own lookup, which has the private access
				// needed to find a private static method of Main.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Main.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are converted by failure into the matching LinkageError, so
				// this slot only ever caches values or LinkageErrors.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		// If the slot holds an error, get throws it. Inside a helper's link attempt, that
		// LinkageError is caught and cached in the helper's own slot as well.
		return (MethodHandle) linked.get();
	}

	/**
	 * findStatic needs this exact signature: Lookup, String, MethodType and String parameters,
	 * returning Object.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Each MethodType builder gives the type a helper both requests from the bootstrap and invokes
	 * with. If the two diverge, the equality check in Linkage.site fails.
	 */
	private static MethodType typeObjObjToString() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * The boolean result comes from a cast to the primitive, so the target must return boolean,
	 * not Boolean.
	 */
	private static boolean directoryExists(Object p0) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToBoolean(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Single Object parameter with a primitive boolean result, as directoryExists and parseFlag
	 * expect.
	 */
	private static MethodType typeObjToBoolean() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * One-argument String helper. It shares typeObjToString with several others, yet is linked
	 * into its own slot, 3.
	 */
	private static String absentMessage(Object p0) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType typeObjToString() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * In connectTransport the results are chained: appendAbsentPath's builder becomes this
	 * helper's first argument, and its result feeds absentMessage.
	 */
	private static StringBuilder appendAbsentSuffix(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBuilder(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * StringBuilder return type for the chained message-building helpers that take two operands.
	 */
	private static MethodType typeObjObjToBuilder() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static StringBuilder appendAbsentPath(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBuilder(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String scriptDirPath(Object p0) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Three-argument form: typeObj3ToString supplies three Object parameters, matching the three
	 * operands passed to invokeExact.
	 */
	private static String getCredentialsPath(Object p0, Object p1, Object p2) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObj3ToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType typeObj3ToString() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * The char[] cast fixes the exact return type the target must have. The array goes straight
	 * into the token's store password.
	 */
	private static char[] readCredentials(Object p0) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToChars(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (char[]) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Single Object parameter returning char[], shared by the two password-reading helpers in
	 * slots 8 and 9.
	 */
	private static MethodType typeObjToChars() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(char[].class, parameters);
	}

	private static char[] readPassword(Object p0) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToChars(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (char[]) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getPasswordProperty(Object p0, Object p1, Object p2) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObj3ToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getClientProperty(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Its result decides whether a load failure may be retried: null means connectTransport
	 * rethrows immediately.
	 */
	private static Throwable causeOf(Object p0) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToThrowable(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (Throwable) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Single Object parameter returning Throwable, shared by the three cause helpers in slots 12,
	 * 15 and 18.
	 */
	private static MethodType typeObjToThrowable() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Throwable.class, parameters);
	}

	private static boolean matchesFirstCause(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBoolean(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Object parameters with a primitive boolean result, used by every two-operand matching
	 * test.
	 */
	private static MethodType typeObjObjToBoolean() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	private static String firstCauseText(Object p0) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static Throwable firstCause(Object p0) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToThrowable(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (Throwable) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static boolean matchesSecondCause(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBoolean(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String secondCauseText(Object p0) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static Throwable secondCause(Object p0) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToThrowable(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			return (Throwable) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Void target: invokeExact used as a statement with no cast gives a symbolic return type of
	 * void, which must match typeObjObjToVoid.
	 */
	private static void printLine(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToVoid(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * void return with two Object parameters, shared by printLine and addShutdownHook.
	 */
	private static MethodType typeObjObjToVoid() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static String workDirMessage(Object p0) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendWorkDir(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBuilder(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getWorkDir(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getLogFilePath(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static boolean matchesLogFile(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBoolean(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String logPathText(Object p0) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getLogMaxSize(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getLogMaxIndex(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String canonicalPath(Object p0) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String logFileLocation(Object p0) {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(29, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendLogName(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBuilder(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(30, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendLogDir(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBuilder(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(31, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static int parseBackupIndex(Object p0) {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToInt(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(32, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Single Object parameter returning a primitive int, matching the (int) casts in the parsing
	 * helpers.
	 */
	private static MethodType typeObjToInt() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(int.class, parameters);
	}

	/**
	 * No-argument helper: invokeExact() with no operands matches typeToString's empty parameter
	 * list.
	 */
	private static String startInfoFirst() {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(33, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * An empty parameter array yields a zero-argument type returning String.
	 */
	private static MethodType typeToString() {
		Class<?>[] parameters = {};
		return MethodType.methodType(String.class, parameters);
	}

	private static String startInfoSecond() {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(34, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static int parseConnectTimeout(Object p0) {
		Linkage linked = Linkage.cells.get(35);
		if (linked == null) {
			try {
				linked = Linkage.keep(35,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToInt(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(35, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getConnectTimeout(Object p0, Object p1, Object p2) {
		Linkage linked = Linkage.cells.get(36);
		if (linked == null) {
			try {
				linked = Linkage.keep(36,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObj3ToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(36, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getLastUpdateTimePath(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(37);
		if (linked == null) {
			try {
				linked = Linkage.keep(37,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(37, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getRepositoryRevision(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(38);
		if (linked == null) {
			try {
				linked = Linkage.keep(38,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(38, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getAvailableVersion(Object p0, Object p1, Object p2) {
		Linkage linked = Linkage.cells.get(39);
		if (linked == null) {
			try {
				linked = Linkage.keep(39,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObj3ToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(39, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void addShutdownHook(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(40);
		if (linked == null) {
			try {
				linked = Linkage.keep(40,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToVoid(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(40, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Returns a Runtime, which main passes as the first operand of addShutdownHook.
	 */
	private static Runtime runtime() {
		Linkage linked = Linkage.cells.get(41);
		if (linked == null) {
			try {
				linked = Linkage.keep(41,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToRuntime(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(41, null, error);
			}
		}
		try {
			return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Zero-argument type whose return is exactly Runtime, not Object, to match runtime's cast.
	 */
	private static MethodType typeToRuntime() {
		Class<?>[] parameters = {};
		return MethodType.methodType(Runtime.class, parameters);
	}

	/**
	 * Its boolean result alone decides whether main calls connectTransport and enables decryption.
	 */
	private static boolean matchesInstallationMode(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(42);
		if (linked == null) {
			try {
				linked = Linkage.keep(42,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBoolean(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(42, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getInstallationMode(Object p0, Object p1, Object p2) {
		Linkage linked = Linkage.cells.get(43);
		if (linked == null) {
			try {
				linked = Linkage.keep(43,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObj3ToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(43, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getServerName(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(44);
		if (linked == null) {
			try {
				linked = Linkage.keep(44,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(44, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getSslPort(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(45);
		if (linked == null) {
			try {
				linked = Linkage.keep(45,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(45, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getProxyHost(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(46);
		if (linked == null) {
			try {
				linked = Linkage.keep(46,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(46, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getProxyPort(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(47);
		if (linked == null) {
			try {
				linked = Linkage.keep(47,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(47, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getProxyUser(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(48);
		if (linked == null) {
			try {
				linked = Linkage.keep(48,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(48, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getProxyPassword(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(49);
		if (linked == null) {
			try {
				linked = Linkage.keep(49,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(49, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String setHttpProxyHost(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(50);
		if (linked == null) {
			try {
				linked = Linkage.keep(50,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(50, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String setHttpProxyPort(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(51);
		if (linked == null) {
			try {
				linked = Linkage.keep(51,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(51, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String setHttpsProxyHost(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(52);
		if (linked == null) {
			try {
				linked = Linkage.keep(52,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(52, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String setHttpsProxyPort(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(53);
		if (linked == null) {
			try {
				linked = Linkage.keep(53,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(53, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void setDefaultAuthenticator(Object p0) {
		Linkage linked = Linkage.cells.get(54);
		if (linked == null) {
			try {
				linked = Linkage.keep(54,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToVoid(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(54, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Single Object parameter with no result, shared by setDefaultAuthenticator and startListener.
	 */
	private static MethodType typeObjToVoid() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static boolean parseFlag(Object p0) {
		Linkage linked = Linkage.cells.get(55);
		if (linked == null) {
			try {
				linked = Linkage.keep(55,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToBoolean(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(55, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getFlagProperty(Object p0, Object p1, Object p2) {
		Linkage linked = Linkage.cells.get(56);
		if (linked == null) {
			try {
				linked = Linkage.keep(56,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObj3ToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(56, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getFirstOption(Object p0, Object p1, Object p2) {
		Linkage linked = Linkage.cells.get(57);
		if (linked == null) {
			try {
				linked = Linkage.keep(57,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObj3ToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(57, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getSecondOption(Object p0, Object p1, Object p2) {
		Linkage linked = Linkage.cells.get(58);
		if (linked == null) {
			try {
				linked = Linkage.keep(58,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObj3ToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(58, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String setFirstOption(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(59);
		if (linked == null) {
			try {
				linked = Linkage.keep(59,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(59, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String setSecondOption(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(60);
		if (linked == null) {
			try {
				linked = Linkage.keep(60,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(60, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getListenPort(Object p0, Object p1, Object p2) {
		Linkage linked = Linkage.cells.get(61);
		if (linked == null) {
			try {
				linked = Linkage.keep(61,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObj3ToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(61, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void startListener(Object p0) {
		Linkage linked = Linkage.cells.get(62);
		if (linked == null) {
			try {
				linked = Linkage.keep(62,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToVoid(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(62, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Returns a primitive int that becomes the ListenerConfig port. It receives trimPort's result,
	 * not the raw property value.
	 */
	private static int parsePort(Object p0) {
		Linkage linked = Linkage.cells.get(63);
		if (linked == null) {
			try {
				linked = Linkage.keep(63,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToInt(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(63, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String trimPort(Object p0) {
		Linkage linked = Linkage.cells.get(64);
		if (linked == null) {
			try {
				linked = Linkage.keep(64,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(64, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Final step of the timeout message chain: the builder from appendTimeoutSuffix becomes the
	 * exception text.
	 */
	private static String timeoutMessage(Object p0) {
		Linkage linked = Linkage.cells.get(65);
		if (linked == null) {
			try {
				linked = Linkage.keep(65,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(65, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendTimeoutSuffix(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(66);
		if (linked == null) {
			try {
				linked = Linkage.keep(66,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBuilder(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(66, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendTimeoutPort(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(67);
		if (linked == null) {
			try {
				linked = Linkage.keep(67,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBuilder(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(67, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String errorMessage(Object p0) {
		Linkage linked = Linkage.cells.get(68);
		if (linked == null) {
			try {
				linked = Linkage.keep(68,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(68, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendErrorSuffix(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(69);
		if (linked == null) {
			try {
				linked = Linkage.keep(69,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBuilder(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(69, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendErrorPort(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(70);
		if (linked == null) {
			try {
				linked = Linkage.keep(70,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBuilder(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(70, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String getStartTime(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(71);
		if (linked == null) {
			try {
				linked = Linkage.keep(71,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(71, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static boolean isBefore(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(72);
		if (linked == null) {
			try {
				linked = Linkage.keep(72,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToBoolean(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(72, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static Date parseDate(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(73);
		if (linked == null) {
			try {
				linked = Linkage.keep(73,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToDate(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(73, null, error);
			}
		}
		try {
			return (Date) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType typeObjObjToDate() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(Date.class, parameters);
	}

	private static String getPeriod(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(74);
		if (linked == null) {
			try {
				linked = Linkage.keep(74,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjObjToString(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(74, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static long parsePeriod(Object p0) {
		Linkage linked = Linkage.cells.get(75);
		if (linked == null) {
			try {
				linked = Linkage.keep(75,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjToLong(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(75, null, error);
			}
		}
		try {
			return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Single Object parameter returning a primitive long, for the configured period.
	 */
	private static MethodType typeObjToLong() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(long.class, parameters);
	}

	/**
	 * The parameter is a primitive long, matching typeLongToLong, so no boxing occurs before the
	 * call. The logger receives the boxed Long result.
	 */
	private static Long boxPeriod(long p0) {
		Linkage linked = Linkage.cells.get(76);
		if (linked == null) {
			try {
				linked = Linkage.keep(76,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLongToLong(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(76, null, error);
			}
		}
		try {
			return (Long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The only type here with a primitive parameter in first position, taking long and returning
	 * Long.
	 */
	private static MethodType typeLongToLong() {
		Class<?>[] parameters = {long.class};
		return MethodType.methodType(Long.class, parameters);
	}

	/**
	 * Four operands, the last a primitive long, matching typeScheduleType exactly. main passes the
	 * timer, the task, the start date and the period in that order.
	 */
	private static void scheduleAtFixedRate(Object p0, Object p1, Object p2, long p3) {
		Linkage linked = Linkage.cells.get(77);
		if (linked == null) {
			try {
				linked = Linkage.keep(77,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeScheduleType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(77, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType typeScheduleType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, long.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Holds either one linked value or one LinkageError for a slot. Fields are final, and
	 * instances are published only through cells.
	 */
	private static final class Linkage {
		/**
		 * 78 slots, indexes 0 to 77. Slot 1 holds the bootstrap handle, and each other index
		 * belongs to exactly one helper.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(78);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet from null means the first stored result wins. Reading cells.get afterwards
		 * hands every caller that winner, whether or not its own attempt was stored.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A cached error is rethrown on every access. The value is returned only when no error was
		 * stored.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs the bootstrap with the lookup, name, type and encoded string. It then requires a
		 * CallSite whose target type equals the requested MethodType, which is arguments[2].
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				// Errors, including LinkageErrors raised by the bootstrap, pass through unchanged
				// so helpers can cache them. Errors that are not LinkageErrors escape the helpers'
				// catch and are not cached.
				throw error;
			} catch (Throwable thrown) {
				// Any non-Error throwable from the bootstrap is wrapped, so callers only see
				// Errors from linking.
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Variant for a plain constant. It requires a bootstrap with at least two parameters whose
		 * first is a Lookup, invokes it, and converts the result to the class in arguments[2]
		 * through an identity handle.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective failure to a LinkageError. An existing LinkageError cause is returned
		 * as it is.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			// The default is IncompatibleClassChangeError. The checks below replace it with
			// IllegalAccessError, NoSuchMethodError or NoSuchFieldError for the matching exception
			// types.
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// The new error's cause is the original cause when present, otherwise the exception
			// itself, so the reflective detail stays attached.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * The same unchecked rethrow as Main.rethrow. It lets helpers pass on a target's checked
		 * exceptions without declaring them.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

}
