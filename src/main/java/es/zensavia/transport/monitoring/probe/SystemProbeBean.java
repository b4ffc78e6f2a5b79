/*
 * Reports host state as text for monitoring: free disk and physical-memory percentages, hardware
 * address bytes, a token check result and operating-system details. The public getters gather raw
 * values and pass them to private static helpers. Each helper links a call site once through the
 * bootstrap method vm, keeps it in the shared Linkage cell array and then invokes its target with
 * exact types. Literal text comes from SystemProbeBeanStrings.decode. A link failure is stored
 * once per cell and rethrown on every later call, so a site that failed to link stays failed while
 * the class is loaded.
 */
package es.zensavia.transport.monitoring.probe;

import com.sun.management.OperatingSystemMXBean;

import es.zensavia.transport.a.Pkcs11Token;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemProbeBean {

	/**
	 * Entries are logged under the Main class's logger name, not under this class's name.
	 */
	private static final Logger log = LoggerFactory
			.getLogger(es.zensavia.transport.monitoring.Main.class);

	/* Disk Info */
	public String getDiskInfo() {
		int measuredDiskPercentage;
		// This text is returned unchanged when no base directory is set.
		String returnDisk = SystemProbeBeanStrings.decode("");
		File applicationBaseDiskUnit;
		long totalSpace;
		long freeSpace;
		float diskProvider;

		// The probe only runs when Main.home holds a File; a null home skips every call site
		// below.
		if ((applicationBaseDiskUnit = es.zensavia.transport.monitoring.Main.home) != null) {
			totalSpace = totalSpace(applicationBaseDiskUnit);
			freeSpace = freeSpace(applicationBaseDiskUnit);
			// The float literal makes the whole expression float, so 100 * freeSpace cannot
			// overflow a long. For example, 25 free of 100 total gives 25.0F.
			diskProvider = 100.0F * freeSpace / totalSpace;
			// Cell 3 turns the float into an int, and cell 2 turns that int into the returned
			// text.
			measuredDiskPercentage = diskPercent(diskProvider);
			returnDisk = formatDiskPercent(measuredDiskPercentage);
		}
		return returnDisk;
	}

	/* Memory Info */
	public String getFreeMemory() {
		int freePercent;
		// Both casts to com.sun.management.OperatingSystemMXBean are needed to reach
		// getTotalPhysicalMemorySize and getFreePhysicalMemorySize, which the plain
		// java.lang.management interface returned by the helpers lacks.
		long physicalMemory = ((OperatingSystemMXBean) totalMemoryBean())
				.getTotalPhysicalMemorySize();
		long freeMemory = ((OperatingSystemMXBean) freeMemoryBean())
				.getFreePhysicalMemorySize();

		// Multiplying by 100.0F first keeps the sum in float. For example, 2 GiB free of 8 GiB
		// gives 25.0F before cell 7 turns it into an int.
		freePercent = memoryPercent(100.0F * freeMemory / physicalMemory);

		return formatMemoryPercent(freePercent);
	}

	/* Get MAC */
	public String getMac() {
		StringBuilder builder;
		byte firstMac;

		try {
			builder = new StringBuilder();
			Enumeration<NetworkInterface> networkInterfaceList;
			{
				// A null enumeration leaves the builder empty, so the method returns the empty
				// builder's text.
				if ((networkInterfaceList = networkInterfaces()) != null)
					while (networkInterfaceList.hasMoreElements()) {
						NetworkInterface networkInterface = networkInterfaceList
								.nextElement();
						Enumeration<InetAddress> addressEnumeration = inetAddresses(networkInterface);

						while (addressEnumeration.hasMoreElements()) {
							InetAddress addressElement = addressEnumeration
									.nextElement();
							// An address is skipped when the loopback site returns true or the
							// acceptance site returns false. Only addresses that pass both checks
							// lead to the interface's bytes being appended.
							if (isLoopback(addressElement)
									|| !acceptsAddress(addressElement)) {
								continue;
							}

							// The bytes are fetched and appended once for each address that
							// passes, not once per interface.
							byte[] mac = hardwareAddress(networkInterface);
							// an interface without a hardware address (a tunnel, say) gives none
							if (mac == null) {
								continue;
							}
							for (int i = 0; i < mac.length; i++) {
								{
									firstMac = mac[i];
								}
								// Each byte is boxed through cell 16, formatted through cell 15
								// with decoded pattern text, and appended to the builder through
								// cell 14.
								appendText(
										builder,
										format(SystemProbeBeanStrings.decode(""),
												new Object[] { boxByte(firstMac) }));
							}
						}
					}
			}
			// Cell 17 produces the result from the builder that holds every appended piece.
			return builderToString(builder);
		} catch (SocketException exception) {
			String errorText = SystemProbeBeanStrings.decode("");
			log.error(errorText, exception);
			throw new IllegalStateException(errorText);
		}
	}

	/* Get Token State */
	public String getTokenState() {
		Pkcs11Token tokenServiceInstance = (Pkcs11Token.getInstance());
		// The boolean from checkKey is passed unchanged to cell 18, which gives the returned text.
		boolean isTokenExpired = tokenServiceInstance.checkKey();
		return tokenStateText(isTokenExpired);
	}

	/* Get OS Info */
	public String getOSInfo() {

		String osInfoPattern;
		String name;
		String version;
		String arch;

		{
			osInfoPattern = SystemProbeBeanStrings.decode("");
		}

		{
			// Each of the three decoded texts is handed to its own Object-to-String site (cells
			// 19, 20 and 21), and the results fill the argument array for formatOs.
			name = osName(SystemProbeBeanStrings.decode(""));
		}

		{
			version = osVersion(SystemProbeBeanStrings.decode(""));
		}

		{
			arch = osArch(SystemProbeBeanStrings.decode(""));
		}

		// Cell 22 applies the decoded pattern to the name, version and arch values in that order.
		return formatOs(osInfoPattern, new Object[] { name, version, arch });
	}

	/*
	 * Bootstrap for the call sites below: decodes the class, member name and
	 * descriptor from the encoded text and links a single attempt.
	 */
	private static Object vm(MethodHandles.Lookup lookup, String key, MethodType type,
			String _text) {
		int flag = 0;
		Object boot = null;
		int attempt = 0;
		Exception last = null;

		// The loop body runs only once. attempt is set to 2 before anything can throw, so the
		// continue after a caught exception finds the condition false and falls through to the
		// BootstrapMethodError. The caught exception is not attached to that error.
		while (attempt == 0) {
			MethodHandle ret;
			try {
				char[] text;
				int[] keyWords;
				Class<?> cls;
				int h0 = 0;
				int h1 = 0;
				int h2 = 0;
				int h3 = 0;
				attempt = 2;
				keyWords = new int[4];
				text = key.toCharArray();
				// The first eight chars of key are packed in pairs into four ints, the higher char
				// in the upper 16 bits. A key shorter than eight chars throws here and ends in the
				// BootstrapMethodError.
				keyWords[0] = text[1] << 16 | text[0];
				keyWords[1] = text[3] << 16 | text[2];
				keyWords[2] = text[5] << 16 | text[4];
				keyWords[3] = text[7] << 16 | text[6];

				text = _text.toCharArray();
				for (int index = 0, length = text.length; index < length; ++index) {
					// Every eighth char, the four accumulators advance through 48 mixing rounds.
					// They carry over from block to block, so each char's mask depends on its
					// position in the whole text, not just in its block.
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; ++round) {
							h1 += h0 + (h0 << 6 ^ h0 >> 8) + (keyWords[round % 4] + round);
							h0 += h1 + (h1 << 6 ^ h1 >> 8) + (keyWords[round % 4] + round);
							h3 += h2 + (h2 << 6 ^ h2 >> 8) + (keyWords[round % 4] + round);
							h2 += h3 + (h3 << 6 ^ h3 >> 8) + (keyWords[round % 4] + round);
						}
					}
					// Positions 0 and 4 of each block use the upper half of h0, positions 2 and 6
					// the upper half of h2, and positions 1, 3, 5 and 7 use the low bits of h1 or
					// h3. The char cast keeps 16 bits. Applying the XOR a second time restores the
					// input.
					switch (index % 8) {
					case 0:
						text[index] = (char) (text[index] ^ h0 >> 16);
						break;
					case 1:
						text[index] = (char) (text[index] ^ h1);
						break;
					case 2:
						text[index] = (char) (text[index] ^ h2 >> 16);
						break;
					case 3:
						text[index] = (char) (text[index] ^ h3);
						break;
					case 4:
						text[index] = (char) (text[index] ^ h0 >> 16);
						break;
					case 5:
						text[index] = (char) (text[index] ^ h1);
						break;
					case 6:
						text[index] = (char) (text[index] ^ h2 >> 16);
						break;
					case 7:
						text[index] = (char) (text[index] ^ h3);
						break;
					default:
						break;
					}
				}

				// In the decoded layout, char 0 is a kind tag, char 1 is the class name's length
				// and the name starts at char 2. For example, if char 1 is 5, the name is chars 2
				// to 6, char 7 holds the member name's length, the member name starts at char 8
				// and the descriptor runs from there to the end.
				cls = Class.forName(new String(text, 2, (int) text[1]));
				// A tag equal to the literal selects a static lookup. Every other tag value
				// selects a virtual lookup, which adds the receiver as the first parameter.
				switch ((int) text[0]) {
				case '\270':
					ret = lookup.findStatic(cls, new String(text,
							(int) text[1] + 3, (int) text[(int) text[1] + 2]),
							MethodType.fromMethodDescriptorString(
									new String(text, (int) text[1]
											+ (int) text[(int) text[1] + 2]
											+ 3, text.length - ((int) text[1]
											+ (int) text[(int) text[1] + 2] + 3)),
									SystemProbeBean.class.getClassLoader()));
					break;
				default:
					ret = lookup.findVirtual(cls, new String(text,
							(int) text[1] + 3, (int) text[(int) text[1] + 2]),
							MethodType.fromMethodDescriptorString(
									new String(text, (int) text[1]
											+ (int) text[(int) text[1] + 2]
											+ 3, text.length - ((int) text[1]
											+ (int) text[(int) text[1] + 2] + 3)),
									SystemProbeBean.class.getClassLoader()));
					break;
				}
				// asType adapts the found handle to the site's declared type, for example casting
				// an Object argument to the receiver class. Without this, the type check in
				// Linkage.site and the invokeExact calls would fail.
				ret = ret.asType(type);
			} catch (Exception exception) {
				last = exception;
				continue;
			}
			return new ConstantCallSite(ret);
		}
		throw new BootstrapMethodError();
	}

	/**
	 * Links cell 0 as an (Object)long site on first use. Any LinkageError from linking is stored
	 * in the cell so that later calls rethrow it instead of retrying. The (long) cast on the
	 * result makes the invokeExact call type match the site's type exactly.
	 */
	private static long totalSpace(Object argument) {
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToLongType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(0, null, error);
			}
		}
		try {
			// Linkage.pass rethrows whatever the target throws without wrapping it, checked
			// exceptions included.
			return (long) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 1 holds a method handle, not a call site. It is a static method of this class with the
	 * bootstrapType shape, which vm's parameters also have. Reflective failures are mapped to
	 * LinkageError through Linkage.failure. A stored failure is thrown here and then kept in the
	 * calling site's own cell as well.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(1,
						MethodHandles.lookup().findStatic(
								SystemProbeBean.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException reflectiveError) {
				linkage = Linkage.keep(1, null, Linkage.failure(reflectiveError));
			} catch (LinkageError error) {
				linkage = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}

	/**
	 * The four parameters match the arguments each site passes in order: lookup, name, call type
	 * and encoded text.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType objectToLongType() {
		Class<?>[] parameters = new Class<?>[] { Object.class };
		return MethodType.methodType(Long.TYPE, parameters);
	}

	/**
	 * Cell 2, an (int)String site, formats the disk percentage.
	 */
	private static String formatDiskPercent(int argument) {
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", intToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType intToStringType() {
		Class<?>[] parameters = new Class<?>[] { Integer.TYPE };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 3, a (float)int site, receives the raw disk ratio.
	 */
	private static int diskPercent(float argument) {
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", floatToIntType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(3, null, error);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType floatToIntType() {
		Class<?>[] parameters = new Class<?>[] { Float.TYPE };
		return MethodType.methodType(Integer.TYPE, parameters);
	}

	/**
	 * Cell 4 has the same (Object)long shape as cell 0. getDiskInfo uses it as the numerator of
	 * the ratio.
	 */
	private static long freeSpace(Object argument) {
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToLongType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(4, null, error);
			}
		}
		try {
			return (long) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 5 is a no-argument site returning java.lang.management.OperatingSystemMXBean. Its
	 * result is cast to the com.sun subtype by getFreeMemory.
	 */
	private static java.lang.management.OperatingSystemMXBean totalMemoryBean() {
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						noArgOperatingSystemBeanType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(5, null, error);
			}
		}
		try {
			return (java.lang.management.OperatingSystemMXBean) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType noArgOperatingSystemBeanType() {
		Class<?>[] parameters = new Class<?>[] {};
		return MethodType.methodType(java.lang.management.OperatingSystemMXBean.class, parameters);
	}

	/**
	 * Cell 6, an (int)String site, formats the memory percentage.
	 */
	private static String formatMemoryPercent(int argument) {
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", intToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 7, a (float)int site, receives the raw memory ratio.
	 */
	private static int memoryPercent(float argument) {
		Linkage linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", floatToIntType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(7, null, error);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 8 has the same no-argument type as cell 5 but its own link. getFreeMemory reads the
	 * free size from it.
	 */
	private static java.lang.management.OperatingSystemMXBean freeMemoryBean() {
		Linkage linkage = Linkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						noArgOperatingSystemBeanType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(8, null, error);
			}
		}
		try {
			return (java.lang.management.OperatingSystemMXBean) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 9 is a no-argument Enumeration site. Its checked SocketException reaches getMac through
	 * Linkage.pass, which is why this method declares it.
	 */
	private static Enumeration networkInterfaces() throws SocketException {
		Linkage linkage = Linkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						noArgEnumerationType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(9, null, error);
			}
		}
		try {
			return (Enumeration) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType noArgEnumerationType() {
		Class<?>[] parameters = new Class<?>[] {};
		return MethodType.methodType(Enumeration.class, parameters);
	}

	/**
	 * Cell 10 receives a NetworkInterface as an Object and returns the enumeration of addresses
	 * that getMac walks.
	 */
	private static Enumeration inetAddresses(Object argument) {
		Linkage linkage = Linkage.cells.get(10);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToEnumerationType(),
						""), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(10, null, error);
			}
		}
		try {
			return (Enumeration) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType objectToEnumerationType() {
		Class<?>[] parameters = new Class<?>[] { Object.class };
		return MethodType.methodType(Enumeration.class, parameters);
	}

	/**
	 * Cell 11 is an (Object)boolean site. A true result skips the address.
	 */
	private static boolean isLoopback(Object argument) {
		Linkage linkage = Linkage.cells.get(11);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(11, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType objectToBooleanType() {
		Class<?>[] parameters = new Class<?>[] { Object.class };
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	/**
	 * Cell 12 has the same (Object)boolean shape as cell 11. A false result skips the address.
	 */
	private static boolean acceptsAddress(Object argument) {
		Linkage linkage = Linkage.cells.get(12);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToBooleanType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(12, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 13 returns a byte array that may be null. getMac skips the interface in that case, and
	 * a SocketException passes through to getMac.
	 */
	private static byte[] hardwareAddress(Object argument) throws SocketException {
		Linkage linkage = Linkage.cells.get(13);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToByteArrayType(),
						""), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(13, null, error);
			}
		}
		try {
			return (byte[]) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType objectToByteArrayType() {
		Class<?>[] parameters = new Class<?>[] { Object.class };
		return MethodType.methodType(byte[].class, parameters);
	}

	/**
	 * Cell 14 receives the builder and the formatted text, both as Object, and returns a
	 * StringBuilder that getMac discards.
	 */
	private static StringBuilder appendText(Object first, Object second) {
		Linkage linkage = Linkage.cells.get(14);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						twoObjectsToStringBuilderType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(14, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType twoObjectsToStringBuilderType() {
		Class<?>[] parameters = new Class<?>[] { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Cell 15 applies decoded pattern text to a one-element argument array holding a boxed byte.
	 */
	private static String format(Object first, Object[] second) {
		Linkage linkage = Linkage.cells.get(15);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						objectAndArrayToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType objectAndArrayToStringType() {
		Class<?>[] parameters = new Class<?>[] { Object.class, Object[].class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 16 boxes a primitive byte so it can go into the Object array given to format.
	 */
	private static Byte boxByte(byte argument) {
		Linkage linkage = Linkage.cells.get(16);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", byteToByteType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(16, null, error);
			}
		}
		try {
			return (Byte) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType byteToByteType() {
		Class<?>[] parameters = new Class<?>[] { Byte.TYPE };
		return MethodType.methodType(Byte.class, parameters);
	}

	/**
	 * Cell 17 turns the builder into getMac's result.
	 */
	private static String builderToString(Object argument) {
		Linkage linkage = Linkage.cells.get(17);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType objectToStringType() {
		Class<?>[] parameters = new Class<?>[] { Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 18 maps the token check's boolean to text.
	 */
	private static String tokenStateText(boolean argument) {
		Linkage linkage = Linkage.cells.get(18);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", booleanToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType booleanToStringType() {
		Class<?>[] parameters = new Class<?>[] { Boolean.TYPE };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cells 19, 20 and 21 share the (Object)String type but are linked separately, each with its
	 * own encoded text.
	 */
	private static String osName(Object argument) {
		Linkage linkage = Linkage.cells.get(19);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(19, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static String osVersion(Object argument) {
		Linkage linkage = Linkage.cells.get(20);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static String osArch(Object argument) {
		Linkage linkage = Linkage.cells.get(21);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", objectToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(argument);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 22 has the same shape as cell 15 and formats the OS pattern with three values.
	 */
	private static String formatOs(Object first, Object[] second) {
		Linkage linkage = Linkage.cells.get(22);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						objectAndArrayToStringType(), ""),
						null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/* Lazily linked call sites, one cell per site; a link failure is kept and rethrown. */
	private static final class Linkage {
		/**
		 * One cell per site index. Indices 0 to 22 are all in use, so adding a site means growing
		 * this array.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(
				23);
		/**
		 * Holds a CallSite for most cells, but the MethodHandle for the bootstrap in cell 1.
		 */
		final Object value;
		/**
		 * When this is non-null, value is null and get throws this error.
		 */
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets the first writer win. A thread that loses a race gets the stored
		 * entry back, so all callers share one linkage or one failure per index.
		 */
		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * args[2] must be the MethodType. The returned site is rejected unless its target has
		 * exactly that type. Errors pass through as they are, and any other throwable is wrapped
		 * in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters and a Lookup first. Its result is
		 * passed through an identity handle for the class in args[2], which casts it to that type.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(
						bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as it is. Otherwise,
		 * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
		 * matching Error types, and any other exception maps to IncompatibleClassChangeError. The
		 * cause is the original cause, or the exception itself when there is none.
		 */
		static LinkageError failure(ReflectiveOperationException reflectiveError) {
			if (reflectiveError.getCause() instanceof LinkageError) {
				return (LinkageError) reflectiveError.getCause();
			}
			LinkageError propagated = new IncompatibleClassChangeError(
					reflectiveError.getMessage());
			if (reflectiveError instanceof IllegalAccessException) {
				propagated = new IllegalAccessError(
						reflectiveError.getMessage());
			}
			if (reflectiveError instanceof NoSuchMethodException) {
				propagated = new NoSuchMethodError(
						reflectiveError.getMessage());
			}
			if (reflectiveError instanceof NoSuchFieldException) {
				propagated = new NoSuchFieldError(
						reflectiveError.getMessage());
			}
			propagated.initCause(reflectiveError.getCause() == null ? reflectiveError
					: reflectiveError.getCause());
			return propagated;
		}

		/**
		 * The unchecked cast to T is erased, so any throwable, checked or not, is thrown as it is.
		 * The RuntimeException return type only lets callers write throw; the method never
		 * returns.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable)
				throws T {
			throw (T) throwable;
		}
	}

}
