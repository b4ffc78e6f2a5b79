/*
 * An appender that writes each logging event to a file and, once the current reading passes a
 * stored check point, clears up older backup files and rolls the active file over to a dated name.
 * activateOptions must run before events arrive: it builds the date formatter, picks the check
 * period through computeCheckPeriod and sets the first scheduled name. subAppend,
 * cleanupAndRollOver and rollOver then share now, nextCheck, sdf and scheduledFilename. Almost
 * every operation goes through a dynamicCallN helper, which links its call site once through
 * linkedSite and the bootstrap PP and caches it in a fixed Linkage cell.
 */
package es.zensavia.transport.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A file appender that rolls its log file over by date and can compress or
 * remove old backup files.
 */
public class DailyRollingFileAppender extends FileAppender {

    // The code assumes that the following constants are in an increasing
    // sequence.
    static final int TOP_OF_TROUBLE = -1;
    /**
     * computeCheckPeriod walks these values one step at a time from TOP_OF_MINUTE to TOP_OF_MONTH
     * and returns the first that passes its test, so finer periods are tried before coarser ones.
     * printPeriodicity switches on the same values.
     */
    static final int TOP_OF_MINUTE = 0;
    static final int TOP_OF_HOUR   = 1;
    static final int HALF_DAY      = 2;
    static final int TOP_OF_DAY    = 3;
    static final int TOP_OF_WEEK   = 4;
    static final int TOP_OF_MONTH  = 5;

    /**
     * The default comes from a helper call when the field is set up. setDatePattern replaces it,
     * and activateOptions only proceeds when it and fileName are both non-null.
     */
    private String datePattern = g$b.e("");
    /**
     * Read through getCompressBackups in cleanupAndRollOver, where either of two string
     * comparisons turns on zipping of kept backups.
     */
    private String compressBackups = g$b.e("");
    /**
     * Kept as text. cleanupAndRollOver turns it into a day count through dynamicCall62 and falls
     * back to 7 when that call throws.
     */
    private String maxNumberOfDays = g$b.e("");
    /**
     * The name the active file is moved to on the next roll. activateOptions sets it first, and
     * rollOver advances it to the name for the current period after each roll.
     */
    private String scheduledFilename;
    /**
     * subAppend rolls once its reading n reaches this value. Starting one below the
     * construction-time reading makes the first check due almost at once, and each later value
     * comes from dynamicCall60 on periodState and now.
     */
    private long nextCheck = dynamicCall1() - 1L;
    /**
     * One shared Date. activateOptions and subAppend update it with a long, and rollOver formats
     * it into the dated file name.
     */
    Date now = new Date();
    /**
     * Null until activateOptions builds it from datePattern. rollOver and the backup-date handling
     * in cleanupAndRollOver both depend on it, so they need activateOptions to have run.
     */
    SimpleDateFormat sdf;
    /**
     * activateOptions stores the computed period in its type, and subAppend hands it with now to
     * dynamicCall60 to get the next check point.
     */
    RollingCalendar periodState = new RollingCalendar();
    int checkPeriod = TOP_OF_TROUBLE;
    /**
     * Shared by every computeCheckPeriod call, both for the probing calendar and for each trial
     * formatter.
     */
    static final TimeZone gmtTimeZone = dynamicCall0(f$a.E(""));

    /**
     * The default constructor does nothing.
     */
    public DailyRollingFileAppender() {
        super();
    }

    /**
     * Instantiate a DailyRollingFileAppender and open the file designated
     * by <code>filename</code>. The opened filename will become the output
     * destination for this appender.
     *
     * @param layout a pattern layout for the log lines
     * @param filename the log filename
     * @param datePattern the date pattern used for rolling
     *
     * @throws IOException when something went wrong
     */
    public DailyRollingFileAppender (Layout layout, String filename,
                                     String datePattern) throws IOException {
        // Opens in append mode, so existing log content is kept. datePattern is assigned before
        // activateOptions runs because that method reads it.
        super(layout, filename, true);
        this.datePattern = datePattern;
        activateOptions();
    }

    /**
     * Set the rolling policy
     *
     * @param pattern the datePattern
     */
    public void setDatePattern(String pattern) {
        datePattern = pattern;
    }

    /**
     * Return the rolling policy
     *
     * @return datePattern
     */
    public String getDatePattern() {
        return datePattern;
    }

    @Override
    public void activateOptions() {
        // The superclass opens the file first. The rolling setup below runs only when both
        // datePattern and fileName are present, and otherwise only an error is logged.
        super.activateOptions();
        if (datePattern != null && fileName != null) {
            // Refreshes now with the reading from dynamicCall3 before anything is formatted from
            // it.
            dynamicCall2(now, dynamicCall3());
            sdf = new SimpleDateFormat(datePattern);
            // The period is computed with a fresh GMT-based probe and not from this appender's own
            // formatter, which is only used for naming files.
            int type = computeCheckPeriod();
            printPeriodicity(type);
            RollingCalendar holder = periodState;
            // Without this step periodState keeps its default type, and every nextCheck in
            // subAppend would follow that type instead of the pattern.
            holder.type = type;
            File file = new File(fileName);
            // The first scheduled name is fileName followed by sdf's text for a Date built from a
            // long taken from the file itself. The name therefore reflects the existing file and
            // not the start time, so a file left from an earlier period is moved to that period's
            // name on the first roll.
            scheduledFilename = dynamicCall4(dynamicCall5(dynamicCall6(
                                new StringBuilder(),
                                fileName),
                                dynamicCall7(sdf,
                                new Date(dynamicCall8(file)))));
        } else {
            // Reached when datePattern or fileName is null. No formatter is built in that case, so
            // sdf stays null.
            LogLog.error(dynamicCall9(
                        dynamicCall10(
                        dynamicCall11(
                        new StringBuilder(g$b.e("")),
                        name),
                        g$b.e(""))));
        }
    }

    // Logs the periodicity that belongs to the given check period type
    void printPeriodicity(int type) {
        // Java matches case labels regardless of order, so default (listed first) only handles
        // TOP_OF_TROUBLE or any other unknown value, and that is the only case that logs at warn
        // level. Each case uses its own three helpers and therefore its own cached call sites.
        switch (type) {
            default:
                LogLog.warn(dynamicCall30(
                            dynamicCall31(
                            dynamicCall32(
                            new StringBuilder(f$a.E("")),
                            name),
                            f$a.E(""))));
                break;

            case TOP_OF_MINUTE:
                LogLog.debug(dynamicCall12(
                            dynamicCall13(
                            dynamicCall14(
                            new StringBuilder(f$a.E("")),
                            name),
                            f$a.E(""))));
                break;

            case TOP_OF_HOUR:
                LogLog.debug(dynamicCall15(
                            dynamicCall16(
                            dynamicCall17(
                            new StringBuilder(f$a.E("")),
                            name),
                            f$a.E(""))));
                break;

            case HALF_DAY:
                LogLog.debug(dynamicCall18(
                            dynamicCall19(
                            dynamicCall20(
                            new StringBuilder(f$a.E("")),
                            name),
                            f$a.E(""))));
                break;

            case TOP_OF_DAY:
                LogLog.debug(dynamicCall21(
                            dynamicCall22(
                            dynamicCall23(
                            new StringBuilder(f$a.E("")),
                            name),
                            f$a.E(""))));
                break;

            case TOP_OF_WEEK:
                LogLog.debug(dynamicCall24(
                            dynamicCall25(
                            dynamicCall26(
                            new StringBuilder(f$a.E("")),
                            name),
                            f$a.E(""))));
                break;

            case TOP_OF_MONTH:
                LogLog.debug(dynamicCall27(
                            dynamicCall28(
                            dynamicCall29(
                            new StringBuilder(f$a.E("")),
                            name),
                            f$a.E(""))));
                break;
        }
    }

    /**
     * Determine the check period the date pattern is bound to, from
     * {@link #TOP_OF_MINUTE} to {@link #TOP_OF_MONTH}.
     *
     * @return The check period, or {@link #TOP_OF_TROUBLE} if none fits.
     */
    int computeCheckPeriod() {
        // The probe calendar uses GMT and an English locale, the same zone each trial formatter is
        // given through dynamicCall33.
        RollingCalendar checker = new RollingCalendar(gmtTimeZone, Locale.ENGLISH);
        // set date to 1970-01-01 00:00:00 GMT
        Date epoch = new Date(0);
        // With a null pattern the loop is skipped and the method falls through to TOP_OF_TROUBLE.
        if (datePattern != null) {
            for (int i = TOP_OF_MINUTE; i <= TOP_OF_MONTH; i++) {
                // A new local formatter is built on every pass, and it hides the field sdf, so
                // probing never changes the appender's own formatter.
                SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
                dynamicCall33(sdf, gmtTimeZone);
                // r0 is the text for the epoch itself. r1 is the text for the Date built from
                // dynamicCall36 on the checker, whose type was just set to i.
                String r0 = dynamicCall34(sdf, epoch);
                checker.type = i;
                String r1 = dynamicCall35(sdf,
                             new Date(dynamicCall36(checker, epoch)));
                // A pair that fails the dynamicCall37 test ends the search with the current i. For
                // example, if i = 0 fails, the method returns TOP_OF_MINUTE without trying hours
                // or days.
                if (r0 != null && r1 != null && !dynamicCall37(r0, r1)) {
                    return i;
                }
            }
        }

        // Also returned when no type from 0 to 5 passes. printPeriodicity then warns, and
        // periodState gets -1 as its type.
        return TOP_OF_TROUBLE; // Deliberately head for trouble...
    }

    /**
     * Roll the log file over to the scheduled file name when the period
     * has changed.
     */
    void rollOver() throws IOException {
        // Without a pattern there is no dated name to build, so the error handler is told and no
        // file is touched.
        if (datePattern == null) {
            errorHandler.error(g$b.e(""));
            return;
        }

        // datedFilename is fileName followed by sdf's text for now, the name that belongs to the
        // period now is in.
        String datedFilename = dynamicCall38(
                               dynamicCall39(
                               dynamicCall40(new StringBuilder(),
                               fileName),
                               dynamicCall41(sdf, now)));
        // When dynamicCall42 holds for the scheduled and dated names, the method returns early
        // with the file left open and scheduledFilename unchanged.
        if (dynamicCall42(scheduledFilename, datedFilename)) {
            return;
        }

        // The active file stays closed from here until setFile reopens it below, so every path
        // after this point must reach setFile.
        closeFile();

        File target  = new File(scheduledFilename);
        // Any file already under the target name is passed to dynamicCall44 first, so the move in
        // dynamicCall45 does not collide with it.
        if (dynamicCall43(target)) {
            dynamicCall44(target);
        }

        File file = new File(fileName);
        boolean result = dynamicCall45(file, target);
        // Success and failure only change which message is logged. Both go on to reopen the file,
        // so a failed move still leaves a writable log.
        if (result) {
            LogLog.debug(dynamicCall46(
                         dynamicCall47(
                         dynamicCall48(
                         dynamicCall49(new StringBuilder(),
                         fileName),
                         g$b.e("")),
                         scheduledFilename)));
        } else {
            LogLog.error(dynamicCall50(
                         dynamicCall51(
                         dynamicCall52(
                         dynamicCall53(
                         dynamicCall54(
                         new StringBuilder(g$b.e("")),
                         fileName),
                         g$b.e("")),
                         scheduledFilename),
                         g$b.e(""))));
        }

        try {
            // This will also close the file. This is OK since multiple
            // close operations are safe.
            setFile(fileName, false, bufferedIO, bufferSize);
        }
        catch(IOException e) {
            // Reported through the error handler instead of thrown, so subAppend's caller never
            // sees it.
            errorHandler.error(dynamicCall55(
                         dynamicCall56(
                         dynamicCall57(
                         new StringBuilder(g$b.e("")),
                         fileName),
                         g$b.e(""))));
        }
        // Advanced even when the move or reopen failed, so the next roll targets the name for the
        // current period.
        scheduledFilename = datedFilename;
    }

    /**
     * This method differentiates DailyRollingFileAppender from its super class.
     *
     * @param event the event to be appended
     */
    @Override
    protected void subAppend(LoggingEvent event) {
        // n is the current reading from dynamicCall58, and it is compared against nextCheck on
        // every event.
        long n = dynamicCall58();
        if ( n >= nextCheck) {
            dynamicCall59(now, n);
            // nextCheck is advanced before cleanup and rollover run, so a rollover that throws is
            // not retried on every following event but waits for the next check point.
            nextCheck = dynamicCall60(periodState, now);
            try {
                cleanupAndRollOver();
            } catch (IOException ioe) {
                // A failed roll is logged and the event is still written below.
                LogLog.error(g$b.e(""), ioe);
            }
        }

        // The event is written after any roll, so it lands in the reopened file.
        super.subAppend(event);
    }

    /**
     * Get the compression value.
     * @return The compression parameter
     */
    public String getCompressBackups() {
        return compressBackups;
    }

    /**
     * Set the compress backups option.
     * @param compress The compress backup parameter.
     */
    public void setCompressBackups(String compress) {
        this.compressBackups = compress;
    }

    /**
     * Get the MaxNumberOfDays
     * @return The number of days
     */
    public String getMaxNumberOfDays() {
        return maxNumberOfDays;
    }

    /**
     * Set the MaxNumberOfDays
     * @param maxNumberOfDays The number of days
     */
    public void setMaxNumberOfDays(String maxNumberOfDays) {
        this.maxNumberOfDays = maxNumberOfDays;
    }

    /**
     * Clean up the old backup files, then roll the log file over.
     */
    protected void cleanupAndRollOver() throws IOException {

        File file = new File(fileName);
        Calendar cal = dynamicCall61();
        // Fallback day count, kept when dynamicCall62 throws on the configured text.
        int days = 7;
        try {
            days = dynamicCall62(getMaxNumberOfDays());
        } catch (Exception ex){}
        // Passes Calendar.DATE and -days to the calendar, and the Date taken from it next serves
        // as the cutoff for backups. With days = 7 the cutoff is based on seven units of
        // Calendar.DATE.
        dynamicCall63(cal, Calendar.DATE, -days);
        Date cutoffDate = dynamicCall64(cal);

        // Backups are only listed when dynamicCall65 holds for the File that dynamicCall66 derives
        // from the log file. Otherwise cleanup is skipped and only the roll happens.
        if (dynamicCall65(dynamicCall66(file))) {
            // The listing result is cast to File[], and the BackupFileFilter gets this appender
            // and a string taken from the log file.
            File[] files = (File[]) dynamicCall67(
                           dynamicCall68(file),
                           new BackupFileFilter(this, dynamicCall69(file), false));
            // The number of leading characters taken off each backup's name string to reach its
            // date text.
            int prefixLength = dynamicCall70(dynamicCall71(file));

            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                try {
                    // Each backup's date part is read through sdf, the formatter rollOver uses to
                    // build dated names, so the two must match for a backup to be handled.
                    String datePart = dynamicCall72(dynamicCall73(f), prefixLength);
                    Date date = dynamicCall75(sdf, datePart);
                    // Files that pass the test against the cutoff go to dynamicCall76. Only the
                    // others are candidates for compression.
                    if (dynamicCall74(date, cutoffDate)) {
                        dynamicCall76(f);
                    } else {
                        // Two comparisons of the setting against helper strings. Either one
                        // enables zipping.
                        if (dynamicCall77(getCompressBackups(), f$a.E(""))
                            || dynamicCall78(getCompressBackups(), f$a.E(""))) {
                           zipAndDelete(f);
                        }
                    }
                } catch(Exception ex) {}
            }
        }

        // Runs whether or not any cleanup happened, so the roll never depends on the backup
        // listing.
        rollOver();
    }

    private void zipAndDelete(File source) throws IOException {
        // Create a ZIP file
        if (!dynamicCall79(dynamicCall80(source), g$b.e(""))) {
            // The archive is placed in the location dynamicCall81 gives for the source, and its
            // name is the source's name string followed by a helper suffix.
            File target = new File(dynamicCall81(source),
                          dynamicCall82(
                          dynamicCall83(
                          dynamicCall84(new StringBuilder(),
                          dynamicCall85(source)),
                          g$b.e(""))));
            FileInputStream fis = new FileInputStream(source);
            FileOutputStream fos = new FileOutputStream(target);
            ZipOutputStream zos = new ZipOutputStream(fos);
            // The archive holds a single entry, named from dynamicCall87 on the source.
            dynamicCall86(zos, new ZipEntry(dynamicCall87(source)));
            byte[] bytes = new byte[4096];
            int bytesRead;
            // Copies in chunks of at most 4096 bytes. Each pass writes exactly bytesRead bytes,
            // and the loop stops when the read returns -1.
            while ( ((bytesRead = dynamicCall88(fis, bytes)) != -1) ) {
                dynamicCall89(zos, bytes, 0, bytesRead);
            }
            // Three stream calls follow, then dynamicCall93 on the source, so the source is
            // handled only after every byte has gone through the copy loop.
            dynamicCall90(zos);
            dynamicCall91(fis);
            dynamicCall92(zos);
            dynamicCall93(source);
        }
    }

    /**
     * Bootstrap method of the call sites: decodes the target class, method
     * name and descriptor from the call-site arguments and binds the target.
     */
    private static Object PP(Object lookup, Object key, Object type, Object encoded) {
        // The four state words start at zero for every call and carry over from block to block, so
        // the mask for any character depends on all the mixing rounds before it.
        try {
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] keys = new int[4];
            char[] keyChars;
            // The key may come as a char[] or as a String. A failed cast falls back to the String
            // form.
            try {
                keyChars = (char[]) key;
            } catch (Exception notChars) {
                keyChars = ((String) key).toCharArray();
            }
            // Packs the first eight key characters into four ints, two per int, with the odd-index
            // character in the high 16 bits. A key shorter than eight characters throws, and the
            // throw ends up as a BootstrapMethodError.
            keys[0] = keyChars[1] << 16 | keyChars[0];
            keys[1] = keyChars[3] << 16 | keyChars[2];
            keys[2] = keyChars[5] << 16 | keyChars[4];
            keys[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            try {
                // When a char[] is passed, it is changed in place below, not copied.
                chars = (char[]) encoded;
            } catch (Exception notChars) {
                chars = ((String) encoded).toCharArray();
            }
            int length = chars.length;
            for (int i = 0; i < length; i++) {
                // A new mask block is mixed before every eighth character: 48 rounds, each
                // updating all four state words from the key word round % 4 plus the round number.
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keys[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keys[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keys[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keys[round % 4] + round);
                    }
                }
                // Positions 0 and 4 of each block use the high half of state0, positions 2 and 6
                // the high half of state2, and the odd positions the low half of state1 or state3,
                // as the char cast keeps only 16 bits.
                switch (i % 8) {
                    case 0:
                        chars[i] = (char) (state0 >> 16 ^ chars[i]);
                        break;
                    case 1:
                        chars[i] = (char) (state1 ^ chars[i]);
                        break;
                    case 2:
                        chars[i] = (char) (state2 >> 16 ^ chars[i]);
                        break;
                    case 3:
                        chars[i] = (char) (state3 ^ chars[i]);
                        break;
                    case 4:
                        chars[i] = (char) (state0 >> 16 ^ chars[i]);
                        break;
                    case 5:
                        chars[i] = (char) (state1 ^ chars[i]);
                        break;
                    case 6:
                        chars[i] = (char) (state2 >> 16 ^ chars[i]);
                        break;
                    case 7:
                        chars[i] = (char) (state3 ^ chars[i]);
                        break;
                    default:
                        break;
                }
            }
            // Layout of the result: chars[0] selects the lookup kind, chars[1] is the owner class
            // name's length, and the name starts at index 2. For example, with chars[1] = 5 the
            // class name is chars 2 to 6, chars[7] holds the method name's length L, the method
            // name is chars 8 to 7 + L, and the rest is the descriptor.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle target;
            // That one value selects findStatic. Every other value selects findVirtual, where the
            // receiver becomes the first parameter.
            switch (chars[0]) {
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                            DailyRollingFileAppender.class.getClassLoader()));
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                            DailyRollingFileAppender.class.getClassLoader()));
                    break;
            }
            // asType adapts the target to the exact type the helper invokes with. A
            // ConstantCallSite can never be relinked, so the first binding lasts as long as the
            // class.
            return new ConstantCallSite(target.asType((MethodType) type));
        } catch (Exception failure) {
            // Every failure, whether a bad key, a missing class, a missing method or a failed type
            // adaptation, becomes a BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
    }

    // Links the call site of the given cell once and returns the cached one afterwards
    private static CallSite linkedSite(int cell, MethodType type) {
        // Fast path: once a cell holds a result, no further linking happens for that call site.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // The bootstrap arguments are the lookup, a name, the expected type and the
                // encoded text. Linkage.site rejects a result whose target type differs from the
                // type given here.
                linked = Linkage.keep(cell,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type,
                        ""),
                        null);
            } catch (LinkageError error) {
                // A linkage failure is stored too, so every later use of this cell rethrows the
                // same error instead of trying again.
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }

    private static MethodHandle bootstrapHandle() {
        // The bootstrap handle itself is cached in cell 1, so the call-site helpers use cells 0
        // and 2 to 94.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(DailyRollingFileAppender.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError before they are
                // stored.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters and an Object result, the shape PP has, which findStatic needs to
     * match exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This factory and the ones below build the types the dynamicCallN helpers link with.
     * invokeExact requires the helper's argument and cast return types to equal these types
     * exactly, which is why receivers are typed Object.
     */
    private static MethodType timeZoneType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(TimeZone.class, parameters);
    }

    private static MethodType longType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(long.class, parameters);
    }

    private static MethodType objectLongVoidType() {
        Class<?>[] parameters = {Object.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType builderType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static MethodType stringPairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType objectLongType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    private static MethodType voidPairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType longPairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    private static MethodType booleanPairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType booleanType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType calendarType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Calendar.class, parameters);
    }

    private static MethodType intType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType objectIntIntVoidType() {
        Class<?>[] parameters = {Object.class, int.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType dateType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Date.class, parameters);
    }

    private static MethodType fileType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(File.class, parameters);
    }

    private static MethodType objectPairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType objectIntStringType() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType datePairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Date.class, parameters);
    }

    private static MethodType objectBytesIntType() {
        Class<?>[] parameters = {Object.class, byte[].class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType objectBytesIntIntVoidType() {
        Class<?>[] parameters = {Object.class, byte[].class, int.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType voidType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * The pattern repeated below: fetch or link the cell's call site, invoke its target exactly,
     * and rethrow anything thrown through Linkage.pass without wrapping it.
     */
    private static TimeZone dynamicCall0(Object p0) {
        try {
            return (TimeZone) linkedSite(0, timeZoneType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // pass never returns normally. The throw keyword is there so the compiler accepts the
            // method as ending here.
            throw Linkage.pass(thrown);
        }
    }

    private static long dynamicCall1() {
        try {
            // From here on, each helper's cell is its own number plus one, because cell 1 holds
            // the bootstrap handle.
            return (long) linkedSite(2, longType()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall2(Object p0, long p1) {
        try {
            linkedSite(3, objectLongVoidType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static long dynamicCall3() {
        try {
            return (long) linkedSite(4, longType()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall4(Object p0) {
        try {
            return (String) linkedSite(5, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall5(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(6, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall6(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(7, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall7(Object p0, Object p1) {
        try {
            return (String) linkedSite(8, stringPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The long it returns is the Date value activateOptions formats into the first scheduled name.
     */
    private static long dynamicCall8(Object p0) {
        try {
            return (long) linkedSite(9, objectLongType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall9(Object p0) {
        try {
            return (String) linkedSite(10, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall10(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(11, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall11(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(12, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall12(Object p0) {
        try {
            return (String) linkedSite(13, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall13(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(14, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall14(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(15, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall15(Object p0) {
        try {
            return (String) linkedSite(16, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall16(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(17, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall17(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(18, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall18(Object p0) {
        try {
            return (String) linkedSite(19, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall19(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(20, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall20(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(21, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall21(Object p0) {
        try {
            return (String) linkedSite(22, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall22(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(23, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall23(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(24, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall24(Object p0) {
        try {
            return (String) linkedSite(25, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall25(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(26, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall26(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(27, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall27(Object p0) {
        try {
            return (String) linkedSite(28, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall28(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(29, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall29(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(30, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall30(Object p0) {
        try {
            return (String) linkedSite(31, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall31(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(32, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall32(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(33, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall33(Object p0, Object p1) {
        try {
            linkedSite(34, voidPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall34(Object p0, Object p1) {
        try {
            return (String) linkedSite(35, stringPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall35(Object p0, Object p1) {
        try {
            return (String) linkedSite(36, stringPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static long dynamicCall36(Object p0, Object p1) {
        try {
            return (long) linkedSite(37, longPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * computeCheckPeriod stops its probe loop as soon as this returns false for the two formatted
     * texts.
     */
    private static boolean dynamicCall37(Object p0, Object p1) {
        try {
            return (boolean) linkedSite(38, booleanPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall38(Object p0) {
        try {
            return (String) linkedSite(39, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall39(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(40, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall40(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(41, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall41(Object p0, Object p1) {
        try {
            return (String) linkedSite(42, stringPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A true result makes rollOver return without closing or moving anything.
     */
    private static boolean dynamicCall42(Object p0, Object p1) {
        try {
            return (boolean) linkedSite(43, booleanPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean dynamicCall43(Object p0) {
        try {
            return (boolean) linkedSite(44, booleanType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean dynamicCall44(Object p0) {
        try {
            return (boolean) linkedSite(45, booleanType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean dynamicCall45(Object p0, Object p1) {
        try {
            return (boolean) linkedSite(46, booleanPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall46(Object p0) {
        try {
            return (String) linkedSite(47, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall47(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(48, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall48(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(49, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall49(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(50, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall50(Object p0) {
        try {
            return (String) linkedSite(51, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall51(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(52, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall52(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(53, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall53(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(54, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall54(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(55, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall55(Object p0) {
        try {
            return (String) linkedSite(56, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall56(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(57, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall57(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(58, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static long dynamicCall58() {
        try {
            return (long) linkedSite(59, longType()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall59(Object p0, long p1) {
        try {
            linkedSite(60, objectLongVoidType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Its result becomes nextCheck directly, so the next roll check depends on what it returns for
     * periodState's type.
     */
    private static long dynamicCall60(Object p0, Object p1) {
        try {
            return (long) linkedSite(61, longPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Calendar dynamicCall61() {
        try {
            return (Calendar) linkedSite(62, calendarType()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Any throw from here is swallowed by cleanupAndRollOver, which then keeps 7 days.
     */
    private static int dynamicCall62(Object p0) {
        try {
            return (int) linkedSite(63, intType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall63(Object p0, int p1, int p2) {
        try {
            linkedSite(64, objectIntIntVoidType()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Date dynamicCall64(Object p0) {
        try {
            return (Date) linkedSite(65, dateType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean dynamicCall65(Object p0) {
        try {
            return (boolean) linkedSite(66, booleanType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static File dynamicCall66(Object p0) {
        try {
            return (File) linkedSite(67, fileType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object dynamicCall67(Object p0, Object p1) {
        try {
            // The (Object) cast keeps the call's return type as Object so it matches
            // objectPairType, and cleanupAndRollOver casts the value to File[] itself.
            return (Object) linkedSite(68, objectPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static File dynamicCall68(Object p0) {
        try {
            return (File) linkedSite(69, fileType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall69(Object p0) {
        try {
            return (String) linkedSite(70, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int dynamicCall70(Object p0) {
        try {
            return (int) linkedSite(71, intType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall71(Object p0) {
        try {
            return (String) linkedSite(72, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The int parameter is the prefix length from cleanupAndRollOver, passed unboxed to match
     * objectIntStringType.
     */
    private static String dynamicCall72(Object p0, int p1) {
        try {
            return (String) linkedSite(73, objectIntStringType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall73(Object p0) {
        try {
            return (String) linkedSite(74, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean dynamicCall74(Object p0, Object p1) {
        try {
            return (boolean) linkedSite(75, booleanPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Date dynamicCall75(Object p0, Object p1) {
        try {
            return (Date) linkedSite(76, datePairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * cleanupAndRollOver ignores the boolean it returns.
     */
    private static boolean dynamicCall76(Object p0) {
        try {
            return (boolean) linkedSite(77, booleanType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean dynamicCall77(Object p0, Object p1) {
        try {
            return (boolean) linkedSite(78, booleanPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean dynamicCall78(Object p0, Object p1) {
        try {
            return (boolean) linkedSite(79, booleanPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean dynamicCall79(Object p0, Object p1) {
        try {
            return (boolean) linkedSite(80, booleanPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall80(Object p0) {
        try {
            return (String) linkedSite(81, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall81(Object p0) {
        try {
            return (String) linkedSite(82, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall82(Object p0) {
        try {
            return (String) linkedSite(83, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall83(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(84, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dynamicCall84(Object p0, Object p1) {
        try {
            return (StringBuilder) linkedSite(85, builderType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall85(Object p0) {
        try {
            return (String) linkedSite(86, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall86(Object p0, Object p1) {
        try {
            linkedSite(87, voidPairType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall87(Object p0) {
        try {
            return (String) linkedSite(88, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The buffer is typed byte[] and not Object so the call matches objectBytesIntType. The int
     * result drives the copy loop in zipAndDelete.
     */
    private static int dynamicCall88(Object p0, byte[] p1) {
        try {
            return (int) linkedSite(89, objectBytesIntType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall89(Object p0, byte[] p1, int p2, int p3) {
        try {
            linkedSite(90, objectBytesIntIntVoidType()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall90(Object p0) {
        try {
            linkedSite(91, voidType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall91(Object p0) {
        try {
            linkedSite(92, voidType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall92(Object p0) {
        try {
            linkedSite(93, voidType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * zipAndDelete ignores the boolean it returns.
     */
    private static boolean dynamicCall93(Object p0) {
        try {
            return (boolean) linkedSite(94, booleanType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds the linked call sites, or the error their linkage failed with,
     * one cell per call site.
     */
    private static final class Linkage {
        /**
         * 95 cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 94 hold the call sites
         * of dynamicCall0 to dynamicCall93.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(95);
        /**
         * A stored entry holds either the linked value or the error, and the code always passes
         * null for the other.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only fills an empty cell. When two threads link the same site at once, the first
            // stored result wins and both return it.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a site that failed to link fails the
         * same way every time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // Guards the cast in linkedSite: a bootstrap result that is not a CallSite is
                // rejected here.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected type. A mismatch is caught at link time instead of
                // at the first invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup, and
                // then passes its result through an identity handle for the class in arguments[2],
                // which checks the result against that class.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // An underlying LinkageError is returned as it is, without remapping.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Default mapping. The checks below replace it when the exception is more specific,
            // such as a missing method becoming NoSuchMethodError.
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
            // The cause is the underlying cause if there is one, and otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is erased, so this cast never fails at run time. Any throwable, checked or not,
            // leaves unchanged, and the RuntimeException return type only lets callers write throw
            // before the call.
            throw (T) thrown;
        }
    }
}
