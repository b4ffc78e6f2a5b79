/*
 * Runs an external command built from a format template, the two constructor strings, a password
 * and a file path, then checks that the target directory ended up with entries. Each public method
 * formats its command and hands it to runCommand, which prints and logs it with the password
 * masked, runs it, and fails on any non-blank stderr; three of the four then call requireFiles.
 * Almost every library call goes through a private wrapper that links a CallSite through the
 * bootstrap method on first use. The wrapper caches that site in its own slot of Linkage.cells,
 * and later calls reuse the cached target.
 */
package ru.branora.keytool.b;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class e implements a {
    private static Logger log = LoggerFactory.getLogger(e.class);

    /**
     * Both strings are fixed at construction and go into every command, around the password or the
     * path.
     */
    private final String first;
    private final String second;

    public e(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns the runner's result array, with stdout at index 0 and stderr at index 1. The
     * password is replaced by four asterisks only in what is printed and logged. With a null
     * password StringUtils.replace returns the command unchanged, which is what the path-only
     * callers rely on.
     */
    private static String[] runCommand(String command, String password) throws Exception {
        String shown = StringUtils.replace(command, password, "****");
        printTo(System.out, toText(appendA(appendB(new StringBuilder(b$a.c("")), shown), b$a.c(""))));
        log.debug(b$a.c(""), shown);
        // Runs the real command, not the masked copy.
        String[] prog = es.zensavia.transport.monitoring.probe.OsCommand.run(command);
        String out = prog[0];
        String err = prog[1];
        printToB(System.out, toTextB(appendC(new StringBuilder(b$a.c("")), out)));
        printToC(System.out, toTextC(appendD(new StringBuilder(b$a.c("")), err)));
        log.debug(b$a.c(""), out);
        log.debug(b$a.c(""), err);
        // Any non-blank stderr counts as failure, even when stdout has content, and becomes the
        // exception message. A blank or whitespace-only stderr lets the result through.
        if ( StringUtils.isNotBlank(err)) {
            throw new Exception(err);
        }
        return prog;
    }

    /**
     * Lists the entries through the slot-19 call site and fails when the array is empty, so a
     * command that left stderr blank but produced nothing is still reported. It checks only that
     * at least one entry exists, not which ones.
     */
    private static void requireFiles(File f) {
        File[] entries = (File[])listFiles(f);
        if (0 == entries.length) {
            log.error(b$a.c(""));
            throw new IllegalStateException(b$a.c(""));
        }
    }

    /**
     * Fills the template with the first string, the password, the second string and the file path,
     * in that order. It passes the password so it is masked in output, then requires the file to
     * have entries. Any failure, including one from requireFiles, is logged and rethrown as
     * IllegalStateException with the original as its cause.
     */
    @Override
    public final void a(File file, String password) {
        try {
            runCommand(formatArgs(d$c.G(""),
                    new Object[]{
                            first,
                            password,
                            second,
                            pathOf(file)
                    }
            ), password);
            requireFiles(file);
        } catch (Exception ex) {
            log.error(d$c.G(""), ex);
            throw new IllegalStateException(d$c.G(""), ex);
        }
    }

    /**
     * Uses the same argument order and checks as the variant above, but with its own template and
     * its own cached format and path call sites in slots 3 and 4.
     */
    @Override
    public final void b(File file, String keystorePassword) {
        try {
            runCommand(formatArgsB(b$a.c(""),
                    new Object[]{
                            first,
                            keystorePassword,
                            second,
                            pathOfB(file)
                    }
            ), keystorePassword);
            requireFiles(file);
        } catch (Exception ex) {
            log.error(b$a.c(""), ex);
            throw new IllegalStateException(b$a.c(""), ex);
        }
    }

    /**
     * Puts the path second and an empty string fourth, and passes a null password so nothing is
     * masked.
     */
    @Override
    public final void a(File file) {
        try {
            runCommand(formatArgsC(b$a.c(""),
                    new Object[]{
                            first,
                            pathOfC(file),
                            second,
                            ""
                    }
            ), null);
            requireFiles(file);
        } catch (Exception ex) {
            log.error(b$a.c(""), ex);
            throw new IllegalStateException(b$a.c(""), ex);
        }
    }

    /**
     * Takes three arguments and, unlike the other three methods, skips requireFiles, so success
     * here means only that stderr stayed blank.
     */
    @Override
    public final void b(File file) {
        try {
            runCommand(formatArgsD(b$a.c(""),
                    new Object[]{
                            first,
                            pathOfD(file),
                            second
                    }
            ), null);
        } catch (Exception ex) {
            log.error(b$a.c(""), ex);
            throw new IllegalStateException(b$a.c(""), ex);
        }
    }

    // Decodes owner class, method name and descriptor from the data and links a constant call site to that method.
    private static Object bootstrap(Object l, Object n, Object t, Object data) {
        MethodHandle handle = null;
        Exception exception = null;
        // The loop body runs at most once: done is set to true before any work, so a caught
        // exception makes continue leave the loop. The BootstrapMethodError thrown at the end does
        // not carry the recorded exception.
        boolean done = false;
        while (!done) {
            try {
                done = true;
                // The four state words start at zero for each bootstrap and are never reset
                // between blocks, so each block's keystream depends on every block before it.
                int k0 = 0, k1 = 0, k2 = 0, k3 = 0;
                int[] key = new int[4];
                // The first eight chars of the name form the key, two chars per int, with the
                // odd-index char in the high half. For example, 0x41 at index 0 and 0x42 at index
                // 1 give key[0] = 0x00420041. A shorter name, or a name that is neither char[] nor
                // String, throws and ends in BootstrapMethodError.
                char[] kc = n instanceof char[] ? (char[])n : ((String)n).toCharArray();
                key[0] = kc[1] << 0x10 | kc[0];
                key[1] = kc[3] << 0x10 | kc[2];
                key[2] = kc[5] << 0x10 | kc[4];
                key[3] = kc[7] << 0x10 | kc[6];
                // A char array is decoded in place, while a String is turned into a fresh array
                // first.
                char[] d = data instanceof char[] ? (char[])data : ((String)data).toCharArray();
                for (int i = 0; i < d.length; i++) {
                    // Every eight chars the state is stirred by 48 rounds in the pairs k0/k1 and
                    // k2/k3. Each round adds a shifted mix of one word, plus key[j % 4] + j, to
                    // its partner.
                    if (i % 8 == 0) {
                        for (int j = 0; j <= 47; j++) {
                            k1 += (k0) + ((k0 << 6) ^ (k0 >> 8)) + (key[j % 4] + j);
                            k0 += (k1) + ((k1 << 6) ^ (k1 >> 8)) + (key[j % 4] + j);
                            k3 += (k2) + ((k2 << 6) ^ (k2 >> 8)) + (key[j % 4] + j);
                            k2 += (k3) + ((k3 << 6) ^ (k3 >> 8)) + (key[j % 4] + j);
                        }
                    }
                    // Even positions take bits 16 to 31 of k0 or k2, and odd positions take the
                    // low 16 bits of k1 or k3 through the char cast. Because this is XOR, the same
                    // step both encodes and decodes.
                    switch (i % 8) {
                        case 0: d[i] = (char)((k0 >> 0x10) ^ d[i]); break;
                        case 1: d[i] = (char)(k1 ^ d[i]); break;
                        case 2: d[i] = (char)((k2 >> 0x10) ^ d[i]); break;
                        case 3: d[i] = (char)(k3 ^ d[i]); break;
                        case 4: d[i] = (char)((k0 >> 0x10) ^ d[i]); break;
                        case 5: d[i] = (char)(k1 ^ d[i]); break;
                        case 6: d[i] = (char)((k2 >> 0x10) ^ d[i]); break;
                        case 7: d[i] = (char)(k3 ^ d[i]); break;
                    }
                }
                // In the decoded layout, d[0] selects the lookup kind, d[1] is the class name's
                // length, and the class name starts at index 2. The method name's length sits at 2
                // + d[1], the method name starts at d[1] + 3, and the rest is the descriptor. With
                // d[1] = 5 and a method name of length m, the class name is d[2..6], m is in d[7],
                // the name starts at d[8], and the descriptor starts at 8 + m.
                Class ownerClass = Class.forName(new String(d, 2, d[1]));
                // The value 0xb8 resolves a static method, and any other value resolves a virtual
                // one, whose receiver becomes the handle's first parameter.
                switch (d[0]) {
                    case 0xb8: handle = ((MethodHandles.Lookup)l).findStatic(
                            ownerClass,
                            new String(d, (d[1]) + 3, d[(2) + d[1]]),
                            MethodType.fromMethodDescriptorString(new String(d, (3) + (d[1]) + d[(2) + d[1]], d.length - ((3) + (d[1]) + d[(2) + d[1]])), e.class.getClassLoader())
                    );
                    break;
                    default: handle = ((MethodHandles.Lookup)l).findVirtual(
                            ownerClass,
                            new String(d, (d[1]) + 3, d[(2) + d[1]]),
                            MethodType.fromMethodDescriptorString(new String(d, (3) + (d[1]) + d[(2) + d[1]], d.length - ((3) + (d[1]) + d[(2) + d[1]])), e.class.getClassLoader())
                    );
                    break;
                }
                // asType adapts the found method to the call site's erased type; a mismatch throws
                // WrongMethodTypeException, which lands in the catch.
                handle = handle.asType((MethodType)t);
            } catch (Exception e) {
                exception = e;
                continue;
            }
            // A ConstantCallSite fixes the target, so each slot is linked only once.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Each wrapper reads its slot and, if the slot is empty, links a call site with its erased
     * type and stores it. If linking fails, it stores the LinkageError instead, so later calls
     * fail the same way without relinking. It then calls invokeExact on the target, which needs
     * exactly the static types declared in the matching MethodType helper.
     */
    private static void printTo(Object obj, Object str) {
        Linkage l = Linkage.cells.get(9);
        if (null == l) {
            try {
                // If another thread stored first, store returns that thread's entry and this
                // result is dropped.
                l = Linkage.store(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", printType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(9, null, e);
            }
        }
        try {
            ((CallSite)l.get()).getTarget().invokeExact(obj, str);
        } catch (Throwable t) {
            // rethrow lets checked throwables from the target escape unchanged without a throws
            // clause.
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Shared by the three print wrappers in slots 9, 13 and 16.
     */
    private static MethodType printType() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }

    private static String toText(Object obj) {
        Linkage l = Linkage.cells.get(10);
        if (null == l) {
            try {
                l = Linkage.store(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(10, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(obj);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Returns the builder produced by the target, which runCommand chains into the next append and
     * then into a toText wrapper.
     */
    private static StringBuilder appendA(Object b, Object str) {
        Linkage l = Linkage.cells.get(11);
        if (null == l) {
            try {
                l = Linkage.store(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(11, null, e);
            }
        }
        try {
            return (StringBuilder)((CallSite)l.get()).getTarget().invokeExact(b, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Used by the four append wrappers in slots 11, 12, 15 and 18.
     */
    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    private static StringBuilder appendB(Object b, Object str) {
        Linkage l = Linkage.cells.get(12);
        if (null == l) {
            try {
                l = Linkage.store(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(12, null, e);
            }
        }
        try {
            return (StringBuilder)((CallSite)l.get()).getTarget().invokeExact(b, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static void printToB(Object obj, Object str) {
        Linkage l = Linkage.cells.get(13);
        if (null == l) {
            try {
                l = Linkage.store(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", printType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(13, null, e);
            }
        }
        try {
            ((CallSite)l.get()).getTarget().invokeExact(obj, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String toTextB(Object obj) {
        Linkage l = Linkage.cells.get(14);
        if (null == l) {
            try {
                l = Linkage.store(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(14, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(obj);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendC(Object b, Object str) {
        Linkage l = Linkage.cells.get(15);
        if (null == l) {
            try {
                l = Linkage.store(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(15, null, e);
            }
        }
        try {
            return (StringBuilder)((CallSite)l.get()).getTarget().invokeExact(b, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static void printToC(Object obj, Object str) {
        Linkage l = Linkage.cells.get(16);
        if (null == l) {
            try {
                l = Linkage.store(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", printType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(16, null, e);
            }
        }
        try {
            ((CallSite)l.get()).getTarget().invokeExact(obj, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String toTextC(Object obj) {
        Linkage l = Linkage.cells.get(17);
        if (null == l) {
            try {
                l = Linkage.store(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(17, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(obj);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendD(Object b, Object str) {
        Linkage l = Linkage.cells.get(18);
        if (null == l) {
            try {
                l = Linkage.store(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(18, null, e);
            }
        }
        try {
            return (StringBuilder)((CallSite)l.get()).getTarget().invokeExact(b, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * The args array is passed as a single argument, matching the Object[] parameter in
     * formatType.
     */
    private static String formatArgs(Object format, Object[] args) {
        Linkage l = Linkage.cells.get(0);
        if (null == l) {
            try {
                l = Linkage.store(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(0, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(format, args);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 1 holds the handle to a static method of this class with the four-Object bootstrap
     * type; every other slot is linked through it. A ReflectiveOperationException is converted, so
     * the slot holds a LinkageError on failure. In that case get() throws it, and each wrapper
     * caches that same error in its own slot.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage l = Linkage.cells.get(1);
        if (null == l) {
            try {
                l = Linkage.store(1, MethodHandles.lookup().findStatic(e.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                l = Linkage.store(1, null, Linkage.toLinkageError(e));
            } catch (LinkageError e) {
                l = Linkage.store(1, null, e);
            }
        }
        return (MethodHandle)l.get();
    }

    /**
     * Four Object parameters let invokeWithArguments pass the lookup, name, type and data without
     * casts; bootstrap casts them back itself.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static String formatArgsD(Object format, Object[] args) {
        Linkage l = Linkage.cells.get(7);
        if (null == l) {
            try {
                l = Linkage.store(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(7, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(format, args);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Shared by the four formatting wrappers in slots 0, 3, 5 and 7.
     */
    private static MethodType formatType() {
        return MethodType.methodType(String.class, Object.class, Object[].class);
    }

    /**
     * The path wrappers differ only in slot, so each call in the public methods is linked
     * independently.
     */
    private static String pathOfD(Object file) {
        Linkage l = Linkage.cells.get(8);
        if (null == l) {
            try {
                l = Linkage.store(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(8, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String formatArgsC(Object format, Object[] args) {
        Linkage l = Linkage.cells.get(5);
        if (null == l) {
            try {
                l = Linkage.store(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(5, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(format, args);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String pathOfC(Object file) {
        Linkage l = Linkage.cells.get(6);
        if (null == l) {
            try {
                l = Linkage.store(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(6, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String formatArgsB(Object format, Object[] args) {
        Linkage l = Linkage.cells.get(3);
        if (null == l) {
            try {
                l = Linkage.store(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(3, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(format, args);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String pathOfB(Object file) {
        Linkage l = Linkage.cells.get(4);
        if (null == l) {
            try {
                l = Linkage.store(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(4, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String pathOf(Object file) {
        Linkage l = Linkage.cells.get(2);
        if (null == l) {
            try {
                l = Linkage.store(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(2, null, e);
            }
        }
        try {
            return (String)((CallSite)l.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Used by slots 2, 4, 6, 8, 10, 14 and 17, covering both path and text conversion.
     */
    private static MethodType pathType() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Returns Object, and requireFiles casts the result to File[], so any other result type throws
     * ClassCastException there.
     */
    private static Object listFiles(Object file) {
        Linkage l = Linkage.cells.get(19);
        if (null == l) {
            try {
                l = Linkage.store(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", listType(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.store(19, null, e);
            }
        }
        try {
            return (Object)((CallSite)l.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType listType() {
        return MethodType.methodType(Object.class, Object.class);
    }

    // Caches each linked call site (or the error from linking it) by slot.
    private static final class Linkage {
        /**
         * There are twenty slots, 0 to 19, one per wrapper, and a null slot means not yet linked.
         * A new wrapper needs a larger array and an unused index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
        /**
         * In every store call shown, one of value and error is null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Rethrows the cached error on every call, so a failed link is never retried.
         */
        Object get() {
            if (null != error) {
                throw error;
            }
            return value;
        }

        /**
         * compareAndSet from null makes the first store win; racing callers get back whatever is
         * in the slot, not necessarily their own entry.
         */
        static Linkage store(int n, Object v, LinkageError e) {
            cells.compareAndSet(n, null, new Linkage(v, e));
            return cells.get(n);
        }

        /**
         * Returns an existing LinkageError cause as it is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their matching errors, and
         * anything else becomes IncompatibleClassChangeError. The new error's cause is the
         * original cause if there is one, or else the exception itself.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            result.initCause(null != e.getCause() ? e.getCause() : e);
            return result;
        }

        /**
         * The args are the lookup, name, type and data; args[2] is the type the wrapper asked for,
         * and the returned site's target must have exactly that type.
         */
        static Object callSite(MethodHandle handle, Object... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                if (site instanceof CallSite) {
                    if (((CallSite)site).getTarget().type().equals(args[2])) {
                        return site;
                    } else {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires at least two parameters with a Lookup first. It invokes the handle and passes
         * the result through identity for the class in args[2], which casts the value to that
         * class.
         */
        static Object constantSite(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
         * clause. The RuntimeException return type only lets callers write throw in front, and the
         * method never returns.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T)t;
        }
    }
}
