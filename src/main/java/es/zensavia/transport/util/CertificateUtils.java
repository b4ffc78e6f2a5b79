/*
 * Provides static helpers over X509 certificates: choosing aliases from parallel alias and
 * certificate arrays by validity window or by signature algorithm name, rendering the subject name
 * as XML, reading one RDN value as text, Base64 of the encoding and a current-validity test. Calls
 * on certificates, dates, DOM objects, transformers and string builders go through private
 * wrappers. On first use, each wrapper asks a bootstrap method for a call site, stores it in its
 * own slot of Linkage.cells, and afterwards invokes the site's target with invokeExact. The
 * bootstrap method bi rebuilds an owner class, member name and descriptor from its data argument
 * and resolves them through the caller's Lookup. A failed link is stored as well, so later calls
 * rethrow the same error instead of linking again.
 */
package es.zensavia.transport.util;

import java.io.StringWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CertificateUtils {
   /**
    * Shared by both selection methods for warnings about skipped certificates and empty results.
    */
   private static final Logger logger = LoggerFactory.getLogger(CertificateUtils.class);

   /**
    * Returns the alias whose certificate passes the window test against the current time and wins
    * the isStartAfter comparison against the best earlier candidate, or null when none passes.
    * aliases and chain are parallel: entry i of each array describes the same key.
    */
   public static String selectNewestValid(String[] aliases, X509Certificate[] chain) {
      // A null or empty alias array goes to the IllegalStateException in the else branch. A null
      // chain with non-empty aliases fails at chain.length with NullPointerException.
      if (aliases != null && aliases.length != 0) {
         // Mismatched lengths are rejected before any certificate is read, so no partial selection
         // is ever returned.
         if (aliases.length != chain.length) {
            throw new IllegalStateException(g$b.J(""));
         } else {
            // One timestamp is taken for the whole loop, so every certificate is judged against
            // the same instant.
            Date now = new Date();
            String selected = null;
            // Holds the start of the current best candidate and stays null until the first
            // certificate qualifies.
            Date notBefore = null;

            for(int i = 0; i < aliases.length; ++i) {
               String alias = aliases[i];
               X509Certificate x509Certificate = chain[i];
               // A missing certificate is logged with its alias and skipped, so that alias can
               // never become the selection.
               if (x509Certificate == null) {
                  logger.warn(g$b.J(""), alias);
               } else {
                  Date _notBefore = notBefore(x509Certificate);
                  Date _notAfter = notAfter(x509Certificate);
                  // The first qualifying certificate is taken outright. A later one replaces it
                  // only when isStartAfter(current start, its start) is true. Example: a qualifies
                  // first and b and c qualify after it. b replaces a if isStartAfter(startA,
                  // startB) holds, and c is then compared against startB, not startA.
                  if (!isBefore(now, _notBefore) && !isAfter(now, _notAfter) && (notBefore == null || isStartAfter(notBefore, _notBefore))) {
                     notBefore = _notBefore;
                     selected = alias;
                  }
               }
            }

            // null here means every certificate was null or failed the window test.
            return selected;
         }
      } else {
         throw new IllegalStateException(g$b.J(""));
      }
   }

   /**
    * Builds a DOM with one root element and one child element per RDN of the subject name, then
    * serializes it to a string. Each child is named by toTagName of the RDN type and holds the
    * decoded value as text. The checked exceptions declared here come from the wrappers, which
    * rethrow whatever the linked target throws through Linkage.pass.
    */
   public static String toXml(X509Certificate x509Certificate, boolean alarm) throws ParserConfigurationException, TransformerException {
      // Factory, builder and document are created in that order because each wrapper takes the
      // previous result as its receiver.
      DocumentBuilderFactory builderFactory = newDocumentBuilderFactory();
      DocumentBuilder documentBuilder = newDocumentBuilder(builderFactory);
      Document document = newDocument(documentBuilder);
      Element rootElement = document.createElement(g$b.J(""));
      // The root is attached before any children, so the document has a single document element
      // that every RDN element hangs from.
      document.appendChild(rootElement);
      Principal principal = getSubjectX500Principal(x509Certificate);
      // The DN string is parsed by LdapName below. A string it cannot parse ends in the
      // IllegalStateException of the catch block.
      String dn = principal.getName();

      try {
         LdapName ldapDN = new LdapName(dn);
         List<Rdn> rdns = getRdns(ldapDN);
         // Child elements are appended in the iteration order of the list returned by getRdns.
         Iterator iterator = rdns.iterator();

         while(iterator.hasNext()) {
            Rdn rdn = (Rdn)iterator.next();
            String type = getType(rdn);
            // a value kept as raw bytes is decoded as in getRdnValue
            String value = CertificateUtil.decodeRdnValue(getValue(rdn));
            // The DOM API's createElement rejects names that are not valid XML names. A type that
            // toTagName maps to such a name therefore fails the whole call with a DOMException.
            Element subElement = document.createElement(toTagName(type));
            subElement.appendChild(document.createTextNode(value));
            rootElement.appendChild(subElement);
         }

         // Output is collected in an in-memory StringWriter, whose contents writerText returns
         // after transform has run.
         StringWriter stringWriter = new StringWriter();
         StreamResult result = new StreamResult(stringWriter);
         TransformerFactory factory = newTransformerFactory();
         Transformer transformer = newTransformer(factory);
         // The two transformer settings are applied only when alarm is true. Otherwise the
         // transformer's defaults shape the output.
         if (alarm) {
            setOutputProperty(transformer, g$b.J(""), g$b.J(""));
            setProperty(transformer, g$b.J(""), g$b.J(""));
         }

         // The whole document, root included, is the source of the transform.
         DOMSource source = new DOMSource(document);
         transform(transformer, source, result);
         return writerText(stringWriter);
      } catch (InvalidNameException e) {
         // Only a DN parse failure is converted here, and it keeps the InvalidNameException as
         // cause.
         throw new IllegalStateException(g$b.J(""), e);
      }
   }

   /**
    * Returns the certificate's encoding from getEncoded as Base64 text without line breaks. Size
    * example: a 1000-byte encoding gives 4 × ceil(1000 / 3) = 1336 characters.
    */
   public static String toBase64(X509Certificate x509Certificate) throws CertificateEncodingException {
      // A null certificate is rejected up front with IllegalArgumentException rather than being
      // handed to the wrapper.
      if (x509Certificate == null) {
         throw new IllegalArgumentException(c$e.Y(""));
      } else {
         byte[] encoded = getEncoded(x509Certificate);
         byte[] encoded_ = Base64.encodeBase64(encoded);
         // Base64 output contains only ASCII characters, so decoding it with the default charset
         // gives the same text wherever that charset is ASCII-compatible.
         return new String(encoded_);
      }
   }

   /**
    * Finds the first RDN of the subject name whose type matches key by valueEquals and returns its
    * value as a string. A String value is returned as is, and a byte-array value is treated as a
    * DER-encoded string and decoded. If no RDN matches, an IllegalStateException naming key is
    * thrown.
    */
   public static String getRdnValue(X509Certificate x509Certificate, String key) {
      Principal principal = getSubjectPrincipal(x509Certificate);
      // The principal's name string is what LdapName parses below.
      String dn = principal.getName();

      try {
         LdapName ldapDN = new LdapName(dn);
         Iterator iterator = rdnsOf(ldapDN).iterator();
         Rdn rdn;

         // hasNext is checked before next, so an empty RDN list and a list with no match both end
         // in the IllegalStateException built around key. The loop stops at the first match, so
         // later RDNs of the same type are ignored.
         do {
            if (!iterator.hasNext()) {
               throw new IllegalStateException(toText(append(appendText(new StringBuilder(g$b.J("")), key), g$b.J(""))));
            }

            rdn = (Rdn)iterator.next();
         } while(!valueEquals(key, typeOf(rdn)));

         // The type of rdnValue's result decides the branch: a String, or otherwise a byte array.
         // Any other type fails the cast below with ClassCastException.
         Object value = rdnValue(rdn);
         if (value instanceof String) {
            return (String)value;
         }

         // Raw DER value: skip the tag octet and the (short or long form) length octets
         byte[] bValue = (byte[])value;
         // Start 2 covers the tag octet and a short-form length octet. Example: 0x0C 0x05 followed
         // by five content bytes gives start 2, and the five bytes are the content.
         int start = 2;
         // A length octet above 128 is long form, and its low seven bits count the extra length
         // octets. Example: 0x0C 0x81 0xC8 gives 129, then 129 & 127 = 1, so start is 3. A length
         // octet of exactly 128 is not above 128, so start stays 2. An array shorter than two
         // bytes fails here with ArrayIndexOutOfBoundsException.
         if ((bValue[1] & 0xff) > 128) {
            start += bValue[1] & 127;
         }

         // Everything from start to the end of the array is taken as content. The encoded length
         // itself is never read, so trailing bytes are included.
         byte[] bResult = copyOfRange(bValue, start, bValue.length);
         // Tag 30 marks a BMPString
         if (bValue[0] == 30) {
            // UTF_16 without a byte order mark decodes the bytes as big-endian.
            return new String(bResult, StandardCharsets.UTF_16);
         }

         // Every other tag is decoded as UTF-8, which also gives the right text for ASCII-only
         // string types.
         return new String(bResult, StandardCharsets.UTF_8);
      } catch (InvalidNameException e) {
         // A DN that LdapName cannot parse is reported with key in the message and the parse error
         // as cause.
         throw new IllegalStateException(messageOf(appendMessage(appendPrefix(new StringBuilder(g$b.J("")), key), g$b.J(""))), e);
      }
   }

   /**
    * Returns true when isAfterStart(now, start) and isBeforeEnd(now, end) both hold for the
    * current time. The && short-circuits, so isBeforeEnd is neither linked nor called while the
    * first test is false. startOf and endOf use their own cells, separate from notBefore and
    * notAfter.
    */
   public static boolean isValidNow(X509Certificate x509Certificate) {
      Date start = startOf(x509Certificate);
      Date end = endOf(x509Certificate);
      Date now = new Date();
      return isAfterStart(now, start) && isBeforeEnd(now, end);
   }

   /**
    * Same as the three-argument form with alarm set to true.
    */
   public static String[] selectBySigAlg(String[] aliases, X509Certificate[] chain) {
      return selectBySigAlg(aliases, chain, true);
   }

   /**
    * Filters aliases by the signature algorithm name of the matching certificate, comparing
    * case-insensitively. With alarm true it keeps names containing one fragment, and with alarm
    * false names not containing another. The result keeps the input order and is an empty array,
    * never null, when nothing matches.
    */
   public static String[] selectBySigAlg(String[] aliases, X509Certificate[] chain, boolean alarm) {
      // Uses the same preconditions as selectNewestValid: a non-empty alias array and a chain of
      // equal length, otherwise IllegalStateException.
      if (aliases != null && aliases.length != 0) {
         if (aliases.length != chain.length) {
            throw new IllegalStateException(g$b.J(""));
         } else {
            List<String> results = new ArrayList();

            for(int i = 0; i < aliases.length; ++i) {
               // A null certificate is skipped in both modes, so its alias never appears. Example:
               // aliases a, b, c with chain[1] null can yield at most a and c.
               if (chain[i] != null) {
                  String sigAlgName = getSigAlgName(chain[i]);
                  // The two tests are guarded by opposite values of alarm, so each alias is added
                  // at most once.
                  if (alarm && StringUtils.containsIgnoreCase(sigAlgName, g$b.J(""))) {
                     results.add(aliases[i]);
                  }

                  if (!alarm && !StringUtils.containsIgnoreCase(sigAlgName, g$b.J(""))) {
                     results.add(aliases[i]);
                  }
               }
            }

            // Each mode logs its own warning on an empty result and still returns the empty array.
            if (alarm && results.isEmpty()) {
               logger.warn(g$b.J(""));
            }

            if (!alarm && results.isEmpty()) {
               logger.warn(g$b.J(""));
            }

            // A correctly sized array lets toArray fill and return it directly.
            return (String[])results.toArray(new String[results.size()]);
         }
      } else {
         throw new IllegalStateException(g$b.J(""));
      }
   }

   /**
    * Bootstrap for the wrappers. It rebuilds owner class, member name and descriptor from data,
    * finds the static or virtual method through lookup, and adapts it to the call-site type. The
    * result is returned in a ConstantCallSite, so the target never changes after linking. Any
    * failure along the way ends in BootstrapMethodError.
    */
   private static Object bi(MethodHandles.Lookup lookup, String key, MethodType type, String data) {
      int state = 0;
      MethodHandle invocation = null;
      Exception invocationException = null;
      // The loop body runs once. state becomes 2 before any work, so the continue taken on an
      // exception leaves the loop and reaches the throw at the end.
      while (state == 0) {
         try {
            state = 2;
            int l = 0;
            int p = 0;
            int m = 0;
            int i = 0;
            // Builds four 32-bit seeds from the first eight characters of key, each combining two
            // chars as high << 16 | low. Example: seed[0] holds char 1 in bits 16 to 31 and char 0
            // in bits 0 to 15. A key shorter than eight chars fails here and ends in
            // BootstrapMethodError.
            int[] seed = new int[4];
            char[] keyChars = key.toCharArray();
            seed[0] = keyChars[1] << 16 | keyChars[0];
            seed[1] = keyChars[3] << 16 | keyChars[2];
            seed[2] = keyChars[5] << 16 | keyChars[4];
            seed[3] = keyChars[7] << 16 | keyChars[6];
            // Decodes "<kind><owner length><owner><name length><name><descriptor>" from the data
            char[] c = data.toCharArray();
            int length = c.length;
            for (int index = 0; index < length; index++) {
               // Every eight characters, starting at index 0, the accumulators l, p, i and m are
               // stirred by 48 more rounds fed by the seeds. Each block of eight characters
               // therefore gets new values, and the result depends on position as well as key.
               if (index % 8 == 0) {
                  for (int j = 0; j <= 47; j++) {
                     l += p + (p << 6 ^ p >> 8) + (seed[j % 4] + j);
                     p += l + (l << 6 ^ l >> 8) + (seed[j % 4] + j);
                     i += m + (m << 6 ^ m >> 8) + (seed[j % 4] + j);
                     m += i + (i << 6 ^ i >> 8) + (seed[j % 4] + j);
                  }
               }
               // Positions 0 and 4 use bits 16 to 31 of p, 1 and 5 the low 16 bits of l, 2 and 6
               // bits 16 to 31 of m, and 3 and 7 the low 16 bits of i. The char cast keeps 16
               // bits. XOR is its own inverse, so running the same steps on the output gives back
               // the input.
               switch (index % 8) {
                  case 0:
                     c[index] = (char)(c[index] ^ p >> 16);
                     break;
                  case 1:
                     c[index] = (char)(c[index] ^ l);
                     break;
                  case 2:
                     c[index] = (char)(c[index] ^ m >> 16);
                     break;
                  case 3:
                     c[index] = (char)(c[index] ^ i);
                     break;
                  case 4:
                     c[index] = (char)(c[index] ^ p >> 16);
                     break;
                  case 5:
                     c[index] = (char)(c[index] ^ l);
                     break;
                  case 6:
                     c[index] = (char)(c[index] ^ m >> 16);
                     break;
                  case 7:
                     c[index] = (char)(c[index] ^ i);
                     break;
               }
            }
            // c[1] is the owner name length, and the name starts at index 2. Example: c[1] = 5
            // puts the class name in chars 2 to 6 and the member name length in c[7], with the
            // name starting at 8. With a name length of 3, the descriptor runs from index 11 to
            // the end. Class.forName here resolves with this class's defining loader.
            Class<?> owner = Class.forName(new String(c, 2, c[1]));
            MethodHandle handle = null;
            // One marker value in c[0] selects findStatic. Every other value selects findVirtual,
            // whose handle takes the receiver as its first parameter.
            switch (c[0]) {
               case '¸':
                  // The descriptor is resolved with this class's loader, so the types it names
                  // must be visible to that loader.
                  handle = lookup.findStatic(owner, new String(c, c[1] + 3, c[c[1] + 2]), MethodType.fromMethodDescriptorString(new String(c, c[1] + c[c[1] + 2] + 3, c.length - (c[1] + c[c[1] + 2] + 3)), CertificateUtils.class.getClassLoader()));
                  break;
               default:
                  handle = lookup.findVirtual(owner, new String(c, c[1] + 3, c[c[1] + 2]), MethodType.fromMethodDescriptorString(new String(c, c[1] + c[c[1] + 2] + 3, c.length - (c[1] + c[c[1] + 2] + 3)), CertificateUtils.class.getClassLoader()));
                  break;
            }
            // asType converts to the site type. For example, a virtual handle returning Date from
            // a certificate receiver becomes (Object)Date by casting the receiver. Incompatible
            // types throw here and end in BootstrapMethodError.
            invocation = handle.asType(type);
         } catch (Exception exception) {
            invocationException = exception;
            continue;
         }
         // A ConstantCallSite has a fixed target, so the type check in Linkage.site stays valid
         // for every later call.
         return new ConstantCallSite(invocation);
      }
      Exception exception = invocationException;
      // Reached only after the catch block has run, that is, when any step above threw.
      throw new BootstrapMethodError();
   }

   /**
    * Cell 0. Calls the linked target with one Object and casts the result to Date. Linking happens
    * on the first call only, and type1 must match the exact (Object)Date shape of the invokeExact
    * below, or the call throws WrongMethodTypeException.
    */
   private static Date notBefore(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      // A null slot means not yet linked. Concurrent first calls may both link, but keep stores
      // only the first result and both threads then use it.
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
         } catch (LinkageError error) {
            // The LinkageError is stored in the slot, so every later call rethrows it from get
            // instead of trying to link again.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // The argument is passed as Object and the result cast to Date so that the call shape is
         // exactly (Object)Date, as invokeExact requires.
         return (Date)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         // pass rethrows the target's exception unchanged, checked ones included. The throw
         // keyword only satisfies the compiler, because pass never returns normally.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the handle to this class's static bootstrap method with bootstrapType's shape.
    * It is shared by every wrapper, looked up once and then reused.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CertificateUtils.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are turned into the matching LinkageError by failure, so
            // the slot can store them like any other link error.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Gives (Lookup, String, MethodType, String)Object, matching the order Linkage.site passes its
    * arguments: lookup, name, site type, data.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Gives (Object)Date, used by notBefore, notAfter, startOf and endOf.
    */
   private static MethodType type1() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(Date.class, parameters);
   }

   /**
    * Cell 2. Same shape as notBefore but a separate slot, so it is linked independently with its
    * own bootstrap arguments.
    */
   private static Date notAfter(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (Date)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 3. Returns the primitive boolean produced by the target for two Object arguments.
    */
   private static boolean isBefore(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         // Casting to primitive boolean keeps the exact (Object,Object)boolean shape. Casting to
         // Boolean instead would not match the site type.
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object,Object)boolean, shared by isBefore, isAfter, isStartAfter, valueEquals,
    * isAfterStart and isBeforeEnd.
    */
   private static MethodType type2() {
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Cell 4. Same two-argument boolean shape as isBefore, linked in its own slot.
    */
   private static boolean isAfter(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5. Used by selectNewestValid to decide whether a later certificate replaces the current
    * candidate.
    */
   private static boolean isStartAfter(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6. toXml passes the DocumentBuilder here and receives the empty Document.
    */
   private static Document newDocument(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object)Document for newDocument.
    */
   private static MethodType type3() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(Document.class, parameters);
   }

   /**
    * Cell 7. Takes the factory from newDocumentBuilderFactory and returns the builder.
    */
   private static DocumentBuilder newDocumentBuilder(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (DocumentBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object)DocumentBuilder.
    */
   private static MethodType type4() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(DocumentBuilder.class, parameters);
   }

   /**
    * Cell 8. The only DOM wrapper without arguments, so its site type has no parameters.
    */
   private static DocumentBuilderFactory newDocumentBuilderFactory() {
      Linkage linked = (Linkage)Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type5(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         // invokeExact with no arguments matches ()DocumentBuilderFactory exactly.
         return (DocumentBuilderFactory)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives ()DocumentBuilderFactory.
    */
   private static MethodType type5() {
      Class<?>[] parameters = {};
      return MethodType.methodType(DocumentBuilderFactory.class, parameters);
   }

   /**
    * Cell 9. toXml reads the subject principal through this slot.
    */
   private static Principal getSubjectX500Principal(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (Principal)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object)Principal, used by getSubjectX500Principal and getSubjectPrincipal.
    */
   private static MethodType type6() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(Principal.class, parameters);
   }

   /**
    * Cell 10. The raw List it returns is iterated by toXml and each element cast to Rdn.
    */
   private static List getRdns(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object)List, used by getRdns and rdnsOf.
    */
   private static MethodType type7() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(List.class, parameters);
   }

   /**
    * Cell 11. Supplies the RDN type string that toXml passes on to toTagName.
    */
   private static String getType(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object)String, shared by getType, toTagName, writerText, toText, typeOf, messageOf and
    * getSigAlgName.
    */
   private static MethodType type8() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 12. Returns the RDN value as a plain Object for toXml.
    */
   private static Object getValue(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         // No cast is needed because the site type already returns Object.
         return ((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object)Object, used by getValue and rdnValue.
    */
   private static MethodType type9() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 13. Shares type8 with getType but uses a separate slot, so the two sites link
    * independently.
    */
   private static String toTagName(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14. Takes the TransformerFactory and returns the Transformer used for serialization.
    */
   private static Transformer newTransformer(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (Transformer)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object)Transformer.
    */
   private static MethodType type10() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(Transformer.class, parameters);
   }

   /**
    * Cell 15. Takes no arguments, like newDocumentBuilderFactory.
    */
   private static TransformerFactory newTransformerFactory() {
      Linkage linked = (Linkage)Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type11(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (TransformerFactory)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives ()TransformerFactory.
    */
   private static MethodType type11() {
      Class<?>[] parameters = {};
      return MethodType.methodType(TransformerFactory.class, parameters);
   }

   /**
    * Cell 16. Called only when toXml's alarm flag is true, with the transformer and two settings.
    */
   private static void setOutputProperty(Object arg0, Object arg1, Object arg2) {
      Linkage linked = (Linkage)Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type12(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      // A void site is invoked as a plain statement. Assigning or casting its result would change
      // the call shape and break invokeExact.
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object,Object,Object)void, used by setOutputProperty, setProperty and transform.
    */
   private static MethodType type12() {
      Class<?>[] parameters = {Object.class, Object.class, Object.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Cell 17. The second alarm-only setting applied by toXml.
    */
   private static void setProperty(Object arg0, Object arg1, Object arg2) {
      Linkage linked = (Linkage)Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type12(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 18. toXml passes the transformer, the DOMSource and the StreamResult in that order.
    */
   private static void transform(Object arg0, Object arg1, Object arg2) {
      Linkage linked = (Linkage)Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type12(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19. Returns the text gathered in toXml's StringWriter.
    */
   private static String writerText(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20. toBase64 passes the certificate here and encodes the returned bytes.
    */
   private static byte[] getEncoded(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type13(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (byte[])((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object)byte[].
    */
   private static MethodType type13() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(byte[].class, parameters);
   }

   /**
    * Cell 21. Distinct from cell 9, so getRdnValue and toXml link their principal reads
    * separately.
    */
   private static Principal getSubjectPrincipal(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (Principal)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22. getRdnValue iterates the returned list until a type matches key.
    */
   private static List rdnsOf(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23. Finishes the message of getRdnValue's no-match exception.
    */
   private static String toText(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24. Together with appendText and toText, builds the no-match message in getRdnValue: new
    * builder, then appendText with key, then append, then toText.
    */
   private static StringBuilder append(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type14(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (Object,Object)StringBuilder, used by append, appendText, appendMessage and
    * appendPrefix.
    */
   private static MethodType type14() {
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Cell 25. Adds key to the builder in getRdnValue's no-match message.
    */
   private static StringBuilder appendText(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type14(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26. getRdnValue calls it with key first and the RDN type second.
    */
   private static boolean valueEquals(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27. Supplies the RDN type that getRdnValue compares with key.
    */
   private static String typeOf(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 28. Its result decides between the String and byte-array branches of getRdnValue.
    */
   private static Object rdnValue(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return ((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29. getRdnValue passes the DER bytes, the content start and the array length.
    */
   private static byte[] copyOfRange(byte[] arg0, int arg1, int arg2) {
      Linkage linked = (Linkage)Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type15(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }

      try {
         // The int arguments stay primitive. Boxing them would not match (byte[],int,int)byte[].
         return (byte[])((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives (byte[],int,int)byte[], the only site type here with primitive parameters.
    */
   private static MethodType type15() {
      Class<?>[] parameters = {byte[].class, int.class, int.class};
      return MethodType.methodType(byte[].class, parameters);
   }

   /**
    * Cell 30. Finishes the message for a DN parse failure in getRdnValue.
    */
   private static String messageOf(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 31. Adds the closing text to the parse-failure message.
    */
   private static StringBuilder appendMessage(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type14(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32. Adds key to the parse-failure message.
    */
   private static StringBuilder appendPrefix(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type14(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33. isValidNow's source for the start of the window.
    */
   private static Date startOf(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }

      try {
         return (Date)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 34. isValidNow's source for the end of the window.
    */
   private static Date endOf(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }

      try {
         return (Date)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 35. isValidNow's first test, called with the current time and the start.
    */
   private static boolean isAfterStart(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 36. isValidNow's second test, reached only when isAfterStart returned true.
    */
   private static boolean isBeforeEnd(Object arg0, Object arg1) {
      Linkage linked = (Linkage)Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37, the last of the 38 slots. selectBySigAlg reads each certificate's algorithm name
    * through it.
    */
   private static String getSigAlgName(Object arg0) {
      Linkage linked = (Linkage)Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Holds one linked call site, or the error from linking it, per cell.
   private static final class Linkage {
      /**
       * One slot per wrapper, indexed 0 to 37. A slot holds null until keep stores a Linkage for
       * it, and is never cleared.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(38);
      /**
       * Exactly one of value and error is set, because every caller of keep passes either a null
       * error with a linked value or a null value with an error.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet writes only into an empty slot, so the first stored result wins. Racing or
       * later callers get that same Linkage back from the read below.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      /**
       * Rethrows the stored error on every call, so a link that failed once keeps failing the same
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
       * Runs the bootstrap with lookup, name, site type and data. It then checks that the result
       * is a CallSite whose target type equals the requested site type, arguments[2].
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unchanged. That includes LinkageError subclasses, which the
            // wrappers' catch blocks store in their slots.
            throw error;
         } catch (Throwable thrown) {
            // Any other throwable becomes a BootstrapMethodError, which the wrappers also catch
            // and store as a LinkageError. This includes the ClassCastException and
            // WrongMethodTypeException thrown above.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object made = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class)arguments[2]).invoke(made);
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
       * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned
       * directly. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
       * map to their Error counterparts, and anything else to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The cause is the original's cause when it has one, else the exception itself. The
            // new error has no cause yet, so initCause succeeds.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * The unchecked cast to T is erased, so any throwable, checked or not, is rethrown as is
       * without being declared. The RuntimeException return type lets callers write throw
       * pass(...) so the compiler sees the branch end.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
