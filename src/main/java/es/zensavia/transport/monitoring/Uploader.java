/*
 * Sends a text payload to an HTTP endpoint and returns a short string built from the reply status
 * and body. upload opens the connection, sets request properties, and can swap the payload for
 * gzip output. It writes a fixed sequence of byte chunks, checks the status against HTTP_OK, then
 * reads the body and disconnects in a finally block. Each library call goes through a private
 * helper that keeps its own slot in the shared CallSiteLinkage.cells array. On first use a helper
 * links a CallSite through the handle cached in slot 1, then calls its target with invokeExact.
 * Because of that, the argument types each helper declares must match the MethodType it links
 * with.
 */
package es.zensavia.transport.monitoring;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class Uploader {

	/**
	 * The url argument is not stored and the class holds no instance state; all work happens in
	 * the static upload method.
	 */
	public Uploader(String url) {
	}

	/**
	 * Returns a string made from the status code and the response body, or throws when the status
	 * is not exactly 200. Any failure, checked or not, leaves through rethrow with its original
	 * type, even though no throws clause is declared.
	 */
	public static String upload(String urlContexto, String uuid, String datos, boolean comprimir) {
		try {
			// currentTimeMillis (cell 2) runs before timestampText (cell 0). The text it yields is
			// reused in the request property at 37 and in the first and last chunks written at 49
			// and 61, so all three see the same value.
			String divisor = timestampText(currentTimeMillis());
			// divisor2 is built once and written between the chunks several times (51, 54, 56, 57,
			// 59, 64), so every chunk boundary uses identical bytes.
			byte[] divisor2 = concatBytes(MonitoringText.decode(""), MonitoringText.decode(""));
			// Default, uncompressed payload bytes. When comprimir is true they are discarded and
			// replaced at 41, because gzip re-encodes datos from the string itself.
			byte[] _datos = dataBytes(datos, MonitoringText.decode(""));
			// The cast throws ClassCastException if the helper returns a connection type other
			// than HttpURLConnection. The connection opened here is released by disconnect in the
			// finally block at 129.
			HttpURLConnection con = (HttpURLConnection) openConnection(new URL(urlContexto));

			try {
				// Runs before the stream is requested at 44, and with it before anything is
				// written.
				setDoOutput(con, true);
				setHeader(con, MonitoringText.decode(""), asString(appendToBuilder((new StringBuilder(MonitoringText.decode(""))), divisor)));

				// The compression branch adds one more request property and swaps the payload; the
				// chunk layout around the payload stays the same.
				if (comprimir) {
					setHeaderAlt(con, MonitoringText.decode(""), MonitoringText.decode(""));
					_datos = gzip(datos);
				}

				OutputStream out = getOutputStream(con);
				// Stays null unless a write step throws. The outer catch reads it to decide how to
				// close the stream while the first error is still pending.
				Throwable outFailure = null;

				// These nested blocks work like try-with-resources. The inner catch records the
				// first error and rethrows it; the outer catch closes the stream and keeps that
				// error as the one thrown.
				try {
					try {
						// First chunk: a constant prefix plus the divisor text, turned into bytes
						// with a constant charset name through asBytes (cell 13).
						writeBytes(out, asBytes(asStringAlt(appendText((new StringBuilder(MonitoringText.decode(""))), divisor)),
								MonitoringText.decode("")));
						writeBytesRaw(out, divisor2);
						// Chunk carrying the uuid, built as constant prefix + uuid + constant
						// suffix and converted to bytes by joinBytes.
						writeBytesAlt(out, joinBytes(asStringB(appendTextB(
								appendTextC((new StringBuilder(MonitoringText.decode(""))), uuid), MonitoringText.decode(""))), MonitoringText.decode("")));
						writeBytesB(out, divisor2);
						// Fixed chunk made only of two decoded constants. It does not depend on
						// the arguments.
						writeBytesC(out, buildBytes(MonitoringText.decode(""), MonitoringText.decode("")));
						writeBytesD(out, divisor2);
						writeBytesE(out, divisor2);
						// Payload bytes: compressed or raw, depending on the branch at 39. Two
						// separators come before it (56 and 57) and one after it (59).
						writeBytesF(out, _datos);
						writeBytesG(out, divisor2);
						// The flush comes before the closing chunk, so the payload is pushed out
						// before the last bytes are written.
						flushStream(out);
						// Closing chunk: constant + divisor text + constant, encoded with a
						// constant charset. The same divisor text from 30 appears in both the
						// opening and closing chunks.
						writeBytesH(out,
								mergeBytes(asStringC(appendTextD(appendTextH((new StringBuilder(MonitoringText.decode(""))), divisor),
										MonitoringText.decode(""))), MonitoringText.decode("")));
						writeBytesI(out, divisor2);
						flushStreamAlt(out);
						// On the success path the stream is closed inside the guarded block. It is
						// closed once more at 86 after the block ends.
						closeStream(out);
					} catch (Throwable e) {
						outFailure = e;
						throw e;
					}
				} catch (Throwable e) {
					// Any error from the writes arrives here with outFailure already set by the
					// inner catch, so the closeQuietly branch is taken. An error raised while
					// closing is attached to the original with addSuppressed and does not replace
					// it.
					if (out != null) {
						if (outFailure != null) {
							try {
								closeQuietly(out);
							} catch (Throwable closeError) {
								addSuppressed(outFailure, closeError);
							}
						} else {
							closeStreamAlt(out);
						}
					}
					// The original write error is rethrown. It passes through the finally at 129,
					// which disconnects, and then reaches the outer catch at 131.
					throw e;
				}
				if (out != null) {
					closeStreamB(out);
				}

				// The status is read only after the request body is fully written and closed.
				final int response = responseCode(con);
				String mensaje;

				// The same pattern as the output stream: readFailure marks an error while reading,
				// and a close error becomes a suppressed exception on it.
				InputStream err = getInputStream(con);
				Throwable readFailure = null;

				try {
					try {
						// Reads the whole body into one String as UTF-8 using Commons IO. An empty
						// body gives an empty mensaje.
						mensaje = IOUtils.toString(err, StandardCharsets.UTF_8);
					} catch (Throwable e) {
						readFailure = e;
						throw e;
					}
				} catch (Throwable e) {
					if (err != null) {
						if (readFailure != null) {
							try {
								closeResponse(err);
							} catch (Throwable closeError) {
								addSuppressedAlt(readFailure, closeError);
							}
						} else {
							closeResponseStream(err);
						}
					}
					throw e;
				}
				if (err != null) {
					closeResponseB(err);
				}

				// Only exactly 200 counts as success. A 201 or 204 reply, for example, throws a
				// RuntimeException whose message holds the URL and the status, and the body read
				// at 97 is discarded.
				if (response != HttpURLConnection.HTTP_OK) {
					throw new RuntimeException(
							asStringD(appendCodeAlt(appendTextE(appendTextF((new StringBuilder(MonitoringText.decode(""))), urlContexto),
									MonitoringText.decode("")), response)));
				} else {
					// Success result: status first, then a constant, then the body. With status
					// 200 and body "ok" the string starts with "200" and ends with "ok".
					return asStringE(appendTextG(
							appendTextI(appendCodeB((new StringBuilder()), response), MonitoringText.decode("")), mensaje));
				}
			} finally {
				// Runs on every path that gets past 33, including failures in writing, reading, or
				// the status check.
				disconnect(con);
			}
		} catch (Throwable undeclared) {
			// rethrow never returns normally. Its RuntimeException return type only lets this line
			// compile as a throw, so the caught Throwable leaves with its real type.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Compresses str into an in-memory buffer. The helpers called inside declare no checked
	 * exceptions, so IOException can only come from the GZIPOutputStream constructor or be
	 * rethrown as is.
	 */
	private static byte[] gzip(String str) throws IOException {
		// Collects the compressed bytes. It needs no closing and is read by toByteArray at the
		// end.
		ByteArrayOutputStream gzipStream = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;

		try {
			// If the constructor throws, gzip stays null, so the catch below skips the cleanup and
			// only rethrows.
			gzip = new GZIPOutputStream(gzipStream);
			// The text is encoded with a constant charset name before it is written to the
			// compressing stream.
			writeBytesArray(gzip, encodeText(str, MonitoringStrings.decode("")));
		} catch (Throwable e) {
			if (gzip != null) {
				// finishGzip sits outside the inner try, so an error from it propagates instead of
				// e. A close error, by contrast, is printed and swallowed.
				finishGzip(gzip);
				try {
					// lets the IOException handler below compile, the call sites declare no checked exceptions
					if (false) {
						throw (IOException) null;
					}
					closeGzip(gzip);
				} catch (IOException closeError) {
					// Close failures on the error path are only logged to standard output, so that
					// e from 143 is still the exception that leaves.
					printLine(java.lang.System.out,
							MonitoringStrings.decode(""));
					printStackTrace(closeError);
				}
			}
			// Rethrowing a Throwable compiles under the IOException clause because e is
			// effectively final. The compiler then knows the try body can only throw IOException
			// or unchecked types.
			throw e;
		}
		// Flush and close happen before the buffer is read at 172, so the finishing bytes of the
		// compressed stream are in the buffer when it is copied.
		flushGzip(gzip);
		try {
			if (false) {
				throw (IOException) null;
			}
			closeGzipChecked(gzip);
		} catch (IOException closeError) {
			printLineAlt(java.lang.System.out,
					MonitoringStrings.decode(""));
			printStackTraceAlt(closeError);
		}

		// Returns a copy of everything written to gzipStream, including the bytes produced while
		// closing.
		return toByteArray(gzipStream);
	}

	// Bootstrap of the call sites below: the site name keys the decoding of the encoded
	// owner class, member name and descriptor, resolved as a static or virtual method.
	private static Object yB(MethodHandles.Lookup lookup, String name, MethodType type, String encoded) {
		// done becomes 2 at the start of the try. If anything in the body throws, continue
		// re-tests the loop, finds it non-zero, and falls through to the BootstrapMethodError at
		// 245. So there is at most one attempt and no retry.
		int done = 0;
		while (done == 0) {
			MethodHandle handle;
			try {
				done = 2;
				// Four running state words, reset to zero on every bootstrap call. Their values
				// after each 48-round burst supply the XOR masks.
				int k0 = 0;
				int k1 = 0;
				int k2 = 0;
				int k3 = 0;
				// Packs the first eight chars of name into four ints, two chars each. For name
				// "ABCDEFGH", key[0] = 'B' << 16 | 'A' = 0x00420041. A name shorter than eight
				// chars throws ArrayIndexOutOfBoundsException and ends in BootstrapMethodError.
				int[] key = new int[4];
				char[] nameChars = name.toCharArray();
				key[0] = nameChars[1] << 16 | nameChars[0];
				key[1] = nameChars[3] << 16 | nameChars[2];
				key[2] = nameChars[5] << 16 | nameChars[4];
				key[3] = nameChars[7] << 16 | nameChars[6];
				// toCharArray returns a fresh array, so the in-place XOR below leaves the encoded
				// argument unchanged.
				char[] data = encoded.toCharArray();
				int length = data.length;
				for (int i = 0; i < length; i++) {
					// Every eight chars (i = 0, 8, 16, ...) the state runs 48 more mixing rounds.
					// The state carries over between blocks, so each block gets different masks
					// even with the same key.
					if (i % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							// int additions and shifts wrap on overflow, and the result depends on
							// that wrap-around arithmetic. Switching these to long would give
							// different masks.
							k1 += k0 + (k0 << 6 ^ k0 >> 8) + (key[round % 4] + round);
							k0 += k1 + (k1 << 6 ^ k1 >> 8) + (key[round % 4] + round);
							k3 += k2 + (k2 << 6 ^ k2 >> 8) + (key[round % 4] + round);
							k2 += k3 + (k3 << 6 ^ k3 >> 8) + (key[round % 4] + round);
						}
					}
					// Positions 0 and 4 of each block use the high half of k0, 1 and 5 the low
					// half of k1, 2 and 6 the high half of k2, and 3 and 7 the low half of k3. The
					// cast to char keeps only the low 16 bits of the XOR.
					switch (i % 8) {
						case 0:
						case 4:
							data[i] = (char) (k0 >> 16 ^ data[i]);
							break;
						case 1:
						case 5:
							data[i] = (char) (k1 ^ data[i]);
							break;
						case 2:
						case 6:
							data[i] = (char) (k2 >> 16 ^ data[i]);
							break;
						case 3:
						case 7:
							data[i] = (char) (k3 ^ data[i]);
							break;
						default:
							break;
					}
				}
				// The decoded layout is: data[0] is the lookup kind, data[1] = n is the owner
				// class name length, and chars 2..n+1 are that name. data[n+2] = m is the member
				// name length, chars n+3..n+m+2 are the member name, and the rest is the method
				// descriptor. With n = 16 and m = 5, the descriptor starts at index 24.
				Class<?> owner = Class.forName(new String(data, 2, data[1]));
				MethodHandle found;
				// One specific marker char in data[0] selects a static lookup. Any other value is
				// treated as a virtual method, whose receiver becomes the handle's first
				// parameter.
				switch (data[0]) {
					case '\u00b8':
						found = lookup.findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
										data.length - (data[1] + data[data[1] + 2] + 3)), Uploader.class.getClassLoader()));
						break;
					default:
						found = lookup.findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
										data.length - (data[1] + data[data[1] + 2] + 3)), Uploader.class.getClassLoader()));
						break;
				}
				// asType adapts the found handle to the call site's declared type, for example
				// casting Object parameters to the real receiver type. An incompatible shape
				// throws here and becomes BootstrapMethodError.
				handle = found.asType(type);
			} catch (Exception e) {
				continue;
			}
			// A ConstantCallSite never changes target, so each helper is linked exactly once for
			// the life of its cell.
			return new ConstantCallSite(handle);
		}
		throw new BootstrapMethodError();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Cell 0. On first use it links a CallSite of type (long)String and caches it with keep. If
	 * linking fails, the LinkageError itself is cached, so every later call throws the same error
	 * without relinking. The long stays primitive because invokeExact needs the exact linked type.
	 */
	private static java.lang.String timestampText(long value) {
		// A cell read as null is the only trigger for linking. Two threads may both link, but keep
		// lets just one result win.
		CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(0,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeLongToString(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(0, null, e);
			}
		try {
			// cell.get() either throws the cached LinkageError or returns the CallSite, whose
			// target is called with the exact static type (long)String.
			return ((java.lang.String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(value));
		} catch (java.lang.Throwable t) {
			// Any Throwable from the target, checked ones included, is rethrown unchanged through
			// pass.
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 1 holds the bootstrap MethodHandle itself rather than a CallSite. Every other helper
	 * calls this before its own linking, so a failure here is cached and then fails every helper
	 * that still needs linking.
	 */
	private static java.lang.invoke.MethodHandle bootstrapHandle() {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(1,
						java.lang.invoke.MethodHandles.lookup().findStatic(Uploader.class, "", typeBootstrap()), null);
			} catch (java.lang.ReflectiveOperationException e) {
				// Reflective lookup exceptions are converted to the matching LinkageError subtype
				// by failure, so the cached cell always holds an Error.
				cell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(1, null, e);
			}
		return (java.lang.invoke.MethodHandle) cell.get();
	}

	/**
	 * Must stay in step with yB's parameter list (Lookup, String, MethodType, String) returning
	 * Object, or the lookup at 276 fails with NoSuchMethodError.
	 */
	private static MethodType typeBootstrap() {
		return MethodType.methodType(
				java.lang.Object.class,
				new java.lang.Class[] { java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class,
						java.lang.invoke.MethodType.class, java.lang.String.class });
	}

	/**
	 * Shape of the timestampText site: one primitive long in, String out.
	 */
	private static MethodType typeLongToString() {
		return MethodType.methodType(java.lang.String.class, new java.lang.Class[] { long.class });
	}

	/**
	 * Cell 2, same lazy pattern as timestampText, linked as ()long. It is the first helper upload
	 * calls.
	 */
	private static long currentTimeMillis() {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(2,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeNoArgLong(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(2, null, e);
			}
		try {
			return ((long) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact());
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Zero-argument type returning primitive long. Only currentTimeMillis links with it.
	 */
	private static MethodType typeNoArgLong() {
		return MethodType.methodType(long.class, new java.lang.Class[] {});
	}

	/**
	 * Cell 3, type (Object, Object)byte[]. upload calls it once to build divisor2 from two
	 * constants.
	 */
	private static byte[] concatBytes(java.lang.Object left, java.lang.Object right) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(3,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBytes(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(3, null, e);
			}
		try {
			return ((byte[]) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(left, right));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Shared by concatBytes, dataBytes, asBytes, joinBytes, buildBytes, mergeBytes and encodeText.
	 * Their parameters are declared Object so invokeExact sees exactly (Object, Object)byte[].
	 */
	private static MethodType typeObjObjBytes() {
		return MethodType.methodType(byte[].class,
				new java.lang.Class[] { java.lang.Object.class, java.lang.Object.class });
	}

	/**
	 * Cell 4, same (Object, Object)byte[] shape. It produces the uncompressed payload bytes at 32.
	 */
	private static byte[] dataBytes(java.lang.Object data, java.lang.Object charset) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(4,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBytes(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(4, null, e);
			}
		try {
			return ((byte[]) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(data, charset));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 5, type (Object)URLConnection. The URL goes in as Object, and upload casts the returned
	 * URLConnection down to HttpURLConnection.
	 */
	private static URLConnection openConnection(java.lang.Object url) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(5,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToUrlConnection(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(5, null, e);
			}
		try {
			return ((java.net.URLConnection) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(url));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Used only by openConnection. Its return type must be URLConnection, not a subclass, to match
	 * the cast applied to invokeExact's result.
	 */
	private static MethodType typeObjToUrlConnection() {
		return MethodType.methodType(java.net.URLConnection.class, new java.lang.Class[] { java.lang.Object.class });
	}

	/**
	 * Cell 6, type (Object, boolean)void. The flag stays a primitive boolean; a Boolean parameter
	 * would no longer match the linked type.
	 */
	private static void setDoOutput(java.lang.Object connection, boolean flag) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(6);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(6,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBoolVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(6, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(connection, flag);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Used only by setDoOutput.
	 */
	private static MethodType typeObjBoolVoid() {
		return MethodType.methodType(void.class,
				new java.lang.Class[] { java.lang.Object.class, boolean.class });
	}

	/**
	 * Cell 7, type (Object, Object, Object)void, taking connection, key and value in that order.
	 */
	private static void setHeader(java.lang.Object connection, java.lang.Object key, java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(7);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(7,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeThreeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(7, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(connection, key, value);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Shared by setHeader and setHeaderAlt, the two request-property steps in upload.
	 */
	private static MethodType typeThreeObjVoid() {
		return MethodType.methodType(void.class, new java.lang.Class[] { java.lang.Object.class,
				java.lang.Object.class, java.lang.Object.class });
	}

	/**
	 * Cell 8, type (Object)String. It turns the builder from appendToBuilder into the property
	 * value set at 37.
	 */
	private static java.lang.String asString(java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(8);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(8,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToString(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(8, null, e);
			}
		try {
			return ((java.lang.String) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Shared by asString, asStringAlt, asStringB, asStringC, asStringD and asStringE. Each turns
	 * one builder chain into a String.
	 */
	private static MethodType typeObjToString() {
		return MethodType.methodType(java.lang.String.class, new java.lang.Class[] { java.lang.Object.class });
	}

	/**
	 * Cell 9, type (Object, Object)StringBuilder. It appends the divisor text to a builder seeded
	 * with a constant.
	 */
	private static StringBuilder appendToBuilder(java.lang.Object builder, java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(9);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(9,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(9, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Shared by the appendText helpers and appendToBuilder. Every one returns the builder so the
	 * calls can nest.
	 */
	private static MethodType typeObjObjBuilder() {
		return MethodType.methodType(java.lang.StringBuilder.class,
				new java.lang.Class[] { java.lang.Object.class, java.lang.Object.class });
	}

	/**
	 * Cell 10, same three-Object shape as setHeader. upload calls it only when comprimir is true.
	 */
	private static void setHeaderAlt(java.lang.Object connection, java.lang.Object key,
			java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(10);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(10,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeThreeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(10, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(connection, key, value);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 11, type (Object)OutputStream. The stream it returns is the one every write helper in
	 * upload targets.
	 */
	private static OutputStream getOutputStream(java.lang.Object connection) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(11);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(11,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToOutputStream(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(11, null, e);
			}
		try {
			return ((java.io.OutputStream) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(connection));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Used only by getOutputStream.
	 */
	private static MethodType typeObjToOutputStream() {
		return MethodType.methodType(java.io.OutputStream.class, new java.lang.Class[] { java.lang.Object.class });
	}

	/**
	 * Cell 12, type (Object, byte[])void. It writes the opening chunk. The second parameter is
	 * typed byte[], not Object, because the linked type requires it.
	 */
	private static void writeBytes(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(12);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(12,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(12, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Shared by every write helper, from writeBytes through writeBytesI and writeBytesArray, each
	 * with its own cell index.
	 */
	private static MethodType typeObjBytesVoid() {
		return MethodType.methodType(void.class,
				new java.lang.Class[] { java.lang.Object.class, byte[].class });
	}

	/**
	 * Cell 13, (Object, Object)byte[]. It converts the opening text to bytes using a constant
	 * charset name.
	 */
	private static byte[] asBytes(java.lang.Object value, java.lang.Object charset) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(13);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(13,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBytes(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(13, null, e);
			}
		try {
			return ((byte[]) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(value,
					charset));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 14, (Object)String. It finishes the opening-chunk builder.
	 */
	private static java.lang.String asStringAlt(java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(14);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(14,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToString(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(14, null, e);
			}
		try {
			return ((java.lang.String) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 15, (Object, Object)StringBuilder. It appends the divisor text for the opening chunk.
	 */
	private static StringBuilder appendText(java.lang.Object builder, java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(15);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(15,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(15, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 16. It writes the first divisor2 separator, right after the opening chunk.
	 */
	private static void writeBytesRaw(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(16);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(16,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(16, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 17. It writes the uuid chunk that joinBytes produces.
	 */
	private static void writeBytesAlt(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(17);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(17,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(17, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 18. It encodes the uuid chunk text with a constant charset name.
	 */
	private static byte[] joinBytes(java.lang.Object left, java.lang.Object right) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(18);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(18,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBytes(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(18, null, e);
			}
		try {
			return ((byte[]) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(left,
					right));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 19. It turns the uuid builder chain into a String.
	 */
	private static java.lang.String asStringB(java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(19);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(19,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToString(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(19, null, e);
			}
		try {
			return ((java.lang.String) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 20. It appends the constant that follows the uuid.
	 */
	private static StringBuilder appendTextB(java.lang.Object builder, java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(20);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(20,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(20, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 21. It appends the uuid itself to a builder seeded with a constant; it runs before
	 * appendTextB because it is the inner call.
	 */
	private static StringBuilder appendTextC(java.lang.Object builder, java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(21);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(21,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(21, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 22. It writes the separator after the uuid chunk.
	 */
	private static void writeBytesB(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(22);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(22,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(22, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 23. It writes the fixed chunk made by buildBytes.
	 */
	private static void writeBytesC(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(23);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(23,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(23, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 24. It builds bytes from two constants only, so its result is the same on every upload.
	 */
	private static byte[] buildBytes(java.lang.Object left, java.lang.Object right) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(24);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(24,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBytes(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(24, null, e);
			}
		try {
			return ((byte[]) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(left,
					right));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 25. It writes the first of the two separators placed before the payload.
	 */
	private static void writeBytesD(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(25);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(25,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(25, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 26. It writes the second separator before the payload; the two writes at 56 and 57 use
	 * the same bytes back to back.
	 */
	private static void writeBytesE(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(26);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(26,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(26, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 27. It writes the payload bytes, gzip output when comprimir is true.
	 */
	private static void writeBytesF(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(27);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(27,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(27, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 28. It writes the separator right after the payload.
	 */
	private static void writeBytesG(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(28);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(28,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(28, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 29, type (Object)void. It flushes before the closing chunk.
	 */
	private static void flushStream(java.lang.Object stream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(29);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(29,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(29, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(stream);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Shared by every single-argument void helper: flushes, closes, disconnect, the gzip steps,
	 * and the stack-trace printers.
	 */
	private static MethodType typeObjVoid() {
		return MethodType.methodType(void.class, new java.lang.Class[] { java.lang.Object.class });
	}

	/**
	 * Cell 30. It writes the closing chunk produced by mergeBytes.
	 */
	private static void writeBytesH(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(30);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(30,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(30, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 31. It encodes the closing-chunk text with a constant charset name.
	 */
	private static byte[] mergeBytes(java.lang.Object left, java.lang.Object right) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(31);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(31,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBytes(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(31, null, e);
			}
		try {
			return ((byte[]) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(left,
					right));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 32. It turns the closing-chunk builder into a String.
	 */
	private static java.lang.String asStringC(java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(32);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(32,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToString(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(32, null, e);
			}
		try {
			return ((java.lang.String) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 33. It appends the constant that follows the divisor text in the closing chunk.
	 */
	private static StringBuilder appendTextD(java.lang.Object builder, java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(33);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(33,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(33, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 34. It appends the divisor text for the closing chunk; it runs first as the inner call
	 * of the chain.
	 */
	private static StringBuilder appendTextH(java.lang.Object builder, java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(34);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(34,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(34, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 35. It writes the last separator of the body.
	 */
	private static void writeBytesI(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(35);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(35,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(35, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 36. It is the second flush, after the last separator and before the close.
	 */
	private static void flushStreamAlt(java.lang.Object stream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(36);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(36,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(36, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(stream);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 37. It closes the request stream on the success path inside the guarded block.
	 */
	private static void closeStream(java.lang.Object stream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(37);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(37,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(37, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(stream);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 38. It closes the request stream when a write has failed. Any error it raises is
	 * attached to that failure.
	 */
	private static void closeQuietly(java.lang.Object stream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(38);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(38,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(38, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(stream);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 39, type (Object, Object)void, taking the primary error first and the close error
	 * second.
	 */
	private static void addSuppressed(java.lang.Object primary, java.lang.Object suppressed) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(39);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(39,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(39, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(primary, suppressed);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Shared by addSuppressed, addSuppressedAlt, printLine and printLineAlt.
	 */
	private static MethodType typeObjObjVoid() {
		return MethodType.methodType(void.class,
				new java.lang.Class[] { java.lang.Object.class, java.lang.Object.class });
	}

	/**
	 * Cell 40. It is the close used in upload's outer catch when outFailure is null.
	 */
	private static void closeStreamAlt(java.lang.Object stream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(40);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(40,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(40, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(stream);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 41. It closes the request stream again after the guarded block when out is non-null.
	 */
	private static void closeStreamB(java.lang.Object stream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(41);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(41,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(41, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(stream);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 42, type (Object)int. The int stays primitive so the comparison with HTTP_OK needs no
	 * unboxing.
	 */
	private static int responseCode(java.lang.Object connection) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(42);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(42,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToInt(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(42, null, e);
			}
		try {
			return ((int) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(connection));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Used only by responseCode.
	 */
	private static MethodType typeObjToInt() {
		return MethodType.methodType(int.class, new java.lang.Class[] { java.lang.Object.class });
	}

	/**
	 * Cell 43, type (Object)InputStream. Its stream is read in full by IOUtils.toString.
	 */
	private static InputStream getInputStream(java.lang.Object connection) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(43);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(43,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToInputStream(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(43, null, e);
			}
		try {
			return ((java.io.InputStream) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(connection));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Used only by getInputStream.
	 */
	private static MethodType typeObjToInputStream() {
		return MethodType.methodType(java.io.InputStream.class, new java.lang.Class[] { java.lang.Object.class });
	}

	/**
	 * Cell 44. It closes the response stream when reading failed. A close error becomes suppressed
	 * on readFailure.
	 */
	private static void closeResponse(java.lang.Object responseStream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(44);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(44,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(44, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(responseStream);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 45. It is the response-side counterpart of addSuppressed, with its own cell.
	 */
	private static void addSuppressedAlt(java.lang.Object primary, java.lang.Object suppressed) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(45);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(45,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(45, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(primary, suppressed);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 46. It is the close used in the response-side outer catch when readFailure is null.
	 */
	private static void closeResponseStream(java.lang.Object responseStream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(46);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(46,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(46, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(responseStream);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 47. It closes the response stream after a successful read.
	 */
	private static void closeResponseB(java.lang.Object responseStream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(47);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(47,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(47, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(responseStream);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 48. It turns the error-message builder into the RuntimeException text.
	 */
	private static java.lang.String asStringD(java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(48);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(48,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToString(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(48, null, e);
			}
		try {
			return ((java.lang.String) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 49, type (Object, int)StringBuilder. It appends the non-200 status as a primitive int.
	 */
	private static StringBuilder appendCodeAlt(java.lang.Object builder, int status) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(49);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(49,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjIntBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(49, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, status));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Shared by appendCodeAlt and appendCodeB. The int must not be boxed, or the linked type no
	 * longer matches.
	 */
	private static MethodType typeObjIntBuilder() {
		return MethodType.methodType(java.lang.StringBuilder.class,
				new java.lang.Class[] { java.lang.Object.class, int.class });
	}

	/**
	 * Cell 50. It appends the constant that comes between the URL and the status in the error
	 * message.
	 */
	private static StringBuilder appendTextE(java.lang.Object builder, java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(50);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(50,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(50, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 51. It appends the URL to a builder seeded with a constant; it runs first in the
	 * error-message chain.
	 */
	private static StringBuilder appendTextF(java.lang.Object builder, java.lang.Object text) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(51);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(51,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(51, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, text));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 52. It turns the success builder into upload's return value.
	 */
	private static java.lang.String asStringE(java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(52);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(52,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToString(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(52, null, e);
			}
		try {
			return ((java.lang.String) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 53. It appends the response body last in the success string.
	 */
	private static StringBuilder appendTextG(java.lang.Object builder, java.lang.Object response) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(53);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(53,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(53, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, response));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 54. It appends the constant placed between the status and the body.
	 */
	private static StringBuilder appendTextI(java.lang.Object builder, java.lang.Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(54);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(54,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(54, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, value));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 55. It appends the 200 status to an empty builder, so the success string starts with
	 * the status digits.
	 */
	private static StringBuilder appendCodeB(java.lang.Object builder, int status) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(55);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(55,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjIntBuilder(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(55, null, e);
			}
		try {
			return ((java.lang.StringBuilder) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(builder, status));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 56. It runs from upload's finally block, so it executes even after a failure.
	 */
	private static void disconnect(java.lang.Object con) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(56);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(56,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(56, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(con);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 57. It writes the encoded text into the gzip stream. It is the only step in gzip's
	 * guarded try besides the constructor.
	 */
	private static void writeBytesArray(java.lang.Object into, byte[] what) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(57);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(57,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjBytesVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(57, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(into, what);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 58. It encodes gzip's input string with a constant charset name before compression.
	 */
	private static byte[] encodeText(java.lang.Object value, java.lang.Object charset) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(58);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(58,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjBytes(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(58, null, e);
			}
		try {
			return ((byte[]) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(value,
					charset));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 59. It runs only on gzip's failure path and before the close attempt; an error from it
	 * is not caught there.
	 */
	private static void finishGzip(java.lang.Object gzip) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(59);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(59,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(59, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(gzip);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 60. It is the close attempt on gzip's failure path; its IOException is printed and
	 * swallowed.
	 */
	private static void closeGzip(java.lang.Object gzip) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(60);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(60,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(60, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(gzip);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 61, type (Object, Object)void. It receives System.out and a constant message on gzip's
	 * failure path.
	 */
	private static void printLine(java.lang.Object out, java.lang.Object text) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(61);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(61,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(61, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(out, text);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 62. It prints the close error on gzip's failure path.
	 */
	private static void printStackTrace(java.lang.Object error) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(62);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(62,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(62, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(error);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 63. It flushes the gzip stream on the success path before closing it.
	 */
	private static void flushGzip(java.lang.Object gzip) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(63);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(63,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(63, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(gzip);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 64. It closes the gzip stream on the success path. A failure here is logged but does
	 * not stop the return at 172.
	 */
	private static void closeGzipChecked(java.lang.Object gzip) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(64);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(64,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(64, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(gzip);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 65. It logs a constant message when the close at 165 fails.
	 */
	private static void printLineAlt(java.lang.Object out, java.lang.Object text) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(65);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(65,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(65, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(out, text);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 66. It prints the stack trace of a failed close on the success path.
	 */
	private static void printStackTraceAlt(java.lang.Object error) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(66);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(66,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjVoid(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(66, null, e);
			}
		try {
			((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(error);
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 67, the highest index, which must stay below the 68 slots of cells. It copies the
	 * buffer's contents out as the return value of gzip.
	 */
	private static byte[] toByteArray(java.lang.Object gzipStream) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(67);
		if (cell == null)
			try {
				cell = CallSiteLinkage.keep(67,
						CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
								"", typeObjToBytes(), ""),
						null);
			} catch (java.lang.LinkageError e) {
				cell = CallSiteLinkage.keep(67, null, e);
			}
		try {
			return ((byte[]) ((java.lang.invoke.CallSite) cell.get()).getTarget()
					.invokeExact(gzipStream));
		} catch (java.lang.Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Used only by toByteArray.
	 */
	private static MethodType typeObjToBytes() {
		return MethodType.methodType(byte[].class, new java.lang.Class[] { java.lang.Object.class });
	}

	/**
	 * A write-once cache slot holding either a linked value or the LinkageError from linking it,
	 * but never both in practice. Slots start null, and null is what tells a helper to link.
	 */
	private static final class CallSiteLinkage {
		/**
		 * One slot per helper, indices 0 to 67. Adding a helper means using a new index and
		 * growing this size, because AtomicReferenceArray.get throws for an index out of range.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(
				68);

		/**
		 * A CallSite for most slots; for slot 1 the bootstrap MethodHandle. It is null when error
		 * is set.
		 */
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs the new cell only if the slot is still null, then returns
		 * whatever the slot holds. Racing threads therefore all use the first stored cell, even if
		 * the loser had a successful link.
		 */
		static CallSiteLinkage keep(int cellIndex, Object value, LinkageError error) {
			cells.compareAndSet(cellIndex, null, new CallSiteLinkage(value, error));
			return cells.get(cellIndex);
		}

		/**
		 * A failed link is replayed: the same LinkageError instance is thrown on every call, so a
		 * broken helper never retries.
		 */
		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Runs the bootstrap with (lookup, name, type, data). It insists on a CallSite whose
		 * target type equals args[2], the requested MethodType. Errors pass through unchanged;
		 * other throwables are wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object site = bootstrap.invokeWithArguments(args);
				if (!(site instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) site).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();
				return site;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Checks that the bootstrap takes at least two parameters with a Lookup first, calls it,
		 * and passes the result through an identity handle of the Class in args[2]. That casts the
		 * result to that type or throws.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2])
						.invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective exception to the LinkageError a resolved call would raise. An existing
		 * LinkageError cause is returned as is; otherwise IncompatibleClassChangeError is the
		 * default, overridden by IllegalAccessError, NoSuchMethodError or NoSuchFieldError. For a
		 * NoSuchMethodException with no cause, the result is a NoSuchMethodError whose cause is
		 * that exception.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();
			LinkageError out = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				out = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				out = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				out = new NoSuchFieldError(e.getMessage());
			out.initCause(e.getCause() == null ? e : e.getCause());
			return out;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
