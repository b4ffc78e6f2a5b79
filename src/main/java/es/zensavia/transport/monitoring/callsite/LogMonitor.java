/*
 * Answers monitor requests that ask for the tail of a named log file, or for the text that
 * getPassword builds. toMap reads the request arguments, checks an optional line count and filter,
 * and maps the log alias to a file through Logs.fileNames. It then reads the file's last lines,
 * joins the non-blank ones and returns the echoed request and the result in a map. Most string,
 * parsing and file steps run through private helpers, and each helper calls a method handle that
 * it links on first use. Every linked handle, or the error from linking it, is cached in one of 23
 * slots of CallLinkage.cells.
 */
package es.zensavia.transport.monitoring.callsite;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogMonitor extends MonitorBase {

	/**
	 * Static logger shared by every instance; it only receives debug messages, including each
	 * validation message just before its exception is thrown.
	 */
	private static final Logger logger = LoggerFactory.getLogger(LogMonitor.class);

	private static final String label = AppConstants.LOGS_MONITOR_NAME;

	/**
	 * Static, so the result of the most recent successful request is shared by all instances and
	 * overwritten by the next one.
	 */
	private static String lastResult = "";

	/**
	 * Computed during class initialisation through formatTitle, so loading the class already links
	 * call-site slots 0 and 1. A linking failure at that point surfaces as an error from static
	 * initialisation.
	 */
	private static String title = formatTitle(PathText.decode(""), new Object[]{LogMonitor.label});

	/**
	 * Static and volatile, so one flag covers every instance and a write is visible to readers on
	 * any thread.
	 */
	private static volatile boolean enabled = false;

	/**
	 * Static counter bumped once per toMap call, whether or not the request later fails.
	 */
	private static int requestCount = 0;

	/**
	 * Line count for the current request, reset to 20 at the start of every log read.
	 */
	private int lines = 20;

	/**
	 * Returns a map with two decoded keys: one holds the echoed request and the other the result.
	 * An empty argument list, or a first argument matching either recognised option, yields the
	 * getPassword text. Any other first argument is a log alias, optionally followed by a numeric
	 * line count and a filter. Validation failures throw IllegalArgumentException after a debug
	 * log, and in that case lastResult is left unchanged.
	 */
	@Override
	public final Map toMap(Collection collection) {
		requestCount++;
		Map map = new HashMap<>();
		String key = MessageText.decode("");
		StringBuilder request = new StringBuilder();

		// The echo is built as label, then a decoded separator, then the joined arguments. The
		// cast to List throws ClassCastException when the caller passes a Collection that is not a
		// List.
		map.put(key, requestToString(appendArguments(appendSeparator(appendLabel(request, label), MessageText.decode("")), join((List) collection))));

		String result;

		logger.debug(MessageText.decode(""));

		// Copied into a new list so the arguments can be read by index.
		final List args = new ArrayList<>(collection);

		// With no arguments the request is not an error: it gets the same text as the recognised
		// options.
		if (args.size() == 0) {

			final String message = formatEmptyMessage(MessageText.decode(""), new Object[]{label});

			logger.debug(message);

			result = this.getPassword();
		} else {
			String command = (String) args.get(0);
			int option = -1;
			// The hash only narrows the candidates. Different strings can share a hash, so each
			// case then confirms the exact match before it sets option. A command whose hash
			// matches neither case keeps option at -1 and is treated as a log alias.
			switch (hashCodeOf(command)) {
			case 104:
				if (matchesFirstOption(command, MessageText.decode(""))) {
					option = 0;
				}
				break;
			case 3198785:
				if (matchesSecondOption(command, MessageText.decode(""))) {
					option = 1;
				}
				break;
			default:
				break;
			}
			// Options 0 and 1 give the same result.
			switch (option) {
			case 0:
			case 1:
			{
				result = this.getPassword();
			}
			break;
			default:
			{
				String logAlias = (String) args.get(0);

				// Reset here so a count given in an earlier request does not carry over into one
				// that omits it.
				this.lines = 20;
				String filter = "";

				if (args.size() >= 2) {

					String sLines = (String) args.get(1);

					// StringUtils.isNumeric accepts only digit characters. For example "50"
					// passes, but "-5", "1.5" and " 7" are rejected with an
					// IllegalArgumentException.
					if (!StringUtils.isNotBlank(sLines) || !StringUtils.isNumeric(sLines)) {

						final String message = formatLinesError(MessageText.decode(""), new Object[]{sLines, this.getPassword()});

						logger.debug(message);

						throw new IllegalArgumentException(message);
					}

					this.lines = intValueOf(parseLines(sLines));

					// The filter is taken only when there are exactly three arguments. With four
					// or more, the extra arguments are ignored and the filter stays empty.
					if (args.size() == 3) {

						filter = (String) args.get(2);
					}
				}

				// Unknown aliases and aliases mapped to a blank name are both rejected below.
				String fileName = Logs.fileNames.get(logAlias);

				if (StringUtils.isBlank(fileName)) {

					final String message = formatUnknownLogError(MessageText.decode(""), new Object[]{logAlias, this.getPassword()});

					logger.debug(message);

					throw new IllegalArgumentException(message);
				}

				// Resolves the file name against this.util, a field inherited from MonitorBase.
				Path filePath = resolvePath(this.util, fileName);

				// Reads up to this.lines lines from the end of the file, with the filter passed
				// through to the reader.
				Collection<String> tail = readTail(filePath.toFile(), this.lines, filter);

				prepareLines((List) tail);

				final StringBuilder builder = new StringBuilder();

				// Blank lines are dropped. Each remaining line is appended and followed by a
				// decoded terminator, so the text ends with a terminator whenever at least one
				// line survives.
				tail.stream().forEach(m -> {

					if (StringUtils.isNotBlank(m)) {

						appendLineEnd(appendLine(builder, m), MessageText.decode(""));
					}
				});

				String text = tailToString(builder);
				String resolvedFile = Logs.fileNames.get(logAlias);

				// The result pattern is filled with the resolved file name and the joined lines.
				result = formatResult(MessageText.decode(""), new Object[]{resolvedFile, text});
			}
			break;
			}
		}
		// Reached only when no exception was thrown, so lastResult always holds a complete result.
		lastResult = result;

		map.put(MessageText.decode(""), lastResult);

		return map;
	}

	/**
	 * Reads the static flag, so every instance reports the same value.
	 */
	@Override
	public final synchronized boolean isEnabled() {

		return enabled;
	}

	/**
	 * Writes the static flag, switching the monitor on or off for all instances at once.
	 */
	@Override
	public final synchronized void setEnabled(final boolean enabled) {

		LogMonitor.enabled = enabled;
	}

	@Override
	public final String getName() {

		return LogMonitor.label;
	}

	@Override
	public final String getHost() {

		return HostText.decode("");
	}

	@Override
	public final String getPath() {

		// Returns the title that was formatted once during class initialisation.
		return LogMonitor.title;
	}

	@Override
	public final String getUser() {

		return MessageText.decode("");
	}

	/**
	 * Builds its text from two decoded parts. toMap returns this text for empty or option requests
	 * and also places it in each validation error message.
	 */
	@Override
	public final String getPassword() {

		StringBuilder builder = new StringBuilder(MessageText.decode(""));
		return helpToString(appendHelp(builder, MessageText.decode("")));
	}

	// Decodes the packed owner, name and descriptor and binds the target method to a constant call site.
	private static Object resolveCallSite(Object lookup, Object key, Object type, Object encoded) {
		int attempt = 0;
		while (attempt == 0) {
			MethodHandle handle;
			try {
				// Set before any step can fail, so the continue in the catch leaves the loop and
				// the method throws BootstrapMethodError rather than retrying.
				attempt = 2;
				int stateA = 0;
				int stateB = 0;
				int stateC = 0;
				int stateD = 0;
				int[] keyWords = new int[4];
				char[] keyChars;
				try {
					keyChars = (char[]) key;
				} catch (Exception notChars) {
					keyChars = ((String) key).toCharArray();
				}
				// Packs two 16-bit characters per 32-bit word, the odd-index character in the high
				// half. The key therefore needs at least eight characters, or an index exception
				// leads to the BootstrapMethodError.
				keyWords[0] = keyChars[1] << 16 | keyChars[0];
				keyWords[1] = keyChars[3] << 16 | keyChars[2];
				keyWords[2] = keyChars[5] << 16 | keyChars[4];
				keyWords[3] = keyChars[7] << 16 | keyChars[6];
				char[] chars;
				try {
					// A char[] argument is deciphered in place, while a String is first copied by
					// toCharArray.
					chars = (char[]) encoded;
				} catch (Exception notChars) {
					chars = ((String) encoded).toCharArray();
				}
				int length = chars.length;
				for (int index = 0; index < length; index++) {
					// The four state words advance by 48 mixing rounds before every block of eight
					// characters, so character 8 is deciphered with state that differs from the
					// state used for character 0.
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							stateB += stateA + (stateA << 6 ^ stateA >> 8) + (keyWords[round % 4] + round);
							stateA += stateB + (stateB << 6 ^ stateB >> 8) + (keyWords[round % 4] + round);
							stateD += stateC + (stateC << 6 ^ stateC >> 8) + (keyWords[round % 4] + round);
							stateC += stateD + (stateD << 6 ^ stateD >> 8) + (keyWords[round % 4] + round);
						}
					}
					// Each character is XORed with 16 bits of one state word. Even positions take
					// the high half of a word through the right shift, and odd positions take the
					// low half through the cast to char.
					switch (index % 8) {
					case 0:
						chars[index] = (char) (stateA >> 16 ^ chars[index]);
						break;
					case 1:
						chars[index] = (char) (stateB ^ chars[index]);
						break;
					case 2:
						chars[index] = (char) (stateC >> 16 ^ chars[index]);
						break;
					case 3:
						chars[index] = (char) (stateD ^ chars[index]);
						break;
					case 4:
						chars[index] = (char) (stateA >> 16 ^ chars[index]);
						break;
					case 5:
						chars[index] = (char) (stateB ^ chars[index]);
						break;
					case 6:
						chars[index] = (char) (stateC >> 16 ^ chars[index]);
						break;
					case 7:
						chars[index] = (char) (stateD ^ chars[index]);
						break;
					default:
						break;
					}
				}

				// Layout after deciphering: a kind tag, the owner name length, the owner name, the
				// method name length, the method name, and then the descriptor up to the end. For
				// example, with an owner length of 5 the owner occupies indexes 2 to 6, index 7
				// holds the name length n, the name starts at 8, and the descriptor starts at 8
				// plus n.
				Class owner = Class.forName(new String(chars, 2, chars[1]));

				MethodHandle target;
				// One tag value selects a static lookup, and every other tag selects a virtual
				// lookup on the owner class.
				switch (chars[0]) {
				case '\u00b8':
					String staticName = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
					String staticDescriptor = new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3));
					// The descriptor is resolved with this class's loader, so the types it names
					// must be visible to that loader.
					target = ((MethodHandles.Lookup) lookup).findStatic(owner, staticName, MethodType.fromMethodDescriptorString(staticDescriptor, LogMonitor.class.getClassLoader()));
					break;
				default:
					String virtualName = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
					String virtualDescriptor = new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3));
					target = ((MethodHandles.Lookup) lookup).findVirtual(owner, virtualName, MethodType.fromMethodDescriptorString(virtualDescriptor, LogMonitor.class.getClassLoader()));
					break;
				}
				// asType adapts the found method to the call site's exact type, for example boxing
				// or casting a return value to Object.
				handle = target.asType((MethodType) type);
			} catch (Exception failure) {
				continue;
			}
			return new ConstantCallSite(handle);
		}
		throw new BootstrapMethodError();
	}

	/**
	 * Each helper below follows the same pattern: it reads its fixed slot and, on first use, links
	 * a call site through the bootstrap handle and stores either the site or the LinkageError. It
	 * then invokes the site's target with invokeExact. Because invokeExact needs the exact static
	 * type, the helper's parameter and return types must match the MethodType it links with.
	 */
	private static String formatTitle(Object pattern, Object[] arguments) {
		CallLinkage linked = CallLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(0, null, error);
			}
		}
		try {
			// Checked exceptions from the target are rethrown unchanged through CallLinkage.pass,
			// without being wrapped.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(pattern, arguments);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 1 caches the handle of a static method of this class whose type is four Object
	 * parameters and an Object result, the same shape as resolveCallSite. Every other slot links
	 * through this handle.
	 */
	private static MethodHandle bootstrapHandle() {
		CallLinkage linked = CallLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(LogMonitor.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// A reflective failure such as a missing method is turned into the matching
				// LinkageError before it is cached.
				linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType formatType() {
		Class<?>[] parameters = {Object.class, Object[].class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String requestToString(Object value) {
		CallLinkage linked = CallLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodType stringType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static StringBuilder appendArguments(Object builder, Object value) {
		CallLinkage linked = CallLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(3, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodType builderType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static StringBuilder appendSeparator(Object builder, Object value) {
		CallLinkage linked = CallLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(4, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static StringBuilder appendLabel(Object builder, Object value) {
		CallLinkage linked = CallLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(5, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String formatEmptyMessage(Object pattern, Object[] arguments) {
		CallLinkage linked = CallLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(pattern, arguments);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static int hashCodeOf(Object value) {
		CallLinkage linked = CallLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(7, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodType intType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(int.class, parameters);
	}

	private static boolean matchesFirstOption(Object value, Object option) {
		CallLinkage linked = CallLinkage.cells.get(8);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(8, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value, option);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodType booleanType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	private static boolean matchesSecondOption(Object value, Object option) {
		CallLinkage linked = CallLinkage.cells.get(9);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(9, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value, option);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String formatLinesError(Object pattern, Object[] arguments) {
		CallLinkage linked = CallLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(pattern, arguments);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static int intValueOf(Object value) {
		CallLinkage linked = CallLinkage.cells.get(11);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(11, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static Integer parseLines(Object value) {
		CallLinkage linked = CallLinkage.cells.get(12);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(12, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodType integerType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Integer.class, parameters);
	}

	private static String formatUnknownLogError(Object pattern, Object[] arguments) {
		CallLinkage linked = CallLinkage.cells.get(13);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(pattern, arguments);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Uses the only type with a primitive parameter, so count is passed as an int without boxing.
	 */
	private static Collection readTail(Object file, int count, Object filter) {
		CallLinkage linked = CallLinkage.cells.get(14);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(14, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", tailType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(14, null, error);
			}
		}
		try {
			return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(file, count, filter);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodType tailType() {
		Class<?>[] parameters = {Object.class, int.class, Object.class};
		return MethodType.methodType(Collection.class, parameters);
	}

	private static Path resolvePath(Object base, Object name) {
		CallLinkage linked = CallLinkage.cells.get(15);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(15, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(15, null, error);
			}
		}
		try {
			return (Path) ((CallSite) linked.get()).getTarget().invokeExact(base, name);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodType pathType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(Path.class, parameters);
	}

	private static void prepareLines(Object lines) {
		CallLinkage linked = CallLinkage.cells.get(16);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(16, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(16, null, error);
			}
		}
		// A void target still has to be invoked exactly, with its result discarded.
		try {
			((CallSite) linked.get()).getTarget().invokeExact(lines);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodType voidType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static StringBuilder appendLineEnd(Object builder, Object value) {
		CallLinkage linked = CallLinkage.cells.get(17);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(17, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(17, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static StringBuilder appendLine(Object builder, Object value) {
		CallLinkage linked = CallLinkage.cells.get(18);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(18, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(18, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String tailToString(Object value) {
		CallLinkage linked = CallLinkage.cells.get(19);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(19, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(19, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String formatResult(Object pattern, Object[] arguments) {
		CallLinkage linked = CallLinkage.cells.get(20);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(20, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(pattern, arguments);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String helpToString(Object value) {
		CallLinkage linked = CallLinkage.cells.get(21);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(21, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static StringBuilder appendHelp(Object builder, Object value) {
		CallLinkage linked = CallLinkage.cells.get(22);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(22, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(22, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Holds one lazily linked value, or the error from linking it, per slot. A slot is written
	 * only once, so a failure is cached and rethrown on every later use of that slot.
	 */
	private static final class CallLinkage {
		/**
		 * Slots 0 to 22 are each used by exactly one helper. Adding a helper means growing this
		 * length and giving it an unused index.
		 */
		static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(23);
		final Object value;
		final LinkageError error;

		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * When two threads link the same slot at once, only the first compareAndSet succeeds, and
		 * both return the stored cell. The losing thread's result is discarded.
		 */
		static CallLinkage keep(int index, Object value, LinkageError error) {
			CallLinkage created = new CallLinkage(value, error);
			cells.compareAndSet(index, null, created);
			return cells.get(index);
		}

		/**
		 * Rethrows the cached LinkageError itself, so every caller of a slot sees the same error
		 * instance.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * args[2] is the requested MethodType. The returned site must be a CallSite whose target
		 * has exactly that type, otherwise a ClassCastException or WrongMethodTypeException is
		 * thrown and then wrapped.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object value = bootstrap.invokeWithArguments(args);
				if (!(value instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) value).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return value;
			} catch (Error err) {
				throw err;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
		 * parameters. The bootstrap's result goes through an identity handle of the class in
		 * args[2], so a result of the wrong type fails there.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				MethodType bootstrapType = bootstrap.type();
				if (bootstrapType.parameterCount() < 2 || bootstrapType.parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error err) {
				throw err;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as it is. Otherwise the later checks
		 * override the default IncompatibleClassChangeError, so, for example, a
		 * NoSuchMethodException becomes a NoSuchMethodError that keeps the original cause.
		 */
		static LinkageError failure(ReflectiveOperationException reflective) {
			if (reflective.getCause() instanceof LinkageError) {
				return (LinkageError) reflective.getCause();
			}
			LinkageError failure = new IncompatibleClassChangeError(reflective.getMessage());
			if (reflective instanceof IllegalAccessException) {
				failure = new IllegalAccessError(reflective.getMessage());
			}
			if (reflective instanceof NoSuchMethodException) {
				failure = new NoSuchMethodError(reflective.getMessage());
			}
			if (reflective instanceof NoSuchFieldException) {
				failure = new NoSuchFieldError(reflective.getMessage());
			}
			failure.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
			return failure;
		}

		/**
		 * T is inferred at the call site, so the unchecked cast lets any throwable, checked or
		 * not, escape without being wrapped. The method never returns normally, and the
		 * RuntimeException return type only lets callers write throw in front of the call.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
