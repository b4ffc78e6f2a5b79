/*
 * Pulls coordinate entries out of text with a regular expression, keeps those whose artifact
 * passes a test against a requested name, and compares and hashes instances by artifact and
 * version alone. Most library calls go through private static helpers. On first use, each helper
 * runs a bootstrap method to build a ConstantCallSite and stores the outcome in its own slot of a
 * shared atomic array. Later calls reuse that slot's target or rethrow its stored linkage error.
 * Class initialization compiles the pattern through the same slot machinery, so that machinery
 * must work before any public method can run.
 */
package es.zensavia.callsite;

import es.zensavia.transport.monitoring.util.TextDecoder;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;

import org.apache.commons.lang.StringUtils;

/**
 * Final with a private constructor, so instances come only from parseMatching. Two coordinates
 * that differ only in group, classifier, type, scope or extension compare equal and hash alike.
 */
public final class Coordinate {

	/**
	 * Built during class initialization by passing decoded text to compile. A failure here stops
	 * the class from initializing, and every parse shares this one Pattern.
	 */
	private static Pattern pattern = compile(TextDecoder.decode(""));

	/**
	 * group appears only in toString and takes no part in equals or hashCode.
	 */
	private String group;
	/**
	 * artifact feeds the filter in parseMatching and both equals and hashCode.
	 */
	private String artifact;
	private String version;
	/**
	 * toString only asks whether each of these four fields is non-blank and appends text chosen
	 * from that flag, not the field's own text.
	 */
	private final String classifier;
	private final String type;
	private final String scope;
	private final String extension;

	/**
	 * Stores the references as given, with no null or blank checks.
	 */
	private Coordinate(String group, String artifact, String version,
			String classifier, String type, String scope, String extension) {
		this.group = group;
		this.artifact = artifact;
		this.version = version;
		this.classifier = classifier;
		this.type = type;
		this.scope = scope;
		this.extension = extension;
	}

	/**
	 * Returns the coordinates found in source whose artifact passes matchesArtifact against the
	 * requested artifact.
	 */
	public static List<Coordinate> parseMatching(String source,
			String artifact) {
		// Every match is turned into a Coordinate first and filtering happens afterwards, so a
		// match is built even if the filter drops it.
		final List<Coordinate> coordinates = new ArrayList<>();
		// Each call gets its own matcher over the shared pattern, so the match position is local
		// to this call.
		final Matcher matcher = matcher(pattern, source);
		// Loops while the slot 3 target returns true, and reads the groups of the current match on
		// each pass.
		while (find(matcher)) {
			// Group 1 is read through slot 5, then passed through the slot 4 target to become the
			// group.
			final String group = trim(groupOne(matcher, 1));
			// Group 2, passed through the slot 6 target, becomes the version and also drives the
			// artifact-name choice below.
			final String version = strip(groupTwo(matcher, 2));
			// The artifact name starts as decoded constant text rather than a capture group. It is
			// replaced by another decoded text when sameText reports the version equal to a third.
			String artifactName = TextDecoder.decode("");
			if (sameText(version, TextDecoder.decode(""))) {
				artifactName = TextDecoder.decode("");
			}
			// Groups 4, 6, 8 and 10 fill classifier, type, scope and extension; groups 3, 5, 7 and
			// 9 are never read.
			final String classifier = groupFour(matcher, 4);
			final String type = groupSix(matcher, 6);
			final String scope = groupEight(matcher, 8);
			final String extension = groupTen(matcher, 10);
			coordinates.add(new Coordinate(group, artifactName, version, classifier,
					type, scope, extension));
		}

		// The raw Collector from slot 13 makes this cast unchecked, and the list's concrete type
		// and mutability depend on that linked collector.
		return (List<Coordinate>) coordinates.stream()
				.filter(coordinate -> matchesArtifact(coordinate.artifact, artifact))
				.collect(collector());
	}

	/**
	 * Returns the stored reference; version is the only field with a getter.
	 */
	public final String getVersion() {
		return version;
	}

	@Override
	public final int hashCode() {
		// Uses only artifact and version, matching equals. Example: an artifact hash of 10 and a
		// version hash of 5 give 365 + 10 = 375, then 73 * 375 + 5 = 27380. Larger values wrap
		// with int overflow.
		int hash = 365 + hashArtifact(artifact);
		hash = 73 * hash + hashVersion(version);
		return hash;
	}

	/**
	 * Uses an exact class comparison; because the class is final this agrees with instanceof.
	 * Artifact is compared before version, each through a linked two-argument test in slots 17 and
	 * 18.
	 */
	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		final Coordinate coordinate = (Coordinate) other;
		if (!sameArtifact(artifact, coordinate.artifact)) {
			return false;
		}
		if (!sameVersion(version, coordinate.version)) {
			return false;
		}
		return true;
	}

	/**
	 * Appends in a fixed order after a leading label: group, artifact and version, then four
	 * flag-based parts for classifier, type, scope and extension. A separator goes before each
	 * part after the first, and the slot 34 target turns the builder into the returned String.
	 */
	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder(LabelDecoder.decode(""));
		// Return values of the append helpers are discarded, so only changes a target makes to
		// this builder show up in the result.
		appendGroup(builder, group);
		appendSep1(builder, LabelDecoder.decode(""));
		appendArtifact(builder, artifact);
		appendSep2(builder, LabelDecoder.decode(""));
		appendVersion(builder, version);
		appendSep3(builder, LabelDecoder.decode(""));
		// isNotBlank is false for null, empty and whitespace-only text. Only that boolean reaches
		// classifierText, and its returned text is what gets appended.
		appendClassifier(builder, classifierText(StringUtils.isNotBlank(classifier)));
		appendSep4(builder, LabelDecoder.decode(""));
		appendType(builder, typeText(StringUtils.isNotBlank(type)));
		appendSep5(builder, LabelDecoder.decode(""));
		appendScope(builder, scopeText(StringUtils.isNotBlank(scope)));
		appendSep6(builder, LabelDecoder.decode(""));
		appendExtension(builder, extensionText(StringUtils.isNotBlank(extension)));
		return finish(builder);
	}

	/**
	 * Slot 0, and the pattern every helper below follows. It reads the slot; if the slot is empty,
	 * it builds a call site through site and stores it, or stores the LinkageError from a failed
	 * build. It then invokes the target with invokeExact.
	 */
	private static Pattern compile(final Object pattern) {
	    CallSiteLink link = CallSiteLink.cells.get(0);
	    // Two threads may both see null and both link. keep retains whichever stored first, and
	    // both threads use that one.
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", compileType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            // A failed link is cached, so every later call rethrows the same error instead of
	            // retrying.
	            link = CallSiteLink.keep(0, null, exception);
	        }
	    }
	    try {
	        // invokeExact needs the static call type to equal the target type exactly. The Object
	        // parameter and the Pattern cast give (Object)Pattern, which compileType requested and
	        // site verified. get throws any cached error first.
	        return (Pattern) ((CallSite) link.get()).getTarget().invokeExact(pattern);
	    } catch (final Throwable throwable) {
	        // pass rethrows the original throwable unwrapped, checked or not; the throw keyword
	        // here only satisfies the compiler.
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 1 caches the one bootstrap handle that every other slot uses: a static method of this
	 * class with the four-Object type from bootstrapType.
	 */
	private static MethodHandle bootstrapHandle() {
	    CallSiteLink link = CallSiteLink.cells.get(1);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(1,
	                    MethodHandles.lookup().findStatic(Coordinate.class, "", bootstrapType()), null);
	        } catch (final ReflectiveOperationException roex) {
	            // Reflective failures are turned into matching LinkageErrors so that get can throw
	            // them without a checked signature.
	            link = CallSiteLink.keep(1, null, CallSiteLink.failure(roex));
	        } catch (final LinkageError error) {
	            link = CallSiteLink.keep(1, null, error);
	        }
	    }
	    // Throws the cached error if the lookup failed. Every site build in this class calls this
	    // method first.
	    return (MethodHandle) link.get();
	}

	/**
	 * Four Object parameters match what site passes: a Lookup, the name, the requested MethodType
	 * and the spec.
	 */
	private static MethodType bootstrapType() {
	    final Class<?>[] parameterTypes = {Object.class, Object.class, Object.class, Object.class};
	    return MethodType.methodType(Object.class, parameterTypes);
	}

	/**
	 * Call type for compile: one Object in, Pattern out.
	 */
	private static MethodType compileType() {
	    final Class<?>[] parameterTypes = {Object.class};
	    return MethodType.methodType(Pattern.class, parameterTypes);
	}

	/**
	 * Slot 2, type (Object,Object)Matcher, called with the pattern and the source text.
	 */
	private static Matcher matcher(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(2);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", matcherType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(2, null, exception);
	        }
	    }
	    try {
	        return (Matcher) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	private static MethodType matcherType() {
	    final Class<?>[] parameterTypes = {Object.class, Object.class};
	    return MethodType.methodType(Matcher.class, parameterTypes);
	}

	/**
	 * Slot 3. The result is cast to primitive boolean, so the exact type has a boolean return and
	 * no boxing takes place.
	 */
	private static boolean find(final Object matcher) {
	    CallSiteLink link = CallSiteLink.cells.get(3);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", findType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(3, null, exception);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) link.get()).getTarget().invokeExact(matcher);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	private static MethodType findType() {
	    final Class<?>[] parameterTypes = {Object.class};
	    return MethodType.methodType(boolean.class, parameterTypes);
	}

	/**
	 * Slot 4, type (Object)String from stringType, applied to the text read from group 1.
	 */
	private static String trim(final Object source) {
	    CallSiteLink link = CallSiteLink.cells.get(4);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(4, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", stringType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(4, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(source);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Shared by slots 4, 6 and 34, which all take one Object and return String. Each slot still
	 * links its own site from its own spec.
	 */
	private static MethodType stringType() {
	    final Class<?>[] parameterTypes = {Object.class};
	    return MethodType.methodType(String.class, parameterTypes);
	}

	/**
	 * Slot 5. The int parameter must stay primitive, because boxing it would move the exact call
	 * type away from groupType.
	 */
	private static String groupOne(final Object first, final int second) {
	    CallSiteLink link = CallSiteLink.cells.get(5);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(5, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", groupType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(5, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * (Object,int)String is shared by slots 5, 7, 9, 10, 11 and 12, the group readers.
	 */
	private static MethodType groupType() {
	    final Class<?>[] parameterTypes = {Object.class, int.class};
	    return MethodType.methodType(String.class, parameterTypes);
	}

	/**
	 * Slot 6, applied to the group 2 text to form the version.
	 */
	private static String strip(final Object source) {
	    CallSiteLink link = CallSiteLink.cells.get(6);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(6, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", stringType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(6, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(source);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 7, called with the matcher and index 2.
	 */
	private static String groupTwo(final Object first, final int second) {
	    CallSiteLink link = CallSiteLink.cells.get(7);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", groupType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(7, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 8. Its boolean decides which decoded text becomes the artifact name in parseMatching.
	 */
	private static boolean sameText(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(8);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(8, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", sameType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(8, null, exception);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * (Object,Object)boolean is shared by slots 8, 14, 17 and 18.
	 */
	private static MethodType sameType() {
	    final Class<?>[] parameterTypes = {Object.class, Object.class};
	    return MethodType.methodType(boolean.class, parameterTypes);
	}

	/**
	 * Slot 9, called with index 4; its result becomes the classifier.
	 */
	private static String groupFour(final Object first, final int second) {
	    CallSiteLink link = CallSiteLink.cells.get(9);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(9, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", groupType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(9, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 10, called with index 6; its result becomes the type.
	 */
	private static String groupSix(final Object first, final int second) {
	    CallSiteLink link = CallSiteLink.cells.get(10);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(10, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", groupType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(10, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 11, called with index 8; its result becomes the scope.
	 */
	private static String groupEight(final Object first, final int second) {
	    CallSiteLink link = CallSiteLink.cells.get(11);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(11, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", groupType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(11, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 12, called with index 10; its result becomes the extension.
	 */
	private static String groupTen(final Object first, final int second) {
	    CallSiteLink link = CallSiteLink.cells.get(12);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(12, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", groupType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(12, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 13. It takes no arguments, so invokeExact is called with none, and the Collector comes
	 * back as a raw type.
	 */
	private static Collector collector() {
	    CallSiteLink link = CallSiteLink.cells.get(13);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(13, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", collectorType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(13, null, exception);
	        }
	    }
	    try {
	        return (Collector) ((CallSite) link.get()).getTarget().invokeExact();
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * An empty parameter array gives the call type ()Collector.
	 */
	private static MethodType collectorType() {
	    final Class<?>[] parameterTypes = {};
	    return MethodType.methodType(Collector.class, parameterTypes);
	}

	/**
	 * Slot 14. The first argument is a coordinate's artifact and the second the requested
	 * artifact; a true result keeps the coordinate.
	 */
	private static boolean matchesArtifact(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(14);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(14, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", sameType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(14, null, exception);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 15, type (Object)int. Its result is added to 365 in hashCode.
	 */
	private static int hashArtifact(final Object source) {
	    CallSiteLink link = CallSiteLink.cells.get(15);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(15, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", hashType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(15, null, exception);
	        }
	    }
	    try {
	        return (int) ((CallSite) link.get()).getTarget().invokeExact(source);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Shared by slots 15 and 16, the two hash targets.
	 */
	private static MethodType hashType() {
	    final Class<?>[] parameterTypes = {Object.class};
	    return MethodType.methodType(int.class, parameterTypes);
	}

	/**
	 * Slot 16. Its result is the addend after the multiply by 73 in hashCode.
	 */
	private static int hashVersion(final Object source) {
	    CallSiteLink link = CallSiteLink.cells.get(16);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(16, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", hashType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(16, null, exception);
	        }
	    }
	    try {
	        return (int) ((CallSite) link.get()).getTarget().invokeExact(source);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 17, the artifact comparison in equals; a false result ends equals before version is
	 * looked at.
	 */
	private static boolean sameArtifact(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(17);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(17, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", sameType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(17, null, exception);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 18, the version comparison in equals, reached only after the artifacts matched.
	 */
	private static boolean sameVersion(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(18);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(18, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", sameType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(18, null, exception);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 19. It receives the builder and the separator placed between version and the classifier
	 * part.
	 */
	private static StringBuilder appendSep3(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(19);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(19, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(19, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Shared by every append slot: 19 to 26, 28, 29, 31, 32 and 35.
	 */
	private static MethodType builderType() {
	    final Class<?>[] parameterTypes = {Object.class, Object.class};
	    return MethodType.methodType(StringBuilder.class, parameterTypes);
	}

	/**
	 * Slot 20, appends the version reference.
	 */
	private static StringBuilder appendVersion(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(20);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(20, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(20, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 21, the separator between artifact and version.
	 */
	private static StringBuilder appendSep2(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(21);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(21, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(21, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 22, appends the artifact reference.
	 */
	private static StringBuilder appendArtifact(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(22);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(22, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(22, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 23, the separator between group and artifact.
	 */
	private static StringBuilder appendSep1(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(23);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(23, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(23, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 24, the first append after the label.
	 */
	private static StringBuilder appendGroup(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(24);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(24, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(24, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 25, the separator between the classifier part and the type part.
	 */
	private static StringBuilder appendSep4(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(25);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(25, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(25, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 26. Its second argument is the text chosen by classifierText.
	 */
	private static StringBuilder appendClassifier(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(26);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(26, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(26, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 27, type (boolean)String. It gets only the non-blank flag and never the classifier text
	 * itself.
	 */
	private static String classifierText(final boolean source) {
	    CallSiteLink link = CallSiteLink.cells.get(27);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(27, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", choiceType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(27, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(source);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Shared by slots 27, 30, 33 and 36, the four flag-to-text choices.
	 */
	private static MethodType choiceType() {
	    final Class<?>[] parameterTypes = {boolean.class};
	    return MethodType.methodType(String.class, parameterTypes);
	}

	/**
	 * Slot 28, the separator between the type part and the scope part.
	 */
	private static StringBuilder appendSep5(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(28);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(28, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(28, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 29. Its second argument is the text chosen by typeText.
	 */
	private static StringBuilder appendType(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(29);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(29, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(29, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 30, chooses text from the type field's non-blank flag.
	 */
	private static String typeText(final boolean source) {
	    CallSiteLink link = CallSiteLink.cells.get(30);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(30, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", choiceType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(30, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(source);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 31, the separator between the scope part and the extension part.
	 */
	private static StringBuilder appendSep6(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(31);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(31, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(31, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 32. Its second argument is the text chosen by scopeText.
	 */
	private static StringBuilder appendScope(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(32);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(32, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(32, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 33, chooses text from the scope field's non-blank flag.
	 */
	private static String scopeText(final boolean source) {
	    CallSiteLink link = CallSiteLink.cells.get(33);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(33, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", choiceType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(33, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(source);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 34. It takes the builder as an Object and returns the String that toString hands back.
	 */
	private static String finish(final Object source) {
	    CallSiteLink link = CallSiteLink.cells.get(34);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(34, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", stringType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(34, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(source);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 35, the last append before finish.
	 */
	private static StringBuilder appendExtension(final Object first, final Object second) {
	    CallSiteLink link = CallSiteLink.cells.get(35);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(35, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", builderType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(35, null, exception);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(first, second);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	/**
	 * Slot 36 is the highest index in use, so the 37-slot array has no spare.
	 */
	private static String extensionText(final boolean source) {
	    CallSiteLink link = CallSiteLink.cells.get(36);
	    if (link == null) {
	        try {
	            link = CallSiteLink.keep(36, CallSiteLink.site(bootstrapHandle(),
	                    MethodHandles.lookup(),
	                    "", choiceType(),
	                    ""), null);
	        } catch (final LinkageError exception) {
	            link = CallSiteLink.keep(36, null, exception);
	        }
	    }
	    try {
	        return (String) ((CallSite) link.get()).getTarget().invokeExact(source);
	    } catch (final Throwable throwable) {
	        throw CallSiteLink.pass(throwable);
	    }
	}

	// Bootstrap: decodes the site spec with a key taken from the call-site name and links the target.
	private static Object wA(Object lookup, Object caller, Object type, Object spec) {
	    char[] data = (char[]) null;
	    int offset = 0;
	    int info = 0;
	    Object siteValue = null;
	    // state becomes 2 as soon as the try starts, so the loop body runs once. Success returns a
	    // call site. Any Exception leaves state at 2, ends the loop and reaches the
	    // BootstrapMethodError below.
	    int state = 0;
	    Exception failure = null;
	    while (state == 0) {
	        MethodHandle target;
	        try {
	            state = 2;
	            int st0 = 0, st1 = 0, st2 = 0, st3 = 0;
	            // Four 32-bit key words are built from the first eight characters of the call-site
	            // name.
	            int[] key = new int[4];
	            int keyState = 0; Exception keyError = null;
	            char[] keyChars;
	            // The first pass tries the name as a char[]. If that cast throws, keyState is
	            // already 2, so the second pass converts the name from a String instead.
	            while (true) {
	                if (keyState != 0) {
	                    keyChars = ((String) caller).toCharArray();
	                    break;
	                }
	                try {
	                    keyState = 2;
	                    keyChars = (char[]) caller;
	                } catch (final Exception exception) {
	                    keyError = exception;
	                    continue;
	                }
	                break;
	            }
	            // Each word packs two chars with the odd one high. For 'a' (0x61) and 'b' (0x62),
	            // key[0] = 0x62 << 16 | 0x61 = 0x00620061. A name shorter than eight chars throws
	            // here and ends in BootstrapMethodError.
	            key[0] = keyChars[1] << 16 | keyChars[0]; key[1] = keyChars[3] << 16 | keyChars[2]; key[2] = keyChars[5] << 16 | keyChars[4]; key[3] = keyChars[7] << 16 | keyChars[6];
	            int dataState = 0; Exception dataError = null;
	            char[] chars;
	            // The spec gets the same two-pass fallback. toCharArray returns a fresh array, so
	            // a String spec is never changed, while a char[] spec would be XORed in place.
	            while (true) {
	                if (dataState != 0) {
	                    chars = ((String) spec).toCharArray();
	                    break;
	                }
	                try {
	                    dataState += 2;
	                    chars = (char[]) spec;
	                } catch (final Exception exception) {
	                    dataError = exception;
	                    continue;
	                }
	                break;
	            }
	            int length = chars.length;
	            // Decodes in place in blocks of eight chars. The four state words carry over
	            // between blocks, so each block sees a different keystream.
	            for (int index = 0; index < length; index++) {
	                if (index % 8 == 0) {
	                    // Runs 48 rounds, i from 0 to 47, each adding key[i % 4] + i, so all four
	                    // key words and the round index feed every state word. Int overflow wraps.
	                    for (int i = 0; i <= 47; i++) {
	                        st1 += st0 + (st0 << 6 ^ st0 >> 8) + (key[i % 4] + i);
	                        st0 += st1 + (st1 << 6 ^ st1 >> 8) + (key[i % 4] + i);
	                        st3 += st2 + (st2 << 6 ^ st2 >> 8) + (key[i % 4] + i);
	                        st2 += st3 + (st3 << 6 ^ st3 >> 8) + (key[i % 4] + i);
	                    }
	                }
	                // Even positions take the high half of st0 or st2 (shifted by 16), and odd
	                // positions the low half of st1 or st3, since the compound XOR keeps only the
	                // char's 16 bits. Positions 4 to 7 reuse the words of 0 to 3.
	                switch (index % 8) {
	                    case 0: chars[index] ^= st0 >> 16; break;
	                    case 1: chars[index] ^= st1; break;
	                    case 2: chars[index] ^= st2 >> 16; break;
	                    case 3: chars[index] ^= st3; break;
	                    case 4: chars[index] ^= st0 >> 16; break;
	                    case 5: chars[index] ^= st1; break;
	                    case 6: chars[index] ^= st2 >> 16; break;
	                    case 7: chars[index] ^= st3; break;
	                    default: break;
	                }
	            }
	            // chars[0] picks the lookup kind, chars[1] is the class-name length, and the class
	            // name starts at index 2. Class.forName resolves the name with this class's
	            // defining loader.
	            final Class<?> declaredWith = Class.forName(new String(chars, 2, chars[1]));
	            MethodHandle handle;
	            // The member-name length sits right after the class name at chars[1] + 2, the
	            // member name follows it, and the descriptor runs to the end. Example: chars[1] =
	            // 5 puts the class at 2 to 6, the name length at 7 and the name from 8. A name
	            // length of 3 then starts the descriptor at 11, with length chars.length - 11.
	            switch (chars[0]) {
	                // '\270' selects findStatic; any other value selects findVirtual, whose handle
	                // takes the receiver as an extra first parameter.
	                case '\270':
	                    handle = ((MethodHandles.Lookup) lookup).findStatic(declaredWith, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Coordinate.class.getClassLoader()));
	                    break;
	                default:
	                    handle = ((MethodHandles.Lookup) lookup).findVirtual(declaredWith, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Coordinate.class.getClassLoader()));
	                    break;
	            }
	            // asType adapts the found handle to the requested call type, for example to Object
	            // parameters. An impossible conversion throws and ends in BootstrapMethodError.
	            target = handle.asType((MethodType) type);
	        } catch (final Exception exception) {
	            failure = exception;
	            continue;
	        }
	        // ConstantCallSite fixes the target, so each slot stays bound to one member for the
	        // life of the class.
	        return new ConstantCallSite(target);
	    }
	    // Reached only after an Exception in the try. Errors thrown there leave the method
	    // directly instead of reaching this line.
	    throw new BootstrapMethodError();
	}

	/**
	 * Holds one slot's outcome, either a linked value or the LinkageError from linking, visible to
	 * all threads once stored.
	 */
	private static final class CallSiteLink {

	    /**
	     * 37 slots, indexed 0 to 36 by the helpers. A slot never changes after its first store.
	     */
	    static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(37);
	    final Object value;
	    final LinkageError error;

	    CallSiteLink(Object value, LinkageError error) {
	        this.value = value;
	        this.error = error;
	    }

	    /**
	     * compareAndSet writes only into an empty slot, and the read after it returns whatever is
	     * stored. Racing callers therefore agree on one outcome, and a later failure cannot
	     * replace an earlier success.
	     */
	    static CallSiteLink keep(int cell, Object value, LinkageError error) {
	        cells.compareAndSet(cell, null, new CallSiteLink(value, error));
	        return cells.get(cell);
	    }

	    /**
	     * Rethrows the stored error, the same instance on every call.
	     */
	    Object get() {
	        if (error != null) {
	            throw error;
	        }
	        return value;
	    }

	    /**
	     * Runs the bootstrap with lookup, name, type and spec, then checks that the result is a
	     * CallSite whose target type equals args[2]. Errors pass through and other throwables
	     * become BootstrapMethodError, so callers only need to catch LinkageError.
	     */
	    static Object site(MethodHandle bootstrap, Object... args) {
	        try {
	            Object made = bootstrap.invokeWithArguments(args);
	            if (!(made instanceof CallSite)) {
	                throw new ClassCastException();
	            }
	            if (!((CallSite) made).getTarget().type().equals(args[2])) {
	                throw new WrongMethodTypeException();
	            }
	            return made;
	        } catch (Error error) {
	            throw error;
	        } catch (Throwable throwable) {
	            throw new BootstrapMethodError(throwable);
	        }
	    }

	    /**
	     * Accepts only a bootstrap with at least two parameters whose first is a Lookup. It runs
	     * that bootstrap and passes the value through an identity handle for the class in args[2],
	     * which converts it to that type; any other bootstrap shape gives BootstrapMethodError.
	     */
	    static Object constant(MethodHandle bootstrap, Object... args) {
	        try {
	            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
	                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
	            }
	            throw new BootstrapMethodError();
	        } catch (Error error) {
	            throw error;
	        } catch (Throwable throwable) {
	            throw new BootstrapMethodError(throwable);
	        }
	    }

	    /**
	     * A LinkageError cause is returned as is. Otherwise the default
	     * IncompatibleClassChangeError is replaced by IllegalAccessError, NoSuchMethodError or
	     * NoSuchFieldError by exception type, and its cause becomes the original cause or, lacking
	     * one, the exception itself.
	     */
	    static LinkageError failure(ReflectiveOperationException exception) {
	        if (exception.getCause() instanceof LinkageError) {
	            return (LinkageError) exception.getCause();
	        }
	        LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
	        if (exception instanceof IllegalAccessException) {
	            error = new IllegalAccessError(exception.getMessage());
	        }
	        if (exception instanceof NoSuchMethodException) {
	            error = new NoSuchMethodError(exception.getMessage());
	        }
	        if (exception instanceof NoSuchFieldException) {
	            error = new NoSuchFieldError(exception.getMessage());
	        }
	        error.initCause(exception.getCause() == null ? exception : exception.getCause());
	        return error;
	    }

	    /**
	     * The cast to T is erased, so nothing is checked at runtime and any throwable, checked
	     * ones included, leaves unchanged. The RuntimeException return type is never produced; it
	     * only lets callers write throw pass(...).
	     */
	    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
	        throw (T) throwable;
	    }
	}

}
