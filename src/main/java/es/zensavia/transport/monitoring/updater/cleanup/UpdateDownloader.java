/*
 * Runs one update pass: it builds a source URL from values taken from an UpdaterConfig, then
 * either reuses or refreshes a matching cached entry in the download directory or fetches the URL
 * straight into that directory, and finally empties an extraction folder and copies a staging tree
 * into it. update drives the whole sequence, and downloadFile and findMatchingFile are its
 * helpers. They share state through the sourceUrl, fileName, prefix, baseDir and cacheDir fields,
 * so findMatchingFile must run after fileName is set and downloadFile after sourceUrl is set.
 * Nearly every other step goes through a small static helper that links a call site once through
 * bootstrap, caches it in a CallSiteLinkage cell and calls its target with invokeExact. Which
 * method a helper reaches is fixed when it links, not by the helper's name.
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import es.zensavia.transport.monitoring.util.FileDownloader;
import es.zensavia.transport.monitoring.util.UpdaterConfig;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDownloader {
	/**
	 * Config object passed unchanged to the linked helpers that read values from it or record
	 * results in it. Nothing in this class replaces it after construction.
	 */
	private UpdaterConfig context;
	private static final Logger logger = LoggerFactory.getLogger(UpdateDownloader.class);
	/**
	 * Assigned from getVersion during update and used only as the first piece of fileName.
	 */
	private String version;
	/**
	 * Name that is both searched for and written in the download directory. update assigns it
	 * before findMatchingFile runs, because the search prefix is derived from it.
	 */
	private String fileName;
	/**
	 * Search prefix, recomputed from fileName on every findMatchingFile call and passed through
	 * toLowerCase before use.
	 */
	private String prefix;
	/**
	 * Entry matched by findMatchingFile. It is also the directory that the staging-copy failure
	 * path deletes. It keeps its value across calls to update.
	 */
	private File baseDir;
	/**
	 * Holds the matched entry after a cache hit. On a miss it is set to baseDir, which stays null
	 * unless an earlier call to update left a value there.
	 */
	private File cacheDir;
	/**
	 * Fixed pause factor for downloadFile: every failed attempt sleeps maxRetries × 1000 ms, so
	 * the default 10 gives 10,000 ms. The number of attempts comes from retryCount instead.
	 */
	private int maxRetries = 10;
	/**
	 * Built at the start of update. It is read by downloadFile and by the direct copy on a cache
	 * miss, so neither can run before it is assigned.
	 */
	private URL sourceUrl;

	/**
	 * Returns null until update has assigned cacheDir. It also returns null after a first-run
	 * cache miss, because baseDir was never set.
	 */
	public final File getCacheDir() {
		return cacheDir;
	}

	/**
	 * Only stores the config; no file or network work happens until update is called.
	 */
	public UpdateDownloader(UpdaterConfig context) {
		this.context = context;
	}

	/**
	 * Any Throwable from the steps below, checked or not, leaves unchanged through rethrow.
	 * Callers can therefore receive an IOException even though this method declares none.
	 */
	public final void update() {
		try {
			String description = this.getDescription(this.context);
			String platform = this.platformName();
			// The repository text comes from join, called with a decoded first argument and an
			// array holding what platformName and getDescription returned, in that order.
			String repository = join(EncodedText.decode(""), new String[] { platform, description });
			// The URL text is built in one StringBuilder: the config's remote URL first, then the
			// repository string. buildUrlString turns the builder into the String given to new
			// URL, and a malformed result throws MalformedURLException out of update.
			sourceUrl = new URL(buildUrlString(
					appendSuffix(appendRemoteUrl(new StringBuilder(), this.getRemoteUrl(this.context)), repository)));
			File destDir = this.getDownloadDir(this.context);
			// createDir runs only when exists reports false, so findMatchingFile has a directory
			// to list.
			if (!this.exists(destDir)) {
				this.createDir(destDir);
			}
			version = this.getVersion(this.context);
			// fileName is the version followed by a decoded piece of text, both appended to one
			// builder and then passed through buildFileName.
			fileName = this.buildFileName(appendBlank(appendVersion(new StringBuilder(), version), EncodedText.decode("")));
			// A null result means no entry starts with the prefix, which sends control to the
			// direct-fetch branch below.
			cacheDir = this.findMatchingFile(destDir);
			if (cacheDir != null) {
				baseDir = cacheDir;
				File targetFile = new File(cacheDir, fileName);
				// When existsTarget accepts the file, nothing is downloaded and the existing file
				// is kept as it is.
				if (this.existsTarget(targetFile)) {
					logger.info(EncodedText.decode(""), this.fileFlagDescription(targetFile));
				} else {
					// lockFile and tmpFile are only path objects at this point. Neither file is
					// created here.
					File lockFile = new File(this.parentPath(targetFile), EncodedText.decode(""));
					File tmpFile = new File(this.absolutePath(targetFile), EncodedText.decode(""));
					// A present marker keeps the entry's current contents; without it,
					// cleanDirectory empties the entry before the new download is written.
					if (!this.existsMarker(lockFile)) {
						FileUtils.cleanDirectory(cacheDir);
					}
					// The download lands in tmpFile first and is then copied over targetFile, so
					// targetFile is touched only after downloadFile returns without throwing.
					downloadFile(tmpFile);
					FileUtils.copyFile(tmpFile, targetFile);
				}
				// Both hit outcomes, reused or refreshed, record targetFile and the backup path in
				// the config.
				this.setCacheFile(this.context, targetFile);
				File backupDir = new File(cacheDir, EncodedText.decode(""));
				this.setBackupDir(this.context, backupDir);
			} else {
				// Cache miss: the URL is copied straight to destDir/fileName, with no retry and no
				// temporary file. Any IOException ends update at this point.
				logger.info(EncodedText.decode(""), this.describePath(destDir));
				File archiveTarget = new File(destDir, fileName);

				FileUtils.copyURLToFile(sourceUrl, archiveTarget);
				this.setLockFile(this.context, archiveTarget);
				// baseDir is not assigned on this branch, so cacheDir takes whatever an earlier
				// call left there, or null.
				cacheDir = baseDir;
			}

			File extractionDir = new File(this.folderPath(destDir), EncodedText.decode(""));
			// The folder is created only when missing, but it is emptied on every run. It
			// therefore holds only what copyTree puts there.
			if (!this.existsFolder(extractionDir)) {
				this.createDirs(extractionDir);
			}

			logger.debug(EncodedText.decode(""), extractionDir);

			FileUtils.cleanDirectory(extractionDir);

			// The staging directory is read from the config only after the extraction folder has
			// been emptied.
			File stagingDir = this.getTempDir(this.context);

			logger.debug(EncodedText.decode(""), stagingDir, extractionDir);
			try {
				this.copyTree(stagingDir, extractionDir);
				// The config is pointed at the extraction folder only when copyTree finished
				// without an IOException.
				this.setStagingDir(this.context, extractionDir);
			} catch (IOException ex) {
				logger.error(EncodedText.decode(""), ex);
				logger.debug(EncodedText.decode(""), baseDir);

				// Before the exception is rethrown, the entry in baseDir is deleted together with
				// its contents, so the next run cannot match that entry and takes the miss branch.
				FileUtils.deleteDirectory(baseDir);
				throw ex;
			}
		} catch (Throwable thrown) {
			// rethrow never returns. Writing throw in front of it lets the compiler treat this
			// line as the end of the method.
			throw rethrow(thrown);
		}
	}

	/**
	 * Fetches sourceUrl into targetFile through a temporary file beside it, making up to
	 * retryCount(context) attempts.
	 */
	private void downloadFile(File targetFile) throws IOException {

		logger.debug(EncodedText.decode(""), sourceUrl);

		// The temporary file sits in the same parent as targetFile. Its name is targetFile's name
		// with a decoded suffix appended.
		File tempFile = new File(this.parentFile(targetFile),
				finishName(appendEmpty(appendFileName(new StringBuilder(), this.getName(targetFile)),
						EncodedText.decode(""))));
		// If this is 0 or negative the loop body never runs, and the copy below works on whatever
		// tempFile already holds.
		int retryMax = this.retryCount(context);

		for (int attempt = 0; attempt < retryMax; attempt++) {
			try {
				// Every attempt builds a new FileDownloader on the same tempFile and writes
				// urlText(sourceUrl) as UTF-8 into a file under pathOf(targetFile). An IOException
				// from either step ends that attempt.
				FileDownloader downloader = new FileDownloader(sourceUrl, tempFile);
				FileUtils.writeStringToFile(new File(this.pathOf(targetFile), EncodedText.decode("")), urlText(sourceUrl),
						StandardCharsets.UTF_8);
				// The size is logged only when isFile reports true for the temporary file.
				if (this.isFile(tempFile)) {
					logger.info(EncodedText.decode(""), boxLength(this.lengthOf(tempFile)));
				}
				this.closeDownloader(downloader);
				// Stops at the first attempt that throws no IOException.
				break;
			} catch (IOException ex) {
				logger.error(EncodedText.decode(""), ex);
				logger.info(EncodedText.decode(""), this.boxRetries(maxRetries));
				try {
					// The pause ignores the attempt number: 10 × 1000 = 10,000 ms after every
					// failure with the default field value.
					this.sleep(maxRetries * 1000);
				} catch (InterruptedException ie) {
					logger.debug(EncodedText.decode(""), ie);
					// Restores the interrupt status that the catch cleared, then stops retrying.
					// The copy after the loop still runs.
					this.interruptThread(currentThread());
					break;
				}
			}
		}
		logger.info(EncodedText.decode(""), describeFile(tempFile));

		// Runs after the loop whether or not any attempt succeeded. copyFile throws an IOException
		// when tempFile does not exist, for example when every attempt failed before creating it.
		FileUtils.copyFile(tempFile, targetFile);
		// Reached only when the copy succeeded, since a copy failure throws first. The temporary
		// file is deleted only then.
		this.deleteFile(tempFile);

	}

	/**
	 * Returns the first entry in dir that isDirectory rejects and whose name startsWith the
	 * prefix, or null when there is none. It also overwrites the prefix field.
	 */
	private File findMatchingFile(File dir) {
		File matchedFile = null;

		// The prefix is fileName plus a decoded literal, passed through toLowerCase.
		prefix = this.toLowerCase(appendLiteral(appendFolderName(new StringBuilder(), fileName), EncodedText.decode("")));

		// The cast fixes the listFiles result as File[]. A null result throws NullPointerException
		// here, and any other array type throws ClassCastException.
		for (File file : (File[]) this.listFiles(dir)) {
			if (!this.isDirectory(file) && this.startsWith(this.getFileName(file), prefix)) {
				matchedFile = file;
				// Later matches are never looked at; the result depends on the order of the array.
				break;
			}
		}

		return matchedFile;
	}

	// Decodes the call site descriptor with a key taken from the name argument and resolves the target method.
	private static Object bootstrap(Object lookup, Object name, Object type, Object descriptor) {
		// attempt is set to 2 on entry, so the continue in the catch ends the outer loop and the
		// method throws BootstrapMethodError. Each call gets exactly one try.
		int attempt = 0;
		Exception failure = null;
		while (attempt == 0) {
			MethodHandle handle;
			try {
				attempt = 2;
				int p = 0;
				int q = 0;
				int r = 0;
				int s = 0;
				int[] key = new int[4];
				char[] keyChars;
				int keyTries = 0;
				// Accepts the name as a char[] or a String. The first pass casts to char[]; on
				// ClassCastException keyTries is already 2, so the next pass takes the String
				// branch.
				while (true) {
					if (keyTries != 0) {
						keyChars = ((String) name).toCharArray();
						break;
					}
					try {
						keyTries += 2;
						keyChars = (char[]) (char[]) name;
					} catch (Exception e) {
						continue;
					}
					break;
				}
				// Packs the first eight chars into four 32-bit words, with the low char in the low
				// half. For example, chars 'a' and 'b' give key[0] = 0x00620061. A name shorter
				// than eight chars throws ArrayIndexOutOfBoundsException, which ends in
				// BootstrapMethodError.
				key[0] = keyChars[1] << 16 | keyChars[0];
				key[1] = keyChars[3] << 16 | keyChars[2];
				key[2] = keyChars[5] << 16 | keyChars[4];
				key[3] = keyChars[7] << 16 | keyChars[6];
				int dataTries = 0;
				char[] data;
				// Accepts the descriptor the same way as the name. A char[] is overwritten in
				// place by the loop below, while a String is first copied by toCharArray.
				while (true) {
					if (dataTries != 0) {
						data = ((String) descriptor).toCharArray();
						break;
					}
					try {
						dataTries += 2;
						data = (char[]) (char[]) descriptor;
					} catch (Exception e) {
						continue;
					}
					break;
				}
				// p, q, r and s start at zero and get 48 rounds of mixing before index 0, 8, 16
				// and so on. The state carries over between blocks, so each block of eight chars
				// depends on every earlier round.
				int length = data.length;
				for (int index = 0; index < length; index++) {
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							q += p + (p << 6 ^ p >> 8) + (key[round % 4] + round);
							p += q + (q << 6 ^ q >> 8) + (key[round % 4] + round);
							s += r + (r << 6 ^ r >> 8) + (key[round % 4] + round);
							r += s + (s << 6 ^ s >> 8) + (key[round % 4] + round);
						}
					}
					// Within each block of eight, positions 0 and 4 are XORed with the high half
					// of p, 1 and 5 with q, 2 and 6 with the high half of r, and 3 and 7 with s.
					// The char cast keeps only 16 bits, and running the same steps again restores
					// the input.
					switch (index % 8) {
					case 0:
						data[index] = (char) (data[index] ^ p >> 16);
						break;
					case 1:
						data[index] = (char) (data[index] ^ q);
						break;
					case 2:
						data[index] = (char) (data[index] ^ r >> 16);
						break;
					case 3:
						data[index] = (char) (data[index] ^ s);
						break;
					case 4:
						data[index] = (char) (data[index] ^ p >> 16);
						break;
					case 5:
						data[index] = (char) (data[index] ^ q);
						break;
					case 6:
						data[index] = (char) (data[index] ^ r >> 16);
						break;
					case 7:
						data[index] = (char) (data[index] ^ s);
						break;
					}
				}
				// Transformed layout: data[1] is the class name length, and the name starts at
				// index 2. For example, data[1] = 5 puts the class name in data[2..6], the method
				// name length in data[7] and the method name from data[8] on; everything after the
				// method name is a method descriptor.
				Class<?> owner = Class.forName(new String(data, 2, data[1]));
				MethodHandle resolved;
				// data[0] = 184 selects findStatic and any other value selects findVirtual. Both
				// resolve through the lookup passed in and parse the descriptor with this class's
				// loader.
				switch (data[0]) {
				case 184:
					resolved = ((MethodHandles.Lookup) lookup).findStatic(owner,
							new String(data, data[1] + 3, data[data[1] + 2]),
							MethodType.fromMethodDescriptorString(
									new String(data, data[1] + data[data[1] + 2] + 3,
											data.length - (data[1] + data[data[1] + 2] + 3)),
									(UpdateDownloader.class).getClassLoader()));
					break;
				default:
					resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner,
							new String(data, data[1] + 3, data[data[1] + 2]),
							MethodType.fromMethodDescriptorString(
									new String(data, data[1] + data[data[1] + 2] + 3,
											data.length - (data[1] + data[data[1] + 2] + 3)),
									(UpdateDownloader.class).getClassLoader()));
					break;
				}
				// asType adapts the found handle to the requested call-site type, which is why the
				// helpers can declare Object parameters. An impossible conversion throws
				// WrongMethodTypeException, which the catch below handles.
				handle = resolved.asType((MethodType) type);
			} catch (Exception e) {
				failure = e;
				continue;
			}
			// ConstantCallSite fixes the target permanently; site then checks its type against the
			// request.
			return new ConstantCallSite(handle);
		}
		throw new BootstrapMethodError();
	}

	/**
	 * The cast to T is erased, so any Throwable is thrown unchanged without a throws clause. The
	 * RuntimeException return type only lets callers write throw; nothing is ever returned.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Links cell 0 on first use with an (Object)String type. The String cast on invokeExact is
	 * part of that exact call type and must stay in step with objectToStringType.
	 */
	private static String getDescription(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(0,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Looks up, once, a static method of this class with bootstrapType's four-Object signature and
	 * caches it in cell 1. A reflective failure is turned into the matching LinkageError by
	 * failure, and get rethrows it on every later call.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1,
						MethodHandles.lookup().findStatic((UpdateDownloader.class), "",
								bootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * (Object, Object, Object, Object)Object: the shape site invokes with lookup, name, type and
	 * descriptor.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * (Object)String, shared by every one-argument helper that returns a String.
	 */
	private static MethodType objectToStringType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 2; a no-argument target, so invokeExact is called with nothing and its result is cast
	 * to String.
	 */
	private static String platformName() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * ()String, used only by platformName.
	 */
	private static MethodType noArgStringType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 3. arg1 stays typed as String[] so the call matches (Object,String[])String exactly;
	 * passing it as Object would fail the exact match.
	 */
	private static String join(Object arg0, String[] arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								objectStringArrayToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static MethodType objectStringArrayToStringType() {
		Class<?>[] parameters = { Object.class, String[].class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 4; update passes it the finished builder and hands its String result to new URL.
	 */
	private static String buildUrlString(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 5. Its StringBuilder result is what update passes on to buildUrlString.
	 */
	private static StringBuilder appendSuffix(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoObjectsToBuilderType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (Object,Object)StringBuilder, used by every two-argument builder helper.
	 */
	private static MethodType twoObjectsToBuilderType() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Cell 6; update calls it first on an empty builder, with the config's remote URL.
	 */
	private static StringBuilder appendRemoteUrl(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(6,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoObjectsToBuilderType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 7; it receives the config object itself.
	 */
	private static String getRemoteUrl(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(7,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 8. The (boolean) cast makes the call return a primitive, matching objectToBooleanType;
	 * a Boolean cast would not match.
	 */
	private static boolean exists(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(8,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(8, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (Object)boolean, shared by the eight yes/no helpers.
	 */
	private static MethodType objectToBooleanType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Cell 9; its File result becomes destDir for the rest of update.
	 */
	private static File getDownloadDir(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(9,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFileType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(9, null, error);
			}
		}
		try {
			return (File) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (Object)File, used by getDownloadDir, getTempDir and parentFile.
	 */
	private static MethodType objectToFileType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(File.class, parameters);
	}

	/**
	 * Cell 10. update ignores the boolean it returns, so a failed creation shows up only later,
	 * when files are listed or written.
	 */
	private static boolean createDir(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(10,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(10, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 11; its result is stored in the version field.
	 */
	private static String getVersion(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(11,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 12; its result is stored in fileName and drives the prefix search.
	 */
	private static String buildFileName(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(12,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 13; the second call in the fileName chain, after appendVersion.
	 */
	private static StringBuilder appendBlank(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(13,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoObjectsToBuilderType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(13, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 14; it receives a new builder and the version string.
	 */
	private static StringBuilder appendVersion(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(14,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoObjectsToBuilderType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(14, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 15; its answer decides between keeping and refreshing the cached file.
	 */
	private static boolean existsTarget(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(15,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(15, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 16; its result is used only as a log argument.
	 */
	private static String fileFlagDescription(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(16,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 17; its String result is the parent path of lockFile.
	 */
	private static String parentPath(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(17,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 18; its String result is the parent path of tmpFile.
	 */
	private static String absolutePath(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(18,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 19; a false answer causes the cache entry to be emptied before downloading.
	 */
	private static boolean existsMarker(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(19,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(19, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 20. Calling invokeExact without a cast gives a void call type, matching
	 * twoObjectsToVoidType.
	 */
	private static void setCacheFile(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(20,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(20, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (Object,Object)void, shared by the four setters and copyTree.
	 */
	private static MethodType twoObjectsToVoidType() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 21; it records the backup path in the config after either hit outcome.
	 */
	private static void setBackupDir(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(21,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(21, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 22; its result is only logged on the miss branch.
	 */
	private static String describePath(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(22,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 23; called only on the miss branch, with the freshly fetched file.
	 */
	private static void setLockFile(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(23,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(23, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 24; a false answer leads to createDirs.
	 */
	private static boolean existsFolder(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(24,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(24, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 25; its result is the parent path of the extraction folder.
	 */
	private static String folderPath(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(25,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 26; its boolean result is ignored by update.
	 */
	private static boolean createDirs(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(26,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(26, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 27; it supplies the directory that copyTree copies from.
	 */
	private static File getTempDir(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(27,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFileType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(27, null, error);
			}
		}
		try {
			return (File) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 28. It declares IOException so update's catch compiles, and pass lets an IOException
	 * from the target through unchanged, which triggers the cleanup there.
	 */
	private static void copyTree(Object arg0, Object arg1) throws IOException {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(28,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(28, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 29; called only after copyTree returns normally.
	 */
	private static void setStagingDir(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(29,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(29, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 30; its result is the parent directory of downloadFile's temporary file.
	 */
	private static File parentFile(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(30,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFileType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(30, null, error);
			}
		}
		try {
			return (File) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 31; turns the temporary-name builder into the String file name.
	 */
	private static String finishName(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(31,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(31, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 32; appends the decoded suffix to the temporary name.
	 */
	private static StringBuilder appendEmpty(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(32,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoObjectsToBuilderType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(32, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 33; starts the temporary name with the target file's name.
	 */
	private static StringBuilder appendFileName(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(33,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								twoObjectsToBuilderType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(33, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 34; gives the name that starts the temporary file's name.
	 */
	private static String getName(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(34,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(34, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 35. The int it returns is the attempt limit in downloadFile.
	 */
	private static int retryCount(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(35,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(35, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (Object)int, used only by retryCount.
	 */
	private static MethodType objectToIntType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(int.class, parameters);
	}

	/**
	 * Cell 36; its result is the parent path of the file that receives urlText.
	 */
	private static String pathOf(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(36,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(36, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 37; its String result is written as UTF-8 on every attempt.
	 */
	private static String urlText(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(37,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(37, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 38; it gates the size log line.
	 */
	private static boolean isFile(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(38,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(38, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 39. It takes a primitive long and returns a Long, so the logger receives an object.
	 */
	private static Long boxLength(long arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(39,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longToLongType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(39, null, error);
			}
		}
		try {
			return (Long) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (long)Long, used only by boxLength.
	 */
	private static MethodType longToLongType() {
		Class<?>[] parameters = { long.class };
		return MethodType.methodType(Long.class, parameters);
	}

	/**
	 * Cell 40; its long result is passed straight to boxLength.
	 */
	private static long lengthOf(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(40,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToLongType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(40, null, error);
			}
		}
		try {
			return (long) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (Object)long, used only by lengthOf.
	 */
	private static MethodType objectToLongType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(long.class, parameters);
	}

	/**
	 * Cell 41; runs only after an attempt produced no IOException.
	 */
	private static void closeDownloader(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(41,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(41, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (Object)void, used by closeDownloader and interruptThread.
	 */
	private static MethodType objectToVoidType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 42; it receives the maxRetries field, not the attempt counter.
	 */
	private static Integer boxRetries(int arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(42,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(42, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (int)Integer, used only by boxRetries.
	 */
	private static MethodType intToIntegerType() {
		Class<?>[] parameters = { int.class };
		return MethodType.methodType(Integer.class, parameters);
	}

	/**
	 * Cell 43. It declares InterruptedException so downloadFile's catch compiles, and pass lets
	 * the interruption through unchanged.
	 */
	private static void sleep(long arg0) throws InterruptedException {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(43,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longToVoidType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(43, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (long)void, used only by sleep.
	 */
	private static MethodType longToVoidType() {
		Class<?>[] parameters = { long.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 44; it receives the Thread that currentThread returns.
	 */
	private static void interruptThread(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(44,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(44, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 45; a no-argument target whose result is cast to Thread.
	 */
	private static Thread currentThread() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(45,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgThreadType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(45, null, error);
			}
		}
		try {
			return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * ()Thread, used only by currentThread.
	 */
	private static MethodType noArgThreadType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(Thread.class, parameters);
	}

	/**
	 * Cell 46; its result is only logged, just before the final copy.
	 */
	private static String describeFile(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(46,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(46, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 47; downloadFile ignores its boolean result.
	 */
	private static boolean deleteFile(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(47,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(47, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 48; applied to the whole prefix after both appends.
	 */
	private static String toLowerCase(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(48,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(48, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 49; appends the decoded literal after fileName in the prefix.
	 */
	private static StringBuilder appendLiteral(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(49,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilderType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(49, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 50; starts the prefix builder with fileName.
	 */
	private static StringBuilder appendFolderName(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(50,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilderType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(50, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 51. It is declared to return Object, so the File[] cast in findMatchingFile decides the
	 * array type.
	 */
	private static Object listFiles(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(51,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(51, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (Object)Object, used only by listFiles.
	 */
	private static MethodType objectToObjectType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 52; a true answer skips the entry.
	 */
	private static boolean isDirectory(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(52,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(52, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 53; called with the entry's name first and the prefix second.
	 */
	private static boolean startsWith(Object arg0, Object arg1) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(53,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(53, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * (Object,Object)boolean, used only by startsWith.
	 */
	private static MethodType twoObjectsToBooleanType() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Cell 54, the last of the 55 slots; it gives the entry name that is tested against the
	 * prefix.
	 */
	private static String getFileName(Object arg0) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(54,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(54, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	// Links each call site once and caches the result, including a linkage failure.
	private static final class CallSiteLinkage {
		/**
		 * One slot per helper, indices 0 to 54. Two helpers sharing an index would each receive
		 * the target of whichever linked first.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(55);
		/**
		 * Every keep call shown passes either a value with a null error or a null value with an
		 * error.
		 */
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet stores only into an empty slot. If two threads link the same index at
		 * once, the first stored entry wins and both get it back.
		 */
		static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A cached error is thrown again on every call, so a failed link is never retried.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * arguments[2] is the requested MethodType. A CallSite whose target has any other type is
		 * refused with WrongMethodTypeException, which is wrapped like any other failure that is
		 * not an Error.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Requires a bootstrap handle with at least two parameters and a Lookup first. It then
		 * runs the handle and passes the result through the identity of the class in arguments[2],
		 * which converts the result to that class or fails.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Turns a reflective failure into a LinkageError. A LinkageError cause is returned as it
		 * is. Otherwise the default is IncompatibleClassChangeError, and the later checks replace
		 * it with IllegalAccessError, NoSuchMethodError or NoSuchFieldError for the matching
		 * exception type.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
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
			// The cause is the original cause when there is one, otherwise the reflective
			// exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same erased-cast throw as rethrow. The helpers write throw pass(...) so anything their
		 * target throws leaves them unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
