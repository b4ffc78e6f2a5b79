/*
 * Runs a scheduled job that processes pending messages, then receives documents, then makes two
 * further calls, with log lines between the steps. Each of the four calls goes through a
 * dynamically linked call site. An invokeN helper builds its site once through a bootstrap method,
 * stores the site or the linking error in a shared slot array inside Linkage, and then calls the
 * site's target. The bootstrap decodes a character-coded description of the owner class, method
 * name and descriptor, and looks up a static or virtual method handle. Each slot is filled only
 * once, so every later run reuses the same site or rethrows the same error.
 */
package es.zensavia.transport.h;

import es.zensavia.transport.PendingMessagesJob;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz will not start a second execution of the same job detail while one is still running, so
 * these steps never overlap with themselves across triggers.
 */
@DisallowConcurrentExecution
public class d implements Job {

    private static final Logger logger = LoggerFactory.getLogger(d.class);

    /**
     * Steps run strictly in order. A throwable from any call leaves execute unchanged through
     * Linkage.pass, so the remaining steps and log lines are skipped for that run.
     */
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        logger.info(f$d.B(""));

        logger.info(f$d.B(""));

        PendingMessagesJob exportJob = new PendingMessagesJob();
        // The job is passed as Object because this call site has type (Object)void, and
        // invokeExact needs an exact match.
        invoke0(exportJob);
        logger.info(f$d.B(""));

        logger.info(f$d.B(""));

        DocumentReceiveTask receiveTask = new DocumentReceiveTask();
        invoke1(receiveTask);

        logger.info(f$d.B(""));

        // Both no-argument calls take their targets entirely from the encoded description, and
        // nothing from this method is passed in.
        invoke2();

        invoke3();

        logger.info(f$d.B(""));

    }

    // Bootstrap for the dynamic call sites: the call-site id is decoded with a key taken
    // from the name and holds the kind of call, the owner class, the method name and its descriptor.
    private static Object eJ(Object lookup, Object name, Object type, Object id) {
        // Setting done to true before the lookups means a failure makes continue leave the loop
        // rather than retry, so every failure ends in the BootstrapMethodError at the end.
        boolean done = false;
        while (!done) {
            MethodHandle handle;
            try {
                done = true;
                int a = 0;
                int b = 0;
                int c = 0;
                int d = 0;
                int[] _key = new int[4];
                char[] _name_c;
                try {
                    // The name may arrive as a char[] or as a String. A failed cast falls back to
                    // converting the String.
                    _name_c = (char[]) name;
                }
                catch (Exception notChars) {
                    _name_c = ((String) name).toCharArray();
                }
                // Each key word packs two name characters, with the odd-index character in the
                // high half: for the pair 'A','B' the word is 0x00420041. A name shorter than
                // eight characters throws here and so ends in BootstrapMethodError.
                _key[0] = _name_c[1] << 16 | _name_c[0];
                _key[1] = _name_c[3] << 16 | _name_c[2];
                _key[2] = _name_c[5] << 16 | _name_c[4];
                _key[3] = _name_c[7] << 16 | _name_c[6];
                char[] _id_c;
                try {
                    _id_c = (char[]) id;
                }
                catch (Exception notChars) {
                    _id_c = ((String) id).toCharArray();
                }
                int length = _id_c.length;
                for (int index = 0; index < length; ++index) {
                    // Every eighth character, 48 mixing rounds advance the four state words. The
                    // state carries over from block to block, so each block of eight gets new
                    // values.
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; ++round) {
                            b += a + ((a << 6) ^ (a >> 8)) + (_key[round % 4] + round);
                            a += b + ((b << 6) ^ (b >> 8)) + (_key[round % 4] + round);
                            d += c + ((c << 6) ^ (c >> 8)) + (_key[round % 4] + round);
                            c += d + ((d << 6) ^ (d >> 8)) + (_key[round % 4] + round);
                        }
                    }
                    // Positions 0 and 4 are XORed with the high half of a, and positions 2 and 6
                    // with the high half of c. For positions 1, 5, 3 and 7, the char cast cuts b
                    // and d to their low 16 bits.
                    switch (index % 8) {
                        case 0:
                            _id_c[index] = (char)(_id_c[index] ^ (a >> 16));
                            break;
                        case 1:
                            _id_c[index] = (char)(_id_c[index] ^ b);
                            break;
                        case 2:
                            _id_c[index] = (char)(_id_c[index] ^ (c >> 16));
                            break;
                        case 3:
                            _id_c[index] = (char)(_id_c[index] ^ d);
                            break;
                        case 4:
                            _id_c[index] = (char)(_id_c[index] ^ (a >> 16));
                            break;
                        case 5:
                            _id_c[index] = (char)(_id_c[index] ^ b);
                            break;
                        case 6:
                            _id_c[index] = (char)(_id_c[index] ^ (c >> 16));
                            break;
                        case 7:
                            _id_c[index] = (char)(_id_c[index] ^ d);
                            break;
                        default:
                            break;
                    }
                }
                // The decoded layout is as follows. Char 0 selects the lookup kind and char 1 is
                // the class-name length L. Chars 2 to L+1 hold the class name, char L+2 is the
                // method-name length M, chars L+3 to L+M+2 hold the method name, and the rest is
                // the descriptor. For L=5, M=3 and 20 characters, the descriptor starts at index
                // 11 and is 9 long.
                Class<?> clazz = Class.forName(new String(_id_c, 2, (int)_id_c[1]));
                MethodHandle found;
                // The value 184 selects a static lookup. Any other value looks up a virtual
                // method, whose handle takes the receiver as its first argument.
                switch (_id_c[0]) {
                    case 184: {
                        found = ((MethodHandles.Lookup)lookup).findStatic(clazz, new String(_id_c, _id_c[1] + 3, (int)_id_c[_id_c[1] + 2]), MethodType.fromMethodDescriptorString(new String(_id_c, _id_c[1] + _id_c[_id_c[1] + 2] + 3, _id_c.length - (_id_c[1] + _id_c[_id_c[1] + 2] + 3)), d.class.getClassLoader()));
                        break;
                    }
                    default: {
                        found = ((MethodHandles.Lookup)lookup).findVirtual(clazz, new String(_id_c, _id_c[1] + 3, (int)_id_c[_id_c[1] + 2]), MethodType.fromMethodDescriptorString(new String(_id_c, _id_c[1] + _id_c[_id_c[1] + 2] + 3, _id_c.length - (_id_c[1] + _id_c[_id_c[1] + 2] + 3)), d.class.getClassLoader()));
                        break;
                    }
                }
                // asType adapts the found handle to the call site's type, and throws if the types
                // cannot be converted.
                handle = found.asType((MethodType)type);
            }
            catch (Exception failed) {
                continue;
            }
            // A ConstantCallSite fixes the target, so the site is never relinked.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    private static void invoke0(Object target) {
        // Slot 0 caches this call site. A failed link is stored too, so later calls rethrow the
        // same LinkageError from get without bootstrapping again.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // createSite wraps non-Error failures in BootstrapMethodError, which is a
                // LinkageError, so the catch below caches them. Other Errors pass through and
                // leave the slot empty.
                linkage = Linkage.keep(0, Linkage.createSite(resolveHandle(), MethodHandles.lookup(), "", objectToVoidType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle resolveHandle() {
        // Slot 1 holds the bootstrap handle shared by all four call sites, and it is resolved only
        // once.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(d.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveError) {
                // Reflective failures become the matching LinkageError, so the slot can store them
                // like any other linking failure.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveError));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result match eJ's signature, as the findStatic
        // lookup requires.
        Class<?>[] bootstrapTypes = new Class<?>[4];
        bootstrapTypes[0] = Object.class;
        bootstrapTypes[1] = Object.class;
        bootstrapTypes[2] = Object.class;
        bootstrapTypes[3] = Object.class;
        return MethodType.methodType(Object.class, bootstrapTypes);
    }

    private static MethodType objectToVoidType() {
        Class<?>[] objectVoidTypes = new Class<?>[1];
        objectVoidTypes[0] = Object.class;
        return MethodType.methodType(Void.TYPE, objectVoidTypes);
    }

    private static void invoke1(Object target) {
        // This follows the same pattern as invoke0, on slot 2.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.createSite(resolveHandle(), MethodHandles.lookup(), "", objectToVoidType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void invoke2() {
        // Slot 3, with a ()void site type, so invokeExact is called with no arguments.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.createSite(resolveHandle(), MethodHandles.lookup(), "", noArgVoidType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType noArgVoidType() {
        Class<?>[] voidArgsTypes = new Class<?>[0];
        return MethodType.methodType(Void.TYPE, voidArgsTypes);
    }

    private static void invoke3() {
        // Slot 4, with the same ()void site type as invoke2.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.createSite(resolveHandle(), MethodHandles.lookup(), "", noArgVoidType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Each instance holds one result per slot, either a value or an error, and is never replaced
     * once stored.
     */
    private static final class Linkage {

        static final AtomicReferenceArray<Linkage> cells;

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int id, Object value, LinkageError error) {
            // compareAndSet lets only the first writer store. A thread that loses the race
            // discards its own result and returns the stored one, so all callers share one outcome
            // per slot.
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }

        static Object createSite(MethodHandle boostrap, Object ... values) {
            try {
                Object result = boostrap.invokeWithArguments(values);
                // The bootstrap result must be a CallSite whose target type equals values[2], the
                // requested site type. Either failed check is wrapped below as a
                // BootstrapMethodError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(values[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                // Errors are rethrown unchanged, and any other throwable becomes a
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object createConstant(MethodHandle boostrap, Object ... values) {
            try {
                // This requires a bootstrap that takes at least two arguments and whose first
                // parameter is a Lookup. The result then passes through identity for the class in
                // values[2], which casts it to that type.
                if (boostrap.type().parameterCount() < 2 || boostrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)values[2]).invoke(boostrap.invokeWithArguments(values));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        Object get() {
            // A stored error is rethrown on every access, so a slot that failed once keeps
            // failing.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as is. Otherwise the exception type picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
            // IncompatibleClassChangeError. The cause is set to the original cause or, if there is
            // none, to the exception itself.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        // Rethrows any throwable without declaring it as checked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable _throwable) throws T {
            // T is erased, so this cast does nothing at run time and checked exceptions escape
            // unchanged. The RuntimeException return type lets callers write throw pass(...).
            throw (T) _throwable;
        }

        static {
            // There are five slots: 0, 2, 3 and 4 for the call sites, and 1 for the bootstrap
            // handle.
            cells = new AtomicReferenceArray<Linkage>(5);
        }
    }

}
