/*
 * Timer-driven task that runs one update pass. It checks whether updates are enabled, logs, and
 * hands its UpdateRunner and config to an execution step, logging any failure instead of letting
 * it escape. Each outside call goes through a call site that is built on first use by passing
 * encoded linkage data to bootstrap. Bootstrap decodes that data into an owner class, method name
 * and descriptor, and binds a static or virtual handle. The resolved site, or the LinkageError
 * raised while linking it, is cached in one of six static CallLinkage cells, so later runs reuse
 * it and a failed link fails the same way each time.
 */
package es.zensavia.transport.monitoring.updater;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

import es.zensavia.transport.monitoring.util.UpdaterConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTask extends TimerTask {
  private final UpdaterConfig monitor;
  /**
   * Created once per task, so every timer run passes the same runner to execute.
   */
  private final UpdateRunner state;

  private static final Logger logger = LoggerFactory.getLogger(UpdateTask.class);

  public UpdateTask(UpdaterConfig config) {
    monitor = config;
    state = new UpdateRunner();
  }

  @Override
  public void run() {
    // The result is discarded; the call links cell 0 on the first run and then invokes its target.
    configUpdater();
    // When the enabled check returns false, the run ends before any logging or execution.
    if (!updatesEnabled()) {
      return;
    }
    logger.info(StringCipher.decode(""));
    String message = StringCipher.decode("");
    currentConfigUpdater();
    logger.info(message, describeRun());
    try {
      execute(state, monitor);
      logger.info(StringCipher.decode(""));
    } catch  (Throwable ex) {
      logger.error(StringCipher.decode(""), ex);
    }
  }

  /**
   * Receives the lookup, a name whose first eight chars form a 128-bit key, the required call
   * type, and encoded data, in the order CallLinkage.site passes them. It decodes the data,
   * resolves the method and returns a call site adapted to that type. Any exception, including one
   * from a name shorter than eight chars, becomes a BootstrapMethodError.
   */
  private static Object bootstrap(Object caller, Object name, Object type, Object indyData) {
    MethodHandle method;

    try {
      int state0 = 0;
      int state1 = 0;
      int state2 = 0;
      int state3 = 0;
      int[] key = new int[4];

      char[] keyChars = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();
      // Each key word packs two chars, with the odd-indexed char in the high 16 bits.
      key[0] = keyChars[1] << 16 | keyChars[0];
      key[1] = keyChars[3] << 16 | keyChars[2];
      key[2] = keyChars[5] << 16 | keyChars[4];
      key[3] = keyChars[7] << 16 | keyChars[6];

      // A char[] argument is decoded in place and so is overwritten; a String is copied by
      // toCharArray.
      char[] data = indyData instanceof char[] ? (char[]) indyData : ((String) indyData).toCharArray();
      int length = data.length;
      for (int i = 0; i < length; i++) {
        // the key stream is refreshed every eight characters
        if (i % 8 == 0) {
          // The four state words are never reset, so each eight-char block depends on every block
          // before it.
          for (int round = 0; round <= 47; round++) {
            state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
            state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
            state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
            state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
          }
        }
        // Positions 0 and 4 use the upper half of state0, and 2 and 6 the upper half of state2.
        // The odd positions use state1 and state3 directly, and the char cast keeps only their low
        // 16 bits.
        switch (i % 8) {
          case 0:
            data[i] = (char) (state0 >> 16 ^ data[i]);
            break;
          case 1:
            data[i] = (char) (state1 ^ data[i]);
            break;
          case 2:
            data[i] = (char) (state2 >> 16 ^ data[i]);
            break;
          case 3:
            data[i] = (char) (state3 ^ data[i]);
            break;
          case 4:
            data[i] = (char) (state0 >> 16 ^ data[i]);
            break;
          case 5:
            data[i] = (char) (state1 ^ data[i]);
            break;
          case 6:
            data[i] = (char) (state2 >> 16 ^ data[i]);
            break;
          case 7:
            data[i] = (char) (state3 ^ data[i]);
            break;
          default:
            break;
        }
      }

      // layout: kind, owner length, owner, name length, name, descriptor
      Class<?> owner = Class.forName(new String(data, 2, data[1]));
      // With data[1] = 5, the owner fills indexes 2 to 6 and index 7 holds the name length. A name
      // of length 3 then fills 8 to 10, so the descriptor starts at 5 + 3 + 3 = 11 and runs to the
      // end.
      String methodName = new String(data, data[1] + 3, data[data[1] + 2]);
      // The descriptor is resolved with this class's loader, so the types it names must be visible
      // to that loader.
      MethodType methodType = MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
          data.length - (data[1] + data[data[1] + 2] + 3)), UpdateTask.class.getClassLoader());

      MethodHandle found;
      // Any kind other than the static one is looked up as virtual, so the receiver becomes the
      // handle's first parameter.
      switch (data[0]) {
        // 0xb8 is the invokestatic opcode
        case '\u00b8':
          found = ((MethodHandles.Lookup) caller).findStatic(owner, methodName, methodType);
          break;
        default:
          found = ((MethodHandles.Lookup) caller).findVirtual(owner, methodName, methodType);
          break;
      }
      // asType adapts the handle to the requested call type, which CallLinkage.site then checks
      // for exact equality.
      method = found.asType((MethodType) type);
    } catch (Exception ex) {
      throw new BootstrapMethodError();
    }

    // A ConstantCallSite never changes its target, and the cells are static, so each site stays
    // bound for the life of the class.
    return new ConstantCallSite(method);
  }

  private static ConfigUpdater configUpdater() {
    // The cell is read first so that linking only happens while it is empty; if two threads race,
    // keep retains the first stored entry.
    CallLinkage linked = CallLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configUpdaterType(), ""), null);
      } catch (LinkageError error) {
        // A link failure is cached too, so every later call rethrows the same error instead of
        // retrying.
        linked = CallLinkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the call type to equal configUpdaterType exactly, which is why the
      // result is cast to ConfigUpdater at the call.
      return (ConfigUpdater) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      // pass rethrows the target's exception unchanged, checked exceptions included.
      throw CallLinkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 holds the bootstrap handle that all five call sites share.
    CallLinkage linked = CallLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(UpdateTask.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures are turned into the matching LinkageError so they can be cached and
        // rethrown like link errors.
        linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    // Four Object parameters match the untyped declaration of bootstrap.
    return MethodType.methodType(Object.class, new Class[] {
        Object.class, Object.class, Object.class, Object.class
    });
  }

  private static MethodType configUpdaterType() {
    return MethodType.methodType(ConfigUpdater.class, new Class[] {});
  }

  private static boolean updatesEnabled() {
    CallLinkage linked = CallLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enabledType(), ""), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(2, null, error);
      }
    }
    try {
      // The boolean cast keeps the call type exactly ()boolean, as invokeExact requires.
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallLinkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodType enabledType() {
    return MethodType.methodType(boolean.class, new Class[] {});
  }

  private static ConfigUpdater currentConfigUpdater() {
    CallLinkage linked = CallLinkage.cells.get(3);
    if (linked == null) {
      try {
        // Cell 3 is its own call site with its own data argument, even though it shares cell 0's
        // type.
        linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configUpdaterType(), ""), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(3, null, error);
      }
    }
    try {
      return (ConfigUpdater) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallLinkage.<RuntimeException>pass(thrown);
    }
  }

  private static String describeRun() {
    CallLinkage linked = CallLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", describeRunType(), ""), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallLinkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodType describeRunType() {
    return MethodType.methodType(String.class, new Class[] {});
  }

  /**
   * The arguments are typed Object so that invokeExact matches executeType, (Object, Object)void.
   * Changing these parameter types would fail with WrongMethodTypeException.
   */
  private static void execute(Object runner, Object config) {
    CallLinkage linked = CallLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType(), ""), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(5, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(runner, config);
    } catch (Throwable thrown) {
      throw CallLinkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodType executeType() {
    return MethodType.methodType(void.class, new Class[] {
        Object.class, Object.class
    });
  }

  private static final class CallLinkage {
    /**
     * Six slots, indexed 0 to 5, one for each call site or handle; an empty slot means not yet
     * linked.
     */
    static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(6);
    final Object value;
    final LinkageError error;

    CallLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet only stores into an empty slot. The slot is then read back, so a thread that
     * lost the race uses the winner's entry rather than its own.
     */
    static CallLinkage keep(int cell, Object value, LinkageError error) {
      CallLinkage.cells.compareAndSet(cell, null, new CallLinkage(value, error));
      return (CallLinkage) CallLinkage.cells.get(cell);
    }

    /**
     * Rethrows the stored error on every call, so each use of a failed cell reports the failure.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * caller holds the lookup, name, type and data in that order; index 2 is the type that the
     * site's target must equal.
     */
    static Object site(MethodHandle bootstrap, Object... caller) {
      Object made;

      try {
        made = bootstrap.invokeWithArguments(caller);
        if(!(made instanceof CallSite))
          throw new ClassCastException();
        if(!((CallSite) made).getTarget().type().equals(caller[2]))
          throw new WrongMethodTypeException();
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Requires a bootstrap with at least two parameters whose first is a Lookup. The result is
     * converted to the Class at arguments[2] through an identity handle, so a result of the wrong
     * type ends in a wrapped BootstrapMethodError.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      Object result;

      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        result = bootstrap.invokeWithArguments(arguments);
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(result);
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * A LinkageError cause is returned as is. Otherwise the exception type picks
     * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
     * IncompatibleClassChangeError. The cause is attached, or the exception itself when there is
     * no cause.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      LinkageError error;

      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * The cast to T is erased, so any Throwable is thrown without being declared. The
     * RuntimeException return type only lets callers write throw pass(...) so flow analysis sees
     * the path end.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
