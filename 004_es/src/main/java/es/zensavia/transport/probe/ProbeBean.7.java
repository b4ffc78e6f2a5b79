package es.zensavia.transport.probe;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

public class ProbeBean {

    // Each site$ method links its call site once, caches it (or the linkage error) by index, then invokes it.
    private static StringBuilder site$77(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(78);
        if (cell == null) {
            try {
                cell = Linkage$.keep(78,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(78, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$78(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(79);
        if (cell == null) {
            try {
                cell = Linkage$.keep(79,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(79, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$79(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(80);
        if (cell == null) {
            try {
                cell = Linkage$.keep(80,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(80, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$80(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(81);
        if (cell == null) {
            try {
                cell = Linkage$.keep(81,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(81, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$81(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(82);
        if (cell == null) {
            try {
                cell = Linkage$.keep(82,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(82, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$82(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(83);
        if (cell == null) {
            try {
                cell = Linkage$.keep(83,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(83, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$83(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(84);
        if (cell == null) {
            try {
                cell = Linkage$.keep(84,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(84, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$84(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(85);
        if (cell == null) {
            try {
                cell = Linkage$.keep(85,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(85, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$85(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(86);
        if (cell == null) {
            try {
                cell = Linkage$.keep(86,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(86, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$86(Object left, Object right) {
        Linkage$ cell = Linkage$.cells.get(87);
        if (cell == null) {
            try {
                cell = Linkage$.keep(87,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(87, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$87(Object value) {
        Linkage$ cell = Linkage$.cells.get(88);
        if (cell == null) {
            try {
                cell = Linkage$.keep(88,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(88, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static List site$88(Integer[] values) {
        Linkage$ cell = Linkage$.cells.get(89);
        if (cell == null) {
            try {
                cell = Linkage$.keep(89,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$26(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(89, null, failure);
            }
        }
        try {
            return (List) ((CallSite) cell.get()).getTarget().invokeExact(values);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$26() {
        Class<?>[] parameters = new Class<?>[]{Integer[].class};
        return MethodType.methodType(List.class, parameters);
    }

    private static Integer site$89(int value) {
        Linkage$ cell = Linkage$.cells.get(90);
        if (cell == null) {
            try {
                cell = Linkage$.keep(90,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(90, null, failure);
            }
        }
        try {
            return (Integer) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static List site$90(Object row) {
        Linkage$ cell = Linkage$.cells.get(91);
        if (cell == null) {
            try {
                cell = Linkage$.keep(91,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""),
                        null);
            } catch (LinkageError failure) {
                cell = Linkage$.keep(91, null, failure);
            }
        }
        try {
            return (List) ((CallSite) cell.get()).getTarget().invokeExact(row);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$27() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(List.class, parameters);
    }

}
