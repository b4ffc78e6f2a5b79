/*
 * Builds a map of key/value pairs from a line-oriented text file and writes single properties back
 * through Apache Commons Configuration. The reading loop in readEntries sends every step (reading
 * a line, testing for a comment, splitting, storing, closing the reader) through a private helper.
 * Each helper links a call site on first use and keeps the result in a slot of the shared
 * CallSiteLinkage.cells array. The bootstrap method resolveHandle turns an encoded string argument
 * into the owner class, method name and descriptor of the real target. An instance reads its file
 * once in the constructor, and getEntries returns that same map afterwards.
 */
package es.zensavia.transport.monitoring.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyFileStore {
    private static final Logger log = LoggerFactory.getLogger(PropertyFileStore.class);
    /**
     * File chosen by resolveDir from the config; it stays null when the no-argument constructor is
     * used.
     */
    private File file;
    /**
     * Raw map filled once by readEntries and handed out as is by getEntries; it stays null for
     * instances built with the no-argument constructor.
     */
    private Map entries;

    /**
     * Resolves the file first because readEntries needs it, then reads it straight away, so any
     * parse result is fixed at construction time.
     */
    public PropertyFileStore(final UpdaterConfig config) {
        super();
        this.file = resolveDir(config);
        this.entries = readEntries(this.file, MonitoringUtilStrings.decode(""));
    }

    /**
     * Leaves both fields null, so getEntries on such an instance returns null.
     */
    public PropertyFileStore() {
    }

    /**
     * Reads the file line by line until the linked read call returns null, skipping comment lines
     * and lines that split into fewer than two fields. An IOException, including a missing file,
     * is only logged at debug level, and whatever was collected up to that point is returned, so
     * the result can be empty but never null. Other throwables propagate after the reader has been
     * closed.
     */
    private static Map readEntries(final File file, final String ex) {
        final HashMap entries = new HashMap();
        try {
            // Opened outside the inner try blocks, so a FileReader failure goes straight to the
            // IOException handler and nothing has to be closed.
            final BufferedReader in = new BufferedReader(new FileReader(file));
            Throwable t = null;
            try {
                try {
                    String line = readFirstLine(in);
                    while (line != null) {
                        // Comment lines are dropped without being split, and the loop advances by
                        // calling readLineAfterComment on the same reader.
                        if (isComment(line, MonitoringUtilStrings.decode(""))) {
                            line = readLineAfterComment(in);
                        }
                        else {
                            final String[] fields;
                            // splitLine returns Object, so the cast throws ClassCastException if
                            // the linked target gives back anything other than a String array. A
                            // line yielding only one field, for example one without the separator,
                            // is skipped rather than stored.
                            if ((fields = (String[])splitLine(line, ex)).length < 2) {
                                line = readLineAfterMalformed(in);
                            }
                            else {
                                // Only the first two fields are used, and extra fields are
                                // ignored. The value is unescaped with Java rules, so the raw text
                                // a\tb (backslash then t) becomes a, a tab, then b.
                                putEntry(entries, keyOf(fields[0]), StringEscapeUtils.unescapeJava(rawValueOf(fields[1])));
                                line = readLineAfterEntry(in);
                            }
                        }
                    }
                }
                catch (Throwable t2) {
                    // Records the loop's failure so the outer handler can attach any close failure
                    // to it as a suppressed exception instead of losing it.
                    t = t2;
                    throw t2;
                }
            }
            catch (Throwable t2) {
                // On a failure inside the loop the reader is closed, a close failure is added as
                // suppressed to the original, and the original is rethrown unchanged.
                if (t != null) {
                    try {
                        closeQuietly(in);
                    }
                    catch (Throwable t3) {
                        addSuppressed(t, t3);
                    }
                }
                else {
                    closeReader(in);
                }
                throw t2;
            }
            // Normal end of file: the reader is closed here, and an IOException from closing is
            // logged by the handler below like a read failure.
            closeReaderAtEnd(in);
        }
        catch (IOException e2) {
            PropertyFileStore.log.debug(MonitoringUtilStrings.decode(""), file, e2);
        }
        // Returned even after a logged IOException, so callers cannot tell a missing file from an
        // empty one.
        return entries;
    }

    /**
     * The instance created here is discarded. The result comes only from the static readEntries on
     * the path's File.
     */
    public static Map readEntriesFrom(final Path p, final String ex) {
        new PropertyFileStore();
        return readEntries(p.toFile(), ex);
    }

    /**
     * Joins folder and fileName through the linked pathOf call before reading, with ex passed
     * through as the split argument.
     */
    public static Map loadEntries(final String folder, final String fileName, final String ex) {
        return readEntriesFrom(pathOf(folder, new String[] { fileName }), ex);
    }

    /**
     * PropertiesConfiguration loads the existing file in its constructor, setProperty replaces any
     * current value for key, and save writes the whole configuration back to that same file. Load
     * or save failures surface as ConfigurationException.
     */
    public static void writeProperty(final File file, final String key, final String value) throws ConfigurationException {
        final PropertiesConfiguration conf = new PropertiesConfiguration(file);
        // Fixes the line separator used when the layout writes the file, so a saved file gets the
        // same line endings no matter which platform runs the code.
        conf.getLayout().setLineSeparator(TextDecoder.decode(""));
        conf.setProperty(key, value);
        conf.save();
        PropertyFileStore.log.debug(TextDecoder.decode(""), new Object[] { key, value, file });
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers show up in later calls
     * on this instance.
     */
    public final Map getEntries() {
        return this.entries;
    }

    // Decrypts the packed target (owner class, method name and descriptor) with a key taken from the name argument
    // and binds the call site to that static or virtual method.
    private static Object resolveHandle(final Object caller, final Object name, final Object type, final Object info) {
        MethodHandle handle;
        try {
            char[] key;
            try {
                // The name argument may come as a char array or as a String. Either way its first
                // eight characters are needed below, and a shorter key fails with an index error
                // that the catch turns into BootstrapMethodError.
                key = (char[])name;
            }
            catch (ClassCastException e) {
                key = ((String)name).toCharArray();
            }
            // Packs pairs of key characters into four 32-bit seeds with the odd character in the
            // high half. For key characters 1 and 2 at indexes 0 and 1, seeds[0] becomes 2 << 16 |
            // 1 = 131073.
            final int[] seeds = new int[4];
            seeds[0] = key[1] << 16 | key[0];
            seeds[1] = key[3] << 16 | key[2];
            seeds[2] = key[5] << 16 | key[4];
            seeds[3] = key[7] << 16 | key[6];
            char[] data;
            try {
                data = (char[])info;
            }
            catch (ClassCastException e) {
                data = ((String)info).toCharArray();
            }
            int h0 = 0;
            int h1 = 0;
            int h2 = 0;
            int h3 = 0;
            for (int i = 0; i < data.length; ++i) {
                // The four running state words are remixed once before every block of eight
                // characters, so characters 0, 8, 16 and so on each start a new block.
                if (i % 8 == 0) {
                    // Runs 48 rounds in which each pair of state words feeds the other, adding
                    // seeds[round % 4] + round, so all four seeds are used twelve times per block.
                    for (int round = 0; round <= 47; ++round) {
                        h1 += h0 + (h0 << 6 ^ h0 >> 8) + (seeds[round % 4] + round);
                        h0 += h1 + (h1 << 6 ^ h1 >> 8) + (seeds[round % 4] + round);
                        h3 += h2 + (h2 << 6 ^ h2 >> 8) + (seeds[round % 4] + round);
                        h2 += h3 + (h3 << 6 ^ h3 >> 8) + (seeds[round % 4] + round);
                    }
                }
                // Each position in the block is XORed with 16 bits of one state word: the high
                // half of h0 or h2, and the low half of h1 or h3 through the char cast. Positions
                // 0 and 4 share h0, 1 and 5 share h1, and so on.
                switch (i % 8) {
                    case 0:
                    case 4:
                        data[i] = (char)(h0 >> 16 ^ data[i]);
                        break;
                    case 1:
                    case 5:
                        data[i] = (char)(h1 ^ data[i]);
                        break;
                    case 2:
                    case 6:
                        data[i] = (char)(h2 >> 16 ^ data[i]);
                        break;
                    case 3:
                    case 7:
                        data[i] = (char)(h3 ^ data[i]);
                        break;
                    default:
                        break;
                }
            }
            // Decoded layout: data[0] is the call kind, data[1] is the class-name length, and the
            // class name starts at index 2.
            final Class<?> owner = Class.forName(new String(data, 2, data[1]));
            // The method-name length sits right after the class name. With a class name of length
            // 3 it is at index 5, and the name starts at index 6.
            final String methodName = new String(data, data[1] + 3, data[data[1] + 2]);
            // Continuing the example, a method name of length 4 puts the descriptor start at 3 + 4
            // + 3 = 10, and the descriptor runs to the end of the array.
            final int descriptorStart = data[1] + data[data[1] + 2] + 3;
            // Descriptor types are resolved through this class's own loader, so classes named in
            // it must be visible from that loader.
            final MethodType methodType = MethodType.fromMethodDescriptorString(new String(data, descriptorStart, data.length - descriptorStart), PropertyFileStore.class.getClassLoader());
            final MethodHandle target;
            // 0xB8 is the invokestatic opcode
            if (data[0] == '\u00b8') {
                target = ((MethodHandles.Lookup)caller).findStatic(owner, methodName, methodType);
            }
            else {
                target = ((MethodHandles.Lookup)caller).findVirtual(owner, methodName, methodType);
            }
            // Adapts the found method to the call site's requested type, so a target taking a
            // specific class still fits helpers declared with Object parameters.
            handle = target.asType((MethodType)type);
        }
        catch (Exception e) {
            // Every failure (bad key, unknown class, missing method, type mismatch) becomes a
            // BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    /**
     * Links slot 0 once with type (Object)File and invokes its target with the config object;
     * later calls reuse the stored call site.
     */
    private static File resolveDir(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError from linking is stored in the slot as well, so every later call
                // rethrows the same error instead of retrying.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types here to match fileFromObjectType exactly, an
            // Object argument and a File result. Changing the cast or the parameter type would
            // cause WrongMethodTypeException.
            return (File)((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    /**
     * Looks up, once, the static method of this class with the shape given by bootstrapType and
     * caches it in slot 1 for every other helper to use as their bootstrap.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PropertyFileStore.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Turns the reflective failure into the matching LinkageError so it can be cached
                // and rethrown like the other linkage failures.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.object();
    }

    /**
     * Four Object parameters and an Object result, the same shape as resolveHandle: lookup, name,
     * requested type and encoded target.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType fileFromObjectType() {
        final Class<?>[] parameters = { Object.class };
        return MethodType.methodType(File.class, parameters);
    }

    /**
     * Slot 2, type (Object)String. The readEntries loop treats the returned String as the first
     * line, and null as end of input.
     */
    private static String readFirstLine(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static MethodType stringFromObjectType() {
        final Class<?>[] parameters = { Object.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 3, type (Object,Object)boolean. The boolean result decides in readEntries whether a
     * line is skipped as a comment.
     */
    private static boolean isComment(final Object o, final Object o2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromTwoObjectsType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.object()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static MethodType booleanFromTwoObjectsType() {
        final Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    private static String readLineAfterComment(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    /**
     * Slot 5, type (Object,Object)Object. The declared result is Object, so readEntries has to
     * cast the fields array itself.
     */
    private static Object splitLine(final Object o, final Object o2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectFromTwoObjectsType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.object()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static MethodType objectFromTwoObjectsType() {
        final Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static String readLineAfterMalformed(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    /**
     * Slot 7, with three Object arguments for map, key and value. The returned Object is ignored
     * by readEntries.
     */
    private static Object putEntry(final Object o, final Object o2, final Object o3) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectFromThreeObjectsType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.object()).getTarget().invokeExact(o, o2, o3);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static MethodType objectFromThreeObjectsType() {
        final Class<?>[] parameters = { Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static String keyOf(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static String rawValueOf(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static String readLineAfterEntry(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    /**
     * Slot 11, used only on the failure path of readEntries. Any throwable it raises is caught
     * there and added as suppressed.
     */
    private static void closeQuietly(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static MethodType voidFromObjectType() {
        final Class<?>[] parameters = { Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 12, with two Object arguments: the loop's original throwable, then the one raised while
     * closing.
     */
    private static void addSuppressed(final Object o, final Object o2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwoObjectsType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite)linked.object()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static MethodType voidFromTwoObjectsType() {
        final Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static void closeReader(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static void closeReaderAtEnd(final Object o) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite)linked.object()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    /**
     * Slot 15 takes a String array as its second parameter, so the exact invocation below must
     * pass a String array and not an Object array.
     */
    private static Path pathOf(final Object o, final String[] array) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathFromObjectAndStringsType(), ""), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (Path)((CallSite)linked.object()).getTarget().invokeExact(o, array);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.passThrow(t);
        }
    }

    private static MethodType pathFromObjectAndStringsType() {
        final Class<?>[] parameters = { Object.class, String[].class };
        return MethodType.methodType(Path.class, parameters);
    }

    /**
     * Holds the result of one linking attempt, either an object or the LinkageError that stopped
     * it, and never both in the values passed by the helpers.
     */
    private static final class CallSiteLinkage
    {
        /**
         * Sixteen slots, one per helper index 0 to 15, shared by all threads and all instances.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object object;
        final LinkageError error;
        
        static {
            cells = new AtomicReferenceArray<CallSiteLinkage>(16);
        }
        
        CallSiteLinkage(final Object object, final LinkageError error) {
            this.object = object;
            this.error = error;
        }
        
        /**
         * compareAndSet only stores into an empty slot, so when two threads link at once the first
         * stored entry wins, and both return that same entry.
         */
        static CallSiteLinkage keep(final int n, final Object object, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(object, error));
            return CallSiteLinkage.cells.get(n);
        }
        
        /**
         * Rethrows a cached linkage failure on every use, so a helper that once failed to link
         * keeps failing the same way.
         */
        Object object() {
            if (this.error != null) {
                throw this.error;
            }
            return this.object;
        }
        
        /**
         * Calls the bootstrap with lookup, name, type and encoded target, then insists on a
         * CallSite whose target type equals the requested type, arguments[2]. Errors pass through,
         * and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Needs a bootstrap that takes at least two parameters with a Lookup first. The result
         * passes through an identity handle for the class in arguments[2], which converts it to
         * that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A cause that is already a LinkageError is returned directly. Otherwise the exception
         * type picks the error: for example NoSuchMethodException becomes NoSuchMethodError, and
         * unknown kinds become IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException t) {
            if (t.getCause() instanceof LinkageError) {
                return (LinkageError)t.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(t.getMessage());
            if (t instanceof IllegalAccessException) {
                error = new IllegalAccessError(t.getMessage());
            }
            if (t instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(t.getMessage());
            }
            if (t instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(t.getMessage());
            }
            // Keeps the deepest available cause, the exception itself when it has none, so the
            // stack trace still points at the reflective failure.
            error.initCause((t.getCause() == null) ? t : t.getCause());
            return error;
        }
        
        /**
         * The unchecked cast to T lets any throwable, checked ones included, leave the helpers
         * unwrapped. The RuntimeException return type lets callers write throw passThrow(t) so the
         * compiler sees the path end.
         */
        static <T extends Throwable> RuntimeException passThrow(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
