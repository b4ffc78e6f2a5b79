package es.zensavia.http;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Path;
import javax.servlet.http.HttpServlet;

public abstract class AbstractServlet extends HttpServlet {
  // Each stub links its call site on first use and keeps the result, or the linkage error, in its cell.
  private static void site$260(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(261);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                261, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(261, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static void site$261(final Object first, final Object second) {
    Linkage$ linked = Linkage$.cells.get(262);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                262, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(262, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(first, second);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static void site$262(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(263);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                263, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(263, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static void site$263(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(264);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                264, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(264, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static boolean site$264(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(265);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                265, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(265, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static boolean site$265(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(266);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                266, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(266, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static boolean site$266(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(267);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                267, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(267, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static String site$267(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(268);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                268, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(268, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static void site$268(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(269);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                269, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(269, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static Path site$269(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(270);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                270, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$24(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(270, null, error);
      }
    }
    try {
      return (Path) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  // (Object) -> Path
  private static MethodType type$24() {
    final Class<?>[] parameters = {Object.class};
    return MethodType.methodType(Path.class, parameters);
  }

  private static String site$270(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(271);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                271, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(271, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static void site$271(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(272);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                272, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(272, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static void site$272(final Object first, final Object second) {
    Linkage$ linked = Linkage$.cells.get(273);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                273, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(273, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(first, second);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static void site$273(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(274);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                274, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(274, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static void site$274(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(275);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                275, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(275, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static boolean site$275(final Object first, final Object second) {
    Linkage$ linked = Linkage$.cells.get(276);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                276, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(276, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static Boolean site$276(final boolean argument) {
    Linkage$ linked = Linkage$.cells.get(277);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                277, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(277, null, error);
      }
    }
    try {
      return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static boolean site$277(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(278);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                278, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(278, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static Thread site$278() {
    Linkage$ linked = Linkage$.cells.get(279);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                279, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(279, null, error);
      }
    }
    try {
      return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static boolean site$279() {
    Linkage$ linked = Linkage$.cells.get(280);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                280, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(280, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  private static Boolean site$280(final boolean argument) {
    Linkage$ linked = Linkage$.cells.get(281);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                281, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(281, null, error);
      }
    }
    try {
      return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }
}
