package es.zensavia.http;
import es.zensavia.transport.util.d;
import es.zensavia.transport.util.h$1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutorService;

import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class AbstractServlet extends HttpServlet {
    private static final org.slf4j.Logger a_3 = LoggerFactory.getLogger(AbstractServlet.class);
    private boolean e = false;

    /**
     * 
     * Trata la petición de check barcode
     * 
     */
    public static CheckBarcodeResult a(String embarque, es.zensavia.transport.a.a config, String petId) {
        try {
            String token = config.getString(a$AbstractServlet$1.H(""));
            a_3.debug(a$AbstractServlet$1.H(""));
            String url = config.a(a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            int ctimeout = config.a(a$AbstractServlet$1.H(""), 5000);
            int ttimeout = config.a(a$AbstractServlet$1.H(""), 5000);
            a_3.debug(a$AbstractServlet$1.H(""), new Object[] { url, site$297(ctimeout), site$298(ttimeout) });
            DocumentBuilder db = h$1.a();
            Document doc = site$299(db, new ByteArrayInputStream((byte[]) site$300(embarque, StandardCharsets.UTF_8)));

            doc.getDocumentElement().setAttribute(a$AbstractServlet$1.H(""), petId);

            Transformer transformer = site$302(site$303());
            site$301(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            site$304(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            site$305(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            site$306(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            site$307(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            StringWriter sw = new StringWriter();

            site$308(transformer, new DOMSource(doc), new StreamResult(sw));
            String reqXML = sw.toString();
            a_3.debug(a$AbstractServlet$1.H(""), reqXML);

            String response = d.a(url, a$AbstractServlet$1.H(""), reqXML, ctimeout, ttimeout, site$309(a$AbstractServlet$1.H(""), token));

            a_3.debug(a$AbstractServlet$1.H(""), response);
            doc = site$310(db, new ByteArrayInputStream((byte[]) site$311(response, StandardCharsets.UTF_8)));
            Element cod = (Element) doc.getElementsByTagName(a$AbstractServlet$1.H("")).item(0);
            Element des = (Element) doc.getElementsByTagName(a$AbstractServlet$1.H("")).item(0);

            if ((cod != null) && (des != null)) {
                String codigo = cod.getTextContent();
                String descripcion = des.getTextContent();
                a_3.debug(a$AbstractServlet$1.H(""));

                return new CheckBarcodeResult(codigo, descripcion);
            }
        }
        catch (TransformerException | IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | KeyManagementException e) {
            a_3.error(a$AbstractServlet$1.H(""), e);
        }
        catch (ParserConfigurationException | SAXException e) {
            a_3.error(a$AbstractServlet$1.H(""), e);
        }
        a_3.debug(a$AbstractServlet$1.H(""));
        return new CheckBarcodeResult(0, a$AbstractServlet$1.H(""));
    }

    // Bootstrap method: decodes the target descriptor with the given key and links a constant call site.
    private static Object Qo(Object machine, Object keyObject, Object type, Object descriptor) {
        try {
            int[] key = new int[4];
            char[] keyArr;
            try {
                keyArr = (char[]) keyObject;
            } catch (ClassCastException ex) {
                keyArr = ((String) keyObject).toCharArray();
            }
            key[0] = (keyArr[1] << 16 | keyArr[0]);
            key[1] = (keyArr[3] << 16 | keyArr[2]);
            key[2] = (keyArr[5] << 16 | keyArr[4]);
            key[3] = (keyArr[7] << 16 | keyArr[6]);
            char[] descArr;
            try {
                descArr = (char[]) descriptor;
            } catch (ClassCastException ex) {
                descArr = ((String) descriptor).toCharArray();
            }
            int i = 0;
            int length = descArr.length;
            int a = 0;
            int b = 0;
            int c = 0;
            int d = 0;

            while (i < length) {
                // the key stream is refreshed every eight characters
                if (i % 8 == 0) {
                    int loopCounter = 0;

                    while (loopCounter <= 47) {
                        b += a + (a << 6 ^ a >> 8) + (key[(loopCounter % 4)] + loopCounter);
                        a += b + (b << 6 ^ b >> 8) + (key[(loopCounter % 4)] + loopCounter);
                        d += c + (c << 6 ^ c >> 8) + (key[(loopCounter % 4)] + loopCounter);
                        c += d + (d << 6 ^ d >> 8) + (key[(loopCounter % 4)] + loopCounter);
                        loopCounter++;
                    }
                }
                switch (i % 8) {
                case 0: 
                    descArr[i] = ((char)(a >> 16 ^ descArr[i]));
                    break;
                case 1: 
                    descArr[i] = ((char)(b ^ descArr[i]));
                    break;
                case 2: 
                    descArr[i] = ((char)(c >> 16 ^ descArr[i]));
                    break;
                case 3: 
                    descArr[i] = ((char)(d ^ descArr[i]));
                    break;
                case 4: 
                    descArr[i] = ((char)(a >> 16 ^ descArr[i]));
                    break;
                case 5: 
                    descArr[i] = ((char)(b ^ descArr[i]));
                    break;
                case 6: 
                    descArr[i] = ((char)(c >> 16 ^ descArr[i]));
                    break;
                case 7: 
                    descArr[i] = ((char)(d ^ descArr[i]));
                    break;
                default:
                    break;
                }
                i++;
            }
            Class targetClass = Class.forName(new String(descArr, 2, descArr[1]));
            MethodHandle mh;
            switch (descArr[0]) {
            case '\u00b8': 
                mh = ((MethodHandles.Lookup)machine).findStatic(targetClass, new String(descArr, descArr[1] + 3, descArr[(descArr[1] + 2)]), MethodType.fromMethodDescriptorString(new String(descArr, descArr[1] + descArr[(descArr[1] + 2)] + 3, descArr.length - (descArr[1] + descArr[(descArr[1] + 2)] + 3)), AbstractServlet.class.getClassLoader()));
                break;
            default: 
                mh = ((MethodHandles.Lookup)machine).findVirtual(targetClass, new String(descArr, descArr[1] + 3, descArr[(descArr[1] + 2)]), 
                
                    (MethodType.fromMethodDescriptorString(new String(descArr, descArr[1] + descArr[(descArr[1] + 2)] + 3, descArr.length - (descArr[1] + descArr[(descArr[1] + 2)] + 3)), AbstractServlet.class.getClassLoader())));
                break;
            }
            MethodHandle target = mh.asType((MethodType)type);
            return new ConstantCallSite(target);
        }
        catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static ExecutorService site$0() {
        Linkage$ linkage = Linkage$.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(0, null, e);
            }
        }
        try {
            return (ExecutorService) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodHandle handle$0() {
        Linkage$ linkage = Linkage$.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(1, MethodHandles.lookup().findStatic(AbstractServlet.class, "", type$0()),
                        null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage$.keep(1, null, Linkage$.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage$.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType type$0() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType type$1() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ExecutorService.class, parameters);
    }

    private static Integer site$1(int paramInt) {
        Linkage$ linkage = Linkage$.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(2,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(2, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(paramInt);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    private static Integer site$2(int paramInt) {
        Linkage$ linkage = Linkage$.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(3, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(paramInt);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }
}
