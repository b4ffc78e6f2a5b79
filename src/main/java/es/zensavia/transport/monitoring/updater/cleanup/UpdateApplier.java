/*
 * Applies a downloaded update: run reads ignore patterns from a PropertyFileStore built on the
 * config, then picks a version and a target folder. It collects matching files from an extracted
 * folder and from the target folder, pairs them by file name, calls renameFile for each pair that
 * has a destination, and finally stores a version through the config. Most library and project
 * calls go through private static wrappers. Each wrapper links a call site once by passing name
 * and info strings to bootstrap, then keeps it in its own CallSiteCache cell. bootstrap decodes
 * info with a key taken from the name, resolves a static or virtual method, and adapts it to the
 * wrapper's erased type.
 */
package es.zensavia.transport.monitoring.updater.cleanup;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.monitoring.updater.FilterException;
import es.zensavia.transport.monitoring.updater.UpdateStep;
import es.zensavia.transport.monitoring.util.PropertyFileStore;
import es.zensavia.transport.monitoring.util.UpdaterConfig;

/**
 * run reassigns both fields on every call, and collectFiles and ignore read ignoredFiles, so those
 * helpers depend on run having set it first.
 */
public class UpdateApplier implements UpdateStep
{
	private static final Logger logger = LoggerFactory.getLogger(UpdateApplier.class);

	/**
	 * Built from the config at the start of each run and used only to obtain the ignore patterns.
	 */
	private PropertyFileStore session;
	/**
	 * Raw map whose values ignore reads as String patterns; keys are never read, and null means
	 * nothing is ignored.
	 */
	private Map ignoredFiles;

	/**
	 * Returns true on every normal completion; failures surface as exceptions instead, such as
	 * FilterException around a ConfigurationException, or whatever a linked call throws, passed on
	 * unchanged by CallSiteCache.pass.
	 */
	@Override
	public final boolean run(final UpdaterConfig config)
	{
		// initialize runtime state
		session = new PropertyFileStore(config);

		// patterns a file's relative path is checked against when collecting files
		ignoredFiles = entriesOf(session);

		// Serves both as the base of the target path and as the parent of the extracted folder.
		final File downloadDir = downloadDirOf(config);

		// take the corresponding folder
		final File targetDir = downloadDir;
		// An override, when hasVersionOverride reports one, takes precedence over the config's
		// version; either value goes through normalizeVersion before it becomes a path segment.
		final String version = normalizeVersion(hasVersionOverride() ? versionOverride() : versionOf(config));
		// The version is the second of two segments resolved against the download folder's path
		// string.
		final Path targetPath = resolvePath(pathOf(targetDir), new String[] { StringUnscrambler.unscramble(""), version });

		// Only whichever entry the listing returns first is used; an empty listing makes the [0]
		// access throw ArrayIndexOutOfBoundsException.
		final File currentDir = ((File[]) listFilesOf(tempDirOf(config)))[0];
		// The folder name is a fixed prefix followed by that entry's name, resolved under the
		// download folder rather than the temporary folder.
		final File currentExtractedPath = new File(downloadDir, toText(appendTo(new StringBuilder(StringUnscrambler.unscramble("")), nameOf(currentDir))));

		// {srcFile, destFile} match
		final Map matchingFiles = matchFiles(currentExtractedPath, targetPath.toFile());

		logger.debug(StringUnscrambler.unscramble(""));

		// applies each matched pair that has a destination file
		try
		{
			final Set paths = matchingFiles.keySet();
			final Iterator pathIt = paths.iterator();
			while (pathIt.hasNext())
			{
				// Keys are source files; the value is null when the target held no file of that
				// name.
				final File srcFile = (File) pathIt.next();
				final File destFile = (File) matchingFiles.get(srcFile);
				// The destination file is passed first and the source second.
				if (destFile != null)
					renameFile(destFile, srcFile);
			}
		}
		catch (final ConfigurationException ce)
		{
			// renameFile is the only call here declared to throw ConfigurationException; the first
			// one stops the loop, so pairs not yet reached are not processed.
			throw new FilterException(this, ce);
		}

		logger.debug(StringUnscrambler.unscramble(""));

		// The version stored is the one readVersion returns from the config, not the normalized
		// version computed above.
		storeVersion(config, readVersion(config));

		// return ok
		return true;
	}

	/**
	 * Lists a fixed subfolder of srcBase and returns a map from file name to File for entries that
	 * pass the suffix and ignore checks.
	 */
	private Map collectFiles(final File srcBase)
	{
		final Map oldFiles = new HashMap();
		final File rootDir = new File(srcBase, StringUnscrambler.unscramble(""));
		// A null listing makes the length check below throw NullPointerException.
		final File[] oldFilesList = (File[]) listFiles(rootDir);
		for (int j = 0; j < oldFilesList.length; j++)
		{
			final File currentFile = oldFilesList[j];
			final String fileName = fileNameOf(currentFile);
			// Stays empty when the canonical path cannot be read, so such an entry is matched
			// against the patterns with an empty path.
			String relPath = "";
			try
			{
				relPath = canonicalPathOf(currentFile);
				// Replacing File.separator makes the text the patterns see independent of the
				// platform's separator.
				relPath = replaceSeparator(relPath, File.separator, StringUnscrambler.unscramble(""));
			}
			catch (final IOException ioe)
			{
				// The failure is only logged at debug level; the entry is still considered below.
				logger.debug(StringUnscrambler.unscramble(""), currentFile);
			}
			if (endsWith(fileName, StringUnscrambler.unscramble("")))
			{
				// A null ignoredFiles short-circuits before ignore, so every suffix match is kept.
				if ((ignoredFiles == null) || !ignore(relPath))
				{
					// Keyed by bare file name: of two entries with the same name only the later
					// one stays, and this name is what matchFiles pairs on.
					oldFiles.put(fileName, currentFile);
				}
			}
		}

		return oldFiles;
	}

	/**
	 * Tells whether the path matches one of the configured non-blank patterns.
	 */
	private boolean ignore(final String filePath)
	{
		if (ignoredFiles != null)
		{
			final Iterator ignoredIt = ignoredFiles.values().iterator();
			while (ignoredIt.hasNext())
			{
				// Values are cast to String, so a non-String value throws ClassCastException.
				final String pattern = (String) ignoredIt.next();
				// Null or blank values are skipped without calling matchesPattern.
				if (StringUtils.isNotBlank(pattern))
				{
					if (matchesPattern(filePath, pattern))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Pairs every file collected from srcBase with the file of the same name
	 * collected from destBase, or with null when destBase has none.
	 *
	 * @param srcBase base folder of the source files
	 * @param destBase base folder of the destination files
	 * @return map from source file to destination file
	 */
	private Map matchFiles(final File srcBase, final File destBase)
	{
		final Map matchingFiles = new HashMap();
		final Map srcFiles = collectFiles(srcBase);
		// Both sides pass through the same suffix and ignore filter.
		final Map destFiles = collectFiles(destBase);
		final Set keys = srcFiles.keySet();
		final Iterator keysIt = keys.iterator();
		while (keysIt.hasNext())
		{
			final String key = (String) keysIt.next();
			final File srcFile = (File) srcFiles.get(key);
			final File destFile = (File) destFiles.get(key);
			// Files found only under destBase never appear in the result, since iteration runs
			// over source names only.
			matchingFiles.put(srcFile, destFile);
		}

		return matchingFiles;
	}

	/**
	 * Links a dynamic call site from an encoded method reference.
	 */
	private static Object bootstrap(Object lookup, Object name, Object type, Object info)
	{
		// attempts becomes 2 as soon as the try starts, so the outer loop runs once and any
		// exception leads to the BootstrapMethodError below.
		int attempts = 0;
		while (attempts == 0)
		{
			MethodHandle handle;
			try
			{
				attempts = 2;
				int state0 = 0;
				int state1 = 0;
				int state2 = 0;
				int state3 = 0;
				int[] key = new int[4];
				int keyTried = 0;
				char[] keyChars;
				// Accepts the name as char[] or String: the first pass tries the char[] cast; if
				// it throws, keyTried is already set, so the next pass converts it as a String.
				while (true)
				{
					if (keyTried != 0)
					{
						keyChars = ((String) name).toCharArray();
						break;
					}
					try
					{
						keyTried = 2;
						keyChars = (char[]) name;
					}
					catch (Exception ignored)
					{
						continue;
					}
					break;
				}
				// Packs the first eight chars into four ints, the odd-indexed char in the high 16
				// bits; e.g. chars 0x0041 at 0 and 0x0042 at 1 give key[0] = 0x00420041. A name
				// shorter than eight chars throws and ends in BootstrapMethodError.
				key[0] = keyChars[1] << 16 | keyChars[0];
				key[1] = keyChars[3] << 16 | keyChars[2];
				key[2] = keyChars[5] << 16 | keyChars[4];
				key[3] = keyChars[7] << 16 | keyChars[6];
				int dataTried = 0;
				char[] data;
				// Same two forms for info; a char[] is decoded in place, changing the caller's
				// array, while a String yields a fresh copy.
				while (true)
				{
					if (dataTried != 0)
					{
						data = ((String) info).toCharArray();
						break;
					}
					try
					{
						dataTried += 2;
						data = (char[]) info;
					}
					catch (Exception ignored)
					{
						continue;
					}
					break;
				}
				int length = data.length;
				for (int index = 0; index < length; index++)
				{
					// The four states start at zero and are never reset, so each block of eight
					// chars uses states advanced by another 48 rounds; the block starting at index
					// 8 is decoded after 96 rounds in total.
					if (index % 8 == 0)
					{
						for (int round = 0; round <= 47; round++)
						{
							// The rounds mix state0 with state1 and state2 with state3 as two
							// separate pairs, each step adding key[round % 4] + round; int
							// arithmetic wraps on overflow.
							state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
							state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
							state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
							state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
						}
					}
					// Positions 0 and 4 of a block use the high 16 bits of state0, 2 and 6 those
					// of state2, and 1, 5 and 3, 7 the low 16 bits of state1 and state3; the char
					// cast keeps 16 bits of the XOR.
					switch (index % 8)
					{
						case 0:
							data[index] = (char) (state0 >> 16 ^ data[index]);
							break;
						case 1:
							data[index] = (char) (state1 ^ data[index]);
							break;
						case 2:
							data[index] = (char) (state2 >> 16 ^ data[index]);
							break;
						case 3:
							data[index] = (char) (state3 ^ data[index]);
							break;
						case 4:
							data[index] = (char) (state0 >> 16 ^ data[index]);
							break;
						case 5:
							data[index] = (char) (state1 ^ data[index]);
							break;
						case 6:
							data[index] = (char) (state2 >> 16 ^ data[index]);
							break;
						case 7:
							data[index] = (char) (state3 ^ data[index]);
							break;
						default:
							break;
					}
				}
				// Decoded layout: kind at 0, class name length at 1, class name from 2, then the
				// method name length and the name, then a descriptor; with data[1] = 5 the class
				// name is data[2..6], the name length sits at data[7] and the name starts at
				// data[8].
				Class owner = Class.forName(new String(data, 2, data[1]));
				MethodHandle target;
				// The value 184 selects findStatic; any other kind is looked up as a virtual
				// method on owner.
				switch (data[0])
				{
					case 184:
						target = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), UpdateApplier.class.getClassLoader()));
						break;
					default:
						target = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), UpdateApplier.class.getClassLoader()));
						break;
				}
				// asType adapts the resolved method to the wrapper's erased type, such as Object
				// parameters; a type it cannot convert throws and becomes BootstrapMethodError.
				handle = target.asType((MethodType) type);
			}
			catch (Exception ex)
			{
				continue;
			}
			// A ConstantCallSite keeps the same target for its whole life.
			return new ConstantCallSite(handle);
		}
		throw new BootstrapMethodError();
	}

	/**
	 * The wrappers below share one pattern: read a fixed cell, link on first use through
	 * CallSiteCache.site, store the site or the LinkageError, then invoke the target with
	 * invokeExact; this one uses cell 0.
	 */
	private static Map entriesOf(final Object store)
	{
		// If two first callers race, both may link, but keep retains only the first stored entry
		// and hands that one to both.
		CallSiteCache linked = CallSiteCache.cells.get(0);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", entriesType(), ""), null);
			}
			catch (LinkageError error)
			{
				// The error is cached, so every later call rethrows it instead of linking again.
				linked = CallSiteCache.keep(0, null, error);
			}
		}
		try
		{
			// invokeExact requires the call's static type to equal the site's type exactly, here
			// (Object)Map from entriesType; changing the cast or the parameter's declared type
			// would throw WrongMethodTypeException.
			return (Map) ((CallSite) linked.get()).getTarget().invokeExact(store);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 1 holds this handle; every wrapper calls it while linking, so a failure here is
	 * rethrown as a LinkageError and then cached in that wrapper's own cell too.
	 */
	private static MethodHandle bootstrapHandle()
	{
		CallSiteCache linked = CallSiteCache.cells.get(1);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(UpdateApplier.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				// failure turns the reflective exception into the matching LinkageError, so it
				// fits the cell's error slot.
				linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * (Object,Object,Object,Object)Object matches bootstrap's erased signature; site invokes it
	 * with lookup, name, type and info.
	 */
	private static MethodType bootstrapType()
	{
		Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType entriesType()
	{
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(Map.class, parameters);
	}

	private static File downloadDirOf(final Object config)
	{
		CallSiteCache linked = CallSiteCache.cells.get(2);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(2, null, error);
			}
		}
		try
		{
			return (File) ((CallSite) linked.get()).getTarget().invokeExact(config);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Shared by downloadDirOf and tempDirOf, whose sites must both have type (Object)File.
	 */
	private static MethodType fileType()
	{
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(File.class, parameters);
	}

	private static boolean hasVersionOverride()
	{
		CallSiteCache linked = CallSiteCache.cells.get(3);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(3, null, error);
			}
		}
		try
		{
			// With invokeExact the (boolean) cast fixes the call's return type as boolean,
			// matching booleanType; no unboxing takes place.
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType booleanType()
	{
		Class<?>[] parameters = {};
		return MethodType.methodType(boolean.class, parameters);
	}

	private static String versionOverride()
	{
		CallSiteCache linked = CallSiteCache.cells.get(4);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(4, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType stringType()
	{
		Class<?>[] parameters = {};
		return MethodType.methodType(String.class, parameters);
	}

	private static String versionOf(final Object config)
	{
		CallSiteCache linked = CallSiteCache.cells.get(5);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(5, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(config);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Shared by every wrapper that takes one Object and returns String; site checks each linked
	 * target against it.
	 */
	private static MethodType stringFromObjectType()
	{
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	private static String normalizeVersion(final Object version)
	{
		CallSiteCache linked = CallSiteCache.cells.get(6);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(6, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(version);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * The extra segments travel as one String[] argument rather than as varargs, matching
	 * pathType's (Object,String[])Path.
	 */
	private static Path resolvePath(final Object first, final String[] more)
	{
		CallSiteCache linked = CallSiteCache.cells.get(7);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(7, null, error);
			}
		}
		try
		{
			return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType pathType()
	{
		Class<?>[] parameters = { Object.class, String[].class };
		return MethodType.methodType(Path.class, parameters);
	}

	private static String pathOf(final Object file)
	{
		CallSiteCache linked = CallSiteCache.cells.get(8);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(8, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Declared to return Object to match objectType; run casts the result to File[].
	 */
	private static Object listFilesOf(final Object dir)
	{
		CallSiteCache linked = CallSiteCache.cells.get(9);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(9, null, error);
			}
		}
		try
		{
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(dir);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType objectType()
	{
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static File tempDirOf(final Object config)
	{
		CallSiteCache linked = CallSiteCache.cells.get(10);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(10, null, error);
			}
		}
		try
		{
			return (File) ((CallSite) linked.get()).getTarget().invokeExact(config);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String toText(final Object value)
	{
		CallSiteCache linked = CallSiteCache.cells.get(11);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(11, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * The builder is passed as Object to match appendType; run then turns the returned builder
	 * into text with toText.
	 */
	private static StringBuilder appendTo(final Object builder, final Object value)
	{
		CallSiteCache linked = CallSiteCache.cells.get(12);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(12, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType appendType()
	{
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static String nameOf(final Object file)
	{
		CallSiteCache linked = CallSiteCache.cells.get(13);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(13, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Declared to throw ConfigurationException so run's catch compiles; pass delivers that checked
	 * exception from the linked target unchanged.
	 */
	private static boolean renameFile(final Object destFile, final Object srcFile) throws ConfigurationException
	{
		CallSiteCache linked = CallSiteCache.cells.get(14);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(14, null, error);
			}
		}
		try
		{
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(destFile, srcFile);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType booleanPairType()
	{
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(boolean.class, parameters);
	}

	private static void storeVersion(final Object config, final Object version)
	{
		CallSiteCache linked = CallSiteCache.cells.get(15);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(15, null, error);
			}
		}
		// Called as a statement, so the call's return type is void, matching voidPairType.
		try
		{
			((CallSite) linked.get()).getTarget().invokeExact(config, version);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType voidPairType()
	{
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	private static String readVersion(final Object config)
	{
		CallSiteCache linked = CallSiteCache.cells.get(16);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(16, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(config);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Links its own site in cell 17, separate from listFilesOf in cell 9, though both have type
	 * objectType.
	 */
	private static Object listFiles(final Object dir)
	{
		CallSiteCache linked = CallSiteCache.cells.get(17);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(17, null, error);
			}
		}
		try
		{
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(dir);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String fileNameOf(final Object file)
	{
		CallSiteCache linked = CallSiteCache.cells.get(18);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(18, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String replaceSeparator(final Object text, final Object search, final Object replacement)
	{
		CallSiteCache linked = CallSiteCache.cells.get(19);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringTripleType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(19, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, search, replacement);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType stringTripleType()
	{
		Class<?>[] parameters = { Object.class, Object.class, Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Declares IOException so collectFiles can catch it; the exception reaches it unwrapped
	 * through pass.
	 */
	private static String canonicalPathOf(final Object file) throws IOException
	{
		CallSiteCache linked = CallSiteCache.cells.get(20);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(20, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	private static boolean endsWith(final Object text, final Object suffix)
	{
		CallSiteCache linked = CallSiteCache.cells.get(21);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(21, null, error);
			}
		}
		try
		{
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, suffix);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Receives the path first and the pattern second, the order ignore passes them in.
	 */
	private static boolean matchesPattern(final Object text, final Object pattern)
	{
		CallSiteCache linked = CallSiteCache.cells.get(22);
		if (linked == null)
		{
			try
			{
				linked = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = CallSiteCache.keep(22, null, error);
			}
		}
		try
		{
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, pattern);
		}
		catch (final Throwable thrown)
		{
			throw CallSiteCache.pass(thrown);
		}
	}
	/**
	 * Holds one link result or linking error per cell; a cell is written at most once, so once a
	 * link succeeds or fails, that outcome is fixed for as long as the class is loaded.
	 */
	private static final class CallSiteCache
	{
		/**
		 * 23 cells, indices 0 to 22: cell 1 for the bootstrap handle and one for each wrapper.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells;
		final Object value;
		final LinkageError error;
		CallSiteCache(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}
		/**
		 * compareAndSet writes only into an empty cell, and the re-read returns whichever entry
		 * won, so a losing caller discards its own result.
		 */
		static CallSiteCache keep(int cell, Object value, LinkageError error)
		{
			cells.compareAndSet(cell, null, new CallSiteCache(value, error));
			return cells.get(cell);
		}
		/**
		 * Throws the stored error on every call, so a failed link fails the same way each time.
		 */
		Object get()
		{
			if (error != null)
			{
				throw error;
			}
			return value;
		}
		/**
		 * args are lookup, name, type and info; args[2] is the expected MethodType, compared with
		 * the returned target so a site of another type is rejected before any invokeExact.
		 */
		static Object site(MethodHandle boot, Object... args)
		{
			try
			{
				Object site = boot.invokeWithArguments(args);
				if (!(site instanceof CallSite))
				{
					throw new ClassCastException();
				}
				if (!((CallSite)site).getTarget().type().equals(args[2]))
				{
					throw new WrongMethodTypeException();
				}
				return site;
			}
			catch (Error ex)
			{
				throw ex;
			}
			catch (Throwable ex)
			{
				throw new BootstrapMethodError(ex);
			}
		}
		/**
		 * Requires boot to take at least two parameters with a Lookup first, then returns what
		 * boot yields, run through an identity handle for the class in args[2], which casts it to
		 * that class.
		 */
		static Object constant(MethodHandle boot, Object... args)
		{
			try
			{
				if(boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)args[2]).invoke(boot.invokeWithArguments(args));
			}
			catch (Error ex)
			{
				throw ex;
			}
			catch (Throwable ex)
			{
				throw new BootstrapMethodError(ex);
			}
		}
		/**
		 * Maps a reflective lookup failure to the LinkageError a direct link would raise: a
		 * LinkageError cause is returned as is; IllegalAccessException, NoSuchMethodException and
		 * NoSuchFieldException map to their Error counterparts, anything else to
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException ex)
		{
			if (ex.getCause() instanceof LinkageError)
			{
				return (LinkageError)ex.getCause();
			}
			LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
			if(ex instanceof IllegalAccessException)
			{
				result = new IllegalAccessError(ex.getMessage());
			}
			if(ex instanceof NoSuchMethodException)
			{
				result = new NoSuchMethodError(ex.getMessage());
			}
			if(ex instanceof NoSuchFieldException)
			{
				result = new NoSuchFieldError(ex.getMessage());
			}
			// The cause is the exception's own cause when it has one, otherwise the exception
			// itself.
			result.initCause(ex.getCause() == null ? ex : ex.getCause());
			return result;
		}
		/**
		 * Throws any Throwable, checked or not, without wrapping; the cast to T is erased, so
		 * checked exceptions get past the compiler. It never returns, and the RuntimeException
		 * return type lets callers write throw pass(...).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable ex) throws T
		{
			throw (T)ex;
		}
		static
		{
			cells = new AtomicReferenceArray<>(23);
		}
	}
}
