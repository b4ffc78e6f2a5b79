package es.zensavia.transport.f;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

final class DelayedTask extends TimerTask {
    DelayedTask(ControlServer owner) {}

    @Override
    public final void run() {
        call0(System.err, call1(call2(new StringBuilder(c$c.r("")), ControlServer.exitStatus)));
        call3(call4(), ControlServer.exitStatus);
    }

    // Бутстрап для invokedynamic: по ключу расшифровывает строку с классом, именем и дескриптором метода
    private static Object nM(Object lookup, Object key, Object type, Object encoded) {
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
                                data.length - (data[1] + data[data[1] + 2] + 3)), DelayedTask.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), DelayedTask.class.getClassLoader()));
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

    private static void call0(Object p0, Object p1) {
        Linkage linked = Linkage.CELLS.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.CELLS.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(DelayedTask.class, "", bootstrapType()), null);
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

    private static MethodType typeVoidObjectObject() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }

    private static String call1(Object p0) {
        Linkage linked = Linkage.CELLS.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeStringObject() {
        return MethodType.methodType(String.class, Object.class);
    }

    private static StringBuilder call2(Object p0, int p1) {
        Linkage linked = Linkage.CELLS.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderObjectInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeStringBuilderObjectInt() {
        return MethodType.methodType(StringBuilder.class, Object.class, int.class);
    }

    private static void call3(Object p0, int p1) {
        Linkage linked = Linkage.CELLS.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObjectInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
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

    private static Runtime call4() {
        Linkage linked = Linkage.CELLS.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRuntime(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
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

    // Результат привязки call site (значение или ошибка), хранится по номеру ячейки
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> CELLS = new AtomicReferenceArray<>(6);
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
