/*
 * Checks an X.509 certificate against revocation lists named inside one of its extensions.
 * checkCrls gets a list of URLs from extractUrls, opens each one with fixed timeouts, parses the
 * response as an X509CRL and stops with an IllegalStateException as soon as a list reports the
 * certificate. Calls such as indexOf, openConnection, generateCrl and close are private wrappers:
 * each links a CallSite on first use, keeps it (or the linkage error) in its own Linkage slot, and
 * invokes the target from then on. bootstrap has the four-Object shape that handle() looks up to
 * build those call sites.
 */
package es.zensavia.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class e_2 {

    /**
     * Identifier passed to getExtensionValue. A certificate that lacks this extension yields an
     * empty URL list, so checkCrls only logs a warning for it.
     */
    private static String extensionOid = j$j$1.Y("");
    /**
     * Both timeouts are static and non-final and are read for every URL, so changing them affects
     * all later checks.
     */
    private static int connectTimeout = 3000;
    private static int readTimeout = 5000;
    private static final Logger LOG = LoggerFactory.getLogger(e_2.class);

    // Collects the URLs listed in the certificate extension value.
    private static List<String> extractUrls(X509Extension ext) {
	LOG.debug(j$e.R(""));
	// X509Extension returns null when the extension is absent. That case ends at the early return
	// with an empty, modifiable list.
	byte[] calistaBytes = ext.getExtensionValue(extensionOid);
	LinkedList<String> calistaUrls = new LinkedList<String>();
	if (calistaBytes == null) {
	    return calistaUrls;
	}
	String calistaName;
	try {
	    // The charset name comes from j$e.R. If the JVM does not support it, the bytes are decoded
	    // with the platform default charset instead, so a missing charset never aborts extraction.
	    calistaName = new String(calistaBytes, j$e.R(""));
	} catch (UnsupportedEncodingException e) {
	    calistaName = new String(calistaBytes);
	}
	// The scan ends when a search returns a negative position. startPos is reset to that result on
	// each pass, so one negative result stops the loop after the current URL.
	int startPos = 0;
	while (startPos >= 0) {
	    startPos = indexOf(calistaName, j$e.R(""), startPos);
	    if (startPos >= 0) {
		// endPos is the position returned for char 65533 at or after startPos. When it is not
		// greater than startPos, the URL is taken to the end of the text.
		int endPos = indexOf(calistaName, 65533, startPos);
		// With a terminator, one char before it is dropped as well. For example, startPos 10 and
		// endPos 40 give substring(…, 10, 39), which is 29 chars.
		String calistaUrl = endPos > startPos ? substring(calistaName, startPos, endPos - 1): substring(calistaName, startPos);
		// The trailing-char trim runs only when a terminator was found. This matches the same
		// endPos > startPos test used for the substring.
		if (endPos > startPos && endsWith(calistaUrl, j$e.R(""))) {
		    calistaUrl = shorten(calistaUrl, 0, length(calistaUrl) - 1);
		}
		// The comparison uses the trimmed, lower-cased form. The text that gets stored is the
		// untrimmed original, so surrounding whitespace and case are kept in the list.
		if (equals(trim(toLowerCase(calistaUrl)), j$e.R(""))) {
		    addToList(calistaUrls, calistaUrl);
		}
		// Resuming at endPos means the terminator itself is where the next search begins. A
		// negative endPos ends the while loop.
		startPos = endPos;
	    }
	}
	return calistaUrls;
    }
    
    public static void checkCrls(X509Certificate X509Certificate) throws MalformedURLException, IOException, CRLException, CertificateException {
	// Every Throwable from the body, checked or not, is passed on unchanged through rethrow. It is
	// not wrapped, so callers see the exact CertificateException, IOException or
	// IllegalStateException that was raised.
	try {
	    List<String> calistaUrls = extractUrls(X509Certificate);
	    // An empty list is only logged. The method then returns normally, so a certificate without
	    // revocation URLs passes.
	    if (calistaUrls.isEmpty()) LOG.warn(j$j$1.Y(""));
	    for (String calistaUrl : calistaUrls) {
		LOG.debug(j$j$1.Y(""), calistaUrl);
		// A fresh factory is requested for every URL, and no state is shared between iterations
		// apart from the certificate.
		CertificateFactory certificateFactory = getCertificateFactory(j$j$1.Y(""));
		// A malformed entry throws here and aborts the remaining URLs. No later list is consulted.
		URL url = new URL(calistaUrl);
		URLConnection urlConnection = openConnection(url);
		// Both timeouts must be applied before getInputStream opens the connection; setting them
		// afterwards would have no effect on that fetch.
		setConnectTimeout(urlConnection, connectTimeout);
		setReadTimeout(urlConnection, readTimeout);
		InputStream inputStream = getInputStream(urlConnection);
		// primary records the failure from parsing or checking. The outer catch can then attach
		// any close failure to it instead of losing it.
		Throwable primary = null;
		try {
		    try {
			// The cast throws ClassCastException if the factory returns a CRL that is not an
			// X509CRL. That failure is treated like any other parse failure.
			X509CRL X509CRL = (X509CRL) generateCrl(certificateFactory, inputStream);
			if (isRevoked(X509CRL, X509Certificate)) {
			    LOG.debug(j$j$1.Y(""), X509Certificate);
			    // A revoked certificate stops the loop at the first list that reports it. The
			    // stream is still closed by the outer catch before the exception leaves.
			    throw new IllegalStateException(j$j$1.Y(""));
			} else {
			    LOG.debug(j$j$1.Y(""), calistaUrl);
			}
		    } catch (Throwable failure) {
			primary = failure;
			throw failure;
		    }
		} catch (Throwable failure) {
		    // A null stream is skipped. When a primary failure exists, an exception from closing
		    // is added to it as suppressed, so the parse or revocation error is the one that
		    // propagates.
		    if (inputStream != null) {
			if (primary != null) {
			    try {
				closeSuppressing(inputStream);
			    } catch (Throwable closeFailure) {
				addSuppressed(primary, closeFailure);
			    }
			} else {
			    closeOnFailure(inputStream);
			}
		    }
		    // The original failure is rethrown after closing, not the close failure.
		    throw failure;
		}
		// On success the stream is closed here. A close failure on this path becomes the method's
		// exception through the outer catch.
		if (inputStream != null) {
		    close(inputStream);
		}
	    }
	} catch (Throwable thrown) {
	    // rethrow never returns. The throw in front of the call only tells Java that this branch
	    // does not complete normally.
	    throw rethrow(thrown);
	}
    }
    
   // Links a call site: the key decodes the descriptor, which names the owner class, the method and its type.
   private static Object bootstrap(Object lookup, Object key, Object type, Object encoded) {
      MethodHandle target;
      try {
         int first = 0;
         int second = 0;
         int third = 0;
         int fourth = 0;
         // The first eight key chars are packed into four ints, with the odd char in the high
         // half. For example, chars 0x0001 and 0x0002 give keyWords[0] = 0x00020001. A key shorter
         // than eight chars fails with an index error, which ends in BootstrapMethodError.
         int[] keyWords = new int[4];
         char[] keyChars;
         // Both the key and the payload may arrive as a char[] or a String. A failed cast falls
         // back to toCharArray, so a char[] payload is rewritten in place while a String payload
         // is copied.
         try {
            keyChars = (char[]) key;
         } catch (Exception notChars) {
            keyChars = ((String) key).toCharArray();
         }
         keyWords[0] = keyChars[1] << 16 | keyChars[0];
         keyWords[1] = keyChars[3] << 16 | keyChars[2];
         keyWords[2] = keyChars[5] << 16 | keyChars[4];
         keyWords[3] = keyChars[7] << 16 | keyChars[6];
         char[] chars;
         try {
            chars = (char[]) encoded;
         } catch (Exception notChars) {
            chars = ((String) encoded).toCharArray();
         }
         int length = chars.length;
         for (int index = 0; index < length; index++) {
            // The four state ints are advanced by 48 rounds before every block of eight chars.
            // Each block of eight therefore uses new values derived from the key words and the
            // previous state.
            if (index % 8 == 0) {
               for (int round = 0; round <= 47; round++) {
                  second += first + (first << 6 ^ first >> 8) + (keyWords[round % 4] + round);
                  first += second + (second << 6 ^ second >> 8) + (keyWords[round % 4] + round);
                  fourth += third + (third << 6 ^ third >> 8) + (keyWords[round % 4] + round);
                  third += fourth + (fourth << 6 ^ fourth >> 8) + (keyWords[round % 4] + round);
               }
            }
            // Positions 0, 2, 4 and 6 of a block use the high 16 bits of first or third. The odd
            // positions use the low 16 bits of second or fourth, taken by the char cast. For
            // example, index 9 has index % 8 = 1 and is XORed with second as left by the rounds
            // run at index 8.
            switch (index % 8) {
            case 0:
               chars[index] = (char)(first >> 16 ^ chars[index]);
               break;
            case 1:
               chars[index] = (char)(second ^ chars[index]);
               break;
            case 2:
               chars[index] = (char)(third >> 16 ^ chars[index]);
               break;
            case 3:
               chars[index] = (char)(fourth ^ chars[index]);
               break;
            case 4:
               chars[index] = (char)(first >> 16 ^ chars[index]);
               break;
            case 5:
               chars[index] = (char)(second ^ chars[index]);
               break;
            case 6:
               chars[index] = (char)(third >> 16 ^ chars[index]);
               break;
            case 7:
               chars[index] = (char)(fourth ^ chars[index]);
               break;
            default:
               break;
            }
         }
         // The resulting layout is: chars[0] is the kind, chars[1] is the owner length n, and the
         // owner name sits at 2..n+1. chars[n+2] holds the method-name length m, the name starts
         // at n+3, and the descriptor runs from n+m+3 to the end. For example, with n=5 and m=3,
         // the name occupies indexes 8 to 10 and the descriptor starts at 11.
         Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
         MethodHandle linkedMethod;
         switch (chars[0]) {
         case '\u00b8':
            linkedMethod = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), e_2.class.getClassLoader()));
            break;
         default:
            linkedMethod = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), e_2.class.getClassLoader()));
            break;
         }
         // asType adapts the found method to the caller's Object-based type. Any failure in the
         // block is replaced by a BootstrapMethodError that carries no cause.
         target = linkedMethod.asType((MethodType) type);
      } catch (Exception e) {
         throw new BootstrapMethodError();
      }
      // A ConstantCallSite never changes target, so each slot resolves its method only once.
      return new ConstantCallSite(target);
   }

   /**
    * The unchecked cast to T lets a checked Throwable leave without being declared or wrapped. The
    * declared return type is never produced.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Slot 0 caches the call site with type (Object, Object, int) returning int. The first caller
    * links it through handle() and Linkage.site. A LinkageError is stored instead, so every later
    * call rethrows that same error. invokeExact needs the exact static types shown, including the
    * (int) cast; changing any of them gives WrongMethodTypeException.
    */
   private static int indexOf(Object text, Object part, int from) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(handle(), MethodHandles.lookup(), "", objectPairIntType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text, part, from);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 1 caches the handle used by every other slot. A reflective failure is converted by
    * Linkage.failure and stored, so each wrapper linked afterwards fails with that LinkageError.
    */
   private static MethodHandle handle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(e_2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // This type must match bootstrap's four Object parameters and Object result, otherwise
      // findStatic reports no such method.
      Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType objectPairIntType() {
      Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Integer.TYPE};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Overloaded by parameter type. A char argument such as 65533 is passed as an int and uses slot
    * 2, not slot 0.
    */
   private static int indexOf(Object text, int ch, int from) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(handle(), MethodHandles.lookup(), "", charIndexOfType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text, ch, from);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType charIndexOfType() {
      Class<?>[] parameters = new Class<?>[]{Object.class, Integer.TYPE, Integer.TYPE};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Slot 3 holds the (Object, int, int) to String site. Linkage.site requires the linked target's
    * type to equal substringType() exactly.
    */
   private static String substring(Object text, int begin, int end) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(handle(), MethodHandles.lookup(), "", substringType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(text, begin, end);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType substringType() {
      Class<?>[] parameters = new Class<?>[]{Object.class, Integer.TYPE, Integer.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 4 holds the two-argument form, which is used when no terminator follows a URL.
    */
   private static String substring(Object text, int begin) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(handle(), MethodHandles.lookup(), "", substringFromType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(text, begin);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType substringFromType() {
      Class<?>[] parameters = new Class<?>[]{Object.class, Integer.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 5 holds the (Object, Object) to boolean site used for the trailing-char test.
    */
   private static boolean endsWith(Object text, Object suffix) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(handle(), MethodHandles.lookup(), "", objectPairBooleanType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(text, suffix);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType objectPairBooleanType() {
      Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * This wrapper shares substringType with slot 3 but keeps its own slot 6, so it links and
    * caches a separate call site.
    */
   private static String shorten(Object text, int begin, int end) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(handle(), MethodHandles.lookup(), "", substringType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(text, begin, end);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 7 holds the (Object) to int site. Its result minus one gives the end index passed to
    * shorten.
    */
   private static int length(Object text) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(handle(), MethodHandles.lookup(), "", lengthType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType lengthType() {
      Class<?>[] parameters = new Class<?>[]{Object.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Being static with two parameters, this method does not override Object.equals. Unqualified
    * equals(a, b) calls inside e_2 resolve here through slot 8.
    */
   private static boolean equals(Object text, Object other) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(handle(), MethodHandles.lookup(), "", objectPairBooleanType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(text, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 9 holds the (Object) to String site.
    */
   private static String trim(Object text) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(handle(), MethodHandles.lookup(), "", trimType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType trimType() {
      Class<?>[] parameters = new Class<?>[]{Object.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * This wrapper reuses the trimType shape but keeps its own slot 10.
    */
   private static String toLowerCase(Object text) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(handle(), MethodHandles.lookup(), "", trimType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 11's boolean result is ignored by extractUrls.
    */
   private static boolean addToList(Object list, Object element) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(handle(), MethodHandles.lookup(), "", objectPairBooleanType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, element);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 12 returns a CertificateFactory for the type name passed by checkCrls.
    */
   private static CertificateFactory getCertificateFactory(Object type) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(handle(), MethodHandles.lookup(), "", certificateFactoryType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (CertificateFactory)((CallSite)linked.get()).getTarget().invokeExact(type);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType certificateFactoryType() {
      Class<?>[] parameters = new Class<?>[]{Object.class};
      return MethodType.methodType(CertificateFactory.class, parameters);
   }

   /**
    * Slot 13 holds a void site, so invokeExact is used as a statement with no cast.
    */
   private static void setConnectTimeout(Object connection, int timeout) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(handle(), MethodHandles.lookup(), "", setTimeoutType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(connection, timeout);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType setTimeoutType() {
      Class<?>[] parameters = new Class<?>[]{Object.class, Integer.TYPE};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Slot 14 holds the (Object) to URLConnection site.
    */
   private static URLConnection openConnection(Object url) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(handle(), MethodHandles.lookup(), "", openConnectionType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (URLConnection)((CallSite)linked.get()).getTarget().invokeExact(url);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType openConnectionType() {
      Class<?>[] parameters = new Class<?>[]{Object.class};
      return MethodType.methodType(URLConnection.class, parameters);
   }

   /**
    * Slot 15 has the same shape as slot 13 but is linked separately.
    */
   private static void setReadTimeout(Object connection, int timeout) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(handle(), MethodHandles.lookup(), "", setTimeoutType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(connection, timeout);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 16 holds the (Object) to InputStream site. Its result may be null, which checkCrls
    * checks before closing.
    */
   private static InputStream getInputStream(Object connection) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(handle(), MethodHandles.lookup(), "", inputStreamType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (InputStream)((CallSite)linked.get()).getTarget().invokeExact(connection);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType inputStreamType() {
      Class<?>[] parameters = new Class<?>[]{Object.class};
      return MethodType.methodType(InputStream.class, parameters);
   }

   /**
    * Slot 17 holds the (Object, Object) to boolean site. Its arguments are the list first and then
    * the certificate.
    */
   private static boolean isRevoked(Object crl, Object certificate) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(handle(), MethodHandles.lookup(), "", objectPairBooleanType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(crl, certificate);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 18 holds the (Object, Object) to CRL site. checkCrls narrows its result to X509CRL.
    */
   private static CRL generateCrl(Object factory, Object stream) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(handle(), MethodHandles.lookup(), "", generateCrlType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (CRL)((CallSite)linked.get()).getTarget().invokeExact(factory, stream);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType generateCrlType() {
      Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
      return MethodType.methodType(CRL.class, parameters);
   }

   /**
    * Slots 19, 21 and 22 all use closeType but are separate sites: close after a primary failure,
    * close after a failure with no primary, and close on success.
    */
   private static void closeSuppressing(Object stream) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(handle(), MethodHandles.lookup(), "", closeType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(stream);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType closeType() {
      Class<?>[] parameters = new Class<?>[]{Object.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Slot 20 attaches a close failure to the primary failure.
    */
   private static void addSuppressed(Object primary, Object suppressed) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(handle(), MethodHandles.lookup(), "", addSuppressedType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(primary, suppressed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType addSuppressedType() {
      Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static void closeOnFailure(Object stream) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(handle(), MethodHandles.lookup(), "", closeType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(stream);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 22 is the highest index in use, which exactly fills the 23-cell array.
    */
   private static void close(Object stream) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(handle(), MethodHandles.lookup(), "", closeType(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(stream);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

// Holds the linked value or linkage error of each call site slot.
private static final class Linkage {
      /**
       * Cell index equals slot number; null means that slot has not been linked yet.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores an entry only into an empty cell. When threads race, each returns the
       * entry already present, so all callers use one call site or one error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A slot that failed to link throws the same stored error object on every call.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Arguments arrive as lookup, name, type and extra. The result must be a CallSite whose
       * target type equals arguments[2] exactly. Errors pass through unchanged; any other
       * Throwable becomes a BootstrapMethodError with it as the cause.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object made;
         try {
            made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return made;
      }

      /**
       * This accepts only a handle with at least two parameters whose first is a Lookup. The
       * result is passed through identity of the class at arguments[2], which casts it to that
       * class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as it is. Otherwise the error type follows the exception:
       * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
       * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
       * IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause becomes a
       * NoSuchMethodError whose cause is that exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Like rethrow, this passes any Throwable, checked or not, through the wrappers unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
