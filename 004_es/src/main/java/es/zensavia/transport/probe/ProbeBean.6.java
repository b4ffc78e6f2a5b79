package es.zensavia.transport.probe;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;

/**
 * Cada site$N enlaza su call site la primera vez que se ejecuta y guarda el
 * resultado en {@code Linkage$.cells}; un {@link LinkageError} del enlace
 * también se guarda y se vuelve a lanzar en cada llamada.
 */
public class ProbeBean {

    private static MethodType type$24() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Map.class, parameters);
    }

    private static StringBuilder site$62(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage$.keep(63,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(63, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$63(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage$.keep(64,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(64, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$64(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage$.keep(65,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(65, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$65(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage$.keep(66,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(66, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$66(Object value) {
        Linkage$ linked = Linkage$.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage$.keep(67,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(67, null, apparatusFailure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Map site$67(Integer[] values) {
        Linkage$ linked = Linkage$.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage$.keep(68,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$25(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(68, null, apparatusFailure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$25() {
        Class<?>[] parameters = {Integer[].class};
        return MethodType.methodType(Map.class, parameters);
    }

    private static Map site$68(Integer[] values) {
        Linkage$ linked = Linkage$.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage$.keep(69,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$25(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(69, null, apparatusFailure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Integer site$69(int value) {
        Linkage$ linked = Linkage$.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage$.keep(70,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(70, null, apparatusFailure);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$70(int value) {
        Linkage$ linked = Linkage$.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage$.keep(71,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(71, null, apparatusFailure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$71(int value) {
        Linkage$ linked = Linkage$.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage$.keep(72,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(72, null, apparatusFailure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$72(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage$.keep(73,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(73, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$73(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage$.keep(74,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(74, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$74(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage$.keep(75,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(75, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$75(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage$.keep(76,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(76, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$76(Object left, Object right) {
        Linkage$ linked = Linkage$.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage$.keep(77,
                    Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                    null);
            } catch (LinkageError apparatusFailure) {
            linked = Linkage$.keep(77, null, apparatusFailure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

}
