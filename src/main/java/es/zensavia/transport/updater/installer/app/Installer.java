/*
 * Drives the install of an update bundle: main chooses between a standalone run, a silent service
 * install and a windowed install, while install and fetchArchive download, decrypt, verify and
 * unpack the bundle into a fresh directory. run and start hand control to the updater daemon.
 * Nearly every call other than logging goes through a private static wrapper. Each wrapper links a
 * call site once, through a bootstrap handle found by lookup, and then calls its target with
 * invokeExact. The nested holders Linkage, Linkage2 and Linkage3 each keep one atomic array of
 * linked sites or cached linkage errors, with a fixed cell number per wrapper. install must run
 * before fetchArchive, because fetchArchive reads the downloadUrl that install sets.
 */
package es.zensavia.transport.updater.installer.app;

import es.zensavia.transport.updater.util.PartialDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.daemon.DaemonException;

/**
 * Installatuz eta eguneratze programaz eguneratze fitxategiak instalazteko inplementazioa
 */
public class Installer {
    /**
     * Shared by main, install and fetchArchive; access$000 gives other classes of the package the
     * same logger.
     */
    private static final Logger LOG= LoggerFactory.getLogger(Installer.class);
    public static boolean a=false;
    public static boolean CREATE_USER_ACCOUNT=false;
    /**
     * Created once when the class loads, and getEnvironment returns this same instance on every
     * call, so anything stored in it is shared by all callers.
     */
    private static final InstallEnvironment environment=new InstallEnvironment();

    public static InstallEnvironment getEnvironment(){
        return environment;
    }

    /**
     * Public entry to currentApp: returns whatever the call site in Linkage cell 0 produces,
     * linking it first if no other call has done so.
     */
    public static c a(){
        return currentApp();
    }

    /**
     * Takes one of three paths from args. A standalone run happens when args hold the first flag.
     * Otherwise an app object is created, configured with args and given two values read from a
     * properties file, and then either the silent service install or the windowed installer runs.
     * Any Throwable is logged and passed to fail, so main only rethrows when fail itself throws.
     */
    public static void main(String[] args) {
        try {
            // ArrayUtils.contains compares with equals, so a flag must be a whole argument, and a
            // null args array counts as not containing it.
            if (ArrayUtils.contains(args, l$c.P(""))) {
                // runStandalone takes no arguments, so nothing from args reaches that path from
                // here.
                runStandalone();
            } else {
                // Prozesuaren aplikazioa
                c app;
                // Konfiguratu
                configure(app = createApp(), args);
                // Propietateak kargatu
                Path filePath=resolvePath(readSetting(l$c.P("")), new String[]{l$c.P(""), l$c.P("")});
                // props starts empty, so readProperty and readSecondProperty see only the keys
                // loaded from the stream opened at filePath.
                Properties props = new Properties();
                // An empty OpenOption array is passed, so the target receives no open options at
                // all.
                loadProperties(props, openStream(filePath, new OpenOption[0]));

                // Propietateetako parametroak aplikatu
                applyFirst(app, readProperty(props, l$c.P("")));
                // Runs after configure and after the first property has been applied, so the
                // values from the file reach the app in this order: args first, then the first
                // property, then the second.
                applySecond(app, readSecondProperty(props, l$c.P("")));

                // The silent branch and the windowed branch exclude each other, so one run never
                // starts both.
                if (ArrayUtils.contains(args, l$c.P(""))) {
                    LOG.info(l$c.P(""));
                    // setFlag receives true before the runner exists, so the app has already been
                    // changed when launch starts the runner.
                    setFlag(app, true);
                    SilentServiceInstall runner=new SilentServiceInstall();
                    // launch passes the runner to its own call site in cell 14. The log line after
                    // it is written only when that call returns normally.
                    launch(runner);
                    LOG.info(l$c.P(""));
                } else {
                    // Instalazioarekin jarraitu
                    Marker p=new Marker(l$c.P(""));
                    // Itzaltzean exekutatzeko hook-a erregistratu
                    addHook(getRuntime(), new InstallerShutdownHook(p));
                    // addHook has already been called with the runtime and the hook holding the
                    // marker before the window is built, so that step is in place even if execute
                    // or finish throws.
                    es.zensavia.transport.updater.installer.a.InstallerWindow program=new es.zensavia.transport.updater.installer.a.InstallerWindow();
                    execute(program);
                    // finish runs only when execute returns normally. An exception from execute
                    // skips it and goes to the catch below.
                    finish(program);
                }
            }
        } catch (Throwable fallo) {
            // Throwable is caught, so Errors such as a BootstrapMethodError from a failed link are
            // logged here too.
            LOG.error(l$c.P(""), fallo);
            // fail can itself throw, because its wrapper passes on anything its target throws, and
            // that would leave main uncaught.
            fail(fallo);
        }
    }

    /**
     * Package-visible accessor that returns the private LOG.
     */
    static Logger access$000() {
        return LOG;
    }

    /**
     * Bootstrap method with the four-argument shape that bootstrapType describes. It decodes
     * encoded in place, resolves the class and member that the result names, and returns a
     * constant call site adapted to type. The key is built from the first eight chars of name, so
     * a shorter name throws inside the try and comes out as BootstrapMethodError.
     */
    private static Object is(MethodHandles.Lookup lookup, String name, MethodType type, String encoded) {
        MethodHandle result;
        try {
            // The four mixing registers start at zero for each call and are never reset between
            // blocks, so each block's keystream depends on every earlier block.
            int v0=0, v1=0, v2=0, v3=0;
            int[] key= new int[4];
            // Genera la clave del cifrado a partir del nombre
            char[] seed= name.toCharArray();
            // Each key int packs two chars, with the odd-indexed one in the high half. Example:
            // chars 0x41 then 0x42 give 0x42 << 16 | 0x41 = 0x00420041.
            key[0]= (seed[1] << 16) | seed[0];
            key[1]= (seed[3] << 16) | seed[2];
            key[2]= (seed[5] << 16) | seed[4];
            key[3]= (seed[7] << 16) | seed[6];
            // Descifra el array de caracteres
            char[]data= encoded.toCharArray();
            int length= data.length;
            for (int i = 0; i < length; i++) {
                // A new keystream block comes from 48 more mixing rounds before positions 0, 8, 16
                // and so on. A 20-char input therefore mixes three times, at i = 0, 8 and 16.
                if (i%8 == 0) {
                    for (int index = 0; index <= 47; index++) {
                        // Additions wrap silently on int overflow, and >> keeps the sign, so a
                        // negative register shifts ones in from the left.
                        v1 += (v0 + ((v0 << 6) ^ (v0 >> 8))) + (key[index%4] + index);
                        v0 += (v1 + ((v1 << 6) ^ (v1 >> 8))) + (key[index%4] + index);
                        v3 += (v2 + ((v2 << 6) ^ (v2 >> 8))) + (key[index%4] + index);
                        v2 += (v3 + ((v3 << 6) ^ (v3 >> 8))) + (key[index%4] + index);
                    }
                }
                // Positions 0 and 4 of a block use the high 16 bits of v0, 1 and 5 the low bits of
                // v1, 2 and 6 the high bits of v2, and 3 and 7 the low bits of v3. The char cast
                // keeps only 16 bits of the XOR.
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
            // 0xB8 is the JVM opcode value of invokestatic. Any other first char leads to
            // findVirtual, so there are exactly two kinds.
            switch (data[0]) {
                // 0xB8: invokestatic
                case '\u00b8':
                    // The descriptor is parsed with Installer's class loader, so every type it
                    // names must be visible to that loader or the lookup fails.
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
            // Every failure, from a short name to a missing class or member, becomes a
            // BootstrapMethodError without a cause, so the original reason does not survive.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite never changes its target, so each site resolves its member once, and
        // Linkage keeps the site for every later call.
        return new ConstantCallSite(result);
    }

    /**
     * Cell 0 holds the site. The first caller links it through the bootstrap handle in cell 1, and
     * a LinkageError raised while linking is stored in cell 0 instead, so every later call
     * rethrows that error without trying again.
     */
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
            // invokeExact requires the call's static type to match appType exactly, here no
            // arguments and a c result, which is why the cast sits in the same expression.
            return (c) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original Throwable unchanged, checked ones included, even though
            // currentApp declares none.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up, once, a static method of Installer with bootstrapType's shape and caches the
     * handle in cell 1, which every Linkage wrapper shares. A ReflectiveOperationException is
     * mapped by failure and cached like any other linkage error.
     */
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
        // get throws the cached error if the lookup failed, so every Linkage wrapper that still
        // needs linking fails the same way afterwards.
        return (MethodHandle) linked.get();
    }

    /**
     * The four parameters match what Linkage.site passes: lookup, name, call-site type and
     * descriptor string. is, yb and Wy all have this shape.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class});
    }

    /**
     * Type shared by cells 0 and 4: no arguments and a c result.
     */
    private static MethodType appType() {
        return MethodType.methodType(c.class, new Class<?>[] {});
    }

    /**
     * Cell 2, a void site with no arguments, so its whole effect lies in the linked target.
     */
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

    /**
     * Cell 3. The parameter types Object and String[] must stay as they are, because invokeExact
     * checks them against configureType and a different static type would fail at run time.
     */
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

    /**
     * Cell 4 is linked apart from cell 0 even though both use appType, so createApp and currentApp
     * each have their own call site.
     */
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

    /**
     * Cell 5. main passes readSetting's result as first and a two-element array as more, and the
     * Path cast matches pathType exactly.
     */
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

    /**
     * Cell 6; the String it returns becomes the first argument of resolvePath in main.
     */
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

    /**
     * Cell 7. Both parameters are declared Object so the call matches twoArgsType, which cells 9,
     * 11 and 15 also use. The real argument types are checked only by the linked target.
     */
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

    /**
     * Cell 8. The options must be passed as a real OpenOption[], since streamType names that array
     * type and invokeExact allows no other.
     */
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

    /**
     * Cell 9. main passes the app and the String from readProperty.
     */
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

    /**
     * Cell 10. It shares propertyType with readSecondProperty but links its own site, so the two
     * reads can resolve to different members.
     */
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

    /**
     * Cell 11. main calls it with the app and the value from readSecondProperty, after applyFirst.
     */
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

    /**
     * Cell 12; returns the String that main passes straight on to applySecond.
     */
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

    /**
     * Cell 13. flagType declares a primitive boolean, so this parameter must stay primitive for
     * invokeExact to match.
     */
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

    /**
     * Cell 14. main passes the SilentServiceInstall runner as target.
     */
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

    /**
     * Cell 15. main passes getRuntime's result as invoker and the InstallerShutdownHook as hook,
     * in that order.
     */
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

    /**
     * Cell 16. main feeds the result straight into addHook as the invoker.
     */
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

    /**
     * Cell 17. main calls it with the InstallerWindow just created.
     */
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

    /**
     * Cell 18. main calls it with the same InstallerWindow once execute has returned.
     */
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

    /**
     * Cell 19, the last of the 20 Linkage cells. main calls it from its catch with the Throwable
     * that ended the run.
     */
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
        /**
         * Size 20 covers cells 0 to 19. A new wrapper needs a new cell number and a larger size,
         * or the array access throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> linkageCell = new AtomicReferenceArray<>(20);
        /**
         * Only one of value and error is set: keep receives either a site or handle with a null
         * error, or null with the error.
         */
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet succeeds only while the cell is still null. When two threads link at the
         * same time, the first stored entry wins, both get it back, and the other newly built site
         * is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            linkageCell.compareAndSet(cell, null, new Linkage(value, error));
            return linkageCell.get(cell);
        }
        /**
         * Throwing the stored error on every call means a failed link is never retried while the
         * class is loaded.
         */
        Object get() {
            if (error != null)
                throw error;
            else
                return value;
        }
        /**
         * parameters are lookup, name, type and descriptor, so parameters[2] is the requested
         * MethodType. The result must be a CallSite whose target already has that exact type.
         * Errors pass through unchanged, and any other Throwable is wrapped in
         * BootstrapMethodError.
         */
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
        /**
         * For bootstraps that produce a value rather than a site: the bootstrap must take at least
         * two parameters with a Lookup first. Its result goes through an identity handle of the
         * class in parameters[2], which converts it or fails with an exception that gets wrapped.
         */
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
        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError, each keeping
         * the message.
         */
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
            // The cause is the exception's own cause when it has one, and the exception itself
            // otherwise, so the new error always carries a cause.
            error.initCause(cause.getCause()==null? cause: cause.getCause());
            return error;
        }
        /**
         * Throws cause through an unchecked generic cast. Erasure removes the cast, so a checked
         * exception escapes without being declared. The RuntimeException return type only lets
         * callers write throw pass(t), so the compiler sees that the path ends.
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }


    /**
     * Set only by the constructor. install reads the URL, the base directory and the fetch mode
     * through call0, call2 and call6, and passes config to call8 at the end.
     */
    private c config;

    /**
     * Assigned at the start of install and read by fetchArchive, so fetchArchive must not run
     * before install has set it.
     */
    private URL downloadUrl;
    /**
     * The per-run directory built by install under the base directory. The downloaded, decrypted
     * and unpacked files all live inside it.
     */
    private File installDir;
    /**
     * Upper bound on download attempts. With the 10-second delay, 1000 failed attempts spend
     * 10,000 seconds, about 2.8 hours, in sleep alone.
     */
    private int maxRetries = 1000;
    /**
     * fetchArchive multiplies this by 1000 in int arithmetic, so values above 2,147,483 would wrap
     * before the sleep call.
     */
    private int retryDelaySeconds = 10;

    /**
     * The reference is stored without any check and is first used when install passes it to call0.
     */
    public Installer(c config) {
        this.config = config;
    }

    /**
     * Runs one install into a new directory. It reads the URL and base directory from config,
     * applies call3 to the base directory when call1 returns false for it, and creates a per-run
     * directory. It then gets the bundle through fetchArchive or a plain copy, unpacks it into a
     * second subdirectory and passes that directory to call8. Every Throwable leaves through
     * rethrow unchanged.
     */
    public final void install() {
        try {
            // Must come first, because fetchArchive and the plain copy below both read
            // downloadUrl.
            downloadUrl = call0(config);

            File installBaseDir = call2(config);
            if (!call1(installBaseDir)) {
                call3(installBaseDir);
            }
            installDir = null;
            // The directory name comes from Util.makeFileNameWithDateTime, so runs get separate
            // directories under installBaseDir as long as those names differ.
            final String suffix = es.zensavia.transport.updater.util.Util.makeFileNameWithDateTime();
            installDir = new File(installBaseDir, suffix);
            call4(installDir);
            // call5 turns installDir into the text that is logged.
            LOG.info(g$c.K(""), call5(installDir));

            final String ziplistName = g$c.K("");
            File ziplistFile = new File(installDir, ziplistName);
            // When call6 returns true, the bundle goes through fetchArchive's retry, decrypt and
            // verify steps. Otherwise the URL content is copied as it is, with none of those
            // steps.
            if (call6(config)) {
                fetchArchive(installDir, ziplistFile);
            } else {
                // Commons IO creates missing parent directories and overwrites an existing
                // ziplistFile here.
                FileUtils.copyURLToFile(downloadUrl, ziplistFile);
            }

            final String destDirName = g$c.K("");
            File destDir = new File(installDir, destDirName);
            call7(destDir);

            // Both branches above leave the bundle in ziplistFile, the one input the unzip step
            // reads.
            LOG.debug(g$c.K(""), ziplistFile, destDir);
            try {
                es.zensavia.transport.updater.util.Unzipper.unzip(ziplistFile, destDir);

                // call8 gets config and the unpacked directory only after unzip has returned
                // normally.
                call8(config, destDir);
            } catch (IOException e) {
                // Only IOException leads to this cleanup. Any other failure from unzip or call8
                // leaves installDir in place and goes to the outer catch.
                LOG.error(g$c.K(""), e);
                LOG.debug(g$c.K(""), installDir);
                // deleteDirectory removes installDir recursively, including the downloaded bundle,
                // before the exception is rethrown, so nothing of this run's directory is left.
                FileUtils.deleteDirectory(installDir);
                throw e;
            }
        } catch (Throwable thrown) {
            // rethrow casts through a type variable, so checked exceptions propagate even though
            // install declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Downloads the bundle with retries, copies it to resultDir, and then runs two streaming
     * passes. CmsHelper.decrypt turns resultDir into zipFile, and verify turns zipFile into
     * ziplistFile, the file install unpacks next. Each pass closes both of its streams whether or
     * not it throws.
     */
    private void fetchArchive(File installDir, File ziplistFile) {
        try {
            File resultDir = new File(installDir, g$c.K(""));
            LOG.debug(g$c.K(""), downloadUrl);

            // The download target has call9(resultDir) as its parent and a name made of
            // call13(resultDir) followed by a constant suffix, built by the StringBuilder chain
            // call12, call11 and call10.
            File downloadArchiveDir = new File(call9(resultDir), call10(call11(call12(new StringBuilder(), call13(resultDir)), g$c.K(""))));
            // the remote size is asked for until a positive value has been reported
            boolean querySize = true;
            // Stays 0 until a failed attempt gets a positive size from the task, and it is used
            // only in the progress message.
            int remoteFileSize = 0;
            // Each attempt either breaks out on success or, on IOException, logs, reports the
            // sizes and sleeps. Any other exception leaves the loop and the method at once.
            for (int attempt = 0; attempt < maxRetries; attempt++) {
                PartialDownload task = null;
                try {
                    // The token check runs at the start of every attempt. When no token is
                    // reported, call14 gets a message and the attempt carries on unless call14
                    // throws.
                    if (!es.zensavia.transport.key.KeyMaster.getInstance().checkTokenIsInserted()) {
                        call14(g$c.K(""));
                    }
                    // The same URL and file are used on every attempt, so any state carried from
                    // one attempt to the next lives in that file.
                    task = new PartialDownload(downloadUrl, downloadArchiveDir);
                    // call15 is asked about the target file before the download starts. When it
                    // returns true, call16 gets a message.
                    if (call15(downloadArchiveDir)) {
                        call16(g$c.K(""));
                    }
                    task.download();
                    // success, download completed
                    break;
                } catch (IOException e) {
                    LOG.error(g$c.K(""), e);
                    call17(g$c.K(""));
                    // call18 reads the local file's size after the failure, so each report shows
                    // the size reached so far.
                    long downloadFileSize = call18(downloadArchiveDir);
                    // task is null when the PartialDownload constructor itself threw, so the size
                    // is only asked of an existing task. Example: a first failure where getSize
                    // returns -1 leaves remoteFileSize at 0 and querySize true. A later failure
                    // returning 5242880 stores that value and sets querySize false, so the size is
                    // not asked again.
                    if (task != null && querySize) {
                        int size = task.getSize();
                        remoteFileSize = size != -1 ? size : 0;
                        querySize = remoteFileSize <= 0;
                    }
                    // call19 and call20 turn the primitive sizes into a Long and an Integer for
                    // the logger's arguments.
                    LOG.info(g$c.K(""), call19(downloadFileSize), call20(remoteFileSize));
                    // The message is a constant, the local size, another constant, the remote size
                    // and a last constant, appended in that order by call26, call25, call24 and
                    // call23. call22 turns it into text and call21 takes it.
                    call21(call22(call23(call24(call25(call26(new StringBuilder(g$c.K("")), downloadFileSize), g$c.K("")), remoteFileSize), g$c.K(""))));
                    LOG.debug(g$c.K(""), call27(retryDelaySeconds));
                    // Same scheme for the delay notice: a constant, retryDelaySeconds and a
                    // closing constant, with call29 producing the text for call28.
                    call28(call29(call30(call31(new StringBuilder(g$c.K("")), retryDelaySeconds), g$c.K(""))));
                    try {
                        // With the default of 10 seconds this passes 10000 ms. The product is
                        // computed in int and only then widened to long for call32.
                        call32(retryDelaySeconds * 1000);
                    } catch (InterruptedException e1) {
                        // An interrupt ends the retry loop without waiting out the remaining
                        // attempts. The steps after the loop still run.
                        call33(g$c.K(""));
                        LOG.debug(g$c.K(""), e1);
                        break;
                    }
                }
            }
            // call34 gets a name from the downloaded file, and that name is only logged.
            String ziplistName = call34(downloadArchiveDir);
            LOG.info(g$c.K(""), ziplistName);
            // copyFile writes the downloaded file's content to resultDir and replaces any file
            // already there.
            FileUtils.copyFile(downloadArchiveDir, resultDir);
            // call35 is applied to the downloaded file only after the copy has returned, so
            // resultDir already holds the full copy.
            call35(downloadArchiveDir);
            call36(g$c.K(""));
            LOG.info(g$c.K(""), resultDir);

            // Only verify in the second pass uses this instance. The first pass calls the static
            // decrypt.
            final es.zensavia.transport.updater.util.CmsHelper aesCrypt = es.zensavia.transport.updater.util.CmsHelper
                    .getInstance();
            // zipFile links the two passes: decrypt writes it and verify reads it.
            final File zipFile = new File(installDir, g$c.K(""));
            LOG.info(g$c.K(""));
            call37(g$c.K(""));

            // first pass: resultDir -> zipFile, both streams closed afterwards
            FileInputStream resultIn = new FileInputStream(resultDir);
            // Records a failure from inside the resultIn block, so the catch closes resultIn while
            // keeping that failure as the one that propagates. If this close also throws, call43
            // receives both.
            Throwable resultInFailure = null;
            try {
                try {
                    // zipOut is opened after resultIn, so a failure to create zipFile still closes
                    // resultIn through the outer catch.
                    FileOutputStream zipOut = new FileOutputStream(zipFile);
                    Throwable zipOutFailure = null;
                    try {
                        try {
                            es.zensavia.transport.updater.util.CmsHelper.decrypt(resultIn, zipOut);
                        } catch (Throwable t) {
                            // Keeping the failure lets the catch below close zipOut and still
                            // rethrow t. A failure while closing is handed to call39 together with
                            // t instead of replacing it.
                            zipOutFailure = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        if (zipOutFailure != null) {
                            try {
                                call38(zipOut);
                            } catch (Throwable closeFailure) {
                                call39(zipOutFailure, closeFailure);
                            }
                        } else {
                            call40(zipOut);
                        }
                        throw t;
                    }
                    // Normal path: zipOut is closed here, before resultIn is closed at call45, in
                    // the reverse of the order they were opened.
                    call41(zipOut);
                } catch (Throwable t) {
                    // A failure from the zipOut block, including one from closing zipOut, is
                    // recorded so that resultIn is closed before it propagates.
                    resultInFailure = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (resultInFailure != null) {
                    try {
                        call42(resultIn);
                    } catch (Throwable closeFailure) {
                        call43(resultInFailure, closeFailure);
                    }
                } else {
                    call44(resultIn);
                }
                throw t;
            }
            // Both streams are closed only after decrypt has finished, so zipFile is complete
            // before the second pass opens it.
            call45(resultIn);

            LOG.info(g$c.K(""));
            call46(g$c.K(""));

            // second pass: zipFile -> ziplistFile, both streams closed afterwards
            FileInputStream zipIn = new FileInputStream(zipFile);
            // Same open, close and failure handling as the first pass, with zipIn and ziplistOut
            // taking the places of resultIn and zipOut.
            Throwable zipInFailure = null;
            try {
                try {
                    // FileOutputStream truncates ziplistFile, so its earlier content is replaced
                    // by what verify writes.
                    FileOutputStream ziplistOut = new FileOutputStream(ziplistFile);
                    Throwable ziplistOutFailure = null;
                    try {
                        try {
                            // An exception from verify ends the pass and, through the outer catch,
                            // the method, so install then never reaches the unzip step.
                            aesCrypt.verify(zipIn, ziplistOut);
                        } catch (Throwable t) {
                            ziplistOutFailure = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        if (ziplistOutFailure != null) {
                            try {
                                call47(ziplistOut);
                            } catch (Throwable closeFailure) {
                                call48(ziplistOutFailure, closeFailure);
                            }
                        } else {
                            call49(ziplistOut);
                        }
                        throw t;
                    }
                    call50(ziplistOut);
                } catch (Throwable t) {
                    zipInFailure = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (zipInFailure != null) {
                    try {
                        call51(zipIn);
                    } catch (Throwable closeFailure) {
                        call52(zipInFailure, closeFailure);
                    }
                } else {
                    call53(zipIn);
                }
                throw t;
            }
            call54(zipIn);

            // call55 and the log after it run only when both passes finished without throwing.
            call55(g$c.K(""));
            LOG.info(g$c.K(""));
        } catch (Throwable thrown) {
            // Passes any failure on unchanged through rethrow, as install does.
            throw rethrow(thrown);
        }
    }

    /**
     * Same decoding and lookup as is, with the registers named mixA to mixD. mixB and mixA take
     * the roles of v0 and v1, and mixC and mixD those of v2 and v3, so each position's XOR source
     * matches is.
     */
    private static Object yb(MethodHandles.Lookup lookup, String name, MethodType type, String descriptor) {
        boolean done = false;
        Throwable failure = null;
        // The loop body runs once: done is set true before the work starts, so success returns
        // from inside, and any Exception ends the loop and leads to BootstrapMethodError.
        while (!done) {
            try {
                done = true;
                int mixA = 0, mixB = 0, mixC = 0, mixD = 0, i = 0;
                int[] key = new int[4];
                char[] nameChars = name.toCharArray();
                key[0] = (((nameChars[1]) << 16) | (nameChars[0]));
                key[1] = (((nameChars[3]) << 16) | (nameChars[2]));
                key[2] = (((nameChars[5]) << 16) | (nameChars[4]));
                key[3] = (((nameChars[7]) << 16) | (nameChars[6]));
                char[] chars = descriptor.toCharArray();
                for (i = 0; i < chars.length; i++) {
                    if ((i % 8) == 0) {
                        for (int j = 0; j <= 47; j++) {
                            mixA += ((mixB) + ((mixB) << 6 ^ (mixB) >> 8) + (key[j % 4] + j));
                            mixB += ((mixA) + ((mixA) << 6 ^ (mixA) >> 8) + (key[j % 4] + j));
                            mixD += ((mixC) + ((mixC) << 6 ^ (mixC) >> 8) + (key[j % 4] + j));
                            mixC += ((mixD) + ((mixD) << 6 ^ (mixD) >> 8) + (key[j % 4] + j));
                        }
                    }
                    switch (i % 8) {
                        case 0:
                            // ^= on a char narrows the int back to 16 bits, matching the explicit
                            // char cast in is.
                            chars[i] ^= (((char) (mixB >> 16)));
                            break;
                        case 1:
                            chars[i] ^= (((char) (mixA)));
                            break;
                        case 2:
                            chars[i] ^= (((char) (mixC >> 16)));
                            break;
                        case 3:
                            chars[i] ^= (((char) (mixD)));
                            break;
                        case 4:
                            chars[i] ^= (((char) (mixB >> 16)));
                            break;
                        case 5:
                            chars[i] ^= (((char) (mixA)));
                            break;
                        case 6:
                            chars[i] ^= (((char) (mixC >> 16)));
                            break;
                        case 7:
                            chars[i] ^= (((char) (mixD)));
                            break;
                    }
                }
                Class cls = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle mh = null;
                switch (chars[0]) {
                    // 0xB8 selects findStatic as in is, and the descriptor is again read with
                    // Installer's class loader.
                    case (0xB8): {
                        mh = lookup.findStatic(cls, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars,
                                        chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                Installer.class.getClassLoader()));
                        break;
                    }
                    default: {
                        mh = lookup.findVirtual(cls, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars,
                                        chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                Installer.class.getClassLoader()));
                        break;
                    }
                }
                // Adapting to the requested type and wrapping in a ConstantCallSite happen in one
                // step, so an asType failure also lands in the catch.
                return new ConstantCallSite(mh.asType(type));
            } catch (Exception ex) {
                failure = ex;
            }
        }
        throw new BootstrapMethodError();
    }

    /**
     * Same unchecked-cast rethrow as Linkage.pass, used by install and fetchArchive.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Linkage2 cell 0. install stores the URL it returns in downloadUrl.
     */
    private static URL call0(Object value) {
        Linkage2 site = Linkage2.cells.get(0);
        if (site == null) {
            try {
                site = Linkage2.keep(0, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature1(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(0, null, error);
            }
        }
        try {
            return (URL) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Linkage2's own bootstrap lookup, cached in its cell 1 apart from Linkage's, so a failure
     * here leaves main's wrappers unaffected and the other way round.
     */
    private static MethodHandle bootstrapHandle2() {
        Linkage2 site = Linkage2.cells.get(1);
        if (site == null) {
            try {
                site = Linkage2.keep(1, MethodHandles.lookup().findStatic(Installer.class, "", signature0()), null);
            } catch (ReflectiveOperationException e) {
                site = Linkage2.keep(1, null, Linkage2.failure(e));
            } catch (LinkageError e) {
                site = Linkage2.keep(1, null, e);
            }
        }
        return (MethodHandle) site.get();
    }

    /**
     * Same four-argument shape as bootstrapType, which Linkage2.site relies on when it passes
     * lookup, name, type and descriptor.
     */
    private static MethodType signature0() {
        Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
        return MethodType.methodType(Object.class, ptypes);
    }

    private static MethodType signature1() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(URL.class, ptypes);
    }

    /**
     * Cell 2. install applies call3 to the base directory only when this returns false.
     */
    private static boolean call1(Object value) {
        Linkage2 site = Linkage2.cells.get(2);
        if (site == null) {
            try {
                site = Linkage2.keep(2, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature2() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(boolean.class, ptypes);
    }

    /**
     * Cell 3; returns the base directory under which install creates the per-run directory.
     */
    private static File call2(Object value) {
        Linkage2 site = Linkage2.cells.get(3);
        if (site == null) {
            try {
                site = Linkage2.keep(3, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature3(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(3, null, error);
            }
        }
        try {
            return (File) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature3() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(File.class, ptypes);
    }

    /**
     * Cell 4. install ignores its boolean result.
     */
    private static boolean call3(Object value) {
        Linkage2 site = Linkage2.cells.get(4);
        if (site == null) {
            try {
                site = Linkage2.keep(4, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 5. It is applied to the new per-run directory, and install ignores its result.
     */
    private static boolean call4(Object value) {
        Linkage2 site = Linkage2.cells.get(5);
        if (site == null) {
            try {
                site = Linkage2.keep(5, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 6; gives the text that install logs for installDir.
     */
    private static String call5(Object value) {
        Linkage2 site = Linkage2.cells.get(6);
        if (site == null) {
            try {
                site = Linkage2.keep(6, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature4() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Cell 7; decides between fetchArchive and the plain URL copy in install.
     */
    private static boolean call6(Object value) {
        Linkage2 site = Linkage2.cells.get(7);
        if (site == null) {
            try {
                site = Linkage2.keep(7, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 8. It is applied to destDir before unzip, and its result is ignored.
     */
    private static boolean call7(Object value) {
        Linkage2 site = Linkage2.cells.get(8);
        if (site == null) {
            try {
                site = Linkage2.keep(8, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 9, the last step of a successful install, given config and the unpacked directory.
     */
    private static void call8(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(9);
        if (site == null) {
            try {
                site = Linkage2.keep(9, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(9, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature5() {
        Class<?>[] ptypes = {Object.class, Object.class};
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 10; gives the parent directory of the download target, taken from resultDir.
     */
    private static File call9(Object value) {
        Linkage2 site = Linkage2.cells.get(10);
        if (site == null) {
            try {
                site = Linkage2.keep(10, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature3(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(10, null, error);
            }
        }
        try {
            return (File) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 11; turns the built StringBuilder into the name of the download target.
     */
    private static String call10(Object value) {
        Linkage2 site = Linkage2.cells.get(11);
        if (site == null) {
            try {
                site = Linkage2.keep(11, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 12; appends the constant suffix to the builder that call12 returned.
     */
    private static StringBuilder call11(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(12);
        if (site == null) {
            try {
                site = Linkage2.keep(12, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature6() {
        Class<?>[] ptypes = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    /**
     * Cell 13; appends call13's text to the fresh StringBuilder that fetchArchive creates.
     */
    private static StringBuilder call12(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(13);
        if (site == null) {
            try {
                site = Linkage2.keep(13, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 14; gives the text taken from resultDir that starts the download target's name.
     */
    private static String call13(Object value) {
        Linkage2 site = Linkage2.cells.get(14);
        if (site == null) {
            try {
                site = Linkage2.keep(14, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 15; gets a message when the token check reports no token.
     */
    private static void call14(Object value) {
        Linkage2 site = Linkage2.cells.get(15);
        if (site == null) {
            try {
                site = Linkage2.keep(15, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(15, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature7() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 16. It is asked about the download target before each download, and true leads to
     * call16.
     */
    private static boolean call15(Object value) {
        Linkage2 site = Linkage2.cells.get(16);
        if (site == null) {
            try {
                site = Linkage2.keep(16, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 17; gets a message when call15 returned true.
     */
    private static void call16(Object value) {
        Linkage2 site = Linkage2.cells.get(17);
        if (site == null) {
            try {
                site = Linkage2.keep(17, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(17, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 18; gets a message after each failed attempt.
     */
    private static void call17(Object value) {
        Linkage2 site = Linkage2.cells.get(18);
        if (site == null) {
            try {
                site = Linkage2.keep(18, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(18, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 19; returns the local file size as a primitive long, as signature8 declares.
     */
    private static long call18(Object value) {
        Linkage2 site = Linkage2.cells.get(19);
        if (site == null) {
            try {
                site = Linkage2.keep(19, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature8(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(19, null, error);
            }
        }
        try {
            return (long) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature8() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(long.class, ptypes);
    }

    /**
     * Cell 20; takes a primitive long and returns a Long, matching signature9 exactly.
     */
    private static Long call19(long value) {
        Linkage2 site = Linkage2.cells.get(20);
        if (site == null) {
            try {
                site = Linkage2.keep(20, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature9(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(20, null, error);
            }
        }
        try {
            return (Long) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature9() {
        Class<?>[] ptypes = {long.class};
        return MethodType.methodType(Long.class, ptypes);
    }

    /**
     * Cell 21; takes a primitive int and returns an Integer. call27 links the same type in cell
     * 28.
     */
    private static Integer call20(int value) {
        Linkage2 site = Linkage2.cells.get(21);
        if (site == null) {
            try {
                site = Linkage2.keep(21, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(21, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature10() {
        Class<?>[] ptypes = {int.class};
        return MethodType.methodType(Integer.class, ptypes);
    }

    /**
     * Cell 22; receives the finished size report after each failure.
     */
    private static void call21(Object value) {
        Linkage2 site = Linkage2.cells.get(22);
        if (site == null) {
            try {
                site = Linkage2.keep(22, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(22, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 23; turns the size-report builder into text.
     */
    private static String call22(Object value) {
        Linkage2 site = Linkage2.cells.get(23);
        if (site == null) {
            try {
                site = Linkage2.keep(23, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 24; appends the closing constant of the size report.
     */
    private static StringBuilder call23(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(24);
        if (site == null) {
            try {
                site = Linkage2.keep(24, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 25. The int parameter must stay primitive to match signature11, since it carries
     * remoteFileSize.
     */
    private static StringBuilder call24(Object first, int second) {
        Linkage2 site = Linkage2.cells.get(25);
        if (site == null) {
            try {
                site = Linkage2.keep(25, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature11(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature11() {
        Class<?>[] ptypes = {Object.class, int.class};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    /**
     * Cell 26; appends the constant between the two sizes.
     */
    private static StringBuilder call25(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(26);
        if (site == null) {
            try {
                site = Linkage2.keep(26, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 27. The long parameter carries the local size and must stay primitive to match
     * signature12.
     */
    private static StringBuilder call26(Object first, long second) {
        Linkage2 site = Linkage2.cells.get(27);
        if (site == null) {
            try {
                site = Linkage2.keep(27, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature12(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature12() {
        Class<?>[] ptypes = {Object.class, long.class};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    /**
     * Cell 28; turns retryDelaySeconds into an Integer for the debug log.
     */
    private static Integer call27(int value) {
        Linkage2 site = Linkage2.cells.get(28);
        if (site == null) {
            try {
                site = Linkage2.keep(28, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(28, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 29; receives the finished delay notice.
     */
    private static void call28(Object value) {
        Linkage2 site = Linkage2.cells.get(29);
        if (site == null) {
            try {
                site = Linkage2.keep(29, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(29, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 30; turns the delay-notice builder into text.
     */
    private static String call29(Object value) {
        Linkage2 site = Linkage2.cells.get(30);
        if (site == null) {
            try {
                site = Linkage2.keep(30, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 31; appends the closing constant of the delay notice.
     */
    private static StringBuilder call30(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(31);
        if (site == null) {
            try {
                site = Linkage2.keep(31, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 32; appends retryDelaySeconds as a primitive int.
     */
    private static StringBuilder call31(Object first, int second) {
        Linkage2 site = Linkage2.cells.get(32);
        if (site == null) {
            try {
                site = Linkage2.keep(32, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature11(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 33, the only wrapper that declares InterruptedException. fetchArchive's catch of it
     * needs the declaration to compile, and pass lets an interrupt from the target reach that
     * catch unchanged.
     */
    private static void call32(long value) throws InterruptedException {
        Linkage2 site = Linkage2.cells.get(33);
        if (site == null) {
            try {
                site = Linkage2.keep(33, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature13(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(33, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    private static MethodType signature13() {
        Class<?>[] ptypes = {long.class};
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 34; gets a message when the sleep was interrupted.
     */
    private static void call33(Object value) {
        Linkage2 site = Linkage2.cells.get(34);
        if (site == null) {
            try {
                site = Linkage2.keep(34, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(34, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 35; gives the name that fetchArchive logs for the downloaded file.
     */
    private static String call34(Object value) {
        Linkage2 site = Linkage2.cells.get(35);
        if (site == null) {
            try {
                site = Linkage2.keep(35, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 36. It is applied to the downloaded file after the copy, and its result is ignored.
     */
    private static boolean call35(Object value) {
        Linkage2 site = Linkage2.cells.get(36);
        if (site == null) {
            try {
                site = Linkage2.keep(36, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(36, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 37; gets a message after the copy to resultDir.
     */
    private static void call36(Object value) {
        Linkage2 site = Linkage2.cells.get(37);
        if (site == null) {
            try {
                site = Linkage2.keep(37, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(37, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 38; gets a message just before the decrypt pass.
     */
    private static void call37(Object value) {
        Linkage2 site = Linkage2.cells.get(38);
        if (site == null) {
            try {
                site = Linkage2.keep(38, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(38, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 39; closes zipOut on the failure path of the first pass.
     */
    private static void call38(Object value) {
        Linkage2 site = Linkage2.cells.get(39);
        if (site == null) {
            try {
                site = Linkage2.keep(39, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(39, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 40; receives the body failure and the close failure together when closing zipOut also
     * failed.
     */
    private static void call39(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(40);
        if (site == null) {
            try {
                site = Linkage2.keep(40, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(40, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 41; the other close call for zipOut inside the first pass's catch.
     */
    private static void call40(Object value) {
        Linkage2 site = Linkage2.cells.get(41);
        if (site == null) {
            try {
                site = Linkage2.keep(41, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(41, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 42; closes zipOut after decrypt finished normally.
     */
    private static void call41(Object value) {
        Linkage2 site = Linkage2.cells.get(42);
        if (site == null) {
            try {
                site = Linkage2.keep(42, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(42, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 43; closes resultIn when the first pass failed.
     */
    private static void call42(Object value) {
        Linkage2 site = Linkage2.cells.get(43);
        if (site == null) {
            try {
                site = Linkage2.keep(43, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(43, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 44; receives the pass failure and resultIn's close failure together.
     */
    private static void call43(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(44);
        if (site == null) {
            try {
                site = Linkage2.keep(44, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(44, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 45; the other close call for resultIn inside the outer catch.
     */
    private static void call44(Object value) {
        Linkage2 site = Linkage2.cells.get(45);
        if (site == null) {
            try {
                site = Linkage2.keep(45, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(45, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 46; closes resultIn once the first pass has completed.
     */
    private static void call45(Object value) {
        Linkage2 site = Linkage2.cells.get(46);
        if (site == null) {
            try {
                site = Linkage2.keep(46, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(46, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 47; gets a message between the two passes.
     */
    private static void call46(Object value) {
        Linkage2 site = Linkage2.cells.get(47);
        if (site == null) {
            try {
                site = Linkage2.keep(47, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(47, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 48; closes ziplistOut on the failure path of the second pass.
     */
    private static void call47(Object value) {
        Linkage2 site = Linkage2.cells.get(48);
        if (site == null) {
            try {
                site = Linkage2.keep(48, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(48, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 49; receives the verify failure and ziplistOut's close failure together.
     */
    private static void call48(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(49);
        if (site == null) {
            try {
                site = Linkage2.keep(49, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(49, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 50; the other close call for ziplistOut inside the second pass's catch.
     */
    private static void call49(Object value) {
        Linkage2 site = Linkage2.cells.get(50);
        if (site == null) {
            try {
                site = Linkage2.keep(50, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(50, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 51; closes ziplistOut after verify finished normally.
     */
    private static void call50(Object value) {
        Linkage2 site = Linkage2.cells.get(51);
        if (site == null) {
            try {
                site = Linkage2.keep(51, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(51, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 52; closes zipIn when the second pass failed.
     */
    private static void call51(Object value) {
        Linkage2 site = Linkage2.cells.get(52);
        if (site == null) {
            try {
                site = Linkage2.keep(52, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(52, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 53; receives the pass failure and zipIn's close failure together.
     */
    private static void call52(Object first, Object second) {
        Linkage2 site = Linkage2.cells.get(53);
        if (site == null) {
            try {
                site = Linkage2.keep(53, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(53, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 54; the other close call for zipIn inside the outer catch.
     */
    private static void call53(Object value) {
        Linkage2 site = Linkage2.cells.get(54);
        if (site == null) {
            try {
                site = Linkage2.keep(54, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(54, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 55; closes zipIn once the second pass has completed.
     */
    private static void call54(Object value) {
        Linkage2 site = Linkage2.cells.get(55);
        if (site == null) {
            try {
                site = Linkage2.keep(55, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(55, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Cell 56, the last of Linkage2's cells; gets the final message of fetchArchive.
     */
    private static void call55(Object value) {
        Linkage2 site = Linkage2.cells.get(56);
        if (site == null) {
            try {
                site = Linkage2.keep(56, Linkage2.site(bootstrapHandle2(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage2.keep(56, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage2.pass(thrown);
        }
    }

    /**
     * Same caching scheme as Linkage, with its own cells, so install's and fetchArchive's sites
     * link independently of main's.
     */
    private static final class Linkage2 {
        /**
         * 57 cells cover indices 0 to 56. Cell 1 holds the bootstrap handle, and every other index
         * belongs to exactly one callN wrapper.
         */
        static final AtomicReferenceArray<Linkage2> cells = new AtomicReferenceArray<>(57);

        final Object value;
        final LinkageError error;

        Linkage2(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first entry stored for a cell wins, and later keep calls for that cell return that
         * entry unchanged.
         */
        static Linkage2 keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new Linkage2(value, error));
            return cells.get(site);
        }

        /**
         * A cached error is thrown again on every use, so one failed link disables that wrapper
         * for good.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested type. A result that is not a CallSite, or whose target
         * type differs, is refused before anything is cached.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Accepts only a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters, and converts its result to the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Same mapping as Linkage.failure, from reflective exceptions to the closest LinkageError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as Linkage.pass.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }


	/**
	 * Second logger for the same class, used by run and start. Being built from Installer.class,
	 * it logs under the same name as LOG.
	 */
	private static final Logger log = LoggerFactory.getLogger(Installer.class);
	/**
	 * The eight keys that run copies from the source configuration to the target. Keys not in this
	 * array are never carried over.
	 */
	private static final String[] keys = { l$c.P(""),l$c.P(""),l$c.P(""),l$c.P(""),l$c.P(""),l$c.P(""),l$c.P(""),l$c.P("") };
	/**
	 * Per-instance flag. Once run sets it, the configuration copy is skipped, and a second
	 * DaemonException with value 8 ends the run.
	 */
	private boolean retried = false;

	/**
	 * Copies selected keys from one properties file to another and then runs the daemon install
	 * with args. A DaemonException with value 8 leads to one retry with empty args. Other daemon
	 * failures, a second value 8, IOException and ConfigurationException are reported and thrown
	 * as InstallStepException.
	 */
	public final void run(String... args) {
		try {
			// The loop repeats only after the first DaemonException with value 8. Every other
			// outcome returns or throws, so InstallUpdaterDaemon.install runs at most twice per
			// call.
			while (true) {
				try {
					// The copy runs once per instance, so the retry goes straight to the daemon
					// install.
					if (!retried) {
						c loc = getLocator();
						announce(g$c.K(""));
						log.debug(g$c.K(""));

						File srcDir=new File(resolveSourceDir(loc),g$c.K(""));
						File ca=new File(srcDir,g$c.K(""));
						// Built from a File, PropertiesConfiguration loads it at once and throws
						// ConfigurationException when it cannot, which the catch below reports.
						PropertiesConfiguration ksConf = new PropertiesConfiguration(ca);

						File tgtDir=new File(resolveTargetDir(loc),g$c.K(""));
						File store=new File(tgtDir,g$c.K(""));
						// stConf is loaded from store as well, and save later writes it back to
						// that same file.
						PropertiesConfiguration stConf = new PropertiesConfiguration(store);

						for (String k : keys) {
							// A key missing from the source leaves the target's value as it was. A
							// key present in the source overwrites the target with the source's
							// string value.
							if (ksConf.containsKey(k)) stConf.setProperty(k,ksConf.getString(k));
						}
						// Saved once after all keys are set, and before the daemon install starts.
						stConf.save();
						log.debug(g$c.K(""),describe(store));
					}
					announceRun(g$c.K(""));
					// args arrive as received on the first try and as an empty array after a
					// retry.
					ru.branora.daemon.updater.InstallUpdaterDaemon.install(args); 
					return;
				}catch(DaemonException ex) { 
					// Example: value 8, then 8 again, gives one retry and then
					// InstallStepException from the next branch. Value 8 followed by any other
					// value ends in the general branch below.
					if(ex.getValue()==8 && !retried) { 
						log.error(g$c.K(""),ex); 
						log.info(g$c.K("")); 
						warn(g$c.K(""));				
						notifyUser(g$c.K(""));
						cleanUp();
						retried=true;
						// Clearing args means the retry runs the daemon install with no arguments,
						// not with the original ones.
						args=new String[0]; 
					} else if(ex.getValue()==8 && retried) { 
						fail3(g$c.K("")); 
						failDetail(g$c.K(""));	
						throw new InstallStepException(g$c.K(""),ex); 
					} else { 
						// The report text is a constant, the exception's class name from
						// classNameOf, another constant and the exception's message, appended in
						// that order and turned into text by toText.
						reportError(toText(appendMessage(appendText(appendClassName(new StringBuilder(g$c.K("")),classNameOf(ex.getClass())),g$c.K("")),ex.getMessage()))); 
						log.error(g$c.K(""),ex); 
						throw new InstallStepException(g$c.K(""),ex); 
					} 
				} catch(IOException | ConfigurationException e) {  
					// Same message shape for I/O and configuration failures, built through the Io
					// wrappers with messageOf supplying the message.
					reportIoError(toTextIo(appendMessageIo(appendTextIo(appendClassNameIo(new StringBuilder(g$c.K("")),classNameOfIo(e.getClass())),g$c.K("")),messageOf(e)))); 
					log.error(g$c.K(""),e); 
					throw new InstallStepException(g$c.K(""),e); 
				}
			}
		} catch (Throwable ex) {
			// The InstallStepException thrown from the handlers also arrives here and leaves
			// unchanged through rethrow3.
			throw rethrow3(ex);
		}
	}
	
	/**
	 * Runs the updater daemon with no arguments between two announcements. announceDone runs only
	 * if that call returns normally. An IOException or DaemonException is reported with its class
	 * name and message and thrown as InstallStepException.
	 */
	public static void start() {
		try {
		try {
			announceStart(l$c.P(""));
			ru.branora.daemon.updater.RunUpdaterDaemon.run(new String[0]);  
			announceDone(l$c.P("")); 
		} catch(IOException | DaemonException e) { 
			reportStartError(toTextStart(appendMessageStart(appendTextStart(appendClassNameStart(new StringBuilder(l$c.P("")),classNameOfStart(e.getClass())),l$c.P("")),startMessageOf(e))));  
			log.error(l$c.P(""),e);
			throw new InstallStepException(l$c.P(""),e);
		} 
	} catch (Throwable ex) {
		// Any Throwable, including the InstallStepException thrown above, leaves unchanged.
		throw rethrow3(ex);
	}
	}

	// Decodes the member descriptor passed with the call site and binds it to a constant call site.
	private static Object Wy(MethodHandles.Lookup caller, String name, MethodType type, String dynamicString)  {
		// Two-state loop. State 0 decodes and looks up the member, moving to state 1 on success or
		// to state 2 on any Exception. State 1 returns the call site, and state 2 ends the loop
		// and throws BootstrapMethodError.
		Object ret=null;
		for(int state=0;state!=2;) {
			switch(state){
			case 0:try {
				int[] key = new int[4];
					char[] nameChars = name.toCharArray();
					// Same key layout as is and yb: four ints from the first eight chars of name,
					// with the odd-indexed char in the high half.
					key[0] = nameChars[1] << 16 | nameChars[0];
					key[1] = nameChars[3] << 16 | nameChars[2];
					key[2] = nameChars[5] << 16 | nameChars[4];
					key[3] = nameChars[7] << 16 | nameChars[6];
					int v0 = 0, v1 = 0, v2 = 0, v3 = 0;
					char[] content = dynamicString.toCharArray();
					for (int i = 0; i < content.length; i++) {
						if (i % 8 == 0) {
							for (int j = 0; j <= 47; j++) {
								v1 += v0 + ((v0 << 6) ^ (v0 >> 8)) + (key[j % 4] + j);
								v0 += v1 + ((v1 << 6) ^ (v1 >> 8)) + (key[j % 4] + j);
								v3 += v2 + ((v2 << 6) ^ (v2 >> 8)) + (key[j % 4] + j);
								v2 += v3 + ((v3 << 6) ^ (v3 >> 8)) + (key[j % 4] + j);
							}
						}
						switch (i % 8) {
							case 0:
								// The compound assignment narrows the int result back into the
								// char, keeping its low 16 bits.
								content[i] ^= (v0>>16);
								break;
							case 1:
								content[i] ^= v1;
								break;
							case 2:
								content[i] ^= (v2>>16);
								break;
							case 3:
								content[i] ^= v3;
								break;
							case 4:
								content[i] ^= (v0>>16);
								break;
							case 5:
								content[i] ^= v1;
								break;
							case 6:
								content[i] ^= (v2>>16);
								break;
							case 7:
								content[i] ^= v3;
								break;
						}
					}
					Class clazz = Class.forName(new String(content, 2, content[1]));
					ret=null;
					switch (content[0]) {
						// 184 is 0xB8, the value that is and yb test with a char literal. The
						// descriptor is read through Installer's class loader there too.
						case 184: ret = caller.findStatic(clazz,
									new String(content, content[1] + 3, content[content[1] + 2]),
									MethodType.fromMethodDescriptorString(new String(content, content[1] + content[content[1] + 2] + 3, content.length - (content[1] + content[content[1] + 2] + 3)),
										Installer.class.getClassLoader()));

							break; default: ret = caller.findVirtual(clazz,
									new String(content, content[1] + 3, content[content[1] + 2]),
									MethodType.fromMethodDescriptorString(new String(content, content[1] + content[content[1] + 2] + 3, content.length - (content[1] + content[content[1] + 2] + 3)),
										Installer.class.getClassLoader()));

							break;
					}
					// ret holds a MethodHandle from here on, so the cast in state 1 always
					// succeeds.
					ret=((MethodHandle)ret).asType(type);
				} catch (final Exception f){ state=2; break; }
				state=1;break;case 1:return new ConstantCallSite((MethodHandle)ret);
		}}
		throw new BootstrapMethodError();
	}

	/**
	 * Same unchecked rethrow as rethrow and the pass methods, used by run and start.
	 */
	private static <T extends Throwable> RuntimeException rethrow3(Throwable ex) throws T {
		throw (T)ex;
	}

	/**
	 * Linkage3 cell 0. run reads both configuration directories from the object it returns.
	 */
	private static c getLocator() {
		Linkage3 hop = Linkage3.cells.get(0);
		if (hop == null) {
			try {
				hop = Linkage3.keep(0, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", locatorType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(0, null, ex);
			}
		}
		try {
			return (c)((CallSite) hop.get()).getTarget().invokeExact();
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cached in Linkage3's cell 1, apart from the handles of Linkage and Linkage2, so each holder
	 * links and fails on its own.
	 */
	private static MethodHandle bootstrapHandle3() {
		Linkage3 hop = Linkage3.cells.get(1);
		if (hop == null) {
			try {
				hop = Linkage3.keep(1, MethodHandles.lookup().findStatic(Installer.class, "", bootstrapType3()),
						null);
			} catch (ReflectiveOperationException ex) {
				hop = Linkage3.keep(1, null, Linkage3.failure(ex));
			} catch (LinkageError ex) {
				hop = Linkage3.keep(1, null, ex);
			}
		}
		return (MethodHandle) hop.get();
	}

	private static MethodType bootstrapType3() {
		Class<?>[] exploded = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class,
				String.class };
		return MethodType.methodType(Object.class, exploded);
	}

	private static MethodType locatorType() {
		return MethodType.methodType(c.class, new Class<?>[] { });
	}

	/**
	 * Cell 2; gets run's opening message before the configuration copy.
	 */
	private static void announce(Object value) {
		Linkage3 hop = Linkage3.cells.get(2);
		if (hop == null) {
			try {
				hop = Linkage3.keep(2, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(2, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	private static MethodType voidObjectType() {
		return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class });
	}

	/**
	 * Cell 3; its result is the parent of the source configuration directory in run.
	 */
	private static File resolveSourceDir(Object value) {
		Linkage3 hop = Linkage3.cells.get(3);
		if (hop == null) {
			try {
				hop = Linkage3.keep(3, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", fileOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(3, null, ex);
			}
		}
		try {
			return (File) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	private static MethodType fileOfObjectType() {
		return MethodType.methodType(File.class, new Class<?>[] { Object.class });
	}

	/**
	 * Cell 4; its result is the parent of the target configuration directory in run.
	 */
	private static File resolveTargetDir(Object value) {
		Linkage3 hop = Linkage3.cells.get(4);
		if (hop == null) {
			try {
				hop = Linkage3.keep(4, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", fileOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(4, null, ex);
			}
		}
		try {
			return (File) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 5; turns the saved store file into the text that run logs.
	 */
	private static String describe(Object value) {
		Linkage3 hop = Linkage3.cells.get(5);
		if (hop == null) {
			try {
				hop = Linkage3.keep(5, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(5, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	private static MethodType stringOfObjectType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class });
	}

	/**
	 * Cell 6; gets a message just before each daemon install attempt.
	 */
	private static void announceRun(Object value) {
		Linkage3 hop = Linkage3.cells.get(6);
		if (hop == null) {
			try {
				hop = Linkage3.keep(6, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(6, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 7; first message on the retry path.
	 */
	private static void warn(Object value) {
		Linkage3 hop = Linkage3.cells.get(7);
		if (hop == null) {
			try {
				hop = Linkage3.keep(7, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(7, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 8; second message on the retry path, before cleanUp.
	 */
	private static void notifyUser(Object value) {
		Linkage3 hop = Linkage3.cells.get(8);
		if (hop == null) {
			try {
				hop = Linkage3.keep(8, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(8, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 9, the only site in Linkage3 with no arguments; run calls it just before setting
	 * retried.
	 */
	private static void cleanUp() {
		Linkage3 hop = Linkage3.cells.get(9);
		if (hop == null) {
			try {
				hop = Linkage3.keep(9, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidNoArgType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(9, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact();
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	private static MethodType voidNoArgType() {
		return MethodType.methodType(Void.TYPE, new Class<?>[] { });
	}

	/**
	 * Cell 10; first message when value 8 comes back a second time.
	 */
	private static void fail3(Object value) {
		Linkage3 hop = Linkage3.cells.get(10);
		if (hop == null) {
			try {
				hop = Linkage3.keep(10, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(10, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 11; second message of that final failure, before InstallStepException is thrown.
	 */
	private static void failDetail(Object value) {
		Linkage3 hop = Linkage3.cells.get(11);
		if (hop == null) {
			try {
				hop = Linkage3.keep(11, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(11, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 12; receives the full report for a DaemonException with any value other than 8.
	 */
	private static void reportError(Object value) {
		Linkage3 hop = Linkage3.cells.get(12);
		if (hop == null) {
			try {
				hop = Linkage3.keep(12, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(12, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 13; turns the DaemonException report builder into text.
	 */
	private static String toText(Object value) {
		Linkage3 hop = Linkage3.cells.get(13);
		if (hop == null) {
			try {
				hop = Linkage3.keep(13, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(13, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 14; appends the exception message last.
	 */
	private static StringBuilder appendMessage(Object owner, Object text) {
		Linkage3 hop = Linkage3.cells.get(14);
		if (hop == null) {
			try {
				hop = Linkage3.keep(14, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(14, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	private static MethodType appendType() {
		return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Cell 15; appends the constant between class name and message.
	 */
	private static StringBuilder appendText(Object owner, Object text) {
		Linkage3 hop = Linkage3.cells.get(15);
		if (hop == null) {
			try {
				hop = Linkage3.keep(15, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(15, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 16; appends the class name to the builder that starts with a constant.
	 */
	private static StringBuilder appendClassName(Object owner, Object text) {
		Linkage3 hop = Linkage3.cells.get(16);
		if (hop == null) {
			try {
				hop = Linkage3.keep(16, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(16, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 17. run passes ex.getClass(), so the target receives a Class object.
	 */
	private static String classNameOf(Object value) {
		Linkage3 hop = Linkage3.cells.get(17);
		if (hop == null) {
			try {
				hop = Linkage3.keep(17, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(17, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 18; receives the report for an IOException or ConfigurationException.
	 */
	private static void reportIoError(Object value) {
		Linkage3 hop = Linkage3.cells.get(18);
		if (hop == null) {
			try {
				hop = Linkage3.keep(18, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(18, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 19; turns the I/O report builder into text.
	 */
	private static String toTextIo(Object value) {
		Linkage3 hop = Linkage3.cells.get(19);
		if (hop == null) {
			try {
				hop = Linkage3.keep(19, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(19, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 20; appends messageOf's text last.
	 */
	private static StringBuilder appendMessageIo(Object owner, Object text) {
		Linkage3 hop = Linkage3.cells.get(20);
		if (hop == null) {
			try {
				hop = Linkage3.keep(20, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(20, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 21; appends the constant between class name and message.
	 */
	private static StringBuilder appendTextIo(Object owner, Object text) {
		Linkage3 hop = Linkage3.cells.get(21);
		if (hop == null) {
			try {
				hop = Linkage3.keep(21, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(21, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 22; appends classNameOfIo's result to the starting builder.
	 */
	private static StringBuilder appendClassNameIo(Object owner, Object text) {
		Linkage3 hop = Linkage3.cells.get(22);
		if (hop == null) {
			try {
				hop = Linkage3.keep(22, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(22, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 23. It also receives a Class object, taken from e.getClass().
	 */
	private static String classNameOfIo(Object value) {
		Linkage3 hop = Linkage3.cells.get(23);
		if (hop == null) {
			try {
				hop = Linkage3.keep(23, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(23, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 24. run passes the exception itself here, not its class.
	 */
	private static String messageOf(Object value) {
		Linkage3 hop = Linkage3.cells.get(24);
		if (hop == null) {
			try {
				hop = Linkage3.keep(24, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(24, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 25; start's message before the daemon runs.
	 */
	private static void announceStart(Object message) {
		Linkage3 hop = Linkage3.cells.get(25);
		if (hop == null) {
			try {
				hop = Linkage3.keep(25, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(25, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(message);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 26; start's message after the daemon run returned.
	 */
	private static void announceDone(Object message) {
		Linkage3 hop = Linkage3.cells.get(26);
		if (hop == null) {
			try {
				hop = Linkage3.keep(26, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(26, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(message);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 27; receives start's failure report.
	 */
	private static void reportStartError(Object text) {
		Linkage3 hop = Linkage3.cells.get(27);
		if (hop == null) {
			try {
				hop = Linkage3.keep(27, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(27, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(text);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 28; turns start's report builder into text.
	 */
	private static String toTextStart(Object detail) {
		Linkage3 hop = Linkage3.cells.get(28);
		if (hop == null) {
			try {
				hop = Linkage3.keep(28, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(28, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(detail);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 29; appends startMessageOf's text last.
	 */
	private static StringBuilder appendMessageStart(Object owner, Object detail) {
		Linkage3 hop = Linkage3.cells.get(29);
		if (hop == null) {
			try {
				hop = Linkage3.keep(29, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(29, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, detail);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 30; appends the constant between class name and message.
	 */
	private static StringBuilder appendTextStart(Object owner, Object detail) {
		Linkage3 hop = Linkage3.cells.get(30);
		if (hop == null) {
			try {
				hop = Linkage3.keep(30, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(30, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, detail);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 31; appends the class name to the builder that starts with a constant.
	 */
	private static StringBuilder appendClassNameStart(Object owner, Object value) {
		Linkage3 hop = Linkage3.cells.get(31);
		if (hop == null) {
			try {
				hop = Linkage3.keep(31, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(31, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, value);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 32. start passes e.getClass() here.
	 */
	private static String classNameOfStart(Object clazz) {
		Linkage3 hop = Linkage3.cells.get(32);
		if (hop == null) {
			try {
				hop = Linkage3.keep(32, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage3.keep(32, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(clazz);
		} catch (Throwable ex) {
			throw Linkage3.pass(ex);
		}
	}

	/**
	 * Cell 33, the highest of Linkage3's cells. start passes the exception itself.
	 */
	private static String startMessageOf(Object ex) {
		Linkage3 hop = Linkage3.cells.get(33);
		if (hop == null) {
			try {
				hop = Linkage3.keep(33, Linkage3.site(bootstrapHandle3(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex2) {
				hop = Linkage3.keep(33, null, ex2);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(ex);
		} catch (Throwable ex2) {
			throw Linkage3.pass(ex2);
		}
	}

	// Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown on every use.
	private static final class Linkage3 {
		/**
		 * 34 cells cover indices 0 to 33. A new site needs a larger size, or the array access
		 * throws IndexOutOfBoundsException.
		 */
		static final AtomicReferenceArray<Linkage3> cells = new AtomicReferenceArray<Linkage3>(34);
		final Object value;
		final LinkageError error;

		Linkage3(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * The first entry stored for a cell wins, so concurrent first calls all end up using one
		 * site or one error.
		 */
		static Linkage3 keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage3(value, error));
			return (Linkage3) cells.get(index);
		}

		/**
		 * A cached error is thrown again on every use, so a failed link is never retried.
		 */
		Object get() {
			if (this.error != null) throw this.error;
			return this.value;
		}

		/**
		 * args[2] is the requested type. A non-CallSite result or a target of another type is
		 * refused, and non-Error failures are wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object r = bootstrap.invokeWithArguments(args);
				if (!(r instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite)r).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return r;
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Accepts only a bootstrap whose first parameter is a Lookup and which takes at least two
		 * parameters, and converts its result to the class in args[2].
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Same mapping as in Linkage and Linkage2: a LinkageError cause is returned as it is, and
		 * other failures become the closest LinkageError, keeping the message.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) return (LinkageError)ex.getCause();
			LinkageError r = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) r = new IllegalAccessError(ex.getMessage());
			if (ex instanceof NoSuchMethodException) r = new NoSuchMethodError(ex.getMessage());
			if (ex instanceof NoSuchFieldException) r = new NoSuchFieldError(ex.getMessage());
			r.initCause(ex.getCause()==null ? ex : ex.getCause());
			return r;
		}

		/**
		 * Unchecked rethrow. The RuntimeException return type only lets callers write throw
		 * pass(ex).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T)t; 
		}
	}
}
