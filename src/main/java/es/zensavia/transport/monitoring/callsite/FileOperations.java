/*
 * Implements three file commands, write, restore and read, over a list of arguments whose third
 * element names a file relative to settings.baseDir. Each command checks the argument count, logs
 * a usage message when the count is wrong, and otherwise returns a formatted report. Every path
 * goes through resolveFile, which rejects any path that normalizes outside the base directory.
 * Most formatting, logging, builder and File steps go through private static accessors. Each
 * accessor links a call site through bootstrap on first use and caches either the site or its
 * linkage error in a shared 37-slot atomic array. Later calls reuse the cached site, or rethrow
 * the cached error.
 */
package es.zensavia.transport.monitoring.callsite;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

/**
 * Final subclass of BackupFileHandler that supplies the three command bodies; unquote,
 * backupAndWrite and restoreBackup are inherited from that superclass.
 */
final class FileOperations extends BackupFileHandler {
  /**
   * A second reference to the settings also given to super; resolveFile reads baseDir from it, and
   * the usage paths pass it to the parser-text accessors.
   */
  private FileCommandSettings settings;

  /**
   * Private, so code outside this class must construct instances through the byte overload.
   */
  private FileOperations(FileCommandSettings settings) {
    super(settings);
    this.settings = settings;
  }

  @Override
  protected final String writeFile(List arguments) throws IOException {
    // On the usage path result keeps its initial value and is returned unchanged, so a wrong
    // argument count never throws from here.
    String result = "";
    // Elements 0 and 1 are read and cast before the size check because the usage message needs
    // them. The list must therefore hold at least two Strings even when its count is wrong.
    String firstArgument = (String) arguments.get(0);
    String secondArgument = (String) arguments.get(1);
    // Exactly four elements are needed: the two leading ones, the file base and the content. Any
    // other count only logs usage and writes nothing.
    if (arguments.size() != 4) {
      // The usage message is formatted from a StringTable format with the two leading elements and
      // the parser text derived from settings.
      String message = writeUsageText(StringTable.lookup(""),
          new Object[]{firstArgument, secondArgument, writeParserText(settings)});
      // The message goes to the logger that writeLogger returns; no file is touched on this path.
      writeLogMessage(writeLogger(), message);
    } else {
      String base = (String) arguments.get(2);
      String content = (String) arguments.get(3);
      // A fresh builder receives the base first and then a StringTable value, and is turned into
      // text. The result is still relative; it is joined to baseDir only inside resolveFile.
      String path = writePathText(writePathAppendSuffix(writePathAppendBase(new StringBuilder(), base),
          StringTable.lookup("")));
      // The content is unquoted before it is written, and the same unquoted text appears in the
      // report.
      String text = unquote(content);
      // resolveFile runs first, so a path escaping the base directory throws
      // IllegalArgumentException before any backup or write takes place.
      File file = backupAndWrite(resolveFile(path), text);
      // A new builder gets the prior result value and then the report. The report format receives
      // the relative path, the text form of the File returned by backupAndWrite, and the written
      // text.
      result = writeResultText(writeResultAppendReport(writeResultAppendPrevious(new StringBuilder(), result),
          writeReportText(StringTable.lookup(""),
          new Object[]{path, writeFileText(file), text})));
    }
    return result;
  }

  @Override
  protected final String restoreFile(List arguments) throws IOException {
    String result = "";
    String firstArgument = (String) arguments.get(0);
    String secondArgument = (String) arguments.get(1);
    // Exactly three elements are needed: the two leading ones and the file base; restore takes no
    // content.
    if (arguments.size() != 3) {
      String message = restoreUsageText(StringTable.lookup(""),
          new Object[]{firstArgument, secondArgument, restoreParserText(settings)});
      restoreLogMessage(restoreLogger(), message);
    } else {
      String base = (String) arguments.get(2);
      String path = restorePathText(restorePathAppendSuffix(restorePathAppendBase(new StringBuilder(), base),
          StringTable.lookup("")));
      // The path is resolved and checked before restoreBackup, so an escaping path fails before
      // any restore work.
      File file = resolveFile(path);
      // restoreBackup gets both the resolved File and the relative path; the File it returns is
      // what the report describes.
      File restored = restoreBackup(file, path);
      // The read comes after restoreBackup, so the reported content is the file's state after the
      // restore. The charset name comes from StringTable, and FileUtils throws IOException if the
      // file is missing or unreadable.
      String content = FileUtils.readFileToString(file, StringTable.lookup(""));
      // Same report shape as writeFile: prior result first, then the path, the restored File's
      // text and the content just read.
      result = restoreResultText(restoreResultAppendReport(restoreResultAppendPrevious(new StringBuilder(), result),
          restoreReportText(StringTable.lookup(""),
          new Object[]{path, restoreFileText(restored), content})));
    }
    return result;
  }

  @Override
  protected final String readFile(List arguments) throws IOException {
    String result = "";
    String firstArgument = (String) arguments.get(0);
    String secondArgument = (String) arguments.get(1);
    // Same three-element rule as restore, but the format, suffix, charset and report strings here
    // come from Messages rather than StringTable.
    if (arguments.size() != 3) {
      String message = readUsageText(Messages.lookup(""),
          new Object[]{firstArgument, secondArgument, readParserText(settings)});
      readLogMessage(readLogger(), message);
    } else {
      String base = (String) arguments.get(2);
      String path = readPathText(readPathAppendSuffix(readPathAppendBase(new StringBuilder(), base),
          Messages.lookup("")));
      // Resolving before reading means a path outside the base directory throws instead of reading
      // anything.
      File file = resolveFile(path);
      // The whole file is read into memory with the Messages-supplied charset name.
      String content = FileUtils.readFileToString(file, Messages.lookup(""));
      // The report holds only the path and the content; read adds no File text, unlike write and
      // restore.
      result = readResultText(readResultAppendReport(readResultAppendPrevious(new StringBuilder(), result),
          readReportText(Messages.lookup(""),
          new Object[]{path, content})));
    }
    return result;
  }

  /**
   * Builds the candidate File from settings.baseDir and s through childFile, and accepts it only
   * if its absolute, normalized path lies under the base, which is computed the same way.
   * Path.startsWith compares whole name elements, so a base /srv/files admits /srv/files/a.txt but
   * not /srv/files2/a.txt. A candidate /srv/files/../etc/x normalizes to /srv/etc/x and is
   * rejected. The File returned is the unnormalized one.
   */
  public final File resolveFile(String s) {
    File file = childFile(settings.baseDir, s);
    // Both sides are made absolute and normalized before the comparison, so dot-dot segments in s
    // are resolved away before the check; comparing raw paths would not catch them.
    Path base = childFile(settings.baseDir, "").toPath().toAbsolutePath().normalize();
    if (!file.toPath().toAbsolutePath().normalize().startsWith(base)) {
      // The exception message is the raw relative path as given.
      throw new IllegalArgumentException(s);
    }
    return file;
  }

  /**
   * The byte parameter only selects this overload. It delegates to the private constructor and is
   * the only constructor reachable from outside this class.
   */
  FileOperations(FileCommandSettings settings, byte ignored) {
    this(settings);
  }

  // Decodes the call target from the encoded data and links it as a constant call site.
  private static Object bootstrap(Object lookupObject, Object keyObject, Object typeObject, Object dataObject) {
    char[] unusedChars = (char[]) null;
    int unusedFirst = 0;
    int unusedSecond = 0;
    Object unusedObject = null;
    // attempt becomes 2 at the top of the try, so the body runs once. If anything inside throws,
    // continue re-tests the condition, the loop ends, and a BootstrapMethodError is thrown without
    // the caught cause.
    int attempt = 0;
    Exception lastError = null;
    while (attempt == 0) {
      MethodHandle target;
      try {
        attempt = 2;
        // Four 32-bit state words start at zero on every link and drive the keystream; they are
        // mixed with four key words taken from the key argument.
        int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
        int[] keys = new int[4];
        char[] keyChars;
        int keyAttempt = 0;
        Exception keyError = null;
        // The key is first tried as a char[]. If that cast throws, keyAttempt is already 2, so the
        // next pass takes it as a String. Either form must hold at least eight chars.
        while (true) {
          if (keyAttempt == 0) {
            try {
              keyAttempt = 2;
              keyChars = (char[]) keyObject;
              break;
            } catch (Exception e) {
              keyError = e;
            }
          } else {
            keyChars = ((String) keyObject).toCharArray();
            break;
          }
        }
        // Chars are packed in pairs, with the odd-indexed char in the high half; for example,
        // chars 0x0001 at 0 and 0x0002 at 1 give 0x00020001.
        keys[0] = (keyChars[1] << 16) | keyChars[0];
        keys[1] = (keyChars[3] << 16) | keyChars[2];
        keys[2] = (keyChars[5] << 16) | keyChars[4];
        keys[3] = (keyChars[7] << 16) | keyChars[6];
        char[] dataChars;
        int dataAttempt = 0;
        Exception dataError = null;
        // The data argument is accepted the same way. A char[] is transformed in place, so the
        // caller's array is changed; a String yields a fresh copy.
        while (true) {
          if (dataAttempt == 0) {
            try {
              dataAttempt = 2;
              dataChars = (char[]) dataObject;
              break;
            } catch (Exception e) {
              dataError = e;
            }
          } else {
            dataChars = ((String) dataObject).toCharArray();
            break;
          }
        }
        int length = dataChars.length;
        // At every eighth position, starting at 0, 48 mixing rounds advance the states. State
        // carries over between blocks, so positions must be processed strictly in order from 0.
        for (int index = 0; index < length; index++) {
          if (index % 8 == 0) {
            for (int round = 0; round <= 47; round++) {
              // Each round adds a shifted-and-xored mix of the partner word plus key word round %
              // 4 plus the round number. Int overflow wraps, and >> is arithmetic, so sign bits
              // spread into the high half.
              state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keys[round % 4] + round);
              state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keys[round % 4] + round);
              state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keys[round % 4] + round);
              state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keys[round % 4] + round);
            }
          }
          // The position within the block picks the mask. Positions 0 and 4 use the high 16 bits
          // of state0, 1 and 5 the low 16 bits of state1 (the char cast keeps them), 2 and 6 the
          // high half of state2, and 3 and 7 the low half of state3. Each pair of positions is
          // xored with the same mask.
          switch (index % 8) {
            case 0:
              dataChars[index] = (char) (state0 >> 16 ^ dataChars[index]);
              break;
            case 1:
              dataChars[index] = (char) (state1 ^ dataChars[index]);
              break;
            case 2:
              dataChars[index] = (char) (state2 >> 16 ^ dataChars[index]);
              break;
            case 3:
              dataChars[index] = (char) (state3 ^ dataChars[index]);
              break;
            case 4:
              dataChars[index] = (char) (state0 >> 16 ^ dataChars[index]);
              break;
            case 5:
              dataChars[index] = (char) (state1 ^ dataChars[index]);
              break;
            case 6:
              dataChars[index] = (char) (state2 >> 16 ^ dataChars[index]);
              break;
            case 7:
              dataChars[index] = (char) (state3 ^ dataChars[index]);
              break;
          }
        }
        // After the transform, char 0 selects the lookup kind, char 1 holds the length of the
        // owner class name, and the name starts at index 2.
        Class<?> owner = Class.forName(new String(dataChars, 2, dataChars[1]));
        // Exactly one char value selects findStatic; every other value falls to findVirtual, so
        // only these two lookup kinds exist.
        switch (dataChars[0]) {
          case '\u00b8':
            // The method name length sits just after the class name and the name follows it; the
            // descriptor runs to the end. If char 1 is 5, the class occupies 2 to 6, char 7 holds
            // a name length of 3, the name occupies 8 to 10, and the descriptor starts at 11. The
            // descriptor is resolved with this class's loader.
            target = ((MethodHandles.Lookup) lookupObject).findStatic(owner, new String(dataChars, (dataChars[1] + 3), dataChars[(dataChars[1] + 2)]), MethodType.fromMethodDescriptorString(new String(dataChars, ((dataChars[1] + dataChars[(dataChars[1] + 2)]) + 3), dataChars.length - ((dataChars[1] + dataChars[(dataChars[1] + 2)]) + 3)), FileOperations.class.getClassLoader()));
            break;
          default:
            target = ((MethodHandles.Lookup) lookupObject).findVirtual(owner, new String(dataChars, (dataChars[1] + 3), dataChars[(dataChars[1] + 2)]), MethodType.fromMethodDescriptorString(new String(dataChars, ((dataChars[1] + dataChars[(dataChars[1] + 2)]) + 3), dataChars.length - ((dataChars[1] + dataChars[(dataChars[1] + 2)]) + 3)), FileOperations.class.getClassLoader()));
            break;
        }
        MethodHandle found = target;
        // asType converts the found handle to the call-site type the caller requested. An
        // impossible conversion throws, which is caught and ends in BootstrapMethodError.
        MethodHandle adapted = found.asType((MethodType) typeObject);
        target = adapted;
      } catch (Exception e) {
        lastError = e;
        continue;
      }
      // A ConstantCallSite cannot be retargeted, so each slot stays bound to one target for the
      // life of the class.
      return new ConstantCallSite(target);
    }
    throw new BootstrapMethodError();
  }

  /**
   * Slot 0. On first call, a site of type (Object, Object[]) to String is linked through bootstrap
   * and stored with keep. If linking throws a LinkageError, that error is stored instead, so every
   * later call rethrows it without retrying. invokeExact needs the exact static type, hence the
   * Object and Object[] parameters and the String cast.
   */
  private static String writeUsageText(Object format, Object[] values) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    // Two threads may both see null and both link; the compareAndSet in keep stores only the first
    // entry, and both threads then use that stored entry.
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(0,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textWithArgumentsType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(0, null, error);
      }
    }
    try {
      // Anything the target throws, checked or not, leaves through pass unwrapped, so a checked
      // exception reaches the caller even though this method declares none.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, values);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 1 holds the handle to this class's static bootstrap-shaped method that every other slot
   * uses. A ReflectiveOperationException is turned into a LinkageError by failure so it can be
   * cached like the others.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(FileOperations.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    // Four Object parameters returning Object match bootstrap's declared signature exactly, as
    // findStatic requires.
    Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType textWithArgumentsType() {
    // The format-with-arguments shape, shared by slots 0, 11, 13, 23, 25 and 35.
    Class<?>[] parameters = {Object.class, Object[].class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Slot 2: takes one Object and returns String; writeFile passes the settings.
   */
  private static String writeParserText(Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(2,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodType textType() {
    // The single Object to String shape, shared by slots 2, 5, 8, 12, 14, 17, 20, 24, 26, 29 and
    // 32.
    Class<?>[] parameters = {Object.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Slot 3: the target returns void, so invokeExact is used as a bare statement. Assigning or
   * casting its result would change the call type and fail the exact match.
   */
  private static void writeLogMessage(Object logger, Object message) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(3,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairActionType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(3, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(logger, message);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodType pairActionType() {
    // The two-argument void shape, shared by slots 3, 15 and 27.
    Class<?>[] parameters = {Object.class, Object.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Slot 4: takes no arguments and returns the Logger that writeFile hands to writeLogMessage.
   */
  private static Logger writeLogger() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(4,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(4, null, error);
      }
    }
    try {
      return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodType loggerType() {
    // The empty parameter list returning Logger, shared by slots 4, 16 and 28.
    Class<?>[] parameters = {};
    return MethodType.methodType(Logger.class, parameters);
  }

  /**
   * Slot 5 turns the finished path builder into the String passed to resolveFile.
   */
  private static String writePathText(Object builder) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(5,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 6 receives the builder returned by slot 7, so the suffix lands after the base.
   */
  private static StringBuilder writePathAppendSuffix(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(6,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(6, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodType builderType() {
    // The builder-plus-value shape returning StringBuilder, shared by twelve slots: 6, 7, 9, 10,
    // 18, 19, 21, 22, 30, 31, 33 and 34.
    Class<?>[] parameters = {Object.class, Object.class};
    return MethodType.methodType(StringBuilder.class, parameters);
  }

  /**
   * Slot 7 is the innermost call in writeFile's path chain, applied to the fresh builder with the
   * base argument.
   */
  private static StringBuilder writePathAppendBase(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(7,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(7, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 8 turns the result builder into writeFile's return value.
   */
  private static String writeResultText(Object builder) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(8,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 9 receives the builder returned by slot 10, so the prior result precedes the report.
   */
  private static StringBuilder writeResultAppendReport(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(9,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(9, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 10 is the first step on the fresh result builder and takes the prior result value.
   */
  private static StringBuilder writeResultAppendPrevious(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(10,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(10, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 11 formats the write report from its format and the three-element array of path, File
   * text and content.
   */
  private static String writeReportText(Object format, Object[] values) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(11,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textWithArgumentsType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, values);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 12 renders the File returned by backupAndWrite for the report.
   */
  private static String writeFileText(Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(12,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(12, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 13 formats the restore usage message with the same argument layout as slot 0.
   */
  private static String restoreUsageText(Object format, Object[] values) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(13,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textWithArgumentsType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(13, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, values);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 14 gives the parser text for the restore usage message from the settings.
   */
  private static String restoreParserText(Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(14,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 15 is a void logging call, like slot 3, for restore's usage message.
   */
  private static void restoreLogMessage(Object logger, Object message) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(15,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairActionType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(15, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(logger, message);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 16 supplies the logger used on restore's usage path.
   */
  private static Logger restoreLogger() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(16,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(16, null, error);
      }
    }
    try {
      return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 17 turns the restore path builder into the String given to resolveFile and restoreBackup.
   */
  private static String restorePathText(Object builder) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(17,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(17, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 18 appends restore's StringTable value after the base placed by slot 19.
   */
  private static StringBuilder restorePathAppendSuffix(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(18,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(18, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 19 takes the fresh builder and restore's base argument first.
   */
  private static StringBuilder restorePathAppendBase(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(19,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(19, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 20 turns the restore result builder into the returned String.
   */
  private static String restoreResultText(Object builder) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(20,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(20, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 21 appends the restore report after the prior result added by slot 22.
   */
  private static StringBuilder restoreResultAppendReport(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(21,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(21, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 22 adds the prior result value to the fresh restore result builder.
   */
  private static StringBuilder restoreResultAppendPrevious(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(22,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(22, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 23 formats the restore report from path, restored File text and content.
   */
  private static String restoreReportText(Object format, Object[] values) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(23,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textWithArgumentsType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(23, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, values);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 24 renders the File returned by restoreBackup.
   */
  private static String restoreFileText(Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(24,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(24, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 25 formats the read usage message, whose format comes from Messages.
   */
  private static String readUsageText(Object format, Object[] values) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(25,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textWithArgumentsType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(25, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, values);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 26 gives the parser text for the read usage message.
   */
  private static String readParserText(Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(26,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(26, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 27 is the void logging call for read's usage path.
   */
  private static void readLogMessage(Object logger, Object message) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(27,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairActionType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(27, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(logger, message);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 28 supplies the logger for read's usage path.
   */
  private static Logger readLogger() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(28,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(28, null, error);
      }
    }
    try {
      return (Logger) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 29 turns the read path builder into the String passed to resolveFile.
   */
  private static String readPathText(Object builder) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(29,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(29, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 30 appends the Messages value after the base placed by slot 31.
   */
  private static StringBuilder readPathAppendSuffix(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(30,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(30, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 31 takes the fresh builder and the read base argument first.
   */
  private static StringBuilder readPathAppendBase(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(31,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(31, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 32 turns the read result builder into readFile's return value.
   */
  private static String readResultText(Object builder) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(32,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(32, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 33 appends the read report after the prior result added by slot 34.
   */
  private static StringBuilder readResultAppendReport(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(33,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(33, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 34 adds the prior result value to the fresh read result builder.
   */
  private static StringBuilder readResultAppendPrevious(Object builder, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(34,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(34, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 35 formats the read report from the path and the content.
   */
  private static String readReportText(Object format, Object[] values) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(35,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textWithArgumentsType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(35, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, values);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Slot 36, the last slot: builds a File from a parent and a child. resolveFile calls it twice,
   * once for the candidate and once for the base.
   */
  private static File childFile(Object parent, Object child) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(36,
            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(36, null, error);
      }
    }
    try {
      return (File) ((CallSite) linked.get()).getTarget().invokeExact(parent, child);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodType fileType() {
    // Used only by slot 36.
    Class<?>[] parameters = {Object.class, Object.class};
    return MethodType.methodType(File.class, parameters);
  }

  // Holds each lazily linked call site, or the error raised while linking it.
  private static final class CallSiteLinkage {
    /**
     * The linked CallSite, or for slot 1 the bootstrap MethodHandle; null when error is set.
     */
    final Object value;

    /**
     * Non-null means linking failed; get rethrows this same instance on every call.
     */
    final LinkageError error;

    CallSiteLinkage(Object obj, LinkageError linkageError) {
      value = obj;
      error = linkageError;
    }

    /**
     * compareAndSet installs the entry only if the slot is still null, and the return value is
     * whatever the slot then holds. A concurrent thread's entry, success or failure, can therefore
     * win over the one built here.
     */
    static CallSiteLinkage keep(int i, Object obj, LinkageError linkageError) {
      CallSiteLinkage.cells.compareAndSet(i, null, new CallSiteLinkage(obj, linkageError));
      return cells.get(i);
    }

    /**
     * A stored failure takes precedence, so a failed slot never yields a value.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * o carries the lookup, name, requested type and data, in that order, and is passed whole to
     * the bootstrap handle. The result must be a CallSite whose target type equals o[2] exactly;
     * otherwise ClassCastException or WrongMethodTypeException is raised. Errors pass through as
     * they are, and other throwables are wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle methodHandle, Object... o) {
      try {
        Object object = methodHandle.invokeWithArguments(o);
        if (!(object instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) object).getTarget().type().equals(o[2])) {
          throw new WrongMethodTypeException();
        }
        return object;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Requires a handle with at least two parameters whose first is Lookup. Its result goes
     * through an identity handle for the class in o[2], which casts it to that class.
     */
    static Object constant(MethodHandle methodHandle, Object... o) {
      try {
        if (methodHandle.type().parameterCount() < 2
            || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class) o[2]).invoke(methodHandle.invokeWithArguments(o));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Maps a reflective failure to a cacheable LinkageError. A cause that is already a
     * LinkageError is returned as it is.
     */
    static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
      if (reflectiveOperationException.getCause() instanceof LinkageError) {
        return (LinkageError) reflectiveOperationException.getCause();
      }
      // IncompatibleClassChangeError is the fallback; the checks below replace it with the
      // matching error for illegal access, a missing method or a missing field.
      LinkageError linkageError =
          new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
      if (reflectiveOperationException instanceof IllegalAccessException) {
        linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
      }
      if (reflectiveOperationException instanceof NoSuchMethodException) {
        linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
      }
      if (reflectiveOperationException instanceof NoSuchFieldException) {
        linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
      }
      // The new error's cause is the original cause when there is one, otherwise the reflective
      // exception itself.
      linkageError.initCause(
          (reflectiveOperationException.getCause() == null)
              ? reflectiveOperationException
              : reflectiveOperationException.getCause());
      return linkageError;
    }

    /**
     * The unchecked cast to T lets any Throwable be rethrown without wrapping. The
     * RuntimeException return type lets callers write throw pass(...) so the compiler sees the
     * branch end, though the method never returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }

    /**
     * Thirty-seven slots, indices 0 to 36, each owned by exactly one accessor in this class; a
     * slot is written at most once.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(37);
  }
}
