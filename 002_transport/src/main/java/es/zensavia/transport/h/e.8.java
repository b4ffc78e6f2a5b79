package es.zensavia.transport.h;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class e {

  private static Path site$77(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(78);
    if (linked == null) {
      try {
        linked = Linkage$.keep(78,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(78, null, error);
      }
    }
    try {
      return (Path) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static String site$78(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(79);
    if (linked == null) {
      try {
        linked = Linkage$.keep(79,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(79, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static long site$79(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(80);
    if (linked == null) {
      try {
        linked = Linkage$.keep(80,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(80, null, error);
      }
    }
    try {
      return (long) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static Integer site$80(int value) {
    Linkage$ linked = Linkage$.cells.get(81);
    if (linked == null) {
      try {
        linked = Linkage$.keep(81,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(81, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static Integer site$81(int value) {
    Linkage$ linked = Linkage$.cells.get(82);
    if (linked == null) {
      try {
        linked = Linkage$.keep(82,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(82, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static Integer site$82(int value) {
    Linkage$ linked = Linkage$.cells.get(83);
    if (linked == null) {
      try {
        linked = Linkage$.keep(83,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(83, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static Integer site$83(int value) {
    Linkage$ linked = Linkage$.cells.get(84);
    if (linked == null) {
      try {
        linked = Linkage$.keep(84,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(84, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static void site$84(Object receiver, byte[] bytes) {
    Linkage$ linked = Linkage$.cells.get(85);
    if (linked == null) {
      try {
        linked = Linkage$.keep(85,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$33(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(85, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(receiver, bytes);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$33() {
    Class<?>[] parameters = {Object.class, byte[].class};
    return MethodType.methodType(void.class, parameters);
  }

  private static Integer site$85(int value) {
    Linkage$ linked = Linkage$.cells.get(86);
    if (linked == null) {
      try {
        linked = Linkage$.keep(86,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(86, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static Integer site$86(int value) {
    Linkage$ linked = Linkage$.cells.get(87);
    if (linked == null) {
      try {
        linked = Linkage$.keep(87,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(87, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static Integer site$87(int value) {
    Linkage$ linked = Linkage$.cells.get(88);
    if (linked == null) {
      try {
        linked = Linkage$.keep(88,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(88, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static void site$88(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(89);
    if (linked == null) {
      try {
        linked = Linkage$.keep(89,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(89, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static void site$89(Object first, Object second) {
    Linkage$ linked = Linkage$.cells.get(90);
    if (linked == null) {
      try {
        linked = Linkage$.keep(90,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$28(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(90, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(first, second);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static void site$90(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(91);
    if (linked == null) {
      try {
        linked = Linkage$.keep(91,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(91, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static void site$91(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(92);
    if (linked == null) {
      try {
        linked = Linkage$.keep(92,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(92, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * <p>Se guarda, por celda, el callsite enlazado o el error de enlace.
   */
  private static final class Linkage$ {
    static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(93);
    final Object value;
    final LinkageError error;

    Linkage$(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * <p>Se guarda el resultado solo si la celda sigue vacía; se devuelve el que quede.
     */
    static Linkage$ keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage$(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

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

    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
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
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * <p>Se relanza cualquier excepción sin declararla.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
