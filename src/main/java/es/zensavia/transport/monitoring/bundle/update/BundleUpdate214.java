/*
 * Applies a one-time update: update() looks for a marker file under the directory built from
 * userHome(), and only when the check on it reports false does it run initializeFrom, rewrite
 * three entries of a key tool properties file, delete each name in filesToDelete under
 * deleteBase(), call setDone(true) and finally create the marker. Almost every helper is a private
 * static wrapper that links a CallSite on first use through linkHandle() and bootstrap, caches it
 * in its own slot of CallSiteLinkage.cells (indexes 0 to 25), then calls the target with
 * invokeExact. A slot keeps the first link outcome, success or LinkageError, for the life of the
 * class.
 */
package es.zensavia.transport.monitoring.bundle.update;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Bundle update that rewrites the key tool properties, deletes obsolete files
 * and creates a marker file so that it is applied only once.
 * </p>
 */
public class BundleUpdate214 implements BundleUpdate {

	private static final Logger logger = LoggerFactory.getLogger(BundleUpdate214.class);

	Map mapFilesToMove = new HashMap();

	/**
	 * Each entry is cast to String and resolved against deleteBase() in update(). When the list is
	 * empty, no deletion message is logged and nothing is deleted.
	 */
	List filesToDelete = new ArrayList();

	/**
	 * Name of the marker file, resolved against the user home path; its presence decides whether
	 * update() does any work.
	 */
	private String CHECK_ALREADY_MADE_BUNDLE_UPDATE_FILE_214 = BundleUpdateStrings.text("");

	/**
	 * Returns true both when the marker says the work is already done and when the work completes.
	 * Any deletion or marker-creation IOException ends the call with a RuntimeException instead.
	 */
	@Override
	public boolean update() {
		String userHome = userHome();
		// pathOf gets an empty segment array, so its result is the home path alone; its string
		// form is then the parent for the marker name.
		File checkFile = resolveFile(pathOf(userHome, new String[0]).toString(), new String[]{CHECK_ALREADY_MADE_BUNDLE_UPDATE_FILE_214}).toFile();
		// Early exit: nothing is initialized, rewritten or deleted when the marker check reports
		// true.
		if (isAlreadyDone(checkFile)) {
			logger.info(BundleUpdateMessages.text(""), alreadyMadeMessage());
			return true;
		}
		logger.debug(BundleUpdateMessages.text(""), startMessage());

		// Runs before the properties rewrite and the deletions, taking as input the text that
		// readString returns.
		initializeFrom(readString(BundleUpdateMessages.text("")));
		// A ConfigurationException inside this call is only logged, so a failed rewrite does not
		// stop the deletions or the marker creation.
		changeKeyToolProperties(keyToolPropertiesPath());
		if (!filesToDelete.isEmpty()) {
			logger.debug(BundleUpdateMessages.text(""), deletingMessage());
		}
		// A failing delete logs and throws at once. Files deleted earlier in the loop stay
		// deleted, and because the marker is never created, the next run starts the whole sequence
		// again.
		for (Iterator itFilesToDelete = filesToDelete.iterator(); itFilesToDelete.hasNext();) {
			String fileToDelete = (String) itFilesToDelete.next();
			Path toDelete = deletePath(deleteBase(), new String[]{fileToDelete});
			try {
				deleteFile(toDelete);
				logger.debug(BundleUpdateMessages.text(""), toDelete);
			} catch (IOException exception) {
				logger.debug(BundleUpdateMessages.text(""), toDelete, errorMessage(exception));
				// Wrapping keeps update()'s signature free of checked exceptions. The IOException
				// arrives here unwrapped because CallSiteLinkage.rethrow throws it as is.
				throw new RuntimeException(exception);
			}
		}
		// Called before the marker file exists, so a failure in createFile leaves this flag set
		// but no marker on disk.
		setDone(true);
		try {
			logger.info(BundleUpdateMessages.text(""), checkFile, completedMessage());
			// The empty attribute array matches the FileAttribute[] slot of pathFromFileAttrType,
			// which the linked call site requires exactly.
			createFile(toPath(checkFile), new FileAttribute[]{});
			return true;
		} catch (IOException unexpected) {
			logger.debug(BundleUpdateMessages.text(""), checkFile, failureMessage(unexpected));
			throw new RuntimeException(unexpected);
		}
	}

	/**
	 * Builds three path strings from appHome and writes them into the properties file under
	 * appHome. Only ConfigurationException is caught; runtime failures from the path helpers
	 * propagate to update().
	 */
	private void changeKeyToolProperties(String appHome) {
		Path propertiesToChange = keyToolFile(appHome, new String[]{BundleUpdateStrings.text("")});
		logger.debug(BundleUpdateStrings.text(""), propertiesToChange);
		try {
			// appHomePaths, not appHome, is the base for all three values written below, while the
			// file being edited is found from the unchanged appHome.
			String appHomePaths = replaceKey(appHome, BundleUpdateStrings.text(""), BundleUpdateStrings.text(""));
			String keyStore = propertiesPath(appHomePaths, new String[]{BundleUpdateStrings.text("")}).toString();
			String key1 = keyPathOne(appHomePaths, new String[]{BundleUpdateStrings.text("")}).toString();
			String key2 = keyPathTwo(appHomePaths, new String[]{BundleUpdateStrings.text("")}).toString();
			// On Windows only the keystore value is replaced; key1 and key2 keep the paths built
			// above.
			if (SystemUtils.IS_OS_WINDOWS) {
				keyStore = windowsPath(appHomePaths, new String[]{BundleUpdateStrings.text("")}).toString();
			}
			// This PropertiesConfiguration constructor loads the file immediately, and save()
			// writes back to that same file. A load failure therefore skips every setProperty
			// call.
			PropertiesConfiguration keyToolProperties = new PropertiesConfiguration(propertiesToChange.toFile());
			keyToolProperties.setProperty(BundleUpdateStrings.text(""), keyStore);
			keyToolProperties.setProperty(BundleUpdateStrings.text(""), key1);
			keyToolProperties.setProperty(BundleUpdateStrings.text(""), key2);
			keyToolProperties.save();
		} catch (ConfigurationException exception) {
			// Failure is logged at debug level only, and the method returns normally.
			logger.debug(BundleUpdateStrings.text(""), propertiesToChange);
		}
	}

	/**
	 * Returns text from BundleUpdateMessages; it has no link to the marker or to the update steps.
	 */
	@Override
	public String getBuildNumber() {
		return BundleUpdateMessages.text("");
	}

	/**
	 * Links a call site: a key is taken from the first eight chars of data and
	 * used to unmask text, which then holds the invoke kind, the owner class, the
	 * method name and the method descriptor.
	 */
	private static Object bootstrap(Object lookup, Object data, Object type, Object text) {
		// attempt is set to 2 at the top of the try, so any failure's continue re-tests the loop
		// and exits. Only one attempt is ever made, and a failure ends in BootstrapMethodError.
		int attempt = 0;
		while (attempt == 0) {
			MethodHandle handle;
			try {
				attempt = 2;
				int first = 0;
				int second = 0;
				int third = 0;
				int fourth = 0;
				int[] keys = new int[4];
				int keyAttempt = 0;
				char[] keyChars;
				// data is either a char array or a String
				while (true) {
					// The first pass tries the char[] cast. If the cast throws, keyAttempt is
					// already 2, so the continue lands in this String branch.
					if (keyAttempt != 0) {
						keyChars = ((String) data).toCharArray();
						break;
					}
					try {
						keyAttempt = 2;
						keyChars = (char[]) data;
					} catch (Exception castFailure) {
						continue;
					}
					break;
				}
				// Each key int packs two chars, with the odd-index char in the high half. For
				// example, chars 0x41 at index 0 and 0x42 at index 1 give 0x00420041. Fewer than
				// eight chars cause an index failure and so a BootstrapMethodError.
				keys[0] = keyChars[1] << 16 | keyChars[0];
				keys[1] = keyChars[3] << 16 | keyChars[2];
				keys[2] = keyChars[5] << 16 | keyChars[4];
				keys[3] = keyChars[7] << 16 | keyChars[6];
				int textAttempt = 0;
				char[] chars;
				while (true) {
					// Same char[]-then-String fallback as for the key. The String branch works on
					// a fresh copy from toCharArray, while the char[] branch rewrites the caller's
					// array in place.
					if (textAttempt != 0) {
						chars = ((String) text).toCharArray();
						break;
					}
					try {
						textAttempt += 2;
						chars = (char[]) text;
					} catch (Exception castFailure) {
						continue;
					}
					break;
				}
				int length = chars.length;
				for (int index = 0; index < length; index++) {
					// At the start of every eight-char block, the four state ints go through 48
					// more rounds. State carries over between blocks, so chars 0 to 7 use the
					// state after 48 rounds and chars 8 to 15 the state after 96.
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							// Int overflow wraps silently in Java, which this mixing relies on;
							// round % 4 cycles through the four key ints.
							second += first + (first << 6 ^ first >> 8) + (keys[round % 4] + round);
							first += second + (second << 6 ^ second >> 8) + (keys[round % 4] + round);
							fourth += third + (third << 6 ^ third >> 8) + (keys[round % 4] + round);
							third += fourth + (fourth << 6 ^ fourth >> 8) + (keys[round % 4] + round);
						}
					}
					// Positions 0 and 4 use the high half of first, 1 and 5 the low half of second
					// (the char cast drops the upper bits), 2 and 6 the high half of third, and 3
					// and 7 the low half of fourth. For example, index 9 gives 9 % 8 = 1 and so
					// uses second.
					switch (index % 8) {
					case 0:
						chars[index] = (char) (first >> 16 ^ chars[index]);
						break;
					case 1:
						chars[index] = (char) (second ^ chars[index]);
						break;
					case 2:
						chars[index] = (char) (third >> 16 ^ chars[index]);
						break;
					case 3:
						chars[index] = (char) (fourth ^ chars[index]);
						break;
					case 4:
						chars[index] = (char) (first >> 16 ^ chars[index]);
						break;
					case 5:
						chars[index] = (char) (second ^ chars[index]);
						break;
					case 6:
						chars[index] = (char) (third >> 16 ^ chars[index]);
						break;
					case 7:
						chars[index] = (char) (fourth ^ chars[index]);
						break;
					default:
						break;
					}
				}
				// Layout of the unmasked text: chars[0] is the kind, chars[1] is the owner-name
				// length n, and the owner name follows from index 2. chars[n + 2] is the
				// method-name length m, the method name starts at n + 3, and the descriptor runs
				// from n + m + 3 to the end. With n = 5 and m = 3, the name spans 8 to 10 and the
				// descriptor starts at 11.
				Class owner = Class.forName(new String(chars, 2, chars[1]));
				MethodHandle found;
				switch (chars[0]) {
				case '\u00b8':
					// The descriptor's class names are resolved with this class's loader.
					found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(
									new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
									BundleUpdate214.class.getClassLoader()));
					break;
				default:
					found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(
									new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
									BundleUpdate214.class.getClassLoader()));
					break;
				}

				// asType adapts the found handle to the requested call-site type. An impossible
				// adaptation throws, which the catch turns into BootstrapMethodError through the
				// loop exit.
				handle = found.asType((MethodType) type);
			} catch (Exception failure) {
				continue;
			}

			// A ConstantCallSite is used, so the linked target never changes after this point.
			return new ConstantCallSite(handle);

		}
		throw new BootstrapMethodError();

	}

	/**
	 * Typical wrapper: it reads slot 0 and, if the slot is empty, links a call site of type
	 * boolean(Object). A LinkageError raised while linking is stored, so every later call rethrows
	 * that same error instead of linking again.
	 */
	private static boolean isAlreadyDone(Object checkFile) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(0);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(0,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", booleanFromObjectType(), ""),
						null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(0, null, error);
			}
		}
		try {
			// get() throws the stored LinkageError when linking failed; otherwise the CallSite's
			// target is invoked.
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			// invokeExact checks the static types at the call. checkFile is declared Object and
			// the result is cast to boolean, which matches booleanFromObjectType exactly; changing
			// either would cause a WrongMethodTypeException.
			return (boolean) target.invokeExact(checkFile);
		} catch (Throwable t) {
			// rethrow throws t unchanged, whether checked or not; the throw keyword only satisfies
			// the compiler.
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Caches, in slot 1, a handle to a static method of this class having bootstrapType's
	 * signature. Every wrapper passes this handle to makeCallSite when it links.
	 */
	private static MethodHandle linkHandle() {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(1);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(1,
						MethodHandles.lookup().findStatic(BundleUpdate214.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException ex) {
				// A reflective lookup failure is turned into a LinkageError so that it can be
				// cached and rethrown like any other link failure.
				linkCache = CallSiteLinkage.store(1, null, CallSiteLinkage.toError(ex));
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(1, null, error);
			}
		}
		return (MethodHandle) linkCache.get();
	}

	/**
	 * Four Object parameters: the lookup, the key data, the requested type and the masked text, in
	 * the order bootstrap reads them.
	 */
	private static MethodType bootstrapType() {
		MethodType methodType = MethodType.methodType(Object.class, new Class[] { Object.class, Object.class, Object.class, Object.class });
		return methodType;
	}

	private static MethodType booleanFromObjectType() {
		MethodType methodType = MethodType.methodType(boolean.class, new Class[] { Object.class });
		return methodType;
	}

	/**
	 * Slot 2. parent is declared Object and children String[], matching pathFromStringsType; this
	 * exact shape is what lets invokeExact succeed.
	 */
	private static Path resolveFile(Object parent, String[] children) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(2);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(2,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromStringsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(2, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(parent, children);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Shared by every path-building wrapper: pathOf, resolveFile, deletePath, keyToolFile,
	 * propertiesPath, keyPathOne, keyPathTwo and windowsPath.
	 */
	private static MethodType pathFromStringsType() {
		MethodType methodType = MethodType.methodType(Path.class, new Class[] { Object.class, String[].class });
		return methodType;
	}

	/**
	 * Slot 3; called from update() with an empty array, so it receives only the home string.
	 */
	private static Path pathOf(Object first, String[] more) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(3);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(3,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromStringsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(3, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(first, more);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 4. It has no arguments, so its call site type is String() from stringNoArgsType.
	 */
	private static String userHome() {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(4);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(4,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringNoArgsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(4, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	private static MethodType stringNoArgsType() {
		MethodType methodType = MethodType.methodType(String.class, new Class[0]);
		return methodType;
	}

	/**
	 * Slot 5; its result only fills the log message when the update is skipped.
	 */
	private static String alreadyMadeMessage() {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(5);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(5,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringNoArgsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(5, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 6; supplies the text for the start-of-update debug log.
	 */
	private static String startMessage() {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(6);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(6,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringNoArgsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(6, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 7. The invokeExact below is a statement with no cast, so its symbolic return type is
	 * void, which matches voidFromObjectType.
	 */
	private static void initializeFrom(Object m) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(7);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(7,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", voidFromObjectType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(7, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			target.invokeExact(m);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	private static MethodType voidFromObjectType() {
		MethodType methodType = MethodType.methodType(Void.TYPE, new Class[] { Object.class });
		return methodType;
	}

	/**
	 * Slot 8; its result is the argument that update() passes to initializeFrom.
	 */
	private static String readString(Object locale) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(8);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(8,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(8, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact(locale);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	private static MethodType stringFromObjectType() {
		MethodType methodType = MethodType.methodType(String.class, new Class[] { Object.class });
		return methodType;
	}

	/**
	 * Slot 9; the string it returns becomes the appHome argument of changeKeyToolProperties.
	 */
	private static String keyToolPropertiesPath() {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(9);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(9,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringNoArgsType(), ""),
						null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(9, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 10; logged only when filesToDelete has entries.
	 */
	private static String deletingMessage() {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(10);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(10,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringNoArgsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(10, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 11; joins each entry of filesToDelete onto the base from deleteBase().
	 */
	private static Path deletePath(Object parent, String[] children) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(11);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(11,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromStringsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(11, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(parent, children);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 12; it is called again on every loop pass in update(), but linking happens only on the
	 * first call.
	 */
	private static String deleteBase() {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(12);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(12,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringNoArgsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(12, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 13. The throws clause lets update() catch IOException, and rethrow delivers such an
	 * exception from the target unwrapped. The boolean result is ignored by update().
	 */
	private static boolean deleteFile(Object ourFile) throws IOException {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(13);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(13,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", booleanFromObjectType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(13, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (boolean) target.invokeExact(ourFile);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 14; turns the caught exception into text for the deletion failure log.
	 */
	private static String errorMessage(Object exception) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(14);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(14,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(14, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact(exception);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 15. The parameter must stay primitive boolean to match voidFromBooleanType; a Boolean
	 * would change the invokeExact type.
	 */
	private static void setDone(boolean b) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(15);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(15,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", voidFromBooleanType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(15, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			target.invokeExact(b);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	private static MethodType voidFromBooleanType() {
		MethodType methodType = MethodType.methodType(Void.TYPE, new Class[] { boolean.class });
		return methodType;
	}

	/**
	 * Slot 16; supplies the text logged just before the marker is created.
	 */
	private static String completedMessage() {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(16);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(16,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringNoArgsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(16, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 17; like deleteFile, it declares IOException so that update() can catch the exception
	 * that rethrow passes through.
	 */
	private static Path createFile(Object ourFile, FileAttribute[] emptyFileAttributeArray) throws IOException {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(17);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(17,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromFileAttrType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(17, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(ourFile, emptyFileAttributeArray);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	private static MethodType pathFromFileAttrType() {
		MethodType methodType = MethodType.methodType(Path.class, new Class[] { Object.class, FileAttribute[].class });
		return methodType;
	}

	/**
	 * Slot 18; turns the marker File from update() into the Path passed to createFile.
	 */
	private static Path toPath(Object ourFile) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(18);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(18,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromObjectType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(18, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(ourFile);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	private static MethodType pathFromObjectType() {
		MethodType methodType = MethodType.methodType(Path.class, new Class[] { Object.class });
		return methodType;
	}

	/**
	 * Slot 19; builds the log text when creating the marker fails.
	 */
	private static String failureMessage(Object unexpected) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(19);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(19,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(19, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact(unexpected);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 20; locates the properties file that changeKeyToolProperties loads and saves.
	 */
	private static Path keyToolFile(Object appHome, String[] more) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(20);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(20,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromStringsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(20, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(appHome, more);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 21; builds the keystore path used on platforms other than Windows.
	 */
	private static Path propertiesPath(Object appHome, String[] more) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(21);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(21,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromStringsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(21, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(appHome, more);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 22. All three parameters are declared Object, matching stringFromThreeType, even though
	 * the callers pass Strings.
	 */
	private static String replaceKey(Object appHome, Object key, Object replace) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(22);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(22,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", stringFromThreeType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(22, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (String) target.invokeExact(appHome, key, replace);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	private static MethodType stringFromThreeType() {
		MethodType methodType = MethodType.methodType(String.class, new Class[] { Object.class, Object.class, Object.class });
		return methodType;
	}

	/**
	 * Slot 23; its string form is the value of the second property set.
	 */
	private static Path keyPathOne(Object appHome, String[] more) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(23);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(23,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromStringsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(23, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(appHome, more);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 24; its string form is the value of the third property set.
	 */
	private static Path keyPathTwo(Object appHome, String[] more) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(24);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(24,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromStringsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(24, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(appHome, more);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Slot 25, the last of the 26 slots; it is only used when SystemUtils.IS_OS_WINDOWS is true.
	 */
	private static Path windowsPath(Object appHome, String[] more) {
		CallSiteLinkage linkCache = CallSiteLinkage.cells.get(25);
		if (linkCache == null) {
			try {
				linkCache = CallSiteLinkage.store(25,
						CallSiteLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", pathFromStringsType(), ""), null);
			} catch (LinkageError error) {
				linkCache = CallSiteLinkage.store(25, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linkCache.get()).getTarget();
			return (Path) target.invokeExact(appHome, more);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Holds one link outcome: value is set on success, and error is set when linking failed.
	 */
	private static final class CallSiteLinkage {
		/**
		 * Fixed at 26 slots, one for each wrapper index from 0 to 25; a new wrapper needs a larger
		 * array and an unused index.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(26);

		final Object value;

		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet only fills an empty slot. When two threads link at once, both get back
		 * whichever entry landed first, and the losing thread's result is discarded.
		 */
		static CallSiteLinkage store(int cacheIndex, Object value, LinkageError linkageError) {
			CallSiteLinkage.cells.compareAndSet(cacheIndex, null, new CallSiteLinkage(value, linkageError));
			return CallSiteLinkage.cells.get(cacheIndex);
		}

		/**
		 * Throws the cached error on every call, so a failed link never retries.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * args[2] is the requested MethodType. The result must be a CallSite whose target has
		 * exactly that type, otherwise linking fails. An Error passes through as is, and any other
		 * throwable is wrapped in BootstrapMethodError.
		 */
		static Object makeCallSite(MethodHandle bootstrapMethod, Object... args) {
			try {
				Object result = bootstrapMethod.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}

				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object makeConstant(MethodHandle bootstrapMethod, Object... args) {
			try {
				if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as is. Otherwise the error type follows the exception:
		 * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and
		 * IncompatibleClassChangeError for anything else. For example, a NoSuchMethodException
		 * with no cause becomes a NoSuchMethodError whose cause is that exception.
		 */
		static LinkageError toError(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(ex.getMessage());
			}
			linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return linkageError;
		}

		/**
		 * The cast to T is erased, so checked exceptions escape without wrapping. The
		 * RuntimeException return type only lets callers write throw rethrow(t); the method never
		 * returns.
		 */
		static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
			throw (T) exception;
		}
	}
}
