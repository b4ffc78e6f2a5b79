package es.zensavia.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MultipartConfig
public class ClientDocumentServlet extends HttpServlet {

    private static final Logger LOG = LoggerFactory.getLogger(ClientDocumentServlet.class);

    private static byte[] verifySignedContent(byte[] signedContent) {
        try {
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), new String(signedContent));
            byte[] decodedContent = readPayload(signedContent);
            BouncyCastleProvider provider = new BouncyCastleProvider();
            CMSSignedData signedData = new CMSSignedData(Base64.decode(decodedContent));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            signedData.getSignedContent().write(content);
            byte[] contentBytes = (byte[]) site$129(content);
            String documentXml = new String(contentBytes, StandardCharsets.UTF_8);
            LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), documentXml);
            if (StringUtils.isBlank(documentXml)) {
                throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
            }
            Store<X509CertificateHolder> certificateStore = signedData.getCertificates();
            SignerInformationStore signerInformationStore = signedData.getSignerInfos();
            Collection<SignerInformation> signerInformationCollection = signerInformationStore.getSigners();
            for (SignerInformation signer : signerInformationCollection) {
                try {
                    LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""),
                            site$130(WaybillActServlet$ClientDocumentServlet$1.H(""),
                                    new Object[]{new BigInteger(1, signer.getSignature())}));
                    Collection<X509CertificateHolder> certificateCollection = certificateStore.getMatches(signer.getSID());
                    X509CertificateHolder certificateHolder = certificateCollection.iterator().next();
                    X509Certificate certificate = new JcaX509CertificateConverter().setProvider(provider).getCertificate(certificateHolder);
                    LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""), certificate);
                    LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(certificate))) {
                        LOG.debug(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    } else {
                        throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
                    }
                } catch (CMSException | OperatorCreationException e) {
                    LOG.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
                    throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
                }
            }
            return contentBytes;
        } catch (CMSException | CertificateException | IOException e) {
            LOG.error(WaybillActServlet$ClientDocumentServlet$1.H(""), e);
            throw new IllegalStateException(WaybillActServlet$ClientDocumentServlet$1.H(""));
        }
    }

    private static byte[] readPayload(byte[] signedDocumentXml) throws IOException {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(signedDocumentXml);
            Throwable streamError = null;
            byte[] payloadBytes;
            // true when the payload was taken from between the start and end tokens
            boolean tokenFound = false;
            try {
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, StandardCharsets.UTF_8);
                    Throwable readerError = null;
                    try {
                        try {
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                            Throwable bufferedReaderError = null;
                            try {
                                try {
                                    StringBuilder payload = new StringBuilder();
                                    boolean isFirstLine = true;
                                    String startToken = WaybillServlet$AbstractWaybillServlet.m("");
                                    String endToken = WaybillServlet$AbstractWaybillServlet.m("");
                                    String ignoreToken = WaybillServlet$AbstractWaybillServlet.m("");
                                    String line;
                                    while (true) {
                                        if ((line = site$131(bufferedReader)) == null) {
                                            payloadBytes = (byte[]) site$132(site$133(payload), StandardCharsets.UTF_8);
                                            break;
                                        }
                                        if (StringUtils.contains(line, startToken) && StringUtils.contains(line, endToken)) {
                                            payloadBytes = (byte[]) site$134(site$135(StringUtils.substringBetween(line, startToken, endToken)),
                                                    StandardCharsets.UTF_8);
                                            tokenFound = true;
                                            break;
                                        }
                                        if (!StringUtils.isBlank(line) && !StringUtils.contains(line, ignoreToken)) {
                                            if (isFirstLine) {
                                                site$136(payload, line);
                                                isFirstLine = false;
                                                continue;
                                            }
                                            site$137(site$138(payload, WaybillServlet$AbstractWaybillServlet.m("")), line);
                                        }
                                    }
                                } catch (Throwable e) {
                                    bufferedReaderError = e;
                                    throw e;
                                }
                            } catch (Throwable e) {
                                if (bufferedReaderError != null) {
                                    try {
                                        site$139(bufferedReader);
                                    } catch (Throwable closeError) {
                                        site$140(bufferedReaderError, closeError);
                                    }
                                } else {
                                    site$141(bufferedReader);
                                }
                                throw e;
                            }
                            if (tokenFound) {
                                site$143(bufferedReader);
                            } else {
                                site$142(bufferedReader);
                            }
                        } catch (Throwable e) {
                            readerError = e;
                            throw e;
                        }
                    } catch (Throwable e) {
                        if (readerError != null) {
                            try {
                                site$144(inputStreamReader);
                            } catch (Throwable closeError) {
                                site$145(readerError, closeError);
                            }
                        } else {
                            site$146(inputStreamReader);
                        }
                        throw e;
                    }
                    if (tokenFound) {
                        site$148(inputStreamReader);
                    } else {
                        site$147(inputStreamReader);
                    }
                } catch (Throwable e) {
                    streamError = e;
                    throw e;
                }
            } catch (Throwable e) {
                if (streamError != null) {
                    try {
                        site$149(byteArrayInputStream);
                    } catch (Throwable closeError) {
                        site$150(streamError, closeError);
                    }
                } else {
                    site$151(byteArrayInputStream);
                }
                throw e;
            }
            if (tokenFound) {
                site$153(byteArrayInputStream);
            } else {
                site$152(byteArrayInputStream);
            }
            return payloadBytes;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static Object gS(Object lookup, Object key, Object type, Object data) {
        try {
            char[] keyChars;
            try {
                keyChars = (char[]) key;
            } catch (Exception e) {
                keyChars = ((String) key).toCharArray();
            }
            int[] keyWords = new int[4];
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            try {
                chars = (char[]) data;
            } catch (Exception e) {
                chars = ((String) data).toCharArray();
            }
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            // decode the call site descriptor in place, refreshing the key stream every 8 chars
            int length = chars.length;
            for (int index = 0; index < length; index++) {
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                switch (index % 8) {
                    case 0:
                        chars[index] = (char) (state0 >> 16 ^ chars[index]);
                        break;
                    case 1:
                        chars[index] = (char) (state1 ^ chars[index]);
                        break;
                    case 2:
                        chars[index] = (char) (state2 >> 16 ^ chars[index]);
                        break;
                    case 3:
                        chars[index] = (char) (state3 ^ chars[index]);
                        break;
                    case 4:
                        chars[index] = (char) (state0 >> 16 ^ chars[index]);
                        break;
                    case 5:
                        chars[index] = (char) (state1 ^ chars[index]);
                        break;
                    case 6:
                        chars[index] = (char) (state2 >> 16 ^ chars[index]);
                        break;
                    case 7:
                        chars[index] = (char) (state3 ^ chars[index]);
                        break;
                    default:
                        break;
                }
            }
            // layout: [opcode][owner length][owner][..][name length][name][method descriptor]
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle target;
            switch (chars[0]) {
                // 184 is the invokestatic opcode
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup).findStatic(owner,
                            new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                    chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                    ClientDocumentServlet.class.getClassLoader()));
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup).findVirtual(owner,
                            new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                    chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                    ClientDocumentServlet.class.getClassLoader()));
                    break;
            }
            return new ConstantCallSite(target.asType((MethodType) type));
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static boolean site$0(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(ClientDocumentServlet.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType type$1() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static void site$1() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    private static void site$2() {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
}
