/*
 * Handles text commands for one monitored module and drives AutoRSA, answering each request with a
 * map that holds a description of the request and the reply. toMap copies the parameters and picks
 * a branch from the first one by hash and then equality. It then builds a reply string, looks a
 * value up in the per-instance CallSites repository, or compares a requested boolean mode with a
 * stored setting, writes the setting when they differ and calls run(). run() calls
 * AutoRSA.initNative, on Linux creates an entry under a prefix path for each file of a source
 * directory, calls AutoRSA.start, and afterwards records the outcome and handles each created path
 * through one of three branches. Almost every helper call goes through a private static wrapper
 * that links a CallSite on first use, with resolveCallSite as bootstrap, and caches it or its
 * LinkageError in one slot of CallSiteCache.cells. State shared by all instances is the enabled
 * flag, the last reply and those cached slots.
 */
package es.zensavia.transport.monitoring.callsite;

import com.jacob.com.ComFailException;

import es.zensavia.callsite.CallSites;
import es.zensavia.callsite.Coordinate;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.rsa.AutoRSA;

/**
 * A MonitorBase whose behaviour lives in toMap and run; the other overrides return fixed or
 * looked-up values. It uses a util object that it does not declare itself.
 */
public class RsaMonitorService extends MonitorBase {
    private static final Logger log = LoggerFactory.getLogger(RsaMonitorService.class);

    /**
     * Serves three roles: the getName() result, the argument formatted into title, and the first
     * piece of the request text that toMap builds.
     */
    private static final String moduleName = AppConstants.MODULE_RSA;
    /**
     * Static, so every instance shares it; toMap overwrites it only at its very end, so a request
     * that throws leaves the previous reply in place.
     */
    private static String lastResult = NameUtil.lookupName("");
    /**
     * Computed once while the class initialises, which makes format link slot 0 and slot 1 at that
     * moment; if either link fails, the cached LinkageError is thrown and the class fails to
     * initialise.
     */
    private static final String title = format(NameUtil.lookupName(""), new Object[]{moduleName});
    /**
     * One flag for all instances; volatile makes a write from setEnabled on one thread visible to
     * isEnabled on another.
     */
    private static volatile boolean enabled = false;
    /**
     * Filled per instance from slot 3 while the instance is constructed; toMap and buildIdentifier
     * pass it as the first argument to lookupRepo and loadEntries.
     */
    private final CallSites repository = newRepository();
    // where this code was loaded from; run() takes the user folder from it
    private static final Object location = RsaMonitorService.class.getProtectionDomain().getCodeSource().getLocation();

    static {
        // Runs after all static field initialisers above, so listOf links slot 2 during class
        // initialisation as well; an exception thrown from here also stops the class from
        // initialising.
        new LinkedHashSet<>(listOf(new String[]{NameUtil.lookupName(""), NameUtil.lookupName("")}));
    }

    /**
     * Returns a map with a request-description entry and a reply entry, and copies the reply into
     * lastResult. An empty collection gets a fixed reply. Otherwise the first element must be a
     * String naming either a reply command or a mode; an unknown mode, or a stored setting that
     * matches neither accepted value, throws IllegalArgumentException after logging the message. A
     * mode request also calls run(), so any exception from run() escapes here and lastResult keeps
     * its old value.
     */
    @Override
	public final Map toMap(Collection paramCollection) {
        // Copying to a list gives index access for any Collection type; the request-description
        // entry below still reads the original collection through the List cast.
        final List myParams = new ArrayList<>(paramCollection);
        Map map = new HashMap<>();
        // Evaluated inside out: appendPrefix seeds a fresh StringBuilder with moduleName,
        // appendSeparator adds a label, append adds the joined parameters, and toText turns the
        // builder into the value stored under the first key.
        map.put(LabelUtil.lookupLabel(""), toText(append(appendSeparator(appendPrefix(new StringBuilder(), moduleName), LabelUtil.lookupLabel("")), join((List) paramCollection))));

        // Seed text for the builders of the reply commands with index 2 to 5; it is never changed
        // after this line.
        final String prefix = "";
        String result;
        // No command to dispatch on, so the reply comes only from constants: newBuilder, then
        // toStr on a label, then appendSuffix, then finish.
        if (paramCollection.isEmpty()) {
            result = finish(appendSuffix(newBuilder(new StringBuilder(), ""), toStr(LabelUtil.lookupLabel(""))));
        } else {
            // A non-String first element fails here with ClassCastException before any dispatch
            // takes place.
            String command = (String) myParams.get(0);
            // dispatch on the hash first, then confirm with an equality check
            int commandIndex = -1;
            // Each case label is compared with the integer hashOf returns for the command; the
            // matches call inside the case then checks the text itself, so a command that only
            // shares a hash with a label keeps commandIndex at -1 and goes on to mode parsing.
            switch (hashOf(command)) {
                case 104:
                    if (matchesA(command, LabelUtil.lookupLabel(""))) {
                        commandIndex = 0;
                    }
                    break;
                case 3184:
                    if (matchesB(command, LabelUtil.lookupLabel(""))) {
                        commandIndex = 4;
                    }
                    break;
                case 3463:
                    if (matchesC(command, LabelUtil.lookupLabel(""))) {
                        commandIndex = 2;
                    }
                    break;
                case 3198785:
                    if (matchesD(command, LabelUtil.lookupLabel(""))) {
                        commandIndex = 1;
                    }
                    break;
                case 3322014:
                    if (matchesE(command, LabelUtil.lookupLabel(""))) {
                        commandIndex = 3;
                    }
                    break;
                case 394850748:
                    if (matchesF(command, LabelUtil.lookupLabel(""))) {
                        commandIndex = 5;
                    }
                    break;
                default:
                    break;
            }
            // Six command texts fold into three replies: indexes 0 and 1 share one, 2 and 3 share
            // one, and 4 and 5 share one; -1 goes to the mode branch under default.
            switch (commandIndex) {
                case 0:
                case 1:
                    // The same text that the unknown-mode error message embeds further down.
                    result = getPassword();
                    break;
                case 2:
                case 3:
                    // Arguments run left to right, so appendTo seeds the builder with prefix
                    // before buildIdentifier reads the repository, and appendSpace then joins the
                    // two.
                    result = finishBuilder(appendSpace(appendTo(new StringBuilder(), prefix), buildIdentifier()));
                    break;
                case 4:
                case 5: {
                    // The builder is created before the parameter check, so checkArg already sees
                    // a started reply if it inspects or throws.
                    StringBuilder buf = startBuilder(new StringBuilder(), prefix);
                    String startCmdPath = null;
                    // Only a request with exactly two elements supplies a path; with one, three or
                    // more elements startCmdPath stays null and lookupRepo receives null as its
                    // third argument. For the elements ("cmd", "p"), where "cmd" matches index 4,
                    // lookupRepo gets "p".
                    if (myParams.size() == 2) {
                        checkArg(startCmdPath = (String) myParams.get(1));
                    }
                    // lookupRepo queries the per-instance repository with a label and the optional
                    // path; appendValue adds the result and readString produces the reply.
                    result = readString(appendValue(buf, lookupRepo(repository, LabelUtil.lookupLabel(""), startCmdPath)));
                    break;
                }
                // Reached by any command that matched none of the six reply commands; here the
                // command itself must be one of two mode words.
                default: {
                    int modeIndex = -1;
                    // The same hash-then-equality pattern as the first switch, with hashOfTag and
                    // a separate pair of labels; a hash match with unequal text keeps modeIndex at
                    // -1.
                    switch (hashOfTag(command)) {
                        case 3556498:
                            if (matchesG(command, LabelUtil.lookupLabel(""))) {
                                modeIndex = 0;
                            }
                            break;
                        case 96440681:
                            if (matchesH(command, LabelUtil.lookupLabel(""))) {
                                modeIndex = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    boolean on;
                    switch (modeIndex) {
                        case 0:
                            on = true;
                            break;
                        case 1:
                            on = false;
                            break;
                        // Any other command is rejected; the message carries both the command and
                        // the getPassword() text, and it is logged at debug before the exception
                        // is thrown.
                        default: {
                            final String error = formatMessage(LabelUtil.lookupLabel(""), new Object[]{command, getPassword()});
                            log.debug(error);
                            throw new IllegalArgumentException(error);
                        }
                    }

                    // Stays false when no setting is stored, so a request that sets the mode to
                    // true with an empty store always writes.
                    boolean enabledRsaInstall = false;

                    String enabledSetting;
                    // StringUtils.isNotEmpty is false for both null and "", so either skips
                    // parsing and keeps the false default above.
                    if (StringUtils.isNotEmpty(enabledSetting = readSetting(util, LabelUtil.lookupLabel(""), LabelUtil.lookupLabel("")))) {
                        int settingIndex = -1;
                        // A stored value must match one of two labels by hash and then by
                        // equality, just as commands are matched.
                        switch (hashOfKey(enabledSetting)) {
                            case 3569038:
                                if (matchesI(enabledSetting, LabelUtil.lookupLabel(""))) {
                                    settingIndex = 0;
                                }
                                break;
                            case 97196323:
                                if (matchesJ(enabledSetting, LabelUtil.lookupLabel(""))) {
                                    settingIndex = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        switch (settingIndex) {
                            case 0:
                                enabledRsaInstall = true;
                                break;
                            case 1:
                                enabledRsaInstall = false;
                                break;
                            // A stored value that matches neither label stops the request before
                            // anything is written or started; the message includes the stored
                            // value.
                            default: {
                                final String error = formatWarning(LabelUtil.lookupLabel(""), new Object[]{LabelUtil.lookupLabel(""), enabledSetting});
                                log.debug(error);
                                throw new IllegalArgumentException(error);
                            }
                        }
                    }
                    // Writes only on a change. Example: a stored value that matches the first
                    // label gives enabledRsaInstall true; a request that gives on true skips the
                    // write, while one that gives on false writes boolText(false).
                    if (on != enabledRsaInstall) {
                        putEntry(util, LabelUtil.lookupLabel(""), LabelUtil.lookupLabel(""), boolText(on));
                    }
                    log.debug(LabelUtil.lookupLabel(""), command);
                    // Called for both modes, after the setting has been written, so run() sees the
                    // updated value whether the request turned the mode on or off.
                    run();
                    // The reply echoes the command through a formatted label and is produced only
                    // if run() returned normally.
                    result = formatResult(LabelUtil.lookupLabel(""), new Object[]{command});
                    break;
                }
            }
        }

        // Reached only when no branch above threw, so each completed request replaces the shared
        // reply for every instance.
        lastResult = result;
        map.put(LabelUtil.lookupLabel(""), lastResult);
        return map;
    }

    /**
     * Prepares paths from the code location and util, initialises AutoRSA, on Linux creates
     * entries for the files of a source directory, starts AutoRSA and records the outcome. Each
     * path created on Linux goes into pathsList, and every exit after AutoRSA.start passes each of
     * them to exactly one of cleanupPath, removePath or discardPath, chosen by how start ended.
     */
    private void run() {
        final List<Path> pathsList = new ArrayList<>();

        // dirNameOf turns location into a string, a File is built from it, and fileNameOf turns
        // that File into the directory string used for the source path and the debug log below.
        final String userDir = fileNameOf(new File(dirNameOf(location)));

        joinText(TextUtil.lookupText(""), userDir);

        // Built from util and three text constants; every created path is resolved under this
        // prefix, and the info log reports it.
        final String pathPrefix = concatText(this.util, TextUtil.lookupText(""), TextUtil.lookupText(""), TextUtil.lookupText(""));

        // Computed once and passed to whichever of recordError, recordResult or recordDone runs at
        // the end.
        final String templateMsg = joinAll(this.util, TextUtil.lookupText(""), TextUtil.lookupText(""));

        // The directory whose listed files are the targets of the created paths; toFile converts
        // the Path that buildPath returns.
        final File rsaLibsSymLinkSource = buildPath(userDir, new String[]{TextUtil.lookupText(""), TextUtil.lookupText("")}).toFile();

        try {
            // Called before any path is created, so a failure here leaves nothing behind to undo.
            AutoRSA.initNative(new Properties());
        } catch (Throwable ex) {
            // Only an IOException whose text contains a certain text constant is tolerated and
            // logged at debug; any other throwable, and an IOException without that text, becomes
            // a RuntimeException that carries it as the cause.
            if (!(ex instanceof IOException) || !containsText(textOf(ex), TextUtil.lookupText(""))) {
                throw new RuntimeException(TextUtil.lookupText(""), ex);
            }
            log.debug(TextUtil.lookupText(""), ex);
        }

        // The whole creation step, and the handling of created paths at each exit, runs only on
        // Linux; on other systems pathsList stays empty.
        if (SystemUtils.IS_OS_LINUX) {
            // A missing source directory ends run() here with an IllegalStateException whose
            // message is built from a text constant and the directory, before AutoRSA.start is
            // reached.
            if (!existsFile(rsaLibsSymLinkSource)) {
                throw new IllegalStateException(errorText(appendPath(new StringBuilder(TextUtil.lookupText("")), rsaLibsSymLinkSource)));
            }
            Path linkedFilePath;

            // The cast requires listFiles to return a File[]; AcceptAllFilter gets this instance
            // as its argument.
            for (final File file : (File[]) listFiles(rsaLibsSymLinkSource, new AcceptAllFilter(this))) {
                linkedFilePath = resolvePath(pathPrefix, new String[]{nameOf(file)});
                // Each created path is named after the listed file and placed under pathPrefix;
                // createPath runs only when isMissing returns false for the target name.
                if (!isMissing(linkedFilePath.toFile())) {
                    createPath(linkedFilePath, toPath(file), new FileAttribute[0]);
                    // Added only after createPath returns, so a path whose creation throws is not
                    // in the list that the exit branches walk.
                    pathsList.add(linkedFilePath); // collect it so we can clean up later
                }
            }
            final int linksCount = pathsList.size();
            // boxSize turns the primitive count into an Integer so that it fits the Object[]
            // argument list of the logger.
            log.info(TextUtil.lookupText(""), new Object[]{boxSize(linksCount), rsaLibsSymLinkSource, pathPrefix});
        }
        // Runs after the creation step and before AutoRSA.start, on every system.
        recordStart(util, TextUtil.lookupText(""), TextUtil.lookupText(""), TextUtil.lookupText(""));

        log.debug(TextUtil.lookupText(""), userDir);
        // an unrecognised ComFailException ends the start quietly, through the last branch below
        comFailure: {
            // Three exits follow. A normal return from start leads to recordResult and removePath.
            // A ComFailException whose message matches leaves through the outer catch as an
            // IllegalStateException, with recordError and cleanupPath. Any other ComFailException
            // leaves by the labelled break to recordDone and discardPath.
            try {
                try {
                    AutoRSA.start(new String[0]);
                } catch (ComFailException ex) {
                    // The IllegalStateException thrown here is raised inside the outer try, so the
                    // outer catch records the error and handles the created paths before it
                    // propagates.
                    if (messageMatches(ex.getMessage(), TextUtil.lookupText(""))) {
                        throw new IllegalStateException(TextUtil.lookupText(""), ex);
                    }
                    break comFailure;
                }
            } catch (Throwable throwable) {
                recordError(util, TextUtil.lookupText(""), TextUtil.lookupText(""), templateMsg);
                if (SystemUtils.IS_OS_LINUX) {
                    for (Path linkPath : pathsList) {
                        cleanupPath(linkPath);
                    }
                }
                throw throwable;
            }
            // Reached only when AutoRSA.start returned normally.
            recordResult(util, TextUtil.lookupText(""), TextUtil.lookupText(""), templateMsg);
            if (SystemUtils.IS_OS_LINUX) {
                for (Path linkPath : pathsList) {
                    removePath(linkPath);
                }
            }
            // Returning here keeps the success path from falling through to the recordDone branch
            // after the labelled block.
            return;
        }
        // Reached only through the labelled break, that is, only when start threw a
        // ComFailException whose message did not match.
        recordDone(util, TextUtil.lookupText(""), TextUtil.lookupText(""), templateMsg);
        if (SystemUtils.IS_OS_LINUX) {
            for (Path linkPath : pathsList) {
                discardPath(linkPath);
            }
        }
    }

    /**
     * The synchronized modifier locks only this instance, while the field is static; visibility
     * between threads comes from volatile.
     */
    @Override
    public synchronized final boolean isEnabled() {
        return enabled;
    }

    /**
     * Writes the static field, so a call on any instance changes the flag that every instance
     * reports.
     */
    @Override
    public synchronized final void setEnabled(boolean enabled) {
        RsaMonitorService.enabled = enabled;
    }

    /**
     * Returns the module constant fixed when the class loads.
     */
    @Override
    public final String getName() {
        return moduleName;
    }

    /**
     * Looked up on each call rather than cached.
     */
    @Override
    public final String getHost() {
        return TextUtil.lookupText("");
    }

    /**
     * Returns the text that format built once while the class initialised.
     */
    @Override
    public final String getPath() {
        return title;
    }

    /**
     * Read from KeyUtil on every call.
     */
    @Override
    public final String getUser() {
        return KeyUtil.lookupKey("");
    }

    /**
     * Rebuilt on each call from two text constants through appendTitle and finishText; toMap
     * returns it for command indexes 0 and 1 and embeds it in the unknown-mode error.
     */
    @Override
    public final String getPassword() {
        StringBuilder builder = new StringBuilder(TextUtil.lookupText(""));
        return finishText(appendTitle(builder, TextUtil.lookupText("")));
    }

    /**
     * Joins the labels of the repository's Coordinate entries and returns them after a fixed lead
     * text. With the entries c1 and c2 the builder receives stop, label(c1), stop, label(c2); with
     * no entries it stays empty and the result is the lead text alone, trimmed.
     */
    private String buildIdentifier() {
        final String dateFormat = "";
        // Loads the entries from the per-instance repository under one label; the list is
        // unchecked, so an element that is not a Coordinate fails with ClassCastException in the
        // loop.
        final List<Coordinate> l = loadEntries(repository, LabelUtil.lookupLabel(""));
        final StringBuilder pieces = new StringBuilder();

        for (Coordinate c : l) {
            // appendStop runs before each label, so a separator precedes every entry, the first
            // one included.
            appendEntry(appendStop(pieces, LabelUtil.lookupLabel("")), labelOf(c));
        }
        // Built once and logged at debug before it is combined with the lead text.
        final String infoForTerminationRegistration = buildText(pieces);
        log.debug(infoForTerminationRegistration);

        // newBuilderFrom seeds a fresh builder with dateFormat, appendBuilder adds the joined
        // labels, and trimText produces the returned string.
        return trimText(appendBuilder(newBuilderFrom(new StringBuilder(), dateFormat), infoForTerminationRegistration));
    }

    // bootstrap for the call sites below: the key unmasks the target's class, name and descriptor
    private static Object resolveCallSite(final Object caller, final Object arg, final Object type, final Object arg2) {
        // The loop body runs once: attempt becomes 2 before any work, so an exception leads to
        // continue, the condition fails, and BootstrapMethodError is thrown below instead of a
        // second try. With the wrappers' site call, arg is the second bootstrap argument (the
        // name) and arg2 the fourth.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle methodHandle;
            try {
                attempt = 2;
                int mix0 = 0;
                int mix1 = 0;
                int mix2 = 0;
                int mix3 = 0;
                // Four 32-bit words built from the first eight key characters; a key shorter than
                // eight characters throws an index exception, which ends in BootstrapMethodError.
                final int[] array = new int[4];
                char[] keyChars;
                // A char[] is used as it is; a String fails the cast with ClassCastException and
                // falls back to toCharArray.
                try {
                    keyChars = (char[]) arg;
                } catch (Exception ex) {
                    keyChars = ((String) arg).toCharArray();
                }
                // Each word puts the odd-indexed char in the high 16 bits and the even-indexed one
                // in the low 16. Example: keyChars[0] = 0x0041 and keyChars[1] = 0x0002 give
                // array[0] = 0x00020041.
                array[0] = keyChars[1] << 16 | keyChars[0];
                array[1] = keyChars[3] << 16 | keyChars[2];
                array[2] = keyChars[5] << 16 | keyChars[4];
                array[3] = keyChars[7] << 16 | keyChars[6];
                char[] data;
                // When arg2 is a char[], the loop below rewrites that caller's array in place; a
                // String source gets a fresh copy from toCharArray.
                try {
                    data = (char[]) arg2;
                } catch (Exception ex) {
                    data = ((String) arg2).toCharArray();
                }
                // The four accumulators start at zero once per call and carry over between
                // 8-character blocks, so the mask for a block depends on every block before it.
                for (int length = data.length, j = 0; j < length; ++j) {
                    // The 48 mixing rounds run once before characters 0, 8, 16 and so on; a
                    // 10-character input mixes twice, at index 0 and index 8.
                    if (j % 8 == 0) {
                        // Each round adds words from the key in the order 0,1,2,3,0,... plus the
                        // round number, with int overflow wrapping. Example with array[0] = 5 and
                        // all accumulators 0 in round 0: mix1 becomes 5, then mix0 becomes 5 +
                        // (320 ^ 0) + 5 = 330; mix3 and mix2 follow the same way to 5 and 330.
                        for (int round = 0; round <= 47; ++round) {
                            mix1 += mix0 + (mix0 << 6 ^ mix0 >> 8) + (array[round % 4] + round);
                            mix0 += mix1 + (mix1 << 6 ^ mix1 >> 8) + (array[round % 4] + round);
                            mix3 += mix2 + (mix2 << 6 ^ mix2 >> 8) + (array[round % 4] + round);
                            mix2 += mix3 + (mix3 << 6 ^ mix3 >> 8) + (array[round % 4] + round);
                        }
                    }
                    // Positions 0 and 4 of a block XOR with the high half of mix0, 1 and 5 with
                    // the low half of mix1, 2 and 6 with the high half of mix2, 3 and 7 with the
                    // low half of mix3; the char cast keeps the low 16 bits. Example: mix0 =
                    // 0x12345678 gives the mask 0x1234.
                    switch (j % 8) {
                        case 0:
                        case 4:
                            data[j] = (char) (mix0 >> 16 ^ data[j]);
                            break;
                        case 1:
                        case 5:
                            data[j] = (char) (mix1 ^ data[j]);
                            break;
                        case 2:
                        case 6:
                            data[j] = (char) (mix2 >> 16 ^ data[j]);
                            break;
                        case 3:
                        case 7:
                            data[j] = (char) (mix3 ^ data[j]);
                            break;
                        default:
                            break;
                    }
                }
                // The result is laid out as a selector in data[0], the class-name length L in
                // data[1] and the class name from index 2. Data[L+2] holds the method-name length
                // M, the name starts at L+3, and the descriptor fills the rest. Example with L =
                // 3, M = 4 and length 15: the class occupies 2 to 4, data[5] = 4, the name
                // occupies 6 to 9, and the descriptor occupies 10 to 14.
                final Class<?> forName = Class.forName(new String(data, 2, data[1]));
                MethodHandle methodHandle2;
                // One selector value resolves a static method with findStatic; every other value
                // resolves an instance method with findVirtual, whose handle takes the receiver as
                // its first parameter.
                switch (data[0]) {
                    case '\u00b8': {
                        // The descriptor string is parsed against this class's loader, so every
                        // type it names must be visible from there; the caller's Lookup decides
                        // which members may be accessed.
                        methodHandle2 = ((MethodHandles.Lookup) caller).findStatic(forName, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), RsaMonitorService.class.getClassLoader()));
                        break;
                    }
                    default: {
                        methodHandle2 = ((MethodHandles.Lookup) caller).findVirtual(forName, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), RsaMonitorService.class.getClassLoader()));
                        break;
                    }
                }
                // Adapts the found handle to the MethodType that the wrapper requested, so the
                // later check in CallSiteCache.site finds an equal type and invokeExact with that
                // type matches.
                methodHandle = methodHandle2.asType((MethodType) type);
            } catch (Exception ex) {
                // Any failure in unmasking, class loading, lookup or adaptation, including an
                // index out of range, ends up in the BootstrapMethodError below.
                continue;
            }
            // A ConstantCallSite fixes the target for good; together with the slot cache each
            // wrapper resolves its target at most once.
            return new ConstantCallSite(methodHandle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Slot 0, type (Object, Object[])String, used once for title. Like every wrapper below it
     * reads its slot and on first use links through bootstrapHandle and CallSiteCache.site with
     * this class's lookup, a name constant that serves as key, its MethodType and a masked
     * constant. It caches the site or the LinkageError with keep, then calls the target with
     * invokeExact, whose argument and result types must equal that MethodType exactly.
     */
    private static String format(final Object o, final Object[] array) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        final CallSiteCache callSiteCache2;
        // Two threads may both see null and both link; keep's compareAndSet stores the first
        // entry, and both threads continue with it.
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(0, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            // The (String) cast and the two arguments give the call site the symbolic type
            // (Object, Object[])String, which must equal formatType().
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, array);
        } catch (Throwable t) {
            // pass rethrows t unchanged, checked exceptions included; the throw keyword only
            // satisfies the compiler, since pass never returns.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 1 holds the bootstrap MethodHandle itself, found with findStatic on this class by a
     * name constant and bootstrapType(); the other wrappers call this only while their own slot is
     * still empty.
     */
    private static MethodHandle bootstrapHandle() {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(RsaMonitorService.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // failure turns reflective exceptions into the matching LinkageError, so a missing
                // bootstrap is cached in slot 1 and resurfaces as the stored error of every slot
                // linked afterwards.
                keep = CallSiteCache.keep(1, null, CallSiteCache.failure(ex));
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(1, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o = callSiteCache;
            callSiteCache2 = (CallSiteCache) o;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        // get() throws the stored error when there is one, so a returned value is the handle that
        // findStatic found.
        return (MethodHandle) callSiteCache3.get();
    }

    /**
     * Four Object parameters and an Object result, the exact signature of resolveCallSite; site
     * calls the handle through invokeWithArguments, which converts the Lookup, name, MethodType
     * and constant arguments to these parameters.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
    }

    /**
     * Shared by slots 0, 30, 35 and 38: format, formatMessage, formatWarning and formatResult each
     * pass (Object, Object[]) and cast the result to String to match it.
     */
    private static MethodType formatType() {
        return MethodType.methodType(String.class, new Class[]{Object.class, Object[].class});
    }

    /**
     * Slot 2, type (Object[])List, called from the static initialiser with a two-element array;
     * the array travels as a single argument because the call site declares one Object[]
     * parameter.
     */
    private static List listOf(final Object[] array) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", listType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(2, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o = callSiteCache;
            callSiteCache2 = (CallSiteCache) o;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (List) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(array);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * One Object[] parameter and a List result; the (List) cast in listOf keeps the symbolic type
     * equal to it.
     */
    private static MethodType listType() {
        return MethodType.methodType(List.class, new Class[]{Object[].class});
    }

    /**
     * Slot 3, type ()CallSites, called by the repository field initialiser for every new instance;
     * a link failure makes each construction throw the cached LinkageError.
     */
    private static CallSites newRepository() {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", repositoryType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(3, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o = callSiteCache;
            callSiteCache2 = (CallSiteCache) o;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (CallSites) ((CallSite) callSiteCache3.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * No parameters, which matches the empty invokeExact() call in newRepository; adding a
     * parameter here requires the same change there.
     */
    private static MethodType repositoryType() {
        return MethodType.methodType(CallSites.class, new Class[0]);
    }

    /**
     * Slot 4, type (Object)String, the last step of toMap's request text: it receives the
     * StringBuilder from append and returns the map value.
     */
    private static String toText(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(4, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * One Object parameter and a String result, shared by every one-argument wrapper here that
     * returns String; each of them casts its invokeExact result to String.
     */
    private static MethodType toStringType() {
        return MethodType.methodType(String.class, new Class[]{Object.class});
    }

    /**
     * Slot 5, type (Object, Object)StringBuilder: in toMap it receives appendSeparator's builder
     * and the joined request parameters.
     */
    private static StringBuilder append(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(5, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Two Object parameters and a StringBuilder result, shared by every wrapper here that returns
     * StringBuilder; the chains in toMap, run, getPassword and buildIdentifier pass one wrapper's
     * builder straight into the next as its first argument.
     */
    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 6: the middle step of toMap's request text, receiving appendPrefix's builder and a
     * label.
     */
    private static StringBuilder appendSeparator(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(6, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 7: the innermost, and therefore first, step of toMap's request text, applied to a fresh
     * StringBuilder and moduleName.
     */
    private static StringBuilder appendPrefix(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(7, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 8: turns the builder of the empty-request reply into the reply string.
     */
    private static String finish(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(8, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 9: adds the converted label to the builder from newBuilder in the empty-request reply.
     */
    private static StringBuilder appendSuffix(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(9, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 10: first step of the empty-request reply, applied to a fresh StringBuilder and a
     * string constant.
     */
    private static StringBuilder newBuilder(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(10, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 11: converts a label for appendSuffix; it runs after newBuilder because Java evaluates
     * arguments left to right.
     */
    private static String toStr(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(11);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(11, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 12, type (Object)int; its result picks the case of toMap's first switch, so the case
     * labels there must equal what the target returns for the six command texts.
     */
    private static int hashOf(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(12);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(12, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (int) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * The int result is the primitive Integer.TYPE; the (int) casts in hashOf, hashOfTag and
     * hashOfKey keep the call type equal to it.
     */
    private static MethodType hashType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Object.class});
    }

    /**
     * Slot 13, type (Object, Object)boolean: the equality check behind hash case 104, setting
     * commandIndex 0 when true; false leaves -1.
     */
    private static boolean matchesA(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(13);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(13, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Two Object parameters and a primitive boolean result, shared by matchesA to matchesJ,
     * containsText and messageMatches.
     */
    private static MethodType matchType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 14: confirms hash case 3184 and sets commandIndex 4, the path-lookup reply.
     */
    private static boolean matchesB(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(14);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(14, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 15: confirms hash case 3463 and sets commandIndex 2, the identifier reply.
     */
    private static boolean matchesC(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(15);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(15, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 16: confirms hash case 3198785 and sets commandIndex 1, the getPassword() reply.
     */
    private static boolean matchesD(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(16);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(16, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 17: confirms hash case 3322014 and sets commandIndex 3, the identifier reply.
     */
    private static boolean matchesE(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(17);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(17, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 18: confirms hash case 394850748 and sets commandIndex 5, the path-lookup reply.
     */
    private static boolean matchesF(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(18);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(18, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 19: turns the builder of commands 2 and 3 into their reply.
     */
    private static String finishBuilder(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(19);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(19, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 20: adds buildIdentifier's text to the builder that appendTo started, for commands 2
     * and 3.
     */
    private static StringBuilder appendSpace(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(20);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(20, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 21: seeds a fresh builder with prefix for commands 2 and 3; it runs before
     * buildIdentifier because of argument order.
     */
    private static StringBuilder appendTo(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(21);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(21, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 22: seeds the builder for commands 4 and 5 with prefix, before the optional second
     * parameter is read.
     */
    private static StringBuilder startBuilder(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(22);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(22, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 23, type (Object)boolean: receives the second request element; the assignment inside
     * its argument runs first, so startCmdPath is set even if this call throws.
     */
    private static boolean checkArg(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(23);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(23, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * One Object parameter and a primitive boolean result, shared by checkArg, existsFile,
     * isMissing, cleanupPath, removePath and discardPath.
     */
    private static MethodType predicateType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class});
    }

    /**
     * Slot 24: turns the builder of commands 4 and 5 into their reply.
     */
    private static String readString(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(24);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(24, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 25: adds lookupRepo's result to the builder that startBuilder created.
     */
    private static StringBuilder appendValue(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(25);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(25, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 26, type (Object, Object, Object)String: receives the repository, a label and
     * startCmdPath, which is null unless the request had exactly two elements.
     */
    private static String lookupRepo(final Object o, final Object o2, final Object o3) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(26);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", tripleType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(26, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o4 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o4;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, o3);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Three Object parameters and a String result, shared by lookupRepo, readSetting and joinAll.
     */
    private static MethodType tripleType() {
        return MethodType.methodType(String.class, new Class[]{Object.class, Object.class, Object.class});
    }

    /**
     * Slot 27: the hash that picks the case of the mode switch in toMap's default branch.
     */
    private static int hashOfTag(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(27);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(27, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (int) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 28: confirms hash case 3556498 and sets modeIndex 0, making on true.
     */
    private static boolean matchesG(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(28);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(28, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 29: confirms hash case 96440681 and sets modeIndex 1, making on false.
     */
    private static boolean matchesH(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(29);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(29, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 30: builds the unknown-mode message from a label, the command and the getPassword()
     * text.
     */
    private static String formatMessage(final Object o, final Object[] array) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(30);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(30, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, array);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 31: reads the stored setting from util with two labels; toMap treats a null or empty
     * result alike, as no setting.
     */
    private static String readSetting(final Object o, final Object o2, final Object o3) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(31);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", tripleType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(31, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o4 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o4;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, o3);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 32: the hash that picks the case of the stored-setting switch.
     */
    private static int hashOfKey(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(32);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(32, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (int) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 33: confirms hash case 3569038 for the stored setting, making enabledRsaInstall true.
     */
    private static boolean matchesI(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(33);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(33, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 34: confirms hash case 97196323 for the stored setting, making enabledRsaInstall false.
     */
    private static boolean matchesJ(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(34);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(34, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 35: builds the invalid-setting message from two labels and the stored value.
     */
    private static String formatWarning(final Object o, final Object[] array) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(35);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(35, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, array);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 36, type (Object, Object, Object, Object)void: writes boolText(on) through util under
     * two labels, and only when the requested mode differs from the stored one.
     */
    private static void putEntry(final Object o, final Object o2, final Object o3, final Object o4) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(36);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidQuadType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(36, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o5 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o5;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, o3, o4);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * A void result with four Object parameters, shared by putEntry and the four record wrappers;
     * an invokeExact call used as a statement, with no cast, has a void return and matches it.
     */
    private static MethodType voidQuadType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Object.class, Object.class, Object.class});
    }

    /**
     * Slot 37, type (boolean)String: the primitive parameter passes straight to invokeExact, so
     * boxing it would break the exact type match.
     */
    private static String boolText(final boolean b) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(37);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", boolToStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(37, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o = callSiteCache;
            callSiteCache2 = (CallSiteCache) o;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(b);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * A single primitive boolean parameter (Boolean.TYPE) and a String result.
     */
    private static MethodType boolToStringType() {
        return MethodType.methodType(String.class, new Class[]{Boolean.TYPE});
    }

    /**
     * Slot 38: formats the reply for a mode request, after run() has returned, from a label and
     * the command.
     */
    private static String formatResult(final Object o, final Object[] array) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(38);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(38, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, array);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 39: receives the File that run builds from dirNameOf's result and returns the userDir
     * string.
     */
    private static String fileNameOf(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(39);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(39, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 40: receives location, the object from the code source, and returns the string from
     * which run builds a File.
     */
    private static String dirNameOf(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(40);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(40, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 41, type (Object, Object)String: receives a text constant and userDir in run.
     */
    private static String joinText(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(41);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", pairStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(41, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Two Object parameters and a String result; only joinText uses it.
     */
    private static MethodType pairStringType() {
        return MethodType.methodType(String.class, new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 42: combines util with three text constants into pathPrefix, the folder under which run
     * creates its paths.
     */
    private static String concatText(final Object o, final Object o2, final Object o3, final Object o4) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(42);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(42, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", quadStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(42, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o5 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o5;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, o3, o4);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Four Object parameters and a String result; only concatText uses it.
     */
    private static MethodType quadStringType() {
        return MethodType.methodType(String.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
    }

    /**
     * Slot 43: builds templateMsg from util and two text constants; the same value goes to
     * whichever record call ends run().
     */
    private static String joinAll(final Object o, final Object o2, final Object o3) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(43);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(43, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", tripleType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(43, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o4 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o4;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, o3);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 44, type (Object, String[])Path: resolves userDir with two text constants as the source
     * directory of run.
     */
    private static Path buildPath(final Object o, final String[] array) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(44);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(44, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(44, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (Path) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, array);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * An Object and a String[] giving a Path, shared by buildPath and resolvePath; both pass a
     * typed String[], so varargs packing does not take place.
     */
    private static MethodType pathType() {
        return MethodType.methodType(Path.class, new Class[]{Object.class, String[].class});
    }

    /**
     * Slot 45: the text test that decides whether an IOException from initNative is tolerated.
     */
    private static boolean containsText(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(45);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(45, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(45, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 46: turns the exception caught from initNative into the text that containsText
     * searches.
     */
    private static String textOf(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(46);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(46, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(46, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 47: false for the source directory makes run throw IllegalStateException on Linux
     * before anything is created.
     */
    private static boolean existsFile(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(47);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(47, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(47, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 48: turns the builder carrying the missing-directory message into the exception text.
     */
    private static String errorText(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(48);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(48, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(48, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 49: adds the source directory to a builder seeded with a text constant for that
     * message.
     */
    private static StringBuilder appendPath(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(49);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(49, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(49, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 50: the (Object) cast keeps the return type Object, matching objectPairType(); run then
     * casts the result to File[].
     */
    private static Object listFiles(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(50);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(50, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(50, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (Object) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Two Object parameters and an Object result; only listFiles uses it.
     */
    private static MethodType objectPairType() {
        return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 51: called with each candidate path as a File; run creates the path only when this
     * returns false.
     */
    private static boolean isMissing(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(51);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(51, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(51, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 52: resolves pathPrefix with the listed file's name into the path that will be created.
     */
    private static Path resolvePath(final Object o, final String[] array) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(52);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(52, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (Path) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, array);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 53: gives the name of each listed file; run uses it as the last segment of the path it
     * creates.
     */
    private static String nameOf(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(53);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(53, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(53, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 54, type (Object, Object, FileAttribute[])Path: receives the path to create, the target
     * from toPath and an empty attribute array.
     */
    private static Path createPath(final Object o, final Object o2, final FileAttribute[] array) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(54);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(54, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", pathAttrType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(54, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (Path) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, array);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Two Object parameters, a FileAttribute[] and a Path result; only createPath uses it.
     */
    private static MethodType pathAttrType() {
        return MethodType.methodType(Path.class, new Class[]{Object.class, Object.class, FileAttribute[].class});
    }

    /**
     * Slot 55: converts each listed File into the Path that createPath receives as the target.
     */
    private static Path toPath(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(55);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(55, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toPathType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(55, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (Path) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * One Object parameter and a Path result; only toPath uses it.
     */
    private static MethodType toPathType() {
        return MethodType.methodType(Path.class, new Class[]{Object.class});
    }

    /**
     * Slot 56, type (int)Integer: boxes the number of created paths for the info log.
     */
    private static Integer boxSize(final int n) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(56);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(56, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(56, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o = callSiteCache;
            callSiteCache2 = (CallSiteCache) o;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (Integer) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(n);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * A primitive int parameter and an Integer result; only boxSize uses it.
     */
    private static MethodType integerType() {
        return MethodType.methodType(Integer.class, new Class[]{Integer.TYPE});
    }

    /**
     * Slot 57: called through util with three text constants after the creation step and before
     * AutoRSA.start, on every system.
     */
    private static void recordStart(final Object o, final Object o2, final Object o3, final Object o4) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(57);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(57, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidQuadType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(57, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o5 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o5;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, o3, o4);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 58: compares the ComFailException message with a text constant; true turns it into an
     * IllegalStateException, false takes the labelled break.
     */
    private static boolean messageMatches(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(58);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(58, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(58, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 59: records a failed start through util, with templateMsg, before the throwable is
     * rethrown.
     */
    private static void recordError(final Object o, final Object o2, final Object o3, final Object o4) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(59);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(59, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidQuadType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(59, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o5 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o5;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, o3, o4);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 60: receives each created path after a failed start.
     */
    private static boolean cleanupPath(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(60);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(60, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(60, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 61: records a start that returned normally.
     */
    private static void recordResult(final Object o, final Object o2, final Object o3, final Object o4) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(61);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(61, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidQuadType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(61, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o5 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o5;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, o3, o4);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 62: receives each created path after a start that returned normally.
     */
    private static boolean removePath(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(62);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(62, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(62, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 63: records a start that ended with a ComFailException whose message did not match.
     */
    private static void recordDone(final Object o, final Object o2, final Object o3, final Object o4) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(63);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(63, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidQuadType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(63, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o5 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o5;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2, o3, o4);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 64: receives each created path after that same non-matching ComFailException.
     */
    private static boolean discardPath(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(64);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(64, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(64, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (boolean) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 65: turns the builder from appendTitle into the text that getPassword returns.
     */
    private static String finishText(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(65);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(65, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(65, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 66: adds a text constant to the builder that getPassword seeds with another one.
     */
    private static StringBuilder appendTitle(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(66);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(66, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(66, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 67, type (Object, Object)List: receives the repository and a label and returns the
     * entries that buildIdentifier iterates as Coordinate.
     */
    private static List loadEntries(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(67);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(67, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", listPairType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(67, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (List) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Two Object parameters and a List result; only loadEntries uses it.
     */
    private static MethodType listPairType() {
        return MethodType.methodType(List.class, new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 68: adds one entry's label to the builder after appendStop has added the separator.
     */
    private static StringBuilder appendEntry(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(68);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(68, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(68, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 69: adds the separator label to the builder before each entry.
     */
    private static StringBuilder appendStop(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(69);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(69, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(69, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 70: gives the label of one Coordinate for appendEntry.
     */
    private static String labelOf(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(70);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(70, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(70, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 71: turns the builder of joined labels into the text that buildIdentifier logs.
     */
    private static String buildText(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(71);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(71, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(71, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 72: produces buildIdentifier's result from the combined builder.
     */
    private static String trimText(final Object o) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(72);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(72, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(72, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o2 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o2;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (String) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 73: adds the joined labels to the builder that newBuilderFrom seeded.
     */
    private static StringBuilder appendBuilder(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(73);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(73, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(73, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 74, the highest index in the 75-slot table: seeds a fresh builder with dateFormat in
     * buildIdentifier.
     */
    private static StringBuilder newBuilderFrom(final Object o, final Object o2) {
        final CallSiteCache callSiteCache = CallSiteCache.cells.get(74);
        final CallSiteCache callSiteCache2;
        if (callSiteCache == null) {
            CallSiteCache keep;
            try {
                keep = CallSiteCache.keep(74, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError linkageError) {
                keep = CallSiteCache.keep(74, null, linkageError);
            }
            callSiteCache2 = keep;
        } else {
            final Object o3 = callSiteCache;
            callSiteCache2 = (CallSiteCache) o3;
        }
        final CallSiteCache callSiteCache3 = callSiteCache2;
        try {
            return (StringBuilder) ((CallSite) callSiteCache3.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * An immutable holder of one linked value or one LinkageError, kept in a fixed table of slots.
     * Each index from 0 to 74 belongs to exactly one method of the outer class, so two wrappers
     * never share a slot.
     */
    private static final class CallSiteCache {
        /**
         * Starts with every slot null; a slot is written once by keep and never cleared, so a
         * stored failure is permanent for the life of the class.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;
        /**
         * A CallSite in most slots and the bootstrap MethodHandle in slot 1; null when error is
         * set.
         */
        final Object value;
        /**
         * When non-null, get() throws it in place of returning value.
         */
        final LinkageError error;

        CallSiteCache (final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, and the slot is then read back, so a
         * thread that loses a race gets the winner's entry and its own new entry is dropped.
         */
        static CallSiteCache keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteCache.cells.compareAndSet(n, null, new CallSiteCache(o, linkageError));
            return (CallSiteCache) CallSiteCache.cells.get(n);
        }

        /**
         * Rethrows the same LinkageError object on every call for a failed slot instead of trying
         * to link again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with the given arguments, which for every wrapper here are the
         * lookup, a name constant, the MethodType and a second constant, and accepts only a
         * CallSite.
         */
        static Object site(final MethodHandle methodHandle, final Object... invokeWithArguments) {
            try {
                final Object invokeWithArguments2 = methodHandle.invokeWithArguments(invokeWithArguments);
                // A bootstrap result that is not a CallSite is rejected, and the
                // ClassCastException becomes a BootstrapMethodError in the catch below.
                if (!(invokeWithArguments2 instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // invokeWithArguments[2] is the MethodType the wrapper asked for; a target of
                // another type would fail the invokeExact call later, so it is refused here.
                if (!((CallSite) invokeWithArguments2).getTarget().type().equals(invokeWithArguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments2;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the bootstrap takes a Lookup first and at least two parameters, calls it,
         * and passes the result through an identity handle of the class in invokeWithArguments[2],
         * which casts it to that class.
         */
        static Object constant(final MethodHandle methodHandle, final Object... invokeWithArguments) {
            try {
                // A handle that fails this shape check is refused with a BootstrapMethodError
                // before it is called.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(...).invoke converts the bootstrap result to the requested class; a
                // value of another type fails there and becomes a BootstrapMethodError below.
                return MethodHandles.identity((Class) invokeWithArguments[2]).invoke(methodHandle.invokeWithArguments(invokeWithArguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the linkage error that the same failure would raise at
         * link time: a LinkageError cause is returned as it is; otherwise the type follows the
         * exception, with IncompatibleClassChangeError as the fallback.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // Starts from the fallback; the checks below replace it, and at most one of them can
            // apply to a given exception.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The new error keeps the underlying cause, or the reflective exception itself when it
            // has none, so the original stack trace survives.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * T is inferred as RuntimeException at each call, so checked exceptions pass without a
         * throws clause; the RuntimeException return type lets callers write throw pass(t), and
         * the method always throws.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            // 75 slots, one for each index from 0 to 74 used by the outer class; a new wrapper
            // needs a new index and a larger table.
            cells = new AtomicReferenceArray<>(75);
        }
    }
}
