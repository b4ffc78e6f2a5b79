package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz job that runs one round of transport processing.
 *
 * <p>Each trigger invocation loads the current session, stops early when one of
 * three checks says so, and otherwise processes the session. The calls are linked
 * lazily through encrypted method descriptors.</p>
 */
public class TransportJob implements Job {

    private static final Logger LOG = LoggerFactory.getLogger(TransportJob.class);

    /** @inheritDoc */
    @Override public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            LOG.debug(c$d.t(""));

            es.zensavia.transport.e.a session = loadSession();

            if (shouldSkip()) {
                LOG.debug(c$d.t(""));

                return;
            } // end of if

            if (!isReady(session)) {
                LOG.debug(c$d.t(""));

                return;
            } // end of if

            if (isExpired(session)) {
                LOG.debug(c$d.t(""));

                return;
            } // end of if

            process(session);

            LOG.debug(c$d.t(""));
        } catch (final Throwable e) {
            LOG.error(c$d.t(""), e);
        } // end of try-catch
    } // end of method execute()

    /**
     * Bootstrap method: decrypts the method reference in {@code data} with {@code key}
     * and binds a constant call site to the resolved method.
     */
    private static Object bootstrap(final Object lookup, final Object key, final Object type, final Object data) {
        MethodHandle handle;

        try {
            int first = 0;
            int second = 0;
            int third = 0;
            int fourth = 0;
            final int[] keyWords = new int[4];

            char[] keyChars;

            try {
                keyChars = (char[]) key;
            } catch (final Exception e) {
                keyChars = ((String) key).toCharArray();
            } // end of try-catch

            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];

            char[] chars;

            try {
                chars = (char[]) data;
            } catch (final Exception e) {
                chars = ((String) data).toCharArray();
            } // end of try-catch

            final int length = chars.length;

            for (int index = 0; index < length; index++) {
                // the keystream is refreshed every eight characters
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        second += first + (first << 6 ^ first >> 8) + (keyWords[round % 4] + round);
                        first += second + (second << 6 ^ second >> 8) + (keyWords[round % 4] + round);
                        fourth += third + (third << 6 ^ third >> 8) + (keyWords[round % 4] + round);
                        third += fourth + (fourth << 6 ^ fourth >> 8) + (keyWords[round % 4] + round);
                    } // end of for
                } // end of if

                switch (index % 8) {
                    case 0:
                        chars[index] = (char) (first >> 16 ^ chars[index]);
                        break;
                    case 1:
                        chars[index] = (char) (second ^ chars[index]);
                        break;
                    case 2:
                        chars[index] = (char) (third >> 16 ^ chars[index]);
                        break;
                    case 3:
                        chars[index] = (char) (fourth ^ chars[index]);
                        break;
                    case 4:
                        chars[index] = (char) (first >> 16 ^ chars[index]);
                        break;
                    case 5:
                        chars[index] = (char) (second ^ chars[index]);
                        break;
                    case 6:
                        chars[index] = (char) (third >> 16 ^ chars[index]);
                        break;
                    case 7:
                        chars[index] = (char) (fourth ^ chars[index]);
                        break;
                    default:
                        break;
                } // end of switch
            } // end of for

            // layout: kind, owner length, owner, name length, name, descriptor
            final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            final String name = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
            final int descriptorStart = chars[1] + chars[chars[1] + 2] + 3;
            final MethodType methodType = MethodType.fromMethodDescriptorString(new String(chars, descriptorStart, chars.length - descriptorStart), TransportJob.class.getClassLoader());

            final MethodHandle resolved;

            // 0xb8 is the invokestatic opcode
            if (chars[0] == '\u00b8') {
                resolved = ((MethodHandles.Lookup) lookup).findStatic(owner, name, methodType);
            } else {
                resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, methodType);
            } // end of if

            handle = resolved.asType((MethodType) type);
        } catch (final Exception e) {
            throw new BootstrapMethodError();
        } // end of try-catch

        return new ConstantCallSite(handle);
    } // end of method bootstrap()

    private static es.zensavia.transport.e.a loadSession() {
        Linkage linked = Linkage.cells.get(0);

        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sessionType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(0, null, e);
            } // end of try-catch
        } // end of if

        try {
            return (es.zensavia.transport.e.a) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        } // end of try-catch
    } // end of method loadSession()

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);

        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TransportJob.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                linked = Linkage.keep(1, null, e);
            } // end of try-catch
        } // end of if

        return (MethodHandle) linked.get();
    } // end of method bootstrapHandle()

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    } // end of method bootstrapType()

    private static final class Linkage {
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);

        private final Object value;

        private final LinkageError error;

        private Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        } // end of method %init()

        private static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));

            return cells.get(cell);
        } // end of method keep()

        private Object get() {
            if (this.error != null) {
                throw this.error;
            } // end of if

            return this.value;
        } // end of method get()

        private static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);

                if (!(result instanceof final CallSite callSite)) {
                    throw new ClassCastException();
                } // end of if

                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } // end of if

                return callSite;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable e) {
                throw new BootstrapMethodError(e);
            } // end of try-catch
        } // end of method site()

        private static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } // end of if

                final MethodHandle identity = MethodHandles.identity((Class<?>) args[2]);

                final Object raw = bootstrap.invokeWithArguments(args);

                return identity.invoke(raw);
            } catch (final Error e) {
                throw e;
            } catch (final Throwable e) {
                throw new BootstrapMethodError(e);
            } // end of try-catch
        } // end of method constant()

        private static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof final LinkageError cause) {
                return cause;
            } // end of if

            LinkageError result = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            } // end of if

            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            } // end of if

            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            } // end of if

            result.initCause(e.getCause() == null ? e : e.getCause());

            return result;
        } // end of method failure()

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(final Throwable x) throws T {
            throw (T) x;
        } // end of method pass()
    } // end of class Linkage

    private static MethodType sessionType() {
        return MethodType.methodType(es.zensavia.transport.e.a.class);
    } // end of method sessionType()

    private static boolean shouldSkip() {
        Linkage linked = Linkage.cells.get(2);

        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgBooleanType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(2, null, e);
            } // end of try-catch
        } // end of if

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        } // end of try-catch
    } // end of method shouldSkip()

    private static MethodType noArgBooleanType() {
        return MethodType.methodType(boolean.class);
    } // end of method noArgBooleanType()

    private static MethodType objectBooleanType() {
        return MethodType.methodType(boolean.class, Object.class);
    } // end of method objectBooleanType()

    private static MethodType objectVoidType() {
        return MethodType.methodType(void.class, Object.class);
    } // end of method objectVoidType()

    private static boolean isReady(final Object session) {
        Linkage linked = Linkage.cells.get(3);

        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectBooleanType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(3, null, e);
            } // end of try-catch
        } // end of if

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(session);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        } // end of try-catch
    } // end of method isReady()

    private static boolean isExpired(final Object session) {
        Linkage linked = Linkage.cells.get(4);

        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectBooleanType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(4, null, e);
            } // end of try-catch
        } // end of if

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(session);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        } // end of try-catch
    } // end of method isExpired()

    private static void process(final Object session) {
        Linkage linked = Linkage.cells.get(5);

        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectVoidType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(5, null, e);
            } // end of try-catch
        } // end of if

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(session);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        } // end of try-catch
    } // end of method process()

} // end of class TransportJob
