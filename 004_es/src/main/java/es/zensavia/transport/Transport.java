/*
 * Provides static checks and lookups that throttle repeated actions per name, reject dates too far
 * from the last recorded sync, and fetch rows as lists, maps or counts. Nearly every helper
 * reaches its real target through a numbered call-site cell. linkedSite links that cell once via
 * bootstrap, caches the site or its LinkageError in Linkage.cells, and reuses it on later calls.
 * verify reads a stored stamp, compares the elapsed seconds with k.a, and writes a new stamp only
 * when the check passes. checkWindow reads the shared lastSync, so setLastSync must run first for
 * that check to apply.
 */
package es.zensavia.transport;

import es.zensavia.transport.g.a;
import es.zensavia.transport.g.d;
import es.zensavia.transport.g.i;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Transport {

    private static final Logger LOG = LoggerFactory.getLogger(Transport.class);

    /**
     * Volatile so a value set on one thread is seen by checkWindow on others; null means no sync
     * is recorded, and checkWindow then accepts any date.
     */
    private static volatile Date lastSync = null;

    /**
     * Each call builds a fresh holder and reads the stamp stored for name. A null stamp logs and
     * returns without storing anything, so the first call for a name records no stamp. Otherwise
     * the call throws if fewer than k.a whole seconds have passed, and refreshes the stamp if not.
     */
    public static void verify(String name) {
        j_2 holder = newHolder();
        Date stamp = findStamp(holder, name);
        LOG.debug(Service$l$a.G(""), name, stamp);
        if (stamp == null) {
            LOG.debug(Service$l$a.G(""), name);
            return;
        }
        Date now = new Date();
        // Integer division truncates, so a stamp 30,900 ms old counts as 30 seconds. A stamp later
        // than now gives a negative value, which compares below any non-negative k.a.
        long elapsed = (millisOf(now) - millisOfStamp(stamp)) / 1000L;
        LOG.debug(Service$l$a.G(""), new Object[]{name, secondsOf(elapsed), secondsOfLimit(k.a)});
        // The nested calls run innermost first: the name is appended, then a segment, then the
        // remaining wait k.a - elapsed, then a closing part, and describe turns the builder into
        // the message. For example, k.a of 60 and elapsed of 45 puts 15 in the text.
        if (elapsed < k.a) throw new IllegalStateException(describe(startBuilder(appendNumber(appendSegment(appendPart(new StringBuilder(Service$l$a.G("")), name), Service$l$a.G("")), k.a - elapsed), Service$l$a.G(""))));
        // The stamp is stored only after the check passes, so a rejected call leaves the old stamp
        // and does not restart the wait.
        storeStamp(holder, describeKey(name), now);
    }

    public static Date getLastSync() {
        return lastSync;
    }

    public static void setLastSync(Date date) {
        Transport.lastSync = date;
    }

    /**
     * Truncated minutes between date and lastSync must not exceed a.a. For example, 125 minutes
     * and 59 seconds counts as 125. A date earlier than lastSync gives a negative count and passes
     * whenever a.a is non-negative.
     */
    public static void checkWindow(Date date) {
        if (lastSync == null) return;
        long minutes;
        if ((minutes = ((millisOfWindow(date) - millisOfBase(lastSync)) / 1000L / 60L)) > a.a) {
            // The builder receives date first, then a part, lastSync, another part, a.a and a
            // closing part, in the order the nested calls run from the inside out.
            throw new IllegalStateException(describeLimit(appendBase(appendSegment2(appendFinal(appendAfter(appendHead(appendDate(new StringBuilder(n$Transport$2.I("")), date), n$Transport$2.I("")), lastSync), n$Transport$2.I("")), a.a), n$Transport$2.I(""))));
        }
    }

    /**
     * Passes the row and two boxed values, 8 and 0, as the Integer array that lookupRow's
     * call-site type requires.
     */
    public static Date lookup(o row) {
        return lookupRow(row, new Integer[]{boxLeft(8), boxRight(0)});
    }

    /**
     * Passes when the query returns an empty list and throws as soon as any row comes back. The
     * row contents are never examined.
     */
    public static void requireNone() throws IllegalStateException {
        h_2 root;
        m query;
        List rows;
        if (!(rows = queryRows(query = queryFrom(root = newRoot()), n$Transport$2.I(""), new Integer[]{boxNone(0)})).isEmpty()) throw new IllegalStateException(n$Transport$2.I(""));
    }

    /**
     * Has the same shape as requireNone but uses its own cells 30 to 32, so the two link and cache
     * separately. Only the list size is returned.
     */
    public static int countRows() {
        h_2 root;
        m query;
        List rows;
        return (rows = queryRowsAgain(query = queryFromAgain(root = newRootAgain()), n$Transport$2.I(""), new Integer[]{boxOther(0)})).size();
    }

    /**
     * Sends an empty id array, so the query gets no ids to filter on.
     */
    public static Map<String, String> asMap() {
        h_2 root;
        m query;
        Map result;
        return result = asMap(query = queryTo(root = newRootB()), new Integer[]{});
    }

    /**
     * The varargs array goes to mapRows as it stands. Calling with no ids passes a zero-length
     * array.
     */
    public static Map<String, String> mapFor(Integer... ids) {
        h_2 root;
        f_2 store;
        Map result;
        return result = mapRows(store = storeOf(root = newRootC()), ids);
    }

    /**
     * Mirrors mapFor but links through cells 40 to 42 and returns a list instead of a map.
     */
    public static List<d> listFor(Integer... ids) {
        h_2 root;
        f_2 store;
        List result;
        return result = listRows(store = storeOf2(root = newRootD()), ids);
    }

    /**
     * Calls the private two-argument listByName overload, which runs through cell 43. The public
     * name has only one parameter, so the call does not recurse.
     */
    public static List<i> listByName(String name) {
        h_2 root;
        m query;
        List result;
        return result = listByName(query = queryByName(root = newRootE()), name);
    }

    // Links the call site stored in the given cell once and caches the result or the linkage error.
    private static CallSite linkedSite(int cell, String name, MethodType type, String extra) {
        // The cell is read without a lock. Two threads may both link it, but keep stores only the
        // first result and both return that stored result.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // Linkage.site calls the bootstrap handle with this class's lookup, the name, the
                // type and extra. It also rejects any result that is not a CallSite or whose
                // target type differs from type.
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), name, type, extra), null);
            } catch (LinkageError e) {
                // A LinkageError is cached as well, so every later call on this cell rethrows the
                // same error instead of trying to link again.
                linked = Linkage.keep(cell, null, e);
            }
        }
        return (CallSite) linked.get();
    }

    /**
     * invokeExact needs the static argument and return types to match type1 exactly. That is why
     * the parameters are declared Object and the result is cast straight to Date.
     */
    private static Date findStamp(Object holder, Object name) {
        try {
            return (Date) linkedSite(0, "", type1(), "").getTarget().invokeExact(holder, name);
        } catch (Throwable t) {
            // Rethrows whatever the target threw, checked or not, without wrapping it. The throw
            // keyword only satisfies the compiler's flow analysis.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 holds the handle for bootstrap itself, and every other cell depends on it. A
     * reflective failure is turned into the matching LinkageError before it is cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Transport.class, "", type0()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type0() {
        // Four Object parameters match bootstrap's signature: caller lookup, operation name, call
        // type and extra argument.
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType type1() {
        return MethodType.methodType(Date.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Cell 2 serves every verify call, but each invocation still runs the target and so produces a
     * new holder.
     */
    private static j_2 newHolder() {
        try {
            return (j_2) linkedSite(2, "", type2(), "").getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type2() {
        return MethodType.methodType(j_2.class, new Class<?>[]{});
    }

    /**
     * Cells 3, 4, 14 and 15 share type3 yet link separately, so each can hold a different target.
     */
    private static long millisOf(Object date) {
        try {
            return (long) linkedSite(3, "", type3(), "").getTarget().invokeExact(date);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type3() {
        return MethodType.methodType(long.class, new Class<?>[]{Object.class});
    }

    private static long millisOfStamp(Object stamp) {
        try {
            return (long) linkedSite(4, "", type3(), "").getTarget().invokeExact(stamp);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Boxes the value so it can sit in the Object array that the logger's varargs form takes.
     */
    private static Long secondsOf(long seconds) {
        try {
            return (Long) linkedSite(5, "", type4(), "").getTarget().invokeExact(seconds);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type4() {
        return MethodType.methodType(Long.class, new Class<?>[]{long.class});
    }

    private static Long secondsOfLimit(long limit) {
        try {
            return (Long) linkedSite(6, "", type4(), "").getTarget().invokeExact(limit);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String describe(Object sb) {
        try {
            return (String) linkedSite(7, "", type5(), "").getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type5() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class});
    }

    private static StringBuilder startBuilder(Object sb, Object str) {
        try {
            return (StringBuilder) linkedSite(8, "", type6(), "").getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type6() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Takes a primitive long so the long-typed call site of type7 matches invokeExact without
     * boxing.
     */
    private static StringBuilder appendNumber(Object sb, long remaining) {
        try {
            return (StringBuilder) linkedSite(9, "", type7(), "").getTarget().invokeExact(sb, remaining);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type7() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, long.class});
    }

    private static StringBuilder appendSegment(Object sb, Object str) {
        try {
            return (StringBuilder) linkedSite(10, "", type6(), "").getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendPart(Object sb, Object str) {
        try {
            return (StringBuilder) linkedSite(11, "", type6(), "").getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The result of the store is returned, but verify discards it.
     */
    private static Date storeStamp(Object holder, Object key, Object date) {
        try {
            return (Date) linkedSite(12, "", type8(), "").getTarget().invokeExact(holder, key, date);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type8() {
        return MethodType.methodType(Date.class, new Class<?>[]{Object.class, Object.class, Object.class});
    }

    private static String describeKey(Object str) {
        try {
            return (String) linkedSite(13, "", type5(), "").getTarget().invokeExact(str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static long millisOfWindow(Object date) {
        try {
            return (long) linkedSite(14, "", type3(), "").getTarget().invokeExact(date);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static long millisOfBase(Object date) {
        try {
            return (long) linkedSite(15, "", type3(), "").getTarget().invokeExact(date);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String describeLimit(Object sb) {
        try {
            return (String) linkedSite(16, "", type5(), "").getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendBase(Object sb, Object str) {
        try {
            return (StringBuilder) linkedSite(17, "", type6(), "").getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses an int parameter, unlike appendNumber's long, because its call site is typed by type9.
     */
    private static StringBuilder appendSegment2(Object sb, int value) {
        try {
            return (StringBuilder) linkedSite(18, "", type9(), "").getTarget().invokeExact(sb, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type9() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, int.class});
    }

    private static StringBuilder appendFinal(Object sb, Object str) {
        try {
            return (StringBuilder) linkedSite(19, "", type6(), "").getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendAfter(Object sb, Object str) {
        try {
            return (StringBuilder) linkedSite(20, "", type6(), "").getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendHead(Object sb, Object str) {
        try {
            return (StringBuilder) linkedSite(21, "", type6(), "").getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendDate(Object sb, Object date) {
        try {
            return (StringBuilder) linkedSite(22, "", type6(), "").getTarget().invokeExact(sb, date);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The Integer[] parameter must stay Integer[] and not Object, because type10 declares that
     * exact class.
     */
    private static Date lookupRow(Object row, Integer[] columns) {
        try {
            return (Date) linkedSite(23, "", type10(), "").getTarget().invokeExact(row, columns);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type10() {
        return MethodType.methodType(Date.class, new Class<?>[]{Object.class, Integer[].class});
    }

    private static Integer boxLeft(int v) {
        try {
            return (Integer) linkedSite(24, "", type11(), "").getTarget().invokeExact(v);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type11() {
        return MethodType.methodType(Integer.class, new Class<?>[]{int.class});
    }

    private static Integer boxRight(int v) {
        try {
            return (Integer) linkedSite(25, "", type11(), "").getTarget().invokeExact(v);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by requireNone through cell 26. queryRowsAgain has the same type but its own cell 30.
     */
    private static List queryRows(Object query, Object name, Integer[] ids) {
        try {
            return (List) linkedSite(26, "", type12(), "").getTarget().invokeExact(query, name, ids);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type12() {
        return MethodType.methodType(List.class, new Class<?>[]{Object.class, Object.class, Integer[].class});
    }

    private static m queryFrom(Object root) {
        try {
            return (m) linkedSite(27, "", type13(), "").getTarget().invokeExact(root);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type13() {
        return MethodType.methodType(m.class, new Class<?>[]{Object.class});
    }

    private static h_2 newRoot() {
        try {
            return (h_2) linkedSite(28, "", type14(), "").getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type14() {
        return MethodType.methodType(h_2.class, new Class<?>[]{});
    }

    /**
     * Each boxing helper has its own cell, even though all of them share type11.
     */
    private static Integer boxNone(int v) {
        try {
            return (Integer) linkedSite(29, "", type11(), "").getTarget().invokeExact(v);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static List queryRowsAgain(Object query, Object name, Integer[] ids) {
        try {
            return (List) linkedSite(30, "", type12(), "").getTarget().invokeExact(query, name, ids);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static m queryFromAgain(Object root) {
        try {
            return (m) linkedSite(31, "", type13(), "").getTarget().invokeExact(root);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static h_2 newRootAgain() {
        try {
            return (h_2) linkedSite(32, "", type14(), "").getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Integer boxOther(int v) {
        try {
            return (Integer) linkedSite(33, "", type11(), "").getTarget().invokeExact(v);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Map asMap(Object query, Integer[] ids) {
        try {
            return (Map) linkedSite(34, "", type15(), "").getTarget().invokeExact(query, ids);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type15() {
        return MethodType.methodType(Map.class, new Class<?>[]{Object.class, Integer[].class});
    }

    private static m queryTo(Object root) {
        try {
            return (m) linkedSite(35, "", type13(), "").getTarget().invokeExact(root);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static h_2 newRootB() {
        try {
            return (h_2) linkedSite(36, "", type14(), "").getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Map mapRows(Object store, Integer[] ids) {
        try {
            return (Map) linkedSite(37, "", type15(), "").getTarget().invokeExact(store, ids);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static f_2 storeOf(Object root) {
        try {
            return (f_2) linkedSite(38, "", type16(), "").getTarget().invokeExact(root);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type16() {
        return MethodType.methodType(f_2.class, new Class<?>[]{Object.class});
    }

    private static h_2 newRootC() {
        try {
            return (h_2) linkedSite(39, "", type14(), "").getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static List listRows(Object store, Integer[] ids) {
        try {
            return (List) linkedSite(40, "", type17(), "").getTarget().invokeExact(store, ids);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type17() {
        return MethodType.methodType(List.class, new Class<?>[]{Object.class, Integer[].class});
    }

    private static f_2 storeOf2(Object root) {
        try {
            return (f_2) linkedSite(41, "", type16(), "").getTarget().invokeExact(root);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static h_2 newRootD() {
        try {
            return (h_2) linkedSite(42, "", type14(), "").getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * This overload takes Object parameters so they match type18 for invokeExact.
     */
    private static List listByName(Object query, Object name) {
        try {
            return (List) linkedSite(43, "", type18(), "").getTarget().invokeExact(query, name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType type18() {
        return MethodType.methodType(List.class, new Class<?>[]{Object.class, Object.class});
    }

    private static m queryByName(Object root) {
        try {
            return (m) linkedSite(44, "", type13(), "").getTarget().invokeExact(root);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static h_2 newRootE() {
        try {
            return (h_2) linkedSite(45, "", type14(), "").getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Decodes owner class, method name and descriptor from the extra argument, keyed by the call name.
    private static Object bootstrap(Object caller, Object operation, Object type, Object args) {
        MethodHandle mh;
        try {
            int first = 0;
            int second = 0;
            int third = 0;
            int fourth = 0;

            // The key packs the first eight chars of operation two per int, with the odd-indexed
            // char in the high 16 bits. A name shorter than eight chars throws an index exception,
            // which ends in BootstrapMethodError.
            int[] key = new int[4];

            char[] n;
            // Either a char[] or a String is accepted. A ClassCastException from the first cast
            // falls back to toCharArray.
            try {
                n = (char[]) operation;
            } catch (Exception e) {
                n = ((String) operation).toCharArray();
            }
            key[0] = n[1] << 16 | n[0];
            key[1] = n[3] << 16 | n[2];
            key[2] = n[5] << 16 | n[4];
            key[3] = n[7] << 16 | n[6];
            char[] g;
            try {
                g = (char[]) args;
            } catch (Exception e) {
                g = ((String) args).toCharArray();
            }
            int len = g.length;
            for (int i = 0; i < len; i++) {
                // At the start of each block of eight chars, 48 rounds stir the four accumulators
                // with the key. The accumulators carry over between blocks, so each block's mask
                // depends on all blocks before it.
                if ((i % 8) == 0) {
                    for (int round = 0; round <= 47; round++) {
                        second += first + (first << 6 ^ first >> 8) + (key[round % 4] + round);
                        first += second + (second << 6 ^ second >> 8) + (key[round % 4] + round);
                        fourth += third + (third << 6 ^ third >> 8) + (key[round % 4] + round);
                        third += fourth + (fourth << 6 ^ fourth >> 8) + (key[round % 4] + round);
                    }
                }
                // Each char is XORed with the upper half of first or third, or with the lower half
                // of second or fourth. The char compound assignment keeps only the low 16 bits.
                switch (i % 8) {
                    case 0:
                        g[i] ^= first >> 16;
                        break;
                    case 1:
                        g[i] ^= second;
                        break;
                    case 2:
                        g[i] ^= third >> 16;
                        break;
                    case 3:
                        g[i] ^= fourth;
                        break;
                    case 4:
                        g[i] ^= first >> 16;
                        break;
                    case 5:
                        g[i] ^= second;
                        break;
                    case 6:
                        g[i] ^= third >> 16;
                        break;
                    case 7:
                        g[i] ^= fourth;
                        break;
                    default:
                        break;
                }
            }
            // In the decoded array, g[1] is the class-name length and the class name starts at
            // index 2. g[2+g[1]] is the method-name length, the method name starts at 3+g[1], and
            // the descriptor fills the rest. For example, g[1]=5 and g[7]=3 give a name in
            // g[8..10] and a descriptor from index 11.
            Class<?> clazz = Class.forName(new String(g, 2, g[1]));
            MethodHandle found;
            // A selector value of 184 chooses findStatic, and any other value chooses findVirtual.
            // Both use the caller's lookup, so access checks follow that lookup.
            switch (g[0]) {
                case 184:
                    found = ((MethodHandles.Lookup) caller).findStatic(clazz, new String(g, 3 + g[1], g[2 + g[1]]), MethodType.fromMethodDescriptorString(new String(g, 3 + (g[1] + g[2 + g[1]]),
                            g.length - (3 + (g[1] + g[2 + g[1]]))), Transport.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) caller).findVirtual(clazz, new String(g, 3 + g[1], g[2 + g[1]]), MethodType.fromMethodDescriptorString(new String(g, 3 + (g[1] + g[2 + g[1]]),
                            g.length - (3 + (g[1] + g[2 + g[1]]))), Transport.class.getClassLoader()));
                    break;
            }
            // asType adapts the found handle to the call site's exact type, which Linkage.site
            // then verifies and invokeExact requires.
            mh = found.asType((MethodType) type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }

        // A ConstantCallSite fixes the target permanently, which is what allows each cell to be
        // linked only once.
        return new ConstantCallSite(mh);
    }


    /**
     * Holds an immutable pair of a linked value and an error, at most one of which is set. The 46
     * slots cover cells 0 to 45, so adding a cell means enlarging the array.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(46);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet makes the first stored result win. Returning the current slot gives every
         * caller that same winner, even one whose own result was discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Returning or throwing here makes a cached failure behave the same as a fresh one at each
         * call.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * args[2] is the call type passed by linkedSite, and the site's target must equal it
         * exactly. Errors propagate as they are, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object site = mh.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Rejects handles whose first parameter is not a Lookup or that take fewer than two
         * parameters. identity then checks the result against the class in args[2].
         */
        static Object constant(MethodHandle mh, Object... args) {
            try {
                if ((mh.type().parameterCount() < 2) || (mh.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError already present as the cause is returned as is. Otherwise the exception
         * maps to IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
         * IncompatibleClassChangeError, with the original attached as the cause.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();
            LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) le = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) le = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException) le = new NoSuchFieldError(ex.getMessage());
            le.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return le;
        }

        /**
         * T is inferred as RuntimeException at each call, so checked throwables escape without a
         * throws clause. The RuntimeException return type only lets callers write throw before the
         * call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
