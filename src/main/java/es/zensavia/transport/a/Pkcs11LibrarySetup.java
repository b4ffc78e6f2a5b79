/*
 * Copies resources from the class path into folders on disk and registers the output folder with
 * the running JVM. The constructor picks file and folder names by operating system and collects
 * them in dirs. install needs a(File) to have set target first. It copies every resource it finds
 * into each dirNames folder under target, may add a link beside a copied file on Linux, and passes
 * the output folder to helper and to a ClassLoader field. It may also write a text file built from
 * jarPath and enabled. Most library calls go through private siteN wrappers, which link lazily
 * through xK and cache each link in a Linkage slot.
 */
package es.zensavia.transport.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use one instance per target: construct it, call a(File), then install, and only after that
 * getLibraryDir. The static a, enabled and addToPath are shared by every instance.
 */
public class Pkcs11LibrarySetup {
	private static final Logger LOG = LoggerFactory.getLogger(Pkcs11LibrarySetup.class);
	/**
	 * Library file name used on Windows, both in the copy list and for jarPath in the write
	 * branch; set once when the class loads.
	 */
	private static String winName = d$e.m("");
	/**
	 * Public and static, so all instances and outside code share one value; each constructor run
	 * on Windows overwrites it, and every constructor run adds it to dirs.
	 */
	public static String a = d$e.m("");
	/**
	 * File names copied by install, in insertion order; the constructor adds either two or four
	 * entries, and install skips an entry for a folder when no matching resource exists.
	 */
	private final List dirs = new ArrayList();
	/**
	 * Result of site0, fixed at construction; install tests it through site39, site41 and site42
	 * to decide whether the text file is written.
	 */
	private final String marker;
	/**
	 * Folder names created under the install destination; each folder gets a copy of every dirs
	 * entry, so two folders and four names mean up to eight copies.
	 */
	private String[] dirNames = {
		e$d.o(""), e$d.o("")
	};
	/**
	 * Set by install from the platform folder; getLibraryDir depends on it, so it is only usable
	 * after install.
	 */
	private String outDir;
	/**
	 * Set in the constructor only on Windows or Linux, and only when b.b is false or the system is
	 * not Windows.
	 */
	private String libFile;
	/**
	 * Joined to outDir in install and passed on to helper; set only on Windows or Linux.
	 */
	private String baseDir;
	/**
	 * Passed through site49 as the second format argument of the written content.
	 */
	private static boolean enabled = true;
	/**
	 * Root for all install output; null until a(File) is called, and install refuses to run while
	 * it is null.
	 */
	private File target = null;
	/**
	 * install may reassign this on several paths, so a value from a(String) survives unchanged
	 * only when b.b is true on Windows and the write branch is skipped.
	 */
	private String jarPath;
	/**
	 * Never reassigned in this class, so install always calls appendToLoaderField.
	 */
	private static boolean addToPath = true;
	private final boolean isLinux;
	private final boolean isWindows;
	/**
	 * Result of site2, logged and used by install to choose the platform folder name; a null value
	 * is handled there by taking the second name.
	 */
	private final String platform;
	/**
	 * Obtained from site1 in the constructor; install hands it to site34 together with the path of
	 * outDir joined with baseDir.
	 */
	private b helper;

	/**
	 * Runs site0, site1 and site2 first, so a linkage failure in any of them surfaces as an error
	 * from this constructor before any field set later is assigned.
	 */
	public Pkcs11LibrarySetup() {
		this.marker = site0(e$d.o(""), e$d.o(""));
		this.helper = site1();
		this.platform = site2(e$d.o(""));
		LOG.debug(e$d.o(""), this.platform);
		LOG.debug(e$d.o(""), SystemUtils.OS_NAME);
		LOG.debug(e$d.o(""), site3(SystemUtils.IS_OS_WINDOWS));
		LOG.debug(e$d.o(""), site4(SystemUtils.IS_OS_LINUX));
		this.isLinux = SystemUtils.IS_OS_LINUX;
		this.isWindows = SystemUtils.IS_OS_WINDOWS;
		boolean flagA = b.a;
		// The library file and the second name are added unless b.b is true on Windows; in that
		// case dirs holds only baseDir and a.
		if (!b.b || !SystemUtils.IS_OS_WINDOWS) {
			if (this.isWindows) {
				this.libFile = winName;
			}

			if (this.isLinux) {
				this.libFile = e$d.o("");
			}

			// On a system that is neither Windows nor Linux, libFile is still null at this point,
			// and that null is what gets added.
			this.addDir(this.libFile);
			this.addDir(e$d.o(""));
		}

		boolean flagC = b.c;
		if (this.isWindows) {
			this.baseDir = e$d.o("");
			// Resets the shared static a to its default Windows value before the check below may
			// replace it.
			a = e$d.o("");
			boolean matched = false;
			// a takes the alternative value only when site5 holds for the two values and site7
			// returns a non-null result; site7 is not called when site5 is false.
			if (site5(site6(e$d.o("")), e$d.o(""))) {
				matched = site7(e$d.o("")) != null;
			}

			if (matched) {
				a = e$d.o("");
			}
		}

		if (this.isLinux) {
			this.baseDir = e$d.o("");
		}

		// Both are added on every system; off Windows and Linux baseDir is null, while a keeps
		// whatever value it already had.
		this.addDir(this.baseDir);
		this.addDir(a);
	}

	/**
	 * Copies, links and registers in a single pass. Reflective and I/O failures are logged and
	 * rethrown as IllegalStateException, while runtime exceptions pass through unchanged. Calling
	 * it twice repeats the copies over the earlier files.
	 */
	public final void install() {
		if (this.target == null) {
			throw new IllegalStateException(e$d.o(""));
		}
		try {
			// dest is the root for every folder and file created below.
			File dest = new File(this.target, e$d.o(""));
			// The boolean result of site8 is ignored, so install continues whatever it returns.
			site8(dest);
			for (String dirName : this.dirNames) {
				// site10 maps the folder File to the File actually used; site11 runs on it only
				// when site9 returns false.
				File dirFile = site10(new File(dest, dirName));
				if (!site9(dirFile)) {
					site11(dirFile);
				}

				// dirs is a raw List, so this cast only shapes the loop variable; each entry is
				// read as a String when the loop reaches it.
				for (String fileName : (List<String>) this.dirs) {
					// The resource name is an e$d.o prefix, then dirName, then an e$d.o separator,
					// then fileName, joined in that order through three builder steps and turned
					// into a String by site12.
					String jarRes = site12(site13(site14(site15(new StringBuilder(e$d.o("")), dirName), e$d.o("")), fileName));
					URL url;
					// site16 receives this class and the resource name; a null URL means the
					// resource is absent for that folder, so only a debug line is logged and the
					// next name is tried.
					if ((url = site16(Pkcs11LibrarySetup.class, jarRes)) == null) {
						LOG.debug(e$d.o(""), jarRes);
						continue;
					}

					File out = new File(dirFile, fileName);
					LOG.debug(e$d.o(""), fileName, dirFile);
					// Commons IO writes the URL content to out, creating missing parent folders
					// and overwriting any existing file.
					FileUtils.copyURLToFile(url, out);
					// The link step runs only on Linux, and only when site17 holds for the copied
					// file and site18 holds for its name.
					if (this.isLinux && site17(out) && site18(fileName, e$d.o(""))) {
						Path filePath = site19(out);
						// The link name is the part of fileName before the first occurrence of the
						// separator, or the whole of fileName when the separator is absent,
						// followed by an e$d.o suffix; for a separator '-', base-1 gives the stem
						// base.
						String symName = site20(site21(site22(new StringBuilder(), StringUtils.substringBefore(fileName, e$d.o(""))), e$d.o("")));
						Path linkPath = site23(new File(dirFile, symName));
						LOG.debug(site24(site25(new StringBuilder(e$d.o("")), linkPath)));
						// site26 runs on the link path first; then site27 gets the link path, the
						// copied file's path and an empty attribute array. The results of both
						// calls are ignored.
						site26(linkPath);
						site27(linkPath, filePath, new FileAttribute[0]);
					}
				}
			}

			LOG.debug(e$d.o(""), this.platform);
			String suffix;
			// A null platform takes the else branch, so the second name is also the fallback;
			// site28 is only called on a non-null platform.
			if (this.platform != null && !site28(this.platform, e$d.o(""))) {
				suffix = e$d.o("");
			} else {
				suffix = e$d.o("");
			}

			// On Linux an e$d.o tail is appended to whichever name was chosen.
			if (SystemUtils.IS_OS_LINUX) {
				suffix = site29(site30(site31(new StringBuilder(), suffix), e$d.o("")));
			}

			// dll is the platform folder under dest; outDir is its string form from site32, and
			// later steps and getLibraryDir use that string.
			File dll = new File(dest, suffix);
			this.outDir = site32(dll);
			LOG.debug(e$d.o(""), this.outDir);
			// Same condition as in the constructor, so on Windows or Linux libFile has been set by
			// the time this runs.
			if (!b.b || !SystemUtils.IS_OS_WINDOWS) {
				this.jarPath = site33(new File(this.outDir, this.libFile));
			}

			boolean flagC = b.c;
			// bdir joins outDir with baseDir and is turned into a string by site35 before site34
			// receives it with helper.
			File bdir = new File(this.outDir, this.baseDir);
			site34(this.helper, site35(bdir));
			// appendToLoaderField leaves the field untouched when outDir is already listed, so
			// repeated installs with the same outDir add nothing further.
			if (addToPath) {
				appendToLoaderField(this.outDir);
			}

			// tmpFile, the target of the write branch, is mapped from a File under dest by site36.
			File tmpFile = site36(new File(dest, e$d.o("")));
			LOG.debug(site37(site38(new StringBuilder(e$d.o("")), this.marker)));
			// Writing is skipped only when site39 fails for the marker and either site40 holds for
			// tmpFile or site41 fails for the marker; then site42 only decides whether a debug
			// line is logged. A true site39 always leads to the write.
			if (!site39(e$d.o(""), this.marker) && (site40(tmpFile) || !site41(e$d.o(""), this.marker))) {
				if (site42(e$d.o(""), this.marker)) {
					LOG.debug(e$d.o(""));
				}
			} else {
				String format = e$d.o("");
				// With b.b false, jarPath is replaced on Windows or Linux by a path inside dll;
				// otherwise it keeps the value from the copy step or from a(String).
				if (!b.b) {
					if (SystemUtils.IS_OS_WINDOWS) {
						this.jarPath = site43(new File(dll, winName));
					} else if (SystemUtils.IS_OS_LINUX) {
						this.jarPath = site44(new File(dll, e$d.o("")));
					}
				}

				// Backslashes become forward slashes, so a Windows path such as C:\x\y is written
				// as C:/x/y.
				this.jarPath = StringUtils.replaceChars(this.jarPath, '\\', '/');
				// Commons Lang encodes the runtime version as an int, for example 180 for 1.8.0
				// and 170 for 1.7.0, so only 1.8 and later get the e$d.o prefix and suffix around
				// jarPath.
				if (SystemUtils.JAVA_VERSION_INT >= 180) {
					this.jarPath = site45(site46(site47(new StringBuilder(e$d.o("")), this.jarPath), e$d.o("")));
				}

				// site48 receives the format and a two-element array: the final jarPath first,
				// then enabled as returned by site49.
				String content = site48(format, new Object[] {
					this.jarPath, site49(enabled)
				});
				LOG.debug(e$d.o(""), site50(dll));
				// FileWriter creates tmpFile, or truncates it if it already exists, before
				// anything is written.
				FileWriter fw = new FileWriter(tmpFile);
				Throwable primary = null;

				try {
					// site51 turns content into the byte array that Commons IO writes to fw using
					// the e$d.o encoding name; any other result type fails the cast.
					IOUtils.write((byte[]) site51(content, e$d.o("")), fw, e$d.o(""));
				} catch (Throwable thrown) {
					// The failure is recorded before it is rethrown, so the finally block knows
					// which close path to take.
					primary = thrown;
					throw thrown;
				} finally {
					// After a clean write, fw goes to site55 and anything it throws leaves
					// install. After a failed write, site52 gets fw, and any failure from it is
					// handed to site53 with the first failure and then dropped, so the write
					// failure is the one that propagates.
					if (primary == null) {
						site55(fw);
					} else {
						try {
							site52(fw);
						} catch (Throwable closeError) {
							site53(primary, closeError);
						}
					}

				}
			}
		} catch (ReflectiveOperationException | IOException ex) {
			// The original exception is both logged and kept as the cause of the
			// IllegalStateException.
			LOG.error(e$d.o(""), ex);
			throw new IllegalStateException(ex);
		}
	}

	// Appends the given entry to a static String[] field of ClassLoader unless it is already present.
	private static void appendToLoaderField(String s) throws ReflectiveOperationException {
		Field field;
		// The field is found on ClassLoader through site57 with an e$d.o name and passed to site56
		// with true before it is read.
		site56((field = site57(ClassLoader.class, e$d.o(""))), true);
		// A null receiver reads a static value; the cast requires the field to hold a String[],
		// and a null value would fail in the loop below.
		String[] paths = (String[]) site58(field, null);

		// Each entry is tested with site59; a match returns at once and leaves the array as it
		// was, so a repeated call with the same entry changes nothing.
		for (String existing : paths) {
			if (site59(existing, s)) {
				return;
			}
		}

		// site60 gets the current array and its length plus one, for example 3 and 4; s goes into
		// the last slot of the result, which site61 then stores back into the static field.
		String[] newPaths = (String[]) site60(paths, paths.length + 1);
		newPaths[newPaths.length - 1] = s;
		site61(field, null, newPaths);
	}

	/**
	 * No check for null or duplicates; entries keep the order they were added in, which is also
	 * the copy order in install.
	 */
	private void addDir(String file) {
		this.dirs.add(file);
	}

	/**
	 * Must be called before install, and before getConfigFile if that result should sit under a
	 * real root.
	 */
	public final void a(File target) {
		this.target = target;
	}

	public final void a(String jarPath) {
		this.jarPath = jarPath;
	}

	/**
	 * Joins target with two d$e.m names and does not touch the disk; with a null target, Java
	 * treats the first name as a relative path.
	 */
	public final File getConfigFile() {
		File dir = new File(this.target, d$e.m(""));
		dir = new File(dir, d$e.m(""));
		return dir;
	}

	/**
	 * Needs install to have run: before that outDir is null and new File(String) throws
	 * NullPointerException.
	 */
	public final File getLibraryDir() {
		return new File(this.outDir);
	}

	// Bootstrap for the call sites: decodes owner, method name and descriptor from the data using a key taken from the name.
	private static Object xK(Object lookup, Object name, Object type, Object data) {
		MethodHandle handle;
		try {
			// Four 32-bit keystream states all start at zero, so the same name and data always
			// produce the same output.
			int stateA = 0;
			int stateB = 0;
			int stateC = 0;
			int stateD = 0;
			int[] key = new int[4];
			char[] keyChars;
			// The name may arrive as a char[] or as a String; when the cast fails, toCharArray is
			// used instead.
			try {
				keyChars = (char[]) name;
			} catch (Exception ex) {
				keyChars = ((String) name).toCharArray();
			}

			// Each key word packs two name chars, the odd-index char in the high 16 bits and the
			// even-index char in the low 16 bits, so 0x0041 at index 0 and 0x0042 at index 1 give
			// 0x00420041. A name shorter than eight chars throws here.
			key[0] = keyChars[1] << 16 | keyChars[0];
			key[1] = keyChars[3] << 16 | keyChars[2];
			key[2] = keyChars[5] << 16 | keyChars[4];
			key[3] = keyChars[7] << 16 | keyChars[6];
			char[] chars;
			// A char[] argument is decoded in place, which changes the caller's array; a String is
			// decoded in its own copy.
			try {
				chars = (char[]) data;
			} catch (Exception ex) {
				chars = ((String) data).toCharArray();
			}

			int len = chars.length;
			for (int pos = 0; pos < len; ++pos) {
				// The states are remixed before positions 0, 8, 16 and so on, so each block of
				// eight chars uses fresh keystream.
				if (pos % 8 == 0) {
					// Each remix runs 48 rounds; round r adds key[r % 4] + r, so the four key
					// words are cycled twelve times.
					for (int round = 0; round <= 47; ++round) {
						// A and B feed each other, and so do C and D; int overflow wraps silently,
						// as Java defines for int arithmetic.
						stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
						stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
						stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
						stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
					}
				}

				// The char cast keeps only the low 16 bits. So slots 0, 2, 4 and 6 use bits 16 to
				// 31 of A or C, slots 1, 3, 5 and 7 use bits 0 to 15 of B or D, and slots 4 to 7
				// reuse the states of slots 0 to 3.
				switch (pos % 8) {
					case 0:
						chars[pos] = (char) (stateA >> 16 ^ chars[pos]);
						break;
					case 1:
						chars[pos] = (char) (stateB ^ chars[pos]);
						break;
					case 2:
						chars[pos] = (char) (stateC >> 16 ^ chars[pos]);
						break;
					case 3:
						chars[pos] = (char) (stateD ^ chars[pos]);
						break;
					case 4:
						chars[pos] = (char) (stateA >> 16 ^ chars[pos]);
						break;
					case 5:
						chars[pos] = (char) (stateB ^ chars[pos]);
						break;
					case 6:
						chars[pos] = (char) (stateC >> 16 ^ chars[pos]);
						break;
					case 7:
						chars[pos] = (char) (stateD ^ chars[pos]);
						break;
					// pos is never negative, so pos % 8 is always 0 to 7 and this branch is never
					// taken.
					default:
						break;
				}
			}

			// Decoded layout: chars[0] is the call kind and chars[1] the owner name length n,
			// followed by the owner name. The method name length m sits at index n + 2, then the
			// method name, and the descriptor fills the rest. With n = 4, m = 3 and 20 chars, the
			// owner is 2 to 5, m is at 6, the name is 7 to 9 and the descriptor 10 to 19.
			Class owner = Class.forName(new String(chars, 2, chars[1]));
			// Any kind other than 184 is looked up as a virtual method of owner.
			switch (chars[0]) {
				// 184 is the invokestatic opcode
				case 184:
					// Descriptor types are resolved with this class's loader, not with the loader
					// of owner.
					handle = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Pkcs11LibrarySetup.class.getClassLoader()));
					break;
				default:
					handle = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Pkcs11LibrarySetup.class.getClassLoader()));
					break;
			}
			// asType adapts the found method to the exact type the caller requested, such as
			// Object parameters, inserting casts; a type that cannot be adapted throws here.
			handle = handle.asType((MethodType) type);
		} catch (Exception ex) {
			// Every failure, including a name shorter than eight chars or a bad layout, ends as a
			// BootstrapMethodError with no cause attached.
			throw new BootstrapMethodError();
		}
		// The target of a ConstantCallSite cannot change, so a cached site keeps calling the same
		// method.
		return new ConstantCallSite(handle);
	}

	/**
	 * Pattern shared by every siteN: on first use slot 0 is filled with a call site linked for
	 * type1, and later calls reuse it. The call uses invokeExact, so the static argument types and
	 * the result cast must match type1 exactly.
	 */
	private static String site0(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(0);
		// Several threads may link at once; keep stores only the first result, and all of them
		// then use that one.
		if (linked == null) {
			try {
				// handle() supplies xK as bootstrap; Linkage.site passes the lookup, name, type
				// and data to it in that order and checks the returned target against the type.
				linked = Linkage.keep(0, Linkage.site(handle(), MethodHandles.lookup(), "", type1(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				// A failure is cached as well, so every later call on this slot throws the same
				// error without linking again.
				linked = Linkage.keep(0, (Object) null, error);
			}
		}

		try {
			// get throws the cached error when this slot failed to link.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			// pass rethrows whatever the target throws, checked exceptions included, without
			// wrapping it.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 1 holds the bootstrap handle itself, not a call site; it is looked up once as a static
	 * method of this class with type0.
	 */
	private static MethodHandle handle() {
		Linkage linked = (Linkage) Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Pkcs11LibrarySetup.class, "", type0()), (LinkageError) null);
			} catch (ReflectiveOperationException error) {
				// A reflective lookup failure is converted by Linkage.failure into the matching
				// LinkageError before it is cached.
				linked = Linkage.keep(1, (Object) null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, (Object) null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	/**
	 * Object return and four Object parameters, the same shape as xK.
	 */
	private static MethodType type0() {
		Class[] parameters = new Class[]{Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Type for slot 0: two Object arguments returning a String.
	 */
	private static MethodType type1() {
		Class[] parameters = new Class[]{Object.class, Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 2; takes no arguments and returns a b, which the constructor stores as helper.
	 */
	private static b site1() {
		Linkage linked = (Linkage) Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(handle(), MethodHandles.lookup(), "", type2(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, (Object) null, error);
			}
		}

		try {
			return (b) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type2() {
		Class[] parameters = new Class[0];
		return MethodType.methodType(b.class, parameters);
	}

	/**
	 * Slot 3; one Object in and a String out; the constructor keeps the result as platform.
	 */
	private static String site2(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One Object to String, the shape shared by the largest group of slots.
	 */
	private static MethodType type3() {
		Class[] parameters = new Class[]{Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 4; takes a primitive boolean and returns a Boolean for the Windows debug line.
	 */
	private static Boolean site3(boolean value) {
		Linkage linked = (Linkage) Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(handle(), MethodHandles.lookup(), "", type4(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, (Object) null, error);
			}
		}

		try {
			return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The parameter must stay primitive boolean and the result boxed Boolean for invokeExact to
	 * match.
	 */
	private static MethodType type4() {
		Class[] parameters = new Class[]{Boolean.TYPE};
		return MethodType.methodType(Boolean.class, parameters);
	}

	/**
	 * Slot 5; same type as site3 but with its own slot, used for the Linux debug line.
	 */
	private static Boolean site4(boolean value) {
		Linkage linked = (Linkage) Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(handle(), MethodHandles.lookup(), "", type4(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, (Object) null, error);
			}
		}

		try {
			return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 6; two Objects in and a primitive boolean out; it gates the Windows choice of a.
	 */
	private static boolean site5(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(handle(), MethodHandles.lookup(), "", type5(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type5() {
		Class[] parameters = new Class[]{Object.class, Object.class};
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	/**
	 * Slot 7; its String result becomes the first argument of site5.
	 */
	private static String site6(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 8; the constructor only checks whether its result is null.
	 */
	private static String site7(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 9; called on dest at the start of install, with its result ignored.
	 */
	private static boolean site8(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(handle(), MethodHandles.lookup(), "", type6(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type6() {
		Class[] parameters = new Class[]{Object.class};
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	/**
	 * Slot 10; a false result for a folder makes install call site11 on it.
	 */
	private static boolean site9(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(handle(), MethodHandles.lookup(), "", type6(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 11; maps each folder File to the one install uses.
	 */
	private static File site10(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(handle(), MethodHandles.lookup(), "", type7(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, (Object) null, error);
			}
		}

		try {
			return (File) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type7() {
		Class[] parameters = new Class[]{Object.class};
		return MethodType.methodType(File.class, parameters);
	}

	/**
	 * Slot 12; runs only for folders where site9 returned false, and its result is ignored.
	 */
	private static boolean site11(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(handle(), MethodHandles.lookup(), "", type6(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 13; turns the resource name builder into a String.
	 */
	private static String site12(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 14; appends fileName as the last part of the resource name.
	 */
	private static StringBuilder site13(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Objects to StringBuilder, the shape of every builder step; the returned builder feeds
	 * the next step.
	 */
	private static MethodType type8() {
		Class[] parameters = new Class[]{Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Slot 15; appends the separator after dirName.
	 */
	private static StringBuilder site14(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 16; appends dirName to the builder that already holds the prefix.
	 */
	private static StringBuilder site15(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 17; receives this class and the resource name, and returns a URL or null.
	 */
	private static URL site16(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(handle(), MethodHandles.lookup(), "", type9(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, (Object) null, error);
			}
		}

		try {
			return (URL) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type9() {
		Class[] parameters = new Class[]{Object.class, Object.class};
		return MethodType.methodType(URL.class, parameters);
	}

	/**
	 * Slot 18; first Linux link check, applied to the copied file.
	 */
	private static boolean site17(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(handle(), MethodHandles.lookup(), "", type6(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 19; second link check, applied to the file name and an e$d.o value.
	 */
	private static boolean site18(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(handle(), MethodHandles.lookup(), "", type5(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 20; gives the Path of the copied file, which becomes the second argument of site27.
	 */
	private static Path site19(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(handle(), MethodHandles.lookup(), "", type10(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, (Object) null, error);
			}
		}

		try {
			return (Path) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type10() {
		Class[] parameters = new Class[]{Object.class};
		return MethodType.methodType(Path.class, parameters);
	}

	/**
	 * Slot 21; turns the link name builder into a String.
	 */
	private static String site20(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 22; appends the e$d.o suffix to the link name.
	 */
	private static StringBuilder site21(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 23; starts the link name with the stem of fileName.
	 */
	private static StringBuilder site22(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(23, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 24; gives the Path of the link file, in the same folder as the copy.
	 */
	private static Path site23(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.site(handle(), MethodHandles.lookup(), "", type10(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(24, (Object) null, error);
			}
		}

		try {
			return (Path) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 25; turns the link debug message into a String.
	 */
	private static String site24(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(25, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 26; appends linkPath to the debug message.
	 */
	private static StringBuilder site25(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(26, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 27; called on linkPath before site27, with its result ignored.
	 */
	private static boolean site26(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.site(handle(), MethodHandles.lookup(), "", type6(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(27, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 28; takes the link path, the copied file's path and an attribute array, which install
	 * passes empty.
	 */
	private static Path site27(Object first, Object second, FileAttribute[] third) {
		Linkage linked = (Linkage) Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.site(handle(), MethodHandles.lookup(), "", type11(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(28, (Object) null, error);
			}
		}

		try {
			return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The third parameter is FileAttribute[] itself, not Object, so callers must pass exactly that
	 * array type.
	 */
	private static MethodType type11() {
		Class[] parameters = new Class[]{Object.class, Object.class, FileAttribute[].class};
		return MethodType.methodType(Path.class, parameters);
	}

	/**
	 * Slot 29; tested against platform to choose the folder name, and reached only when platform
	 * is non-null.
	 */
	private static boolean site28(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.site(handle(), MethodHandles.lookup(), "", type5(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(29, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 30; turns the Linux folder name builder into a String.
	 */
	private static String site29(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(30, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 31; appends the Linux tail.
	 */
	private static StringBuilder site30(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(31, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 32; starts the builder with the chosen name.
	 */
	private static StringBuilder site31(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(32, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 33; gives the outDir string for the platform folder File.
	 */
	private static String site32(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(33, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 34; gives jarPath for the library File under outDir.
	 */
	private static String site33(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(34, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 35; returns nothing and receives helper and the string for bdir.
	 */
	private static void site34(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(35);
		if (linked == null) {
			try {
				linked = Linkage.keep(35, Linkage.site(handle(), MethodHandles.lookup(), "", type12(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(35, (Object) null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type12() {
		Class[] parameters = new Class[]{Object.class, Object.class};
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Slot 36; turns bdir into the string passed to site34.
	 */
	private static String site35(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(36);
		if (linked == null) {
			try {
				linked = Linkage.keep(36, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(36, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 37; maps the File under dest to tmpFile.
	 */
	private static File site36(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(37);
		if (linked == null) {
			try {
				linked = Linkage.keep(37, Linkage.site(handle(), MethodHandles.lookup(), "", type7(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(37, (Object) null, error);
			}
		}

		try {
			return (File) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 38; turns the marker debug message into a String.
	 */
	private static String site37(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(38);
		if (linked == null) {
			try {
				linked = Linkage.keep(38, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(38, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 39; appends marker to the debug message.
	 */
	private static StringBuilder site38(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(39);
		if (linked == null) {
			try {
				linked = Linkage.keep(39, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(39, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 40; a true result for marker forces the write branch.
	 */
	private static boolean site39(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(40);
		if (linked == null) {
			try {
				linked = Linkage.keep(40, Linkage.site(handle(), MethodHandles.lookup(), "", type5(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(40, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 41; checked on tmpFile only when site39 is false, and a true result skips the write.
	 */
	private static boolean site40(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(41);
		if (linked == null) {
			try {
				linked = Linkage.keep(41, Linkage.site(handle(), MethodHandles.lookup(), "", type6(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(41, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 42; reached only when site39 and site40 are both false, and a false result skips the
	 * write.
	 */
	private static boolean site41(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(42);
		if (linked == null) {
			try {
				linked = Linkage.keep(42, Linkage.site(handle(), MethodHandles.lookup(), "", type5(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(42, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 43; only decides whether the skip branch logs a line.
	 */
	private static boolean site42(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(43);
		if (linked == null) {
			try {
				linked = Linkage.keep(43, Linkage.site(handle(), MethodHandles.lookup(), "", type5(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(43, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 44; gives jarPath on Windows when b.b is false.
	 */
	private static String site43(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(44);
		if (linked == null) {
			try {
				linked = Linkage.keep(44, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(44, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 45; gives jarPath on Linux when b.b is false.
	 */
	private static String site44(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(45);
		if (linked == null) {
			try {
				linked = Linkage.keep(45, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(45, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 46; turns the wrapped jarPath builder into a String on Java 1.8 and later.
	 */
	private static String site45(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(46);
		if (linked == null) {
			try {
				linked = Linkage.keep(46, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(46, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 47; appends the closing part after jarPath.
	 */
	private static StringBuilder site46(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(47);
		if (linked == null) {
			try {
				linked = Linkage.keep(47, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(47, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 48; appends jarPath after the opening part.
	 */
	private static StringBuilder site47(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(48);
		if (linked == null) {
			try {
				linked = Linkage.keep(48, Linkage.site(handle(), MethodHandles.lookup(), "", type8(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(48, (Object) null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 49; the format arguments arrive as one Object[], so their count is whatever the caller
	 * packs into it.
	 */
	private static String site48(Object first, Object[] second) {
		Linkage linked = (Linkage) Linkage.cells.get(49);
		if (linked == null) {
			try {
				linked = Linkage.keep(49, Linkage.site(handle(), MethodHandles.lookup(), "", type13(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(49, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type13() {
		Class[] parameters = new Class[]{Object.class, Object[].class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 50; same boolean-to-Boolean type as site3, here applied to enabled.
	 */
	private static Boolean site49(boolean value) {
		Linkage linked = (Linkage) Linkage.cells.get(50);
		if (linked == null) {
			try {
				linked = Linkage.keep(50, Linkage.site(handle(), MethodHandles.lookup(), "", type4(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(50, (Object) null, error);
			}
		}

		try {
			return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 51; gives the dll string for the debug line logged before writing.
	 */
	private static String site50(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(51);
		if (linked == null) {
			try {
				linked = Linkage.keep(51, Linkage.site(handle(), MethodHandles.lookup(), "", type3(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(51, (Object) null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 52; returns a plain Object, so install must cast the result to byte[].
	 */
	private static Object site51(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(52);
		if (linked == null) {
			try {
				linked = Linkage.keep(52, Linkage.site(handle(), MethodHandles.lookup(), "", type14(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(52, (Object) null, error);
			}
		}

		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Objects to Object, shared by site51 and site58.
	 */
	private static MethodType type14() {
		Class[] parameters = new Class[]{Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Slot 53; called on fw only after a failed write, and install catches whatever it throws.
	 */
	private static void site52(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(53);
		if (linked == null) {
			try {
				linked = Linkage.keep(53, Linkage.site(handle(), MethodHandles.lookup(), "", type15(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(53, (Object) null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One Object to void.
	 */
	private static MethodType type15() {
		Class[] parameters = new Class[]{Object.class};
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Slot 54; receives the write failure and the close failure together.
	 */
	private static void site53(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(54);
		if (linked == null) {
			try {
				linked = Linkage.keep(54, Linkage.site(handle(), MethodHandles.lookup(), "", type12(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(54, (Object) null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 55; one Object to void, like site52 and site55, but with its own slot.
	 */
	private static void site54(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(55);
		if (linked == null) {
			try {
				linked = Linkage.keep(55, Linkage.site(handle(), MethodHandles.lookup(), "", type15(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(55, (Object) null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 56; called on fw after a clean write, and anything it throws leaves install.
	 */
	private static void site55(Object value) {
		Linkage linked = (Linkage) Linkage.cells.get(56);
		if (linked == null) {
			try {
				linked = Linkage.keep(56, Linkage.site(handle(), MethodHandles.lookup(), "", type15(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(56, (Object) null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 57; the second parameter stays a primitive boolean to match type16.
	 */
	private static void site56(Object first, boolean second) {
		Linkage linked = (Linkage) Linkage.cells.get(57);
		if (linked == null) {
			try {
				linked = Linkage.keep(57, Linkage.site(handle(), MethodHandles.lookup(), "", type16(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(57, (Object) null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type16() {
		Class[] parameters = new Class[]{Object.class, Boolean.TYPE};
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Slot 58; given ClassLoader.class and an e$d.o name, it returns the Field that
	 * appendToLoaderField reads and writes.
	 */
	private static Field site57(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(58);
		if (linked == null) {
			try {
				linked = Linkage.keep(58, Linkage.site(handle(), MethodHandles.lookup(), "", type17(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(58, (Object) null, error);
			}
		}

		try {
			return (Field) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type17() {
		Class[] parameters = new Class[]{Object.class, Object.class};
		return MethodType.methodType(Field.class, parameters);
	}

	/**
	 * Slot 59; reads the field value with null as the receiver.
	 */
	private static Object site58(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(59);
		if (linked == null) {
			try {
				linked = Linkage.keep(59, Linkage.site(handle(), MethodHandles.lookup(), "", type14(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(59, (Object) null, error);
			}
		}

		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 60; the per-entry match test in appendToLoaderField.
	 */
	private static boolean site59(Object first, Object second) {
		Linkage linked = (Linkage) Linkage.cells.get(60);
		if (linked == null) {
			try {
				linked = Linkage.keep(60, Linkage.site(handle(), MethodHandles.lookup(), "", type5(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(60, (Object) null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 61; takes an Object[] and a primitive int and returns an Object that the caller casts
	 * to String[].
	 */
	private static Object site60(Object[] first, int second) {
		Linkage linked = (Linkage) Linkage.cells.get(61);
		if (linked == null) {
			try {
				linked = Linkage.keep(61, Linkage.site(handle(), MethodHandles.lookup(), "", type18(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(61, (Object) null, error);
			}
		}

		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type18() {
		Class[] parameters = new Class[]{Object[].class, Integer.TYPE};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Slot 62, the last of the 63 cells; stores the new array back into the field.
	 */
	private static void site61(Object first, Object second, Object third) {
		Linkage linked = (Linkage) Linkage.cells.get(62);
		if (linked == null) {
			try {
				linked = Linkage.keep(62, Linkage.site(handle(), MethodHandles.lookup(), "", type19(), ""), (LinkageError) null);
			} catch (LinkageError error) {
				linked = Linkage.keep(62, (Object) null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType type19() {
		Class[] parameters = new Class[]{Object.class, Object.class, Object.class};
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Holds one slot's outcome: in every shown call, either the linked value with no error or a
	 * null value with the error linking raised.
	 */
	private static final class Linkage {
		/**
		 * Sized for indices 0 to 62; slot 1 holds the bootstrap handle, and each other slot holds
		 * one call site.
		 */
		static final AtomicReferenceArray cells = new AtomicReferenceArray(63);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * The first writer wins: compareAndSet succeeds only on an empty slot, and the stored
		 * entry is read back, so a losing thread returns the winner's result rather than its own.
		 */
		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return (Linkage) cells.get(index);
		}

		/**
		 * A cached error is thrown again on every call, so a failed slot keeps failing the same
		 * way.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * args are the lookup, name, type and data, and args[2] must be the MethodType the caller
		 * will invoke with.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object systemValue = bootstrap.invokeWithArguments(args);
				// A result that is not a CallSite, or a target of another type, is rejected; these
				// two exceptions are not Errors, so the catch below wraps them in
				// BootstrapMethodError.
				if (!(systemValue instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!(((CallSite) systemValue).getTarget().type().equals(args[2]))) {
					throw new WrongMethodTypeException();
				} else {
					return systemValue;
				}
			} catch (Error rethrow) {
				// Errors, such as the BootstrapMethodError from xK, pass through unwrapped.
				throw rethrow;
			} catch (Throwable wrap) {
				throw new BootstrapMethodError(wrap);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters and a Lookup first, and converts its
		 * result to the class in args[2] through an identity handle.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (!(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
					return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
				}
				throw new BootstrapMethodError();
			} catch (Error rethrow) {
				throw rethrow;
			} catch (Throwable wrap) {
				throw new BootstrapMethodError(wrap);
			}
		}

		/**
		 * Maps a reflective failure to a LinkageError; a cause that is already a LinkageError is
		 * returned as it is.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}

			// Checks run in order and a match replaces the default, so IllegalAccessException
			// becomes IllegalAccessError and NoSuchMethodException becomes NoSuchMethodError;
			// anything else stays IncompatibleClassChangeError.
			LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				error = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(ex.getMessage());
			}
			// The cause becomes the original cause if there is one, otherwise the exception
			// itself.
			error.initCause(ex.getCause() == null ? ex : ex.getCause());
			return error;
		}

		/**
		 * T is inferred as RuntimeException at each caller, so checked exceptions are rethrown
		 * without being declared; the method always throws, and the return type only lets callers
		 * write throw.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
			throw (T) ex;
		}
	}
}
