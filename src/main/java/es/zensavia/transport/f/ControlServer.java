package es.zensavia.transport.f;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.management.RuntimeMXBean;
import java.net.Socket;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.a.e;

public class ControlServer {
    private static final Logger log = LoggerFactory.getLogger(ControlServer.class);
    private ControlServerThread server;
    private int port;
    public static int exitStatus = 0;

    private final e decoder = new e();

    public ControlServer(int port) {
        this.port = port;
    }

    public final void start() {
        if (server != null) {
            throw new IllegalStateException(c$c.r(""));
        }
        server = new ControlServerThread(this);
        call0(server);
    }

    final void printValue(String s, PrintStream out) {
        String value = b$b.Y("");
        if (call1()) {
            String[] sub = StringUtils.split(s, b$b.Y(""));
            s = sub[1];
            value = decoder.a(s);
        }
        call2(out, value);
    }

    final void handleConnection(PrintStream out, Socket socket) throws IOException {
        log.info(b$b.Y(""));
        call3(server);
        try {
            call4(out, b$b.Y(""));
            call5(out);
            call6(socket);
            call7(server);
        } catch (Throwable failure) {
            try {
                Timer timer = new Timer();
                log.debug(b$b.Y(""), call8(5000L));
                call9(timer, new DelayedTask(this), 5000L);
                call10(0);
            } catch (Throwable error) {
                call11(call12(), 0);
            } finally {
                call13(call14(), 0);
            }
            throw failure;
        }
        try {
            Timer timer = new Timer();
            log.debug(b$b.Y(""), call15(5000L));
            call16(timer, new DelayedTask(this), 5000L);
            call17(0);
        } catch (Throwable error) {
            call18(call19(), 0);
            return;
        } finally {
            call20(call21(), 0);
        }
    }

    static void printInfo(PrintStream out) {
        call22(out, call23());
        call24(out);
    }

    static void printRuntimeName(PrintStream out) {
        String s = call27().getName();
        String[] sub = (String[]) call26(s, b$b.Y(""));
        call25(out, sub[0]);
        call28(out);
    }

    public final int getPort() {
        return port;
    }

    // Бутстрап для invokedynamic: по ключу расшифровывает строку с классом, именем и дескриптором метода
    private static Object eB(Object lookup, Object key, Object type, Object encoded) {
        char[] unusedChars = (char[]) null;
        int unusedIndex = 0;
        int unusedOffset = 0;
        Object unusedResult = null;
        int attempts = 0;
        Exception lastError = null;
        while (attempts == 0) {
            MethodHandle handle;
            try {
                attempts = 2;
                int h0 = 0;
                int h1 = 0;
                int h2 = 0;
                int h3 = 0;
                int[] keyWords = new int[4];
                int keyTries = 0;
                Exception keyError = null;
                char[] keyChars;
                while (true) {
                    if (keyTries != 0) {
                        Exception ignored = keyError;
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        keyTries = 2;
                        keyChars = (char[]) key;
                    } catch (Exception castError) {
                        keyError = castError;
                        continue;
                    }
                    break;
                }
                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];
                int dataTries = 0;
                Exception dataError = null;
                char[] data;
                while (true) {
                    if (dataTries != 0) {
                        Exception ignored = dataError;
                        data = ((String) encoded).toCharArray();
                        break;
                    }
                    try {
                        dataTries += 2;
                        data = (char[]) encoded;
                    } catch (Exception castError) {
                        dataError = castError;
                        continue;
                    }
                    break;
                }
                int length = data.length;
                for (int pos = 0; pos < length; pos++) {
                    if (pos % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            h1 += h0 + (h0 << 6 ^ h0 >> 8) + (keyWords[round % 4] + round);
                            h0 += h1 + (h1 << 6 ^ h1 >> 8) + (keyWords[round % 4] + round);
                            h3 += h2 + (h2 << 6 ^ h2 >> 8) + (keyWords[round % 4] + round);
                            h2 += h3 + (h3 << 6 ^ h3 >> 8) + (keyWords[round % 4] + round);
                        }
                    }
                    switch (pos % 8) {
                        case 0:
                            data[pos] = (char) (h0 >> 16 ^ data[pos]);
                            break;
                        case 1:
                            data[pos] = (char) (h1 ^ data[pos]);
                            break;
                        case 2:
                            data[pos] = (char) (h2 >> 16 ^ data[pos]);
                            break;
                        case 3:
                            data[pos] = (char) (h3 ^ data[pos]);
                            break;
                        case 4:
                            data[pos] = (char) (h0 >> 16 ^ data[pos]);
                            break;
                        case 5:
                            data[pos] = (char) (h1 ^ data[pos]);
                            break;
                        case 6:
                            data[pos] = (char) (h2 >> 16 ^ data[pos]);
                            break;
                        case 7:
                            data[pos] = (char) (h3 ^ data[pos]);
                            break;
                        default:
                            break;
                    }
                }
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle target;
                switch (data[0]) {
                    case '\u00b8':
                        target = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), ControlServer.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), ControlServer.class.getClassLoader()));
                        break;
                }
                handle = target.asType((MethodType) type);
            } catch (Exception error) {
                lastError = error;
                continue;
            }
            return new ConstantCallSite(handle);
        }
        Exception ignored = lastError;
        throw new BootstrapMethodError();
    }

    private static void call0(Object p0) {
        Linkage linked = Linkage.CELLS.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.CELLS.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ControlServer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType typeVoidObject() {
        return MethodType.methodType(void.class, Object.class);
    }

    private static boolean call1() {
        Linkage linked = Linkage.CELLS.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeBoolean() {
        return MethodType.methodType(boolean.class);
    }

    private static void call2(Object p0, Object p1) {
        Linkage linked = Linkage.CELLS.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeVoidObjectObject() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }

    private static void call3(Object p0) {
        Linkage linked = Linkage.CELLS.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call4(Object p0, Object p1) {
        Linkage linked = Linkage.CELLS.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call5(Object p0) {
        Linkage linked = Linkage.CELLS.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call6(Object p0) {
        Linkage linked = Linkage.CELLS.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call7(Object p0) {
        Linkage linked = Linkage.CELLS.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Long call8(long p0) {
        Linkage linked = Linkage.CELLS.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLongLong(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeLongLong() {
        return MethodType.methodType(Long.class, long.class);
    }

    private static void call9(Object p0, Object p1, long p2) {
        Linkage linked = Linkage.CELLS.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectObjectLong(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeVoidObjectObjectLong() {
        return MethodType.methodType(void.class, Object.class, Object.class, long.class);
    }

    private static void call10(int p0) {
        Linkage linked = Linkage.CELLS.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeVoidInt() {
        return MethodType.methodType(void.class, int.class);
    }

    private static void call11(Object p0, int p1) {
        Linkage linked = Linkage.CELLS.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeVoidObjectInt() {
        return MethodType.methodType(void.class, Object.class, int.class);
    }

    private static Runtime call12() {
        Linkage linked = Linkage.CELLS.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRuntime(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeRuntime() {
        return MethodType.methodType(Runtime.class);
    }

    private static void call13(Object p0, int p1) {
        Linkage linked = Linkage.CELLS.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Runtime call14() {
        Linkage linked = Linkage.CELLS.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRuntime(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Long call15(long p0) {
        Linkage linked = Linkage.CELLS.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLongLong(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call16(Object p0, Object p1, long p2) {
        Linkage linked = Linkage.CELLS.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectObjectLong(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call17(int p0) {
        Linkage linked = Linkage.CELLS.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call18(Object p0, int p1) {
        Linkage linked = Linkage.CELLS.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Runtime call19() {
        Linkage linked = Linkage.CELLS.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRuntime(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call20(Object p0, int p1) {
        Linkage linked = Linkage.CELLS.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Runtime call21() {
        Linkage linked = Linkage.CELLS.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRuntime(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call22(Object p0, Object p1) {
        Linkage linked = Linkage.CELLS.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String call23() {
        Linkage linked = Linkage.CELLS.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeString() {
        return MethodType.methodType(String.class);
    }

    private static void call24(Object p0) {
        Linkage linked = Linkage.CELLS.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void call25(Object p0, Object p1) {
        Linkage linked = Linkage.CELLS.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object call26(Object p0, Object p1) {
        Linkage linked = Linkage.CELLS.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectObjectObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeObjectObjectObject() {
        return MethodType.methodType(Object.class, Object.class, Object.class);
    }

    private static RuntimeMXBean call27() {
        Linkage linked = Linkage.CELLS.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRuntimeMXBean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (RuntimeMXBean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeRuntimeMXBean() {
        return MethodType.methodType(RuntimeMXBean.class);
    }

    private static void call28(Object p0) {
        Linkage linked = Linkage.CELLS.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Результат привязки call site (значение или ошибка), хранится по номеру ячейки
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> CELLS = new AtomicReferenceArray<>(30);
        final Object outcome;
        final LinkageError failure;

        Linkage(Object value, LinkageError error) {
            this.outcome = value;
            this.failure = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            CELLS.compareAndSet(index, null, new Linkage(value, error));
            return CELLS.get(index);
        }

        Object get() {
            if ((failure) != null) throw failure;
            return outcome;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object o = ((Object) bootstrap.invokeWithArguments(args));
                if (o instanceof CallSite) {
                    if (((CallSite) o).getTarget().type().equals(args[2])) {
                        return o;
                    } else
                        throw new WrongMethodTypeException();
                } else throw new ClassCastException();
            } catch (Error e) {
                throw (e);
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if ((bootstrap.type().parameterCount()) >= (2) && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity(((Class<?>) args[2])).invoke(((Object) bootstrap.invokeWithArguments(args)));
                } else throw new BootstrapMethodError();
            } catch (Error e) {
                throw (e);
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if ((error.getCause()) instanceof LinkageError) {
                return (LinkageError) error.getCause();
            } else {
                LinkageError t = new IncompatibleClassChangeError(error.getMessage());
                if (error instanceof IllegalAccessException) {
                    t = new IllegalAccessError(error.getMessage());
                }
                if (error instanceof NoSuchMethodException) {
                    t = new NoSuchMethodError(error.getMessage());
                }
                if (error instanceof NoSuchFieldException) {
                    t = new NoSuchFieldError(error.getMessage());
                }
                t.initCause(((error.getCause()) == null) ? error : error.getCause());
                return t;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}
