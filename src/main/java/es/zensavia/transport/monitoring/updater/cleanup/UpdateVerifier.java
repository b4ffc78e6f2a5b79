package es.zensavia.transport.monitoring.updater.cleanup;

import es.zensavia.transport.StringDecoder;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import es.zensavia.transport.monitoring.updater.FilterException;
import es.zensavia.transport.monitoring.updater.UpdateStep;
import es.zensavia.transport.monitoring.updater.UpdateState;
import es.zensavia.transport.monitoring.util.UpdaterConfig;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateVerifier implements UpdateStep {
  private static final Logger logger = LoggerFactory.getLogger(UpdateVerifier.class);

  @Override
  public final boolean run(final UpdaterConfig updaterConfig) {
    try {
      final int pollIntervalInSeconds = this.readPollIntervalSeconds(updaterConfig);

      if (pollIntervalInSeconds > 0) {
        final Random random = new Random();
        final int delayInSeconds = UpdateVerifier.randomDelaySeconds(random, pollIntervalInSeconds);
        UpdateVerifier.logger.debug(StringDecoder.decode(""), UpdateVerifier.boxSeconds(delayInSeconds));

        if (!UpdateVerifier.shouldDelay()) {
          try {
            UpdateVerifier.sleepMillis(delayInSeconds * 1000);
          } catch (final InterruptedException e) {
            UpdateVerifier.logger.error(StringDecoder.decode(""), e);
            UpdateVerifier.interruptThread(UpdateVerifier.currentThread());
          }
        }
      }

      final UpdateDownloader updateDownloader = new UpdateDownloader(updaterConfig);
      UpdateVerifier.prepare(updateDownloader);
      final File cacheDirectory = UpdateVerifier.resolveCacheDir(updaterConfig);
      UpdateVerifier.fetchFile(updateDownloader);

      final File[] files = (File[]) UpdateVerifier.listFiles(cacheDirectory);

      if (files.length != 1) {
        UpdateVerifier.logger.debug(StringDecoder.decode(""), UpdateVerifier.countOf(files.length));

        for (final File file : files) {
          UpdateVerifier.logger.debug(StringDecoder.decode(""), file);
          FileUtils.deleteDirectory(file);
        }

        throw new FilterException(this, StringDecoder.decode(""));
      }

      UpdateVerifier.currentState();

      return true;
    } catch (final IOException e) {
      throw new FilterException(this, e);
    }
  }

  /**
   * Bootstrap method of the call sites below: decodes the owner class, the method name and the method descriptor
   * from the encoded characters and links to the resulting static or virtual method.
   *
   * @param lookup The lookup used to find the target method.
   * @param key The characters (char array or String) from which the decoding key is built.
   * @param type The type the call site expects.
   * @param encoded The encoded characters (char array or String) naming the target method.
   * @return A constant call site bound to the target method.
   */
  private static Object findHandle(final Object lookup, final Object key, final Object type, final Object encoded) {
    MethodHandle methodHandle;

    try {
      /*
       * Step 1: Decoding
       */
      int s0 = 0;
      int s1 = 0;
      int s2 = 0;
      int s3 = 0;

      /* Decoding key establishment */
      final int[] keyWords = new int[4];
      char[] keyChars;
      try {
        keyChars = (char[]) key;
      } catch (final Exception e) {
        keyChars = ((String) key).toCharArray();
      }
      keyWords[0] = keyChars[1] << 16 | keyChars[0];
      keyWords[1] = keyChars[3] << 16 | keyChars[2];
      keyWords[2] = keyChars[5] << 16 | keyChars[4];
      keyWords[3] = keyChars[7] << 16 | keyChars[6];

      char[] data;
      try {
        data = (char[]) encoded;
      } catch (final Exception e) {
        data = ((String) encoded).toCharArray();
      }

      for (int index = 0; index < data.length; ++index) {
        /* Keystream generator, refreshed every 8 characters */
        if ((index % 8) == 0) {
          for (int round = 0; round <= 47; ++round) {
            s1 += s0 + ((s0 << 6) ^ (s0 >> 8)) + (keyWords[round % 4] + round);
            s0 += s1 + ((s1 << 6) ^ (s1 >> 8)) + (keyWords[round % 4] + round);
            s3 += s2 + ((s2 << 6) ^ (s2 >> 8)) + (keyWords[round % 4] + round);
            s2 += s3 + ((s3 << 6) ^ (s3 >> 8)) + (keyWords[round % 4] + round);
          }
        }

        switch (index % 8) {
          case 0:
            data[index] ^= (char) (s0 >> 16);
            break;
          case 1:
            data[index] ^= (char) s1;
            break;
          case 2:
            data[index] ^= (char) (s2 >> 16);
            break;
          case 3:
            data[index] ^= (char) s3;
            break;
          case 4:
            data[index] ^= (char) (s0 >> 16);
            break;
          case 5:
            data[index] ^= (char) s1;
            break;
          case 6:
            data[index] ^= (char) (s2 >> 16);
            break;
          case 7:
            data[index] ^= (char) s3;
            break;
          default:
            break;
        }
      }

      /*
       * Step 2: MethodHandle fetching
       */
      final Class<?> cls = Class.forName(new String(data, 2, data[1]/* className_len */));
      // INVOKESTATIC
      if (data[0] == '\u00b8') {
        methodHandle = ((MethodHandles.Lookup) lookup).findStatic(cls, new String(data, 3 + data[1]/* className_len */, data[2 + data[1]/* className_len */]/* methodName_len */),
            MethodType.fromMethodDescriptorString(
                new String(data, 3 + data[1]/* className_len */ + data[2 + data[1]/* className_len */]/* methodName_len */,
                    data.length - (3 + data[1]/* className_len */ + data[2 + data[1]/* className_len */]/* methodName_len */)),
                UpdateVerifier.class.getClassLoader()));
      }
      // Otherwise a virtual method
      else {
        methodHandle = ((MethodHandles.Lookup) lookup).findVirtual(cls, new String(data, 3 + data[1]/* className_len */, data[2 + data[1]/* className_len */]/* methodName_len */),
            MethodType.fromMethodDescriptorString(
                new String(data, 3 + data[1]/* className_len */ + data[2 + data[1]/* className_len */]/* methodName_len */,
                    data.length - (3 + data[1]/* className_len */ + data[2 + data[1]/* className_len */]/* methodName_len */)),
                UpdateVerifier.class.getClassLoader()));
      }
      /* Now we cast the MethodHandle to the expected arguments types */
      methodHandle = methodHandle.asType((MethodType) type);
    } catch (final Exception x) {
      /* If we arrive here something went wrong */
      throw new BootstrapMethodError();
    }

    return new ConstantCallSite(methodHandle);
  }

  /**
   * Returns the handle to the findHandle bootstrap method, resolved once and cached in cell 1.
   *
   * @return The MethodHandle to the findHandle method.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(1);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(UpdateVerifier.class, "", UpdateVerifier.findHandleType()), null);
      } catch (final ReflectiveOperationException thrown) {
        callsitelinker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(thrown));
      } catch (final LinkageError linkageerror) {
        callsitelinker = CallSiteLinker.keep(1, null, linkageerror);
      }
    return (MethodHandle) callsitelinker.get();
  }

  /**
   * Returns the type of the findHandle method.
   *
   * @return The MethodType to the findHandle method.
   */
  private static MethodType findHandleType() {
    return MethodType.methodType(Object.class, new Class<?>[] {
        Object.class,
        Object.class,
        Object.class,
        Object.class
    });
  }

  /**
   * Invokes the call site linked in cell 0.
   */
  private static int readPollIntervalSeconds(final Object config) {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(0);

    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(0,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "",
                UpdateVerifier.readIntervalType(),
                ""),
            null);
      } catch (final LinkageError error) {
        callsitelinker = CallSiteLinker.keep(0, null, error);
      }

    try {
      return (int) ((CallSite) callsitelinker.get()).getTarget().invokeExact(config);
    } catch (final Throwable ex) {
      throw CallSiteLinker.pass(ex);
    }
  }

  /**
   * Returns the type of the readPollIntervalSeconds call site.
   *
   * @return The MethodType to the readPollIntervalSeconds method.
   */
  private static MethodType readIntervalType() {
    return MethodType.methodType(Integer.TYPE, new Class<?>[] { Object.class });
  }

  /**
   * Invokes the call site linked in cell 2.
   */
  private static int randomDelaySeconds(final Object random, final int pollIntervalSeconds) {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(2);

    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(2,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "",
                UpdateVerifier.randomDelayType(),
                ""),
            null);
      } catch (final LinkageError error) {
        callsitelinker = CallSiteLinker.keep(2, null, error);
      }

    try {
      return (int) ((CallSite) callsitelinker.get()).getTarget().invokeExact(random, pollIntervalSeconds);
    } catch (final Throwable ex) {
      throw CallSiteLinker.pass(ex);
    }
  }

  /**
   * Returns the type of the randomDelaySeconds call site.
   *
   * @return The MethodType to the randomDelaySeconds method.
   */
  private static MethodType randomDelayType() {
    return MethodType.methodType(Integer.TYPE, new Class<?>[] {
        Object.class,
        Integer.TYPE
    });
  }

  /**
   * Invokes the call site linked in cell 3.
   */
  private static Integer boxSeconds(final int delaySeconds) {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(3);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(3,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.boxedType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(3, null, b);
      }
    try {
      return (Integer) ((CallSite) callsitelinker.get()).getTarget().invokeExact(delaySeconds);
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Returns the type of the boxSeconds and countOf call sites.
   *
   * @return The MethodType to the boxSeconds method.
   */
  private static MethodType boxedType() {
    return MethodType.methodType(Integer.class, new Class<?>[] { Integer.TYPE });
  }

  /**
   * Invokes the call site linked in cell 4.
   */
  private static boolean shouldDelay() {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(4);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(4,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.shouldDelayType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(4, null, b);
      }
    try {
      return (boolean) ((CallSite) callsitelinker.get()).getTarget().invokeExact();
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Returns the type of the shouldDelay call site.
   *
   * @return The MethodType to the shouldDelay method.
   */
  private static MethodType shouldDelayType() {
    return MethodType.methodType(Boolean.TYPE, new Class<?>[] {});
  }

  /**
   * Invokes the call site linked in cell 5.
   */
  private static void sleepMillis(final long sleepMillis) throws InterruptedException {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(5);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(5,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.sleepType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(5, null, b);
      }
    try {
      ((CallSite) callsitelinker.get()).getTarget().invokeExact(sleepMillis);
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Returns the type of the sleepMillis call site.
   *
   * @return The MethodType to the sleepMillis method.
   */
  private static MethodType sleepType() {
    return MethodType.methodType(Void.TYPE, new Class<?>[] { Long.TYPE });
  }

  /**
   * Invokes the call site linked in cell 6.
   */
  private static void interruptThread(final Object thread) {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(6);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(6,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.voidObjectType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(6, null, b);
      }
    try {
      ((CallSite) callsitelinker.get()).getTarget().invokeExact(thread);
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Returns the type of the interruptThread and prepare call sites.
   *
   * @return The MethodType to the interruptThread method.
   */
  private static MethodType voidObjectType() {
    return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class });
  }

  /**
   * Invokes the call site linked in cell 7.
   */
  private static Thread currentThread() {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(7);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(7,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.currentThreadType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(7, null, b);
      }
    try {
      return (Thread) ((CallSite) callsitelinker.get()).getTarget().invokeExact();
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Returns the type of the currentThread call site.
   *
   * @return The MethodType to the currentThread method.
   */
  private static MethodType currentThreadType() {
    return MethodType.methodType(Thread.class, new Class<?>[] {});
  }

  /**
   * Invokes the call site linked in cell 8.
   */
  private static void prepare(final Object updateDownloader) {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(8);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(8,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.voidObjectType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(8, null, b);
      }
    try {
      ((CallSite) callsitelinker.get()).getTarget().invokeExact(updateDownloader);
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Invokes the call site linked in cell 9.
   */
  private static File resolveCacheDir(final Object updaterConfig) {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(9);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(9,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.fileFromObjectType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(9, null, b);
      }
    try {
      return (File) ((CallSite) callsitelinker.get()).getTarget().invokeExact(updaterConfig);
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Returns the type of the resolveCacheDir and fetchFile call sites.
   *
   * @return The MethodType to the resolveCacheDir method.
   */
  private static MethodType fileFromObjectType() {
    return MethodType.methodType(File.class, new Class<?>[] { Object.class });
  }

  /**
   * Invokes the call site linked in cell 10.
   */
  private static File fetchFile(final Object updateDownloader) {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(10);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(10,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.fileFromObjectType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(10, null, b);
      }
    try {
      return (File) ((CallSite) callsitelinker.get()).getTarget().invokeExact(updateDownloader);
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Invokes the call site linked in cell 11.
   */
  private static Object listFiles(final Object cacheDirectory) {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(11);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(11,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.objectFromObjectType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(11, null, b);
      }
    try {
      return (Object) ((CallSite) callsitelinker.get()).getTarget().invokeExact(cacheDirectory);
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Returns the type of the listFiles call site.
   *
   * @return The MethodType to the listFiles method.
   */
  private static MethodType objectFromObjectType() {
    return MethodType.methodType(Object.class, new Class<?>[] { Object.class });
  }

  /**
   * Invokes the call site linked in cell 12.
   */
  private static Integer countOf(final int fileCount) {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(12);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(12,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.boxedType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(12, null, b);
      }
    try {
      return (Integer) ((CallSite) callsitelinker.get()).getTarget().invokeExact(fileCount);
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Invokes the call site linked in cell 13.
   */
  private static UpdateState currentState() {
    CallSiteLinker callsitelinker = CallSiteLinker.cells.get(13);
    if (callsitelinker == null)
      try {
        callsitelinker = CallSiteLinker.keep(13,
            CallSiteLinker.site(UpdateVerifier.bootstrapHandle(), MethodHandles.lookup(), "", UpdateVerifier.stateType(),
                ""),
            null);
      } catch (final LinkageError b) {
        callsitelinker = CallSiteLinker.keep(13, null, b);
      }
    try {
      return (UpdateState) ((CallSite) callsitelinker.get()).getTarget().invokeExact();
    } catch (final Throwable d) {
      throw CallSiteLinker.pass(d);
    }
  }

  /**
   * Returns the type of the currentState call site.
   *
   * @return The MethodType to the currentState method.
   */
  private static MethodType stateType() {
    return MethodType.methodType(UpdateState.class, new Class<?>[] {});
  }

  private static final class CallSiteLinker {
    final static AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(14);

    final Object value;

    final LinkageError error;

    CallSiteLinker(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinker keep(final int i, final Object value, final LinkageError error) {
      CallSiteLinker.cells.compareAndSet(i, null, new CallSiteLinker(value, error));
      return CallSiteLinker.cells.get(i);
    }

    Object get() {
      if (this.error != null)
        throw this.error;
      return this.value;
    }

    /* package */static Object site(final MethodHandle mh, final Object... args) {
      try {
        final Object pre = mh.invokeWithArguments(args);
        if (!(pre instanceof CallSite))
          throw new ClassCastException();
        if (!((CallSite) pre).getTarget().type().equals(args[2]))
          throw new WrongMethodTypeException();
        return pre;
      } catch (final Error e) {
        throw e;
      } catch (final Throwable ex) {
        throw new BootstrapMethodError(ex);
      }
    }

    /* package */static Object constant(final MethodHandle mh, final Object... args) {
      try {
        if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
      } catch (final Error e) {
        throw e;
      } catch (final Throwable ex) {
        throw new BootstrapMethodError(ex);
      }
    }

    static LinkageError failure(final ReflectiveOperationException source) {
      if (source.getCause() instanceof LinkageError)
        return (LinkageError) source.getCause();
      LinkageError error = new IncompatibleClassChangeError(source.getMessage());
      if (source instanceof IllegalAccessException)
        error = new IllegalAccessError(source.getMessage());
      if (source instanceof NoSuchMethodException)
        error = new NoSuchMethodError(source.getMessage());
      if (source instanceof NoSuchFieldException)
        error = new NoSuchFieldError(source.getMessage());
      error.initCause(source.getCause() == null ? source : source.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
      throw (T) e;
    }
  }
}
