package es.zensavia.transport.updater;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;

public class Updater {

    public static String versionName() {
        Properties props = loadProperties(i$i.O(""));
        return (callString3(props, i$i.O(""), i$i.O("")));
    }

    public static String buildTag() {
        Properties props = loadProperties(c$j.T(""));
        String sha = (callString3b(props,(c$j.T("")), (c$j.T(""))));
        props = loadProperties(c$j.T(""));
        String number = (callString3c(props, (c$j.T("")), (c$j.T(""))));
        number = StringUtils.leftPad(number, 6, '0');
        return (callString1(callBuilder2(callBuilder2b(callBuilder2c(new StringBuilder(), sha), c$j.T("")), number)));
    }

    private static Properties loadProperties(String resource) {
        Properties props = new Properties();
        try (InputStream in = openResource(Updater.class, resource)) {
            if (in == null) {
                return props;
            }
            callVoid2(props, in);
            callVoid1b(in);
        } catch (IOException ex) {
            // ignore
        }
        return props;
    }

    static InputStream openResource(Class clazz, String name) {
        return (new g$b( callStream2(clazz, name)));
    }

    private static MethodHandle bootstrapHandle() {
        Linkage l = Linkage.cells.get(1);
        if( l == null){
            try {
                l = Linkage.keep(1, MethodHandles.lookup().findStatic(Updater.class, "", MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class)), null);
            } catch (ReflectiveOperationException ex) {
                l = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError err) {
                l = Linkage.keep(1, null, err);
            }
        }
        return (MethodHandle) l.get();
    }

    // Decodes the target class, member name and descriptor from def using a key derived from lnk
    private static Object bootstrap(MethodHandles.Lookup lookup, String lnk, MethodType mt, String def) {
        boolean success = false;
        Exception ex = null;
        MethodHandle mh = null;
        while (!success) {
            try {
                success = true;
                int a = 0;
                int b = 0;
                int c = 0;
                int d = 0;
                int[] key = new int[4];
                char[] str = lnk.toCharArray();
                key[0] = str[1] << 16 | str[0];
                key[1] = str[3] << 16 | str[2];
                key[2] = str[5] << 16 | str[4];
                key[3] = str[7] << 16 | str[6];
                str = def.toCharArray();
                for (int i = 0, n = str.length; i < n; i++) {
                    if (i % 8 == 0) {
                        for (int j = 0; j <= 47; j++) {
                            b += a + (a << 6 ^ a >> 8) + (key[j % 4] + j);
                            a += b + (b << 6 ^ b >> 8) + (key[j % 4] + j);
                            d += c + (c << 6 ^ c >> 8) + (key[j % 4] + j);
                            c += d + (d << 6 ^ d >> 8) + (key[j % 4] + j);
                        }
                    }
                    switch (i % 8) {
                        case 0:
                            str[i] ^= a >> 16;
                            break;
                        case 1:
                            str[i] ^= b;
                            break;
                        case 2:
                            str[i] ^= c >> 16;
                            break;
                        case 3:
                            str[i] ^= d;
                            break;
                        case 4:
                            str[i] ^= a >> 16;
                            break;
                        case 5:
                            str[i] ^= b;
                            break;
                        case 6:
                            str[i] ^= c >> 16;
                            break;
                        case 7:
                            str[i] ^= d;
                            break;
                    }
                }
                Class cls = Class.forName(new String(str, 2, str[1]));
                switch (str[0]) {
                    case 0xB8:
                        mh = lookup.findStatic(cls, new String(str, str[1] + 3, str[str[1] + 2]), MethodType.fromMethodDescriptorString(new String(str, str[1] + str[str[1] + 2] + 3, str.length - (str[1] + str[str[1] + 2] + 3)), Updater.class.getClassLoader()));
                        break;
                    default:
                        mh = lookup.findVirtual(cls, new String(str, str[1] + 3, str[str[1] + 2]), MethodType.fromMethodDescriptorString(new String(str, str[1] + str[str[1] + 2] + 3, str.length - (str[1] + str[str[1] + 2] + 3)), Updater.class.getClassLoader()));
                }
                mh = mh.asType(mt);
            } catch (Exception e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(mh);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static final class Linkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);

        Linkage(Object value,
                LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            Linkage l = new Linkage(value, error);
            Linkage.cells.compareAndSet(slot, null, l);
            return Linkage.cells.get(slot);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... constants) {
            Object value;
            try {
                value = bootstrap.invokeWithArguments(constants);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(constants[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return value;
        }

        static Object constant(MethodHandle bootstrap, Object... constants) {
            Object value;
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                value = MethodHandles.identity((Class) constants[2]).invoke(bootstrap.invokeWithArguments(constants));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return value;
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            LinkageError error;
            Throwable cause = ex.getCause();
            if (cause instanceof LinkageError) {
                return (LinkageError) cause;
            }
            error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    private static String callString3(Object a, Object b, Object c) {
        Linkage l0 = Linkage.cells.get(0);
        if( l0 == null){
            try {
                l0 = Linkage.keep(0, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(String.class, new Class[]{Object.class, Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(0, null, err);
            }
        }
        try {
            return (String) ((CallSite) l0.get()).getTarget().invokeExact(a, b, c);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static String callString3b(Object a, Object b, Object c) {
        Linkage l0 = Linkage.cells.get(2);
        if( l0 == null){
            try {
                l0 = Linkage.keep(2, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(String.class, new Class[]{Object.class, Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(2, null, err);
            }
        }
        try {
            return (String) ((CallSite) l0.get()).getTarget().invokeExact(a, b, c);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static String callString3c(Object a, Object b, Object c) {
        Linkage l0 = Linkage.cells.get(3);
        if( l0 == null){
            try {
                l0 = Linkage.keep(3, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(String.class, new Class[]{Object.class, Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) l0.get()).getTarget().invokeExact(a, b, c);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static String callString1(Object a) {
        Linkage l0 = Linkage.cells.get(4);
        if( l0 == null){
            try {
                l0 = Linkage.keep(4, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(String.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static StringBuilder callBuilder2(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(5);
        if( l0 == null){
            try {
                l0 = Linkage.keep(5, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(5, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static StringBuilder callBuilder2b(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(6);
        if( l0 == null){
            try {
                l0 = Linkage.keep(6, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(6, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static StringBuilder callBuilder2c(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(7);
        if( l0 == null){
            try {
                l0 = Linkage.keep(7, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(7, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static void callVoid1(Object a) {
        Linkage l0 = Linkage.cells.get(8);
        if( l0 == null){
            try {
                l0 = Linkage.keep(8, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(8, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static void callVoid2(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(9);
        if( l0 == null){
            try {
                l0 = Linkage.keep(9, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(9, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static void callVoid1b(Object a) {
        Linkage l0 = Linkage.cells.get(10);
        if( l0 == null){
            try {
                l0 = Linkage.keep(10, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(10, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static void callVoid1c(Object a) {
        Linkage l0 = Linkage.cells.get(11);
        if( l0 == null){
            try {
                l0 = Linkage.keep(11, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(11, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static void callVoid2b(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(12);
        if( l0 == null){
            try {
                l0 = Linkage.keep(12, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(12, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static void callVoid1d(Object a) {
        Linkage l0 = Linkage.cells.get(13);
        if( l0 == null){
            try {
                l0 = Linkage.keep(13, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(13, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static void callVoid1e(Object a) {
        Linkage l0 = Linkage.cells.get(14);
        if( l0 == null){
            try {
                l0 = Linkage.keep(14, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(14, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    private static InputStream callStream2(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(15);
        if( l0 == null){
            try {
                l0 = Linkage.keep(15, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"", MethodType.methodType(InputStream.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(15, null, err);
            }
        }
        try {
            return (InputStream) ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
}
