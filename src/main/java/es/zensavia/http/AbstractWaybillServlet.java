/*
 * Accepts a multipart POST carrying a waybill document and answers it with a result built from its
 * decrypted parts. The body is read from one part and, unless a dry-run setting is on, parsed as
 * XML and checked. It is then passed to GostCrypto, whose result yields content and signature
 * bytes, stored through AppContext's DocumentStorage, and answered with text built from the Base64
 * content and a URL formatted from the server name, port and the value from c.a(). Several steps
 * go through method handles linked on first use and cached per slot in one shared static array.
 * Every caught exception becomes status 500 with an error text.
 */
package es.zensavia.http;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.DocumentStorage;
import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.Guard;
import es.zensavia.transport.k;
import es.zensavia.transport.util.Base64Codec;
import es.zensavia.transport.util.XmlParsers;
import es.zensavia.transport.util.c;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import ru.branora.crypto.GostCrypto;
import ru.branora.crypto.g;

/**
 * Subclasses supply a() and b(); all request handling lives in doPost, and readBody plus the
 * linked helpers below are static, so they keep no per-instance state.
 */
@Deprecated
@MultipartConfig()
public abstract class AbstractWaybillServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(AbstractWaybillServlet.class);

    /**
     * Steps run in a fixed order: read and check the body, decrypt, store, then build and write
     * the reply. A failure at any step skips all later ones, so nothing is written on the success
     * path once an exception is thrown.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        log.debug(WaybillServlet$AbstractWaybillServlet.m(""));
        log.debug(WaybillServlet$AbstractWaybillServlet.m(""), req.getParameterMap());

        try {
            // Fetched once per request because the same value is used twice: as the id argument to
            // storage and as the third format argument of the reply URL.
            String address = c.a();
            // If XML checking fails, readBody throws IllegalArgumentException, which the argument
            // branch below turns into a 500. A ServletException from getPart is not caught here
            // and leaves doPost.
            byte[] requestBody = readBody(req);

            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));
            String requestBodyId = address;
            byte[] requestBodyToDecrypt = requestBody;
            AbstractWaybillServlet THIS = this;
            // tokenID is used only in the debug log below; storage receives a separate, second
            // call to a().
            String tokenID = THIS.a();
            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));
            GostCrypto decryptor = GostCrypto.getInstance();
            // The guard avoids building a String from the whole body when debug is off. With debug
            // on, an unknown charset name makes the String constructor throw
            // UnsupportedEncodingException, which lands in the security branch.
            if (log.isDebugEnabled())
                log.debug(WaybillServlet$AbstractWaybillServlet.m(""), tokenID, requestBodyId,
                        new String(requestBodyToDecrypt, WaybillServlet$AbstractWaybillServlet.m("")));

            // The raw uploaded bytes are decrypted, the same array readBody returned, not a
            // re-serialised XML form.
            g decrypted = decryptor.a(requestBodyToDecrypt);

            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));
            g toResponseArray = decrypted;
            byte[] content = decrypted.a();
            byte[] signature = toResponseArray.b();

            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));

            // Only the content bytes are Base64 encoded for the reply; the signature bytes go to
            // storage alone.
            String contentAsString = Base64Codec.encode(content);

            // a() is called here a second time, so a subclass whose a() changes between calls
            // would log one value and store another.
            String signatureValue = a();
            AppContext factory = AppContext.getInstance();
            DocumentStorage signer = factory.getDocumentStorage();
            // Storage receives the original request bytes, not the decrypted content, together
            // with the signature taken from the decryption result.
            signer.a(requestBody, address, signatureValue, signature);

            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));

            Guard.assertEmpty();

            String serverName = req.getServerName();
            String port = stringForIndex(req.getServerPort());
            String urlString = b();
            // The three values fill the pattern from b() in the order server name, port, address.
            // They go as one Object[] argument because the linked handle's type is (Object,
            // Object[]).
            String urlWithTokenAndId = formatMessage(urlString, new Object[]{serverName, port, address});

            String signResult = c.a(contentAsString, urlWithTokenAndId, false);
            log.debug(WaybillServlet$AbstractWaybillServlet.m(""), signResult);

            // Content type and encoding must be set before getWriter is called, since the servlet
            // API fixes the writer's charset at that point.
            resp.setContentType(WaybillServlet$AbstractWaybillServlet.m(""));
            resp.setCharacterEncoding(WaybillServlet$AbstractWaybillServlet.m(""));
            resp.setStatus(HttpServletResponse.SC_OK);

            PrintWriter writer = resp.getWriter();
            writeResponse(writer, signResult);
        } catch (ParserConfigurationException | TransformerException t) {
            log.error(WaybillServlet$AbstractWaybillServlet.m(""), t);
            String s = parseErrorMessage(t);
            s = c.a(s);
            String errorResult = s;

            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            writeError(resp.getWriter(), errorResult);
        } catch (GeneralSecurityException | UnsupportedEncodingException t) {
            log.error(WaybillServlet$AbstractWaybillServlet.m(""), t);
            String s = securityErrorMessage(t);
            s = c.a(s);
            String errorResult = s;

            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            writeError(resp.getWriter(), errorResult);
        } catch (IllegalArgumentException t) {
            log.error(WaybillServlet$AbstractWaybillServlet.m(""), t);
            String s = argumentErrorMessage(t);
            s = c.a(s);
            String errorResult = s;

            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            writeError(resp.getWriter(), errorResult);
        } catch (IllegalStateException t) {
            log.error(WaybillServlet$AbstractWaybillServlet.m(""), t);
            String s = stateErrorMessage(t);
            s = c.a(s);
            String errorResult = s;

            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            writeError(resp.getWriter(), errorResult);
        } catch (IOException | RuntimeException t) {
            log.error(WaybillServlet$AbstractWaybillServlet.m(""), t);
            String s = ioErrorMessage(t);
            s = c.a(s);
            String errorResult = s;

            log.debug(WaybillServlet$AbstractWaybillServlet.m(""));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            writeError(resp.getWriter(), errorResult);
        }
    }

    /**
     * Reads the whole named part into memory and returns those exact bytes whether or not
     * validation runs. If the part is absent, getPart returns null and the next line throws
     * NullPointerException, which doPost reports as a 500.
     */
    private static byte[] readBody(HttpServletRequest request) throws IOException, ServletException {
        byte[] bytes;
        Part docPart = request.getPart(WaybillActServlet$ClientDocumentServlet$1.H(""));
        String filename = docPart.getSubmittedFileName();
        // try-with-resources closes the part stream even if copying fails.
        try (InputStream in = docPart.getInputStream()) {
            bytes = IOUtils.toByteArray(in);
        }

        // A separate stream over the array lets the parser consume input while the byte array
        // stays intact for the return value.
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        try {
            TransportConfig c = TransportConfig.getInstance();
            // The default of false means parsing and validation run unless configuration turns the
            // flag on.
            boolean dryRun = c.getBoolean(WaybillActServlet$ClientDocumentServlet$1.H(""), false);

            // In dry-run mode the body is returned unparsed, so malformed XML reaches decryption
            // unchanged.
            if (dryRun) {
                log.warn(WaybillActServlet$ClientDocumentServlet$1.H(""));
            } else {

                DocumentBuilder documentBuilder = XmlParsers.getDocumentBuilder();
                Document document = parseDocument(documentBuilder, stream);
                log.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), document);

                k validator = new k();
                validator.a(document);
            }
        } catch (ParserConfigurationException | SAXException e) {
            // The nesting runs inside out: appendText2 receives the new builder and the filename,
            // appendText receives that result and a second text, and parseFailureText turns the
            // final builder into the logged message.
            log.error(parseFailureText(appendText(appendText2(new StringBuilder(WaybillActServlet$ClientDocumentServlet$1.H("")), filename), WaybillActServlet$ClientDocumentServlet$1.H(""))), e);
            // Wrapping in IllegalArgumentException routes parse failures to doPost's argument
            // branch. CallLinkage.pass rethrows a handle's exception unchanged, so a SAXException
            // raised inside parseDocument still reaches this catch.
            throw new IllegalArgumentException(e);
        }

        return bytes;
    }

    /**
     * doPost calls this twice per request: once for the logged tokenID and once for the value
     * passed to storage.
     */
    public abstract String a();

    /**
     * doPost uses the result as the first argument to formatMessage, ahead of server name, port
     * and address.
     */
    public abstract String b();

    // Links an obfuscated call site: the key seeds a keystream that decodes the spec into
    // owner class, method name and descriptor; the first char selects a static or virtual lookup.
    private static Object jc(Object lookup, Object key, Object type, Object spec) {
        // Either a key or spec of the wrong length or content, a missing class or method, or a
        // type mismatch ends in the single catch below.
        MethodHandle handle;
        try {
            char[] keyChars;
            try {
                // Both key and spec accept either char[] or String. A failed cast throws
                // ClassCastException, which is caught before trying the String form.
                keyChars = (char[]) key;
            } catch (Exception e) {
                keyChars = ((String) key).toCharArray();
            }
            // Eight key chars pack into four ints, the odd-index char in the high half; for
            // example key chars 0x0041, 0x0042 give seed[0] = 0x00420041. A key shorter than eight
            // chars throws ArrayIndexOutOfBoundsException and ends in BootstrapMethodError.
            int[] seed = new int[4];
            seed[0] = keyChars[1] << 16 | keyChars[0];
            seed[1] = keyChars[3] << 16 | keyChars[2];
            seed[2] = keyChars[5] << 16 | keyChars[4];
            seed[3] = keyChars[7] << 16 | keyChars[6];

            char[] chars;
            try {
                chars = (char[]) spec;
            } catch (Exception e) {
                chars = ((String) spec).toCharArray();
            }

            // The state starts at zero on every call, so the same key and spec always decode to
            // the same chars.
            int s0 = 0, s1 = 0, s2 = 0, s3 = 0;
            for (int i = 0; i < chars.length; i++) {
                // refresh the keystream every eight chars
                if (i % 8 == 0) {
                    // Each refresh runs 48 rounds, cycling seed[0..3] through round % 4, and the
                    // four state words keep accumulating across blocks.
                    for (int round = 0; round <= 47; round++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (seed[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (seed[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (seed[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (seed[round % 4] + round);
                    }
                }
                // Even positions take the upper 16 bits of s0 or s2, odd positions the low 16 bits
                // of s1 or s3 through the char cast. Positions 4 to 7 reuse the same words as 0 to
                // 3, so each word serves two chars per block.
                switch (i % 8) {
                    case 0: chars[i] = (char) (s0 >> 16 ^ chars[i]); break;
                    case 1: chars[i] = (char) (s1 ^ chars[i]); break;
                    case 2: chars[i] = (char) (s2 >> 16 ^ chars[i]); break;
                    case 3: chars[i] = (char) (s3 ^ chars[i]); break;
                    case 4: chars[i] = (char) (s0 >> 16 ^ chars[i]); break;
                    case 5: chars[i] = (char) (s1 ^ chars[i]); break;
                    case 6: chars[i] = (char) (s2 >> 16 ^ chars[i]); break;
                    case 7: chars[i] = (char) (s3 ^ chars[i]); break;
                    // Never reached, because i is never negative and i % 8 is therefore always 0
                    // to 7.
                    default: break;
                }
            }

            // Decoded layout: chars[0] kind, chars[1] owner length L, owner name, a name-length
            // char N, name, then descriptor. With L = 5 and N = 3 the owner spans 2 to 6, N sits
            // at index 7, the name spans 8 to 10, and the descriptor starts at 11.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            String name = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
            int descriptorStart = chars[1] + chars[chars[1] + 2] + 3;
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(chars, descriptorStart, chars.length - descriptorStart),
                    AbstractWaybillServlet.class.getClassLoader());
            MethodHandle found;
            // Any other first char goes to findVirtual, whose handle takes the receiver as an
            // extra leading parameter that the call-site type must account for.
            switch (chars[0]) {
                case '\u00b8': // invokestatic
                    found = ((MethodHandles.Lookup) lookup).findStatic(owner, name, methodType);
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, methodType);
                    break;
            }
            // asType adapts the found handle to the call-site type, for example by casting Object
            // arguments; an impossible adaptation throws and ends in BootstrapMethodError.
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            // The thrown error carries no cause or message, whatever failed above.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite's target can never change, so each decoded handle stays fixed for the
        // life of the class.
        return new ConstantCallSite(handle);
    }

    /**
     * Links into slot 0 on first use. A linking error is stored as well, so later calls rethrow it
     * through get() instead of linking again.
     */
    private static String stringForIndex(int index) {
        CallLinkage cell = CallLinkage.cells.get(0);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(0, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int)String type; the cast and the int argument match
            // intToStringType, which site() checked against the target.
            return (String)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (index);
        } catch (Throwable t) {
            // pass always throws; writing throw lets the compiler accept the missing return.
            throw CallLinkage.pass(t);
        }
    }
    /**
     * Slot 1 caches a static handle on this class of type (Object, Object, Object, Object)Object,
     * the same shape as jc, and every other helper's linking step depends on it.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage cell = CallLinkage.cells.get(1);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(1, MethodHandles.lookup().findStatic(AbstractWaybillServlet.class, "", fourObjectsType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into a LinkageError so the cell can store them
                // in its error field.
                cell = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                cell = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)((CallLinkage)cell).get();
    }
    private static MethodType fourObjectsType() {
        Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }
    private static MethodType intToStringType() {
        Class<?>[] parameters = { int.class };
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Slot 2, typed (Object, Object[])String, so the array reaches the target as one argument and
     * is not spread.
     */
    private static String formatMessage(Object format, Object[] value) {
        CallLinkage cell = CallLinkage.cells.get(2);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(2, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (format, value);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    private static MethodType formatType() {
        Class<?>[] parameters = { Object.class, Object[].class };
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Slot 3 has a void type, so invokeExact stands as a statement with no cast or result.
     */
    private static void writeResponse(Object writer, Object response) {
        CallLinkage cell = CallLinkage.cells.get(3);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(3, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsVoidType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (writer, response);
            return;
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    private static MethodType twoObjectsVoidType() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(void.class, parameters);
    }
    /**
     * Slots 4 to 8 share objectToStringType, yet each helper links and caches its own site, so one
     * branch's linking failure leaves the other branches untouched.
     */
    private static String parseErrorMessage(Object t) {
        CallLinkage cell = CallLinkage.cells.get(4);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(4, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (t);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    private static MethodType objectToStringType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(String.class, parameters);
    }
    private static String securityErrorMessage(Object t) {
        CallLinkage cell = CallLinkage.cells.get(5);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(5, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (t);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    private static String argumentErrorMessage(Object t) {
        CallLinkage cell = CallLinkage.cells.get(6);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(6, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (t);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    private static String stateErrorMessage(Object t) {
        CallLinkage cell = CallLinkage.cells.get(7);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(7, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (t);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    private static String ioErrorMessage(Object t) {
        CallLinkage cell = CallLinkage.cells.get(8);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(8, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (t);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    /**
     * Slot 9 shares writeResponse's void two-argument type, but links its own site.
     */
    private static void writeError(Object writer, Object errorResult) {
        CallLinkage cell = CallLinkage.cells.get(9);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(9, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsVoidType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (writer, errorResult);
            return;
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    /**
     * Slot 14, whose result is cast to Document to match twoObjectsDocumentType.
     */
    private static Document parseDocument(Object documentBuilder, Object stream) {
        CallLinkage cell = CallLinkage.cells.get(14);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(14, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsDocumentType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(14, null, error);
            }
        }
        try {
            return (Document)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (documentBuilder, stream);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    private static MethodType twoObjectsDocumentType() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(Document.class, parameters);
    }
    private static String parseFailureText(Object e) {
        CallLinkage cell = CallLinkage.cells.get(15);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(15, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (e);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    private static StringBuilder appendText(Object builder, Object value) {
        CallLinkage cell = CallLinkage.cells.get(16);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(16, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsStringBuilderType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (builder, value);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    private static MethodType twoObjectsStringBuilderType() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(StringBuilder.class, parameters);
    }
    /**
     * Slot 17 is the highest index used, which the array length of 18 has to cover.
     */
    private static StringBuilder appendText2(Object builder, Object value) {
        CallLinkage cell = CallLinkage.cells.get(17);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(17, CallLinkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsStringBuilderType(), ""), null);
            } catch (LinkageError error) {
                cell = CallLinkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)((CallLinkage)cell).get()).getTarget().invokeExact
                    (builder, value);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }
    /**
     * Each cell holds either a linked value or the LinkageError from trying to link it, so a
     * slot's outcome is decided once.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;
        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet only replaces null, so the first stored cell wins. If two threads link
         * slot 3 at once, the loser's store fails and it returns the winner's cell, so both use
         * one site.
         */
        static CallLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }
        /**
         * A stored error is rethrown on every call, so a slot that failed to link keeps failing
         * the same way.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }
        /**
         * args[2] is the MethodType passed by each helper, so a site whose target type differs
         * from what invokeExact will use fails at link time. Errors pass through unchanged; other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!(((CallSite)result).getTarget().type().equals(args[2])))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * A LinkageError cause is returned as is. Otherwise the default
         * IncompatibleClassChangeError is replaced by the matching subtype; for example
         * NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            LinkageError error;
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError)exception.getCause();
            error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            // The cause is the exception's own cause when present, else the exception itself, so
            // the original stack trace stays reachable.
            error.initCause((exception.getCause() == null) ? exception : exception.getCause());
            return error;
        }
        /**
         * T is inferred as RuntimeException at each call site and the cast is erased, so checked
         * exceptions such as SAXException are rethrown without being declared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}
