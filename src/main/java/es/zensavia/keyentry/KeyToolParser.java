/*
 * Parses the text lines returned by runKeyTool into KeyEntry objects and fills the inherited
 * entries list. loadEntries drops two header lines, joins the remaining non-blank lines with a
 * separator, splits that text into one part per entry, and reads from each part the alias,
 * algorithm, dName and a numeric validity value that sets the trusted flag, plus a KeyMode. Most
 * helper calls go through private static wrappers that link a CallSite on first use through
 * bootstrap. Each wrapper caches that CallSite, or its LinkageError, in its own slot of the shared
 * CallSiteLinkage.cells array.
 */
package es.zensavia.keyentry;

import es.zensavia.transport.StringDecoder;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import ru.branora.keytool.model.KeyMode;

public final class KeyToolParser extends KeyStoreLocator
{
	/**
	 * Decoded end markers tried by findValue. Being a HashSet, equal markers collapse into one,
	 * and the order in which they are tried is not fixed.
	 */
	private final Set markers;

	public KeyToolParser()
	{
		markers = new HashSet(asList(new String[] {
			StringDecoder.decode(""), StringDecoder.decode("")
		}));
	}

	@Override
	public final List loadEntries()
	{
		// Cleared first so repeated loads do not pile up entries. The same list instance is
		// returned each time, so a caller holding an earlier result sees it change.
		entries.clear();
		try
		{
			List lines = runKeyTool(StringDecoder.decode(""));
			// Ensures at least one line is left after the two leading lines are removed below. For
			// example, a two-line result goes to failWith.
			if (lines.size() < 3)
				failWith(StringDecoder.decode(""));
			lines.remove(0);
			// The second remove(0) drops what was originally the second line, because the first
			// remove shifted it to index 0.
			lines.remove(0);
			StringBuilder buf = new StringBuilder();
			Iterator iterator = lines.iterator();
			// Same as a plain while loop over the iterator. Blank lines are skipped, and each kept
			// line is followed by the separator, so the joined text ends with one.
			do
			{
				if (!iterator.hasNext())
					break;
				String line;
				if (StringUtils.isNotBlank(line = (String)iterator.next()))
					appendSeparator(append(buf, line), StringDecoder.decode(""));
			} while (true);
			// The split result is cast to String[], so the linked target must return a String
			// array.
			List parts = toList((String[])split(builderText(buf), StringDecoder.decode("")));
			Iterator iterator1 = parts.iterator();
			// The size is taken once and the iterator advances in step with i, so parts must not
			// change inside the loop.
			int count = parts.size();
			for (int i = 0; i < count; i++)
			{
				String part = trimLine((String)iterator1.next());
				String alias;
				// findValue returns an empty string when no marker matches, so a part without a
				// recognised alias goes to failWith with that blank alias in the message.
				if (StringUtils.isBlank(alias = findValue(part)))
					failWith(format(StringDecoder.decode(""), new Object[] {
						alias
					}));
				// StringUtils.substringBetween returns null when either bound is missing, so
				// trimValue may receive null here.
				String algorithm = trimValue(StringUtils.substringBetween(part, alias, StringDecoder.decode("")));
				String dName = trimAfter(StringUtils.substringAfter(part, StringDecoder.decode("")));
				String tValidity;
				// The validity text must be non-blank and all digits. The blank check is needed
				// because StringUtils.isNumeric accepts an empty string.
				if (!StringUtils.isNotBlank(tValidity = trimBetween(StringUtils.substringBetween(part, StringDecoder.decode(""), StringDecoder.decode("")))) || !StringUtils.isNumeric(tValidity))
					failWith(errorMessage(StringDecoder.decode(""), new Object[] {
						alias, dName
					}));
				// string switch on the validity value, kept in its hashed form
				int matched = -1;
				switch (hashCodeOf(tValidity))
				{
				case 1477632:
					if (equalsText(tValidity, StringDecoder.decode("")))
						matched = 0;
					break;

				default:
					break;
				}
				boolean trusted;
				// trusted is false only when the exact-text check above set matched to 0. Any
				// other numeric validity value, for example a different digit string, gives true.
				switch (matched)
				{
				case 0:
					trusted = false;
					break;

				default:
					trusted = true;
					break;
				}
				// The prefix test runs first, so an algorithm matching both tests gets PREFIXED.
				// Only one that matches neither gets OTHER.
				KeyMode mode = startsWith(algorithm, normalizeKey(StringDecoder.decode(""))) ? KeyMode.PREFIXED : endsWith(algorithm, normalizeName(StringDecoder.decode(""))) ? KeyMode.SUFFIXED : KeyMode.OTHER;
				KeyEntry entry = new KeyEntry(alias, algorithm, dName, trusted, mode);
				entries.add(entry);
			}

		}
		catch (Throwable e)
		{
			// Any Throwable from the try block ends up here, including a Throwable raised by an
			// earlier failWith call. A specific message is then replaced by this one.
			failWith(StringDecoder.decode(""));
		}
		// Returns the shared entries list. After a failure part-way through, it holds the entries
		// added before the failure.
		return entries;
	}

	/**
	 * For each marker that raw ends with, takes the text between a decoded start string and that
	 * marker. The trimmed text is returned for the first non-blank match, and the method falls
	 * back to an empty string when no marker yields text.
	 */
	private String findValue(String raw)
	{
		String alias = "";
		String marker;
		for (Iterator iterator = markers.iterator(); iterator.hasNext();)
			if (endsWithMarker(raw, marker = (String)iterator.next()))
			{
				String candidate;
				if (StringUtils.isNotBlank(candidate = StringUtils.substringBetween(raw, StringDecoder.decode(""), marker)))
					return trimResult(candidate);
			}

		return alias;
	}

	@Override
	public final String commandTemplate()
	{
		// Supplies the decoded command template required by the overridden contract.
		return StringDecoder.decode("");
	}

	/**
	 * Links a call site from four untyped arguments: a MethodHandles.Lookup, key characters, the
	 * call-site MethodType, and an encoded char payload. Any failure, including a key shorter than
	 * eight chars or a payload too short for the layout, ends as a BootstrapMethodError.
	 */
	private static Object bootstrap(Object lookup, Object keyData, Object siteType, Object encoded)
	{
		MethodHandle handle;
		try
		{
			int mixA = 0;
			int mixB = 0;
			int mixC = 0;
			int mixD = 0;
			int[] key = new int[4];
			char[] keyChars;
			try
			{
				// A failed char[] cast throws ClassCastException, so the key may be passed either
				// as char[] or as String.
				keyChars = (char[])keyData;
			}
			catch (Exception notChars)
			{
				keyChars = ((String)keyData).toCharArray();
			}
			// Each key word packs two chars, with the higher-index char in the top 16 bits. For
			// example, chars 0x0061 at index 0 and 0x0062 at index 1 give 0x00620061.
			key[0] = keyChars[1] << 16 | keyChars[0];
			key[1] = keyChars[3] << 16 | keyChars[2];
			key[2] = keyChars[5] << 16 | keyChars[4];
			key[3] = keyChars[7] << 16 | keyChars[6];
			char[] data;
			try
			{
				// When a char[] is passed, it is decoded in place, so the caller's array is
				// changed.
				data = (char[])encoded;
			}
			catch (Exception notChars)
			{
				data = ((String)encoded).toCharArray();
			}
			int length = data.length;
			for (int idx = 0; idx < length; idx++)
			{
				// At the start of each 8-char block, the four accumulators advance through 48
				// mixing rounds. They start from zero and keep their state across blocks, so the
				// same key and payload always decode the same way.
				if (idx % 8 == 0)
				{
					for (int round = 0; round <= 47; round++)
					{
						mixB += mixA + (mixA << 6 ^ mixA >> 8) + (key[round % 4] + round);
						mixA += mixB + (mixB << 6 ^ mixB >> 8) + (key[round % 4] + round);
						mixD += mixC + (mixC << 6 ^ mixC >> 8) + (key[round % 4] + round);
						mixC += mixD + (mixD << 6 ^ mixD >> 8) + (key[round % 4] + round);
					}

				}
				// The cast to char keeps the low 16 bits. Even positions therefore use the high
				// halves of mixA and mixC, and odd positions use the low halves of mixB and mixD.
				// Positions 4 to 7 reuse the same four values as 0 to 3.
				switch (idx % 8)
				{
				case 0:
					data[idx] = (char)(mixA >> 16 ^ data[idx]);
					break;

				case 1:
					data[idx] = (char)(mixB ^ data[idx]);
					break;

				case 2:
					data[idx] = (char)(mixC >> 16 ^ data[idx]);
					break;

				case 3:
					data[idx] = (char)(mixD ^ data[idx]);
					break;

				case 4:
					data[idx] = (char)(mixA >> 16 ^ data[idx]);
					break;

				case 5:
					data[idx] = (char)(mixB ^ data[idx]);
					break;

				case 6:
					data[idx] = (char)(mixC >> 16 ^ data[idx]);
					break;

				case 7:
					data[idx] = (char)(mixD ^ data[idx]);
					break;

				default:
					break;
				}
			}

			// decoded layout: kind, owner name length, owner name, member name length, member name, descriptor
			Class owner = Class.forName(new String(data, 2, data[1]));
			MethodHandle found;
			switch (data[0])
			{
			case '\u00b8':
				// Worked offsets: if data[1] is 5, the owner name is chars 2 to 6 and the member
				// name length is at index 7. The name then starts at 8, and the descriptor runs
				// from 8 plus that length to the end.
				found = ((MethodHandles.Lookup)lookup).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), KeyToolParser.class.getClassLoader()));
				break;

			default:
				found = ((MethodHandles.Lookup)lookup).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), KeyToolParser.class.getClassLoader()));
				break;
			}
			// Adapts the found handle to the call-site type. A mismatch throws
			// WrongMethodTypeException, which the catch below turns into a BootstrapMethodError.
			handle = found.asType((MethodType)siteType);
		}
		catch (Exception e)
		{
			// The caught exception is not attached as a cause, so the reason for the failure is
			// lost.
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(handle);
	}

	private static List asList(Object[] p0)
	{
		// Each wrapper uses this pattern: read its slot, link once if the slot is empty, and store
		// either the CallSite or the LinkageError. After a stored error, every later call rethrows
		// it without trying to link again.
		CallSiteLinkage cached = CallSiteLinkage.cells.get(0);
		if (cached == null)
			try
			{
				// If two threads link at once, keep lets only the first stored result stay, and
				// both threads use that result.
				cached = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(0, null, error);
			}
		try
		{
			// invokeExact needs the argument and return types to match listType, (Object[])List,
			// exactly. That is why the argument is typed Object[] and the result is cast to List.
			return (List)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			// pass rethrows t unchanged, even when it is a checked exception. The throw keyword
			// only satisfies the compiler.
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Slot 1 caches the handle to the static bootstrap method that every other wrapper passes to
	 * CallSiteLinkage.site. A reflective failure is converted into a LinkageError and cached.
	 */
	private static MethodHandle bootstrapHandle()
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(1);
		if (cached == null)
			try
			{
				MethodHandle handle = MethodHandles.lookup().findStatic(KeyToolParser.class, "", bootstrapType());
				cached = CallSiteLinkage.keep(1, handle, null);
			}
			catch (ReflectiveOperationException error)
			{
				cached = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(1, null, error);
			}
		return (MethodHandle)cached.get();
	}

	private static MethodType bootstrapType()
	{
		// Four Object parameters returning Object, matching the parameter list of bootstrap above.
		Class signature[] = ((Class []) (new Class[] {Object.class, Object.class, Object.class, Object.class}));
		MethodType mt = MethodType.methodType(Object.class, signature);
		return mt;
	}

	private static MethodType listType()
	{
		Class signature[] = ((Class []) (new Class[] {
			Object[].class
		}));
		MethodType mt = MethodType.methodType(List.class, signature);
		return mt;
	}

	private static StringBuilder appendSeparator(Object p0, Object p1)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(2);
		if (cached == null)
			try
			{
				// Uses the same appendType as append, but slot 2 is separate from slot 3, so the
				// two wrappers link and cache independently.
				cached = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(2, null, error);
			}
		try
		{
			return (StringBuilder)((CallSite)cached.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType appendType()
	{
		Class signature[] = ((Class []) (new Class[] {Object.class, Object.class}));
		MethodType mt = MethodType.methodType(StringBuilder.class, signature);
		return mt;
	}

	private static StringBuilder append(Object p0, Object p1)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(3);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(3, null, error);
			}
		try
		{
			return (StringBuilder)((CallSite)cached.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Has the same type as asList but its own slot, 4, so it may resolve to a different target.
	 */
	private static List toList(Object[] p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(4);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(4, null, error);
			}
		try
		{
			return (List)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * The declared Object return lets the caller cast the result to String[].
	 */
	private static Object split(Object p0, Object p1)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(5);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", splitType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(5, null, error);
			}
		try
		{
			return (Object)((CallSite)cached.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType splitType()
	{
		Class signature[] = ((Class []) (new Class[] {Object.class, Object.class}));
		MethodType mt = MethodType.methodType(Object.class, signature);
		return mt;
	}

	private static String builderText(Object p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(6);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(6, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType stringType()
	{
		Class signature[] = ((Class []) (new Class[] {
			Object.class
		}));
		MethodType mt = MethodType.methodType(String.class, signature);
		return mt;
	}

	private static String trimLine(Object p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(7);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(7, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String format(Object p0, Object p1[])
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(8);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(8, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType formatType()
	{
		Class signature[] = ((Class []) (new Class[] {
			Object.class, Object[].class
		}));
		MethodType mt = MethodType.methodType(String.class, signature);
		return mt;
	}

	private static String trimValue(Object p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(9);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(9, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String trimAfter(Object p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(10);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(10, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String trimBetween(Object p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(11);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(11, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String errorMessage(Object p0, Object p1[])
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(12);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(12, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static int hashCodeOf(Object p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(13);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(13, null, error);
			}
		try
		{
			// The int cast matches the Integer.TYPE return in intType. invokeExact would reject a
			// boxed Integer return here.
			return (int)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType intType()
	{
		Class signature[] = ((Class []) (new Class[] {
			Object.class
		}));
		MethodType mt = MethodType.methodType(Integer.TYPE, signature);
		return mt;
	}

	private static boolean equalsText(Object p0, Object p1)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(14);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(14, null, error);
			}
		try
		{
			return (boolean)((CallSite)cached.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType booleanType()
	{
		Class signature[] = ((Class []) (new Class[] {Object.class, Object.class}));
		MethodType mt = MethodType.methodType(Boolean.TYPE, signature);
		return mt;
	}

	private static boolean startsWith(Object p0, Object p1)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(15);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(15, null, error);
			}
		try
		{
			return (boolean)((CallSite)cached.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String normalizeKey(Object p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(16);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(16, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static boolean endsWith(Object p0, Object p1)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(17);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(17, null, error);
			}
		try
		{
			return (boolean)((CallSite)cached.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String normalizeName(Object p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(18);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(18, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static boolean endsWithMarker(Object p0, Object p1)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(19);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(19, null, error);
			}
		try
		{
			return (boolean)((CallSite)cached.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String trimResult(Object p0)
	{
		CallSiteLinkage cached = CallSiteLinkage.cells.get(20);
		if (cached == null)
			try
			{
				cached = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}
			catch (LinkageError error)
			{
				cached = CallSiteLinkage.keep(20, null, error);
			}
		try
		{
			return (String)((CallSite)cached.get()).getTarget().invokeExact(p0);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Holds either a linked value or the LinkageError from linking it, never both, because every
	 * keep call passes null for one of them. The cells array has 21 slots, one for each of slots 0
	 * to 20 used above.
	 */
	private static final class CallSiteLinkage
	{

		final Object value;
		final LinkageError error;
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(21);

		CallSiteLinkage(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int slot, Object value, LinkageError error)
		{
			// Stores only into an empty slot and then returns whatever the slot holds, which may
			// be another thread's earlier result.
			cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
			return cells.get(slot);
		}

		/**
		 * A cached error is thrown on every call, so a failed linkage stays failed for as long as
		 * the class is loaded.
		 */
		Object get()
		{
			if (error != null)
				throw error;
			else
				return value;
		}

		/**
		 * Calls the bootstrap handle with args, where args[2] is the expected call-site type. The
		 * result is accepted only if it is a CallSite whose target type equals that type. Errors
		 * propagate unchanged, and other throwables are wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args)
		{
			try
			{
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite)result).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();
				else
					return result;
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable failure)
			{
				throw new BootstrapMethodError(failure);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args)
		{
			try
			{
				// Requires at least two parameters with MethodHandles.Lookup first. The bootstrap
				// result is then passed through an identity handle of the type in args[2], which
				// checks and casts it to that type.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				else
					return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable failure)
			{
				throw new BootstrapMethodError(failure);
			}
		}

		static LinkageError failure(ReflectiveOperationException t)
		{
			// A LinkageError cause is returned as is. Otherwise IncompatibleClassChangeError is
			// the default, and the later instanceof checks replace it with the more specific error
			// type.
			if (t.getCause() instanceof LinkageError)
				return (LinkageError)t.getCause();
			LinkageError error;
			error = new IncompatibleClassChangeError(t.getMessage());
			if (t instanceof IllegalAccessException)
				error = new IllegalAccessError(t.getMessage());
			if (t instanceof NoSuchMethodException)
				error = new NoSuchMethodError(t.getMessage());
			if (t instanceof NoSuchFieldException)
				error = new NoSuchFieldError(t.getMessage());
			// Chains the original cause when there is one, and otherwise the reflective exception
			// itself.
			error.initCause(t.getCause() != null ? t.getCause() : t);
			return error;
		}

		// rethrows any throwable without declaring it
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T
		{
			// Because of erasure, the cast to T does nothing at runtime, so any throwable, checked
			// or not, is rethrown unchanged.
			throw (T)t;
		}
	}
}
