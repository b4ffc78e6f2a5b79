/*
 * Holds an immutable time interval with an id, name, label, tag, start, end and derived duration,
 * and sends its id generation, per-field hashing and comparison, time conversion and text
 * formatting through lazily linked method-handle call sites instead of direct calls. Each private
 * wrapper reads its own slot of a shared 14-slot table. On first use it fetches the bootstrap
 * handle from slot 1 and runs it through CallSiteCell.linkSite with the expected MethodType, then
 * caches either the CallSite or the LinkageError. The bootstrap decrypts a packed record naming a
 * class, member, descriptor and opcode, resolves that member and wraps it in a ConstantCallSite.
 * Later calls reuse the cached site and invoke its target with invokeExact.
 */
package es.zensavia.callsite2;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Final, with every field final, so an instance never changes after construction and its equals
 * and hashCode results stay stable.
 */
public final class Interval {

    /**
     * Passed as the third argument of both conversion sites in toString, next to a MILLISECONDS
     * first argument.
     */
    private static final TimeUnit unit = TimeUnit.MILLISECONDS;
    /**
     * One counter shared by every instance; nextId hands this same object to the slot 0 call site.
     */
    private static final AtomicLong idCounter = new AtomicLong();

    private final long id;
    private final String name;
    private final String label;
    private final String tag;
    private final long start;
    private final long end;
    /**
     * Set once as end - start with no check, so an end before start gives a negative value and
     * extreme values wrap around.
     */
    private final long duration;

    /**
     * Stores the values as given, with no null or range checks; for example start 1000 and end
     * 1500 give duration 500.
     */
    public Interval(long id, String name, String label, String tag,
            long start, long end) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.tag = tag;
        this.start = start;
        this.end = end;
        duration = end - start;
    }

    /**
     * Returns whatever the target linked into slot 0 yields for the shared counter; the first call
     * in the process also pays the cost of linking.
     */
    public static long nextId() {
        return nextIdSite(idCounter);
    }

    public final String getName() {
        return name;
    }

    /**
     * Uses the 97-multiplier fold over exactly the fields that equals compares, so equal intervals
     * hash alike. Each long is folded by XORing its high half into its low half, so
     * 0x0000000100000002 gives 3. The three strings go through the slot 2 to 4 sites.
     */
    @Override
    public final int hashCode() {
        int hash;
        hash = 3;
        hash = 97 * hash + (int) (id ^ (id >>> 32));
        hash = 97 * hash + hashName(name);
        hash = 97 * hash + hashLabel(label);
        hash = 97 * hash + hashTag(tag);
        hash = 97 * hash + (int) (start ^ (start >>> 32));
        hash = 97 * hash + (int) (end ^ (end >>> 32));
        hash = 97 * hash + (int) (this.duration ^ (this.duration >>> 32));
        return hash;
    }

    /**
     * Checks the cheap primitive fields first and the three strings last through the slot 5 to 7
     * sites, returning at the first mismatch; both objects must have exactly the same class.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        final Interval other;
        other = (Interval) obj;
        if (id != other.id) {
            return false;
        } else if (start != other.start) {
            return false;
        } else if (end != other.end) {
            return false;
        } else if (duration != other.duration) {
            return false;
        } else if (!sameName(name, other.name)) {
            return false;
        } else if (!sameLabel(label, other.label)) {
            return false;
        } else if (!sameTag(tag, other.tag)) {
            return false;
        }
        return true;
    }

    /**
     * Converts start and formats it as a date, then converts and formats the duration, then fills
     * a pattern with id, label, date, duration and tag in that order; name never appears in the
     * output.
     */
    @Override
    public final String toString() {
        final long startMillis;
        // The converted long is handed to new Date, which reads it as milliseconds since the
        // epoch.
        startMillis = convertStart(TimeUnit.MILLISECONDS, start, unit);
        final String inidate, durstr, result;
        // A fresh SimpleDateFormat per call, because that class keeps mutable state and must not
        // be shared between threads.
        inidate = formatDate(new SimpleDateFormat(Strings.decode("")),
                new Date(startMillis));
        durstr = formatMillis(convertDuration(TimeUnit.MILLISECONDS,
                duration, unit));
        result = formatText(Strings.decode(""), new Object[]{boxId(id), label,
                inidate, durstr, tag});
        return result;
    }

    /**
     * The four parameters are the caller's Lookup, the packed constant table, the expected
     * MethodType and the encrypted record. asType adapts the resolved handle to that type, for
     * example turning a (String)int handle into (Object)int with a cast inserted, so the target
     * passes linkSite's exact type check.
     */
    private static Object bootstrap(Object l, Object cp, Object mt, Object fn) {
        final MethodHandle invoker;
        // any failure while resolving the target ends as a BootstrapMethodError
        try {
            invoker = makeInvoker(l, cp, fn).asType((MethodType) mt);
        } catch (Exception ex) {
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite fixes its target, so a stored site never relinks.
        return new ConstantCallSite(invoker);
    }

    /**
     * Resolves the member through the caller's Lookup, so access is checked from that caller's
     * point of view. Any opcode other than 184 is treated as virtual, and that handle takes the
     * receiver as its first parameter.
     */
    private static MethodHandle makeInvoker(Object caller, Object constants, Object salt)
            throws ReflectiveOperationException {
        final Object[] components;
        components = parseData(constants, salt);
        final Class callee;
        callee = (Class) components[0];
        final String name;
        name = (String) components[1];
        final MethodType mt;
        mt = (MethodType) components[2];
        final MethodHandle mh;
        // 184 is the invokestatic opcode
        switch ((int) components[3]) {
            case 184:
                mh = ((MethodHandles.Lookup) caller).findStatic(callee, name, mt);
                break;
            default:
                mh = ((MethodHandles.Lookup) caller).findVirtual(callee, name, mt);
        }
        return mh;
    }

    /**
     * Decrypts the record in place and reads it by a fixed layout. text[0] is the opcode and
     * text[1] the class-name length, followed by the class name. One char then gives the
     * member-name length, followed by the member name, and the rest of the chars form the method
     * descriptor.
     */
    private static Object[] parseData(Object constants, Object salt) throws ClassNotFoundException {
        final char[] table;
        table = toCharArray(constants);
        final int[] keys;
        // Each key packs two 16-bit chars with the odd-index char in the high half; table[0] =
        // 0x0001 and table[1] = 0x0002 give 0x00020001.
        keys = new int[]{
            (table[1] << 16) | table[0],
            (table[3] << 16) | table[2],
            (table[5] << 16) | table[4],
            (table[7] << 16) | table[6]
        };
        final char[] text;
        text = toCharArray(salt);
        // The states start at zero for each record and carry on across blocks without reset, so
        // each block's stream depends on every earlier block.
        int state0, state1, state2, state3;
        state0 = 0;
        state1 = 0;
        state2 = 0;
        state3 = 0;
        final int mod;
        mod = 47;
        for (int k = 0, l = text.length; k < l; k++) {
            // the key stream is advanced every eight characters
            if (k % 8 == 0) {
                // i runs from 0 to 47 inclusive, so each refresh is 48 rounds that cycle through
                // the four keys via i % 4; the int additions wrap silently.
                for (int i = 0; i <= mod; i++) {
                    state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keys[i % 4] + i);
                    state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keys[i % 4] + i);
                    state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keys[i % 4] + i);
                    state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keys[i % 4] + i);
                }
            }
            // The char cast keeps 16 bits: the low halves of state1 and state3, and the high
            // halves of state0 and state2 after the shift. For example k = 9 lies in the block
            // refreshed at k = 8 and uses state1.
            switch (k % 8) {
                case 0:
                    text[k] = (char) (text[k] ^ state0 >> 16);
                    break;
                case 1:
                    text[k] = (char) (text[k] ^ state1);
                    break;
                case 2:
                    text[k] = (char) (text[k] ^ state2 >> 16);
                    break;
                case 3:
                    text[k] = (char) (text[k] ^ state3);
                    break;
                case 4:
                    text[k] = (char) (text[k] ^ state0 >> 16);
                    break;
                case 5:
                    text[k] = (char) (text[k] ^ state1);
                    break;
                case 6:
                    text[k] = (char) (text[k] ^ state2 >> 16);
                    break;
                case 7:
                    text[k] = (char) (text[k] ^ state3);
                    break;
            }
        }
        final int tag0, off0, len0, pos0, typ0, off2, len2, pos2;
        // Lengths are raw char values, so a length running past the array makes new String throw,
        // and bootstrap turns that into a BootstrapMethodError.
        len0 = text[1];
        off0 = 2;
        final Class k;
        // Class.forName with one argument loads and initializes the class through Interval's own
        // class loader.
        k = Class.forName(new String(text, off0, len0));
        tag0 = text[0];
        pos0 = off0 + len0;
        typ0 = text[pos0];
        // off2 always equals pos0 + 1 and len2 equals typ0. So with a class-name length of 3, pos0
        // is 5, the member-name length sits at text[5], the name starts at 6 and the descriptor
        // follows it.
        off2 = 3 + len0;
        len2 = text[off2 - 1];
        pos2 = off2 + len2;
        final String type;
        type = new String(text, pos0 + 1, typ0);
        final String signature;
        signature = new String(text, pos2, text.length - pos2);
        final Class loader;
        loader = Interval.class;
        final MethodType mtype;
        // Class names in the descriptor resolve through Interval's loader, so every type it
        // mentions must be visible there.
        mtype = MethodType.fromMethodDescriptorString(signature, loader.getClassLoader());
        return new Object[]{k, type, mtype, Integer.valueOf(tag0)};
    }

    /**
     * A char[] comes back as the same array, not a copy, so parseData's XOR rewrites the caller's
     * array; a String gives a new array, and anything else fails the String cast.
     */
    private static char[] toCharArray(Object s) {
        char[] result;
        // the data may come either as a char array or as a string
        try {
            result = (char[]) s;
        } catch (ClassCastException ex) {
            result = ((String) s).toCharArray();
        }
        return result;
    }

    /**
     * Every wrapper below repeats this pattern on its own slot. invokeExact needs the exact static
     * type (Object)long from longObjectType, so changing a0's declared type or the long cast would
     * throw WrongMethodTypeException.
     */
    private static long nextIdSite(Object a0) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(0);
        // Two threads may both see null and both link, but store keeps only the first result and
        // both go on with it.
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        0, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", longObjectType(), ""), null);
            } catch (LinkageError ex) {
                // A failed link is cached, so every later call rethrows the same LinkageError and
                // never retries.
                cell = CallSiteCell.store(0, null, ex);
            }
        }
        final long r;
        try {
            r = (long) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0);
        } catch (Throwable ex) {
            // rethrow passes any Throwable from the target through unchanged, checked or not.
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    /**
     * Caches the bootstrap handle in slot 1 the same way call sites are cached, so a failed lookup
     * is stored as a LinkageError and rethrown by get on every later use.
     */
    private static MethodHandle bootstrapHandle() { // method handle for the bootstrap
        final CallSiteCell cell;
        // first try to retrieve the cached bootstrap method handle from its
        // reserved slot
        cell = CallSiteCell.cells.get(1);
        if (cell != null) { // return the handle found
            return (MethodHandle) cell.get();
        }
        // or try to link it
        try {
            return (MethodHandle) CallSiteCell.store(
                    1, MethodHandles.lookup().findStatic(
                            Interval.class, "", bootstrapType()), null).get();
        } catch (ReflectiveOperationException ex) {
            // Reflective failures are turned into the matching LinkageError so the slot can hold
            // them.
            return (MethodHandle) CallSiteCell.store(
                    1, null, CallSiteCell.toLinkageError(ex)).get();
        } catch (LinkageError ex) {
            return (MethodHandle) CallSiteCell.store(1, null, ex).get();
        }
    }

    /**
     * Four Object parameters and an Object result, matching bootstrap's declared signature, which
     * findStatic requires exactly.
     */
    private static MethodType bootstrapType() {
        final Class[] types;
        types = new Class[]{
            Object.class,
            Object.class,
            Object.class,
            Object.class
        };
        final MethodType type;
        type = MethodType.methodType(
                Object.class, types);
        return type;
    }

    /**
     * (Object)long, the type linkSite checks the slot 0 target against.
     */
    private static MethodType longObjectType() {
        final Class[] types;
        types = new Class[]{
            Object.class
        };
        final MethodType type;
        type = MethodType.methodType(
                Long.TYPE, types);
        return type;
    }

    /**
     * Slot 2 with type (Object)int; hashCode folds the returned int into its hash.
     */
    private static int hashName(Object a0) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        2, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", intObjectType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(2, null, ex);
            }
        }
        final int r;
        try {
            r = (int) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    /**
     * Shared by slots 2, 3 and 4, so each of those sites must resolve to a target of type
     * (Object)int.
     */
    private static MethodType intObjectType() {
        final Class[] types;
        types = new Class[]{
            Object.class
        };
        final MethodType type;
        type = MethodType.methodType(
                Integer.TYPE, types);
        return type;
    }

    /**
     * Slot 3, same shape as hashName.
     */
    private static int hashLabel(Object a0) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        3, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", intObjectType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(3, null, ex);
            }
        }
        final int r;
        try {
            r = (int) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    /**
     * Slot 4, same shape as hashName.
     */
    private static int hashTag(Object a0) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        4, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", intObjectType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(4, null, ex);
            }
        }
        final int r;
        try {
            r = (int) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    /**
     * Slot 5 with type (Object,Object)boolean; both arguments stay declared as Object so
     * invokeExact matches.
     */
    private static boolean sameName(Object a0, Object a1) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        5, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanTwoObjectType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(5, null, ex);
            }
        }
        final boolean r;
        try {
            r = (boolean) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0, a1);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    /**
     * Shared by slots 5, 6 and 7.
     */
    private static MethodType booleanTwoObjectType() {
        final Class[] types;
        types = new Class[]{
            Object.class,
            Object.class
        };
        final MethodType type;
        type = MethodType.methodType(
                Boolean.TYPE, types);
        return type;
    }

    /**
     * Slot 6, same shape as sameName.
     */
    private static boolean sameLabel(Object a0, Object a1) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        6, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanTwoObjectType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(6, null, ex);
            }
        }
        final boolean r;
        try {
            r = (boolean) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0, a1);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    /**
     * Slot 7, same shape as sameName.
     */
    private static boolean sameTag(Object a0, Object a1) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        7, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanTwoObjectType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(7, null, ex);
            }
        }
        final boolean r;
        try {
            r = (boolean) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0, a1);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    /**
     * Slot 8. The middle argument must stay a primitive long, because the type is
     * (Object,long,Object)long and invokeExact does no boxing.
     */
    private static long convertStart(Object a0, long a1, Object a2) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        8, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", longCallType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(8, null, ex);
            }
        }
        final long r;
        try {
            r = (long) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0, a1, a2);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    /**
     * Shared by slots 8 and 11.
     */
    private static MethodType longCallType() {
        final Class[] types;
        types = new Class[]{
            Object.class,
            Long.TYPE,
            Object.class
        };
        final MethodType type;
        type = MethodType.methodType(
                Long.TYPE, types);
        return type;
    }

    /**
     * Slot 9 with type (Object,Object)String; toString passes the formatter and the Date.
     */
    private static String formatDate(Object a0, Object a1) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        9, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", stringTwoObjectType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(9, null, ex);
            }
        }
        final String r;
        try {
            r = (String) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0, a1);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    private static MethodType stringTwoObjectType() {
        final Class[] types;
        types = new Class[]{
            Object.class,
            Object.class
        };
        final MethodType type;
        type = MethodType.methodType(
                String.class, types);
        return type;
    }

    /**
     * Slot 10 with type (long)String; it takes the converted duration.
     */
    private static String formatMillis(long a0) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        10, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", stringLongType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(10, null, ex);
            }
        }
        final String r;
        try {
            r = (String) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    private static MethodType stringLongType() {
        final Class[] types;
        types = new Class[]{
            Long.TYPE
        };
        final MethodType type;
        type = MethodType.methodType(
                String.class, types);
        return type;
    }

    /**
     * Slot 11, the same shape as convertStart, used for the duration.
     */
    private static long convertDuration(Object a0, long a1, Object a2) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        11, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", longCallType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(11, null, ex);
            }
        }
        final long r;
        try {
            r = (long) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0, a1, a2);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    /**
     * Slot 12. a1 is declared Object[] to match stringObjectArrayType; under invokeExact an
     * argument typed Object would not match.
     */
    private static String formatText(Object a0, Object[] a1) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(12);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        12, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", stringObjectArrayType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(12, null, ex);
            }
        }
        final String r;
        try {
            r = (String) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0, a1);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    private static MethodType stringObjectArrayType() {
        final Class[] types;
        types = new Class[]{
            Object.class,
            Object[].class
        };
        final MethodType type;
        type = MethodType.methodType(
                String.class, types);
        return type;
    }

    /**
     * Slot 13. The result is cast to Long, not long, to match longBoxType's (long)Long.
     */
    private static Long boxId(long a0) {
        CallSiteCell cell;
        cell = CallSiteCell.cells.get(13);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(
                        13, CallSiteCell.linkSite(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "", longBoxType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(13, null, ex);
            }
        }
        final Long r;
        try {
            r = (Long) ((CallSite) cell.get())
                    .getTarget().invokeExact(a0);
        } catch (Throwable ex) {
            throw CallSiteCell.rethrow(ex);
        }
        return r;
    }

    private static MethodType longBoxType() {
        final Class[] types;
        types = new Class[]{
            Long.TYPE
        };
        final MethodType type;
        type = MethodType.methodType(
                Long.class, types);
        return type;
    }

    /**
     * Immutable outcome of one link attempt: value holds the linked object and error the failure,
     * and get reports whichever applies.
     */
    private static final class CallSiteCell {

        /**
         * Slots 0 to 13 are fixed in the wrappers: slot 1 holds the bootstrap handle and each
         * other slot holds one call site. A new wrapper needs a new slot and a larger array.
         */
        static final AtomicReferenceArray<CallSiteCell> cells;

        static {
            cells = new AtomicReferenceArray<>(
                    14);
        }

        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell store(int slot, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot, so the first stored outcome stays for good.
            // Reading the slot back returns that winner even when this call lost the race.
            cells.compareAndSet(slot, null, new CallSiteCell(value, error));
            return cells.get(slot);
        }

        /**
         * Throws the same error instance on every call rather than creating a new one.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The wrappers pass a Lookup, a constant, the expected MethodType and another constant, so
         * params[2] is the type the target must equal. Errors pass through untouched. The
         * ClassCastException and WrongMethodTypeException thrown here are wrapped in
         * BootstrapMethodError, as is any other non-Error.
         */
        static Object linkSite(MethodHandle bootstrap, Object... params) {
            Object callsite;
            try {
                callsite = bootstrap.invokeWithArguments(params);
                if (!(callsite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callsite).getTarget().type().equals(params[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return callsite;
        }

        static Object linkConstant(MethodHandle bootstrap, Object... params) {
            Object constant;
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                constant = MethodHandles.identity((Class<?>) params[2])
                        .invoke(bootstrap.invokeWithArguments(params));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return constant;
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the exception type picks the matching
         * Error, with IncompatibleClassChangeError for any other type, so NoSuchMethodException
         * becomes NoSuchMethodError with the same message. The new error's cause is the
         * exception's own cause when it has one, else the exception itself.
         */
        static LinkageError toLinkageError(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError result;
            result = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                result = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(ex.getMessage());
            }
            result.initCause(ex.getCause() == null ? ex : ex.getCause());
            return result;
        }

        /**
         * The generic cast is erased, so x is thrown as is even when it is checked. The
         * RuntimeException return type only lets callers write throw rethrow(ex), and the method
         * never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
            throw (T) x;
        }
    }
}
