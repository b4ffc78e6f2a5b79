/*
 * Asks a remote server for a download address and returns the text the server sends back, after
 * parsing it. Each public method reads values from an updater environment object, builds a request
 * URL in a StringBuilder, reads the whole response body as text with Commons IO and passes it to
 * an XML response handler, logging the URL, the raw body and the parsed result at debug level.
 * Calls on the environment, the StringBuilder and the parser go through private siteN methods. The
 * first call of each siteN links a call site through the bootstrap zT and caches it in a slot of
 * Linkage.cells, and later calls reuse that target. Any exception, checked or not, leaves the
 * public methods unwrapped through rethrow, except XML parser errors, which are first wrapped in
 * IOException.
 */
package es.zensavia.transport.updater.util;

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

public class UpdateServerQuery {

	/**
	 * Shared by both public methods to log the request URL, the raw response and the parsed
	 * result; nothing is logged when debug is off, but the format strings are still computed on
	 * each call.
	 */
	private final static Logger log = LoggerFactory.getLogger(UpdateServerQuery.class);

	/**
	 * Takes three values from the environment through site0, site1 and site5, then builds the URL
	 * with site4 (append base to a new builder), site3 (append the site6 result) and site2
	 * (builder to String); the URL is then fetched and parsed.
	 */
	public static String requestDownloadUrl(es.zensavia.transport.updater.a.UpdaterEnvironment clusterAddress) {
		try {
			String firstKey = site0(clusterAddress);
			String secondKey = site1(clusterAddress);
			// The array passed to site6 holds secondKey before firstKey, so swapping the two
			// locals changes the query; the nesting sets the order, base first and then the site6
			// result.
			String reqUrl = site2(site3(site4(new StringBuilder(), site5(clusterAddress)),
					site6(a$a.I(""), new String[] { secondKey, firstKey })));

			log.debug(a$a.I(""), reqUrl);
			// A malformed string throws MalformedURLException here, which reaches the caller
			// unchanged through the outer catch.
			URL url = new URL(reqUrl);

			// The whole body is read into memory before parsing, decoded with the charset named by
			// the second argument; an unknown charset name or a network failure throws here.
			String response = IOUtils.toString(url, a$a.I(""));
			log.debug(a$a.I(""), response);

			try {
				String parsedResponse = parse(response);
				log.debug(a$a.I(""), parsedResponse);
				return parsedResponse;
			} catch (SAXException | ParserConfigurationException e) {
				throw new IOException(e);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Same path as requestDownloadUrl, but with a single environment value from site7 in a
	 * one-element array, the base from site11, and strings from d$d.decrypt instead of a$a.I.
	 */
	public static String b(es.zensavia.transport.updater.a.UpdaterEnvironment clusterAddress) {
		try {
			// Read before the base value, so the environment is queried in the order site7 then
			// site11, the same order as site0, site1, site5 in requestDownloadUrl.
			final String indexerKey = site7(clusterAddress);
			String reqUrl = site8(site9(
					site10(new StringBuilder(), site11(clusterAddress)),
					site12(d$d.decrypt(""), new String[] {indexerKey})));

			log.debug(d$d.decrypt(""), reqUrl);
			URL url = new URL(reqUrl);
			// The charset name comes from d$d.decrypt; because decrypt keys on the calling class
			// and method, moving this call into another method changes the string it returns.
			String response = IOUtils.toString(url, d$d.decrypt(""));
			log.debug(d$d.decrypt(""), response);

			try {
				String parsedResponse = parse(response);
				log.debug(d$d.decrypt(""), parsedResponse);
				return parsedResponse;
			} catch (SAXException | ParserConfigurationException e) {
				throw new IOException(e);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * site14 builds a response handler from the raw text and site13 reads the result string out of
	 * it; both declared exceptions can come from the handler's XML parsing.
	 */
	private static String parse(String value) throws SAXException, ParserConfigurationException {
		es.zensavia.transport.updater.xml.XMLResponseHandler entry = site14(value);
		return site13(entry);
	}

	// Decodes the call target (kind, owner class, method name, descriptor) from the bootstrap arguments
	private static Object zT(MethodHandles.Lookup lookup, String name, MethodType type, String info) {
		Exception lastException = null;
		boolean done = false;

		// done is set to true before any work, so a caught exception ends the loop after one pass
		// and control falls through to the BootstrapMethodError.
		while (!done) {
			try {
				done = true;
				int k0 = 0, k1 = 0;
				int s0 = 0, s1 = 0;
				int xorPos = 0;
				int[] key = new int[4];
				char[] cinfo = name.toCharArray();

				// The key is four ints packed from the first eight characters of the call-site
				// name, two characters per int with the odd index in the high half; a name shorter
				// than eight characters throws and ends in BootstrapMethodError.
				key[0] = cinfo[1] << 16 | cinfo[0];
				key[1] = cinfo[3] << 16 | cinfo[2];
				key[2] = cinfo[5] << 16 | cinfo[4];
				key[3] = cinfo[7] << 16 | cinfo[6];

				cinfo = info.toCharArray();
				int length = cinfo.length;

				for (int i = 0; i < length; i++) {
					// Every eight characters the four state ints are stirred through 48 mixing
					// steps that cycle over the key ints, giving fresh key-stream values for the
					// next block.
					if ((i % 8) == 0) {
						for (xorPos = 0; xorPos <= 47; xorPos++) {
							s0 += k0 + ((k0 << 6) ^ (k0 >> 8)) + (key[xorPos % 4] + xorPos);
							k0 += s0 + ((s0 << 6) ^ (s0 >> 8)) + (key[xorPos % 4] + xorPos);
							s1 += k1 + ((k1 << 6) ^ (k1 >> 8)) + (key[xorPos % 4] + xorPos);
							k1 += s1 + ((s1 << 6) ^ (s1 >> 8)) + (key[xorPos % 4] + xorPos);
						}
					}

					// Within a block, even positions take the high 16 bits of k0 or k1 and odd
					// positions the low 16 bits of s0 or s1; because this is XOR, running the same
					// name and info through again gives back the input.
					switch (i % 8) {
					case 0:
						cinfo[i] = (char) ((k0 >> 16) ^ cinfo[i]);
						break;
					case 1:
						cinfo[i] = (char) (s0 ^ cinfo[i]);
						break;
					case 2:
						cinfo[i] = (char) ((k1 >> 16) ^ cinfo[i]);
						break;
					case 3:
						cinfo[i] = (char) (s1 ^ cinfo[i]);
						break;
					case 4:
						cinfo[i] = (char) ((k0 >> 16) ^ cinfo[i]);
						break;
					case 5:
						cinfo[i] = (char) (s0 ^ cinfo[i]);
						break;
					case 6:
						cinfo[i] = (char) ((k1 >> 16) ^ cinfo[i]);
						break;
					case 7:
						cinfo[i] = (char) (s1 ^ cinfo[i]);
						break;
					default:
						break;
					}
				}

				// Decoded layout: cinfo[0] picks the lookup kind, cinfo[1] is the class-name
				// length, and the class name starts at index 2; for example, with a length of 5
				// the class name spans 2 to 6 and index 7 holds the method-name length.
				Class<?> clazz = Class.forName(new String(cinfo, 2, cinfo[1]));
				MethodHandle handle;
				switch(cinfo[0]) {
					case '\u00b8':
						// Continuing the example, the method name starts at index 8 and runs for
						// cinfo[7] characters, and the descriptor is everything after it up to the
						// end of the array.
						handle = lookup.findStatic(clazz, new String(cinfo, cinfo[1] + 3, cinfo[cinfo[1] + 2]),
								MethodType.fromMethodDescriptorString(
										new String(cinfo, cinfo[1] + cinfo[cinfo[1] + 2] + 3, cinfo.length
												- (cinfo[1] + cinfo[cinfo[1] + 2] + 3)),
										UpdateServerQuery.class.getClassLoader()));
						break;
					default:
						handle = lookup.findVirtual(clazz, new String(cinfo, cinfo[1] + 3, cinfo[cinfo[1] + 2]),
								MethodType.fromMethodDescriptorString(
										new String(cinfo, cinfo[1] + cinfo[cinfo[1] + 2] + 3, cinfo.length
												- (cinfo[1] + cinfo[cinfo[1] + 2] + 3)),
										UpdateServerQuery.class.getClassLoader()));

				}


				// asType adapts the found handle to the type the siteN method asked for, such as
				// (Object)String, so invokeExact at the call site matches exactly; an incompatible
				// type throws and ends in BootstrapMethodError.
				MethodHandle real = handle.asType(type);
				return new ConstantCallSite(real);
			} catch (Exception e) {
				lastException = e;
			}
		}
		throw new BootstrapMethodError();
	}

	/**
	 * The cast to T is erased at run time, so the throwable is thrown as it is and a checked
	 * exception passes without being declared; the return type only lets callers write throw
	 * rethrow(...).
	 */
	private static<T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		throw (T) th;
	}

	/**
	 * Cell 0 holds this site's linkage; on the first call the call site is made and stored, and a
	 * LinkageError from linking is stored as well, so every later call throws the same error from
	 * get.
	 */
	private static String site0(Object obj) {
		Linkage l = null;

		if ((l = Linkage.cells.get(0)) == null) {
			try {
				// keep may lose a race to another thread; it returns whichever Linkage won, so all
				// threads use one call site.
				l = Linkage.keep(0,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site0$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(0, null, e);
			}
		}

		try {
			// invokeExact needs the static call type to be exactly (Object)String, so the cast to
			// String and the Object argument type must stay in step with site0$type.
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	/**
	 * Cell 1 caches the handle to the static bootstrap of this class, shared by every siteN; a
	 * reflective failure is turned into the matching LinkageError and cached so later calls fail
	 * the same way.
	 */
	private static MethodHandle site0$bootstrap() {
		Linkage l = null;

		if ((l = Linkage.cells.get(1)) == null) {
			try {
				l = Linkage.keep(1,
						MethodHandles.lookup().findStatic(UpdateServerQuery.class, "",
								site0$bootstrap$type()),
						null);
			} catch (ReflectiveOperationException e) {
				l = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				l = Linkage.keep(1, null, e);
			}
		}

		return (MethodHandle) l.get();
	}

	/**
	 * The parameter list matches zT's signature (Lookup, String, MethodType, String) and the
	 * result type is Object, so the lookup finds it.
	 */
	private static MethodType site0$bootstrap$type() {
		return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class });
	}

	private static MethodType site0$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class });
	}

	/**
	 * Same pattern as site0 with cell 2; cells are numbered so that siteN for N of at least 1 uses
	 * cell N + 1, ending with site14 in cell 15.
	 */
	private static String site1(Object obj) {
		Linkage l = null;

		if ((l = Linkage.cells.get(2)) == null) {
			try {
				l = Linkage.keep(2,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site1$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(2, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site1$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class });
	}

	private static String site2(Object obj) {
		Linkage l = null;

		if ((l = Linkage.cells.get(3)) == null) {
			try {
				l = Linkage.keep(3,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site2$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(3, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site2$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class });
	}

	/**
	 * Takes two Objects and returns a StringBuilder; requestDownloadUrl passes the builder
	 * returned by site4 as the first argument and the site6 result as the second.
	 */
	private static StringBuilder site3(Object obj, Object obj2) {
		Linkage l = null;

		if ((l = Linkage.cells.get(4)) == null) {
			try {
				l = Linkage.keep(4,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site3$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(4, null, e);
			}
		}

		try {
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(obj, obj2);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site3$type() {
		return MethodType.methodType(StringBuilder.class, new Class[] {
				Object.class, Object.class });
	}

	private static StringBuilder site4(Object obj, Object obj2) {
		Linkage l = null;

		if ((l = Linkage.cells.get(5)) == null) {
			try {
				l = Linkage.keep(5,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site4$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(5, null, e);
			}
		}

		try {
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(obj, obj2);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site4$type() {
		return MethodType.methodType(StringBuilder.class, new Class[] {
				Object.class, Object.class });
	}

	private static String site5(Object obj) {
		Linkage l = null;

		if ((l = Linkage.cells.get(6)) == null) {
			try {
				l = Linkage.keep(6,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site5$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(6, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site5$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class });
	}

	/**
	 * The String[] parameter type is part of the exact call type, so the array must be passed as
	 * String[] and not as Object.
	 */
	private static String site6(Object obj, String[] arr) {
		Linkage l = null;

		if ((l = Linkage.cells.get(7)) == null) {
			try {
				l = Linkage.keep(7,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site6$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(7, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj, arr);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site6$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class, String[].class });
	}

	private static String site7(Object obj) {
		Linkage l = null;

		if ((l = Linkage.cells.get(8)) == null) {
			try {
				l = Linkage.keep(8,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site7$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(8, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site7$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class });
	}

	private static String site8(Object obj) {
		Linkage l = null;

		if ((l = Linkage.cells.get(9)) == null) {
			try {
				l = Linkage.keep(9,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site8$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(9, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site8$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class });
	}

	private static StringBuilder site9(Object obj, Object obj2) {
		Linkage l = null;

		if ((l = Linkage.cells.get(10)) == null) {
			try {
				l = Linkage.keep(10,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site9$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(10, null, e);
			}
		}

		try {
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(obj, obj2);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site9$type() {
		return MethodType.methodType(StringBuilder.class, new Class[] {
				Object.class, Object.class });
	}

	private static StringBuilder site10(Object obj, Object obj2) {
		Linkage l = null;

		if ((l = Linkage.cells.get(11)) == null) {
			try {
				l = Linkage.keep(11,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site10$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(11, null, e);
			}
		}

		try {
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(obj, obj2);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site10$type() {
		return MethodType.methodType(StringBuilder.class, new Class[] {
				Object.class, Object.class });
	}

	private static String site11(Object obj) {
		Linkage l = null;

		if ((l = Linkage.cells.get(12)) == null) {
			try {
				l = Linkage.keep(12,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site11$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(12, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site11$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class });
	}

	private static String site12(Object obj, String[] arr) {
		Linkage l = null;

		if ((l = Linkage.cells.get(13)) == null) {
			try {
				l = Linkage.keep(13,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site12$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(13, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj, arr);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site12$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class, String[].class });
	}

	private static String site13(Object obj) {
		Linkage l = null;

		if ((l = Linkage.cells.get(14)) == null) {
			try {
				l = Linkage.keep(14,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site13$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(14, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(obj);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site13$type() {
		return MethodType.methodType(String.class, new Class[] {
				Object.class });
	}

	/**
	 * The target returns a response handler; its type is checked against site14$type when the call
	 * site is made, so changing either side alone breaks linking.
	 */
	private static es.zensavia.transport.updater.xml.XMLResponseHandler site14(Object obj) {
		Linkage l = null;

		if ((l = Linkage.cells.get(15)) == null) {
			try {
				l = Linkage.keep(15,
						Linkage.site(site0$bootstrap(), MethodHandles.lookup(), "", site14$type(),
								""),
						null);
			} catch (LinkageError e) {
				l = Linkage.keep(15, null, e);
			}
		}

		try {
			return (es.zensavia.transport.updater.xml.XMLResponseHandler) ((CallSite) l.get()).getTarget().invokeExact(obj);
		} catch (Throwable thr) {
			throw Linkage.pass(thr);
		}
	}

	private static MethodType site14$type() {
		return MethodType.methodType(es.zensavia.transport.updater.xml.XMLResponseHandler.class, new Class[] {
				Object.class });
	}

	/**
	 * Holds either a linked value or the LinkageError from trying to link it, one instance per
	 * slot of cells; value is only meaningful when error is null.
	 */
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells;
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static {
			// Sixteen slots cover cell 0 for site0, cell 1 for the bootstrap handle and cells 2 to
			// 15 for site1 to site14.
			cells = new AtomicReferenceArray<>(16);
		}

		/**
		 * compareAndSet only writes into an empty slot, so the first stored result wins and later
		 * stores are dropped; the read after it returns the winner.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) throw error;
			return value;
		}

		/**
		 * args are lookup, name, type and info in that order, so args[2] is the requested
		 * MethodType and the made site's target type must equal it; any Error passes through and
		 * any other throwable becomes a BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			final CallSite site;
			try {
				Object made = bootstrap.invokeWithArguments(args);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				site = (CallSite) made;
				if (!site.getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}

			return site;
		}

		/**
		 * Requires a bootstrap with at least two parameters whose first is a Lookup; the result is
		 * run through an identity handle for the class in args[2], which casts the value to that
		 * class and throws if it does not fit.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			Object value;
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}

				value = bootstrap.invokeWithArguments(args);
				value = MethodHandles.identity((Class<?>) args[2]).invoke(value);
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}

			return value;
		}

		/**
		 * A LinkageError cause is returned as it is; otherwise the exception type picks the error,
		 * for example NoSuchMethodException gives NoSuchMethodError, and anything unmatched gives
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}

			LinkageError le = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) le = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) le = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) le = new NoSuchFieldError(e.getMessage());

			le.initCause(e.getCause() == null ? e : e.getCause());
			return le;
		}

		/**
		 * Same erased-cast rethrow as the outer rethrow, used so invokeExact's Throwable leaves
		 * siteN unwrapped.
		 */
		static<T extends Throwable> RuntimeException pass(Throwable thr) throws T {
			throw (T) thr;
		}
	}
}
