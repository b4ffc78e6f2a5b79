package es.zensavia.http;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.math.BigInteger;
import javax.servlet.http.HttpServlet;

@SuppressWarnings("serial")
public abstract class AbstractServlet extends HttpServlet {

    /**
     * Enlaza la primera vez el punto de llamada de la celda 4 (guardando también
     * el error de enlace, si lo hay) y después lo invoca.
     */
    private static boolean site$3(Object primero, Object segundo) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object, Object) -> boolean. */
    private static MethodType type$3() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /** Igual que site$3, con la celda 5. */
    private static Boolean site$4(boolean valor) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (boolean) -> Boolean. */
    private static MethodType type$4() {
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /** Igual que site$3, con la celda 6. */
    private static String site$5(long valor) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (long) -> String. */
    private static MethodType type$5() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /** Igual que site$3, con la celda 7. */
    private static long site$6(Object valor) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object) -> long. */
    private static MethodType type$6() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    /** Igual que site$3, con la celda 8. */
    private static String site$7(Object valor) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object) -> String. */
    private static MethodType type$7() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /** Igual que site$3, con la celda 9. */
    private static StringBuilder site$8(Object primero, Object segundo) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object, Object) -> StringBuilder. */
    private static MethodType type$8() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /** Igual que site$3, con la celda 10. */
    private static StringBuilder site$9(Object primero, Object segundo) {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 11. */
    private static String site$10(Object valor) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 12. */
    private static StringBuilder site$11(Object primero, Object segundo) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 13. */
    private static StringBuilder site$12(Object primero, Object segundo) {
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 14. */
    private static String site$13(Object valor, int numero) {
        Linkage$ linked = Linkage$.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage$.keep(14,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor, numero);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object, int) -> String. */
    private static MethodType type$9() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /** Igual que site$3, con la celda 15. */
    private static BigInteger site$14(Object valor) {
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage$.keep(15,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (BigInteger) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object) -> BigInteger. */
    private static MethodType type$10() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(BigInteger.class, parameters);
    }

    /** Igual que site$3, con la celda 16. */
    private static int site$15(Object valor) {
        Linkage$ linked = Linkage$.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage$.keep(16,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object) -> int. */
    private static MethodType type$11() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /** Igual que site$3, con la celda 17. */
    private static int site$16(Object valor) {
        Linkage$ linked = Linkage$.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage$.keep(17,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 18. */
    private static String site$17(Object valor) {
        Linkage$ linked = Linkage$.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage$.keep(18,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 19. */
    private static StringBuilder site$18(Object primero, Object segundo) {
        Linkage$ linked = Linkage$.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage$.keep(19,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
}
