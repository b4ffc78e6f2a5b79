/*
 * Loads configuration, schedules a periodic monitoring task, and later tears it down, with most
 * steps made through method handles that are linked on first use. start() builds a ConfigLoader
 * and reads URL, retry, connection, section and timeout settings into fields, then schedules a
 * MonitorTask on a Timer when sections were found. stop() cancels the timers, logs out of the
 * Pkcs11Token and releases the license object. The running flag is read and written under the
 * instance lock, so a repeated start() or stop() only logs and returns. setMonitoringUtil must be
 * called before start() because monitoringUtil is passed to many of its steps. Each linkedCallN
 * links its target once through resolveLinkedHandle, caches the call site or the linkage error in
 * a Linkage cell, and then invokes it exactly.
 */
package es.zensavia.transport.monitoring;

import es.zensavia.callsite2.CallSiteBridge;
import es.zensavia.transport.StringDecoder;
import es.zensavia.callsite2.ConfigurationException2;
import es.zensavia.transport.a.Pkcs11Token;
import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.monitoring.callsite.CallSiteBridge2;
import es.zensavia.transport.monitoring.security.FlaggedConcurrentMap;
import es.zensavia.transport.monitoring.util.MonitoringUtil;
import es.zensavia.transport.util.ConfigLoader;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.keytool.model.KeyMode;

public class MonitoringAgent {

    private static final Logger logger = LoggerFactory.getLogger(MonitoringAgent.class);

    /**
     * Only changed through setReady; start() and stop() neither read nor set it.
     */
    private volatile boolean ready = false;

    /**
     * Set by start() from a linked call, and used there to choose which suffix chain is joined
     * onto baseUrl.
     */
    private volatile boolean updated = false;

    /**
     * Built in two stages by start(): first from a linked call, then rebuilt with a suffix chosen
     * by updated.
     */
    private volatile String baseUrl;

    /**
     * Static, so one instance's start() changes it for every instance. When false, a failure in
     * the output step aborts start(); when true, that failure is only logged.
     */
    private static volatile boolean rethrowOnError = true;

    /**
     * Directory from ConfigLoader.directory(); passed to MonitorTask and to the output step.
     */
    private volatile File outputFile;

    /**
     * Obtained from monitoringUtil after the configuration file is loaded.
     */
    private volatile String host;
    /**
     * Raw value from configuration; start() splits it into password and port.
     */
    private volatile String user;
    /**
     * First part of the split user value; keeps its earlier value when the split yields no array.
     */
    private volatile String password;
    /**
     * Parsed from the second part of user; stays 0 on a first start when there is no second part
     * or it cannot be parsed.
     */
    private volatile int port;
    private volatile String path;
    private volatile boolean secure;

    /**
     * Copied from resolveTimeout(), so it is at least 60000 right after start() unless setPeriod
     * changes it later.
     */
    private volatile long period;
    /**
     * Whitespace-split section names; not volatile, so reads go through the synchronized
     * getSections().
     */
    private String[] sections;
    /**
     * First run time from ConfigLoader.scheduledStart, handed with the task and period to the
     * scheduling call.
     */
    private volatile Date lastRun;
    /**
     * Null until start() reaches the scheduling step with at least one section.
     */
    private volatile MonitorTask task;
    private volatile boolean loaded = false;
    private volatile String version;
    private volatile String revision;
    /**
     * Derived from the resolved timeout; used as the third argument when sessionId and token are
     * read.
     */
    private volatile String timeoutKey;
    private volatile String sessionId;
    private volatile String token;
    /**
     * Created only when sections are non-empty; stop() hands it to two linked calls but does not
     * clear it.
     */
    private volatile Timer timer;
    private volatile Timer refreshTimer;
    /**
     * Set at the top of start(), before any work, so a start() that fails part-way still counts as
     * running.
     */
    private volatile boolean running = false;

    private volatile TransportConfig transportConfig;

    /**
     * Default 30; replaced only when the configured text passes StringUtils.isNumeric.
     */
    private volatile int retryDelay = 30;

    /**
     * Stays null when the license lookup throws ConfigurationException2, and stop() then skips its
     * release.
     */
    private volatile CallSiteBridge license;

    /**
     * Must be set before start(): it is the argument or receiver of many linked calls there.
     */
    private volatile MonitoringUtil monitoringUtil;

    /**
     * Main properties from ConfigLoader.properties(); most settings in start() are read from it.
     */
    private volatile Properties config;
    /**
     * Default 3; replaced only when the configured text passes StringUtils.isNumeric.
     */
    private int retryCount = 3;
    /**
     * A new loader is made by each start(); kept so scheduledStart and getTransportHelper can use
     * it.
     */
    private volatile ConfigLoader transportHelper;
    /**
     * Plain properties from the loader; start() reads only the rethrowOnError setting from them.
     */
    private volatile Properties remoteProperties;

    /**
     * Set from outside through setKeyStore; none of the methods here read it.
     */
    private volatile KeyMode keyStore;

    /**
     * One map per agent, created with the instance and handed out by reference.
     */
    private final FlaggedConcurrentMap securityContext = new FlaggedConcurrentMap();

    /**
     * Synchronized on the instance, so it never interleaves with stop() or the synchronized
     * getters. The outer catch takes every Throwable, so start() never throws to its caller.
     */
    public final synchronized void start() {
        logger.debug(StringDecoder.decode(""));
        // A second start() while running only logs the version and returns.
        if (isRunning()) {
            logger.debug(StringDecoder.decode(""), getVersion());
            return;
        }
        // Set before the body so that failures below leave the agent marked running, which lets
        // stop() still clean up what was created.
        running = true;
        try {
            logger.info(StringDecoder.decode(""));
            baseUrl = linkedCall0(StringDecoder.decode(""));
            // The flag comes from a linked call given a decoded string and the result of another
            // linked call; it picks the baseUrl branch below.
            updated = linkedCall1(StringDecoder.decode(""), linkedCall2(StringDecoder.decode(""), StringDecoder.decode("")));
            version = linkedCall3();
            logger.info(StringDecoder.decode(""), getVersion());
            // Revision is derived from the version read just above; the not-updated branch below
            // appends it, so this step must stay before that branch.
            revision = linkedCall4(getVersion());
            if (updated) {
                logger.info(StringDecoder.decode(""));
                // Updated: a chain starting from a new StringBuilder and baseUrl adds one decoded
                // string, and linkedCall5 yields the String that replaces baseUrl.
                baseUrl = linkedCall5(linkedCall6(linkedCall7(new StringBuilder(), baseUrl), StringDecoder.decode("")));
            } else {
                // Not updated: applied innermost first, the chain takes a new StringBuilder and
                // baseUrl, then two decoded strings, then the revision; linkedCall8 takes the
                // final builder and yields the new baseUrl.
                baseUrl = linkedCall8(linkedCall9(linkedCall10(linkedCall11(linkedCall12(new StringBuilder(), baseUrl), StringDecoder.decode("")), StringDecoder.decode("")), getRevision()));
            }
            // A fresh loader for each start(); the file name must be set before load() is called.
            transportHelper = new ConfigLoader();
            try {
                transportHelper.setFileName(StringDecoder.decode(""));
                transportHelper.load();
            } catch (Throwable e) {
                logger.debug(StringDecoder.decode(""), StringDecoder.decode(""), e);
                throw e;
            }
            // Read only after a successful load; the directory becomes the output location for the
            // task.
            outputFile = transportHelper.directory();
            linkedCall13(monitoringUtil);
            remoteProperties = transportHelper.plainProperties();
            // Local fallback for sections, consulted by the blank check below.
            final String defaultSections = "";
            logger.info(StringDecoder.decode(""));
            // config must be stored before the linked reads below, which take it as their first
            // argument.
            setConfig(transportHelper.properties());
            String numValue;
            // numValue is reused: first for the retry count, then for the retry delay.
            numValue = linkedCall14(config, StringDecoder.decode(""), StringDecoder.decode(""));
            // Only digit strings pass StringUtils.isNumeric; text such as "-1" or "2.5" fails, so
            // the default 3 is kept.
            if (StringUtils.isNumeric(numValue)) {
                retryCount = linkedCall15(linkedCall16(numValue));
            }
            numValue = linkedCall17(config, StringDecoder.decode(""), StringDecoder.decode(""));
            // Same rule for the delay: non-numeric text keeps 30.
            if (StringUtils.isNumeric(numValue)) {
                retryDelay = linkedCall18(linkedCall19(numValue));
            }
            logger.debug(StringDecoder.decode(""), linkedCall20(retryCount), linkedCall21(retryDelay));
            user = linkedCall22(config, StringDecoder.decode(""), StringDecoder.decode(""));
            // The user value is split by a linked call with a decoded separator, and the result is
            // cast to String[].
            String[] parts = (String[]) linkedCall23(user, StringDecoder.decode(""));
            // Order matters: password is set first, so a one-part value sets password and then
            // fails at parts[1], leaving port unchanged.
            try {
                password = parts[0];
                port = linkedCall24(parts[1]);
            } catch (Throwable e) {
                logger.debug(StringDecoder.decode(""), user, e);
            }
            host = linkedCall25(monitoringUtil);
            path = linkedCall26(config, StringDecoder.decode(""), StringDecoder.decode(""));
            String sectionsValue = linkedCall27(config, StringDecoder.decode(""));
            // StringUtils.split splits on whitespace and drops empty tokens: "a b  c" gives three
            // sections, null gives null and "" gives an empty array.
            sections = StringUtils.split(sectionsValue);
            logger.info(StringDecoder.decode(""), sectionsValue);
            // secure comes from three chained linked calls: a three-argument config read, a String
            // step, then a boolean conversion.
            secure = linkedCall28(linkedCall29(linkedCall30(config, StringDecoder.decode(""), StringDecoder.decode(""))));
            logger.info(StringDecoder.decode(""), linkedCall31(secure));
            // Raised inside the outer try, so it is logged there and start() ends with no timer
            // scheduled; sections has already been assigned by then.
            if (StringUtils.isBlank(sectionsValue) && StringUtils.isBlank(defaultSections)) {
                throw new IllegalStateException(StringDecoder.decode(""));
            }
            // The same resolved value becomes both timeoutKey, in text form, and period.
            final long timeoutValue = resolveTimeout();
            timeoutKey = linkedCall32(timeoutValue);
            period = timeoutValue;
            // sessionId and token are read with timeoutKey as third argument, so resolveTimeout()
            // must run first.
            sessionId = linkedCall33(config, StringDecoder.decode(""), timeoutKey);
            token = linkedCall34(config, StringDecoder.decode(""), timeoutKey);
            // The lock object comes from monitoringUtil; the new CallSiteBridge2 is handed to the
            // linked call only while that lock is held.
            synchronized (linkedCall35(monitoringUtil)) {
                linkedCall36(new CallSiteBridge2());
            }
            // Two linked calls receive the loaded configuration before the license lookup.
            linkedCall37(getConfig());
            linkedCall38(monitoringUtil, getConfig());
            try {
                this.license = linkedCall39(getConfig());
            } catch (final ConfigurationException2 e) {
                // Only ConfigurationException2 is absorbed here; any other failure reaches the
                // outer catch and ends start().
                logger.debug(StringDecoder.decode(""), linkedCall40(e));
            }
            // A remote property, read with a decoded key and default, is converted to boolean and
            // stored in the static flag.
            rethrowOnError = linkedCall41(linkedCall42(remoteProperties, StringDecoder.decode(""), StringDecoder.decode("")));
            try {
                // Receives monitoringUtil, the output directory and the configuration.
                linkedCall43(monitoringUtil, getOutputFile(), getConfig());
            } catch (final Throwable e) {
                // false rethrows, so the outer catch ends start() before scheduling; true logs the
                // error and goes on to scheduling.
                if (!rethrowOnError) {
                    throw e;
                } else {
                    logger.error(StringDecoder.decode(""), e);
                }
            }
            // Scheduling needs at least one section; a null or empty array skips the task and
            // timer.
            if (getSections() != null && getSections().length > 0) {
                // Getters here re-enter the instance lock that start() already holds; the task
                // receives user as read, not the split password and port.
                task = new MonitorTask(getOutputFile(), getUser(), path, isSecure(), getPeriod(), true, getSections());
                // A new Timer for each start(), named by a decoded string.
                setTimer(new Timer(StringDecoder.decode("")));
                // First run time from the loader, keyed by a decoded name; it is logged with the
                // period and then used for scheduling.
                setLastRun(transportHelper.scheduledStart(StringDecoder.decode("")));
                logger.debug(StringDecoder.decode(""), getLastRun(), linkedCall44(getPeriod()));
                // Receives the timer, the task, the first run time and the period, in that order.
                linkedCall45(getTimer(), task, getLastRun(), getPeriod());
                linkedCall46(monitoringUtil);
            }
            // Runs whether or not a task was scheduled; its KeyMode result is not kept.
            linkedCall47(monitoringUtil);
            logger.info(StringDecoder.decode(""));
            // Success notice sent through System.out; the failure path below uses System.out as
            // well.
            linkedCall48(System.out, StringDecoder.decode(""));
        } catch (final Throwable e) {
            logger.error(StringDecoder.decode(""), e);
            linkedCall49(System.out, StringDecoder.decode(""));
        }
    }

    /**
     * Synchronized with start(); only a running agent is torn down.
     */
    public final synchronized void stop() {
        logger.debug(StringDecoder.decode(""));
        if (!isRunning()) {
            logger.debug(StringDecoder.decode(""), getVersion());
            return;
        }
        logger.info(StringDecoder.decode(""), getVersion());
        // Cleared first, so a later start() runs again even if a step below throws out of stop().
        running = false;
        // The timer goes through two linked calls; the field is not set to null, so getTimer()
        // still returns it afterwards.
        if (getTimer() != null) {
            logger.debug(StringDecoder.decode(""));
            linkedCall50(getTimer());
            linkedCall51(getTimer());
        } else {
            logger.debug(StringDecoder.decode(""));
        }
        // Handled only when non-null.
        if (refreshTimer != null) {
            logger.debug(StringDecoder.decode(""));
            linkedCall52(refreshTimer);
        } else {
            logger.debug(StringDecoder.decode(""));
        }
        // Logout failures are logged and not rethrown, so the license release below still runs.
        try {
            logger.debug(StringDecoder.decode(""), getVersion());
            Pkcs11Token.getInstance().logout();
        } catch (Throwable e) {
            logger.error(StringDecoder.decode(""), e);
        }
        // Null when start() never reached the license step or the lookup failed with
        // ConfigurationException2.
        if (license != null) {
            logger.debug(StringDecoder.decode(""), license);
            linkedCall53(license);
        } else {
            logger.debug(StringDecoder.decode(""));
        }
    }

    /**
     * Reads the timeout through a chain of linked calls on config. A NumberFormatException from
     * that chain selects 180000, and any value below 60000 is raised to 60000: a resolved 30000
     * becomes 60000, while 180000 and 300000 pass unchanged.
     */
    private long resolveTimeout() {
        long timeoutValue;
        try {
            timeoutValue = linkedCall54(linkedCall55(linkedCall56(getConfig(), MessageDecoder.decode(""))));
        } catch (NumberFormatException e) {
            // The fallback is already above the 60000 floor checked next.
            timeoutValue = 180000L;
            logger.debug(MessageDecoder.decode(""), new Object[]{MessageDecoder.decode(""), linkedCall57(timeoutValue), linkedCall58(e)});
        }
        // Floor: 59999, 0 or a negative value all become 60000.
        if (timeoutValue < 60000L) {
            logger.debug(MessageDecoder.decode(""), new Object[]{MessageDecoder.decode(""), linkedCall59(60000L), linkedCall60(60000L)});
            timeoutValue = 60000L;
        }
        return timeoutValue;
    }

    public final synchronized String getSessionId() {
        return sessionId;
    }

    public final synchronized String getToken() {
        return token;
    }

    private synchronized void setToken(final String token) {
        this.token = token;
    }

    public final synchronized boolean isRunning() {
        return running;
    }

    public final synchronized String getVersion() {
        return version;
    }

    private synchronized String getRevision() {
        return revision;
    }

    public final synchronized File getOutputFile() {
        return outputFile;
    }

    /**
     * Not synchronized, unlike most getters; host is volatile, so the read still sees the latest
     * write.
     */
    public final String getHost() {
        return host;
    }

    public final synchronized String getUser() {
        return user;
    }

    public final synchronized String getPassword() {
        return password;
    }

    public final synchronized int getPort() {
        return port;
    }

    public final synchronized boolean isSecure() {
        return secure;
    }

    public final synchronized long getPeriod() {
        return period;
    }

    /**
     * Changes only the field; a task already scheduled keeps the period value it was given.
     */
    public final synchronized void setPeriod(final long period) {
        this.period = period;
    }

    /**
     * Returns the array itself, so callers share it with start() and any MonitorTask built from
     * it.
     */
    public final synchronized String[] getSections() {
        return sections;
    }

    public final synchronized Timer getTimer() {
        return timer;
    }

    public final synchronized void setTimer(final Timer timer) {
        this.timer = timer;
    }

    private synchronized Date getLastRun() {
        return lastRun;
    }

    public final synchronized void setLastRun(final Date lastRun) {
        this.lastRun = lastRun;
    }

    /**
     * Not synchronized; null until start() builds a task.
     */
    public final MonitorTask getTask() {
        return task;
    }

    /**
     * Null until start() has loaded the configuration file.
     */
    public final synchronized Properties getConfig() {
        return config;
    }

    private synchronized void setConfig(final Properties config) {
        this.config = config;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setReady(final boolean ready) {
        this.ready = ready;
    }

    public final boolean isUpdated() {
        return updated;
    }

    public final void setUpdated(final boolean updated) {
        this.updated = updated;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final TransportConfig getTransportConfig() {
        return transportConfig;
    }

    public final void setTransportConfig(final TransportConfig transportConfig) {
        this.transportConfig = transportConfig;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final int getRetryDelay() {
        return retryDelay;
    }

    public final void setMonitoringUtil(final MonitoringUtil monitoringUtil) {
        this.monitoringUtil = monitoringUtil;
    }

    public final ConfigLoader getTransportHelper() {
        return transportHelper;
    }

    public final void setKeyStore(final KeyMode keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * Returns the shared map itself, so changes made by callers are seen through this agent.
     */
    public final FlaggedConcurrentMap getSecurityContext() {
        return securityContext;
    }

    // Bootstrap for the linked calls below: the descriptor is deciphered with the key and names
    // the owner class, the member and its method type.
    private static Object resolveLinkedHandle(Object lookup, Object key, Object type, Object descriptor) {
        // state is set to 2 before any work, so the loop body runs once; a caught exception's
        // continue falls out of the loop to the BootstrapMethodError at the end.
        int state = 0;
        while (state == 0) {
            MethodHandle handle;
            try {
                state = 2;
                int s1 = 0;
                int s2 = 0;
                int s3 = 0;
                int s4 = 0;
                // Four 32-bit key words built from the first eight key chars.
                int[] k = new int[4];
                int keyAttempt = 0;
                char[] keyChars;
                // the key may arrive as a char[] or as a String
                while (true) {
                    // Reached only on the second pass, after the char[] cast failed: the key is
                    // then read as a String.
                    if (keyAttempt != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        // The flag is set before the cast, so the retry after a ClassCastException
                        // takes the String branch; a key of neither type fails that cast too and
                        // the bootstrap ends in BootstrapMethodError.
                        keyAttempt = 2;
                        keyChars = (char[]) key;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                // Each word packs two chars, the odd one in the high half: chars 0x0041 and 0x0042
                // give k[0] = 0x00420041. A key shorter than eight chars throws here and the
                // bootstrap fails.
                k[0] = keyChars[1] << 16 | keyChars[0];
                k[1] = keyChars[3] << 16 | keyChars[2];
                k[2] = keyChars[5] << 16 | keyChars[4];
                k[3] = keyChars[7] << 16 | keyChars[6];
                // The descriptor is read the same way: char[] first, then String.
                int dataAttempt = 0;
                char[] data;
                while (true) {
                    if (dataAttempt != 0) {
                        // toCharArray gives a new array, so only a descriptor passed as char[] is
                        // altered in place by the loop below.
                        data = ((String) descriptor).toCharArray();
                        break;
                    }
                    try {
                        dataAttempt += 2;
                        data = (char[]) descriptor;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                int length = data.length;
                // In-place XOR pass over the descriptor chars.
                for (int i = 0; i < length; i++) {
                    // At positions 0, 8, 16 and so on the four state words are stirred for 48
                    // rounds, so one stir serves a block of eight chars. The words start at 0 once
                    // per bootstrap call and are never reset, so each block depends on all earlier
                    // blocks.
                    if (i % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            // s1 with s2 and s3 with s4 form two pairs, each half updated from the
                            // other, with the key word chosen by round % 4 and offset by round.
                            s2 += s1 + (s1 << 6 ^ s1 >> 8) + (k[round % 4] + round);
                            s1 += s2 + (s2 << 6 ^ s2 >> 8) + (k[round % 4] + round);
                            s4 += s3 + (s3 << 6 ^ s3 >> 8) + (k[round % 4] + round);
                            s3 += s4 + (s4 << 6 ^ s4 >> 8) + (k[round % 4] + round);
                        }
                    }
                    // Positions 0 and 4 use the high half of s1, 1 and 5 the low half of s2, 2 and
                    // 6 the high half of s3, 3 and 7 the low half of s4; the char cast keeps the
                    // low 16 bits of the result.
                    switch (i % 8) {
                        case 0:
                            data[i] = (char) (s1 >> 16 ^ data[i]);
                            break;
                        case 1:
                            data[i] = (char) (s2 ^ data[i]);
                            break;
                        case 2:
                            data[i] = (char) (s3 >> 16 ^ data[i]);
                            break;
                        case 3:
                            data[i] = (char) (s4 ^ data[i]);
                            break;
                        case 4:
                            data[i] = (char) (s1 >> 16 ^ data[i]);
                            break;
                        case 5:
                            data[i] = (char) (s2 ^ data[i]);
                            break;
                        case 6:
                            data[i] = (char) (s3 >> 16 ^ data[i]);
                            break;
                        case 7:
                            data[i] = (char) (s4 ^ data[i]);
                            break;
                        // i is never negative, so i % 8 is 0 to 7 and this branch is not taken.
                        default:
                            break;
                    }
                }
                // Layout after the pass: data[0] is the call kind, data[1] is the owner name
                // length n, and the owner name starts at index 2; with n = 5 it spans chars 2 to
                // 6.
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle found;
                // Next, data[n + 2] is the member name length m, the name starts at n + 3 and the
                // method descriptor fills the rest: with n = 5 and m = 3, data[7] = 3, the name
                // spans 8 to 10 and the descriptor starts at 11.
                switch (data[0]) {
                    // 184 is the invokestatic opcode
                    case 184:
                        found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), MonitoringAgent.class.getClassLoader()));
                        break;
                    // Any other kind is looked up with findVirtual, so the receiver becomes the
                    // handle's first parameter.
                    default:
                        found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), MonitoringAgent.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the requested call-site type; an incompatible
                // type throws and the bootstrap fails.
                handle = found.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            // A ConstantCallSite keeps this target for as long as the cell holds it.
            return new ConstantCallSite(handle);
        }
        // Reached only after the body failed once.
        throw new BootstrapMethodError();
    }

    /**
     * Cell 0, call-site type (Object)String; start() uses it for the first baseUrl value. After
     * the first call, linking is skipped and the cached site is reused.
     */
    private static String linkedCall0(Object first) {
        Linkage linked = Linkage.cells.get(0);
        // First use links through the bootstrap handle; Linkage.store keeps whichever result
        // reached the cell first.
        if (linked == null) {
            try {
                // The bootstrap receives lookup, key, type and descriptor in that order;
                // Linkage.link then checks the site's target against the third one.
                linked = Linkage.store(0, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(0, null, error);
            }
        }

        try {
            // invokeExact needs this expression's static types to match the call-site type
            // exactly, which is why the cast and argument mirror linkedType1.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, checked or unchecked, without wrapping.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle used by every link; a failed lookup is turned into a
     * LinkageError by toError and cached, so each later link in any cell fails with it.
     */
    private static MethodHandle linkedHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(MonitoringAgent.class, "", linkedType0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.store(1, null, Linkage.toError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Bootstrap signature: four Object parameters and an Object result, matching
     * resolveLinkedHandle.
     */
    private static MethodType linkedType0() {
        Class[] parameters = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (Object)String, shared by several one-argument calls.
     */
    private static MethodType linkedType1() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2, (Object,Object)boolean; its result becomes the updated flag.
     */
    private static boolean linkedCall1(Object first, Object second) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType2(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType2() {
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 3, (Object,Object)String; its result is the second argument of linkedCall1.
     */
    private static String linkedCall2(Object first, Object second) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType3() {
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 4, no arguments and a String result; start() stores it as version.
     */
    private static String linkedCall3() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType4(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType4() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 5, (Object)String; start() derives revision from the version with it.
     */
    private static String linkedCall4(Object first) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 6, (Object)String; the last step of the updated branch, taking the builder and yielding
     * the new baseUrl.
     */
    private static String linkedCall5(Object first) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 7, (Object,Object)StringBuilder; adds the decoded suffix in the updated branch.
     */
    private static StringBuilder linkedCall6(Object first, Object second) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType5() {
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 8, (Object,Object)StringBuilder; the first step of the updated branch, given a new
     * StringBuilder and baseUrl.
     */
    private static StringBuilder linkedCall7(Object first, Object second) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 9, (Object)String; the last step of the not-updated branch.
     */
    private static String linkedCall8(Object first) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 10, builder step that receives the revision.
     */
    private static StringBuilder linkedCall9(Object first, Object second) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 11, builder step that receives the second decoded string.
     */
    private static StringBuilder linkedCall10(Object first, Object second) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 12, builder step that receives the first decoded string.
     */
    private static StringBuilder linkedCall11(Object first, Object second) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 13, the first step of the not-updated branch, given a new StringBuilder and baseUrl.
     */
    private static StringBuilder linkedCall12(Object first, Object second) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 14, (Object)void; called on monitoringUtil right after outputFile is set.
     */
    private static void linkedCall13(Object first) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType6() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 15, (Object,Object,Object)String; reads the retry count text from config with a decoded
     * key and default.
     */
    private static String linkedCall14(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType7() {
        Class[] parameters = new Class[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 16, (Object)int; turns the Integer from linkedCall16 into the retry count.
     */
    private static int linkedCall15(Object first) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType8() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 17, (Object)Integer; applied to numeric retry count text.
     */
    private static Integer linkedCall16(Object first) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType9(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType9() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 18, reads the retry delay text the same way as linkedCall14.
     */
    private static String linkedCall17(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 19, (Object)int; produces the retry delay from linkedCall19's Integer.
     */
    private static int linkedCall18(Object first) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 20, (Object)Integer; applied to numeric retry delay text.
     */
    private static Integer linkedCall19(Object first) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType9(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 21, (int)Integer; boxes the retry count for the debug log.
     */
    private static Integer linkedCall20(int first) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(21, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType10() {
        Class[] parameters = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 22, (int)Integer; boxes the retry delay for the same log call.
     */
    private static Integer linkedCall21(int first) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(22, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 23, three-argument config read whose result becomes user.
     */
    private static String linkedCall22(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(23, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 24, (Object,Object)Object; splits user by a decoded separator, and start() casts the
     * result to String[].
     */
    private static Object linkedCall23(Object first, Object second) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType11(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(24, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType11() {
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 25, (Object)int; parses the second part of user into port.
     */
    private static int linkedCall24(Object first) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(25, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 26, (Object)String; obtains host from monitoringUtil.
     */
    private static String linkedCall25(Object first) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(26, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 27, three-argument config read whose result becomes path.
     */
    private static String linkedCall26(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(27, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 28, (Object,Object)String; reads the sections text with a decoded key and no default
     * argument.
     */
    private static String linkedCall27(Object first, Object second) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(28, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 29, (Object)boolean; the last step of the secure chain.
     */
    private static boolean linkedCall28(Object first) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType12(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(29, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType12() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 30, (Object)String; the middle step of the secure chain.
     */
    private static String linkedCall29(Object first) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(30, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 31, three-argument config read that starts the secure chain.
     */
    private static String linkedCall30(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(31, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 32, (boolean)Boolean; boxes secure for logging.
     */
    private static Boolean linkedCall31(boolean first) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType13(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(32, null, error);
            }
        }

        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType13() {
        Class[] parameters = new Class[]{Boolean.TYPE};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cell 33, (long)String; turns the resolved timeout into timeoutKey.
     */
    private static String linkedCall32(long first) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType14(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(33, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType14() {
        Class[] parameters = new Class[]{Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 34, three-argument read that gives sessionId, with timeoutKey as the third argument.
     */
    private static String linkedCall33(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(34, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 35, three-argument read that gives token, with timeoutKey as the third argument.
     */
    private static String linkedCall34(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(35, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 36, (Object)Object; yields the object start() locks on, taken from monitoringUtil.
     */
    private static Object linkedCall35(Object first) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType15(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(36, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType15() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 37, (Object)void; receives the new CallSiteBridge2 while that lock is held.
     */
    private static void linkedCall36(Object first) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(37, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 38, (Object)void; receives the configuration.
     */
    private static void linkedCall37(Object first) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.store(38, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(38, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 39, (Object,Object)void; receives monitoringUtil and the configuration.
     */
    private static void linkedCall38(Object first, Object second) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.store(39, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType16(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(39, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType16() {
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    // the linked target may throw ConfigurationException2, which start() handles
    private static CallSiteBridge linkedCall39(Object first) throws ConfigurationException2 {
        // Cell 40, (Object)CallSiteBridge; rethrow passes the checked exception through with its
        // type kept, so start()'s catch can match it.
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.store(40, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType17(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(40, null, error);
            }
        }

        try {
            return (CallSiteBridge) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType17() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(CallSiteBridge.class, parameters);
    }

    /**
     * Cell 41, (Object)String; turns the caught ConfigurationException2 into text for the debug
     * log.
     */
    private static String linkedCall40(Object first) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.store(41, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(41, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 42, (Object)boolean; converts the remote property text into rethrowOnError.
     */
    private static boolean linkedCall41(Object first) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.store(42, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType12(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(42, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 43, three-argument read from remoteProperties with a decoded key and default.
     */
    private static String linkedCall42(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.store(43, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(43, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 44, (Object,Object,Object)void; the output step, given monitoringUtil, the directory
     * and the configuration.
     */
    private static void linkedCall43(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.store(44, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType18(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(44, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType18() {
        Class[] parameters = new Class[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 45, (long)Long; boxes the period for the scheduling log.
     */
    private static Long linkedCall44(long first) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.store(45, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(45, null, error);
            }
        }

        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType19() {
        Class[] parameters = new Class[]{Long.TYPE};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Cell 46, (Object,Object,Object,long)void; the scheduling call, given timer, task, first run
     * time and period.
     */
    private static void linkedCall45(Object first, Object second, Object third, long fourth) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.store(46, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType20(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(46, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second, third, fourth);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType20() {
        Class[] parameters = new Class[]{Object.class, Object.class, Object.class, Long.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 47, (Object)void; called on monitoringUtil after scheduling.
     */
    private static void linkedCall46(Object first) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.store(47, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(47, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 48, (Object)KeyMode; called on monitoringUtil at the end of start(), and its result is
     * dropped.
     */
    private static KeyMode linkedCall47(Object first) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.store(48, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType21(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(48, null, error);
            }
        }

        try {
            return (KeyMode) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType21() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(KeyMode.class, parameters);
    }

    /**
     * Cell 49, (Object,Object)void; given System.out and the decoded success text.
     */
    private static void linkedCall48(Object first, Object second) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.store(49, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType16(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(49, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 50, (Object,Object)void; given System.out and the decoded failure text.
     */
    private static void linkedCall49(Object first, Object second) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.store(50, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType16(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(50, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 51, (Object)void; the first of stop()'s two calls on the timer.
     */
    private static void linkedCall50(Object first) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.store(51, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(51, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 52, (Object)int; the second call on the timer, and stop() drops its result.
     */
    private static int linkedCall51(Object first) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.store(52, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(52, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 53, (Object)void; applied to refreshTimer in stop().
     */
    private static void linkedCall52(Object first) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.store(53, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(53, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 54, (Object)void; applied to the license in stop().
     */
    private static void linkedCall53(Object first) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.store(54, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(54, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 55, (Object)long; the last step of the timeout chain, unboxing linkedCall55's Long.
     */
    private static long linkedCall54(Object first) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.store(55, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType22(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(55, null, error);
            }
        }

        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType22() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Long.TYPE, parameters);
    }

    /**
     * Cell 56, (Object)Long; a NumberFormatException raised in this chain selects the 180000
     * fallback.
     */
    private static Long linkedCall55(Object first) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.store(56, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType23(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(56, null, error);
            }
        }

        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType linkedType23() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Cell 57, (Object,Object)String; reads the timeout text from config with a decoded key.
     */
    private static String linkedCall56(Object first, Object second) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.store(57, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(57, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 58, (long)Long; boxes the fallback value for the debug log.
     */
    private static Long linkedCall57(long first) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.store(58, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(58, null, error);
            }
        }

        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 59, (Object)String; turns the NumberFormatException into text for the same log.
     */
    private static String linkedCall58(Object first) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.store(59, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(59, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 60, (long)Long; boxes 60000 for the floor log.
     */
    private static Long linkedCall59(long first) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.store(60, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(60, null, error);
            }
        }

        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 61, (long)Long; boxes 60000 a second time for the same log.
     */
    private static Long linkedCall60(long first) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.store(61, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(61, null, error);
            }
        }

        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Caches each linked call site, or the linkage error it failed with, once per cell.
    private static final class Linkage {
        /**
         * 62 cells: 0 for linkedCall0, 1 for the bootstrap handle, and 2 to 61 for linkedCall1 to
         * linkedCall60.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(62);
        /**
         * Only one of value and error is non-null in the entries made here; get() checks error
         * first.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty cell and the cell is then read again, so racing
         * threads all use the first stored entry, and a late success cannot replace an earlier
         * error.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * Throws the cached error on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] is the call-site type requested by the caller; the site must match it
         * exactly.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    // A target whose type differs fails with WrongMethodTypeException, which the
                    // catch below wraps.
                    if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return made;
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                // Errors, such as the BootstrapMethodError from resolveLinkedHandle, pass through
                // unwrapped.
                throw error;
            } catch (Throwable thrown) {
                // Any other Throwable, including a non-CallSite result, becomes a
                // BootstrapMethodError with it as cause.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Needs a bootstrap with at least two parameters, the first a MethodHandles.Lookup; the
         * result goes through an identity handle for the class in arguments[2], which checks it
         * against that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a failed reflective lookup into a LinkageError: a LinkageError cause is returned
         * as is, otherwise IncompatibleClassChangeError is the default, replaced for access,
         * missing-method or missing-field failures.
         */
        static LinkageError toError(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // The cause points at the underlying cause when there is one, else at the
                // reflective exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * The unchecked cast to T lets any Throwable, checked ones included, leave without a
         * throws clause. It never returns normally; the RuntimeException return type only lets
         * callers write throw Linkage.rethrow(...).
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
