/*
 * Runs a one-time start sequence that loads configuration through ConfigLoader, may replace a
 * named root log4j appender with a RollingFileAppender, fills an UpdaterConfig and schedules an
 * UpdateTask on a java.util.Timer; stop later tears that timer down. Results are kept in static
 * volatile fields (started, configured, enabled, baseDir, runId) that the static getters expose,
 * while start and stop lock on the instance monitor. Most calls other than plain library ones go
 * through relayN helpers. Each helper links its target on first use through the bootstrap method
 * and caches the resulting CallSite, or the linkage error, in a fixed slot of
 * CallSiteLinkage.cells.
 */
package es.zensavia.transport.monitoring.updater;

import es.zensavia.transport.monitoring.util.MonitoringUtil;
import es.zensavia.transport.monitoring.util.UpdaterConfig;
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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configures logging from the loaded properties and schedules the update task.
 */
public class ConfigUpdater
{
	private static final Logger log = LoggerFactory.getLogger(ConfigUpdater.class);

	/**
	 * Handed out by getLock; start and stop lock on the object monitor, not on this lock.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * Starts true and is overwritten only once start reaches the property lookup, so it keeps its
	 * default if start fails before then.
	 */
	private static volatile boolean enabled = true;
	/**
	 * Mirrors the branch flag computed during start, and isConfigured exposes it.
	 */
	private static volatile boolean configured = false;
	/**
	 * Filled from relay0 early in start, before the config path, the UpdaterConfig directories and
	 * the File objects are built from it; null until then.
	 */
	private static volatile String baseDir;
	private static volatile boolean paused = false;

	/**
	 * Replaced by a new Timer each time start gets far enough to schedule; stays null if start
	 * fails earlier, which stop checks for.
	 */
	private volatile Timer timer;

	/**
	 * Set to true before any step that can fail, so a start that throws partway still counts as
	 * started, and later starts return early until stop clears it.
	 */
	private static volatile boolean started = false;
	/**
	 * Null until start reaches the relay1 step; stop does not clear it, so the last value stays
	 * readable after stopping.
	 */
	private static volatile String runId;

	/**
	 * Gets the lock.
	 *
	 * @return the lock
	 */
	public final ReentrantLock getLock()
	{
		return lock;
	}

	/**
	 * Tells whether the start sequence has been entered.
	 *
	 * @return true once start has run, until stop is called.
	 */
	public static boolean isStarted()
	{
		return started;
	}

	/**
	 * Returns the identifier recorded by the most recent start, or null if no start has reached
	 * that step.
	 */
	public static String getRunId()
	{
		return runId;
	}

	/**
	 * Starts the updater: configures logging and schedules the update task.
	 *
	 * @param args the arguments.
	 */
	public final synchronized void start(final Object[] args)
	{
		// Logged on every call, including repeated ones that return through the guard below.
		log.debug(ConfigUpdaterStrings.decode(""));

		// Makes start idempotent: a second call only logs the current runId and leaves the timer
		// and logging setup untouched.
		if (started)
		{
			log.debug(ConfigUpdaterStrings.decode(""), ConfigUpdater.runId);

			return;
		}

		try
		{
			// Flagged first, inside the try, so the outer catch cannot leave the flag false after
			// partial setup.
			started = true;

			log.info(ConfigUpdaterStrings.decode(""));

			// Both objects are created fresh on each effective start; nothing from an earlier run
			// is reused.
			UpdaterConfig updaterConfig = new UpdaterConfig();

			ConfigLoader configLoader = new ConfigLoader();

			// The static field is written here and read again later through the qualified name
			// ConfigUpdater.baseDir, because a local File of the same name shadows it further
			// down.
			baseDir = relay0(ConfigUpdaterStrings.decode(""));

			// runId is computed once per start and feeds both runName and the info log that
			// follows.
			runId = relay1();

			final String runName = relay2(runId);

			log.info(ConfigUpdaterStrings.decode(""), runId);

			// Nested relays run innermost first: relay4 combines two decoded constants into a
			// String, then relay3 tests that String against a third constant and yields the branch
			// flag.
			boolean isRm = relay3(ConfigUpdaterStrings.decode(""), relay4(ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode("")));

			// Stored before the branch so isConfigured reports the choice even if a later step
			// throws.
			configured = isRm;

			String configPath;

			// Both branches build a path by passing a new StringBuilder through
			// StringBuilder-returning relays, innermost first, starting from baseDir and ending
			// with a String-returning relay. The true branch adds one constant, the other adds two
			// constants and runName.
			if (isRm)
			{
				log.info(ConfigUpdaterStrings.decode(""));

				configPath = relay5(relay6(relay7(new StringBuilder(), baseDir), ConfigUpdaterStrings.decode("")));
			}
			else
			{
				configPath = relay8(relay9(relay10(relay11(relay12(new StringBuilder(), baseDir), ConfigUpdaterStrings.decode("")), ConfigUpdaterStrings.decode("")), runName));
			}

			// Hands the UpdaterConfig its base directory as a File before configuration is loaded;
			// an empty baseDir string still gives a File, but a null one throws from the File
			// constructor.
			relay13(updaterConfig, new File(baseDir));
			// A load failure is logged at debug with the file name, then rethrown so the outer
			// catch logs it at error and abandons the rest of start, leaving no timer scheduled.
			try
			{
				configLoader.setFileName(ConfigUpdaterStrings.decode(""));
				configLoader.load();
			}
			catch (Throwable loadError)
			{
				log.debug(ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode(""), loadError);
				throw loadError;
			}

			// properties() and plainProperties() are both read below; the logging, schedule and
			// interval values come from this first set, and the logger and updater options come
			// from the plain set.
			Properties loggingProperties = configLoader.properties();
			// Prints to standard output a line built from a constant prefix and one property value
			// looked up in loggingProperties.
			relay14(System.out, relay15(relay16(new StringBuilder(ConfigUpdaterStrings.decode("")), relay17(loggingProperties, ConfigUpdaterStrings.decode("")))));

			// relay19 reads a property with a fallback default and relay18 turns the text into the
			// boolean stored in enabled.
			enabled = relay18(relay19(loggingProperties, ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode("")));

			Properties _opts = configLoader.plainProperties();
			// The logger setting decides whether the root appender is replaced below.
			String logger = relay20(_opts, ConfigUpdaterStrings.decode(""));

			// True only when the value is non-blank and relay21 accepts the pair of a constant and
			// the value after relay22; a blank value short-circuits, so relay21 and relay22 are
			// not called.
			boolean isFileNameForceHeapDump = !StringUtils.isBlank(logger) && relay21(ConfigUpdaterStrings.decode(""), relay22(logger));

			if (isFileNameForceHeapDump)
			{
				// Size and backup count are read from the plain options and replaced with defaults
				// below when unusable.
				String maxFileSize = relay23(_opts, ConfigUpdaterStrings.decode(""));
				String maxBackupIndex = relay24(_opts, ConfigUpdaterStrings.decode(""));
				// A blank size, including null, empty or whitespace only, falls back to a
				// constant; any other text goes unchecked to setMaxFileSize.
				if (StringUtils.isBlank(maxFileSize))
				{
					maxFileSize = ConfigUpdaterStrings.decode("");
				}

				// StringUtils.isNumeric accepts only Unicode digits, so "5" is kept while "-1",
				// "2.5" or " 3" fall back to the constant. The blank test comes first because
				// isNumeric returns true for an empty string.
				if (StringUtils.isBlank(maxBackupIndex) || !StringUtils.isNumeric(maxBackupIndex))
				{
					maxBackupIndex = ConfigUpdaterStrings.decode("");
				}

				log.debug(ConfigUpdaterStrings.decode(""));

				//
				// Get the root logger.
				//
				org.apache.log4j.Logger root = LogManager.getRootLogger();

				//
				// Replace the configured appender with a rolling file appender.
				//
				Appender appender = root.getAppender(ConfigUpdaterStrings.decode(""));
				// getAppender returns null when the root logger has no appender under that name,
				// and this call then throws, which the outer catch turns into an aborted start
				// before any timer exists.
				appender.close();
				// The old appender is closed and detached before the new one is added, so root
				// output does not go to both at once.
				root.removeAppender(appender);

				// The log file lives under the loader's directory, not under baseDir.
				String homePath = relay25(configLoader.directory());

				// Joins homePath, a separator, a constant, another separator and a final constant,
				// innermost relay first, giving homePath/first/second with the platform separator.
				String fileAppenderLog = relay26(relay27(relay28(relay29(relay30(relay31(new StringBuilder(), homePath),
								File.separator), ConfigUpdaterStrings.decode("")), File.separator), ConfigUpdaterStrings.decode("")));

				// The appender is configured with setters, then activated, then attached;
				// activateOptions is what opens the file with these settings, so it must follow
				// every setter and precede addAppender.
				RollingFileAppender fileAppender = new RollingFileAppender();
				fileAppender.setName(ConfigUpdaterStrings.decode(""));
				fileAppender.setEncoding(ConfigUpdaterStrings.decode(""));
				fileAppender.setLayout(new PatternLayout(ConfigUpdaterStrings.decode("")));
				fileAppender.setFile(fileAppenderLog);
				// Append mode keeps the existing file content across restarts instead of
				// truncating it.
				fileAppender.setAppend(true);
				fileAppender.setMaxFileSize(maxFileSize);
				// maxBackupIndex is digits-only at this point unless it came from the default
				// constant; relay32 turns it into the int that setMaxBackupIndex needs.
				fileAppender.setMaxBackupIndex(relay32(maxBackupIndex));
				fileAppender.activateOptions();
				root.addAppender(fileAppender);
			}

			ArrayUtils.contains(args, ConfigUpdaterStrings.decode(""));

			// Local File that shadows the static String field of the same name; the right-hand
			// side names the field explicitly.
			File baseDir = new File(ConfigUpdater.baseDir);

			// The UpdaterConfig receives the base directory and a child of it under a constant
			// name, in that order.
			relay33(updaterConfig, baseDir);
			relay34(updaterConfig, new File(baseDir, ConfigUpdaterStrings.decode("")));

			// Read again from the loader; all updater settings below come from this object.
			Properties updaterOptions = configLoader.plainProperties();

			// relay36 reads a property with a default string and relay35 converts it to int.
			int poolDelay = relay35(relay36(updaterOptions, ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode("")));
			// Any negative delay becomes 60, while zero and positive values pass unchanged: -5
			// gives 60, 0 stays 0, 30 stays 30.
			poolDelay = poolDelay < 0 ? 60 : poolDelay;

			relay37(updaterConfig, poolDelay);
			relay38(updaterOptions, ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode(""));
			// Each of these two settings is read with a default, passed through a String relay and
			// then an int relay, and stored on the UpdaterConfig through an (Object, int) relay.
			relay39(updaterConfig, relay40(relay41(relay42(updaterOptions, ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode("")))));
			relay43(updaterConfig, relay44(relay45(relay46(updaterOptions, ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode("")))));
			// This setting is read without a default through the two-argument lookup relay and
			// passed on as a String.
			relay47(updaterConfig, relay48(updaterOptions, ConfigUpdaterStrings.decode("")));
			relay49(updaterOptions, ConfigUpdaterStrings.decode(""));
			// The object returned by relay51, typed MonitoringUtil, receives the whole updater
			// options set.
			relay50(relay51(), updaterOptions);

			// The optional block runs only when a boolean parsed from an option, with a default,
			// is true; it reads two more options, logs them and passes each to a relay under its
			// own constant key.
			if (relay52(relay53(updaterOptions, ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode(""))))
			{
				String firstProperty = relay54(updaterOptions, ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode(""));
				String secondProperty = relay55(updaterOptions, ConfigUpdaterStrings.decode(""), ConfigUpdaterStrings.decode(""));
				log.debug(ConfigUpdaterStrings.decode(""), firstProperty, secondProperty);

				relay56(ConfigUpdaterStrings.decode(""), firstProperty);
				relay57(ConfigUpdaterStrings.decode(""), secondProperty);
			}

			// new Timer() starts a non-daemon background thread, which keeps the JVM alive until
			// the timer is torn down.
			this.timer = new Timer();
			// The task shares the UpdaterConfig filled above; later changes to that object are
			// visible to the task.
			UpdateTask updateTask = new UpdateTask(updaterConfig);

			Date firsExecution;
			// A missing value means the first run is immediate; otherwise the text is parsed with
			// a pattern taken from a decoded constant.
			String nextRun = relay58(loggingProperties, ConfigUpdaterStrings.decode(""));

			if (nextRun == null)
			{
				firsExecution = new Date();
			}
			else
			{
				SimpleDateFormat scheduleFormat = new SimpleDateFormat(ConfigUpdaterStrings.decode(""));
				// Any exception from the parsing relay, such as a value that does not match the
				// pattern, leaves through the outer catch and no timer task is scheduled.
				firsExecution = relay60(scheduleFormat, nextRun);

				// When relay59 returns true for the parsed date and the current time, the first
				// run is moved to now and the discarded date is logged.
				if (relay59(firsExecution, new Date()))
				{
					log.debug(ConfigUpdaterStrings.decode(""), firsExecution);

					firsExecution = new Date();
				}
			}

			// 1000 * 60 * 60 = 3,600,000 milliseconds, one hour; the product is computed in int,
			// which fits well below 2^31, then widened to long.
			long interval = 1000 * 60 * 60;

			// When the property is present its long value replaces the one-hour default; a missing
			// property keeps it.
			String  micros = relay61(loggingProperties, ConfigUpdaterStrings.decode(""));

			if (micros != null)
			{
				interval = relay62(micros);
			}

			// relay63 boxes the long interval so it can be passed to the logger as an object
			// argument.
			log.debug(ConfigUpdaterStrings.decode(""), firsExecution, relay63(interval));

			// Receives the timer, the task, the first run date and the period in milliseconds, in
			// that order.
			relay64(this.timer, updateTask, firsExecution, interval);
		}
		catch (Throwable th)
		{
			// Catches Throwable, Errors included, so start never throws to its caller; the failure
			// is only logged and started remains true.
			log.error(ConfigUpdaterStrings.decode(""), th);
		}
	}

	/**
	 * Stops only after a start has been entered; the flag is cleared before the timer is torn
	 * down, so a later start can run the full sequence again.
	 */
	public final synchronized void stop()
	{
		log.debug(ConfigUpdaterStrings.decode(""));

		// Without a prior start there is nothing to undo; the call just logs the current runId.
		if (!started)
		{
			log.debug(ConfigUpdaterStrings.decode(""), runId);

			return;
		}

		// The info message carries a String taken from the object that relay66 returns, typed
		// MonitoringAgent.
		log.info(ConfigUpdaterStrings.decode(""), relay65(relay66()));
		// Clears the shared flag through a local variable; the effect is the same as assigning
		// false.
		boolean isStarted = false;
		started = isStarted;

		log.debug(ConfigUpdaterStrings.decode(""));
		// timer is null when start failed before creating it, and the else branch only logs that
		// case.
		if (timer != null)
		{
			// Both relays take the timer; relay67 returns nothing and the int from relay68 is
			// discarded. The field keeps its reference afterwards and is replaced on the next
			// successful start.
			relay67(timer);
			relay68(timer);
		}
		else log.debug(ConfigUpdaterStrings.decode(""));
	}

	/**
	 * Returns the branch flag recorded by the latest start, or false if no start reached that
	 * step.
	 */
	public static boolean isConfigured()
	{
		return configured;
	}

	// Decodes the call-site payload with a key built from the first eight key chars,
	// then resolves the encoded owner, name and descriptor to a method handle.
	private static Object bootstrap(Object lookup, Object key, Object type, Object payload)
	{
		// Assigned only inside the try; if any step fails, the method throws instead of returning
		// a call site.
		MethodHandle handle;
		try
		{
			// Four 32-bit accumulators start at zero and evolve only from the key, so the same key
			// always produces the same XOR stream; int overflow wraps silently.
			int h0 = 0, h1 = 0, h2 = 0, h3 = 0;
			// Eight key chars are packed into four ints, two chars each, the odd-indexed char in
			// the high half: chars 0x0001 and 0x0002 at positions 0 and 1 give keys[0] =
			// 0x00020001.
			int[] keys = new int[4];
			char[] keySeed;
			// The key may arrive as a char[] or as a String; a failed char[] cast falls back to
			// String, and any other type throws from that second cast into the outer catch.
			try
			{
				keySeed = (char[]) key;
			}
			catch (Exception notChars)
			{
				keySeed = ((String) key).toCharArray();
			}
			// The & 0xFFFF mask is a no-op for chars, which are already unsigned 16-bit values. A
			// key shorter than eight chars throws ArrayIndexOutOfBoundsException here, which ends
			// as a BootstrapMethodError.
			keys[0] = ((keySeed[1] & 0xFFFF) << 16) | (keySeed[0] & 0xFFFF);
			keys[1] = ((keySeed[3] & 0xFFFF) << 16) | (keySeed[2] & 0xFFFF);
			keys[2] = ((keySeed[5] & 0xFFFF) << 16) | (keySeed[4] & 0xFFFF);
			keys[3] = ((keySeed[7] & 0xFFFF) << 16) | (keySeed[6] & 0xFFFF);
			char[] seed;
			// Same char[]-or-String handling as the key. A char[] payload is rewritten in place,
			// while a String payload is copied by toCharArray first.
			try
			{
				seed = (char[]) payload;
			}
			catch (Exception notChars)
			{
				seed = ((String) payload).toCharArray();
			}
			final int seedLength = seed.length;
			// Each payload char is XORed with 16 bits taken from the accumulators, and the
			// accumulators are advanced before every block of eight chars.
			for (int i = 0; i < seedLength; i++)
			{
				// Mixing happens at i = 0, 8, 16 and so on, so a 20-char payload triggers three
				// passes of 48 rounds, 144 rounds in all.
				if (i % 8 == 0)
				{
					for (int j = 0; j <= 47; j++)
					{
						// Each round folds the partner accumulator, a shifted and XORed copy of
						// it, and keys[j % 4] + j into the sum; >> is an arithmetic shift, so
						// negative values spread their sign bits.
						h1 += h0 + ((h0 << 6) ^ (h0 >> 8)) + (keys[j % 4] + j);
						h0 += h1 + ((h1 << 6) ^ (h1 >> 8)) + (keys[j % 4] + j);
						h3 += h2 + ((h2 << 6) ^ (h2 >> 8)) + (keys[j % 4] + j);
						h2 += h3 + ((h3 << 6) ^ (h3 >> 8)) + (keys[j % 4] + j);
					}
				}
				// Positions 0 and 4 in each block use the upper half of h0, 1 and 5 the lower half
				// of h1, 2 and 6 the upper half of h2, and 3 and 7 the lower half of h3; the char
				// cast keeps only the low 16 bits of the XOR.
				switch (i % 8)
				{
					case 0:
						seed[i] = (char) (seed[i] ^ (h0 >> 16));
						break;
					case 1:
						seed[i] = (char) (seed[i] ^ h1);
						break;
					case 2:
						seed[i] = (char) (seed[i] ^ (h2 >> 16));
						break;
					case 3:
						seed[i] = (char) (seed[i] ^ h3);
						break;
					case 4:
						seed[i] = (char) (seed[i] ^ (h0 >> 16));
						break;
					case 5:
						seed[i] = (char) (seed[i] ^ h1);
						break;
					case 6:
						seed[i] = (char) (seed[i] ^ (h2 >> 16));
						break;
					case 7:
						seed[i] = (char) (seed[i] ^ h3);
						break;
					default:
						break;
				}
			}
			// The decoded layout is: kind at index 0, owner-name length L at 1, owner name from 2,
			// name length N at L + 2, name from L + 3, descriptor from L + N + 3 to the end. With
			// L = 5 the owner is at 2..6, N is at 7, the name starts at 8 and the descriptor at 8
			// + N.
			Class<?> owner = Class.forName(new String(seed, 2, seed[1]));
			MethodHandle target;
			// Kind 0xB8 selects findStatic and every other value selects findVirtual, whose handle
			// takes the receiver as an extra first parameter.
			switch (seed[0])
			{
				case 0xB8:
					// The descriptor is parsed with ConfigUpdater's class loader, so the types it
					// names must be visible to that loader.
					target = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(seed, seed[1] + 3, seed[seed[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(seed, seed[1] + seed[seed[1] + 2] + 3,
							seed.length - (seed[1] + seed[seed[1] + 2] + 3)), ConfigUpdater.class.getClassLoader()));
					break;
				default:
					target = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(seed, seed[1] + 3, seed[seed[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(seed, seed[1] + seed[seed[1] + 2] + 3,
							seed.length - (seed[1] + seed[seed[1] + 2] + 3)), ConfigUpdater.class.getClassLoader()));
					break;
			}
			// asType adapts the found handle to the call-site type, whose parameters are mostly
			// Object in the descriptorN methods, adding casts and boxing; an incompatible shape
			// throws WrongMethodTypeException here.
			handle = target.asType((MethodType) type);
		}
		catch (Exception e)
		{
			// Every Exception, from class lookup, method lookup or type adaptation, becomes a
			// BootstrapMethodError without a cause; Errors are not caught here and propagate
			// unchanged.
			throw new BootstrapMethodError();
		}
		// A ConstantCallSite keeps this target permanently, so each relay slot resolves its target
		// only once.
		return new ConstantCallSite(handle);
	}

	// Call-site relays: each links lazily through the bootstrap method and caches the result.
	private static String relay0(Object arg0) {
		// Slot 0 belongs to relay0. A null slot means not linked yet; once filled, the slot holds
		// either a CallSite or the LinkageError from the failed attempt.
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
		if (linkage == null) {
			try {
				// Bootstrap receives this class's lookup, an empty name, the expected MethodType
				// and the payload; site then checks that the returned target has exactly that
				// MethodType.
				linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				// BootstrapMethodError is a LinkageError, so a failed bootstrap is stored too and
				// every later call rethrows the same error without trying to link again.
				linkage = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call's static type to equal descriptor1, (Object)String,
			// exactly; changing the cast or the argument's declared type would throw
			// WrongMethodTypeException.
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			// pass rethrows the original throwable unchanged, checked ones included; the throw
			// keyword is there only for the compiler, since pass never returns.
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * Slot 1 holds the bootstrap MethodHandle itself rather than a call site, which is why relayN
	 * uses slot N + 1 for every N from 1 to 68, and relay68 ends at slot 69.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
		if (linkage == null) {
			try {
				// descriptor0, four Object parameters returning Object, matches bootstrap's
				// declared signature, which findStatic requires.
				linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ConfigUpdater.class, "", descriptor0()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective lookup failures are mapped to the matching LinkageError subtype and
				// cached, so every relay that calls this later sees the same error.
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}
	/**
	 * Builds the bootstrap's own method type; a fresh MethodType is produced on each call, and
	 * only bootstrapHandle asks for it.
	 */
	private static MethodType descriptor0(){
		Class[] paramArrayOfClass = new Class[4];
			paramArrayOfClass[0] = Object.class;
			paramArrayOfClass[1] = Object.class;
			paramArrayOfClass[2] = Object.class;
			paramArrayOfClass[3] = Object.class;
		return MethodType.methodType(Object.class, paramArrayOfClass);
	}
	/**
	 * The (Object)String shape shared by relay0, 2, 5, 8, 15, 22, 25, 26, 41, 45 and 65; site
	 * compares against it with equals, so building it anew on each call is fine.
	 */
	private static MethodType descriptor1(){
		Class[] paramArrayOfClass = new Class[1];
			paramArrayOfClass[0] = Object.class;
		return MethodType.methodType(String.class, paramArrayOfClass);
	}
	/**
	 * Takes no arguments, so it links against the empty-parameter descriptor2 and invokes with an
	 * empty argument list.
	 */
	private static String relay1() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor2(){
		Class[] paramArrayOfClass = new Class[0];
		return MethodType.methodType(String.class, paramArrayOfClass);
	}
	private static String relay2(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * A boolean result requires the (boolean) cast at the invocation so that the static type
	 * matches descriptor3 exactly; a Boolean cast would not match.
	 */
	private static boolean relay3(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor3(){
		Class[] paramArrayOfClass = new Class[2];
			paramArrayOfClass[0] = Object.class;
			paramArrayOfClass[1] = Object.class;
		return MethodType.methodType(boolean.class, paramArrayOfClass);
	}
	/**
	 * Shares descriptor4, (Object, Object)String, with the two-argument property lookups used in
	 * start.
	 */
	private static String relay4(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor4(){
		Class[] paramArrayOfClass = new Class[2];
			paramArrayOfClass[0] = Object.class;
			paramArrayOfClass[1] = Object.class;
		return MethodType.methodType(String.class, paramArrayOfClass);
	}
	private static String relay5(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * The StringBuilder-returning relays all share descriptor5, so their results can be chained
	 * directly into the next relay.
	 */
	private static java.lang.StringBuilder relay6(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor5(){
		Class[] paramArrayOfClass = new Class[2];
			paramArrayOfClass[0] = Object.class;
			paramArrayOfClass[1] = Object.class;
		return MethodType.methodType(java.lang.StringBuilder.class, paramArrayOfClass);
	}
	private static java.lang.StringBuilder relay7(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(8, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay8(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay9(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(10, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay10(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(11, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay11(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(12, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay12(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(13, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * Void relays call invokeExact as a bare statement, because any cast on the result would
	 * change the expected return type away from void.
	 */
	private static void relay13(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(14, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor6(){
		Class[] paramArrayOfClass = new Class[2];
			paramArrayOfClass[0] = Object.class;
			paramArrayOfClass[1] = Object.class;
		return MethodType.methodType(void.class, paramArrayOfClass);
	}
	private static void relay14(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(15, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay15(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay16(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(17, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay17(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static boolean relay18(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(19, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor7(){
		Class[] paramArrayOfClass = new Class[1];
			paramArrayOfClass[0] = Object.class;
		return MethodType.methodType(boolean.class, paramArrayOfClass);
	}
	private static String relay19(Object arg0, Object arg1, Object arg2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor8(){
		Class[] paramArrayOfClass = new Class[3];
			paramArrayOfClass[0] = Object.class;
			paramArrayOfClass[1] = Object.class;
			paramArrayOfClass[2] = Object.class;
		return MethodType.methodType(String.class, paramArrayOfClass);
	}
	private static String relay20(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static boolean relay21(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(22, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay22(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(23, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay23(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay24(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay25(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(26, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay26(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(27, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay27(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(28, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay28(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(29, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay29(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(30, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay30(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(31, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.lang.StringBuilder relay31(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(32, null, error);
			}
		}
		try {
			return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * Returns a primitive int, linked against descriptor9, (Object)int; relay35, relay40, relay44
	 * and relay68 share the same shape.
	 */
	private static int relay32(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(33, null, error);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor9(){
		Class[] paramArrayOfClass = new Class[1];
			paramArrayOfClass[0] = Object.class;
		return MethodType.methodType(int.class, paramArrayOfClass);
	}
	private static void relay33(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(34, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static void relay34(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(35, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static int relay35(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(36);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(36, null, error);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay36(Object arg0, Object arg1, Object arg2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(37);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(37, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * The second parameter stays a primitive int so the call matches descriptor10; passing an
	 * Integer here would not match.
	 */
	private static void relay37(Object arg0, int arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(38);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor10(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(38, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor10(){
		Class[] paramArrayOfClass = new Class[2];
			paramArrayOfClass[0] = Object.class;
			paramArrayOfClass[1] = int.class;
		return MethodType.methodType(void.class, paramArrayOfClass);
	}
	private static String relay38(Object arg0, Object arg1, Object arg2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(39);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(39, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static void relay39(Object arg0, int arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(40);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor10(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(40, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static int relay40(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(41);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(41, null, error);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay41(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(42);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(42, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay42(Object arg0, Object arg1, Object arg2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(43);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(43, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static void relay43(Object arg0, int arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(44);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor10(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(44, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static int relay44(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(45);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(45, null, error);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay45(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(46);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(46, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay46(Object arg0, Object arg1, Object arg2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(47);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(47, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(47, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static void relay47(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(48);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(48, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(48, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay48(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(49);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(49, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(49, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay49(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(50);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(50, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(50, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static void relay50(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(51);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(51, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(51, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * Returns a MonitoringUtil instance, and its descriptor11 names that class directly rather
	 * than Object.
	 */
	private static MonitoringUtil relay51() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(52);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(52, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor11(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(52, null, error);
			}
		}
		try {
			return (MonitoringUtil) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor11(){
		Class[] paramArrayOfClass = new Class[0];
		return MethodType.methodType(MonitoringUtil.class, paramArrayOfClass);
	}
	private static boolean relay52(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(53);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(53, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(53, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay53(Object arg0, Object arg1, Object arg2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(54);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(54, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(54, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay54(Object arg0, Object arg1, Object arg2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(55);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(55, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(55, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay55(Object arg0, Object arg1, Object arg2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(56);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(56, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(56, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay56(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(57);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(57, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(57, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay57(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(58);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(58, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(58, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String relay58(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(59);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(59, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(59, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static boolean relay59(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(60);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(60, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(60, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static java.util.Date relay60(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(61);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(61, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor12(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(61, null, error);
			}
		}
		try {
			return (java.util.Date) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor12(){
		Class[] paramArrayOfClass = new Class[2];
			paramArrayOfClass[0] = Object.class;
			paramArrayOfClass[1] = Object.class;
		return MethodType.methodType(java.util.Date.class, paramArrayOfClass);
	}
	private static String relay61(Object arg0, Object arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(62);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(62, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(62, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * Produces the timer interval as a primitive long, matching descriptor13.
	 */
	private static long relay62(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(63);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(63, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor13(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(63, null, error);
			}
		}
		try {
			return (long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor13(){
		Class[] paramArrayOfClass = new Class[1];
			paramArrayOfClass[0] = Object.class;
		return MethodType.methodType(long.class, paramArrayOfClass);
	}
	/**
	 * Takes a primitive long and returns a boxed Long, which is the reverse shape of most relays;
	 * descriptor14 is (long)Long.
	 */
	private static java.lang.Long relay63(long arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(64);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(64, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor14(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(64, null, error);
			}
		}
		try {
			return (java.lang.Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor14(){
		Class[] paramArrayOfClass = new Class[1];
			paramArrayOfClass[0] = long.class;
		return MethodType.methodType(Long.class, paramArrayOfClass);
	}
	/**
	 * The last parameter is a primitive long so the interval reaches the target without boxing;
	 * descriptor15 lists three Object parameters and then long.
	 */
	private static void relay64(Object arg0, Object arg1, Object arg2, long arg3) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(65);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(65, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor15(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(65, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor15(){
		Class[] paramArrayOfClass = new Class[4];
			paramArrayOfClass[0] = Object.class;
			paramArrayOfClass[1] = Object.class;
			paramArrayOfClass[2] = Object.class;
			paramArrayOfClass[3] = long.class;
		return MethodType.methodType(void.class, paramArrayOfClass);
	}
	private static String relay65(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(66);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(66, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(66, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * Linked with descriptor16, whose return type is the MonitoringAgent class itself.
	 */
	private static es.zensavia.transport.monitoring.MonitoringAgent relay66() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(67);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(67, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(67, null, error);
			}
		}
		try {
			return (es.zensavia.transport.monitoring.MonitoringAgent) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor16(){
		Class[] paramArrayOfClass = new Class[0];
		return MethodType.methodType(es.zensavia.transport.monitoring.MonitoringAgent.class, paramArrayOfClass);
	}
	private static void relay67(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(68);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(68, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor17(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(68, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodType descriptor17(){
		Class[] paramArrayOfClass = new Class[1];
			paramArrayOfClass[0] = Object.class;
		return MethodType.methodType(void.class, paramArrayOfClass);
	}
	/**
	 * Its int result is ignored by stop, but the cast must stay for invokeExact to match
	 * descriptor9.
	 */
	private static int relay68(Object arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(69);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(69, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9(), ""), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(69, null, error);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * One instance per slot, holding either the linked value or the linkage error; instances are
	 * immutable once constructed.
	 */
	private static final class CallSiteLinkage{
		/**
		 * Seventy slots cover index 0 for relay0, index 1 for the bootstrap handle and indexes 2
		 * to 69 for relay1 to relay68.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = 
			new AtomicReferenceArray<CallSiteLinkage>(70);

		final Object value;
		final LinkageError error;
		CallSiteLinkage(final Object value, final LinkageError error){
			this.value = value;
			this.error = error;
		}
		/**
		 * compareAndSet installs an entry only into an empty slot, and the slot is then read back.
		 * When two threads link the same slot at once, both end up using the first stored entry
		 * and the other result is dropped.
		 */
		static CallSiteLinkage keep(final int index, final Object object, final LinkageError error){
			CallSiteLinkage.cells.compareAndSet(index, null, new CallSiteLinkage(object, error));
			return CallSiteLinkage.cells.get(index);
		}
		/**
		 * Rethrows the cached error on every call, so a slot that failed once fails the same way
		 * forever.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}
		/**
		 * args follow bootstrap's order (lookup, name, type, payload), so args[2] is the expected
		 * MethodType against which the target is checked.
		 */
		static Object site(final MethodHandle bs, Object ... args) {
			try {
				final Object result = bs.invokeWithArguments(args);
				// A non-CallSite result and a target type mismatch are both rejected; the
				// exceptions thrown here are wrapped into BootstrapMethodError by the catch below.
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if(!((CallSite)result).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();
				return result;
			}
			catch (final Error err) {
				// Errors, LinkageError among them, pass through unwrapped so that the relay
				// callers can cache them as they are.
				throw err; // do not wrap as bsm exception
			}
			catch (final Throwable bsme) { // remaining are bootstrap exceptions
				throw new BootstrapMethodError(bsme);
			}
		}
		/**
		 * Requires a handle whose first parameter is a Lookup and which takes at least two
		 * parameters. It invokes the handle with args, then passes the result through an identity
		 * handle of type args[2], which casts or unboxes it to that class.
		 */
		static Object constant(final MethodHandle bs, Object ... args) {
			try {
				if(!(bs.type().parameterCount() >= 2 && 
						bs.type().parameterType(0) == MethodHandles.Lookup.class)
				)
					throw new BootstrapMethodError();
				final Object result = bs.invokeWithArguments(args);
				return MethodHandles.identity((Class<?>)args[2]).invoke(result);
			}
			catch (final Error err) {
				throw err; // do not wrap as bsm exception
			}
			catch (final Throwable bsme) { // remaining are bootstrap exceptions
				throw new BootstrapMethodError(bsme);
			}
		}
		/**
		 * A LinkageError cause is returned as it stands. Otherwise the result is
		 * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, and
		 * IncompatibleClassChangeError for any other type; a NoSuchMethodException with no cause
		 * becomes a NoSuchMethodError whose cause is that exception.
		 */
		static LinkageError failure(final ReflectiveOperationException ree) {
			if (ree.getCause() instanceof LinkageError)
				return (LinkageError)ree.getCause();
			LinkageError le = new IncompatibleClassChangeError(ree.getMessage());
 
			if(ree instanceof IllegalAccessException) 
				le = new IllegalAccessError(ree.getMessage());
			if(ree instanceof NoSuchMethodException) 
				le = new NoSuchMethodError(ree.getMessage());
			if(ree instanceof NoSuchFieldException) 
				le = new NoSuchFieldError(ree.getMessage());
			le.initCause(ree.getCause() == null ? ree : ree.getCause());
			return le;
		}
		/**
		 * T is inferred as RuntimeException at each call site, so checked throwables can be
		 * rethrown without being declared or wrapped.
		 */
		@SuppressWarnings ("all")
		static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
			// The cast to T is erased at runtime and never checks anything, so the original
			// throwable, whatever its type, reaches the caller unchanged.
			throw (T)throwable; // rely on vacuous cast
		}
	}
}
