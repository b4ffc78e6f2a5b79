package es.zensavia.transport.updater.installer.app;

import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installatuz eta eguneratze programaz eguneratze fitxategiak instalazteko inplementazioa
 */
public class Installer {
    private static final Logger LOG= LoggerFactory.getLogger(Installer.class);
    public static boolean a=false;

    public static c a(){
        return currentApp();
    }

    public static void main(String[] args) {
        try {
            if (ArrayUtils.contains(args, l$c.P(""))) {
                runStandalone();
            } else {
                // Prozesuaren aplikazioa
                c app;
                // Konfiguratu
                configure(app = createApp(), args);
                // Propietateak kargatu
                Path filePath=resolvePath(readSetting(l$c.P("")), new String[]{l$c.P(""), l$c.P("")});
                Properties props = new Properties();
                loadProperties(props, openStream(filePath, new OpenOption[0]));

                // Propietateetako parametroak aplikatu
                applyFirst(app, readProperty(props, l$c.P("")));
                applySecond(app, readSecondProperty(props, l$c.P("")));

                if (ArrayUtils.contains(args, l$c.P(""))) {
                    LOG.info(l$c.P(""));
                    setFlag(app, true);
                    j runner=new j();
                    launch(runner);
                    LOG.info(l$c.P(""));
                } else {
                    // Instalazioarekin jarraitu
                    d p=new d(l$c.P(""));
                    // Itzaltzean exekutatzeko hook-a erregistratu
                    addHook(getRuntime(), new e(p));
                    es.zensavia.transport.updater.installer.a.c program=new es.zensavia.transport.updater.installer.a.c();
                    execute(program);
                    finish(program);
                }
            }
        } catch (Throwable fallo) {
            LOG.error(l$c.P(""), fallo);
            fail(fallo);
        }
    }

    static Logger access$000() {
        return LOG;
    }

    private static Object is(MethodHandles.Lookup lookup, String name, MethodType type, String encoded) {
        MethodHandle result;
        try {
            int v0=0, v1=0, v2=0, v3=0;
            int[] key= new int[4];
            // Genera la clave del cifrado a partir del nombre
            char[] seed= name.toCharArray();
            key[0]= (seed[1] << 16) | seed[0];
            key[1]= (seed[3] << 16) | seed[2];
            key[2]= (seed[5] << 16) | seed[4];
            key[3]= (seed[7] << 16) | seed[6];
            // Descifra el array de caracteres
            char[]data= encoded.toCharArray();
            int length= data.length;
            for (int i = 0; i < length; i++) {
                if (i%8 == 0) {
                    for (int index = 0; index <= 47; index++) {
                        v1 += (v0 + ((v0 << 6) ^ (v0 >> 8))) + (key[index%4] + index);
                        v0 += (v1 + ((v1 << 6) ^ (v1 >> 8))) + (key[index%4] + index);
                        v3 += (v2 + ((v2 << 6) ^ (v2 >> 8))) + (key[index%4] + index);
                        v2 += (v3 + ((v3 << 6) ^ (v3 >> 8))) + (key[index%4] + index);
                    }
                }
                switch(i%8){
                    case 0: data[i]= (char) (v0>>16 ^ data[i]); break;
                    case 1: data[i]= (char) (v1 ^ data[i]); break;
                    case 2: data[i]= (char) (v2>>16 ^ data[i]); break;
                    case 3: data[i]= (char) (v3 ^ data[i]); break;
                    case 4: data[i]= (char) (v0>>16 ^ data[i]); break;
                    case 5: data[i]= (char) (v1 ^ data[i]); break;
                    case 6: data[i]= (char) (v2>>16 ^ data[i]); break;
                    case 7: data[i]= (char) (v3 ^ data[i]); break;
                    default: break;
                }
            }
            // Extrae los componentes que articulan el method handle
            Class iClass= Class.forName(new String(data, 2, data[1]));
            switch (data[0]) {
                // 0xB8: invokestatic
                case '\u00b8':
                    result= lookup.findStatic(iClass, new String(data, data[1]+3, data[data[1]+2]),
                            MethodType.fromMethodDescriptorString(new String(
                                    data, data[1]+data[data[1]+2]+3,
                                    data.length-(data[1]+data[data[1]+2]+3)
                            ),Installer.class.getClassLoader()));
                    break;
                default:
                    result= lookup.findVirtual(iClass, new String(data, data[1]+3, data[data[1]+2]),
                            MethodType.fromMethodDescriptorString(new String(
                                    data, data[1]+data[data[1]+2]+3,
                                    data.length-(data[1]+data[data[1]+2]+3)
                            ),Installer.class.getClassLoader()));
                    break;
            }
            // Realiza el cast del method handle al tipo requerido
            result= result.asType(type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(result);
    }

    private static c currentApp() {
        Linkage linked = Linkage.linkageCell.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (c) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.linkageCell.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Installer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class});
    }

    private static MethodType appType() {
        return MethodType.methodType(c.class, new Class<?>[] {});
    }

    private static void runStandalone() {
        Linkage linked = Linkage.linkageCell.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noArgsType() {
        return MethodType.methodType(void.class, new Class<?>[] {});
    }

    private static void configure(Object config,String[] args) {
        Linkage linked = Linkage.linkageCell.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configureType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(config, args);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType configureType() {
        return MethodType.methodType(void.class, new Class<?>[] {Object.class,String[].class});
    }

    private static c createApp() {
        Linkage linked = Linkage.linkageCell.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (c) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path resolvePath(Object first,String[] more) {
        Linkage linked = Linkage.linkageCell.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pathType() {
        return MethodType.methodType(Path.class, new Class<?>[] {Object.class,String[].class});
    }

    private static String readSetting(Object key) {
        Linkage linked = Linkage.linkageCell.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class});
    }

    private static void loadProperties(Object properties,Object stream) {
        Linkage linked = Linkage.linkageCell.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgsType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(properties, stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType twoArgsType() {
        return MethodType.methodType(void.class, new Class<?>[] {Object.class,Object.class});
    }

    private static InputStream openStream(Object path,OpenOption[] options) {
        Linkage linked = Linkage.linkageCell.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(path, options);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType streamType() {
        return MethodType.methodType(InputStream.class, new Class<?>[] {Object.class,OpenOption[].class});
    }

    private static void applyFirst(Object app,Object property) {
        Linkage linked = Linkage.linkageCell.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgsType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(app, property);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readProperty(Object properties,Object property) {
        Linkage linked = Linkage.linkageCell.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", propertyType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(properties, property);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType propertyType() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class,Object.class});
    }

    private static void applySecond(Object app,Object property) {
        Linkage linked = Linkage.linkageCell.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgsType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(app, property);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readSecondProperty(Object properties,Object property) {
        Linkage linked = Linkage.linkageCell.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", propertyType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(properties, property);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setFlag(Object object,boolean flag) {
        Linkage linked = Linkage.linkageCell.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, flag);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType flagType() {
        return MethodType.methodType(void.class, new Class<?>[] {Object.class,boolean.class});
    }

    private static void launch(Object target) {
        Linkage linked = Linkage.linkageCell.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType oneArgType() {
        return MethodType.methodType(void.class, new Class<?>[] {Object.class});
    }

    private static void addHook(Object invoker,Object hook) {
        Linkage linked = Linkage.linkageCell.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgsType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(invoker, hook);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Runtime getRuntime() {
        Linkage linked = Linkage.linkageCell.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType runtimeType() {
        return MethodType.methodType(Runtime.class, new Class<?>[] {});
    }

    private static void execute(Object program) {
        Linkage linked = Linkage.linkageCell.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(program);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void finish(Object program) {
        Linkage linked = Linkage.linkageCell.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(program);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void fail(Object failure) {
        Linkage linked = Linkage.linkageCell.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(failure);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches the linked call sites, or the error raised while linking them, one cell per site.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> linkageCell = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static Linkage keep(int cell, Object value, LinkageError error) {
            linkageCell.compareAndSet(cell, null, new Linkage(value, error));
            return linkageCell.get(cell);
        }
        Object get() {
            if (error != null)
                throw error;
            else
                return value;
        }
        static Object site(MethodHandle bootstrapMethodHandle, Object... parameters) {
            try {
                Object instance= bootstrapMethodHandle.invokeWithArguments(parameters);
                if (! (instance instanceof CallSite))
                    throw new ClassCastException();
                else if (!((CallSite)instance).getTarget().type().equals(parameters[2]))
                    throw new WrongMethodTypeException();
                return instance;
            } catch (Error e) {
                throw e;
            } catch (Throwable rest) {
                throw new BootstrapMethodError(rest);
            }
        }
        static Object constant(MethodHandle bootstrapMethodHandle, Object... parameters) {
            try {
                if (bootstrapMethodHandle.type().parameterCount() < 2 ||
                    bootstrapMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity( (Class<?>) parameters[2]).invoke(bootstrapMethodHandle.invokeWithArguments(parameters));
            } catch (Error e) {
                throw e;
            } catch (Throwable rest) {
                throw new BootstrapMethodError(rest);
            }
        }
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError)
                return ((LinkageError)cause.getCause());
            LinkageError error= new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error= new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error= new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error= new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause()==null? cause: cause.getCause());
            return error;
        }
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }
}
