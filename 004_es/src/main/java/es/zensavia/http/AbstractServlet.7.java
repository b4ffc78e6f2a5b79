package es.zensavia.http;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.ExecutorService;
import javax.servlet.http.HttpServlet;

public abstract class AbstractServlet extends HttpServlet {

    // Each site$ method links its call site once, caches it in its own slot and invokes its target.
    private static StringBuilder site$34(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 35;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static StringBuilder site$35(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 36;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static StringBuilder site$36(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 37;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static StringBuilder site$37(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 38;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static StringBuilder site$38(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 39;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static StringBuilder site$39(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 40;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static void site$40(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 41;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$13(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$13() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static String site$41(Object value) {
        String entryName = "";
        int cacheSlot = 42;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$7(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static StringBuilder site$42(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 43;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static StringBuilder site$43(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 44;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static ExecutorService site$44() {
        String entryName = "";
        int cacheSlot = 45;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$1(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (ExecutorService) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Long site$45(long value) {
        String entryName = "";
        int cacheSlot = 46;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$14(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$14() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    private static long site$46(Object value) {
        String entryName = "";
        int cacheSlot = 47;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$6(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Long site$47(long value) {
        String entryName = "";
        int cacheSlot = 48;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$14(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static long site$48(Object value) {
        String entryName = "";
        int cacheSlot = 49;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$6(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static long site$49(long value) {
        String entryName = "";
        int cacheSlot = 50;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$15(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$15() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(long.class, parameters);
    }

    private static long site$50(Object value) {
        String entryName = "";
        int cacheSlot = 51;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$6(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }
}
