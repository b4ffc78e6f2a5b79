/*
 * Lays out two labels in a Swing panel, loads two icons through resource, and lets callers put
 * either icon, or none, on a label by numeric id. Most calls in the constructor, resource and
 * verify go through private static helpers, each owning one cell of Linked.cells. On first use a
 * helper fetches the shared bootstrap handle (cell 1), links a constant call site through
 * Linked.link and stores it or its LinkageError; later calls from any instance or thread reuse
 * that cell. bootstrap decodes each site's descriptor with a keystream derived from the site's
 * name and resolves a static or virtual method handle.
 */
package es.zensavia.transport.updater.installer.a;

import es.zensavia.transport.updater.util.Handler;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public final class InstallerPanel
	extends
		JPanel
{

	/**
	 * Shown by setLabelIcon for id 1; loaded after the layout is built, through resource, as
	 * errorIcon is for id 0.
	 */
	private final ImageIcon	okIcon;
	private final ImageIcon	errorIcon;
	/**
	 * Both labels are created first in the constructor, before any helper receives them; the
	 * getters hand out these same instances so callers can pass them back to setLabelIcon.
	 */
	private JLabel			balancerCheckLabel;
	private JLabel			updaterCheckLabel;

	/**
	 * Helper link failures surface here as LinkageError, and resource can throw
	 * MalformedURLException, so a panel is either fully built or not built at all.
	 */
	public InstallerPanel() throws MalformedURLException
	{
		this.updaterCheckLabel = new JLabel();
		this.balancerCheckLabel = new JLabel();
		// setText, setName and setText2 use cells 0, 2 and 3, so the first panel links three call
		// sites and later panels reuse them.
		this.setText(this.updaterCheckLabel, e$e.E(""));
		this.setName(this.updaterCheckLabel, "");
		this.setText2(this.balancerCheckLabel, e$e.E(""));
		final GroupLayout groupLayout = new GroupLayout(this);
		this.setLayout(groupLayout);
		// Nested calls run innermost first: createSequentialGroup feeds addContainerGap2, whose
		// result goes into addGroupSeq with the parallel group holding updaterCheckLabel then
		// balancerCheckLabel, then addContainerGap, then addGroup on the outer group. The -1 and
		// 32767 arguments equal GroupLayout.DEFAULT_SIZE and Short.MAX_VALUE, the library's values
		// for a default size and an unbounded maximum.
		this.setHorizontalGroup(groupLayout,
				addGroup(
						createParallelGroup(groupLayout,
								GroupLayout.Alignment.LEADING),
						addContainerGap(addGroupSeq(
								addContainerGap2(createSequentialGroup(groupLayout)),
								addComponent(addComponent2(
										createParallelGroup2(groupLayout,
												GroupLayout.Alignment.LEADING),
										this.updaterCheckLabel, -1, -1, 32767),
										this.balancerCheckLabel, -1, -1, 32767)))));
		// Innermost first: createSequentialGroup2, addContainerGap3, updaterCheckLabel, an
		// UNRELATED preferred gap, balancerCheckLabel, then addGap with -1 and 32767, all placed
		// in the group from createParallelGroup3 by addGroup2.
		this.setVerticalGroup(groupLayout,
				addGroup2(
						createParallelGroup3(groupLayout,
								GroupLayout.Alignment.LEADING),
						addGap(addComponent3(addPreferredGap(addComponent4(
								addContainerGap3(createSequentialGroup2(groupLayout)),
								this.updaterCheckLabel),
								LayoutStyle.ComponentPlacement.UNRELATED),
								this.balancerCheckLabel), -1, 32767)));
		// Each resource call runs verify first, so building one panel runs it twice; resource
		// returns null when its lookup finds nothing.
		this.okIcon = new ImageIcon(
				resource(this.getClass(),
						e$e.E("")));
		this.errorIcon = new ImageIcon(
				resource(this.getClass(),
						e$e.E("")));
	}

	/**
	 * Example: 1 shows okIcon, 0 shows errorIcon, and 2 or -1 fall to the default and pass null.
	 * Each branch uses its own helper and cell (24, 23, 25), so a given id links only its own call
	 * site.
	 */
	public final void setLabelIcon(final JLabel label, final int iconId)
	{
		switch (iconId)
		{
			case 0:
				setIcon(label, this.errorIcon);
				return;
			case 1:
				setIcon2(label, this.okIcon);
				return;
			default:
				setIcon3(label, null);
				return;
		}
	}

	/**
	 * Added second in both layout groups, below updaterCheckLabel vertically.
	 */
	public final JLabel getBalancerCheckLabel()
	{
		return this.balancerCheckLabel;
	}

	/**
	 * Added first in both layout groups.
	 */
	public final JLabel getUpdaterCheckLabel()
	{
		return this.updaterCheckLabel;
	}
	
	/**
	 * When getResource yields a URL, the result is a new URL whose spec comes from passing a new
	 * StringBuilder through append2 with an e$e.E value, then append with the found URL's external
	 * form, then toString; a null lookup returns null before any of that. With a null context the
	 * spec must carry its own protocol or the constructor throws MalformedURLException, and the
	 * explicit Handler is used for this URL instead of the protocol's default handler.
	 */
	static URL resource(Class clazz,String resource) throws MalformedURLException
	{
		verify();
		final URL findResource = getResource(clazz, resource);
		if (findResource == null)
			return null;
		return new URL(null,
				toString(append(append2(new StringBuilder(),
						e$e.E("")),
						toExternalForm(findResource))),
				new Handler());
	}
	
	/**
	 * Reads a value through getProperty keyed by an f$i.Q value; if absent, setProperty stores
	 * one. If present but equals reports it differs from another f$i.Q value, setProperty2 stores
	 * the current value (read again by getProperty3) followed by two more f$i.Q values. A matching
	 * value leaves everything unchanged. These calls use cells 31 to 40, each linked on first use
	 * only.
	 */
	private static void verify()
	{
		if (getProperty(f$i.Q("")) == null)
			setProperty(f$i.Q(""),
					f$i.Q(""));
		else if (!equals(
				getProperty2(f$i.Q("")),
				f$i.Q("")))
			setProperty2(f$i.Q(""),
					toString2(append3(append4(append5(
							new StringBuilder(),
							getProperty3(f$i.Q(""))),
							f$i.Q("")),
							f$i.Q(""))));
	}
	
	/**
	 * Resolves an encrypted call site descriptor to a constant call site.
	 */
	private static Object bootstrap(final MethodHandles.Lookup lookup,
			final String name, final MethodType type, final String desc)
	{
		Exception exception = null;
		boolean decode = false;
		// decode is set true at the start of the pass, so the body runs once; any exception ends
		// the loop and the method throws BootstrapMethodError.
		while (!decode)
		{
			try
			{
				decode = true;
				// The four state words start at zero and are never reset, so each 8-character
				// block's keystream depends on every round before it.
				int s0 = 0, s1 = 0, s2 = 0, s3 = 0;
				// the key is taken from the first eight characters of the name
				final int[] key = new int[4];
				final char[] nameChars = name.toCharArray();
				// Each key word packs two name characters, the odd-index one in the high 16 bits:
				// characters 0x0061 and 0x0062 at indices 0 and 1 give key[0] = 0x00620061. A name
				// shorter than eight characters throws ArrayIndexOutOfBoundsException, which the
				// catch turns into BootstrapMethodError.
				key[0] = nameChars[1] << 16 | nameChars[0];
				key[1] = nameChars[3] << 16 | nameChars[2];
				key[2] = nameChars[5] << 16 | nameChars[4];
				key[3] = nameChars[7] << 16 | nameChars[6];
				final char[] instructions = desc.toCharArray();
				final int length = instructions.length;
				for (int i = 0; i < length; i++)
				{
					// Before characters 0, 8, 16 and so on, 48 more rounds advance the state; the
					// first block is mixed before character 0 because 0 % 8 is 0.
					if (i % 8 == 0)
					{
						for (int r = 0; r <= 47; r++)
						{
							// Each round feeds one word into its partner through shifts, xor and
							// key[r % 4] + r, so the four key words cycle twelve times over 48
							// rounds. int overflow wraps silently and >> keeps the sign.
							s1 += s0
									+ ((s0 << 6) ^ (s0 >> 8))
									+ (key[r % 4] + r);
							s0 += s1
									+ ((s1 << 6) ^ (s1 >> 8))
									+ (key[r % 4] + r);
							s3 += s2
									+ ((s2 << 6) ^ (s2 >> 8))
									+ (key[r % 4] + r);
							s2 += s3
									+ ((s3 << 6) ^ (s3 >> 8))
									+ (key[r % 4] + r);
						}
					}
					// Compound ^= on a char keeps only the low 16 bits: even positions take the
					// high halves of s0 and s2, odd positions the low halves of s1 and s3. Because
					// xor undoes itself, the same keystream applied twice returns the input.
					switch (i % 8)
					{
						case 0:
							instructions[i] ^= s0 >> 16;
							break;
						case 1:
							instructions[i] ^= s1;
							break;
						case 2:
							instructions[i] ^= s2 >> 16;
							break;
						case 3:
							instructions[i] ^= s3;
							break;
						case 4:
							instructions[i] ^= s0 >> 16;
							break;
						case 5:
							instructions[i] ^= s1;
							break;
						case 6:
							instructions[i] ^= s2 >> 16;
							break;
						case 7:
							instructions[i] ^= s3;
							break;
					}
				}
				// decoded layout: kind, owner length, owner, name length, name, method descriptor
				String owner = new String(instructions,
						2, instructions[1]);
				// Class.forName loads the owner with this class's defining loader; an unknown
				// owner throws ClassNotFoundException, caught below.
				Class<?> clazz = Class.forName(owner);
				MethodHandle handle = null;
				// Only kind 0xb8 selects a static lookup; every other value is treated as an
				// instance method, whose handle takes the receiver as its first parameter.
				switch (instructions[0])
				{
					// 0xb8 is the invokestatic opcode
					case '\u00b8':
						// Types named in the descriptor are resolved with this class's loader, and
						// the lookup is the one passed in by the linking helper.
						handle = lookup.findStatic(clazz,
								new String(
										instructions,
										instructions[1] + 3,
										instructions[instructions[1] + 2]),
								MethodType.fromMethodDescriptorString(
										new String(
												instructions,
												instructions[1]
														+ instructions[instructions[1] + 2]
														+ 3,
												instructions.length
														- (instructions[1]
																+ instructions[instructions[1] + 2]
																+ 3)),
										InstallerPanel.class.getClassLoader()));
						break;
					default:
						handle = lookup.findVirtual(clazz,
								new String(
										instructions,
										instructions[1] + 3,
										instructions[instructions[1] + 2]),
								MethodType.fromMethodDescriptorString(
										new String(
												instructions,
												instructions[1]
														+ instructions[instructions[1] + 2]
														+ 3,
												instructions.length
														- (instructions[1]
																+ instructions[instructions[1] + 2]
																+ 3)),
										InstallerPanel.class.getClassLoader()));
						break;
				}
				// asType adapts the exact handle to the helper's erased type by inserting casts
				// from Object; a handle that cannot be adapted throws WrongMethodTypeException,
				// which also ends in BootstrapMethodError. A constant call site never changes
				// target, so caching it is enough.
				return new ConstantCallSite(handle.asType(type));
			}
			catch (Exception ex)
			{
				exception = ex;
			}
		}
		throw new BootstrapMethodError();
	}

	/**
	 * Every helper follows this pattern: read its own cell, link on first use, then invoke the
	 * cached target. invokeExact needs the static argument and return types at the call to match
	 * the call site type exactly, here (Object, Object)void, which is why parameters are declared
	 * Object and the call is a bare statement. A LinkageError from linking is stored, so every
	 * later call rethrows it without relinking.
	 */
	private static void setText(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(0);
		if (linked == null)
			try
			{
				// The varargs to link are lookup, name, type and descriptor, in the order
				// bootstrap's four parameters take them; link compares the linked target's type
				// with the third.
				linked = Linked.keep(0, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectsType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(0, null, error);
			}
		try
		{
			((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
			return;
		}
		catch (Throwable thrown)
		{
			// pass rethrows thrown unchanged, checked exceptions included; its RuntimeException
			// return type only lets this line be written as a throw.
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the handle shared by all helpers, found as a static method of this class with
	 * bootstrapType(). A ReflectiveOperationException becomes a matching LinkageError through
	 * failure, and either kind of error is cached so each later helper rethrows it.
	 */
	private static MethodHandle bootstrapHandle()
	{
		Linked bootstrapHandle = Linked.cells
				.get(((int) (1)));
		if (bootstrapHandle == null)
			try
			{
				bootstrapHandle = Linked
						.keep(((int) (1)),
								MethodHandles
										.lookup()
										.findStatic(
												InstallerPanel.class,
												"",
												bootstrapType()),
								null);
			}
			catch (ReflectiveOperationException ex)
			{
				bootstrapHandle = Linked.keep(
						((int) (1)), null,
						Linked.failure(ex));
			}
			catch (LinkageError le)
			{
				bootstrapHandle = Linked.keep(
						((int) (1)), null, le);
			}
		return (MethodHandle) bootstrapHandle.get();
	}

	/**
	 * (Lookup, String, MethodType, String)Object, the same shape as bootstrap's parameters and
	 * result.
	 */
	private static MethodType bootstrapType()
	{
		return MethodType
				.methodType(
						Object.class,
						new Class<?>[] {
							MethodHandles.Lookup.class,
							String.class, MethodType.class,
							String.class});
	}

	/**
	 * Used by helpers that take a receiver and one argument and return nothing; link rejects a
	 * call site whose target type differs from it.
	 */
	private static MethodType voidObjectsType()
	{
		return MethodType
				.methodType(
						void.class,
						new Class<?>[] {
							Object.class, Object.class});
	}

	private static void setName(final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(2);
		if (linked == null)
			try
			{
				linked = Linked.keep(2, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectsType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(2, null, error);
			}
		try
		{
			((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
			return;
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static void setText2(final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(3);
		if (linked == null)
			try
			{
				linked = Linked.keep(3, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectsType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(3, null, error);
			}
		try
		{
			((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
			return;
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static void setHorizontalGroup(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(4);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(4, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								voidObjectsType(),
								""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(4, null, error);
			}
		try
		{
			((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
			return;
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * The ParallelGroup cast directly on invokeExact is part of the exact call type, so changing
	 * it to another type makes the call fail with WrongMethodTypeException.
	 */
	private static GroupLayout.ParallelGroup addGroup(
			final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(5);
		if (linked == null)
			try
			{
				linked = Linked.keep(5, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						parallelGroupType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(5, null, error);
			}
		try
		{
			return (GroupLayout.ParallelGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Shared by addGroup, createParallelGroup, createParallelGroup2, addGroup2 and
	 * createParallelGroup3.
	 */
	private static MethodType parallelGroupType()
	{
		return MethodType
				.methodType(
						GroupLayout.ParallelGroup.class,
						new Class<?>[] {
							Object.class, Object.class});
	}

	private static GroupLayout.ParallelGroup createParallelGroup(
			final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(6);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(6, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								parallelGroupType(),
								""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(6, null, error);
			}
		try
		{
			return (GroupLayout.ParallelGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * One-argument form: only the receiver goes through args, and the call type is
	 * (Object)SequentialGroup.
	 */
	private static GroupLayout.SequentialGroup addContainerGap(
			final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(7);
		if (linked == null)
			try
			{
				linked = Linked.keep(7, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectToSequentialType(), ""),
						null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(7, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Shared by addContainerGap, addContainerGap2, createSequentialGroup, addContainerGap3 and
	 * createSequentialGroup2.
	 */
	private static MethodType objectToSequentialType()
	{
		return MethodType
				.methodType(
						GroupLayout.SequentialGroup.class,
						new Class<?>[] {Object.class});
	}

	private static GroupLayout.SequentialGroup addGroupSeq(
			final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(8);
		if (linked == null)
			try
			{
				linked = Linked.keep(8, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToSequentialType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(8, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Shared by addGroupSeq, addComponent3, addPreferredGap and addComponent4.
	 */
	private static MethodType objectsToSequentialType()
	{
		return MethodType
				.methodType(
						GroupLayout.SequentialGroup.class,
						new Class<?>[] {
							Object.class, Object.class});
	}

	private static GroupLayout.SequentialGroup addContainerGap2(
			final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(9);
		if (linked == null)
			try
			{
				linked = Linked.keep(9, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectToSequentialType(), ""),
						null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(9, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static GroupLayout.SequentialGroup createSequentialGroup(
			final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(10);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(10, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToSequentialType(),
								""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(10, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * min, pref and max go straight to invokeExact as ints rather than through args, matching the
	 * three int slots of addComponentType; boxing them would change the static types and break the
	 * exact match.
	 */
	private static GroupLayout.ParallelGroup addComponent(
			final Object target, final Object argument, final int min,
			final int pref, final int max)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(11);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(11, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								addComponentType(), ""),
								null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(11, null, error);
			}
		try
		{
			return (GroupLayout.ParallelGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1], min, pref, max);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Shared by addComponent and addComponent2.
	 */
	private static MethodType addComponentType()
	{
		return MethodType
				.methodType(
						GroupLayout.ParallelGroup.class,
						new Class<?>[] {
							Object.class, Object.class,
							int.class, int.class, int.class});
	}

	private static GroupLayout.ParallelGroup addComponent2(
			final Object target, final Object argument, final int min,
			final int pref, final int max)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(12);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(12, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								addComponentType(), ""),
								null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(12, null, error);
			}
		try
		{
			return (GroupLayout.ParallelGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1], min, pref, max);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static GroupLayout.ParallelGroup createParallelGroup2(
			final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(13);
		if (linked == null)
			try
			{
				linked = Linked.keep(13, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						parallelGroupType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(13, null, error);
			}
		try
		{
			return (GroupLayout.ParallelGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static void setVerticalGroup(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(14);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(14, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								voidObjectsType(),
								""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(14, null, error);
			}
		try
		{
			((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
			return;
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static GroupLayout.ParallelGroup addGroup2(
			final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(15);
		if (linked == null)
			try
			{
				linked = Linked.keep(15, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						parallelGroupType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(15, null, error);
			}
		try
		{
			return (GroupLayout.ParallelGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static GroupLayout.ParallelGroup createParallelGroup3(
			final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(16);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(16, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								parallelGroupType(),
								""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(16, null, error);
			}
		try
		{
			return (GroupLayout.ParallelGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Takes no second object; pref and max fill the two int slots of addGapType, and the
	 * constructor passes -1 and 32767.
	 */
	private static GroupLayout.SequentialGroup addGap(
			final Object target, final int pref, final int max)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(17);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(17, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								addGapType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(17, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					pref, max);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static MethodType addGapType()
	{
		return MethodType
				.methodType(
						GroupLayout.SequentialGroup.class,
						new Class<?>[] {
							Object.class, int.class, int.class});
	}

	private static GroupLayout.SequentialGroup addComponent3(
			final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(18);
		if (linked == null)
			try
			{
				linked = Linked.keep(18, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToSequentialType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(18, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static GroupLayout.SequentialGroup addPreferredGap(
			final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(19);
		if (linked == null)
			try
			{
				linked = Linked.keep(19, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToSequentialType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(19, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static GroupLayout.SequentialGroup addComponent4(
			final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(20);
		if (linked == null)
			try
			{
				linked = Linked.keep(20, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToSequentialType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(20, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0],
					args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static GroupLayout.SequentialGroup addContainerGap3(
			final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(21);
		if (linked == null)
			try
			{
				linked = Linked.keep(21, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectToSequentialType(), ""),
						null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(21, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static GroupLayout.SequentialGroup createSequentialGroup2(
			final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(22);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(22, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectToSequentialType(),
								""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(22, null, error);
			}
		try
		{
			return (GroupLayout.SequentialGroup) ((CallSite) linked
					.get()).getTarget().invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static void setIcon(final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(23);
		if (linked == null)
			try
			{
				linked = Linked.keep(23, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectsType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(23, null, error);
			}
		try
		{
			((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
			return;
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static void setIcon2(final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(24);
		if (linked == null)
			try
			{
				linked = Linked.keep(24, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectsType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(24, null, error);
			}
		try
		{
			((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
			return;
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * setLabelIcon reaches this helper for every id other than 0 and 1, always with a null
	 * argument.
	 */
	private static void setIcon3(final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(25);
		if (linked == null)
			try
			{
				linked = Linked.keep(25, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectsType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(25, null, error);
			}
		try
		{
			((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
			return;
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Returns whatever the linked target yields, null included; resource relies on a null result
	 * to return null itself.
	 */
	private static URL getResource(final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(26);
		if (linked == null)
			try
			{
				linked = Linked.keep(26, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						urlType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(26, null, error);
			}
		try
		{
			return (URL) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static MethodType urlType()
	{
		return MethodType
				.methodType(
						URL.class,
						new Class<?>[] {
							Object.class, Object.class});
	}

	/**
	 * Used by resource; its cell 27 is separate from cell 36 of toString2 in verify, though both
	 * use objectToStringType.
	 */
	private static String toString(final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(27);
		if (linked == null)
			try
			{
				linked = Linked.keep(27, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectToStringType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(27, null, error);
			}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Shared by toString, toExternalForm, getProperty, getProperty2, toString2 and getProperty3.
	 */
	private static MethodType objectToStringType()
	{
		return MethodType
				.methodType(
						String.class,
						new Class<?>[] {Object.class});
	}

	private static StringBuilder append(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(28);
		if (linked == null)
			try
			{
				linked = Linked.keep(28, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToStringBuilderType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(28, null, error);
			}
		try
		{
			return (StringBuilder) ((CallSite) linked.get())
					.getTarget().invokeExact(args[0], args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Shared by append, append2, append3, append4 and append5.
	 */
	private static MethodType objectsToStringBuilderType()
	{
		return MethodType
				.methodType(
						StringBuilder.class,
						new Class<?>[] {
							Object.class, Object.class});
	}

	private static StringBuilder append2(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(29);
		if (linked == null)
			try
			{
				linked = Linked.keep(29, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToStringBuilderType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(29, null, error);
			}
		try
		{
			return (StringBuilder) ((CallSite) linked.get())
					.getTarget().invokeExact(args[0], args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static String toExternalForm(final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(30);
		if (linked == null)
			try
			{
				linked = Linked.keep(30, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectToStringType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(30, null, error);
			}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * verify calls this once per run; a null result makes it take the setProperty branch.
	 */
	private static String getProperty(final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(31);
		if (linked == null)
			try
			{
				linked = Linked.keep(31, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectToStringType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(31, null, error);
			}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static String setProperty(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(32);
		if (linked == null)
			try
			{
				linked = Linked.keep(32, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToStringType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(32, null, error);
			}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Shared by setProperty and setProperty2.
	 */
	private static MethodType objectsToStringType()
	{
		return MethodType
				.methodType(
						String.class,
						new Class<?>[] {
							Object.class, Object.class});
	}

	/**
	 * The (boolean) cast gives invokeExact a primitive boolean return, matching
	 * objectsToBooleanType. This static two-argument method overloads, and does not override,
	 * Object.equals.
	 */
	private static boolean equals(final Object target, final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(33);
		if (linked == null)
			try
			{
				linked = Linked
						.keep(33, Linked.link(
								bootstrapHandle(),
								MethodHandles.lookup(),
								"",
								objectsToBooleanType(),
								""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(33, null, error);
			}
		try
		{
			return (boolean) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static MethodType objectsToBooleanType()
	{
		return MethodType
				.methodType(
						boolean.class,
						new Class<?>[] {
							Object.class, Object.class});
	}

	private static String getProperty2(final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(34);
		if (linked == null)
			try
			{
				linked = Linked.keep(34, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectToStringType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(34, null, error);
			}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static String setProperty2(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(35);
		if (linked == null)
			try
			{
				linked = Linked.keep(35, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToStringType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(35, null, error);
			}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0], args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static String toString2(final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(36);
		if (linked == null)
			try
			{
				linked = Linked.keep(36, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectToStringType(), ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(36, null, error);
			}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static StringBuilder append3(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(37);
		if (linked == null)
			try
			{
				linked = Linked.keep(37, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToStringBuilderType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(37, null, error);
			}
		try
		{
			return (StringBuilder) ((CallSite) linked.get())
					.getTarget().invokeExact(args[0], args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static StringBuilder append4(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(38);
		if (linked == null)
			try
			{
				linked = Linked.keep(38, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToStringBuilderType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(38, null, error);
			}
		try
		{
			return (StringBuilder) ((CallSite) linked.get())
					.getTarget().invokeExact(args[0], args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	private static StringBuilder append5(final Object target,
			final Object argument)
	{
		final Object[] args = new Object[] {target, argument};
		Linked linked = Linked.cells.get(39);
		if (linked == null)
			try
			{
				linked = Linked.keep(39, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectsToStringBuilderType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(39, null, error);
			}
		try
		{
			return (StringBuilder) ((CallSite) linked.get())
					.getTarget().invokeExact(args[0], args[1]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * Innermost call of the builder chain in verify, so its value comes first in the string stored
	 * by setProperty2.
	 */
	private static String getProperty3(final Object target)
	{
		final Object[] args = new Object[] {target};
		Linked linked = Linked.cells.get(40);
		if (linked == null)
			try
			{
				linked = Linked.keep(40, Linked.link(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						objectToStringType(),
						""), null);
			}
			catch (LinkageError error)
			{
				linked = Linked.keep(40, null, error);
			}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget()
					.invokeExact(args[0]);
		}
		catch (Throwable thrown)
		{
			throw Linked.pass(thrown);
		}
	}

	/**
	 * One entry per call site index: value holds the linked CallSite, or in cell 1 the bootstrap
	 * handle, and error holds a LinkageError from a failed attempt. Entries are immutable and each
	 * cell is written at most once, so readers need no locking.
	 */
	private static final class Linked
	{
		final static AtomicReferenceArray<Linked> cells;

		static
		{
			// 41 cells cover indices 0 to 40, all in use; a new helper needs a fresh index and a
			// larger size, since an index outside the range throws IndexOutOfBoundsException.
			cells = new AtomicReferenceArray<>(41);
		}

		final Object value;

		final LinkageError error;

		Linked(final Object value, final LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet from null means the first stored entry wins: if two threads link the same
		 * site at once, both get the winner's entry and the other result is dropped. A stored
		 * failure is never replaced, so a site that failed once keeps failing.
		 */
		static Linked keep(final int cell, final Object value,
				final LinkageError error)
		{
			cells.compareAndSet(cell, null, new Linked(value,
					error));
			return cells.get(cell);
		}
		
		Object get()
		{
			if (this.error != null)
				throw this.error;
			return this.value;
		}
		
		/**
		 * Spreads args into bootstrap's parameters, then requires a CallSite whose target type
		 * equals args[2], the type the helper will use with invokeExact. Errors pass through
		 * unchanged, so a BootstrapMethodError from bootstrap reaches the helper's LinkageError
		 * catch and is cached, while other Errors propagate uncached; any other throwable is
		 * wrapped in a new BootstrapMethodError.
		 */
		static Object link(final MethodHandle bootstrap,
				final Object... args)
		{
			try
			{
				final Object linked = bootstrap.invokeWithArguments(args);
				if (!(linked instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) linked).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();
				return linked;
			}
			catch (Error e)
			{
				throw e;
			}
			catch (Throwable fail)
			{
				throw new BootstrapMethodError(fail);
			}
		}

		/**
		 * Checks the bootstrap takes at least two parameters with a Lookup first, invokes it, and
		 * passes the result through an identity handle for the class in args[2], so invoke's
		 * adaptation casts or unboxes it to that class.
		 */
		static Object constant(final MethodHandle bootstrap,
				final Object... args)
		{
			try
			{
				if (bootstrap.type()
						.parameterCount() < 2
						|| bootstrap.type()
								.parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2])
						.invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error e)
			{
				throw e;
			}
			catch (Throwable fail)
			{
				throw new BootstrapMethodError(fail);
			}
		}

		/**
		 * Returns the cause directly when it is already a LinkageError. Otherwise the exception
		 * type picks the error: IllegalAccessException gives IllegalAccessError,
		 * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
		 * NoSuchFieldError, anything else IncompatibleClassChangeError; the cause is set to the
		 * original's cause, or to the original when it has none.
		 */
		static LinkageError failure(
				final ReflectiveOperationException orig)
		{
			if (orig.getCause() instanceof LinkageError)
				return (LinkageError) orig.getCause();
			LinkageError err;
			err = new IncompatibleClassChangeError(orig.getMessage());
			if (orig instanceof IllegalAccessException)
				err = new IllegalAccessError(orig.getMessage());
			if (orig instanceof NoSuchMethodException)
				err = new NoSuchMethodError(orig.getMessage());
			if (orig instanceof NoSuchFieldException)
				err = new NoSuchFieldError(orig.getMessage());
			err.initCause(orig.getCause() == null ? orig
					: orig.getCause());
			return err;
		}

		/**
		 * The unchecked cast to T is erased, and at each call site T is inferred as
		 * RuntimeException, so checked exceptions are rethrown without a throws clause. The method
		 * never returns normally.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(
				final Throwable thrown) throws T
		{
			throw (T) thrown;
		}

	}

}
