/*
 * Parses a coordinates string into group, artifact and version parts, and gives value semantics
 * through equals, hashCode and toString. Every string, index, hash, equality and append operation
 * goes through a private helper that links a call site on first use and keeps it, or the linkage
 * error, in a shared slot of CallSiteLinker.cells. Linking calls bootstrap, which rebuilds an
 * owner class, a method name and a descriptor from an encoded character sequence and a key. It
 * then resolves a static or virtual method handle and wraps it in a ConstantCallSite. Later calls
 * reuse the cached site, so each helper pays the linking cost only once.
 */
package es.zensavia.callsite2;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances are immutable: all four fields are final and are set once in the private constructor,
 * which the public constructor reaches after parsing.
 */
public final class ArtifactCoordinates {

    /**
     * Holds the result of the orElseGroup call site, cast to String.
     */
    private final String groupId;

    /**
     * Holds the result of the orElseArtifact call site, cast to String.
     */
    private final String artifactId;

    /**
     * Set like groupId; there is no getter for it, but equals, hashCode and toString read it.
     */
    private final String version;

    /**
     * The formatted form built once at construction; toString appends it, but equals and hashCode
     * ignore it.
     */
    private final String coordinates;

    /**
     * Constructs a {@code ArtifactCoordinates}
     *
     * @param groupId    the {@code groupId}
     * @param artifactId the {@code artifactId}
     * @param version    the {@code version}
     */
    private ArtifactCoordinates(String groupId, String artifactId, String version) {
        // Each part is passed through a one-argument call site returning Optional and then through
        // a two-argument call site with a fallback argument; the cast to String fails with
        // ClassCastException if the linked target returns something else.
        this.groupId = (String) orElseGroup(groupOptional(groupId), "");
        this.artifactId = (String) orElseArtifact(artifactOptional(artifactId), "");
        this.version = (String) orElseVersion(versionOptional(version), "");
        // The choice tests the raw version parameter, not the field set above;
        // StringUtils.isNotBlank is false for null, empty and whitespace-only text, so a version
        // of "   " takes the formatWithoutVersion branch and passes only two parts.
        this.coordinates = StringUtils.isNotBlank(version) ?
                formatWithVersion(MessageSource.Messages.text(""), groupId, artifactId, version)
                : formatWithoutVersion(MessageSource.Messages.text(""), groupId, artifactId);
    }

    /**
     * Constructs a {@code ArtifactCoordinates}
     *
     * @param coordinates the {@code coordinates}
     */
    public ArtifactCoordinates(String coordinates) {
        // The three parsers each scan the whole string on their own, and each swallows any
        // Throwable, so a null or malformed input reaches the private constructor as empty parts
        // instead of failing here.
        this(parseGroupId(coordinates), parseArtifactId(coordinates), parseVersion(coordinates));
    }

    /**
     * Returns the text before the group separator, or an empty string.
     */
    private static String parseGroupId(String coordinates) {
        // The empty default is what is returned when no separator is found, when it sits at
        // position 0, or when any call throws.
        String result = "";
        try {
            int index;
            // The test is strictly greater than zero, so a separator at index 0 (nothing before
            // it) and a not-found result of -1 both leave the result empty; the separator text
            // comes from StringSource.Strings.value.
            if ((index = indexOfGroupSeparator(coordinates, StringSource.Strings.value(""))) > 0) {
                // Takes the characters from 0 up to, but not including, the separator; for
                // example, an index of 5 yields the first five characters.
                result = substringGroup(coordinates, 0, index);
            }
        } catch (Throwable e) {
            // Squash
        }
        // Reached both on success and after a swallowed failure, including LinkageErrors from a
        // call site that could not be linked.
        return result;
    }

    /**
     * Returns the text after the artifact start, up to the last separator when there is one,
     * or an empty string.
     */
    private static String parseArtifactId(String coordinates) {
        String result = "";
        try {
            // Two separate scans: start marks the character before the artifact text and last the
            // closing separator; both separator texts come from MessageSource.Messages.text.
            int start = indexOfArtifactStart(coordinates, MessageSource.Messages.text(""));
            int last = lastIndexOfArtifactSeparator(coordinates, MessageSource.Messages.text(""));
            // A start of -1 means no artifact part, so the result stays empty.
            if (start >= 0) {
                // The end is last only when it lies after start and inside the length; for
                // example, start 3, last 8 and a length of 12 give arguments 4 and 8, while last 2
                // makes the end the result of lengthOfDefault.
                result = substringArtifact(coordinates, start + 1, last > start &&
                        last < lengthOfCoordinates(coordinates) ? last
                        : lengthOfDefault(coordinates));
            }
        } catch (Throwable e) {
            // Squash
        }
        return result;
    }

    /**
     * Returns the text after the version separator, or an empty string.
     */
    private static String parseVersion(String coordinates) {
        String result = "";
        try {
            int index;
            // As with the group, only an index above zero counts, so a leading separator or a
            // missing one leaves the version empty.
            if ((index = lastIndexOfVersionSeparator(coordinates, MessageSource.Messages.text(""))) > 0) {
                // Copies from just after the separator to the value returned by
                // lengthOfVersionSource; an index of 10 gives a start of 11.
                result = substringVersion(coordinates, index + 1, lengthOfVersionSource(coordinates));
            }
        } catch (Throwable e) {
            // Squash
        }
        return result;
    }

    /**
     * Getter method for the {@link #groupId}
     *
     * @return the {@link #groupId}
     */
    public final String getGroupId() {
        return groupId;
    }

    /**
     * Getter method for the {@link #artifactId}
     *
     * @return the {@link #artifactId}
     */
    public final String getArtifactId() {
        return artifactId;
    }

    @Override
    public final int hashCode() {
        // Combines the three part hashes with multiplier 17 over int arithmetic that wraps on
        // overflow; with part hashes 1, 2 and 3 the result is 86, then 1464, then 24891.
        int hash = 85 + hashGroupId(groupId);
        hash = hash * 17 + hashArtifactId(artifactId);
        return hash * 17 + hashVersion(version);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // An exact class comparison rather than instanceof; the class is final, so no subclass
        // instance can reach this point anyway.
        if (getClass() != object.getClass()) {
            return false;
        }
        final ArtifactCoordinates other = (ArtifactCoordinates) object;
        // Compares the same three fields hashCode uses, in the same order, returning false at the
        // first mismatch; coordinates is not compared.
        if (!equalsGroupId(groupId, other.groupId)) {
            return false;
        }
        if (!equalsArtifactId(artifactId, other.artifactId)) {
            return false;
        }
        if (!equalsVersion(version, other.version)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        // The builder starts from text supplied by MessageSource.Messages.text, and each append
        // helper returns the builder that the next step receives.
        StringBuilder store = new StringBuilder(MessageSource.Messages.text(""));
        store = appendGroupId(store, groupId);
        store = appendSeparatorOne(store, MessageSource.Messages.text(""));
        store = appendArtifactId(store, artifactId);
        store = appendSeparatorTwo(store, MessageSource.Messages.text(""));
        store = appendVersion(store, version);
        store = appendSeparatorThree(store, MessageSource.Messages.text(""));
        store = appendCoordinates(store, coordinates);
        // The closing brace is appended last, after the coordinates, and the builder is turned
        // into a String through its own call site.
        return builderToString(appendChar(store, '}'));
    }

    /**
     * Bootstrap for the call sites below: decodes the owner class, method name and descriptor
     * from {@code encodedWords} with the key held in {@code invocationName}.
     */
    private static Object bootstrap(Object lookup, Object invocationName, Object invocationType,
            Object encodedWords) {

        // The body runs at most once: retry is cleared on entry, so a caught Exception leaves the
        // loop and ends in a BootstrapMethodError with no cause, while any Error propagates
        // unchanged.
        boolean retry = true;
        Exception pending = null;
        while (retry) {
            MethodHandle handle;
            try {
                retry = false;
                // Four 32-bit key words are packed from the first eight characters of
                // invocationName; a shorter name makes the indexing throw, which ends in
                // BootstrapMethodError.
                final int[] key = new int[4];
                final char[] words;
                {
                    boolean charsRetry = false;
                    Exception charsPending = null;
                    char[] chars;
                    // The first pass casts to char[]; if that throws ClassCastException, the
                    // second pass treats the value as a String and takes a fresh copy with
                    // toCharArray.
                    while (true) {
                        if (charsRetry) {
                            chars = ((String) invocationName).toCharArray();
                            break;
                        }
                        try {
                            charsRetry = true;
                            chars = (char[]) invocationName;
                        } catch (Exception e) {
                            charsPending = e;
                            continue;
                        }
                        break;
                    }
                    // Each key word places the odd character in the high half and the even one in
                    // the low half; characters 'a' (0x61) and 'b' (0x62) give 0x00620061.
                    key[0] = chars[1] << 16 | chars[0];
                    key[1] = chars[3] << 16 | chars[2];
                    key[2] = chars[5] << 16 | chars[4];
                    key[3] = chars[7] << 16 | chars[6];
                }
                {
                    // Same two-pass conversion for encodedWords; when a char array is passed it is
                    // used as it stands, so the decoding below rewrites the caller's array in
                    // place.
                    boolean charsRetry = false;
                    Exception charsPending = null;
                    char[] chars;
                    while (true) {
                        if (charsRetry) {
                            chars = ((String) encodedWords).toCharArray();
                            break;
                        }
                        try {
                            charsRetry = true;
                            chars = (char[]) encodedWords;
                        } catch (Exception e) {
                            charsPending = e;
                            continue;
                        }
                        break;
                    }
                    words = chars;
                }
                // One keystream character is applied to every character, and the length is fixed
                // before the loop, so the whole sequence is transformed in one pass.
                final int length = words.length;
                int seed0, seed1, seed2, seed3;
                seed0 = seed1 = seed2 = seed3 = 0;
                // The seeds start at zero only once and are remixed at the start of each
                // eight-character block without being reset, so a block's keystream depends on all
                // the blocks before it.
                for (int i = 0; i < length; ++i) {
                    if (i % 8 == 0) {
                        // Forty-eight rounds per block, each cycling through the four key words
                        // with the round number added; all additions wrap in int arithmetic.
                        for (int j = 0; j <= 47; ++j) {
                            seed1 += seed0 + ((seed0 << 6) ^ (seed0 >> 8))
                                    + (key[j % 4] + j);
                            seed0 += seed1 + ((seed1 << 6) ^ (seed1 >> 8))
                                    + (key[j % 4] + j);
                            seed3 += seed2 + ((seed2 << 6) ^ (seed2 >> 8))
                                    + (key[j % 4] + j);
                            seed2 += seed3 + ((seed3 << 6) ^ (seed3 >> 8))
                                    + (key[j % 4] + j);
                        }
                    }
                    // Compound XOR on a char narrows the int to its low 16 bits, so even positions
                    // use the high half of seed0 or seed2 (arithmetic shift by 16) and odd
                    // positions use the low half of seed1 or seed3.
                    switch (i % 8) {
                        case 0:
                            words[i] ^= seed0 >> 16;
                            break;
                        case 1:
                            words[i] ^= seed1;
                            break;
                        case 2:
                            words[i] ^= seed2 >> 16;
                            break;
                        case 3:
                            words[i] ^= seed3;
                            break;
                        case 4:
                            words[i] ^= seed0 >> 16;
                            break;
                        case 5:
                            words[i] ^= seed1;
                            break;
                        case 6:
                            words[i] ^= seed2 >> 16;
                            break;
                        case 7:
                            words[i] ^= seed3;
                            break;
                    }
                }
                // The decoded layout is a tag character, a class name length, then the class name
                // starting at index 2; Class.forName resolves it through the class loader of this
                // class.
                final Class<?> type = Class.forName(new String(words, 2, words[1]));
                final MethodHandles.Lookup lookupProxy = (MethodHandles.Lookup) lookup;
                final Class<ArtifactCoordinates> proxyClass = ArtifactCoordinates.class;
                MethodHandle target;
                // The tag in the first character picks the lookup kind: one value selects
                // findStatic, and any other value selects findVirtual.
                switch (words[0]) {
                    case '\u00b8':
                        // The method name length sits just after the class name; with a class name
                        // length of 5 and a name length of 3, the name spans indices 8 to 10 and
                        // the descriptor runs from index 11 to the end.
                        target = lookupProxy.findStatic(type,
                                new String(words, words[1] + 3, words[words[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(words,
                                        words[1] + words[words[1] + 2] + 3,
                                        words.length - (words[1] + words[words[1] + 2] + 3)),
                                        proxyClass.getClassLoader()));
                        break;
                    default:
                        // Same name and descriptor layout as the static branch; a virtual handle
                        // takes the receiver as its first parameter, which the asType step below
                        // has to match.
                        target = lookupProxy.findVirtual(type,
                                new String(words, words[1] + 3, words[words[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(words,
                                        words[1] + words[words[1] + 2] + 3,
                                        words.length - (words[1] + words[words[1] + 2] + 3)),
                                        proxyClass.getClassLoader()));
                        break;
                }
                // Adapts the resolved handle to the exact type the call site asked for; a mismatch
                // throws WrongMethodTypeException, which is caught and ends in
                // BootstrapMethodError.
                handle = target.asType((MethodType) invocationType);
            } catch (Exception e) {
                pending = e;
                continue;
            }
            // A ConstantCallSite never changes target, which is what allows the helpers to cache
            // it for good.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    // Each helper below links its call site once through bootstrap and caches it in CallSiteLinker.cells.
    private static Object orElseGroup(Object optional, Object other) {
        CallSiteLinker holder = CallSiteLinker.cells.get(0);
        if (holder == null) {
            try {
                // The four site arguments after the handle map onto lookup, invocationName,
                // invocationType and encodedWords; site then checks that the returned target has
                // exactly the pairType shape.
                holder = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairType(),
                        ""), null);
            } catch (LinkageError error) {
                // BootstrapMethodError is a LinkageError, so a failed bootstrap is cached too, and
                // every later call rethrows the same error from holder.get() without linking
                // again.
                holder = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast and argument types to match the linked type exactly; the
            // cast to Object here mirrors the return type in pairType.
            return (Object) ((CallSite) holder.get()).getTarget().invokeExact(optional, other);
        } catch (Throwable thrown) {
            // pass rethrows the target's own exception unchanged, including checked ones; it never
            // returns, and its RuntimeException return type only lets the call appear after throw.
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Caches a handle to a static method of this class with the bootstrapType shape in slot 1; the
     * helpers call this inside their own try blocks, so a failure here is also cached in the
     * caller's slot.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker holder = CallSiteLinker.cells.get(1);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ArtifactCoordinates.class,
                        "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError, so the
                // slot only ever holds errors that get() can throw without a checked type.
                holder = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) holder.get();
    }

    /**
     * Four Object parameters and an Object result, so the bootstrap can be called through
     * invokeWithArguments with untyped arguments.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class,
                Object.class);
    }

    /**
     * The shape used by the three orElse call sites: two Object arguments and an Object result.
     */
    private static MethodType pairType() {
        return MethodType.methodType(Object.class, Object.class, Object.class);
    }

    /**
     * Slot 2; the raw Optional return type matches singleType, so the invokeExact cast is allowed.
     */
    private static Optional groupOptional(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(2);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * One Object in, Optional out, shared by the three Optional-producing sites.
     */
    private static MethodType singleType() {
        return MethodType.methodType(Optional.class, Object.class);
    }

    private static Object orElseArtifact(Object optional, Object other) {
        CallSiteLinker holder = CallSiteLinker.cells.get(3);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (Object) ((CallSite) holder.get()).getTarget().invokeExact(optional, other);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static Optional artifactOptional(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(4);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static Object orElseVersion(Object optional, Object other) {
        CallSiteLinker holder = CallSiteLinker.cells.get(5);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) holder.get()).getTarget().invokeExact(optional, other);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static Optional versionOptional(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(6);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Arguments after source are packed into a single Object[] by varargs, and that array is
     * passed as the second argument of the linked target.
     */
    private static String formatWithVersion(Object source, Object... rest) {
        CallSiteLinker holder = CallSiteLinker.cells.get(7);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", stringArrayType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(source, rest);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * An Object followed by an Object array and a String result, matching how both format helpers
     * pass their varargs arrays.
     */
    private static MethodType stringArrayType() {
        return MethodType.methodType(String.class, Object.class, Object[].class);
    }

    private static String formatWithoutVersion(Object source, Object... parts) {
        CallSiteLinker holder = CallSiteLinker.cells.get(8);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", stringArrayType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(source, parts);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Returns a primitive int through invokeExact, so the cast to int must match the int return
     * type in intPairType.
     */
    private static int indexOfGroupSeparator(Object first, Object second) {
        CallSiteLinker holder = CallSiteLinker.cells.get(9);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", intPairType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * The raw Class cast only changes the generic type for the compiler; the MethodType still has
     * the primitive int return type.
     */
    private static MethodType intPairType() {
        return MethodType.methodType((Class) int.class, Object.class, Object.class);
    }

    /**
     * The start and end indexes are passed as primitive ints, matching substringType exactly.
     */
    private static String substringGroup(Object source, int start, int end) {
        CallSiteLinker holder = CallSiteLinker.cells.get(10);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", substringType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(source, start, end);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * A source Object, two int indexes and a String result, shared by the three substring sites.
     */
    private static MethodType substringType() {
        return MethodType.methodType(String.class, Object.class, int.class, int.class);
    }

    private static int indexOfArtifactStart(Object first, Object second) {
        CallSiteLinker holder = CallSiteLinker.cells.get(11);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", intPairType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static int lastIndexOfArtifactSeparator(Object first, Object second) {
        CallSiteLinker holder = CallSiteLinker.cells.get(12);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", intPairType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String substringArtifact(Object source, int start, int end) {
        CallSiteLinker holder = CallSiteLinker.cells.get(13);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", substringType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(source, start, end);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static int lengthOfCoordinates(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(14);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleIntType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * One Object in and a primitive int out, shared by the length and hash sites.
     */
    private static MethodType singleIntType() {
        return MethodType.methodType((Class) int.class, Object.class);
    }

    private static int lengthOfDefault(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(15);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleIntType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static int lastIndexOfVersionSeparator(Object first, Object second) {
        CallSiteLinker holder = CallSiteLinker.cells.get(16);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", intPairType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String substringVersion(Object source, int start, int end) {
        CallSiteLinker holder = CallSiteLinker.cells.get(17);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", substringType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(source, start, end);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static int lengthOfVersionSource(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(18);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleIntType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(18, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static int hashGroupId(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(19);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleIntType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(19, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static int hashArtifactId(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(20);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleIntType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static int hashVersion(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(21);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleIntType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(21, null, error);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static boolean equalsGroupId(Object first, Object second) {
        CallSiteLinker holder = CallSiteLinker.cells.get(22);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", equalsType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(22, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) holder.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Primitive boolean result, so the equals helpers cast invokeExact to boolean rather than
     * Boolean.
     */
    private static MethodType equalsType() {
        return MethodType.methodType((Class) boolean.class, Object.class, Object.class);
    }

    private static boolean equalsArtifactId(Object first, Object second) {
        CallSiteLinker holder = CallSiteLinker.cells.get(23);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", equalsType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(23, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) holder.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static boolean equalsVersion(Object first, Object second) {
        CallSiteLinker holder = CallSiteLinker.cells.get(24);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", equalsType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(24, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) holder.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String builderToString(Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(25);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", stringOfType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Used only by builderToString to turn the finished builder into a String.
     */
    private static MethodType stringOfType() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * The char is passed as a primitive char, so appendCharType must declare char.class for
     * invokeExact to match.
     */
    private static StringBuilder appendChar(Object builder, char value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(26);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", appendCharType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) holder.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * A StringBuilder result taking an Object and a primitive char.
     */
    private static MethodType appendCharType() {
        return MethodType.methodType((Class) java.lang.StringBuilder.class, Object.class, (Class) char.class);
    }

    private static StringBuilder appendCoordinates(Object builder, Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(27);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", builderType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) holder.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * The shape shared by the seven Object-appending sites: a builder and a value in, the builder
     * type out.
     */
    private static MethodType builderType() {
        return MethodType.methodType(java.lang.StringBuilder.class, Object.class, Object.class);
    }

    private static StringBuilder appendSeparatorThree(Object builder, Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(28);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", builderType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) holder.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static StringBuilder appendVersion(Object builder, Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(29);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", builderType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) holder.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static StringBuilder appendSeparatorTwo(Object builder, Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(30);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", builderType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) holder.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static StringBuilder appendArtifactId(Object builder, Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(31);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", builderType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) holder.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static StringBuilder appendSeparatorOne(Object builder, Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(32);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", builderType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) holder.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static StringBuilder appendGroupId(Object builder, Object value) {
        CallSiteLinker holder = CallSiteLinker.cells.get(33);
        if (holder == null) {
            try {
                holder = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", builderType(),
                        ""), null);
            } catch (LinkageError error) {
                holder = CallSiteLinker.keep(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) holder.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Thread-safe call-site linker utility for the bootstrap above.
     */
    private static final class CallSiteLinker {

        /**
         * One slot per linked item, indexed by fixed numbers in the helpers; a null slot means
         * nothing has been linked or recorded yet.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(34);
        /**
         * Either the resolved CallSite or MethodHandle, or null when linking failed.
         */
        final Object value;
        /**
         * The failure to rethrow on every use of this slot; when it is set, value is ignored.
         */
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first stored holder wins: when two threads race, the loser's holder is thrown
         * away and both return the winner's, so a slot never changes once set.
         */
        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        /**
         * Throws the cached error every time, so a failed link fails in the same way on each later
         * call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args follows the bootstrap's parameter order, so args[2] is the requested method type
         * that the returned site's target must equal.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                final Object value = bootstrap.invokeWithArguments(args);
                // Rejects a bootstrap result that is not a CallSite; the ClassCastException is
                // wrapped in BootstrapMethodError below.
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        @SuppressWarnings("unused")
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // MethodHandles.identity with invoke converts the bootstrap result to the class in
                // args[2], throwing ClassCastException when it does not fit; that exception is
                // then wrapped below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap
                        .invokeWithArguments(args));
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError that linkage would normally raise, so slot
         * 1 can cache it like any other link failure.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is, without building a new error.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the later checks replace it for access,
            // missing method and missing field failures, and any other subtype keeps the default.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
