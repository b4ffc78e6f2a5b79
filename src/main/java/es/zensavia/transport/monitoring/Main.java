/*
 * Starts a console monitoring agent and wires up its logging, mail settings, secure token and
 * report timers. main loads settings through ConfigLoader and may swap the root log4j appender for
 * a rolling file appender. It then reads two recipient lists with their flags, applies optional
 * values, registers a shutdown hook, calls connect to load the token with bounded retries, and
 * schedules one Timer per non-blank recipient list. Most individual operations run through private
 * static wrappers that take a method handle from a numbered Linkage cell and invoke it exactly. A
 * cell is filled once, by running the bootstrap kept in cell 1 against the site data, and
 * afterwards holds either the call site or the linking error.
 */
package es.zensavia.transport.monitoring;

import es.zensavia.transport.a.e;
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

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase principal del sistema. M&eacute;todo para su ejecucion desde consola.
 */
public class Main {
  /** Compresses the uploaded reports (read by PeriodicallyTimerTask). */
  public static boolean COMPRESS;
  
  /** Base directory of the agent, whose disk the probe measures. */
  public static File home;
  
  /**
   * Class logger shared by main and connect for progress, configuration values and failures.
   */
  private static final Logger logger = LoggerFactory.getLogger(Main.class);
  
  /**
   * Set to true by connect once the token loads. The retry loop runs only while it is false, so a
   * later call to connect skips the load entirely.
   */
  private static boolean finished = false;
  
  /**
   * Metodo principal.
   * 
   * @param args
   *            No se utilizan; la configuraci&oacute;n se obtiene mediante la utilidad de configuraci&oacute;n.
   */
  public static void main(String[] args) {
    
    // Every failure below is caught at the end and logged, so main returns normally instead of
    // propagating an error. This includes the IllegalStateException for missing recipients and
    // anything connect rethrows. Timers scheduled before such a failure keep their tasks.
    try {
      logger.info(MonitoringStrings.decode(""));
      
      final ConfigLoader util = new ConfigLoader();
      util.load();
      final File utilDir = util.directory();
      // home is set from the loaded directory before any other step, so code reading Main.home
      // later sees the agent directory even if main fails afterwards.
      Main.home = utilDir;
      final Properties utilProps = util.properties();
      
      // The rolling file appender is installed only when the looked-up value is non-blank and
      // isHostValid accepts its trimmed form. Otherwise the log4j setup stays as it was loaded.
      final String utilLogServer = Main.findHost(utilProps, MonitoringStrings.decode(""));
      if (!StringUtils.isBlank(utilLogServer) && Main.isHostValid(MonitoringStrings.decode(""), Main.trimHost(utilLogServer))) {
        String utilLogMaxFileSize = Main.findMaxSize(utilProps, MonitoringStrings.decode(""));
        String utilLogMaxBackupIndex = Main.findBackupCount(utilProps, MonitoringStrings.decode(""));
        // A blank size falls back to a decoded default. log4j reads size text as a number with an
        // optional KB, MB or GB suffix.
        if (StringUtils.isBlank(utilLogMaxFileSize)) {
          utilLogMaxFileSize = MonitoringStrings.decode("");
        }
        // The backup count falls back when it is blank or holds any non-digit. For example, "-1"
        // or " 3" is replaced rather than passed to parseBackupCount, because isNumeric rejects
        // the sign and the space.
        if (StringUtils.isBlank(utilLogMaxBackupIndex) || !StringUtils.isNumeric(utilLogMaxBackupIndex)) {
          utilLogMaxBackupIndex = MonitoringStrings.decode("");
        }
        
        logger.debug(MonitoringStrings.decode(""));
        
        // The old appender is fetched by a decoded name, closed and removed before the new one is
        // added. If the root logger has no appender under that name, getAppender yields null, the
        // close call throws NullPointerException and the outer catch ends main.
        final org.apache.log4j.Logger lg4jRootLogger = LogManager.getRootLogger();
        final Appender lg4jAppender = lg4jRootLogger.getAppender(MonitoringStrings.decode(""));
        
        lg4jAppender.close();
        lg4jRootLogger.removeAppender(lg4jAppender);
        
        // The directory is read again from the loader, and toPath turns it into the text that
        // starts the log file path.
        final String fullLogDirPath = Main.toPath(util.directory());
        
        final RollingFileAppender rollingFileAppender = new RollingFileAppender();
        rollingFileAppender.setName(MonitoringStrings.decode(""));
        rollingFileAppender.setEncoding(MonitoringStrings.decode(""));
        rollingFileAppender.setLayout(new PatternLayout(MonitoringStrings.decode("")));
        
        // The nesting runs the innermost call first. The builder receives, in order, the log
        // directory text, a separator, a decoded folder text, another separator and a decoded file
        // name, each through its own wrapper, and every wrapper returns the builder for the next
        // one.
        final StringBuilder logFileNameWithPath = Main.appendFileName(Main.appendSeparatorEnd(Main.appendFolder(Main.appendSeparator(Main.appendLogDir(new StringBuilder(), fullLogDirPath), File.separator), MonitoringStrings.decode("")), File.separator), MonitoringStrings.decode(""));
        
        rollingFileAppender.setFile(Main.buildString(logFileNameWithPath));
        // Append mode keeps earlier log content in the file across restarts instead of truncating
        // it.
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setMaxFileSize(utilLogMaxFileSize);
        // parseBackupCount only ever sees text that passed isNumeric above, or the fallback.
        rollingFileAppender.setMaxBackupIndex(Main.parseBackupCount(utilLogMaxBackupIndex));
        // activateOptions has to follow all the setters, because log4j opens the file with the
        // settings present at that call.
        rollingFileAppender.activateOptions();
        
        // The appender is attached only after activation, so no event reaches it before its file
        // is open.
        lg4jRootLogger.addAppender(rollingFileAppender);
      }
      
      // Email recipients and their flag come from plainProperties. Report recipients and every
      // later setting come from properties.
      final Properties secondaryProps = util.plainProperties();
      final String emailRecipients = Main.findSecondaryNames(secondaryProps, MonitoringStrings.decode(""));
      
      logger.info(MonitoringStrings.decode(""), emailRecipients);
      
      // StringUtils.split breaks on whitespace and drops empty tokens, so "a b  c" gives three
      // entries. A null text gives a null array, but the block that uses the array is skipped for
      // blank text.
      final String[] emailRecipientsArray = StringUtils.split(emailRecipients);
      
      // The flag text is found with a decoded section and key, trimmed, then parsed. boxFlag only
      // wraps the result so the logger gets an object argument.
      final boolean emailusessl = Main.parseFlag(Main.trimFlagValue(Main.findFlagText(secondaryProps, MonitoringStrings.decode(""), MonitoringStrings.decode(""))));
      
      logger.info(MonitoringStrings.decode(""), Main.boxFlag(emailusessl));
      
      // properties is called a second time, and its result feeds the project name, report
      // settings, optional values, trace settings, connect and the report period.
      final Properties commonProps = util.properties();
      final String projectName = Main.findLabel(commonProps, MonitoringStrings.decode(""), MonitoringStrings.decode(""));
      
      final String reportRecipients = Main.findExtraNames(commonProps, MonitoringStrings.decode(""));
      
      final String[] reportRecipientsArray = StringUtils.split(reportRecipients);
      
      logger.info(MonitoringStrings.decode(""), reportRecipients);
      
      final boolean usessl = Main.parsePrimaryFlag(Main.trimPrimaryFlag(Main.findPrimaryFlagText(commonProps, MonitoringStrings.decode(""), MonitoringStrings.decode(""))));
      
      logger.info(MonitoringStrings.decode(""), Main.boxPrimaryFlag(usessl));
      
      // At least one recipient list must be non-blank. Otherwise main throws here, before
      // connecting or scheduling anything.
      if (StringUtils.isBlank(reportRecipients) && StringUtils.isBlank(emailRecipients)) {
        throw new IllegalStateException(MonitoringStrings.decode(""));
      }
      
      // Four optional values: the first pair gates the four apply calls, and the second pair is
      // used only when the first pair is also present.
      final String error1 = Main.findFirstValue(commonProps, MonitoringStrings.decode(""));
      final String error2 = Main.findSecondValue(commonProps, MonitoringStrings.decode(""));
      final String multiLineError = Main.findThirdValue(commonProps, MonitoringStrings.decode(""));
      final String multiLineErrorExpect = Main.findFourthValue(commonProps, MonitoringStrings.decode(""));
      
      // isEmpty is used rather than isBlank, so a value made only of spaces still counts as
      // present and is applied.
      if (!StringUtils.isEmpty(error1) && !StringUtils.isEmpty(error2)) {
        logger.info(MonitoringStrings.decode(""), error1, error2);
        // Each value of the first pair is applied twice, through separate cells with separate
        // decoded keys, so both keys receive the same value.
        Main.applyFirst(MonitoringStrings.decode(""), error1);
        Main.applySecond(MonitoringStrings.decode(""), error2);
        Main.applyFirstAlt(MonitoringStrings.decode(""), error1);
        Main.applySecondAlt(MonitoringStrings.decode(""), error2);
        if (!StringUtils.isEmpty(multiLineError) && !StringUtils.isEmpty(multiLineErrorExpect)) {
          logger.info(MonitoringStrings.decode(""));
          // The second pair goes into a new ProxyAuthenticator, which is handed to submit; that
          // cell has a void result.
          Main.submit(new es.zensavia.transport.ProxyAuthenticator(multiLineError, multiLineErrorExpect));
        }
      }
      
      // When the trace flag parses as false, the two trace values are neither read nor applied.
      final boolean trace = Main.parseTraceFlag(Main.findTraceText(commonProps, MonitoringStrings.decode(""), MonitoringStrings.decode("")));
      
      if (trace) {
        final String traceFirst = Main.findTraceA(commonProps, MonitoringStrings.decode(""), MonitoringStrings.decode(""));
        final String traceSecond = Main.findTraceB(commonProps, MonitoringStrings.decode(""), MonitoringStrings.decode(""));
        logger.debug(MonitoringStrings.decode(""), traceFirst, traceSecond);
        Main.applyTraceA(MonitoringStrings.decode(""), traceFirst);
        Main.applyTraceB(MonitoringStrings.decode(""), traceSecond);
      }
      
      // The hook is registered before connect, so it is in place even when connect fails and main
      // returns early.
      final ShutdownMark hookTarget = new ShutdownMark(MonitoringStrings.decode(""));
      Main.addHook(Main.currentRuntime(), new ShutdownHook(hookTarget));
      
      // connect returns only after the token has loaded. It throws on a non-retryable error or at
      // its retry limit, so no timer is scheduled until the load succeeds.
      Main.connect(utilDir, commonProps);
      
      if (StringUtils.isNotBlank(reportRecipients)) {
        // Each list gets its own ReportTask and its own Timer. java.util.Timer runs its tasks on
        // one thread per timer, so a slow report in one schedule does not delay the other.
        final ReportTask monitorReportThread = new ReportTask(utilDir, projectName, usessl, reportRecipientsArray);
        final Timer reportTimer = new Timer();
        
        // The report start date comes from the loader, and the period text is parsed to a long
        // before both are passed to schedule with the timer and task.
        final Date monitorReportThreadStart = util.scheduledStart(MonitoringStrings.decode(""));
        
        final String monitorReportThreadPeriodicity = Main.findPeriodText(commonProps, MonitoringStrings.decode(""), MonitoringStrings.decode(""));
        
        final long reportPeriod = Main.parsePeriod(monitorReportThreadPeriodicity);
        
        logger.debug(MonitoringStrings.decode(""), monitorReportThreadStart, Main.boxPeriod(reportPeriod));
        
        Main.schedule(reportTimer, monitorReportThread, monitorReportThreadStart, reportPeriod);
      }
      
      if (StringUtils.isNotBlank(emailRecipients)) {
        final ReportTask monitorReportThreadExternal = new ReportTask(utilDir, projectName, emailusessl, emailRecipientsArray);
        final Timer externalTimer = new Timer();
        final Date exStart;
        // The email schedule starts from a date text read with a decoded SimpleDateFormat pattern.
        // Blank text starts it now. Otherwise a date before the current time also starts it now,
        // while a later date is kept: a text naming one hour ahead delays the first run by that
        // hour.
        final String monitorMinsString1 = Main.findStartText(secondaryProps, MonitoringStrings.decode(""));
        if (StringUtils.isBlank(monitorMinsString1)) {
          exStart = new Date();
        } else {
          final SimpleDateFormat sdf1 = new SimpleDateFormat(MonitoringStrings.decode(""));
          final Date tmpDate1 = Main.parseDate(sdf1, monitorMinsString1);
          if (Main.isBefore(tmpDate1, new Date())) {
            exStart = new Date();
          } else {
            exStart = tmpDate1;
          }
        }
        
        final String monitorReportThreadPeriodicity1 = Main.findPeriodTextAlt(secondaryProps, MonitoringStrings.decode(""), MonitoringStrings.decode(""));
        
        final long monitorReportThreadPeriodicity2 = Main.parsePeriodAlt(monitorReportThreadPeriodicity1);
        
        // boxPeriodAlt wraps the primitive period only so it can be passed to the logger as an
        // object.
        logger.debug(MonitoringStrings.decode(""), exStart, Main.boxPeriodAlt(monitorReportThreadPeriodicity2));
        
        Main.scheduleAlt(externalTimer, monitorReportThreadExternal, exStart, monitorReportThreadPeriodicity2);
      }
      
      // This log line and the console line below are reached only when every step above succeeded.
      logger.info(MonitoringStrings.decode(""));
      
      Main.printLine(System.out, MonitoringStrings.decode(""));
      
    } catch (Throwable thr) {
      logger.error(MonitoringStrings.decode(""), thr);
    }
  }
  
  /**
   * Prepares the transport and connects, retrying a limited number of times when the
   * failure cause matches one of the recognised messages.
   */
  private static void connect(File utilDir, final Properties utilProps) {
    try {
      e.a = true;
      
      final es.zensavia.transport.a.Pkcs11LibrarySetup ts = new es.zensavia.transport.a.Pkcs11LibrarySetup();
      ts.a(utilDir);
      // On Windows, and only when b.b is true, a configured path must be non-blank and must exist.
      // Its canonical form is then passed to ts.a after the agent directory. Either failure raises
      // IllegalStateException, which the outer catch rethrows unchanged.
      if (es.zensavia.transport.a.b.b && SystemUtils.IS_OS_WINDOWS) {
        final String drive = Main.findPath(utilProps, MonitoringText.decode(""));
        logger.debug(MonitoringText.decode(""), drive);
        if (StringUtils.isBlank(drive)) {
          throw new IllegalStateException(MonitoringText.decode(""));
        }
        final File dDrive = new File(drive);
        if (!Main.fileExists(dDrive)) {
          // The message joins a decoded prefix, the configured path and a decoded suffix, so the
          // rejected path appears in the error text.
          throw new IllegalStateException(Main.toText(Main.appendSuffix(Main.appendPath(new StringBuilder(MonitoringText.decode("")), drive), MonitoringText.decode(""))));
        }
        ts.a(Main.canonicalPath(dDrive));
      }
      // install runs after all ts.a calls, and the token reads ts.getConfigFile only after
      // install. Reordering these lines changes which setup state the token sees.
      ts.install();
      
      final es.zensavia.transport.a.Pkcs11Token exch = es.zensavia.transport.a.Pkcs11Token.getInstance();
      exch.setConfigFile(ts.getConfigFile());
      
      // The store password text is also passed as the third argument when the key password text is
      // looked up. Both texts become char arrays before reaching the token.
      final String passwordOfAccount = Main.findPassword(utilProps, MonitoringText.decode(""), MonitoringText.decode(""));
      
      exch.setStorePassword(Main.toCharArray(passwordOfAccount));
      
      final char[] userStr = Main.toCharsAlt(Main.findUserText(utilProps, MonitoringText.decode(""), passwordOfAccount));
      
      exch.setKeyPassword(userStr);
      exch.setAlias(Main.findServer(utilProps, MonitoringText.decode("")));
      
      // fails counts only failures that match the retry test, and it is local, so each call to
      // connect starts from zero.
      int fails = 0;
      while (!Main.finished) {
        try {
          exch.load();
          Main.finished = true;
        } catch (Exception ex) {
          // A failure is retried only when getCause yields a non-null cause and one of two decoded
          // texts matches the message of the exception's cause. Any other exception is rethrown at
          // once.
          if (Main.getCause(ex) != null && (Main.matchesFirst(MonitoringText.decode(""), Main.getMessageFirst(Main.getCauseFirst(ex))) || Main.matchesSecond(MonitoringText.decode(""), Main.getMessageSecond(Main.getCauseSecond(ex))))) {
            // With fails starting at 0, the first nine matching failures are logged and followed
            // by sleep(5) before the next load. The tenth makes ++fails reach 10 and is rethrown,
            // so load runs at most ten times per call.
            if (++fails >= 10) {
              throw ex;
            }
            logger.error(MonitoringText.decode(""), ex);
            Main.sleep(5);
          } else {
            throw ex;
          }
        }
      }
    } catch (Throwable thrown) {
      // rethrow lets any Throwable, checked ones included, leave connect without a throws clause.
      // Its declared RuntimeException result only lets the compiler accept the throw statement.
      throw Main.rethrow(thrown);
    }
  }
  
  /**
   * Bootstrap for the call sites below: decodes the owner class, method name and descriptor
   * from the site data using a key derived from the site name.
   */
  private static Object zn(MethodHandles.Lookup caller, String name, MethodType type, String data) {
    // state becomes 2 at the start of the first pass, so the loop body runs once. Success returns
    // a ConstantCallSite, and a caught Exception falls out of the loop to the BootstrapMethodError
    // below.
    int state = 0;
    Exception e = null;
    while (state == 0) {
      MethodHandle result;
      try {
        state = 2;
        int c0 = 0, c1 = 0, c2 = 0, c3 = 0;
        final int[] key = new int[4];
        final char[] nameChars = name.toCharArray();
        // The key packs the first eight chars of name in pairs, with the second char of each pair
        // in the upper 16 bits. For a name "abcdefgh", key[0] is ('b' << 16) | 'a', that is
        // 0x00620061. A name shorter than eight chars throws here and ends in
        // BootstrapMethodError.
        key[0] = nameChars[1] << 16 | nameChars[0];
        key[1] = nameChars[3] << 16 | nameChars[2];
        key[2] = nameChars[5] << 16 | nameChars[4];
        key[3] = nameChars[7] << 16 | nameChars[6];
        final char[] string = data.toCharArray();
        final int limit = string.length;
        for (int index = 0; index < limit; index++) {
          // At every eighth char the four accumulators are stirred through 48 rounds, cycling the
          // key words by round % 4. The accumulators carry over from one group of eight to the
          // next rather than being reset, so each group gets fresh values.
          if (index % 8 == 0) {
            for (int round = 0; round <= 47; round++) {
              c1 += c0 + (c0 << 6 ^ c0 >> 8) + (key[round % 4] + round);
              c0 += c1 + (c1 << 6 ^ c1 >> 8) + (key[round % 4] + round);
              c3 += c2 + (c2 << 6 ^ c2 >> 8) + (key[round % 4] + round);
              c2 += c3 + (c3 << 6 ^ c3 >> 8) + (key[round % 4] + round);
            }
          }
          // Each char is XORed with 16 bits of one accumulator: positions 0 and 4 use the upper
          // half of c0, and 2 and 6 the upper half of c2. Positions 1 and 5 use the low bits of
          // c1, and 3 and 7 the low bits of c3. The char cast keeps 16 bits, and XORing with the
          // same stream again restores the input.
          switch (index % 8) {
            case 0:
              string[index] = (char) (c0 >> 16 ^ string[index]);
              break;
            case 1:
              string[index] = (char) (c1 ^ string[index]);
              break;
            case 2:
              string[index] = (char) (c2 >> 16 ^ string[index]);
              break;
            case 3:
              string[index] = (char) (c3 ^ string[index]);
              break;
            case 4:
              string[index] = (char) (c0 >> 16 ^ string[index]);
              break;
            case 5:
              string[index] = (char) (c1 ^ string[index]);
              break;
            case 6:
              string[index] = (char) (c2 >> 16 ^ string[index]);
              break;
            case 7:
              string[index] = (char) (c3 ^ string[index]);
              break;
            // Unreachable, since index is never negative and index % 8 is always between 0 and 7.
            default:
              break;
          }
        }
        // Decoded layout: char 0 picks the lookup kind, char 1 is the class name length L, and the
        // class name fills chars 2 to L+1. Char L+2 holds the method name length N, the name fills
        // the next N chars, and the descriptor takes the rest. With L = 5 and N = 3, the name is
        // at 8 to 10 and the descriptor starts at 11.
        final Class<?> cls = Class.forName(new String(string, 2, string[1]));
        final MethodHandle found;
        // One marker value in char 0 selects findStatic, and any other value selects findVirtual.
        // For findVirtual the receiver becomes the handle's first parameter.
        switch (string[0]) {
          case '\u00b8':
            // The descriptor is turned into a MethodType with Main's class loader, so the types it
            // names must be visible to that loader.
            found = caller.findStatic(cls, new String(string, string[1] + 3, string[string[1] + 2]), MethodType.fromMethodDescriptorString(new String(string, string[1] + string[string[1] + 2] + 3, string.length - (string[1] + string[string[1] + 2] + 3)), Main.class.getClassLoader()));
            break;
          default:
            found = caller.findVirtual(cls, new String(string, string[1] + 3, string[string[1] + 2]), MethodType.fromMethodDescriptorString(new String(string, string[1] + string[string[1] + 2] + 3, string.length - (string[1] + string[string[1] + 2] + 3)), Main.class.getClassLoader()));
            break;
        }
        // asType adapts the found handle to the site type. Because the wrappers declare Object
        // parameters, this adds casts that throw ClassCastException at call time when an argument
        // has the wrong class.
        result = found.asType(type);
      } catch (Exception failure) {
        e = failure;
        continue;
      }
      return new ConstantCallSite(result);
    }
    throw new BootstrapMethodError();
  }
  
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  /**
   * Cell 1 holds the bootstrap handle rather than a call site: a static method of Main with the
   * bootstrapType shape, found once and shared by every linkTarget call. A lookup failure is
   * turned into a LinkageError by failure and cached, so every later call rethrows that same
   * error.
   */
  private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
          try {
              linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Main.class, "", bootstrapType()), null);
          }
          catch (ReflectiveOperationException ex) {
              linked = Linkage.keep(1, null, Linkage.failure(ex));
          }
          catch (LinkageError linkageError) {
              linked = Linkage.keep(1, null, linkageError);
          }
      }
      return (MethodHandle) linked.get();
  }
  
  /**
   * Returns the target of the call site kept in the given cell, linking it on first use.
   */
  private static MethodHandle linkTarget(int cell, String name, MethodType type, String data) {
      // Cells 0 and 2 to 72 hold call sites, and the name and data arguments matter only on the
      // first call for a cell. If two threads link the same cell at once, both may run the
      // bootstrap, but keep stores only the first result and both return it. A LinkageError from
      // linking, including site's BootstrapMethodError, is cached and thrown again on every later
      // call for that cell.
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
          try {
              linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), name, type, data), null);
          } catch (LinkageError error) {
              linked = Linkage.keep(cell, null, error);
          }
      }
      return ((CallSite) linked.get()).getTarget();
  }
  
  /**
   * The bootstrap shape: lookup, site name, site type and site data in, with the call site
   * returned as Object.
   */
  private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
  }
  
  /**
   * Each wrapper passes its cell number, a site name, its expected type and site data to
   * linkTarget, then calls the target with invokeExact. The Object parameters and the result cast
   * make the call's static type equal the helper's MethodType. Changing either side throws
   * WrongMethodTypeException, and any Throwable is rethrown unchanged through Linkage.pass.
   */
  private static String findHost(final Object properties, final Object key) {
      try {
          return (String) linkTarget(0, "", objectsToString(), "").invokeExact(properties, key);
      } catch (Throwable thrown) {
          throw Linkage.pass(thrown);
      }
  }
  
  /**
   * (Object, Object) to String, shared by the two-argument wrappers that return text.
   */
  private static MethodType objectsToString() {
      return MethodType.methodType(String.class, Object.class, Object.class);
  }
  
  /**
   * Uses cell 2 because cell 1 is reserved for the bootstrap handle.
   */
  private static boolean isHostValid(final Object key, final Object host) {
      try {
          return (boolean) linkTarget(2, "", objectsToBoolean(), "").invokeExact(key, host);
      } catch (Throwable thrown) {
          throw Linkage.pass(thrown);
      }
  }
  
  /**
   * (Object, Object) to primitive boolean; the (boolean) cast in the callers must match this
   * exactly.
   */
  private static MethodType objectsToBoolean() {
      return MethodType.methodType(Boolean.TYPE, Object.class, Object.class);
  }
  
  private static String trimHost(final Object host) {
      try {
          return (String) linkTarget(3, "", objectToString(), "").invokeExact(host);
      } catch (Throwable thrown) {
          throw Linkage.pass(thrown);
      }
  }

    /**
     * Single Object to String, shared by the one-argument text wrappers.
     */
    private static MethodType objectToString() {
        return MethodType.methodType(String.class, Object.class);
    }

    private static String findMaxSize(final Object properties, final Object key) {
        try {
            return (String) linkTarget(4, "", objectsToString(), "").invokeExact(properties, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findBackupCount(final Object properties, final Object key) {
        try {
            return (String) linkTarget(5, "", objectsToString(), "").invokeExact(properties, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Receives the directory File from the loader as an Object and returns the text that starts
     * the log path.
     */
    private static String toPath(final Object log4j) {
        try {
            return (String) linkTarget(6, "", objectToString(), "").invokeExact(log4j);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String buildString(final Object prefix) {
        try {
            return (String) linkTarget(7, "", objectToString(), "").invokeExact(prefix);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Returns the builder it was given or built, which lets the path steps in main nest one inside
     * another.
     */
    private static StringBuilder appendFileName(final Object prefix, final Object msnm) {
        try {
            return (StringBuilder) linkTarget(8, "", objectsToStringBuilder(), "").invokeExact(prefix, msnm);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectsToStringBuilder() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }
    
    private static StringBuilder appendSeparatorEnd(final Object prefix, final Object msnm) {
        try {
            return (StringBuilder) linkTarget(9, "", objectsToStringBuilder(), "").invokeExact(prefix, msnm);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StringBuilder appendFolder(final Object prefix, final Object separator) {
        try {
            return (StringBuilder) linkTarget(10, "", objectsToStringBuilder(), "").invokeExact(prefix, separator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StringBuilder appendSeparator(final Object fullLogDirPath, final Object filesep) {
        try {
            return (StringBuilder) linkTarget(11, "", objectsToStringBuilder(), "").invokeExact(fullLogDirPath, filesep);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StringBuilder appendLogDir(final Object name, final Object fullLogDirPath) {
        try {
            return (StringBuilder) linkTarget(12, "", objectsToStringBuilder(), "").invokeExact(name, fullLogDirPath);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * The primitive int result matches Integer.TYPE in objectToInt. Casting to Integer instead
     * would change the call type and break invokeExact.
     */
    private static int parseBackupCount(final Object utilLogMaxBackupIndex) {
        try {
            return (int) linkTarget(13, "", objectToInt(), "").invokeExact(utilLogMaxBackupIndex);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectToInt() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }
    
    private static String findSecondaryNames(final Object properties, final Object key) {
        try {
            return (String) linkTarget(14, "", objectsToString(), "").invokeExact(properties, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static boolean parseFlag(final Object text) {
        try {
            return (boolean) linkTarget(15, "", objectToBoolean(), "").invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectToBoolean() {
        return MethodType.methodType(Boolean.TYPE, Object.class);
    }
    
    private static String trimFlagValue(final Object emailusessl) {
        try {
            return (String) linkTarget(16, "", objectToString(), "").invokeExact(emailusessl);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Three-argument lookup; main passes the properties, a decoded section and a decoded key.
     */
    private static String findFlagText(final Object properties, final Object config, final Object key) {
        try {
            return (String) linkTarget(17, "", threeObjectsToString(), "").invokeExact(properties, config, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType threeObjectsToString() {
        return MethodType.methodType(String.class, Object.class, Object.class, Object.class);
    }
    
    /**
     * Returns a boxed Boolean only so the flag can be passed to the logger as an object argument.
     */
    private static Boolean boxFlag(final boolean emailusessl) {
        try {
            return (Boolean) linkTarget(18, "", booleanToBoolean(), "").invokeExact(emailusessl);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType booleanToBoolean() {
        return MethodType.methodType(Boolean.class, Boolean.TYPE);
    }
    
    private static String findLabel(final Object props, final Object common, final Object projectName) {
        try {
            return (String) linkTarget(19, "", threeObjectsToString(), "").invokeExact(props, common, projectName);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findExtraNames(final Object properties, final Object key) {
        try {
            return (String) linkTarget(20, "", objectsToString(), "").invokeExact(properties, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static boolean parsePrimaryFlag(final Object text) {
        try {
            return (boolean) linkTarget(21, "", objectToBoolean(), "").invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String trimPrimaryFlag(final Object usessl) {
        try {
            return (String) linkTarget(22, "", objectToString(), "").invokeExact(usessl);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findPrimaryFlagText(final Object props, final Object common, final Object projectName) {
        try {
            return (String) linkTarget(23, "", threeObjectsToString(), "").invokeExact(props, common, projectName);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static Boolean boxPrimaryFlag(final boolean usessl) {
        try {
            return (Boolean) linkTarget(24, "", booleanToBoolean(), "").invokeExact(usessl);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findFirstValue(final Object props, final Object error1) {
        try {
            return (String) linkTarget(25, "", objectsToString(), "").invokeExact(props, error1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findSecondValue(final Object props, final Object error2) {
        try {
            return (String) linkTarget(26, "", objectsToString(), "").invokeExact(props, error2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findThirdValue(final Object props, final Object multilineerror) {
        try {
            return (String) linkTarget(27, "", objectsToString(), "").invokeExact(props, multilineerror);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findFourthValue(final Object props, final Object multilineerrorExpect) {
        try {
            return (String) linkTarget(28, "", objectsToString(), "").invokeExact(props, multilineerrorExpect);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * The String result is ignored by main; only the call's effect is used.
     */
    private static String applyFirst(final Object error1Str, final Object error1) {
        try {
            return (String) linkTarget(29, "", objectsToString(), "").invokeExact(error1Str, error1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String applySecond(final Object error2Str, final Object error2) {
        try {
            return (String) linkTarget(30, "", objectsToString(), "").invokeExact(error2Str, error2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String applyFirstAlt(final Object error1Str, final Object error1) {
        try {
            return (String) linkTarget(31, "", objectsToString(), "").invokeExact(error1Str, error1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String applySecondAlt(final Object error2Str, final Object error2) {
        try {
            return (String) linkTarget(32, "", objectsToString(), "").invokeExact(error2Str, error2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Void result, so the invokeExact call has no cast and its static type is (Object)void,
     * matching objectToVoid.
     */
    private static void submit(final Object endpoint) {
        try {
            linkTarget(33, "", objectToVoid(), "").invokeExact(endpoint);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectToVoid() {
        return MethodType.methodType(Void.TYPE, Object.class);
    }
    
    private static boolean parseTraceFlag(final Object text) {
        try {
            return (boolean) linkTarget(34, "", objectToBoolean(), "").invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findTraceText(final Object properties, final Object common, final Object key) {
        try {
            return (String) linkTarget(35, "", threeObjectsToString(), "").invokeExact(properties, common, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findTraceA(final Object properties, final Object common, final Object key) {
        try {
            return (String) linkTarget(36, "", threeObjectsToString(), "").invokeExact(properties, common, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findTraceB(final Object properties, final Object common, final Object key) {
        try {
            return (String) linkTarget(37, "", threeObjectsToString(), "").invokeExact(properties, common, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String applyTraceA(final Object key, final Object value) {
        try {
            return (String) linkTarget(38, "", objectsToString(), "").invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String applyTraceB(final Object key, final Object value) {
        try {
            return (String) linkTarget(39, "", objectsToString(), "").invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Takes the Runtime from currentRuntime and the ShutdownHook built in main.
     */
    private static void addHook(final Object currentRuntime, final Object hook) {
        try {
            linkTarget(40, "", objectsToVoid(), "").invokeExact(currentRuntime, hook);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectsToVoid() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class);
    }
    
    /**
     * Takes no arguments, so its cell's target type has no parameters and returns Runtime.
     */
    private static Runtime currentRuntime() {
        try {
            return (Runtime) linkTarget(41, "", noArgsToRuntime(), "").invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType noArgsToRuntime() {
        return MethodType.methodType(Runtime.class);
    }
    
    private static long parsePeriod(final Object text) {
        try {
            return (long) linkTarget(42, "", objectToLong(), "").invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectToLong() {
        return MethodType.methodType(Long.TYPE, Object.class);
    }
    
    private static String findPeriodText(final Object props, final Object common, final Object monitoringperiod) {
        try {
            return (String) linkTarget(43, "", threeObjectsToString(), "").invokeExact(props, common, monitoringperiod);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static Long boxPeriod(final long mprvcPeriodLong) {
        try {
            return (Long) linkTarget(44, "", longToLong(), "").invokeExact(mprvcPeriodLong);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType longToLong() {
        return MethodType.methodType(Long.class, Long.TYPE);
    }
    
    /**
     * The period stays a primitive long as the fourth parameter. Boxing it would change the call
     * type away from objectsAndLongToVoid and fail invokeExact.
     */
    private static void schedule(final Object reportTimer, final Object monitorReportThread, final Object monitorReportThreadStart, final long reportPeriod) {
        try {
            linkTarget(45, "", objectsAndLongToVoid(), "").invokeExact(reportTimer, monitorReportThread, monitorReportThreadStart, reportPeriod);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectsAndLongToVoid() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class, Object.class, Long.TYPE);
    }
    
    private static String findStartText(final Object props, final Object emailwhen) {
        try {
            return (String) linkTarget(46, "", objectsToString(), "").invokeExact(props, emailwhen);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * main passes the parsed start date first and the current time second.
     */
    private static boolean isBefore(final Object tmpDate1, final Object date) {
        try {
            return (boolean) linkTarget(47, "", objectsToBoolean(), "").invokeExact(tmpDate1, date);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static Date parseDate(final Object sdf1, final Object monitorMinsString1) {
        try {
            return (Date) linkTarget(48, "", objectsToDate(), "").invokeExact(sdf1, monitorMinsString1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectsToDate() {
        return MethodType.methodType(Date.class, Object.class, Object.class);
    }
    
    private static long parsePeriodAlt(final Object monitorReportThreadPeriodicity1) {
        try {
            return (long) linkTarget(49, "", objectToLong(), "").invokeExact(monitorReportThreadPeriodicity1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findPeriodTextAlt(final Object props, final Object secondary, final Object emailperiod1) {
        try {
            return (String) linkTarget(50, "", threeObjectsToString(), "").invokeExact(props, secondary, emailperiod1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static Long boxPeriodAlt(final long monitorReportThreadPeriodicity2) {
        try {
            return (Long) linkTarget(51, "", longToLong(), "").invokeExact(monitorReportThreadPeriodicity2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void scheduleAlt(final Object externalTimer, final Object monitorReportThreadExternal, final Object exStart, final long monitorReportThreadPeriodicity2) {
        try {
            linkTarget(52, "", objectsAndLongToVoid(), "").invokeExact(externalTimer, monitorReportThreadExternal, exStart, monitorReportThreadPeriodicity2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * main passes System.out and a decoded text.
     */
    private static void printLine(final Object out, final Object text) {
        try {
            linkTarget(53, "", objectsToVoid(), "").invokeExact(out, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findPath(final Object properties, final Object key) {
        try {
            return (String) linkTarget(54, "", objectsToString(), "").invokeExact(properties, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static boolean fileExists(final Object dDrive) {
        try {
            return (boolean) linkTarget(55, "", objectToBoolean(), "").invokeExact(dDrive);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String toText(final Object prefix) {
        try {
            return (String) linkTarget(56, "", objectToString(), "").invokeExact(prefix);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StringBuilder appendSuffix(final Object prefix, final Object secondPart) {
        try {
            return (StringBuilder) linkTarget(57, "", objectsToStringBuilder(), "").invokeExact(prefix, secondPart);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StringBuilder appendPath(final Object prefix, final Object drive) {
        try {
            return (StringBuilder) linkTarget(58, "", objectsToStringBuilder(), "").invokeExact(prefix, drive);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String canonicalPath(final Object dDrive) {
        try {
            return (String) linkTarget(59, "", objectToString(), "").invokeExact(dDrive);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findPassword(final Object props, final Object section, final Object key) {
        try {
            return (String) linkTarget(60, "", threeObjectsToString(), "").invokeExact(props, section, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static char[] toCharArray(final Object passwordOfAccount) {
        try {
            return (char[]) linkTarget(61, "", objectToCharArray(), "").invokeExact(passwordOfAccount);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectToCharArray() {
        return MethodType.methodType(char[].class, Object.class);
    }
    
    private static char[] toCharsAlt(final Object text) {
        try {
            return (char[]) linkTarget(62, "", objectToCharArray(), "").invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findUserText(final Object props, final Object key, final Object defaultValue) {
        try {
            return (String) linkTarget(63, "", threeObjectsToString(), "").invokeExact(props, key, defaultValue);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String findServer(final Object props, final Object account) {
        try {
            return (String) linkTarget(64, "", objectsToString(), "").invokeExact(props, account);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * The retry test in connect uses three separate cause cells, 65, 68 and 71, and each is linked
     * on its own first use.
     */
    private static Throwable getCause(final Object e) {
        try {
            return (Throwable) linkTarget(65, "", objectToThrowable(), "").invokeExact(e);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectToThrowable() {
        return MethodType.methodType(Throwable.class, Object.class);
    }
    
    private static boolean matchesFirst(final Object expected, final Object message) {
        try {
            return (boolean) linkTarget(66, "", objectsToBoolean(), "").invokeExact(expected, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String getMessageFirst(final Object cause) {
        try {
            return (String) linkTarget(67, "", objectToString(), "").invokeExact(cause);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static Throwable getCauseFirst(final Object e) {
        try {
            return (Throwable) linkTarget(68, "", objectToThrowable(), "").invokeExact(e);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static boolean matchesSecond(final Object expected, final Object message) {
        try {
            return (boolean) linkTarget(69, "", objectsToBoolean(), "").invokeExact(expected, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String getMessageSecond(final Object cause) {
        try {
            return (String) linkTarget(70, "", objectToString(), "").invokeExact(cause);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static Throwable getCauseSecond(final Object e) {
        try {
            return (Throwable) linkTarget(71, "", objectToThrowable(), "").invokeExact(e);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * The int argument matches Integer.TYPE in intToVoid. connect passes 5 between retries.
     */
    private static void sleep(final int i) {
        try {
            linkTarget(72, "", intToVoid(), "").invokeExact(i);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType intToVoid() {
        return MethodType.methodType(Void.TYPE, Integer.TYPE);
    }

  /**
   * Holds the outcome of linking one cell: a value (the bootstrap handle in cell 1, a CallSite
   * elsewhere) or the LinkageError that linking raised. Both fields are final, so a stored outcome
   * never changes.
   */
  private static final class Linkage {
      /**
       * 73 slots cover cells 0 to 72, and 72 is the highest number used, by sleep.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(73);

      final Object value;

      final LinkageError error;

      Linkage(Object value, LinkageError error) {
          this.value = value;
          this.error = error;
      }

      /**
       * compareAndSet from null makes the first stored outcome win. A caller that loses the race
       * gets the winner's outcome back from get, not its own.
       */
      static Linkage keep(int slot, Object value, LinkageError error) {
          cells.compareAndSet(slot, null, new Linkage(value, error));
          return cells.get(slot);
      }

      /**
       * A cached error is thrown again on each call, so a cell that failed to link fails the same
       * way every time.
       */
      Object get() {
          if (error != null) {
              throw error;
          }

          return value;
      }

      /**
       * Runs the bootstrap with lookup, name, type and data, and requires a CallSite whose target
       * type equals arguments[2], the requested type. Errors pass through unchanged. Other
       * throwables, including the ClassCastException and WrongMethodTypeException raised here, are
       * wrapped in BootstrapMethodError, which linkTarget then caches.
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
              throw error;
          } catch (Throwable thrown) {
              throw new BootstrapMethodError(thrown);
          }
      }

      /**
       * Requires a bootstrap with at least two parameters whose first is a Lookup. It then passes
       * the bootstrap's result through an identity handle for the class in arguments[2], so a
       * mismatching result fails and is wrapped in BootstrapMethodError.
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
       * Maps a reflective exception to a LinkageError, reusing its cause when that is already one.
       * Otherwise the type picks the error: IllegalAccessException gives IllegalAccessError,
       * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
       * NoSuchFieldError, and anything else gives IncompatibleClassChangeError. A
       * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
       * exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
          if (thrown.getCause() instanceof LinkageError) {
              return (LinkageError) thrown.getCause();
          }

          LinkageError adapted = new IncompatibleClassChangeError(thrown.getMessage());
          if (thrown instanceof IllegalAccessException) {
              adapted = new IllegalAccessError(thrown.getMessage());
          }
          if (thrown instanceof NoSuchMethodException) {
              adapted = new NoSuchMethodError(thrown.getMessage());
          }
          if (thrown instanceof NoSuchFieldException) {
              adapted = new NoSuchFieldError(thrown.getMessage());
          }

          adapted.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
          return adapted;
      }

      /**
       * The unchecked cast to T is erased, so any Throwable leaves unchanged without a throws
       * clause. The RuntimeException return type only lets callers write throw
       * Linkage.pass(thrown).
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
          throw (T) thrown;
      }
  }

}
