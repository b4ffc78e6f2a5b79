/*
 * A mutable record of a sequence number, payload, flags, version, key and nonce bytes, creation
 * date, host and name, with plain getters and setters. Its toString builds text through a chain of
 * helpers, each tied to its own call site. On first use, each helper invokes a bootstrap handle
 * with a lookup, a name, the MethodType it needs and a data argument. It caches the resulting
 * CallSite, or the LinkageError, in its own slot of Linkage.cells and then invokes the site's
 * target exactly. createCallSite is a bootstrap of that four-Object shape that decodes a class,
 * member name and descriptor and wraps the found handle.
 */
package es.zensavia.transport.b;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class TransportRecord {
    private long   sequence;
    /**
     * The byte-array fields payload, key and nonce are stored and returned as the very array the
     * caller passed, so later writes to that array show through the record.
     */
    private byte[] payload;
    private int    flags;
    private int    version;
    private byte[] key;
    private byte[] nonce;
    private Date   created;
    private String host;
    private String name;

    public final byte[] getNonce() {
        return nonce;
    }

    public final void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public final long getSequence() {
        return sequence;
    }

    public final void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final int getVersion() {
        return version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final Date getCreated() {
        return created;
    }

    public final void setCreated(Date created) {
        this.created = created;
    }

    public final String getHost() {
        return host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final byte[] getKey() {
        return key;
    }

    public final void setKey(byte[] key) {
        this.key = key;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final byte[] getPayload() {
        return payload;
    }

    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Nineteen helpers are applied innermost first: the builder gets sequence, then alternately an
     * a$a.i("") piece and a field (payload, flags, version, key, nonce, created, host, name), then
     * '}', and stringOf turns it into the result. What each step appends is decided by the target
     * its call site resolved to.
     */
    public final String toString() {
        return stringOf(appendChar(appendPart2(appendPart3(appendPart4(appendPart5(appendPart6(appendPart7(appendPart8(appendPart9(appendPart10(appendPart11(appendIntPart12(appendPart13(appendIntPart14(appendPart15(appendPart16(appendPart17(appendLongPart18((new StringBuilder(a$a.i(""))), sequence), a$a.i("")), payload), a$a.i("")), flags), a$a.i("")), version), a$a.i("")), key), a$a.i("")), nonce), a$a.i("")), created), a$a.i("")), host), a$a.i("")), name), '}'));
    }

    // Bootstrap for the call sites: decodes owner class, method name and descriptor from the encoded data
    private static Object createCallSite(Object lookup, Object keySource, Object type, Object dataSource) {
        // The try sets attempt to 2 before anything can fail, so a caught exception's continue
        // finds the loop condition false and falls through to the BootstrapMethodError below; the
        // body runs once.
        int attempt = 0;

        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int mixA = 0;
                int mixB = 0;
                int mixC = 0;
                int mixD = 0;
                // Four 32-bit key words are packed from the first eight key chars, the odd char in
                // the high half. For example, chars 0x0001 and 0x0002 give keyWords[0] =
                // 0x00020001. A key shorter than eight chars throws here and ends in
                // BootstrapMethodError.
                int[] keyWords = new int[4];
                int keyTried = 0;
                char[] keyChars;

                // The key arrives either as a char array or as a String
                while (true) {
                    if (keyTried != 0) {
                        keyChars = ((String) keySource).toCharArray();
                        break;
                    }

                    try {
                        keyTried = 2;
                        keyChars = (char[]) keySource;
                    } catch (Exception notChars) {
                        continue;
                    }
                    break;
                }

                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];
                int dataTried = 0;
                char[] data;

                // Same two-pass selection as for the key. When dataSource is a char[], the
                // decoding below rewrites that array itself, while a String source yields a fresh
                // copy.
                while (true) {
                    if (dataTried != 0) {
                        data = ((String) dataSource).toCharArray();
                        break;
                    }

                    try {
                        dataTried += 2;
                        data = (char[]) dataSource;
                    } catch (Exception notChars) {
                        continue;
                    }
                    break;
                }

                int length = data.length;

                // Decoding works in blocks of eight chars. At each block start, 48 mixing rounds
                // advance the four state words, which are never reset, so each block depends on
                // all blocks before it. Each char is then XORed with 16 bits of one state word.
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        // round % 4 walks the key words 0..3 twelve times. Int additions wrap on
                        // overflow under Java rules, so the same key always gives the same stream.
                        for (int round = 0; round <= 47; round++) {
                            mixB += mixA + (mixA << 6 ^ mixA >> 8) + (keyWords[round % 4] + round);
                            mixA += mixB + (mixB << 6 ^ mixB >> 8) + (keyWords[round % 4] + round);
                            mixD += mixC + (mixC << 6 ^ mixC >> 8) + (keyWords[round % 4] + round);
                            mixC += mixD + (mixD << 6 ^ mixD >> 8) + (keyWords[round % 4] + round);
                        }
                    }

                    // Positions 0 and 4 use the top 16 bits of mixA, and 2 and 6 those of mixC,
                    // through the arithmetic >> 16. Positions 1, 5, 3 and 7 use the low 16 bits of
                    // mixB or mixD, kept by the char cast. For example, index 13 is 13 % 8 = 5 and
                    // uses mixB.
                    switch (index % 8) {
                        case 0:
                            data[index] = (char) (mixA >> 16 ^ data[index]);
                            break;
                        case 1:
                            data[index] = (char) (mixB ^ data[index]);
                            break;
                        case 2:
                            data[index] = (char) (mixC >> 16 ^ data[index]);
                            break;
                        case 3:
                            data[index] = (char) (mixD ^ data[index]);
                            break;
                        case 4:
                            data[index] = (char) (mixA >> 16 ^ data[index]);
                            break;
                        case 5:
                            data[index] = (char) (mixB ^ data[index]);
                            break;
                        case 6:
                            data[index] = (char) (mixC >> 16 ^ data[index]);
                            break;
                        case 7:
                            data[index] = (char) (mixD ^ data[index]);
                            break;
                        default:
                            break;
                    }
                }

                // The decoded chars have this layout: data[0] is a kind tag and data[1] is the
                // class-name length n, with the name at 2..n+1. data[n+2] is the member-name
                // length m, with the name at n+3. The descriptor runs from n+m+3 to the end. With
                // n=3 and m=4, the class name is chars 2..4, char 5 holds m, the name is 6..9, and
                // the descriptor starts at 10.
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle resolved;
                switch (data[0]) {
                    case '\u00b8':
                        resolved = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), TransportRecord.class.getClassLoader()));
                        break;
                    default:
                        resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), TransportRecord.class.getClassLoader()));
                        break;
                }

                // asType adapts the found handle to the type the call site asked for. A shape that
                // cannot be adapted throws and ends in BootstrapMethodError.
                handle = resolved.asType((MethodType) type);
            } catch (Exception error) {
                continue;
            }

            // A ConstantCallSite fixes the target, so the cached site below never changes once
            // linked.
            return new ConstantCallSite(handle);
        }

        throw new BootstrapMethodError();
    }

    /**
     * Uses slot 0. If two threads link at once, both may run the bootstrap, but keep retains only
     * the first Linkage stored, so every caller ends up with one shared site. A LinkageError is
     * cached as well and rethrown by get on every later call without retrying.
     */
    private static String stringOf(Object value) {
        Linkage linked = (Linkage) Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the static types here to equal stringType, (Object)String,
            // exactly. Changing the argument or cast type makes the call fail with
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 1, and every other slot's first link goes through it. It looks up a static method
     * of this class whose type is bootstrapType(). Reflective failures are turned into
     * LinkageErrors by failure, so the cached value is always a handle or an error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = (Linkage) Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TransportRecord.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters returning Object, the same shape as createCallSite, whose
        // arguments are lookup, name, call type and data.
        Class[] parameters = (new Class[]{Object.class, Object.class, Object.class, Object.class});
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringType() {
        // The type for slot 0: one Object in, a String out.
        Class[] parameters = (new Class[]{Object.class});
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses slot 2 with charType. The char is passed unboxed so the exact invocation matches
     * (Object,char)StringBuilder.
     */
    private static StringBuilder appendChar(Object builder, char part) {
        Linkage linked = (Linkage) Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType charType() {
        Class[] parameters = (new Class[]{Object.class, Character.TYPE});
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Uses slot 3. Slots 3 to 12, 14 and 16 to 18 all share objectType, yet each helper links its
     * own call site, so each can resolve to a different target.
     */
    private static StringBuilder appendPart2(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The two-Object type returning StringBuilder, shared by every Object-valued append helper.
     */
    private static MethodType objectType() {
        Class[] parameters = (new Class[]{Object.class, Object.class});
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendPart3(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 5, following the same link-once-then-invoke pattern as appendPart2.
     */
    private static StringBuilder appendPart4(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPart5(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPart6(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPart7(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 9; in toString it appends the nonce reference.
     */
    private static StringBuilder appendPart8(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPart9(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPart10(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPart11(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 13 with intType; toString passes version here, while slot 15 carries flags.
     */
    private static StringBuilder appendIntPart12(Object builder, int part) {
        Linkage linked = (Linkage) Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The int is a primitive parameter, so the exact call passes the field without boxing.
     */
    private static MethodType intType() {
        Class[] parameters = (new Class[]{Object.class, Integer.TYPE});
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendPart13(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendIntPart14(Object builder, int part) {
        Linkage linked = (Linkage) Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPart15(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPart16(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 18; in toString it receives the first a$a.i("") piece, right after sequence.
     */
    private static StringBuilder appendPart17(Object builder, Object part) {
        Linkage linked = (Linkage) Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 19 and is the innermost call in toString, receiving the new StringBuilder and
     * sequence.
     */
    private static StringBuilder appendLongPart18(Object builder, long part) {
        Linkage linked = (Linkage) Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The long variant of the append type, (Object,long)StringBuilder.
     */
    private static MethodType longType() {
        Class[] parameters = (new Class[]{Object.class, Long.TYPE});
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static final class Linkage {
        /**
         * Slots 0 to 19 are each written at most once, through keep. A null slot means not yet
         * linked.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(20);
        /**
         * Exactly one of value and error is meaningful: a failed link stores a null value with the
         * error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only replaces null, so the first Linkage stored wins. The method returns
         * whatever the slot holds, which may be another thread's Linkage rather than the one just
         * built.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return (Linkage) cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every call, so a slot that failed once never links
         * later.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * invokeWithArguments spreads the array into the bootstrap: lookup, name, type and data.
         * The result must be a CallSite whose target type equals arguments[2], the requested type.
         * Errors pass through unchanged, and anything else is wrapped in BootstrapMethodError, so
         * callers catching LinkageError also see these failures.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            Object made;
            try {
                made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * The bootstrap must take at least two parameters with a Lookup first. arguments[2] must
         * be a Class, and the identity handle casts the bootstrap's result to it, so a result of
         * the wrong class fails with ClassCastException and is wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            Object made;
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                made = MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
            return made;
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the exception is mapped to the
         * matching error: IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError. The new error keeps the message and takes the original
         * cause, or the exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * T is inferred as an unchecked type at each call, so the cast is erased and any
         * Throwable, checked or not, leaves unchanged. The method never returns; its
         * RuntimeException return type only lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
