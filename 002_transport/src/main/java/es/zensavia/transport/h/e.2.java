package es.zensavia.transport.h;

import es.zensavia.transport.h_2;
import es.zensavia.transport.k;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import org.slf4j.LoggerFactory;

import ru.fsrar.services.dataexchange._2014._03.IUploadService;
import ru.fsrar.services.dataexchange._2014._03.IUploadServiceGetFileChunkArgumentNullExceptionFaultFaultMessage;
import ru.fsrar.services.dataexchange._2014._03.IUploadServiceGetFileChunkArgumentOutOfRangeExceptionFaultFaultMessage;
import ru.fsrar.services.dataexchange._2014._03.IUploadServiceGetFileChunkSqlExceptionFaultFaultMessage;

public class e {

    private static final org.slf4j.Logger a_2 =
            LoggerFactory.getLogger(e.class);

    private int c_2 = 16381;

    /**
     * 1 GiB in bytes
     **/
    private long d = 1073741824L;

    /**
     * Сохраняет полученный файл в хранилище, если он там ещё не зарегистрирован,
     * и при включённой опции передаёт его содержимое дальше.
     */
    private static void a(es.zensavia.a.b b1) throws IOException {
        try {
            String type = b1.b();
            String fileName = b1.a();
            String description = b1.d();
            h_2 session = site$51();
            k store = site$50(session);
            if (site$49(store, fileName) != null) {
                a_2.debug(c$e.s(""), fileName);
                return;
            }
            File file = b1.c();
            FileInputStream stream = new FileInputStream(file);
            Throwable primary = null;
            long id;
            try {
                try {
                    id = site$52(store, type, fileName, description, stream);
                } catch (Throwable ex) {
                    primary = ex;
                    throw ex;
                }
            } catch (Throwable ex) {
                if (primary != null) {
                    try {
                        site$53(stream);
                    } catch (Throwable closeEx) {
                        site$54(primary, closeEx);
                    }
                } else {
                    site$55(stream);
                }
                throw ex;
            }
            site$56(stream);

            es.zensavia.transport.a.a settings = es.zensavia.transport.a.a.a();
            es.zensavia.transport.e.a sink;
            String header;
            if (settings.a(c$e.s(""), true)
                    && (header = site$57(sink = site$58())) != null
                    && site$59(header, type)) {
                site$60(store, 1002);
                site$61(store, id, 1002);
                String payload = site$62(store, id).f();
                site$63(sink, new ByteArrayInputStream((byte[]) site$64(payload, StandardCharsets.UTF_8)));
                site$65(site$66(session), 1001);
            }

            a_2.info(
                    c$e.s(""),
                    b1.b(),
                    b1.a()
            );
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Удаляет файл с указанным именем из каталога, заданного в настройках,
     * если он существует и не является каталогом.
     */
    private static void a(String fileName) {
        if (site$67(fileName)) {
            return;
        }
        es.zensavia.transport.a.a settings = es.zensavia.transport.a.a.a();
        File inDirectory;
        if (settings.b(
                c$f.W(""))) {
            inDirectory = new File(settings.a(
                    c$f.W("")
            ));
        } else {
            String folder = settings.getString(
                    c$f.W(""));
            inDirectory = new File(folder,
                    c$f.W(""));
        }
        File file = new File(inDirectory, fileName);
        if (!site$68(file)) {
            return;
        }
        if (site$69(file)) {
            return;
        }
        a_2.info(
                c$f.W(""),
                site$70(file)
        );
        try {
            site$71(site$72(file));
        } catch (Exception ex) {
            a_2.warn(
                    c$f.W(""),
                    site$73(file),
                    ex
            );
        }
    }

    /**
     * Удаляет файл, если это разрешено настройками.
     */
    private static void a(File file) {
        if (!site$74(file)) {
            return;
        }
        es.zensavia.transport.a.a settings = es.zensavia.transport.a.a.a();
        boolean deleteFlag = settings.a(
                c$f.W(""), true);
        if (!deleteFlag) {
            a_2.debug(
                    c$f.W(""));
            return;
        }
        a_2.info(
                c$f.W(""),
                site$75(file));
        try {
            site$76(site$77(file));
        } catch (Exception ex) {
            a_2.warn(
                    c$f.W(""),
                    site$78(file),
                    ex);
        }
    }

    /**
     * Догружает недостающую часть файла порциями по c_2 байт,
     * дописывая их в конец файла.
     */
    private void a(final File outputFile,
                   final int size,
                   final String hash,
                   final IUploadService service)
            throws IUploadServiceGetFileChunkArgumentNullExceptionFaultFaultMessage,
            IUploadServiceGetFileChunkArgumentOutOfRangeExceptionFaultFaultMessage,
            IUploadServiceGetFileChunkSqlExceptionFaultFaultMessage,
            IOException {
        try {
            FileOutputStream stream = new FileOutputStream(outputFile, true);
            Throwable primary = null;
            try {
                try {
                    int currentSize = (int) site$79(outputFile);
                    a_2.trace(
                            c$f.W(""),
                            new Object[] {hash, site$80(size), site$81(currentSize)});
                    int totalRead = currentSize;
                    for (int i = currentSize;
                         i < size;
                         i += c_2) {
                        byte[] part = service.getFileChunk(
                                hash, site$82(i), site$83(c_2));
                        if (part == null) {
                            throw new IllegalStateException(
                                    c$f.W(""));
                        }
                        site$84(stream, part);
                        totalRead += part.length;
                        a_2.trace(
                                c$f.W(""),
                                new Object[] {hash, site$85(size), site$86(totalRead)});
                        if (totalRead > d) {
                            a_2.error(
                                    c$f.W(""),
                                    site$87(totalRead));
                        }
                    }
                } catch (Throwable ex) {
                    primary = ex;
                    throw ex;
                }
            } catch (Throwable ex) {
                if (primary != null) {
                    try {
                        site$88(stream);
                    } catch (Throwable closeEx) {
                        site$89(primary, closeEx);
                    }
                } else {
                    site$90(stream);
                }
                throw ex;
            }
            site$91(stream);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Связывает место вызова: расшифровывает описание цели ключом и
     * находит статический или виртуальный метод.
     */
    private static Object DW(Object lookup, Object keySource, Object callType, Object descriptorSource) {
        MethodHandle handle;
        try {
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] key = new int[4];
            char[] keyChars;
            try {
                keyChars = (char[]) keySource;
            } catch (Exception ex) {
                keyChars = ((String) keySource).toCharArray();
            }
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            try {
                data = (char[]) descriptorSource;
            } catch (Exception ex) {
                data = ((String) descriptorSource).toCharArray();
            }
            int length = data.length;
            for (int i = 0; i < length; i++) {
                // каждые 8 символов ключевой поток обновляется
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
                    }
                }
                switch (i % 8) {
                    case 0:
                        data[i] = (char) (state0 >> 16 ^ data[i]);
                        break;
                    case 1:
                        data[i] = (char) (state1 ^ data[i]);
                        break;
                    case 2:
                        data[i] = (char) (state2 >> 16 ^ data[i]);
                        break;
                    case 3:
                        data[i] = (char) (state3 ^ data[i]);
                        break;
                    case 4:
                        data[i] = (char) (state0 >> 16 ^ data[i]);
                        break;
                    case 5:
                        data[i] = (char) (state1 ^ data[i]);
                        break;
                    case 6:
                        data[i] = (char) (state2 >> 16 ^ data[i]);
                        break;
                    case 7:
                        data[i] = (char) (state3 ^ data[i]);
                        break;
                    default:
                        break;
                }
            }
            // data: вид вызова, длина и имя класса, длина и имя метода, дескриптор
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle target;
            switch (data[0]) {
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), e.class.getClassLoader()));
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), e.class.getClassLoader()));
                    break;
            }
            handle = target.asType((MethodType) callType);
        } catch (Exception ex) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String site$0(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(e.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        final Class<?>[] types = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, types);
    }

    private static MethodType type$1() {
        final Class<?>[] types = {Object.class, Object.class};
        return MethodType.methodType(String.class, types);
    }
}
