package es.zensavia.http;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import javax.servlet.http.HttpServlet;

public abstract class AbstractServlet extends HttpServlet {

  // Each site links its call site once, caches it (or the linkage failure) by index, then invokes it.
  private static StringBuilder site$229(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(230);
    if (linked == null) {
      try {
        linked = Linkage$.keep(230,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(230, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static StringBuilder site$230(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(231);
    if (linked == null) {
      try {
        linked = Linkage$.keep(231,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(231, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static String site$231(Object value) {
    Linkage$ linked = Linkage$.cells.get(232);
    if (linked == null) {
      try {
        linked = Linkage$.keep(232,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(232, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static String site$232(Object value) {
    Linkage$ linked = Linkage$.cells.get(233);
    if (linked == null) {
      try {
        linked = Linkage$.keep(233,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(233, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static StringBuilder site$233(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(234);
    if (linked == null) {
      try {
        linked = Linkage$.keep(234,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(234, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static StringBuilder site$234(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(235);
    if (linked == null) {
      try {
        linked = Linkage$.keep(235,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(235, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static String site$235(Object value) {
    Linkage$ linked = Linkage$.cells.get(236);
    if (linked == null) {
      try {
        linked = Linkage$.keep(236,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(236, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static String site$236(Object value) {
    Linkage$ linked = Linkage$.cells.get(237);
    if (linked == null) {
      try {
        linked = Linkage$.keep(237,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(237, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static StringBuilder site$237(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(238);
    if (linked == null) {
      try {
        linked = Linkage$.keep(238,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(238, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static StringBuilder site$238(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(239);
    if (linked == null) {
      try {
        linked = Linkage$.keep(239,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(239, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static String site$239(Object value) {
    Linkage$ linked = Linkage$.cells.get(240);
    if (linked == null) {
      try {
        linked = Linkage$.keep(240,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(240, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static StringBuilder site$240(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(241);
    if (linked == null) {
      try {
        linked = Linkage$.keep(241,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(241, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static StringBuilder site$241(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(242);
    if (linked == null) {
      try {
        linked = Linkage$.keep(242,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(242, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static String site$242(Object value) {
    Linkage$ linked = Linkage$.cells.get(243);
    if (linked == null) {
      try {
        linked = Linkage$.keep(243,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(243, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static void site$243(Object target, Object value) {
    Linkage$ linked = Linkage$.cells.get(244);
    if (linked == null) {
      try {
        linked = Linkage$.keep(244,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(244, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(target, value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static boolean site$244(Object value) {
    Linkage$ linked = Linkage$.cells.get(245);
    if (linked == null) {
      try {
        linked = Linkage$.keep(245,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(245, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

}
