/*
 * Merges one properties file into another and rewrites the first file in place. merge loads both
 * files with Commons Configuration, adds keys found only in the target to the source, and
 * overwrites source values with target values for keys listed under an optional legacy-list key
 * when the two differ. Keys found only in the source are taken out of the live properties and
 * written as text into the source footer. Almost every helper merge calls is a private static
 * method that links a CallSite on first use, caches the site or its linkage error in one slot of a
 * shared 22-slot array, and then invokes the site's target with exact types.
 */
package es.zensavia.transport.updater.d;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members; merge is the entry point and every other member supports it, directly
 * or through the linkage helpers.
 */
public class PropertiesMerger {
    /**
     * Returns false without touching either file when a precondition check rejects a file;
     * otherwise it rewrites sourceFile and returns true, while targetFile is only read.
     */
    public static boolean merge(File sourceFile, File targetFile, String legacyKeysKey) throws ConfigurationException {
    	// Both checks run before any file is loaded, so a rejected file never reaches the
    	// PropertiesConfiguration constructors, which would throw ConfigurationException.
    	if (!isSource(sourceFile))
            return false;
    	if (!isTarget(targetFile))
            return false;

        // Loading happens here; a missing or unreadable file surfaces as the
        // ConfigurationException this method declares.
        PropertiesConfiguration source = new PropertiesConfiguration(sourceFile);
        PropertiesConfiguration target = new PropertiesConfiguration(targetFile);

        PropertiesConfigurationLayout sourceLayout = source.getLayout();
        PropertiesConfigurationLayout targetLayout = target.getLayout();
        // Set on the source layout only, because only the source is saved at the end.
        sourceLayout.setGlobalSeparator(r$a.r(""));

        // Copies are taken so the removals below do not change the layouts' own key sets;
        // remainingSourceKeys ends up holding exactly the keys that exist only in the source.
        Set<String> remainingSourceKeys = new HashSet<String>(sourceLayout.getKeys());
        Set<String> targetKeys = new HashSet<String>(targetLayout.getKeys());
        List<String> knownLegacyKeys = new ArrayList<String>();
        // The known legacy list starts with whatever toList returns for an empty array and is then
        // extended from the target.
        knownLegacyKeys.addAll(toList(new String[0]));
        // The legacy-list key is removed from targetKeys so that it is not itself copied into the
        // source as an ordinary property; a null or absent legacyKeysKey leaves the list as it is.
        if ((legacyKeysKey != null) && targetKeys.contains(legacyKeysKey)) {
            knownLegacyKeys.addAll(toListCopy(target.getStringArray(legacyKeysKey)));
            targetKeys.remove(legacyKeysKey);
        }

        // Example: source a=1, b=2, c=3; target b=20, d=4, and b is on the legacy list. If
        // valuesEqual reports 20 and 2 as different, source b becomes 20, d=4 is added, and a and
        // c move into the footer.
        for (String targetKey : targetKeys) {
            if (remainingSourceKeys.contains(targetKey)) {
                // A shared key takes the target value only when it is listed as legacy and the
                // values differ; otherwise the source value is kept untouched.
                if (knownLegacyKeys.contains(targetKey) && !valuesEqual(target.getString(targetKey), source.getString(targetKey))) {
                    copyProperty(source, target, sourceLayout, targetLayout, targetKey, true);
                }
                // Removing the key here is what leaves only source-only keys for the footer step
                // below.
                remainingSourceKeys.remove(targetKey);
                continue;
            }
            // A key present only in the target is added to the source with the target's comment
            // and no conflict note.
            copyProperty(source, target, sourceLayout, targetLayout, targetKey, false);
        }

        // Skipped when every source key also exists in the target, so the footer is then left
        // exactly as loaded.
        if (!remainingSourceKeys.isEmpty()) {
            String footer = sourceLayout.getFooterComment();
            StringBuilder sb = new StringBuilder();
            // The existing footer is written into the builder first, so the moved keys follow it
            // instead of replacing it.
            if (StringUtils.isNotBlank(footer)) {
                appendFooter(sb, footer);
            }

            // HashSet iteration order is unspecified, so the order of the moved keys in the footer
            // can change from run to run.
            for (String key : remainingSourceKeys) {
                String comment = sourceLayout.getComment(key);
                // The value is read before clearProperty on the next line, because after clearing
                // it is no longer available from the configuration.
                String val = source.getString(key);
                source.clearProperty(key);
                if (StringUtils.isNotBlank(comment)) {
                    appendCommentLine(appendGap(sb, r$a.r("")), comment);
                }
                // Each moved key is built in the order prefix, key, spacer, value; the optional
                // comment line is added before it, after a gap.
                appendValueLine(appendSpacer(appendKeyText(appendPrefix(sb, r$a.r("")), key), r$a.r("")), val);
            }
            // The whole builder, original footer included, replaces the footer, so the moved keys
            // are kept only as footer text and not as properties.
            sourceLayout.setFooterComment(finishText(sb));
        }

        // Only the source is saved, to its own file; the target's configuration is discarded
        // unchanged.
        source.save(sourceFile);
        return true;
    }

    /**
     * Writes the target's value for key into the source and gives the source key the target's
     * comment. When conflict is true, the comment also records the source line that is being
     * overwritten.
     */
    private static void copyProperty(PropertiesConfiguration source, PropertiesConfiguration target, PropertiesConfigurationLayout sourceLayout,
            PropertiesConfigurationLayout targetLayout, String key, boolean conflict) {
        String comment = targetLayout.getComment(key);
        if (conflict) {
            // The old source value must be read here, before setProperty below replaces it, or the
            // conflict note would show the new value.
            String sourceValue = source.getString(key);
            String renderedValue = toText(appendValue(appendSeparator(appendKey(new StringBuilder(), key), p$b.K("")), sourceValue));
            // With a blank target comment the note is just the rendered key, separator and old
            // value; otherwise the target comment comes first, then a separator line, then the
            // rendered old line.
            comment = StringUtils.isBlank(comment) ? renderedValue : toTextComment(appendText(appendSeparatorLine(appendComment(new StringBuilder(), comment), p$b.K("")), renderedValue));
        }
        // The value is taken from the target configuration; whatever source value existed is
        // overwritten.
        source.setProperty(key, target.getString(key));
        sourceLayout.setComment(key, comment);
    }
    /**
     * One cached linkage outcome: either a resolved value or the LinkageError that resolving it
     * raised, never both from keep's callers.
     */
    private static final class Linkage {
        /**
         * Slot 1 holds the bootstrap method handle; slot 0 and slots 2 to 21 each hold the call
         * site of one helper method below.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first record stored wins; a thread that loses the race
         * discards its own record and returns the one already in the slot.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is rethrown on every call, so a failed link fails the same way each time
         * without retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls a bootstrap handle and accepts the result only if it is a CallSite whose target
         * type equals arguments[2], the requested MethodType.
         */
        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object result = handle.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup, runs it, and
         * passes the result through an identity handle for the class in arguments[2], which casts
         * it to that class.
         */
        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError subclass so it can be
         * cached and rethrown like a linkage error.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError already carried as the cause is returned as is.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it for the
            // access, method and field cases.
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
            // The cause is the exception's own cause when it has one, otherwise the reflective
            // exception itself.
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        /**
         * Rethrows any Throwable, checked or not, without wrapping; it never returns, and its
         * RuntimeException return type lets callers write throw pass(thrown).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        LoggerFactory.getLogger(PropertiesMerger.class);
    }

    // Decodes the target method spec with a key taken from the call-site name and links it.
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType source, String spec) {
        // pass is set to true at the start of the body, so the body runs once; any Exception is
        // swallowed there and control falls to the BootstrapMethodError below.
        for (boolean pass = false, fail = false; !pass; ) {
            try {
                pass = true;

                // The first eight chars of name supply four 32-bit key words, two chars each with
                // the higher-indexed char in the upper half; a name shorter than eight chars
                // throws and ends in BootstrapMethodError.
                int[] key = new int[4];
                int[] state = new int[4];
                char[] chars = name.toCharArray();
                key[0] = (chars[1] << 16) | chars[0];
                key[1] = (chars[3] << 16) | chars[2];
                key[2] = (chars[5] << 16) | chars[4];
                key[3] = (chars[7] << 16) | chars[6];
                chars = spec.toCharArray();
                // Every eighth char, starting at index 0, the four-int state is advanced by 48
                // mixing rounds that use all four key words in turn.
                for (int i = 0, n = chars.length; i < n; ++i) {
                    if (i % 8 == 0) {
                        for (int j = 0; j <= 47; ++j) {
                            state[1] += state[0]
                                    + (state[0] << 6 ^ state[0] >> 8)
                                    + (key[j % 4] + j);
                            state[0] += state[1]
                                    + (state[1] << 6 ^ state[1] >> 8)
                                    + (key[j % 4] + j);
                            state[3] += state[2]
                                    + (state[2] << 6 ^ state[2] >> 8)
                                    + (key[j % 4] + j);
                            state[2] += state[3]
                                    + (state[3] << 6 ^ state[3] >> 8)
                                    + (key[j % 4] + j);
                        }

                    }
                    // Compound XOR on a char narrows the result, so only the low 16 bits of each
                    // shifted or unshifted state word change the char.
                    switch (i % 8) {
                        case 0:
                            chars[i] ^= state[0] >> 16;
                            break;
                        case 1:
                            chars[i] ^= state[1];
                            break;
                        case 2:
                            chars[i] ^= state[2] >> 16;
                            break;
                        case 3:
                            chars[i] ^= state[3];
                            break;
                        case 4:
                            chars[i] ^= state[0] >> 16;
                            break;
                        case 5:
                            chars[i] ^= state[1];
                            break;
                        case 6:
                            chars[i] ^= state[2] >> 16;
                            break;
                        case 7:
                            chars[i] ^= state[3];
                            break;
                    }
                }
                // The decoded chars hold a selector at index 0 and a class-name length at index 1.
                // Example: chars[1]=5 gives a class name at indexes 2 to 6, chars[7] as the
                // method-name length, say 3, the name at 8 to 10, and the descriptor from 11 to
                // the end.
                Class<?> holder = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle built;
                // A selector of 184 resolves a static method; any other value resolves a virtual
                // one, which takes the receiver as its first parameter.
                switch (chars[0]) {
                    case 184:
                        built = caller.findStatic(holder, new String(chars, chars[1] + 3, chars[chars[1] + 2]) , MethodType.fromMethodDescriptorString(new String(chars,chars[1] +chars[ chars[1] + 2] + 3,chars.length -(chars[1] +chars[ chars[1] + 2] + 3)),PropertiesMerger.class.getClassLoader()));
                        break;
                    default:
                        built = caller.findVirtual(holder, new String(chars, chars[1] + 3, chars[chars[1] + 2]) , MethodType.fromMethodDescriptorString(new String(chars,chars[1] +chars[ chars[1] + 2] + 3,chars.length -(chars[1] +chars[ chars[1] + 2] + 3)),PropertiesMerger.class.getClassLoader()));
                        break;
                }
                // asType adapts the resolved handle to the call-site type, for example
                // (Object)boolean, so the helpers can call it with invokeExact.
                return new ConstantCallSite(built.asType(source));
            } catch (Exception e) {
                fail = true;
            }
        }
        throw new BootstrapMethodError();
    }

    /**
     * Links slot 0 on first call and returns the boolean produced by the linked target for arg0;
     * merge treats false as a reason to stop.
     */
    private static boolean isSource(Object arg0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // A linkage failure is cached too, so later calls rethrow it instead of linking
                // again.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfObject(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types here, Object in and boolean out, to equal the
            // site type booleanOfObject exactly, or it throws WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Resolves and caches in slot 1 a static method of this class with the (Lookup, String,
     * MethodType, String) to Object type; every helper links through this handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage build = Linkage.cells.get(1);
        if (build == null) {
            try {
                // Reflective failures are mapped through failure so they are cached as
                // LinkageErrors like any other linkage failure.
                build = Linkage.keep(1,MethodHandles.lookup().findStatic(PropertiesMerger.class, "", bootstrapMethodType()),null);
            } catch (ReflectiveOperationException failure) {
                build = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError error) {
                build = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) build.get();
    }
    /**
     * Matches the parameter list of bootstrap: caller lookup, call-site name, requested type and
     * spec string.
     */
    private static MethodType bootstrapMethodType() {
       return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class});
    }
    private static MethodType booleanOfObject() {
       return MethodType.methodType(boolean.class, new Class<?>[]{Object.class});
    }

    /**
     * Same pattern as isSource but cached in slot 2, so the two checks are linked separately.
     */
    private static boolean isTarget(Object arg0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfObject(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 3; the site type is (Object[])List, matching how the argument and the cast are declared
     * here.
     */
    private static List toList(Object[] arg0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listOfObjects(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType listOfObjects() {
       return MethodType.methodType(List.class, new Class<?>[]{Object[].class});
    }

    /**
     * Slot 4, with the same site type as toList but its own cached call site.
     */
    private static List toListCopy(Object[] arg0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listOfObjects(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 5; takes two values, which merge passes as strings read from the target and the source.
     */
    private static boolean valuesEqual(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType booleanOfTwo() {
       return MethodType.methodType(boolean.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 6; this and the other builder helpers share the (Object, Object)StringBuilder site
     * type, so they can be chained by passing one call's result into the next.
     */
    private static StringBuilder appendFooter(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType stringBuilderOfTwo() {
       return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 7; merge calls it on the builder returned by appendGap.
     */
    private static StringBuilder appendCommentLine(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8; merge uses its result as the builder for the comment line that follows.
     */
    private static StringBuilder appendGap(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9; the outermost call of the chain that writes one moved key, so its argument is the
     * builder returned by appendSpacer.
     */
    private static StringBuilder appendValueLine(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 10; applied after the key text and before the value.
     */
    private static StringBuilder appendSpacer(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 11; receives the builder returned by appendPrefix together with the key.
     */
    private static StringBuilder appendKeyText(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 12; the innermost call of each moved-key chain in merge.
     */
    private static StringBuilder appendPrefix(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 13; the site type is (Object)String, and its result becomes the new footer.
     */
    private static String finishText(Object arg0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType stringOfObject() {
       return MethodType.methodType(String.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 14; turns the builder of a rendered conflict line into the text used in copyProperty.
     */
    private static String toText(Object arg0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 15; the last step of rendering a conflict line, adding the old source value.
     */
    private static StringBuilder appendValue(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 16; placed between the key and the value in a rendered conflict line.
     */
    private static StringBuilder appendSeparator(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 17; starts a rendered conflict line from a fresh StringBuilder.
     */
    private static StringBuilder appendKey(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 18; produces the combined comment when the target already had a comment for the key.
     */
    private static String toTextComment(Object arg0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 19; appends the rendered old line after the separator line.
     */
    private static StringBuilder appendText(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 20; sits between the target's comment and the rendered old line.
     */
    private static StringBuilder appendSeparatorLine(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 21, the last slot of the shared array; starts the combined comment from a fresh
     * StringBuilder.
     */
    private static StringBuilder appendComment(Object arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderOfTwo(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
