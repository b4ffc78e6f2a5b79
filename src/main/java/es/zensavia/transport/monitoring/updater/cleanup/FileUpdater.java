/*
 * Stages an update by taking the single entry found in the source directory the config gives. It
 * copies mapped files from a folder under the temp directory, whose path ends with the normalized
 * version, into a new staging folder. It then copies the source entry over that folder and, on
 * Linux, sets a flag on files with a given name. Every config accessor, file check and string step
 * goes through a private static helper that links a call site on first use and caches it in a
 * numbered CallSiteLinkage slot. Linking runs through bootstrap, which decodes a target class,
 * member and descriptor and binds a method handle. The mapping field is written by run and read by
 * copyMapped, so run must assign it before the mapped copy starts.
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
import java.nio.file.CopyOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import es.zensavia.transport.monitoring.updater.FilterException;
import es.zensavia.transport.monitoring.updater.UpdateStep;
import es.zensavia.transport.monitoring.util.PropertyFileStore;
import es.zensavia.transport.monitoring.util.UpdaterConfig;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements UpdateStep; run returns true on success and reports every failure by throwing, never
 * by returning false.
 */
public class FileUpdater implements UpdateStep
{
	private static final Logger log = LoggerFactory.getLogger(FileUpdater.class);

	/**
	 * Built from the config inside run and read by copyMapped instead of being passed to it; it is
	 * null until run reaches that step, and each run replaces it.
	 */
	private PropertyFileStore mapping;

	/**
	 * The mapped copy runs first and the full copy of the source entry second, so on a relative
	 * path both write, the source entry's file is what remains. The flag pass runs last so it sees
	 * files from both copies.
	 */
	@Override
	public final boolean run(UpdaterConfig config)
	{
		// Read before the try block; only the steps inside it have IOException turned into
		// FilterException.
		File sourceDir = downloadDirOf(config);
		File targetDir = stagingDirOf(config);
		try
		{
			File tmpDir = tempDirOf(config);
			String version = versionOf(config);
			String normalizedVersion = normalizeVersion(version);
			// The two extra segments are passed as one String[] argument; the last is the
			// normalized version, and the resulting folder is what copyMapped reads from.
			Path resolvedPath = resolvePath(pathOf(tmpDir), new String[] { StringCodec.decode(""), normalizedVersion });
			// listFiles is typed to return Object, so the array cast is needed; only entries
			// directly under the source directory are counted.
			File[] children = (File[]) listFiles(sourceDir);
			File source = null;
			// Exactly one entry is accepted; zero entries or two or more both end the step with a
			// FilterException whose message carries the count, so three entries put 3 in the
			// message.
			if (children.length == 1)
			{
				source = children[0];
			}
			else
			{
				throw new FilterException(this, textOf(appendCount(new StringBuilder(StringCodec.decode("")), children.length)));
			}
			// The staging folder's name is a fixed prefix followed by the single entry's name,
			// placed under the target directory.
			File downloadDir = new File(targetDir, builderText(appendText(new StringBuilder(StringCodec.decode("")), nameOf(source))));
			File update = new File(source, StringCodec.decode(""));
			// Runs with a file inside the source entry before the mapping store is built from the
			// same config and before any copy.
			redirectTarget(config, update);
			log.debug(StringCodec.decode(""), resolvedPath, update);
			// Must be assigned before copyMapped on the next line, which reads this field.
			mapping = new PropertyFileStore(config);
			copyMapped(resolvedPath.toFile(), downloadDir);
			log.debug(StringCodec.decode(""), source);
			FileUtils.copyDirectory(source, downloadDir);
			deleteRecursively(downloadDir);
		}
		catch (IOException e)
		{
			// A failed copy leaves the copies already made in place; the step only wraps the
			// IOException with itself as the failing step.
			throw new FilterException(this, e);
		}
		return true;
	}

	/**
	 * Each mapping entry pairs a path relative to sourceDir with one relative to targetDir; an
	 * entry a/x.cfg to conf/x.cfg copies sourceDir/a/x.cfg to targetDir/conf/x.cfg. A null or
	 * empty mapping falls back to copying all of sourceDir. The result is always true; failures
	 * arrive as IOException.
	 */
	private boolean copyMapped(File sourceDir, File targetDir) throws IOException
	{
		Map files = entriesOf(mapping);
		if ((files != null) && (!files.isEmpty()))
		{
			// Entries are visited in the map's own order, and a later entry that targets the same
			// file overwrites what an earlier one wrote.
			for (String sourcePath : (Set<String>) files.keySet())
			{
				File originFile = new File(sourceDir, sourcePath);
				String targetPath;
				// A blank target (null, empty or only whitespace) skips the entry instead of
				// copying it.
				if (StringUtils.isBlank(targetPath = (String) files.get(sourcePath))) continue;
				File targetFile = new File(targetDir, targetPath);
				// Missing sources and sources that are not plain files are skipped without error,
				// so the mapping may list absent files without failing the step.
				if (!isFile(originFile)) continue;
				FileUtils.copyFile(originFile, targetFile);
				// REPLACE_EXISTING is passed because the target already exists after the copy on
				// the line above.
				copyPath(toSourcePath(originFile), toTargetPath(targetFile), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
			}
		}
		else
		{
			FileUtils.copyDirectory(sourceDir, targetDir);
		}
		return true;
	}

	// On Linux, walks the tree and sets a flag on the regular files whose name matches.
	private void deleteRecursively(File path)
	{
		// On any other operating system the walk does nothing.
		if (SystemUtils.IS_OS_LINUX)
		{
			if (isDirectory(path))
			{
				// Each child goes through this same method, so nesting depth is bounded only by
				// the stack.
				for (File subPath : (File[]) listChildren(path))
				{
					deleteRecursively(subPath);
				}
				// Directories never get the flag themselves; only regular files below them are
				// checked.
				return;
			}
			if (isRegularFile(path))
			{
				File file = path;
				try
				{
					// Only an exact name match gets the flag; every other file is left unchanged.
					if (equalsText(fileName(file), TextCodec.decode("")))
					{
						applyFlag(file, true);
					}
				}
				catch (Exception e)
				{
					// A failure on one file is logged with its message and the walk continues with
					// the remaining files.
					log.debug(TextCodec.decode(""), file, messageOf(e));
				}
			}
		}
	}

	// Links a call site: decodes the target class, member name and descriptor from the
	// encoded text with the given key, then binds the found method to the requested type.
	private static Object bootstrap(Object paramLookup, Object paramString, Object paramMethodType, Object paramObject)
	{
		// initStep is set to 2 before any work, so an exception anywhere in the body exits the
		// loop at the next check and ends in BootstrapMethodError rather than a retry.
		int initStep = 0;
		while (initStep == 0)
		{
			MethodHandle target;
			try
			{
				initStep = 2;
				int mixA = 0;
				int mixB = 0;
				int mixC = 0;
				int mixD = 0;
				int[] keyWords = new int[4];
				int keyStep = 0;
				char[] keyChars;
				// Accepts the key as char[] or String: the first pass tries the char[] cast; if
				// that throws, keyStep is already 2, so the second pass converts the String.
				while (true)
				{
					if (keyStep != 0)
					{
						keyChars = ((String) paramString).toCharArray();
						break;
					}
					try
					{
						keyStep = 2;
						keyChars = (char[]) paramString;
					}
					catch (Exception castFailure)
					{
						continue;
					}
					break;
				}
				// Packs the first eight key chars into four 32-bit words, odd-index char in the
				// high half; chars 0x0041 and 0x0042 give 0x00420041. A key shorter than eight
				// chars throws here and ends in BootstrapMethodError.
				keyWords[0] = keyChars[1] << 16 | keyChars[0];
				keyWords[1] = keyChars[3] << 16 | keyChars[2];
				keyWords[2] = keyChars[5] << 16 | keyChars[4];
				keyWords[3] = keyChars[7] << 16 | keyChars[6];
				int dataStep = 0;
				char[] tmpKey;
				// Same char[]-or-String handling for the encoded data; a char[] argument is
				// decoded in place, while a String yields a fresh array.
				while (true)
				{
					if (dataStep != 0)
					{
						tmpKey = ((String) paramObject).toCharArray();
						break;
					}
					try
					{
						dataStep += 2;
						tmpKey = (char[]) paramObject;
					}
					catch (Exception castFailure)
					{
						continue;
					}
					break;
				}
				int length = tmpKey.length;
				for (int index = 0; index < length; index++)
				{
					// At the start of each block of eight chars, 48 rounds advance the four
					// accumulators using the key words in turn; the accumulators carry over
					// between blocks, so each block gets a different keystream.
					if (index % 8 == 0)
					{
						for (int round = 0; round <= 47; round++)
						{
							mixB += mixA + (mixA << 6 ^ mixA >> 8) + (keyWords[round % 4] + round);
							mixA += mixB + (mixB << 6 ^ mixB >> 8) + (keyWords[round % 4] + round);
							mixD += mixC + (mixC << 6 ^ mixC >> 8) + (keyWords[round % 4] + round);
							mixC += mixD + (mixD << 6 ^ mixD >> 8) + (keyWords[round % 4] + round);
						}
					}
					// Positions 0 and 4 XOR with the upper 16 bits of mixA, 1 and 5 with the low
					// 16 bits of mixB (the char cast drops the rest), 2 and 6 with the upper bits
					// of mixC, 3 and 7 with the low bits of mixD.
					switch (index % 8)
					{
					case 0:
						tmpKey[index] = (char) (mixA >> 16 ^ tmpKey[index]);
						break;
					case 1:
						tmpKey[index] = (char) (mixB ^ tmpKey[index]);
						break;
					case 2:
						tmpKey[index] = (char) (mixC >> 16 ^ tmpKey[index]);
						break;
					case 3:
						tmpKey[index] = (char) (mixD ^ tmpKey[index]);
						break;
					case 4:
						tmpKey[index] = (char) (mixA >> 16 ^ tmpKey[index]);
						break;
					case 5:
						tmpKey[index] = (char) (mixB ^ tmpKey[index]);
						break;
					case 6:
						tmpKey[index] = (char) (mixC >> 16 ^ tmpKey[index]);
						break;
					case 7:
						tmpKey[index] = (char) (mixD ^ tmpKey[index]);
						break;
					default:
						break;
					}
				}
				// Decoded layout: char 0 selects the lookup kind and char 1 is the class-name
				// length n. The name spans chars 2 to n+1, char n+2 is the member-name length m,
				// the member spans n+3 to n+m+2, and the descriptor fills the rest. With n = 10
				// and m = 4 the member starts at 13 and the descriptor at 17.
				Class targetClass = Class.forName(new String(tmpKey, 2, tmpKey[1]));
				MethodHandle found;
				switch (tmpKey[0])
				{
				case '\u00b8':
					found = ((MethodHandles.Lookup) paramLookup).findStatic(targetClass, new String(tmpKey, tmpKey[1] + 3, tmpKey[(tmpKey[1] + 2)]), MethodType.fromMethodDescriptorString(new String(tmpKey, tmpKey[1] + tmpKey[(tmpKey[1] + 2)] + 3, tmpKey.length - (tmpKey[1] + tmpKey[(tmpKey[1] + 2)] + 3)), FileUpdater.class.getClassLoader()));
					break;
				default:
					found = ((MethodHandles.Lookup) paramLookup).findVirtual(targetClass, new String(tmpKey, tmpKey[1] + 3, tmpKey[(tmpKey[1] + 2)]), MethodType.fromMethodDescriptorString(new String(tmpKey, tmpKey[1] + tmpKey[(tmpKey[1] + 2)] + 3, tmpKey.length - (tmpKey[1] + tmpKey[(tmpKey[1] + 2)] + 3)), FileUpdater.class.getClassLoader()));
					break;
				}
				// asType adapts the found handle to the requested type; if no conversion fits it
				// throws, and the catch below turns that into BootstrapMethodError.
				target = found.asType((MethodType) paramMethodType);
			}
			catch (Exception localException)
			{
				continue;
			}
			// A ConstantCallSite is returned, so the binding never changes once linked.
			return new ConstantCallSite(target);
		}
		throw new BootstrapMethodError();
	}

	/**
	 * Links slot 0 on first use, then reuses the first CallSite or LinkageError stored there, so a
	 * failed link fails the same way on every later call. invokeExact needs the call's static
	 * type, File taking Object, to equal fileType(); changing the cast or parameter type would
	 * throw WrongMethodTypeException.
	 */
	private static File downloadDirOf(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(0);
		if (__linkage == null) {
			try {
				// The bootstrap receives lookup, name, requested type and one extra value;
				// bootstrap uses the name as its key and the extra value as encoded data.
				__linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(0, null, __err);
			}
		}
		try {
			return (File)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			// pass rethrows the target's throwable as it is, checked ones included, so callers see
			// the original exception rather than a wrapper.
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * Slot 1 caches a handle to a static method of this class with the four-Object signature
	 * bootstrap has, and every other helper hands it to site. A reflective failure is turned by
	 * failure into the matching LinkageError and cached like any other.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(1);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(FileUpdater.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException __err) {
				__linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(__err));
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(1, null, __err);
			}
		}
		return (MethodHandle)__linkage.get();
	}

	/**
	 * All parameters are Object because site calls the handle through invokeWithArguments, which
	 * adapts the lookup, name, MethodType and data to this shape.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] __parameters = { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, __parameters);
	}

	/**
	 * Must equal both the static type of the invokeExact calls that use it and the target type
	 * site checks against.
	 */
	private static MethodType fileType() {
		Class<?>[] __parameters = { Object.class };
		return MethodType.methodType(File.class, __parameters);
	}

	/**
	 * Same linking pattern as downloadDirOf on slot 2, typed File taking Object.
	 */
	private static File stagingDirOf(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(2);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(2, null, __err);
			}
		}
		try {
			return (File)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static File tempDirOf(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(3);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(3, null, __err);
			}
		}
		try {
			return (File)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * Slot 4; the String cast makes the call's return type match stringType().
	 */
	private static String normalizeVersion(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(4);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(4, null, __err);
			}
		}
		try {
			return (String)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType stringType() {
		Class<?>[] __parameters = { Object.class };
		return MethodType.methodType(String.class, __parameters);
	}

	private static String versionOf(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(5);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(5, null, __err);
			}
		}
		try {
			return (String)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * Slot 6; the String[] travels as one argument, not spread, because resolveType declares it as
	 * the second parameter.
	 */
	private static Path resolvePath(Object arg0, String[] arg1) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(6);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(6, null, __err);
			}
		}
		try {
			return (Path)((CallSite)__linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType resolveType() {
		Class<?>[] __parameters = { Object.class, String[].class };
		return MethodType.methodType(Path.class, __parameters);
	}

	private static String pathOf(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(7);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(7, null, __err);
			}
		}
		try {
			return (String)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * Typed to return Object so the exact type matches objectType(); callers cast the result to
	 * File[].
	 */
	private static Object listFiles(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(8);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(8, null, __err);
			}
		}
		try {
			return (Object)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType objectType() {
		Class<?>[] __parameters = { Object.class };
		return MethodType.methodType(Object.class, __parameters);
	}

	private static String textOf(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(9);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(9, null, __err);
			}
		}
		try {
			return (String)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * The int stays primitive in both the call and appendCountType; boxing it would break the
	 * exact type match.
	 */
	private static StringBuilder appendCount(Object arg0, int arg1) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(10);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendCountType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(10, null, __err);
			}
		}
		try {
			return (StringBuilder)((CallSite)__linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType appendCountType() {
		Class<?>[] __parameters = { Object.class, int.class };
		return MethodType.methodType(StringBuilder.class, __parameters);
	}

	private static String builderText(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(11);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(11, null, __err);
			}
		}
		try {
			return (String)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * Slot 12; both arguments are declared Object, matching appendTextType.
	 */
	private static StringBuilder appendText(Object arg0, Object arg1) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(12);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(12, null, __err);
			}
		}
		try {
			return (StringBuilder)((CallSite)__linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType appendTextType() {
		Class<?>[] __parameters = { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, __parameters);
	}

	private static String nameOf(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(13);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(13, null, __err);
			}
		}
		try {
			return (String)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * The invokeExact call is a statement, so its type has a void return, matching redirectType.
	 */
	private static void redirectTarget(Object arg0, Object arg1) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(14);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", redirectType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(14, null, __err);
			}
		}
		try {
			((CallSite)__linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType redirectType() {
		Class<?>[] __parameters = { Object.class, Object.class };
		return MethodType.methodType(void.class, __parameters);
	}

	/**
	 * Slot 15; the raw Map return matches mapType, and copyMapped casts the keys itself.
	 */
	private static Map entriesOf(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(15);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(15, null, __err);
			}
		}
		try {
			return (Map)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType mapType() {
		Class<?>[] __parameters = { Object.class };
		return MethodType.methodType(Map.class, __parameters);
	}

	/**
	 * The boolean cast gives the call a primitive boolean return, matching booleanType without
	 * boxing.
	 */
	private static boolean isFile(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(16);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(16, null, __err);
			}
		}
		try {
			return (boolean)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType booleanType() {
		Class<?>[] __parameters = { Object.class };
		return MethodType.methodType(boolean.class, __parameters);
	}

	/**
	 * CopyOption[] is passed as one array argument, matching copyPathType.
	 */
	private static Path copyPath(Object arg0, Object arg1, CopyOption[] arg2) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(17);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", copyPathType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(17, null, __err);
			}
		}
		try {
			return (Path)((CallSite)__linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType copyPathType() {
		Class<?>[] __parameters = { Object.class, Object.class, CopyOption[].class };
		return MethodType.methodType(Path.class, __parameters);
	}

	/**
	 * Slots 18 and 19 link separately even though they share pathType, since each slot has its own
	 * encoded data.
	 */
	private static Path toSourcePath(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(18);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(18, null, __err);
			}
		}
		try {
			return (Path)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType pathType() {
		Class<?>[] __parameters = { Object.class };
		return MethodType.methodType(Path.class, __parameters);
	}

	private static Path toTargetPath(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(19);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(19, null, __err);
			}
		}
		try {
			return (Path)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * Slot 20, also typed by booleanType; the cache is keyed by slot, not by type.
	 */
	private static boolean isDirectory(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(20);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(20, null, __err);
			}
		}
		try {
			return (boolean)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static Object listChildren(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(21);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(21, null, __err);
			}
		}
		try {
			return (Object)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static boolean isRegularFile(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(22);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(22, null, __err);
			}
		}
		try {
			return (boolean)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * Slot 23; both operands are passed as Object, matching equalsType.
	 */
	private static boolean equalsText(Object arg0, Object arg1) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(23);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(23, null, __err);
			}
		}
		try {
			return (boolean)((CallSite)__linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType equalsType() {
		Class<?>[] __parameters = { Object.class, Object.class };
		return MethodType.methodType(boolean.class, __parameters);
	}

	private static String fileName(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(24);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(24, null, __err);
			}
		}
		try {
			return (String)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	/**
	 * The boolean argument stays primitive to match applyFlagType; deleteRecursively ignores the
	 * returned boolean.
	 */
	private static boolean applyFlag(Object arg0, boolean arg1) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(25);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyFlagType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(25, null, __err);
			}
		}
		try {
			return (boolean)((CallSite)__linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	private static MethodType applyFlagType() {
		Class<?>[] __parameters = { Object.class, boolean.class };
		return MethodType.methodType(boolean.class, __parameters);
	}

	/**
	 * Slot 26, the last of the cells.
	 */
	private static String messageOf(Object arg0) {
		CallSiteLinkage __linkage = CallSiteLinkage.cells.get(26);
		if (__linkage == null) {
			try {
				__linkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError __err) {
				__linkage = CallSiteLinkage.keep(26, null, __err);
			}
		}
		try {
			return (String)((CallSite)__linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable __err2) {
			throw CallSiteLinkage.pass(__err2);
		}
	}

	// Caches each lazily linked call site (or its linkage failure) per slot.
	private static final class CallSiteLinkage {
		/**
		 * Holds a CallSite, or for slot 1 a MethodHandle; null whenever error is set.
		 */
		final Object value;
		/**
		 * Non-null means linking failed; get rethrows this same instance on every call.
		 */
		final LinkageError error;
		static final AtomicReferenceArray<CallSiteLinkage> cells;

		static {
			// One slot per index 0 to 26; an index outside that range throws
			// IndexOutOfBoundsException.
			cells = new AtomicReferenceArray<>(27);
		}

		CallSiteLinkage(Object par_value, LinkageError par_error) {
			value = par_value;
			error = par_error;
		}

		/**
		 * compareAndSet stores only while the slot is still empty, so when two threads link at
		 * once the first stored result wins and both get it back from cells.get.
		 */
		static CallSiteLinkage keep(int par_index, Object par_value, LinkageError par_error) {
			cells.compareAndSet(par_index, null, new CallSiteLinkage(par_value, par_error));
			return cells.get(par_index);
		}

		Object get() {
			if (error == null) {
				return value;
			}
			throw error;
		}

		/**
		 * Runs the bootstrap and accepts only a CallSite whose target type equals args[2], the
		 * requested type. Errors pass through unchanged; any other throwable becomes
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle __bootstrap, Object...__args) {
			try {
				Object __result = __bootstrap.invokeWithArguments(__args);
				if (!(__result instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite)__result).getTarget().type().equals(__args[2]))
					throw new WrongMethodTypeException();
				return __result;
			} catch (Error __err) {
				throw __err;
			} catch (Throwable __err2) {
				throw new BootstrapMethodError(__err2);
			}
		}

		static Object constant(MethodHandle __bootstrap, Object...__args) {
			try {
				// Requires at least two bootstrap parameters with Lookup first. The result is then
				// passed through identity for the class in args[2], which fails unless it is of
				// that class.
				if (__bootstrap.type().parameterCount() < 2 || __bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>)__args[2]).invoke(__bootstrap.invokeWithArguments(__args));
			} catch (Error __err) {
				throw __err;
			} catch (Throwable __err2) {
				throw new BootstrapMethodError(__err2);
			}
		}

		/**
		 * NoSuchMethodException becomes NoSuchMethodError with the same message; kinds not listed
		 * fall back to IncompatibleClassChangeError. A LinkageError cause is returned as it is;
		 * otherwise the cause, or the exception itself when there is none, becomes the new error's
		 * cause.
		 */
		static LinkageError failure(ReflectiveOperationException __self) {
			if (__self.getCause() instanceof LinkageError)
				return (LinkageError)(LinkageError)__self.getCause();
			LinkageError __err = new IncompatibleClassChangeError(__self.getMessage());
			if (__self instanceof IllegalAccessException)
				__err = new IllegalAccessError(__self.getMessage());
			if (__self instanceof NoSuchMethodException)
				__err = new NoSuchMethodError(__self.getMessage());
			if (__self instanceof NoSuchFieldException)
				__err = new NoSuchFieldError(__self.getMessage());
			__err.initCause(__self.getCause() == null ? __self : __self.getCause());
			return __err;
		}

		// Rethrows any throwable unchecked.
		static <T extends Throwable> RuntimeException pass(Throwable __self) throws T {
			// T is inferred as RuntimeException at each call, so no throws clause is needed there.
			// The declared return type lets callers write throw pass(e), though this line always
			// throws first.
			throw (T) __self;
		}
	}
}
