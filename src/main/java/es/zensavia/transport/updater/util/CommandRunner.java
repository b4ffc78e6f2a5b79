/*
 * Runs an external command as a child process, waits up to a time-out and logs its exit code, its
 * standard output and, on a non-zero exit, its error output. The process and stream operations
 * that run needs are reached through small wrappers. On first use, each wrapper asks bootstrap to
 * turn a keyed, encoded descriptor into a method handle, wraps it in a call site and caches it in
 * one of the eight Linkage cells. Later calls reuse the cached site, and a linking failure is
 * cached too and rethrown on every call. Checked exceptions leave run unchanged through rethrow
 * and Linkage.pass.
 */
package es.zensavia.transport.updater.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Run commands
 */
public class CommandRunner {

  private static final Logger LOG = LoggerFactory.getLogger(CommandRunner.class);

  /**
   * Run command and controlling result
   *
   * @param cmd command and its arguments
   * @param timeOutSeconds maximum time to wait for the command
   *
   * @return the value returned by an operating system process
   */
  private static int run(List cmd, int timeOutSeconds) {
    // Every throwable, including the IOException for a time-out and any failure from get(), is
    // caught below and rethrown unchanged, so callers can receive checked exceptions that run does
    // not declare.
    try {
      // Encoding used to read the process output; Linux uses its own
      String enc = a$a.I("");
      if (SystemUtils.IS_OS_LINUX) {
        enc = a$a.I("");
      }
      final ProcessBuilder pb = new ProcessBuilder(cmd);
      // Stays -1 when the wait is interrupted, so -1 is what the method returns in that case.
      int result = -1;
      // start uses linkage cell 0; each wrapper below has its own fixed cell.
      final Process p = start(pb);
      // Output is read while the command runs, so a full pipe cannot hold it until the time-out
      final String encoding = enc;
      // Each task reads its whole stream on its own thread; calling get() on a task later waits
      // until that read has finished.
      final FutureTask<String> output = new FutureTask<>(() -> IOUtils.toString(getInputStream(p), encoding));
      final FutureTask<String> errors = new FutureTask<>(() -> IOUtils.toString(getErrorStream(p), encoding));
      final Thread outputReader = new Thread(output);
      final Thread errorsReader = new Thread(errors);
      // a command still running after the time-out does not hold the VM through its readers
      outputReader.setDaemon(true);
      errorsReader.setDaemon(true);
      outputReader.start();
      errorsReader.start();

      try {
        // A true result means the process ended within timeOutSeconds; false leads to the time-out
        // branch.
        if (waitFor(p, timeOutSeconds, TimeUnit.SECONDS)) {
          result = exitValue(p);
          LOG.debug(a$a.I(""), StringUtils.join(cmd, a$a.I("")), boxExitCode(result));
          // get() blocks until standard output has been read to its end, so the whole output is
          // logged at once.
          LOG.info(a$a.I(""), output.get());
          if (result != 0) {
            // The error text is fetched and logged only for a non-zero exit code; after a zero
            // exit it is read but never logged.
            LOG.error(a$a.I(""), errors.get());
          }
        } else {
          LOG.error(a$a.I(""), StringUtils.join(cmd, a$a.I("")), boxTimeout(timeOutSeconds));
          // This reaches the outer catch and is rethrown from there, so nothing is returned on a
          // time-out.
          throw new IOException(a$a.I(""));
        }

      } catch (InterruptedException e) {
        // The interrupt is logged but not raised again, so the method falls through and returns
        // -1.
        LOG.error(a$a.I(""), e);
      }

      return result;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Run command and controlling result
   *
   * @param cmd command and its arguments
   *
   * @return the value returned by an operating system process
   */
  public static int run(List cmd) {
    // Applies a fixed time-out of 15 seconds.
    return run(cmd, 15);
  }

  /**
   * Bootstrap called through Linkage.site. It decodes encoded with the first eight characters of
   * key, resolves the described method in lookup and returns a ConstantCallSite adapted to type.
   * Any exception ends in BootstrapMethodError, including one from a key shorter than eight
   * characters or from an unknown class or member.
   */
  private static Object bootstrap(MethodHandles.Lookup lookup, String key, MethodType type, String encoded) {
    int unusedIndex = 0;
    Object unusedValue = null;
    byte state = 0;
    Exception failure = null;

    // state is set to 2 before any work, so the inner loop runs only once: it either returns or
    // records the exception and falls out to the throw.
    while (true) {
      while (state == 0) {
        try {
          MethodHandle handle;
          state = 2;
          int mixA = 0;
          int mixB = 0;
          int mixC = 0;
          int mixD = 0;
          int[] keyWords = new int[4];
          char[] keyChars = key.toCharArray();
          // Each key word packs two characters, with the higher-indexed one in the upper 16 bits;
          // for example 'a' at index 0 and 'b' at index 1 give 0x00620061.
          keyWords[0] = keyChars[1] << 16 | keyChars[0];
          keyWords[1] = keyChars[3] << 16 | keyChars[2];
          keyWords[2] = keyChars[5] << 16 | keyChars[4];
          keyWords[3] = keyChars[7] << 16 | keyChars[6];
          byte blockSize = 8;
          char[] chars = encoded.toCharArray();
          int length = chars.length;

          // Decodes the descriptor: kind, owner class, member name and signature
          for (int i = 0; i < length; ++i) {
            // At the start of every eight-character block, the four mix words are stirred for
            // rounds 0 to 47, continuing from their previous values, so each block is combined
            // with fresh values.
            if (i % blockSize == 0) {
              int round = 0;

              while (round <= 47) {
                mixB += mixA + ((mixA << 6 ^ mixA >> 8) + keyWords[round % 4] + round);
                mixA += mixB + ((mixB << 6 ^ mixB >> 8) + keyWords[round % 4] + round);
                mixD += mixC + ((mixC << 6 ^ mixC >> 8) + keyWords[round % 4] + round);
                mixC += mixD + ((mixD << 6 ^ mixD >> 8) + keyWords[round % 4] + round);
                ++round;
              }
            }

            // Positions 0 and 4 use the upper half of mixA, and 2 and 6 the upper half of mixC.
            // Positions 1 and 5 use the low 16 bits of mixB, and 3 and 7 the low bits of mixD,
            // because the char cast drops the rest.
            switch (i % blockSize) {
              case 0: {
                chars[i] = (char) (mixA >> 16 ^ chars[i]);
                break;
              }
              case 1: {
                chars[i] = (char) (mixB ^ chars[i]);
                break;
              }
              case 2: {
                chars[i] = (char) (mixC >> 16 ^ chars[i]);
                break;
              }
              case 3: {
                chars[i] = (char) (mixD ^ chars[i]);
                break;
              }
              case 4: {
                chars[i] = (char) (mixA >> 16 ^ chars[i]);
                break;
              }
              case 5: {
                chars[i] = (char) (mixB ^ chars[i]);
                break;
              }
              case 6: {
                chars[i] = (char) (mixC >> 16 ^ chars[i]);
                break;
              }
              case 7: {
                chars[i] = (char) (mixD ^ chars[i]);
                break;
              }
            }
          }

          // In the decoded layout, chars[0] selects the lookup kind and chars[1] is the owner name
          // length n, followed by the class name. chars[n+2] holds the member name length m,
          // followed by the name, and the rest is the descriptor. For n = 3 and m = 2, the name
          // starts at index 6 and the descriptor at index 8.
          Class owner = Class.forName(new String(chars, 2, chars[1]));
          switch (chars[0]) {
            // A leading value of 184 resolves a static method; any other value resolves a virtual
            // one, whose handle takes the receiver as its first argument.
            case 184: {
              handle = lookup.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), CommandRunner.class.getClassLoader()));
              break;
            }
            default: {
              handle = lookup.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), CommandRunner.class.getClassLoader()));
            }
          }

          MethodHandle target = handle;
          // asType adapts the resolved handle to the caller's type, such as an Object receiver,
          // and throws WrongMethodTypeException, caught below, when no conversion exists.
          target = target.asType(type);
          return new ConstantCallSite(target);
        } catch (Exception e) {
          failure = e;
        }
      }

      Exception lastFailure = failure;
      throw new BootstrapMethodError();
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is erased and T is inferred as RuntimeException at the call site, so any throwable
    // leaves unchanged, checked ones included. The return type only lets callers write throw
    // rethrow(...).
    throw (T) thrown;
  }

  private static Process start(Object builder) {
    // Cell 0 stays empty until the first call; concurrent first calls may each link, but keep
    // stores only the first result.
    Linkage linked = (Linkage) Linkage.cells.get(0);
    if (linked == null) {
      try {
        // site also checks that the returned CallSite's target type equals startType().
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", startType(), ""), null);
      } catch (LinkageError error) {
        // The error is stored, so every later call rethrows it without retrying.
        linked = Linkage.keep(0, null, error);
      }
    }

    try {
      // invokeExact needs the exact (Object)Process shape, which the call site has because the
      // bootstrap adapted its target to the requested type.
      return (Process) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 caches the handle of the bootstrap method itself, which all the wrappers share.
    Linkage linked = (Linkage) Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Looks up a static method of this class with the bootstrapType signature.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CommandRunner.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures are converted to the matching LinkageError before being cached.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }

    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType startType() {
    Class[] parameters = new Class[]{Object.class};
    return MethodType.methodType(Process.class, parameters);
  }

  /**
   * Follows the same pattern as start, with cell 2 and a call site of type (Object, long,
   * Object)boolean.
   */
  private static boolean waitFor(Object process, long timeout, Object unit) throws InterruptedException {
    Linkage linked = (Linkage) Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", waitForType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(process, timeout, unit);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType waitForType() {
    Class[] parameters = new Class[]{Object.class, Long.TYPE, Object.class};
    return MethodType.methodType(Boolean.TYPE, parameters);
  }

  /**
   * boxTimeout and boxExitCode share intBoxType but keep separate cells, 3 and 5, so each links
   * its own call site.
   */
  private static Integer boxTimeout(int value) {
    Linkage linked = (Linkage) Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intBoxType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }

    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType intBoxType() {
    Class[] parameters = new Class[]{Integer.TYPE};
    return MethodType.methodType(Integer.class, parameters);
  }

  /**
   * Uses cell 4, with a call site of type (Object)int.
   */
  private static int exitValue(Object process) {
    Linkage linked = (Linkage) Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exitValueType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }

    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(process);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType exitValueType() {
    Class[] parameters = new Class[]{Object.class};
    return MethodType.methodType(Integer.TYPE, parameters);
  }

  private static Integer boxExitCode(int value) {
    Linkage linked = (Linkage) Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intBoxType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }

    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * getInputStream and getErrorStream use cells 6 and 7 and the same streamType. They first run on
   * the two reader threads, so their first linking can race, and keep settles that race.
   */
  private static InputStream getInputStream(Object process) {
    Linkage linked = (Linkage) Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }

    try {
      return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(process);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType streamType() {
    Class[] parameters = new Class[]{Object.class};
    return MethodType.methodType(InputStream.class, parameters);
  }

  private static InputStream getErrorStream(Object process) {
    Linkage linked = (Linkage) Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }

    try {
      return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(process);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static final class Linkage {

    /**
     * Holds one slot per linked call site or handle, indices 0 to 7; a slot changes only once,
     * from null to its first Linkage.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(8);
    /**
     * Holds either a linked value or the error from linking, never used both ways: get() returns
     * the value or throws the error.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet leaves an existing entry in place, so a thread that loses the race returns
      // the winner's entry.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return (Linkage) cells.get(cell);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // The arguments are the lookup, a name, the expected MethodType and the encoded
        // descriptor, handed to the bootstrap in that order.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        } else {
          return made;
        }
      } catch (Error error) {
        // Errors such as BootstrapMethodError pass through unchanged; any other throwable is
        // wrapped.
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Rejects a bootstrap that takes fewer than two parameters or whose first parameter is not
        // a Lookup.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // Passing the result through identity for the class in arguments[2] casts it to that
        // class; a mismatch throws ClassCastException, which is wrapped below.
        return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned as is; otherwise the exception type picks the error, with
      // IncompatibleClassChangeError as the fallback.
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

        // The new error's cause is the original cause when there is one, otherwise the exception
        // itself.
        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return error;
      }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // Works like CommandRunner.rethrow. Every wrapper uses it so that a checked exception from a
      // call-site target reaches the caller unchanged.
      throw (T) thrown;
    }
  }
}
