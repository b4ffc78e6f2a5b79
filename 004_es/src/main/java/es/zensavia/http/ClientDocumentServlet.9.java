package es.zensavia.http;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Objects;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;

@MultipartConfig
public class ClientDocumentServlet extends HttpServlet {
    private static void site$70(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(71 /* 0x47 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        71 /* 0x47 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$6(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(71 /* 0x47 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$71(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(72 /* 0x48 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        72 /* 0x48 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$6(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(72 /* 0x48 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static String site$72(int index) {
        Linkage$ cache = Linkage$.cells.get(73 /* 0x49 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        73 /* 0x49 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$12(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(73 /* 0x49 */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(index);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {int.class};
        return MethodType
                .methodType(
                        String.class,
                        parameters);
    }

    private static String site$73(Object value) {
        Linkage$ cache = Linkage$.cells.get(74 /* 0x4a */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        74 /* 0x4a */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$3(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(74 /* 0x4a */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(value);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static StringBuilder site$74(Object builder, long n) {
        Linkage$ cache = Linkage$.cells.get(75 /* 0x4b */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        75 /* 0x4b */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$13(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(75 /* 0x4b */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(builder, n);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static MethodType type$13() {
        Class<?>[] parameters = {Object.class, long.class};
        return MethodType
                .methodType(
                        StringBuilder.class,
                        parameters);
    }

    private static StringBuilder site$75(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(76 /* 0x4c */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        76 /* 0x4c */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$4(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(76 /* 0x4c */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static StringBuilder site$76(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(77 /* 0x4d */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        77 /* 0x4d */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$4(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(77 /* 0x4d */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static String site$77(Object format, Object[] args) {
        Linkage$ cache = Linkage$.cells.get(78 /* 0x4e */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        78 /* 0x4e */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$14(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(78 /* 0x4e */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(format, args);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static MethodType type$14() {
        Class<?>[] parameters = {Object.class, Object[].class};
        return MethodType
                .methodType(
                        String.class,
                        parameters);
    }

    private static String site$78(int index) {
        Linkage$ cache = Linkage$.cells.get(79 /* 0x4f */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        79 /* 0x4f */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$12(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(79 /* 0x4f */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(index);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$79(Object value) {
        Linkage$ cache = Linkage$.cells.get(80 /* 0x50 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        80 /* 0x50 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$5(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(80 /* 0x50 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(value);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$80(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(81 /* 0x51 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        81 /* 0x51 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$6(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(81 /* 0x51 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$81(Object value) {
        Linkage$ cache = Linkage$.cells.get(82 /* 0x52 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        82 /* 0x52 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$5(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(82 /* 0x52 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(value);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static void site$82(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(83 /* 0x53 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        83 /* 0x53 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$6(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(83 /* 0x53 */, null, e);
            }
        }

        try {
            ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static String site$83(Object value) {
        Linkage$ cache = Linkage$.cells.get(84 /* 0x54 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        84 /* 0x54 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$3(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(84 /* 0x54 */, null, e);
            }
        }

        try {
            return (String) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(value);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static StringBuilder site$84(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(85 /* 0x55 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        85 /* 0x55 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$4(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(85 /* 0x55 */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

    private static StringBuilder site$85(Object arg0, Object arg1) {
        Linkage$ cache = Linkage$.cells.get(86 /* 0x56 */);
        if (Objects.isNull(cache)) {

            try {
                cache = Linkage$.keep(
                        86 /* 0x56 */,
                        Linkage$.site(
                                handle$0(),
                                MethodHandles.lookup(),
                                "",
                                type$4(),
                                ""),
                        null);
            } catch (LinkageError e) {
                cache = Linkage$.keep(86 /* 0x56 */, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cache.get())
                    .getTarget()
                    .invokeExact(arg0, arg1);
        } catch (Throwable mh) {
            throw Linkage$.pass(mh);
        }
    }

}
