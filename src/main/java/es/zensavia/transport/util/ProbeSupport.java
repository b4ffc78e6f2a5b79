/*
 * Builds DOM document builders whose entity resolver answers every external entity with empty
 * input, and reads properties of a new ProbeBean by name, returning the getter's value or a
 * failure description as a string. Most private helpers are call sites linked on first use: the
 * bootstrap method is run through Linkage.link, and the resulting CallSite, or the LinkageError
 * raised while linking, is stored in a numbered Linkage cell that later calls reuse. Cells 0 to 12
 * are static, so every instance and thread shares them. The constructor fills the
 * property-name-to-getter map once, and readProperty only reads that map afterwards.
 */
package es.zensavia.transport.util;

import es.zensavia.transport.probe.ProbeBean;
import es.zensavia.transport.probe.ProbeIntrospectionException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Creates document builders that ignore external entities and reads {@link ProbeBean} properties by name.
 */
public class ProbeSupport {

    /**
     * The factory must be created and configured before the builder is made from it, and the
     * resolver is set on that builder so every parse it runs gets empty input for external
     * entities.
     */
    public static DocumentBuilder createBuilder() throws ParserConfigurationException {
        final DocumentBuilderFactory docFactory;
        configure(docFactory = newFactory(), true);
        final DocumentBuilder docBuilder;
        setEntityResolver(docBuilder = newBuilder(docFactory), EmptyEntityResolver.INSTANCE);
        return docBuilder;
    }

    /**
     * Uses slot 0: an empty cell is linked and stored, and a LinkageError from linking is stored
     * as well, so later calls rethrow that same error instead of linking again.
     */
    private static void configure(final Object docFactory, final boolean flag) {
        Linkage site = Linkage.cells.get(0);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(0, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.configureType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the static call type to match configureType exactly, void (Object,
        // boolean), which is why the parameter is declared as Object and no result is taken.
        try {
            ((CallSite) site.get()).getTarget().invokeExact(docFactory, flag);
        } catch (Throwable t) {
            // Any Throwable from the target, checked or not, leaves unchanged rather than wrapped.
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses slot 2 with a call type that takes no arguments.
     */
    private static javax.xml.parsers.DocumentBuilderFactory newFactory() {
        Linkage site = Linkage.cells.get(2);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(2, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.newFactoryType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(2, null, e);
            }
        }
        try {
            // The cast is part of the exact invocation type and has to match newFactoryType's
            // return type, or invokeExact fails.
            return (javax.xml.parsers.DocumentBuilderFactory) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses slot 3; both arguments are passed as Object to match setEntityResolverType.
     */
    private static void setEntityResolver(final Object docBuilder, final Object resolver) {
        Linkage site = Linkage.cells.get(3);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(3, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.setEntityResolverType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(3, null, e);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(docBuilder, resolver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses slot 4; the factory is passed as Object to match newBuilderType.
     */
    private static javax.xml.parsers.DocumentBuilder newBuilder(final Object docFactory) {
        Linkage site = Linkage.cells.get(4);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(4, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.newBuilderType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(4, null, e);
            }
        }
        try {
            return (javax.xml.parsers.DocumentBuilder) ((CallSite) site.get()).getTarget().invokeExact(docFactory);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses slot 1, which holds the method handle of the static bootstrap method in this class
     * rather than a CallSite; every other slot is linked through it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage site = Linkage.cells.get(1);
        if (site == null) {
            try {
                site = Linkage.keep(1, MethodHandles.lookup().findStatic(ProbeSupport.class,
                        "",
                        ProbeSupport.bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError and stored,
                // so each later call throws that error.
                site = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                site = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) site.get();
    }

    /**
     * Matches the bootstrap method's signature: lookup, call-site name, requested type and info
     * string, returning the call site as Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
    }

    /**
     * These call-type methods fix the exact signature each call site is linked with, and
     * Linkage.link rejects a target whose type differs.
     */
    private static MethodType configureType() {
        return MethodType.methodType(void.class, Object.class, boolean.class);
    }

    private static MethodType newFactoryType() {
        return MethodType.methodType(javax.xml.parsers.DocumentBuilderFactory.class);
    }

    private static MethodType setEntityResolverType() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }

    private static MethodType newBuilderType() {
        return MethodType.methodType(javax.xml.parsers.DocumentBuilder.class, Object.class);
    }

    /**
     * Maps property name to the getter found by the constructor; an entry can hold null, which
     * readProperty treats the same as a missing name.
     */
    private final Map<String, Method> methods = new HashMap<>();

    /**
     * Uses slot 5; the class to inspect arrives as Object to match introspectType.
     */
    private static BeanInfo introspect(final Object clazz) throws IntrospectionException {
        Linkage site = Linkage.cells.get(5);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(5, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.introspectType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(5, null, e);
            }
        }
        try {
            return (BeanInfo) ((CallSite) site.get()).getTarget().invokeExact(clazz);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType introspectType() {
        return MethodType.methodType(BeanInfo.class, Object.class);
    }

    /**
     * Runs the introspection once per instance; an IntrospectionException is rethrown wrapped in
     * ProbeIntrospectionException, so a constructed object always has its map filled.
     */
    public ProbeSupport() {
        final BeanInfo info;
        try {
            info = introspect(ProbeBean.class);
        } catch (IntrospectionException ex) {
            throw new ProbeIntrospectionException(ex);
        }
        final PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
        for (int i = 0; i < descriptors.length; i++) {
            final Method method = readMethod(descriptors[i]);
            String propertyName = propertyName(descriptors[i]);
            // A later descriptor with the same name replaces the earlier entry.
            methods.put(propertyName, method);
        }
    }

    /**
     * Uses slot 6 to fetch the getter of one property descriptor.
     */
    private static Method readMethod(final Object property) {
        Linkage site = Linkage.cells.get(6);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(6, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.readMethodType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(6, null, e);
            }
        }
        try {
            return (Method) ((CallSite) site.get()).getTarget().invokeExact(property);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType readMethodType() {
        return MethodType.methodType(Method.class, Object.class);
    }

    /**
     * Uses slot 7. The same stringType serves slots 8, 10 and 11 too, but each slot links on its
     * own, so the same type can lead to different targets.
     */
    private static String propertyName(final Object property) {
        Linkage site = Linkage.cells.get(7);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(7, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.stringType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(property);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * A name with no getter returns the initial value unchanged. Otherwise the getter runs on a
     * new ProbeBean, so no state carries over between reads. Access, argument and state failures
     * are described directly; a failure thrown inside the getter is unwrapped first, and any other
     * exception propagates.
     */
    public String readProperty(final String property) {
        final Method method = methods.get(property);
        String result = g$b.J("");
        if (method != null) {
            final Object probe = new ProbeBean();
            try {
                // The empty argument array means only no-argument getters can succeed; a getter
                // that needs arguments ends in the IllegalArgumentException branch if the target
                // rejects the call.
                result = valueToString(invokeMethod(method, probe, new Object[]{}));
            } catch (IllegalAccessException | IllegalArgumentException | IllegalStateException exc) {
                result = describe(exc);
            } catch (InvocationTargetException exc) {
                // Unwrapping makes the result describe the getter's own failure rather than the
                // reflective wrapper.
                result = describeCause(causeOf(exc));
            }
        }
        return result;
    }

    /**
     * Uses slot 8 to turn the getter's return value into the result string.
     */
    private static String valueToString(final Object returned) {
        Linkage site = Linkage.cells.get(8);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(8, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.stringType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(returned);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses slot 9. The declared checked exceptions let readProperty catch them, and pass rethrows
     * them unchanged so they reach those catch clauses.
     */
    private static Object invokeMethod(final Object method, final Object probe, final Object[] args1)
            throws IllegalAccessException, InvocationTargetException {
        Linkage site = Linkage.cells.get(9);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(9, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.invokeMethodType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(9, null, e);
            }
        }
        try {
            // The Object cast looks redundant but is needed so the exact call type returns Object.
            return (Object) ((CallSite) site.get()).getTarget().invokeExact(method, probe, args1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType invokeMethodType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object[].class);
    }

    /**
     * Uses slot 10 to describe a failure raised while calling the getter.
     */
    private static String describe(final Object exc) {
        Linkage site = Linkage.cells.get(10);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(10, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.stringType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(exc);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses slot 11 to describe the cause taken out of an InvocationTargetException.
     */
    private static String describeCause(final Object cause) {
        Linkage site = Linkage.cells.get(11);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(11, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.stringType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(cause);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses slot 12 to take the cause out of an InvocationTargetException.
     */
    private static Throwable causeOf(final Object exc) {
        Linkage site = Linkage.cells.get(12);
        if (site == null) {
            try {
                final MethodHandle bootstrap = ProbeSupport.bootstrapHandle();
                site = Linkage.keep(12, Linkage.link(bootstrap, MethodHandles.lookup(),
                        "",
                        ProbeSupport.causeOfType(),
                        ""), null);
            } catch (LinkageError e) {
                site = Linkage.keep(12, null, e);
            }
        }
        try {
            return (Throwable) ((CallSite) site.get()).getTarget().invokeExact(exc);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType causeOfType() {
        return MethodType.methodType(Throwable.class, Object.class);
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    // Decodes owner class, member name and descriptor from info, using a key derived from the call-site name
    private static Object bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type, final String info) {
        // resolved is set true before any step that can throw, so a caught exception's continue
        // re-tests the condition, leaves the loop and ends in BootstrapMethodError with no cause.
        boolean resolved = false;
        while (!resolved) {
            final MethodHandle handle;
            try {
                resolved = true;
                int mix0 = 0;
                int mix1 = 0;
                int mix2 = 0;
                int mix3 = 0;
                // Builds four key ints from the first eight characters of the name, two per int
                // with the odd index in the upper half: characters 0x61 then 0x62 give key[0] =
                // 0x00620061. A name shorter than eight characters throws an index exception,
                // which ends in the error below.
                final int[] key = new int[4];
                final char[] nameChars = name.toCharArray();
                key[0] = nameChars[1] << 16 | nameChars[0];
                key[1] = nameChars[3] << 16 | nameChars[2];
                key[2] = nameChars[5] << 16 | nameChars[4];
                key[3] = nameChars[7] << 16 | nameChars[6];
                final char[] data = info.toCharArray();
                final int length = data.length;
                // At each block of eight characters, 48 rounds advance the four mixing states; the
                // states carry over between blocks, so each block is XORed with different values.
                // int overflow wraps, and >> keeps the sign.
                for (int i = 0; i < length; i++) {
                    if (i % 8 == 0) {
                        for (int j = 0; j <= 47; j++) {
                            mix1 += mix0 + (mix0 << 6 ^ mix0 >> 8) + (key[j % 4] + j);
                            mix0 += mix1 + (mix1 << 6 ^ mix1 >> 8) + (key[j % 4] + j);
                            mix3 += mix2 + (mix2 << 6 ^ mix2 >> 8) + (key[j % 4] + j);
                            mix2 += mix3 + (mix3 << 6 ^ mix3 >> 8) + (key[j % 4] + j);
                        }
                    }
                    // Even positions are XORed with the upper 16 bits of mix0 or mix2, odd ones
                    // with the low 16 bits of mix1 or mix3 that the char cast keeps. i is never
                    // negative, so the default case never runs.
                    switch (i % 8) {
                        case 0: {
                            data[i] = (char) (mix0 >> 16 ^ data[i]);
                            break;
                        }
                        case 1: {
                            data[i] = (char) (mix1 ^ data[i]);
                            break;
                        }
                        case 2: {
                            data[i] = (char) (mix2 >> 16 ^ data[i]);
                            break;
                        }
                        case 3: {
                            data[i] = (char) (mix3 ^ data[i]);
                            break;
                        }
                        case 4: {
                            data[i] = (char) (mix0 >> 16 ^ data[i]);
                            break;
                        }
                        case 5: {
                            data[i] = (char) (mix1 ^ data[i]);
                            break;
                        }
                        case 6: {
                            data[i] = (char) (mix2 >> 16 ^ data[i]);
                            break;
                        }
                        case 7: {
                            data[i] = (char) (mix3 ^ data[i]);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                // The decoded data holds: kind at index 0, class-name length at index 1, class
                // name from index 2, then member-name length, member name and descriptor. With
                // data[1] = 5 the class name is indices 2 to 6 and the member-name length sits at
                // index 7.
                final Class<?> clazz = Class.forName(new String(data, 2, data[1]));
                final MethodHandle found;
                switch (data[0]) {
                    // 0xB8 is the invokestatic opcode
                    case '\u00b8': {
                        // Continuing the example with data[7] = 3, the member name is indices 8 to
                        // 10 and the descriptor starts at 5 + 3 + 3 = 11, running to the end; it
                        // is resolved with this class's loader.
                        found = caller.findStatic(clazz, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), ProbeSupport.class.getClassLoader()));
                        break;
                    }
                    default: {
                        found = caller.findVirtual(clazz, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), ProbeSupport.class.getClassLoader()));
                        break;
                    }
                }
                // asType adapts the found handle to the call-site type, for example casting Object
                // parameters to the target's real types; a failed adaptation throws and ends in
                // the error below.
                handle = found.asType(type);
            } catch (Exception ex) {
                continue;
            }
            // A constant call site never changes its target, so keeping it in a cell for good
            // matches what the call site does.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    // Lazily linked call sites, one cell per site
    private static final class Linkage {

        /**
         * Thirteen slots, 0 to 12, one per call site plus slot 1 for the bootstrap handle; an
         * empty slot means not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);

        /**
         * value and error are both final; keep is always called with null for one of them.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object v, LinkageError e) {
            value = v;
            error = e;
        }

        /**
         * The first thread to store wins; a thread that lost the race gets the stored winner, so
         * every caller of a slot sees the same outcome even when several linked at once.
         */
        static Linkage keep(int slot, Object v, LinkageError e) {
            cells.compareAndSet(slot, null, new Linkage(v, e));
            return cells.get(slot);
        }

        /**
         * A stored error is thrown again on every call, always the same instance.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        
        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error, with IncompatibleClassChangeError as default, and the cause, or the
         * exception itself when it has none, is attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError failure = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                failure = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(e.getMessage());
            }
            failure.initCause(e.getCause() == null ? e : e.getCause());
            return failure;
        }

        /**
         * args are lookup, name, requested type and info string; the check against args[2] makes
         * sure the site matches the type the caller will use with invokeExact. Errors pass
         * through, anything else is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bsm, Object... args) {
            try {
                final Object made = bsm.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup; its result is
         * passed through identity on the class in args[2], which converts the value to that type.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The cast to T is erased at runtime, so t is thrown as it is, and checked exceptions
         * leave without being declared. The method never returns; its return type lets callers
         * write throw pass(t) so the compiler sees the branch end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
