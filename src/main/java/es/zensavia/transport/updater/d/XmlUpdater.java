/*
 * Update step that builds a query URL from the environment's update address plus an encoded form
 * of the transport version, update version and client id. It downloads the response, parses it as
 * XML and returns the parsed permit flag. String building and boolean boxing go through private
 * helpers. Each helper links its call site once through bootstrap, caches the result in a shared
 * Linkage slot and then invokes it.
 */
package es.zensavia.transport.updater.d;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class XmlUpdater implements es.zensavia.transport.updater.UpdateStep {
	
	private static final Logger LOGGER = LoggerFactory
			.getLogger(XmlUpdater.class);

	@Override
	public final boolean perform(es.zensavia.transport.updater.a.UpdaterEnvironment info) {
		try {
			LOGGER.debug(r$a.r(""));
			final String token = info.getClientId();
			final String stop = info.getTransportVersion();
			final String line = info.getUpdateVersion();
			LOGGER.debug(r$a.r(""), stop, line);
			// Evaluated inside out: append2 adds the update address to a new builder, append1 adds
			// the encoded parameters, and stringify turns the builder into the URL string.
			final String url = stringify(append1(append2(new StringBuilder(),
					info.getUpdateAddress()), es.zensavia.transport.updater.util.Util.encode(
					r$a.r(""),
					new String[] { stop, line, token })));
			LOGGER.debug(r$a.r(""), url);
			// The whole response body is read into memory as one string before parsing.
			final String content = IOUtils.toString(new URL(url),
					r$a.r(""));
			final es.zensavia.transport.updater.xml.XMLResponseHandler result = es.zensavia.transport.updater.util.Util
					.parseXML(content);
			final boolean updated = result.getPermit();
			LOGGER.debug(r$a.r(""), boxBoolean(updated));
			return updated;
		} catch (IOException | SAXException | ParserConfigurationException e) {
			// Network, XML parse and parser setup failures are all wrapped as a step failure, so
			// this step returns false only when the permit is false.
			throw new es.zensavia.transport.updater.UpdateStepException(this, e);
		}
	}

	// Decodes the packed owner, name and descriptor and binds the matching method.
	private static Object bootstrap(MethodHandles.Lookup lookup, String name,
			MethodType type, String info) {
		// State 0 does the work once. It is set to 1 before any step, so an exception leaves it at
		// 1 and the next pass of the loop exits; success sets it to 2.
		int state = 0;
		Exception last = null;
		MethodHandle target = null;

	L:
		while (true) {
			try {
				switch (state) {
				case 0:
					state = 1;
					// The four accumulators start at zero on every call, so the XOR stream depends
					// only on the first eight chars of the name.
					int k0 = 0, k1 = 0, k2 = 0, k3 = 0;
					final int[] key = new int[4];
					final char[] data = name.toCharArray();
					// Each key word packs two chars of the name, the higher-indexed one in the
					// upper 16 bits. A name shorter than eight chars throws an index exception and
					// ends in BootstrapMethodError.
					key[0] = data[1] << 16 | data[0];
					key[1] = data[3] << 16 | data[2];
					key[2] = data[5] << 16 | data[4];
					key[3] = data[7] << 16 | data[6];
					final char[] text = info.toCharArray();
					final int count = text.length;
					for (int i = 0; i < count; i++) {
						// Before every eighth char the accumulators are stirred for 48 rounds,
						// cycling through the key words with t = j % 4; int overflow wraps
						// silently.
						if (i % 8 == 0) {
							for (int j = 0; j <= 47; j++) {
								int t = j % 4;
								k1 += k0 + (k0 << 6 ^ k0 >> 8)
										+ (key[t] + j);
								k0 += k1 + (k1 << 6 ^ k1 >> 8)
										+ (key[t] + j);
								k3 += k2 + (k2 << 6 ^ k2 >> 8)
										+ (key[t] + j);
								k2 += k3 + (k3 << 6 ^ k3 >> 8)
										+ (key[t] + j);
							}
						}
						// Each char is XORed with the low 16 bits of an accumulator or of its
						// upper half. For example, at i = 9, i % 8 is 1, so text[9] is XORed with
						// k1.
						switch (i % 8) {
						case 0: text[i] = (char) (text[i] ^ k0 >> 16); break;
						case 1: text[i] = (char) (text[i] ^ k1); break;
						case 2: text[i] = (char) (text[i] ^ k2 >> 16); break;
						case 3: text[i] = (char) (text[i] ^ k3); break;
						case 4: text[i] = (char) (text[i] ^ k0 >> 16); break;
						case 5: text[i] = (char) (text[i] ^ k1); break;
						case 6: text[i] = (char) (text[i] ^ k2 >> 16); break;
						case 7: text[i] = (char) (text[i] ^ k3); break;
						default: break;
						}
					}
					// Layout after decoding: text[0] is the kind, text[1] the owner name length n,
					// and the owner name follows from index 2. text[n+2] is the method name length
					// m, the name starts at n+3 and the descriptor is the rest. With n=5 and m=3,
					// the owner is at 2..6, the name at 8..10 and the descriptor from 11.
					final Class<?> owner = Class.forName(new String(text, 2,
							text[1]));
					// Only this kind char selects a static lookup; every other value selects a
					// virtual one.
					switch (text[0]) {
					case '\u00b8':
						target = lookup.findStatic(owner, new String(text,
								text[1] + 3, text[text[1] + 2]), MethodType
								.fromMethodDescriptorString(new String(text,
										text[1] + text[text[1] + 2] + 3,
										text.length - (text[1] + text[text[1]
												+ 2] + 3)), XmlUpdater.class
										.getClassLoader()));
						break;
					default:
						target = lookup.findVirtual(owner, new String(text,
								text[1] + 3, text[text[1] + 2]), MethodType
								.fromMethodDescriptorString(new String(text,
										text[1] + text[text[1] + 2] + 3,
										text.length - (text[1] + text[text[1]
												+ 2] + 3)), XmlUpdater.class
										.getClassLoader()));
					}
					// Adapts the bound handle to the call site's type. If it cannot be converted,
					// it throws, and the catch turns that into a failed link.
					target = target.asType(type);
					state = 2;
					// Re-entering with state 2 leaves the loop and returns the call site.
					continue;
				case 1:
					break L;
				case 2:
					break L;
				}
				break;
			} catch (Exception ex) {
				last = ex;
			}
		}
		// State 1 means some step of linking threw.
		if (state == 1) {
			Exception e = last;
			throw new BootstrapMethodError();
		}
		// The target of a ConstantCallSite can never change, so each helper's cached site always
		// calls the same method.
		return new ConstantCallSite(target);
	}

	/**
	 * Links slot 0 on first use. A LinkageError from linking is cached too, so every later call
	 * rethrows that same error through get. Throwables from the target are rethrown unchanged via
	 * pass.
	 */
	private static String stringify(Object arg1) {
		Linkage l0 = Linkage.cells.get(0);
		if (l0 == null) {
			try {
				l0 = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringifyType(), ""), null);
			} catch (LinkageError ex) {
				l0 = Linkage.keep(0, null, ex);
			}
		}
		try { return (String) ((CallSite) l0.get()).getTarget().invokeExact(arg1); } catch (Throwable ex) { throw Linkage.pass(ex); }
	}

	/**
	 * Slot 1 caches the handle to bootstrap. A reflective failure is mapped to a matching
	 * LinkageError and cached.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage l1 = Linkage.cells.get(1);
		if (l1 == null) {
			try {
				l1 = Linkage.keep(1, MethodHandles.lookup().findStatic(XmlUpdater.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException ex) {
				l1 = Linkage.keep(1, null, Linkage.failure(ex));
			} catch (LinkageError ex) {
				l1 = Linkage.keep(1, null, ex);
			}
		}
		return (MethodHandle) l1.get();
	}

	/**
	 * Must match bootstrap's signature, or findStatic fails.
	 */
	private static MethodType bootstrapType() {
		Class<?> t1 = MethodHandles.Lookup.class;
		Class<?> t2 = String.class;
		Class<?> t3 = MethodType.class;
		Class<?> t4 = String.class;
		return MethodType.methodType(Object.class, new Class<?>[] { t1, t2, t3, t4 });
	}

	private static MethodType stringifyType() {
		Class<?> t1 = Object.class;
		return MethodType.methodType(String.class, new Class<?>[] { t1 });
	}

	/**
	 * Uses slot 2, while append2 uses slot 3. The two have the same type but link and cache
	 * independently.
	 */
	private static StringBuilder append1(Object arg1, Object arg2) {
		Linkage l2 = Linkage.cells.get(2);
		if (l2 == null) {
			try {
				l2 = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError ex) {
				l2 = Linkage.keep(2, null, ex);
			}
		}
		try { return (StringBuilder) ((CallSite) l2.get()).getTarget().invokeExact(arg1, arg2); } catch (Throwable ex) { throw Linkage.pass(ex); }
	}

	private static MethodType appendType() {
		Class<?> t1 = Object.class;
		Class<?> t2 = Object.class;
		return MethodType.methodType(StringBuilder.class, new Class<?>[] { t1, t2 });
	}

	private static StringBuilder append2(Object arg1, Object arg2) {
		Linkage l3 = Linkage.cells.get(3);
		if (l3 == null) {
			try {
				l3 = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError ex) {
				l3 = Linkage.keep(3, null, ex);
			}
		}
		try { return (StringBuilder) ((CallSite) l3.get()).getTarget().invokeExact(arg1, arg2); } catch (Throwable ex) { throw Linkage.pass(ex); }
	}

	/**
	 * Uses slot 4.
	 */
	private static Boolean boxBoolean(boolean arg1) {
		Linkage l4 = Linkage.cells.get(4);
		if (l4 == null) {
			try {
				l4 = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
			} catch (LinkageError ex) {
				l4 = Linkage.keep(4, null, ex);
			}
		}
		try { return (Boolean) ((CallSite) l4.get()).getTarget().invokeExact(arg1); } catch (Throwable ex) { throw Linkage.pass(ex); }
	}

	private static MethodType booleanType() {
		Class<?> t1 = boolean.class;
		return MethodType.methodType(Boolean.class, new Class<?>[] { t1 });
	}

	/**
	 * cells holds exactly five slots, indices 0 to 4, one for each helper above.
	 */
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
		final Object value; final LinkageError error;
		Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
		/**
		 * compareAndSet keeps only the first stored result, so racing first calls all return the
		 * same value or error.
		 */
		static Linkage keep(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new Linkage(value, error)); return cells.get(index); }
		/**
		 * A stored error is rethrown on every call, not only the first.
		 */
		Object get() { if (error != null) { throw error; } return value; }
		/**
		 * arguments[2] is the requested MethodType, so the bound target must match it exactly.
		 * Errors pass through; any other throwable becomes a BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) { try { Object result; if (!((result = bootstrap.invokeWithArguments(arguments)) instanceof CallSite)) { throw new ClassCastException(); } if (!((CallSite) result).getTarget().type().equals(arguments[2])) { throw new WrongMethodTypeException(); } return result; } catch (Error ex) { throw ex; } catch (Throwable ex) { throw new BootstrapMethodError(ex); } }
		static Object constant(MethodHandle bootstrap, Object... arguments) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) { throw new BootstrapMethodError(); } return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments)); } catch (Error ex) { throw ex; } catch (Throwable ex) { throw new BootstrapMethodError(ex); } }
		/**
		 * Prefers a LinkageError cause. Otherwise it maps IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException to their matching errors, uses
		 * IncompatibleClassChangeError for anything else and sets the cause.
		 */
		static LinkageError failure(ReflectiveOperationException ex) { if (ex.getCause() instanceof LinkageError) { return (LinkageError) ex.getCause(); } LinkageError error = new IncompatibleClassChangeError(ex.getMessage()); if (ex instanceof IllegalAccessException) { error = new IllegalAccessError(ex.getMessage()); } if (ex instanceof NoSuchMethodException) { error = new NoSuchMethodError(ex.getMessage()); } if (ex instanceof NoSuchFieldException) { error = new NoSuchFieldError(ex.getMessage()); } error.initCause(ex.getCause() == null ? ex : ex.getCause()); return error; }
		/**
		 * The cast to T is erased, so the original throwable, checked or not, is thrown unwrapped;
		 * the return type only lets callers write throw.
		 */
		@SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable ex) throws T { throw (T) ex; }
	}
}
