/*
 * Accepts an uploaded file from a multipart request, gets a DOM Document for it and runs a series
 * of checks on values read from that document before returning the file's bytes. The request
 * method a hands the part's stream to the inherited two-argument a and passes the returned File,
 * with a DocumentBuilder, to parseDocument. It then validates fields one by one, throwing
 * IllegalArgumentException on the first failure. A failed check can still produce a response: when
 * the exception passes a test and a configuration flag allows it, the document is written back
 * into the same File and returned as bytes. Most calls go through private static wrappers that
 * each link one CallSite on first use through bootstrapHandle, Linkage.site and decodeCallSite,
 * keep it in a slot of Linkage.cells and invoke it with invokeExact.
 */
package es.zensavia.http;

import es.zensavia.transport.a_2;
import es.zensavia.transport.g.k;
import es.zensavia.transport.g.m;
import es.zensavia.transport.g.n;
import es.zensavia.transport.p;
import es.zensavia.transport.q;
import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.util.XmlParsers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Servlet que recibe un fichero XML, lo valida y devuelve su contenido.
 */
@MultipartConfig
public class XmlServlet extends AbstractServlet {


    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(XmlServlet.class);

    /**
     * Returns the response body for one upload. The flow is: read the part, obtain tmp, parse it,
     * run the checks in a fixed order, then do one of three things. On success it reads tmp back;
     * on an accepted failure it returns the rewritten document; otherwise it throws
     * IllegalArgumentException wrapping the cause. XPathException and IllegalArgumentException
     * share one handler, and ParserConfigurationException and SAXException share another that
     * never returns bytes. Errors such as a LinkageError from a wrapper are not caught here and
     * propagate out of the method as they are.
     */
    @Override
    protected final byte[] a(final String fileName, final HttpServletRequest req)
            throws ServletException, IOException {
        // descripcion is filled before tmp exists and is used again only in the log message of the
        // parser-exception handler at the end.
        final String descripcion;
        // The part name is the constant from F; getPart needs the class's @MultipartConfig.
        // getPart returns null when the request has no part of that name, and
        // part.getInputStream() then throws NullPointerException unless a_2.a has already thrown.
        Part part = req.getPart(DiagnosisServlet$AbstractServlet$2.F(""));
        descripcion = a_2.a(part);
        // tmp is declared outside the try so that it is definitely assigned after the resource
        // block and visible to both the success path and the recovery path that rewrites it.
        final File tmp;

        // try-with-resources closes the part's stream as soon as the inherited a returns or
        // throws. An IOException from either propagates straight out of a, because it is outside
        // the later catch blocks.
        try (InputStream inputStream = part.getInputStream()) {
            tmp = a(fileName, inputStream);
        }

        // document stays null until parsing returns, so the XPath/IllegalArgument handler can tell
        // whether a Document exists to rewrite. A failure before parseDocument returns rules out
        // the recovery path.
        Document document = null;
        try {
            // The builder from XmlParsers is passed as a plain Object to parseDocument, whose
            // linked target receives it together with tmp.
            final DocumentBuilder documentBuilder = XmlParsers.getDocumentBuilder();
            // parseDocument declares SAXException, which is why the second handler may catch it.
            // Other exceptions from its target also reach a unchanged through Linkage.pass.
            document = parseDocument(documentBuilder, tmp);
            // anio is passed to both q.a and n.a below, so both lookups see the same value derived
            // from this document.
            final int anio = k.a(document);
            LOG.debug(DiagnosisServlet$AbstractServlet$2.F(""), document);

            // versionsConfiguracion has two later uses: its b method screens ejercicio, and its a
            // method receives the metadata once every check has passed.
            final p versionsConfiguracion = q
                    .a(anio);

            // The first attempt passes false. An IllegalArgumentException from it is retried only
            // when four conditions hold together; otherwise it is rethrown and lands in the shared
            // XPath/IllegalArgument handler below.
            try {
                p.a(document, false);
            } catch (IllegalArgumentException e) {
                // The conditions short-circuit left to right. document must be non-null,
                // errorMessage(e) must be non-null, containsText must accept errorMessage2(e) with
                // a constant, and the configuration flag must be true. That flag defaults to false
                // here, so an absent setting means no retry.
                if (document != null && errorMessage(e) != null
                        && containsText(errorMessage2(e), DiagnosisServlet$AbstractServlet$2.F(""))
                        && TransportConfig.getInstance()
                        .getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false)) {
                    LOG.error(DiagnosisServlet$AbstractServlet$2.F(""), e);
                    LOG.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                    // The retry calls p.a with true and then the one-argument p.a. An exception
                    // from either is still inside the outer try, so it reaches the outer handlers.
                    p.a(document, true);
                    LOG.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                    p.a(document);
                } else {
                    // Rethrowing keeps the original exception object, so the outer handler sees
                    // the same exception that was tested above.
                    throw e;
                }
            }

            // The k object returned by versionDiagnosis.a supplies, through its accessors c, d, e,
            // f, g, h and a, every value checked below.
            final m versionDiagnosis = n.a(anio);

            LOG.debug(DiagnosisServlet$AbstractServlet$2.F(""));
            final k diagnosisMetadata = versionDiagnosis.a(document);
            LOG.debug(DiagnosisServlet$AbstractServlet$2.F(""), diagnosisMetadata);

            LOG.debug(DiagnosisServlet$AbstractServlet$2.F(""), diagnosisMetadata);

            // Comprobar periodo
            final String ejercicioAutoliquidacion = TransportConfig.getInstance()
                    .getString(DiagnosisServlet$AbstractServlet$2.F(""));
            // The checks run in a fixed order: ejercicio, periodo, descripcion1, usuario,
            // certificadoFirma, funcionSeguridad, tipoSeguridad. The first failure throws, so
            // later accessors are not read for a rejected document.
            final String ejercicio;
            // A null ejercicio fails at once with a constant message. Otherwise check8 must accept
            // it against a constant, and then versionsConfiguracion.b must accept it; b is skipped
            // when check8 already fails.
            if ((ejercicio = diagnosisMetadata.c()) == null) {
                throw new IllegalArgumentException(DiagnosisServlet$AbstractServlet$2.F(""));
            } else if (!check8(DiagnosisServlet$AbstractServlet$2.F(""), ejercicio)
                    || !versionsConfiguracion.b(ejercicio)) {
                // The message is built innermost first: append11 adds ejercicio to a builder
                // seeded with a constant, append10 adds a closing constant, and text9's result
                // becomes the message. Every built message below follows the same pattern.
                throw new IllegalArgumentException(text9(append10(append11(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")), ejercicio), DiagnosisServlet$AbstractServlet$2.F(""))));
            }

            // periodo is not null-checked here; it goes straight to check13 or check24.
            final String periodo = diagnosisMetadata.d();

            // Example: if length12 yields 10, the branch below tests periodo with check13 and
            // compares ejercicio with substring18 of the configured value from index 2. Any other
            // result, such as 4, tests periodo with check24 and compares ejercicio with the whole
            // configured value through check28.
            final int size = length12(ejercicio);

            if (size == 10) {
                // Both branches test periodo first, so a rejected periodo is reported even when
                // ejercicio would also fail the comparison that follows.
                if (!check13(DiagnosisServlet$AbstractServlet$2.F(""), periodo)) {
                    throw new IllegalArgumentException(
                            text14(append15(append16(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")), periodo), DiagnosisServlet$AbstractServlet$2.F(""))));
                } else if (!check17(ejercicio, substring18(ejercicioAutoliquidacion, 2))) {
                    // This message carries ejercicio and the full configured value, not the
                    // shortened value that check17 compared against.
                    throw new IllegalArgumentException(
                            text19(append20(append21(append22(append23(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")), ejercicio), DiagnosisServlet$AbstractServlet$2.F("")), ejercicioAutoliquidacion), DiagnosisServlet$AbstractServlet$2.F(""))));
                }
            } else {
                if (!check24(DiagnosisServlet$AbstractServlet$2.F(""), periodo)) {
                    throw new IllegalArgumentException(
                            text25(append26(append27(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")), periodo), DiagnosisServlet$AbstractServlet$2.F(""))));
                } else if (!check28(ejercicio, ejercicioAutoliquidacion)) {
                    // This message has the same shape as in the other branch: constant, ejercicio,
                    // constant, configured value, constant. It is chained through append33 down to
                    // append30 and text29.
                    throw new IllegalArgumentException(
                            text29(append30(append31(append32(append33(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")), ejercicio), DiagnosisServlet$AbstractServlet$2.F("")), ejercicioAutoliquidacion), DiagnosisServlet$AbstractServlet$2.F(""))));
                }
            }

            // Descripcion
            final String descripcion1;
            // descripcion1 comes from the metadata and is separate from descripcion, which was
            // read from the part.
            if ((descripcion1 = diagnosisMetadata.e()) == null) {
                throw new IllegalArgumentException(DiagnosisServlet$AbstractServlet$2.F(""));
            } else if (length34(descripcion1) <= 255) {
                if (!check35(DiagnosisServlet$AbstractServlet$2.F(""), descripcion1)) {
                    throw new IllegalArgumentException(text36(append37(append38(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")), descripcion1), DiagnosisServlet$AbstractServlet$2.F(""))));
                }
            } else if (!check39(DiagnosisServlet$AbstractServlet$2.F(""), descripcion1)) {
                throw new IllegalArgumentException(text40(append41(append42(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")), descripcion1), DiagnosisServlet$AbstractServlet$2.F(""))));
            }

            // Usuario
            final String usuario;
            // usuario, certificadoFirma and funcionSeguridad only have to be non-null. Each null
            // throws a constant message in this order, so a document missing several reports only
            // the first.
            if ((usuario = diagnosisMetadata.f()) == null) {
                throw new IllegalArgumentException(DiagnosisServlet$AbstractServlet$2.F(""));
            }

            // Certificado Firma
            final String certificadoFirma;
            if ((certificadoFirma = diagnosisMetadata.g()) == null) {
                throw new IllegalArgumentException(DiagnosisServlet$AbstractServlet$2.F(""));
            }

            // Funcion Seguridad
            final String funcionSeguridad;
            if ((funcionSeguridad = diagnosisMetadata.h()) == null) {
                throw new IllegalArgumentException(DiagnosisServlet$AbstractServlet$2.F(""));
            }

            // Tipo Seguridad
            final String tipoSeguridad;
            // tipoSeguridad comes from the a accessor. Unlike the three fields above, it must also
            // pass check43 against a constant.
            if ((tipoSeguridad = diagnosisMetadata.a()) == null) {
                throw new IllegalArgumentException(DiagnosisServlet$AbstractServlet$2.F(""));
            } else if (!check43(DiagnosisServlet$AbstractServlet$2.F(""), tipoSeguridad)) {
                throw new IllegalArgumentException(text44(append45(append46(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")), tipoSeguridad), DiagnosisServlet$AbstractServlet$2.F(""))));
            }

            // Reached only when every check passed. versionsConfiguracion.a receives the metadata
            // first and diagnosisMetadata.b runs after it; an IllegalArgumentException from either
            // still goes to the handler below.
            versionsConfiguracion.a(diagnosisMetadata);
            diagnosisMetadata.b();
        } catch (final XPathException | IllegalArgumentException e) {
            // This handler also receives every IllegalArgumentException thrown by the checks
            // above, including the one rethrown from the first p.a call.
            LOG.error(DiagnosisServlet$AbstractServlet$2.F(""), e);

            // Recovery needs four things: a parsed document, a non-null text47(e), check48
            // accepting text49(e) with a constant, and a flag that defaults to true here. So an
            // absent setting allows recovery, unlike the retry flag above.
            if (document != null) {
                final String property = text47(e);
                if (property != null && check48(text49(e), DiagnosisServlet$AbstractServlet$2.F(""))
                        && TransportConfig.getInstance().getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), true)) {
                    LOG.info(DiagnosisServlet$AbstractServlet$2.F(""));
                    // The exception is placed on the request under a constant attribute name while
                    // the method still returns normally.
                    req.setAttribute(DiagnosisServlet$AbstractServlet$2.F(""), e);

                    try {
                        // tmp is overwritten (append false) in UTF-8 with the String from k.b,
                        // replacing the uploaded content before the returned bytes are produced.
                        final String documentToString = k.b(document);

                        FileUtils.writeStringToFile(tmp, documentToString,
                                StandardCharsets.UTF_8, false);


                        // toBytes50 returns Object, so the cast to byte[] throws
                        // ClassCastException for any other result. That exception is caught just
                        // below like any other failure in this block.
                        byte[] bytes = (byte[]) toBytes50(documentToString, StandardCharsets.UTF_8);
                        return bytes;
                    } catch (Exception cause) {
                        // Any failure while building the String, writing or converting is logged
                        // and dropped. Control then falls through to wrap the original e, not this
                        // cause.
                        LOG.error(DiagnosisServlet$AbstractServlet$2.F(""), cause);
                    }
                }
            }
            // Wrapping keeps e as the cause, so an XPathException leaves a as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        } catch (ParserConfigurationException | SAXException e) {
            // The log message includes descripcion from the part, built through append53, append52
            // and text51.
            LOG.error(
                    text51(append52(append53(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")), descripcion), DiagnosisServlet$AbstractServlet$2.F(""))),
                    e);
            // Parser failures have no recovery path and always leave as IllegalArgumentException
            // with the original as cause.
            throw new IllegalArgumentException(e);
        }

        final byte[] bytes;
        // On success, tmp is read back whole from the URI given by toUri54.
        // IOUtils.toByteArray(URI) opens that URI and reads it to the end, and an IOException from
        // it leaves a as declared.
        bytes = IOUtils.toByteArray(toUri54(tmp));
        return bytes;

    }

    /**
     * Bootstrap routine that turns an encoded payload into a linked call site. name supplies a key
     * and data a payload, each accepted as char[] or String. The payload is XORed in place with a
     * keystream derived from the key and then read as a lookup kind, a class name, a method name
     * and a method descriptor. The matching MethodHandle is adapted to type and wrapped in a
     * ConstantCallSite, and any failure ends in BootstrapMethodError.
     */
    private static Object decodeCallSite(final Object lookup, final Object name, final Object type, final Object data) {
        try {
            // The lookup is the one passed in by Linkage.site, which the wrappers obtain with
            // MethodHandles.lookup() inside XmlServlet, so resolved members must be accessible
            // from this class.
            final MethodHandles.Lookup callerLookup = (MethodHandles.Lookup) lookup;
            // n fixes the key at four ints built from the first eight key chars. A key shorter
            // than eight chars throws ArrayIndexOutOfBoundsException, which ends in
            // BootstrapMethodError.
            final int n = 4;// number of key words
            // l, r, p and q start at zero and carry over between 8-char blocks, so each block's
            // keystream depends on every earlier mixing round. Overflow in the mixing wraps as
            // Java int arithmetic does.
            int l = 0, r = 0, p = 0, q = 0;

            boolean retry = true;
            Exception exception = null;
            // Each pass sets retry to false first and nothing sets it back to true. An exception
            // caught below therefore ends the loop after one attempt, and the method throws
            // BootstrapMethodError without a cause.
            while (retry) {
                try {
                    retry = false;
                    // A char[] name is used directly and a String is copied by toCharArray; any
                    // other type throws ClassCastException.
                    final char[] kChars = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();
                    final int[] k = new int[n];
                    // Each int packs two chars with the odd-indexed one in the high half. For
                    // example, 'A' (0x41) at index 0 and 'B' (0x42) at index 1 give 0x00420041.
                    k[0] = kChars[1] << 16 | kChars[0];
                    k[1] = kChars[3] << 16 | kChars[2];
                    k[2] = kChars[5] << 16 | kChars[4];
                    k[3] = kChars[7] << 16 | kChars[6];
                    // When data arrives as char[], the caller's own array is decoded in place and
                    // left altered; a String is copied first.
                    final char[] dChars = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();
                    final int len = dChars.length;
                    for (int i = 0; i < len; i++) {
                        // The state is remixed before chars 0, 8, 16 and so on. Each remix runs 48
                        // rounds (j from 0 to n*12-1), and each round folds k[j % 4] + j into all
                        // four state words.
                        if (i % 8 == 0) {
                            for (int j = 0; j <= n * 12 - 1; j++) {
                                l += r + ((r << 6) ^ (r >> 8)) + (k[j % 4] + j);
                                r += l + ((l << 6) ^ (l >> 8)) + (k[j % 4] + j);
                                q += p + ((p << 6) ^ (p >> 8)) + (k[j % 4] + j);
                                p += q + ((q << 6) ^ (q >> 8)) + (k[j % 4] + j);
                            }
                        }
                        // Within a block, positions 0 and 4 take the high 16 bits of r, 1 and 5
                        // the low 16 bits of l, 2 and 6 the high bits of p, and 3 and 7 the low
                        // bits of q. Each of the four 16-bit values is thus used twice per block.
                        switch (i % 8) {
                        case 7:
                            dChars[i] = (char) (dChars[i] ^ (q & 0xffff));
                            break;
                        case 6:
                            dChars[i] = (char) (dChars[i] ^ ((p >> 16) & 0xffff));
                            break;
                        case 5:
                            dChars[i] = (char) (dChars[i] ^ (l & 0xffff));
                            break;
                        case 4:
                            dChars[i] = (char) (dChars[i] ^ ((r >> 16) & 0xffff));
                            break;
                        case 3:
                            dChars[i] = (char) (dChars[i] ^ (q & 0xffff));
                            break;
                        case 2:
                            dChars[i] = (char) (dChars[i] ^ ((p >> 16) & 0xffff));
                            break;
                        case 1:
                            dChars[i] = (char) (dChars[i] ^ (l & 0xffff));
                            break;
                        case 0:
                            dChars[i] = (char) (dChars[i] ^ ((r >> 16) & 0xffff));
                            break;
                        }
                    }

                    // In the decoded layout, char 0 is the lookup kind and char 1 is the
                    // class-name length L, with the name starting at index 2. Char L+2 is the
                    // method-name length M, with the name starting at L+3, and the descriptor is
                    // everything from L+M+3 to the end. Example: with L=3, M=2 and 12 chars, the
                    // class name is chars 2 to 4, the method name chars 6 and 7, and the
                    // descriptor chars 8 to 11. Class.forName resolves the name through
                    // XmlServlet's own loader.
                    final Class<?> targetClass = Class.forName(new String(dChars, 2, dChars[1]));
                    final MethodHandle methodHandle;
                    // Kind 184 resolves a static method; every other value resolves a virtual one,
                    // whose receiver becomes the handle's first parameter.
                    switch (dChars[0]) {
                    // 184 is the invokestatic opcode
                    case 184:
                        // The descriptor is parsed with XmlServlet's class loader, so every type
                        // it names must be visible to that loader.
                        methodHandle = callerLookup.findStatic(
                                targetClass, new String(dChars, dChars[1] + 3, dChars[dChars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(dChars, dChars[1] + dChars[dChars[1] + 2] + 3,
                                        dChars.length - (dChars[1] + dChars[dChars[1] + 2] + 3)), XmlServlet.class.getClassLoader()));
                        break;
                    default:
                        methodHandle = callerLookup.findVirtual(
                                targetClass, new String(dChars, dChars[1] + 3, dChars[dChars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(dChars, dChars[1] + dChars[dChars[1] + 2] + 3,
                                        dChars.length - (dChars[1] + dChars[dChars[1] + 2] + 3)), XmlServlet.class.getClassLoader()));
                    }
                    // asType adapts the handle to the exact type requested, and ConstantCallSite
                    // fixes that target permanently, so a wrapper that caches the site never
                    // relinks.
                    return new ConstantCallSite(methodHandle.asType((MethodType) type));
                } catch (final Exception e) {
                    exception = e;
                    continue;
                }
            }
            // Reached when the loop exits after a caught exception. The final catch turns any
            // exception outside the inner try, such as a failed cast of lookup, into the same bare
            // error.
            throw new BootstrapMethodError();
        } catch (final Exception e) {
            throw new BootstrapMethodError();
        }
    }

    /**
     * Returns the bootstrap handle kept in slot 1 of Linkage.cells, looking it up on first use as
     * a static method of XmlServlet with the four-Object type from linkageType. A lookup failure
     * is stored as well, so every later call rethrows the same LinkageError instead of searching
     * again.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                // The name and type given to findStatic must both match a static method of
                // XmlServlet; decodeCallSite has exactly this type.
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(XmlServlet.class, "",
                        linkageType()), null);
            } catch (ReflectiveOperationException error) {
                // ReflectiveOperationException is not a LinkageError, so Linkage.failure converts
                // it before it is stored in the cell.
                cell = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cell = Linkage.keep(1, null, error);
            }
        }
        // get returns the stored handle or throws the stored error.
        return (MethodHandle) cell.get();
    }

    /**
     * Four Objects to Object. This is the type under which the bootstrap is found and then invoked
     * by Linkage.site with a lookup, a name, a call-site type and a payload.
     */
    private static MethodType linkageType() {
        return MethodType.methodType(Object.class,
                new Class<?>[]{Object.class, Object.class, Object.class, Object.class});
    }

    /**
     * Slot 5, type documentType. Every wrapper follows this pattern: read its slot, link on first
     * use through Linkage.site, cache the site or the LinkageError, then invokeExact the site's
     * target. invokeExact needs the call's static type to equal the target type exactly, so the
     * Object parameters and the cast on the result must stay as written; otherwise it throws
     * WrongMethodTypeException. Here the target receives the builder and tmp, and its result is
     * cast to Document.
     */
    private static Document parseDocument(final Object documentBuilder, final Object tmp) throws SAXException {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                // Two threads may link at once. keep stores only the first result through
                // compareAndSet, and both threads continue with that stored cell.
                cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        documentType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(5, null, error);
            }
        }
        try {
            // Anything the target throws, including a checked SAXException, leaves unchanged
            // through Linkage.pass. A cached LinkageError from cell.get() leaves the same way.
            return (Document) ((CallSite) cell.get()).getTarget().invokeExact(documentBuilder, tmp);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Document result with two Object parameters, matching the cast and arguments of the
     * invokeExact in parseDocument. Linkage.site rejects a site whose target type differs.
     */
    private static MethodType documentType() {
        return MethodType.methodType(Document.class,
                new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 6, one Object to String. a passes the caught IllegalArgumentException and only tests
     * the result for null.
     */
    private static String errorMessage(final Object e) {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(e);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Shared by every wrapper that maps one Object to a String: the readers applied to a caught
     * exception, and the text wrappers that finish each message builder.
     */
    private static MethodType stringObjectType() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 7. a passes errorMessage2(e) first and a constant second; a true result is one of the
     * conditions for retrying p.a.
     */
    private static boolean containsText(final Object errorMessage, final Object s) {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                cell = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(errorMessage, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Shared by containsText and every check wrapper, each of which takes two Objects and answers
     * a boolean.
     */
    private static MethodType booleanTwoObjectsType() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 8. It has the same type as errorMessage but its own slot and its own linked site, so
     * the two calls in the retry condition may reach different targets.
     */
    private static String errorMessage2(final Object e) {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(e);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 9. It receives a constant, then ejercicio; false rejects the document before
     * versionsConfiguracion.b is consulted.
     */
    private static boolean check8(final Object s1, final Object s2) {
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                cell = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(s1, s2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 10. It receives the finished builder of the first ejercicio message, and its String
     * result becomes that exception's message.
     */
    private static String text9(final Object sb) {
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try {
                cell = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 11. Despite its parameter name, in a it receives the closing constant of that message,
     * while append11 receives ejercicio.
     */
    private static StringBuilder append10(final Object sb, final Object ejercicio) {
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                cell = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, ejercicio);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Two Objects to StringBuilder, used by every append wrapper. In a, the first argument is
     * always the builder being extended.
     */
    private static MethodType builderType() {
        return MethodType.methodType(StringBuilder.class,
                new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 12. It receives the builder seeded with a constant, plus ejercicio: the first step of
     * the ejercicio message.
     */
    private static StringBuilder append11(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                cell = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 13, one Object to int. Its result for ejercicio decides between the branch taken on 10
     * and the other branch.
     */
    private static int length12(final Object ejercicio) {
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                cell = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        intObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(13, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(ejercicio);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Shared by length12 and length34, the two wrappers whose int result chooses a branch in a.
     */
    private static MethodType intObjectType() {
        return MethodType.methodType(int.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 14. It tests periodo against a constant in the branch taken when length12 gave 10.
     */
    private static boolean check13(final Object s1, final Object s2) {
        Linkage cell = Linkage.cells.get(14);
        if (cell == null) {
            try {
                cell = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(s1, s2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 15. It finishes the periodo message of the branch taken on 10.
     */
    private static String text14(final Object sb) {
        Linkage cell = Linkage.cells.get(15);
        if (cell == null) {
            try {
                cell = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 16. In a it receives the closing constant, not periodo, whatever the parameter is
     * called.
     */
    private static StringBuilder append15(final Object sb, final Object periodo) {
        Linkage cell = Linkage.cells.get(16);
        if (cell == null) {
            try {
                cell = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, periodo);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 17. It adds periodo to the seeded builder in the branch taken on 10.
     */
    private static StringBuilder append16(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(17);
        if (cell == null) {
            try {
                cell = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 18. It gets ejercicio first and the shortened configured value second; false rejects
     * the document.
     */
    private static boolean check17(final Object s1, final Object s2) {
        Linkage cell = Linkage.cells.get(18);
        if (cell == null) {
            try {
                cell = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(18, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(s1, s2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 19, Object and int to String. a passes the configured value and 2, and the result is
     * what check17 compares with ejercicio.
     */
    private static String substring18(final Object ejercicio, final int start) {
        Linkage cell = Linkage.cells.get(19);
        if (cell == null) {
            try {
                cell = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        substringType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(ejercicio, start);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * The only type here with a primitive parameter. The int must stay int, because boxing it
     * would change the type invokeExact checks.
     */
    private static MethodType substringType() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class, int.class});
    }

    /**
     * Slot 20. It finishes the mismatch message of the branch taken on 10.
     */
    private static String text19(final Object sb) {
        Linkage cell = Linkage.cells.get(20);
        if (cell == null) {
            try {
                cell = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 21. It makes the last append of that message and receives the closing constant.
     */
    private static StringBuilder append20(final Object sb, final Object ejercicio) {
        Linkage cell = Linkage.cells.get(21);
        if (cell == null) {
            try {
                cell = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, ejercicio);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 22. It adds the full configured value, the third step of the mismatch message.
     */
    private static StringBuilder append21(final Object sb,
            final Object ejercicioAutoliquidacion) {
        Linkage cell = Linkage.cells.get(22);
        if (cell == null) {
            try {
                cell = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb,
                    ejercicioAutoliquidacion);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 23. It adds the constant that separates ejercicio from the configured value.
     */
    private static StringBuilder append22(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(23);
        if (cell == null) {
            try {
                cell = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 24. It is the first step, adding ejercicio to the seeded builder.
     */
    private static StringBuilder append23(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(24);
        if (cell == null) {
            try {
                cell = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 25. It is the periodo test for every length12 result other than 10.
     */
    private static boolean check24(final Object s1, final Object s2) {
        Linkage cell = Linkage.cells.get(25);
        if (cell == null) {
            try {
                cell = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(25, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(s1, s2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 26. It finishes the periodo message of that branch.
     */
    private static String text25(final Object sb) {
        Linkage cell = Linkage.cells.get(26);
        if (cell == null) {
            try {
                cell = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 27. It receives the closing constant of that message, not periodo.
     */
    private static StringBuilder append26(final Object sb, final Object periodo) {
        Linkage cell = Linkage.cells.get(27);
        if (cell == null) {
            try {
                cell = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, periodo);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 28. It adds periodo to the seeded builder.
     */
    private static StringBuilder append27(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(28);
        if (cell == null) {
            try {
                cell = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 29. It compares ejercicio with the full configured value when length12 did not give 10.
     */
    private static boolean check28(final Object s1, final Object s2) {
        Linkage cell = Linkage.cells.get(29);
        if (cell == null) {
            try {
                cell = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(29, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(s1, s2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 30. It finishes that branch's mismatch message.
     */
    private static String text29(final Object sb) {
        Linkage cell = Linkage.cells.get(30);
        if (cell == null) {
            try {
                cell = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 31. It makes the last append and receives the closing constant, not ejercicio.
     */
    private static StringBuilder append30(final Object sb, final Object ejercicio) {
        Linkage cell = Linkage.cells.get(31);
        if (cell == null) {
            try {
                cell = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, ejercicio);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 32. It adds the full configured value.
     */
    private static StringBuilder append31(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(32);
        if (cell == null) {
            try {
                cell = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 33. Despite its parameter name, it receives the separating constant; append31 is the
     * one that adds the configured value.
     */
    private static StringBuilder append32(final Object sb,
            final Object ejercicioAutoliquidacion) {
        Linkage cell = Linkage.cells.get(33);
        if (cell == null) {
            try {
                cell = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb,
                    ejercicioAutoliquidacion);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 34. It is the first step, adding ejercicio.
     */
    private static StringBuilder append33(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(34);
        if (cell == null) {
            try {
                cell = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 35. Its result for descripcion1 is compared with 255 to choose check35 or check39.
     */
    private static int length34(final Object descripcion) {
        Linkage cell = Linkage.cells.get(35);
        if (cell == null) {
            try {
                cell = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        intObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(35, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(descripcion);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 36. It is the descripcion1 test used when length34 gave at most 255.
     */
    private static boolean check35(final Object s1, final Object s2) {
        Linkage cell = Linkage.cells.get(36);
        if (cell == null) {
            try {
                cell = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(36, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(s1, s2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 37. It finishes the message for a descripcion1 of at most 255 that check35 rejects.
     */
    private static String text36(final Object sb) {
        Linkage cell = Linkage.cells.get(37);
        if (cell == null) {
            try {
                cell = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 38. It receives the closing constant, while append38 adds descripcion1.
     */
    private static StringBuilder append37(final Object sb, final Object descripcion) {
        Linkage cell = Linkage.cells.get(38);
        if (cell == null) {
            try {
                cell = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, descripcion);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 39. It adds descripcion1 to the seeded builder.
     */
    private static StringBuilder append38(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(39);
        if (cell == null) {
            try {
                cell = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(39, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 40. It is the test for descripcion1 when length34 gave more than 255.
     */
    private static boolean check39(final Object s1, final Object s2) {
        Linkage cell = Linkage.cells.get(40);
        if (cell == null) {
            try {
                cell = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(40, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(s1, s2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 41. It finishes the message for a descripcion1 above 255.
     */
    private static String text40(final Object sb) {
        Linkage cell = Linkage.cells.get(41);
        if (cell == null) {
            try {
                cell = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 42. It receives the closing constant despite its parameter name.
     */
    private static StringBuilder append41(final Object sb, final Object descripcion1) {
        Linkage cell = Linkage.cells.get(42);
        if (cell == null) {
            try {
                cell = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(42, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, descripcion1);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 43. It adds descripcion1.
     */
    private static StringBuilder append42(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(43);
        if (cell == null) {
            try {
                cell = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(43, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 44. It tests tipoSeguridad against a constant after the null check.
     */
    private static boolean check43(final Object s1, final Object s2) {
        Linkage cell = Linkage.cells.get(44);
        if (cell == null) {
            try {
                cell = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(44, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(s1, s2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 45. It finishes the tipoSeguridad message.
     */
    private static String text44(final Object sb) {
        Linkage cell = Linkage.cells.get(45);
        if (cell == null) {
            try {
                cell = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 46. It receives the closing constant, not tipoSeguridad.
     */
    private static StringBuilder append45(final Object sb, final Object tipoSeguridad) {
        Linkage cell = Linkage.cells.get(46);
        if (cell == null) {
            try {
                cell = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(46, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, tipoSeguridad);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 47. It adds tipoSeguridad.
     */
    private static StringBuilder append46(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(47);
        if (cell == null) {
            try {
                cell = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(47, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 48. a applies it to the caught exception and needs a non-null result before recovery.
     */
    private static String text47(final Object e) {
        Linkage cell = Linkage.cells.get(48);
        if (cell == null) {
            try {
                cell = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(e);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 49. Its first argument is text49(e) and its second a constant; true is needed for
     * recovery.
     */
    private static boolean check48(final Object s1, final Object s2) {
        Linkage cell = Linkage.cells.get(49);
        if (cell == null) {
            try {
                cell = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(49, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(s1, s2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 50. Like text47 it is applied to the caught exception, but through its own slot and
     * site.
     */
    private static String text49(final Object e) {
        Linkage cell = Linkage.cells.get(50);
        if (cell == null) {
            try {
                cell = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(e);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 51, two Objects to Object. It receives the String from k.b and the UTF-8 Charset, and a
     * casts its result to byte[].
     */
    private static Object toBytes50(final Object documentToString,
            final Object standardCharsets) {
        Linkage cell = Linkage.cells.get(51);
        if (cell == null) {
            try {
                cell = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectTwoObjectsType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(51, null, error);
            }
        }
        try {
            // The (Object) cast sets the symbolic type that invokeExact checks. Changing it to
            // byte[] would make the call's type differ from objectTwoObjectsType and fail.
            return (Object) ((CallSite) cell.get()).getTarget().invokeExact(documentToString,
                    standardCharsets);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Used only by toBytes50.
     */
    private static MethodType objectTwoObjectsType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 52. It finishes the log message of the parser-failure handler.
     */
    private static String text51(final Object sb) {
        Linkage cell = Linkage.cells.get(52);
        if (cell == null) {
            try {
                cell = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 53. It receives the closing constant of that log message.
     */
    private static StringBuilder append52(final Object sb, final Object descripcion) {
        Linkage cell = Linkage.cells.get(53);
        if (cell == null) {
            try {
                cell = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, descripcion);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 54. It adds descripcion, the value read from the part at the start of a.
     */
    private static StringBuilder append53(final Object sb, final Object s) {
        Linkage cell = Linkage.cells.get(54);
        if (cell == null) {
            try {
                cell = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(54, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 55, the last index the 56-slot array holds. Its URI result for tmp is what
     * IOUtils.toByteArray reads on success.
     */
    private static URI toUri54(final Object tmp) {
        Linkage cell = Linkage.cells.get(55);
        if (cell == null) {
            try {
                cell = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        uriType(), ""), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(55, null, error);
            }
        }
        try {
            return (URI) ((CallSite) cell.get()).getTarget().invokeExact(tmp);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * One Object to URI, used only by toUri54.
     */
    private static MethodType uriType() {
        return MethodType.methodType(URI.class, new Class<?>[]{Object.class});
    }

    /**
     * One immutable cell per linked slot. It holds either a value (a CallSite or the bootstrap
     * MethodHandle) or the LinkageError raised while producing it.
     */
    private static final class Linkage {

        /**
         * 56 slots, indexes 0 to 55. This class uses 1 for the bootstrap handle and 5 through 55
         * for the wrappers, so a new wrapper needs its own unused index below the array length.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(56);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, and the method returns whatever the slot then
         * holds. A caller that loses a race gets the winner's cell, and its own value or error is
         * dropped.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A failed link is therefore permanent: every call rethrows the same LinkageError object.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the given arguments (lookup, name, type, payload), then
         * requires a CallSite whose target type equals arguments[2]. Example: errorMessage passes
         * stringObjectType(), so a site whose target is (Object)String passes, and any other type
         * fails.
         */
        static Object site(MethodHandle bootstrapHandle, Object... arguments) {
            try {
                final Object site = bootstrapHandle.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    // This ClassCastException, like the WrongMethodTypeException below, is caught
                    // by the Throwable clause. It reaches the caller wrapped in
                    // BootstrapMethodError, which the wrappers cache as a LinkageError.
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Like site, but for a bootstrap that yields a plain value. The handle must take at least
         * two parameters with a Lookup first. The result goes through identity for the class in
         * arguments[2], which casts a reference or unboxes to a primitive.
         */
        static Object constant(MethodHandle bootstrapHandle, Object... arguments) {
            try {
                if (bootstrapHandle.type().parameterCount() < 2
                        || bootstrapHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Object initializer = bootstrapHandle.invokeWithArguments(arguments);
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(initializer);
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps a ReflectiveOperationException to a LinkageError. A LinkageError cause is returned
         * as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. Example: a
         * NoSuchMethodException with no cause yields a NoSuchMethodError with the same message,
         * whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            // Each new error is built with a message only and has no cause yet, so this single
            // initCause call is allowed.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        /**
         * Throws any Throwable, checked or not, without declaring it: the cast to T is erased, so
         * nothing is checked at run time. The RuntimeException return type lets callers write
         * throw pass(t), which the compiler accepts as ending the method; it never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }
    }
}
