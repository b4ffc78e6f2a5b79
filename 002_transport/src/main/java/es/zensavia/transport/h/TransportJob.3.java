package es.zensavia.transport.h;

import es.zensavia.transport.h_2;
import es.zensavia.transport.m;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DisallowConcurrentExecution
public class TransportJob implements Job {

  private static final Logger log = LoggerFactory.getLogger(TransportJob.class);

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    log.info(c$e.s(""));
    if (es.zensavia.transport.a.a.a().a(c$e.s(""), false)) {
      h_2 session = sessionHandle();
      m transport = fetchRecord(session);
      int status = checkStatus(transport, new Integer[] { boxInt(1) });
      boolean result = status != 0;
      log.info(c$e.s(""), logInt(status));
      if (!result) {
        log.info(c$e.s(""));
        return;
      }
    }
    e transportService = new e();
    runWorker(transportService);
    log.info(c$e.s(""));
  }

  // Decrypts the call-site descriptor with the given key and links the described method.
  private static Object bootstrap(Object lookup, Object keyArg, Object type, Object descriptorArg) {
    MethodHandle target;
    try {
      int a = 0;
      int b = 0;
      int c = 0;
      int d = 0;
      int[] key = new int[4];

      // Arguments arrive either as char arrays or as strings
      char[] keyc;
      try {
        keyc = (char[]) keyArg;
      } catch (Exception castFailure) {
        keyc = ((String) keyArg).toCharArray();
      }

      key[0] = keyc[1] << 16 | keyc[0];
      key[1] = keyc[3] << 16 | keyc[2];
      key[2] = keyc[5] << 16 | keyc[4];
      key[3] = keyc[7] << 16 | keyc[6];

      char[] enc;
      try {
        enc = (char[]) descriptorArg;
      } catch (Exception castFailure) {
        enc = ((String) descriptorArg).toCharArray();
      }

      int encLength = enc.length;
      for (int pos = 0; pos < encLength; pos++) {
        if (pos % 8 == 0) {
          for (int round = 0; round <= 47; round++) {
            b += a + ((a << 6 ^ a >> 8) + (key[round % 4] + round));
            a += b + ((b << 6 ^ b >> 8) + (key[round % 4] + round));
            d += c + ((c << 6 ^ c >> 8) + (key[round % 4] + round));
            c += d + ((d << 6 ^ d >> 8) + (key[round % 4] + round));
          }
        }

        switch (pos % 8) {
          case 0:
            enc[pos] = (char) (a >> 16 ^ enc[pos]);
            break;
          case 1:
            enc[pos] = (char) (b ^ enc[pos]);
            break;
          case 2:
            enc[pos] = (char) (c >> 16 ^ enc[pos]);
            break;
          case 3:
            enc[pos] = (char) (d ^ enc[pos]);
            break;
          case 4:
            enc[pos] = (char) (a >> 16 ^ enc[pos]);
            break;
          case 5:
            enc[pos] = (char) (b ^ enc[pos]);
            break;
          case 6:
            enc[pos] = (char) (c >> 16 ^ enc[pos]);
            break;
          case 7:
            enc[pos] = (char) (d ^ enc[pos]);
            break;
          default:
            break;
        }
      }

      Class<?> targetClass = Class.forName(new String(enc, 2, enc[1]));

      // 184 marks a static method, anything else a virtual one
      switch (enc[0]) {
        case 184:
          target = ((MethodHandles.Lookup) (lookup)).findStatic(targetClass, new String(enc, enc[1] + 3, enc[enc[1] + 2]), MethodType.fromMethodDescriptorString(new String(enc, enc[1] + enc[enc[1] + 2] + 3, enc.length - (enc[1] + enc[enc[1] + 2] + 3)), TransportJob.class.getClassLoader()));
          break;
        default:
          target = ((MethodHandles.Lookup) (lookup)).findVirtual(targetClass, new String(enc, enc[1] + 3, enc[enc[1] + 2]), MethodType.fromMethodDescriptorString(new String(enc, enc[1] + enc[enc[1] + 2] + 3, enc.length - (enc[1] + enc[enc[1] + 2] + 3)), TransportJob.class.getClassLoader()));
          break;
      }

      target = target.asType((MethodType) (type));
    } catch (Exception failure) {
      throw new BootstrapMethodError();
    }

    return new ConstantCallSite(target);
  }

  private static int checkStatus(Object object, Integer[] integers) {
    TransportJob.Linkage linked = (TransportJob.Linkage) TransportJob.Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(0, TransportJob.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), ""), (LinkageError) null);
      } catch (LinkageError error) {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(0, (Object) null, error);
      }
    }

    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(object, integers);
    } catch (Throwable thrown) {
      throw TransportJob.Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    TransportJob.Linkage linked = (TransportJob.Linkage) TransportJob.Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(1, MethodHandles.lookup().findStatic(TransportJob.class, "", bootstrapType()), (LinkageError) null);
      } catch (ReflectiveOperationException error) {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(1, (Object) null, TransportJob.Linkage.failure(error));
      } catch (LinkageError error) {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(1, (Object) null, error);
      }
    }

    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class[] parameters = new Class[]{Object.class, Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType checkType() {
    Class[] parameters = new Class[]{Object.class, Integer[].class};
    return MethodType.methodType(Integer.TYPE, parameters);
  }

  private static m fetchRecord(Object object) {
    TransportJob.Linkage linked = (TransportJob.Linkage) TransportJob.Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(2, TransportJob.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fetchType(), ""), (LinkageError) null);
      } catch (LinkageError error) {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(2, (Object) null, error);
      }
    }

    try {
      return (m) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
      throw TransportJob.Linkage.pass(thrown);
    }
  }

  private static MethodType fetchType() {
    Class[] parameters = new Class[]{Object.class};
    return MethodType.methodType(m.class, parameters);
  }

  private static h_2 sessionHandle() {
    TransportJob.Linkage linked = (TransportJob.Linkage) TransportJob.Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(3, TransportJob.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sessionType(), ""), (LinkageError) null);
      } catch (LinkageError error) {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(3, (Object) null, error);
      }
    }

    try {
      return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw TransportJob.Linkage.pass(thrown);
    }
  }

  private static MethodType sessionType() {
    Class[] parameters = new Class[0];
    return MethodType.methodType(h_2.class, parameters);
  }

  private static Integer boxInt(int value) {
    TransportJob.Linkage linked = (TransportJob.Linkage) TransportJob.Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(4, TransportJob.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), (LinkageError) null);
      } catch (LinkageError error) {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(4, (Object) null, error);
      }
    }

    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw TransportJob.Linkage.pass(thrown);
    }
  }

  private static MethodType intType() {
    Class[] parameters = new Class[]{Integer.TYPE};
    return MethodType.methodType(Integer.class, parameters);
  }

  private static Integer logInt(int value) {
    TransportJob.Linkage linked = (TransportJob.Linkage) TransportJob.Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(5, TransportJob.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), (LinkageError) null);
      } catch (LinkageError error) {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(5, (Object) null, error);
      }
    }

    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw TransportJob.Linkage.pass(thrown);
    }
  }

  private static void runWorker(Object worker) {
    TransportJob.Linkage linked = (TransportJob.Linkage) TransportJob.Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(6, TransportJob.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), (LinkageError) null);
      } catch (LinkageError error) {
        linked = (TransportJob.Linkage) TransportJob.Linkage.keep(6, (Object) null, error);
      }
    }

    try {
       ((CallSite) linked.get()).getTarget().invokeExact(worker);
    } catch (Throwable thrown) {
      throw TransportJob.Linkage.pass(thrown);
    }
  }

  private static MethodType voidType() {
    Class[] parameters = new Class[]{Object.class};
    return MethodType.methodType(Void.TYPE, parameters);
  }

  private static final class Linkage {
    static final AtomicReferenceArray cells = new AtomicReferenceArray(7);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, (Object) null, new Linkage(value, error));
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
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        } else {
          return made;
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      } else {
        IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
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
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
