/*
 * Loads an X.509 certificate on a SwingWorker background thread from the owner's controller and a
 * password, then updates the owner's label and check box on the event thread to show success, an
 * error or an empty result. doInBackground stores either the certificate or the exception in
 * fields, and done reads them to choose one of three branches. Every call on the owner, its
 * widgets and the certificate goes through a private static wrapper that is bound lazily to a
 * ConstantCallSite and cached in its own numbered slot of CallLink.cells. ZI builds each site's
 * target from an encoded string, and CallLink keeps either the site or the linkage failure, so
 * each slot links at most once.
 */
package es.zensavia.transport.updater.installer.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

/**
 * {@link SwingWorker} que carga el certificado e igualmente actualiza la UI.
 */
final class CertificateWorker extends SwingWorker {
	/**
	 * Supplies the widgets that done updates and the controller that readCertificate, showError
	 * and showDone receive.
	 */
	private final CertificateAttributes owner;
	/**
	 * Passed as is to readCertificate; it is not read anywhere else in this class.
	 */
	private final char[] password;
	/**
	 * Set only when prepare or readCertificate throws an Exception; a non-null value sends done to
	 * the error branch even if a certificate was stored.
	 */
	private Exception error;
	/**
	 * Stays null if readCertificate returns null without throwing, which sends done to its third
	 * branch.
	 */
	private X509Certificate certificate;
	
	/**
	 * Constructing the worker does not start it; SwingWorker runs doInBackground only after
	 * execute is called.
	 */
	CertificateWorker(CertificateAttributes owner, char[] password) {
		this.owner = owner;
		this.password = password;
	}
	
	/**
	 * Runs off the event thread. prepare must run before readCertificate. Exceptions are caught so
	 * the method always returns null and done decides what to show; an Error is not caught,
	 * because the wrappers rethrow throwables unchanged.
	 */
	@Override
	public final Object doInBackground() {
		try {
			prepare(this.owner);
			this.certificate = readCertificate(this.owner.controller, this.password);
		} catch (final Exception e) {
			this.error = e;
			PinForm.LOG.error(f$i.Q(""), e);
		}
		return null;
	}
	
	/**
	 * Runs on the event thread after doInBackground ends; reset always runs first, and then
	 * exactly one of three branches runs.
	 */
	@Override
	public final void done() {
		reset(this.owner);
		// Success needs both conditions; an error wins even if a certificate was also set.
		if (this.error == null && this.certificate != null) {
			final JLabel label = statusLabel(this.owner);
			setLabelText(label, f$i.Q(""));
			setLabelVisible(label, true);
			final JCheckBox box = checkBox(this.owner);
			setCheckBoxVisible(box, true);
			// The check box text is a fixed prefix in a StringBuilder plus the string that
			// describe builds from the certificate and a second argument.
			final String details = describe(this.certificate, f$i.Q(""));
			setCheckBoxText(box,
				toText(appendText(new StringBuilder(f$i.Q("")), details))
			);
			return;
		}
		// Error branch: hides and disables the error check box, then passes the exception's text
		// to the controller.
		if (this.error != null) {
			final JLabel label = errorLabel(this.owner);
			hideLabel(label, false);
			final JCheckBox box = errorCheckBox(this.owner);
			setErrorCheckBoxVisible(box, false);
			setErrorCheckBoxEnabled(box, false);
			final String message = errorMessage(this.error);
			showError(this.owner.controller, message);
			return;
		}
		// Reached only when no exception was caught but readCertificate returned null.
		final JLabel label = doneLabel(this.owner);
		setLabelDone(label, false);
		final JCheckBox box = doneCheckBox(this.owner);
		setDoneCheckBoxVisible(box, false);
		setDoneCheckBoxEnabled(box, false);
		showDone(this.owner.controller, f$i.Q(""));
	}

	// Bootstrap for the call sites below: decodes owner class, member name and descriptor from the encoded string.
	private static Object ZI(MethodHandles.Lookup lookup, String name, MethodType type, String encoded){
		// The loop body runs once, because handled is set to true before any work. Any exception
		// during decoding, class loading or lookup reaches continue, leaves the loop and ends in a
		// BootstrapMethodError.
		int counter=0;
		Object result = null;
		boolean handled=false;
		Exception error = null;
		while(!handled){
			MethodHandle target;
			try{
				handled = true;
				int n0=0;
				int n1=0;
				int n2=0;
				int n3=0;
				// The key is four ints, each packing two chars of name with the odd-indexed char
				// in the high half, so name must have at least eight chars or indexing fails.
				int[] key = new int[4];
				char[] keyChars = name.toCharArray();
				key[0] = keyChars[1] << 16 | keyChars[0];
				key[1] = keyChars[3] << 16 | keyChars[2];
				key[2] = keyChars[5] << 16 | keyChars[4];
				key[3] = keyChars[7] << 16 | keyChars[6];
				char[] buffer = encoded.toCharArray();
				// At the start of every eight-char block, 48 rounds mix the four state ints with
				// the key. The state carries across blocks, so each block's stream depends on all
				// earlier ones.
				for (int i = 0, max = buffer.length; i < max; i++) {
					if (i % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							n1 += (n0 + ((n0<<6) ^ (n0>>8)) + (key[round%4] + round));
							n0 += (n1 + ((n1<<6) ^ (n1>>8)) + (key[round%4] + round));
							n3 += (n2 + ((n2<<6) ^ (n2>>8)) + (key[round%4] + round));
							n2 += (n3 + ((n3<<6) ^ (n3>>8)) + (key[round%4] + round));
						}
					}
					// The compound XOR keeps only the low 16 bits, so positions 0, 2, 4 and 6 use
					// bits 16 to 31 of n0 or n2, and the other positions use the low bits of n1 or
					// n3.
					switch (i % 8) {
						case 0: buffer[i] ^= (n0 >> 16); break;
						case 1: buffer[i] ^= n1; break;
						case 2: buffer[i] ^= (n2 >> 16); break;
						case 3: buffer[i] ^= n3; break;
						case 4: buffer[i] ^= (n0 >> 16); break;
						case 5: buffer[i] ^= n1; break;
						case 6: buffer[i] ^= (n2 >> 16); break;
						case 7: buffer[i] ^= n3; break;
					}
				}
				// Decoded layout: kind at 0, owner length L at 1, owner name from 2, member-name
				// length M at L+2, member name from L+3, and the descriptor from L+M+3 to the end.
				// For example, with L=5 and M=3, M is read at index 7, the name spans 8 to 10 and
				// the descriptor starts at 11.
				String owner = new String(buffer, 2, buffer[1]);
				Class<?> clazz = Class.forName(owner);
				MethodHandle mh;
				// A kind of 184 selects a static lookup. Any other value selects a virtual lookup,
				// whose handle takes the receiver as an extra first parameter.
				switch (buffer[0]) {
					case 184/* static */:
						mh = lookup.findStatic(
							clazz,
							new String(buffer, buffer[1] + 3, buffer[buffer[1]+2]),
							MethodType.fromMethodDescriptorString(
								new String(
									buffer,
									buffer[1] + buffer[buffer[1] + 2] + 3,
									buffer.length - (buffer[1] + buffer[buffer[1] + 2] + 3)
								),
								CertificateWorker.class.getClassLoader()
							)
						);
						break;
					default:
						mh = lookup.findVirtual(
							clazz,
							new String(buffer, buffer[1] + 3, buffer[buffer[1]+2]),
							MethodType.fromMethodDescriptorString(
								new String(
									buffer,
									buffer[1] + buffer[buffer[1] + 2] + 3,
									buffer.length - (buffer[1] + buffer[buffer[1] + 2] + 3)
								),
								CertificateWorker.class.getClassLoader()
							)
						);
						break;
				}
				// asType adapts the found handle to the call site's erased type, for example by
				// casting an Object receiver. If that is impossible it throws, and the exception
				// ends in a BootstrapMethodError.
				target = mh.asType(type);
			}catch(Exception e1){
				error = e1;
				continue;
			}
			// A ConstantCallSite fixes the target, so each cached slot calls the same method for
			// its whole life.
			return new ConstantCallSite(target);
		}
		throw new BootstrapMethodError();
	}

	/**
	 * Slot 0, type (Object)void. The first call links the site; a LinkageError is cached, so every
	 * later call rethrows the same error without relinking.
	 */
	private static void prepare(Object source){
		CallLink slot = CallLink.cells.get(0);
		if (slot == null) {
			try {
				slot = CallLink.keep(
					0,
					CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""),
					null
				);
			} catch (LinkageError e) {
				slot = CallLink.keep(0, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(source);
		} catch (Throwable t) {
			// pass rethrows the original throwable unchanged, including checked ones. The throw
			// keyword is only there to satisfy the compiler.
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 1 holds the handle to the static bootstrap on this class that every other slot uses, so
	 * a failure cached here makes every other first link fail too. Reflective failures are first
	 * converted to LinkageErrors by failure.
	 */
	private static MethodHandle bootstrapHandle(){
		CallLink slot = CallLink.cells.get(1);
		if (slot == null) {
			try {
				slot = CallLink.keep(1, MethodHandles.lookup().findStatic(CertificateWorker.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				slot = CallLink.keep(1, null, CallLink.failure(e));
			} catch (LinkageError e) {
				slot = CallLink.keep(1, null, e);
			}
		}
		return (MethodHandle) slot.get();
	}

	/**
	 * Matches ZI's parameters and the order in which site passes lookup, name, type and the
	 * encoded string.
	 */
	private static MethodType bootstrapType(){
		final Class<?>[] parameters = new Class<?>[] {
			MethodHandles.Lookup.class,
			String.class,
			MethodType.class,
			String.class
		};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Shared by prepare and reset.
	 */
	private static MethodType voidObjectType(){
		final Class<?>[] p=new Class<?>[] {
			Object.class
		};
		return MethodType.methodType(void.class, p);
	}

	/**
	 * Slot 2. invokeExact needs the X509Certificate cast and the (Object, char[]) arguments to
	 * match readCertificateType exactly; otherwise it throws WrongMethodTypeException.
	 */
	private static X509Certificate readCertificate(Object source, char[] password){
		CallLink slot = CallLink.cells.get(2);
		if (slot == null) {
			try {
				slot = CallLink.keep(
					2,
					CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", readCertificateType(), ""),
					null
				);
			} catch (LinkageError e) {
				slot = CallLink.keep(2, null, e);
			}
		}
		try {
			return (X509Certificate) ((CallSite) slot.get()).getTarget().invokeExact(source, password);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Must match the argument and cast types used at the invokeExact in readCertificate.
	 */
	private static MethodType readCertificateType(){
		final Class<?>[] p=new Class<?>[] {
			Object.class,
			char[].class
		};
		return MethodType.methodType(X509Certificate.class, p);
	}

	/**
	 * Slot 3. It has the same type as prepare but is a separate slot, so it links its own target.
	 */
	private static void reset(Object source){
		CallLink slot = CallLink.cells.get(3);
		if (slot == null) {
			try {
				slot = CallLink.keep(
					3,
					CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""),
					null
				);
			} catch (LinkageError e) {
				slot = CallLink.keep(3, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(source);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 4, with an Object receiver and an Object argument.
	 */
	private static void setLabelText(Object target, Object text){
		CallLink slot = CallLink.cells.get(4);
		if (slot == null) {
			try {
				slot = CallLink.keep(4, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(4, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, text);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Used by slots 4, 10, 19 and 25.
	 */
	private static MethodType voidObjectObjectType(){
		final Class<?>[] p=new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(void.class, p);
	}

	/**
	 * Slot 5. The JLabel cast fixes the return type that invokeExact expects.
	 */
	private static JLabel statusLabel(Object source){
		CallLink slot = CallLink.cells.get(5);
		if (slot == null) {
			try {
				slot = CallLink.keep(5, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(5, null, e);
			}
		}
		try {
			return (JLabel) ((CallSite) slot.get()).getTarget().invokeExact(source);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Used by slots 5, 14 and 21.
	 */
	private static MethodType labelType(){
		final Class<?>[] p=new Class<?>[] {
			Object.class
		};
		return MethodType.methodType(JLabel.class, p);
	}

	/**
	 * Slot 6. The argument must stay a primitive boolean for invokeExact to match.
	 */
	private static void setLabelVisible(Object target, boolean visible){
		CallLink slot = CallLink.cells.get(6);
		if (slot == null) {
			try {
				slot = CallLink.keep(6, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(6, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, visible);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Used by slots 6, 7, 13, 15, 17, 20, 22 and 24.
	 */
	private static MethodType voidObjectBooleanType(){
		final Class<?>[] p=new Class<?>[] {
			Object.class,
			boolean.class
		};
		return MethodType.methodType(void.class, p);
	}

	/**
	 * Slot 7.
	 */
	private static void setCheckBoxVisible(Object target, boolean visible){
		CallLink slot = CallLink.cells.get(7);
		if (slot == null) {
			try {
				slot = CallLink.keep(7, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(7, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, visible);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 8. The JCheckBox cast must match checkBoxType.
	 */
	private static JCheckBox checkBox(Object source){
		CallLink slot = CallLink.cells.get(8);
		if (slot == null) {
			try {
				slot = CallLink.keep(8, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", checkBoxType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(8, null, e);
			}
		}
		try {
			return (JCheckBox) ((CallSite) slot.get()).getTarget().invokeExact(source);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Used by slots 8, 16 and 23.
	 */
	private static MethodType checkBoxType(){
		final Class<?>[] p=new Class<?>[] {
			Object.class
		};
		return MethodType.methodType(JCheckBox.class, p);
	}

	/**
	 * Slot 9. It receives the certificate and a second value, and returns a String.
	 */
	private static String describe(Object source, Object format){
		CallLink slot = CallLink.cells.get(9);
		if (slot == null) {
			try {
				slot = CallLink.keep(9, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectStringType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(9, null, e);
			}
		}
		try {
			return (String) ((CallSite) slot.get()).getTarget().invokeExact(source, format);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Used only by slot 9.
	 */
	private static MethodType objectObjectStringType(){
		final Class<?>[] p=new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(String.class, p);
	}

	/**
	 * Slot 10.
	 */
	private static void setCheckBoxText(Object target, Object text){
		CallLink slot = CallLink.cells.get(10);
		if (slot == null) {
			try {
				slot = CallLink.keep(10, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(10, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, text);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 11. The builder is passed as Object to match objectStringType.
	 */
	private static String toText(Object builder){
		CallLink slot = CallLink.cells.get(11);
		if (slot == null) {
			try {
				slot = CallLink.keep(11, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", objectStringType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(11, null, e);
			}
		}
		try {
			return (String) ((CallSite) slot.get()).getTarget().invokeExact(builder);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Used by slots 11 and 18.
	 */
	private static MethodType objectStringType(){
		final Class<?>[] p=new Class<?>[] {
			Object.class
		};
		return MethodType.methodType(String.class, p);
	}

	/**
	 * Slot 12. Its StringBuilder result goes straight to toText in done.
	 */
	private static StringBuilder appendText(Object builder, Object value){
		CallLink slot = CallLink.cells.get(12);
		if (slot == null) {
			try {
				slot = CallLink.keep(12, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectBuilderType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(12, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) slot.get()).getTarget().invokeExact(builder, value);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Used only by slot 12.
	 */
	private static MethodType objectObjectBuilderType(){
		final Class<?>[] p=new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(StringBuilder.class, p);
	}

	/**
	 * Slot 13.
	 */
	private static void hideLabel(Object target, boolean controller){
		CallLink slot = CallLink.cells.get(13);
		if (slot == null) {
			try {
				slot = CallLink.keep(13, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(13, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, controller);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 14.
	 */
	private static JLabel errorLabel(Object source){
		CallLink slot = CallLink.cells.get(14);
		if (slot == null) {
			try {
				slot = CallLink.keep(14, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(14, null, e);
			}
		}
		try {
			return (JLabel) ((CallSite) slot.get()).getTarget().invokeExact(source);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 15.
	 */
	private static void setErrorCheckBoxVisible(Object target, boolean visible){
		CallLink slot = CallLink.cells.get(15);
		if (slot == null) {
			try {
				slot = CallLink.keep(15, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(15, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, visible);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 16.
	 */
	private static JCheckBox errorCheckBox(Object source){
		CallLink slot = CallLink.cells.get(16);
		if (slot == null) {
			try {
				slot = CallLink.keep(16, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", checkBoxType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(16, null, e);
			}
		}
		try {
			return (JCheckBox) ((CallSite) slot.get()).getTarget().invokeExact(source);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 17.
	 */
	private static void setErrorCheckBoxEnabled(Object target, boolean enabled){
		CallLink slot = CallLink.cells.get(17);
		if (slot == null) {
			try {
				slot = CallLink.keep(17, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(17, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, enabled);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 18. It takes the stored exception and returns the String that showError receives.
	 */
	private static String errorMessage(Object error){
		CallLink slot = CallLink.cells.get(18);
		if (slot == null) {
			try {
				slot = CallLink.keep(18, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", objectStringType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(18, null, e);
			}
		}
		try {
			return (String) ((CallSite) slot.get()).getTarget().invokeExact(error);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 19.
	 */
	private static void showError(Object source, Object message){
		CallLink slot = CallLink.cells.get(19);
		if (slot == null) {
			try {
				slot = CallLink.keep(19, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(19, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(source, message);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 20.
	 */
	private static void setLabelDone(Object target, boolean out){
		CallLink slot = CallLink.cells.get(20);
		if (slot == null) {
			try {
				slot = CallLink.keep(20, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(20, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, out);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 21.
	 */
	private static JLabel doneLabel(Object source){
		CallLink slot = CallLink.cells.get(21);
		if (slot == null) {
			try {
				slot = CallLink.keep(21, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(21, null, e);
			}
		}
		try {
			return (JLabel) ((CallSite) slot.get()).getTarget().invokeExact(source);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 22.
	 */
	private static void setDoneCheckBoxVisible(Object target, boolean replaced){
		CallLink slot = CallLink.cells.get(22);
		if (slot == null) {
			try {
				slot = CallLink.keep(22, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(22, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, replaced);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 23.
	 */
	private static JCheckBox doneCheckBox(Object source){
		CallLink slot = CallLink.cells.get(23);
		if (slot == null) {
			try {
				slot = CallLink.keep(23, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", checkBoxType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(23, null, e);
			}
		}
		try {
			return (JCheckBox) ((CallSite) slot.get()).getTarget().invokeExact(source);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 24.
	 */
	private static void setDoneCheckBoxEnabled(Object target, boolean enabled){
		CallLink slot = CallLink.cells.get(24);
		if (slot == null) {
			try {
				slot = CallLink.keep(24, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(24, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(target, enabled);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Slot 25 is the last index of cells, so all 26 slots from 0 to 25 are used once each. Adding
	 * a wrapper needs a larger array.
	 */
	private static void showDone(Object source, Object message){
		CallLink slot = CallLink.cells.get(25);
		if (slot == null) {
			try {
				slot = CallLink.keep(25, CallLink.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
			} catch (LinkageError e) {
				slot = CallLink.keep(25, null, e);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(source, message);
		} catch (Throwable t) {
			throw CallLink.pass(t);
		}
	}

	/**
	 * Holds one slot's result: either a linked value or the LinkageError raised while linking it.
	 */
	private static final class CallLink {
		/**
		 * Indexed by the fixed slot number each wrapper passes.
		 */
		static final AtomicReferenceArray<CallLink> cells = new AtomicReferenceArray<CallLink>(26);
		final Object value;
		final LinkageError error;
		CallLink(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		/**
		 * compareAndSet keeps the first stored link. If threads race, each may run the bootstrap,
		 * but all of them use the stored entry that get returns.
		 */
		static CallLink keep(int slot, Object value, LinkageError error) {
			cells.compareAndSet(slot, null, new CallLink(value, error));
			return cells.get(slot);
		}
		/**
		 * Rethrows the same cached error on every call, so a failed link is never retried.
		 */
		Object get() {
			if (error != null) throw error;
			return value;
		}
		/**
		 * args holds lookup, name, type and the encoded string, in the order the bootstrap
		 * expects. Errors pass through unchanged; other throwables are wrapped in
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle mh, Object... args) {
			try {
				Object result = mh.invokeWithArguments(args);
				if (!(result instanceof CallSite)) throw new ClassCastException();
				// args[2] is the MethodType the wrapper asked for. A target with any other type is
				// rejected before it can reach invokeExact.
				if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * Requires a handle with at least two parameters whose first is a Lookup. The handle's
		 * result is passed through an identity handle for the class given in args[2].
		 */
		static Object constant(MethodHandle mh, Object... args) {
			try {
				if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * A LinkageError cause is returned as is. Otherwise the error type follows the exception's
		 * type, with IncompatibleClassChangeError as the default, and the cause is the original
		 * cause or, if that is null, the exception itself.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}
		/**
		 * The unchecked cast to T is erased, so the throwable is rethrown as is without being
		 * declared. The RuntimeException return type only lets callers write throw pass(t).
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
