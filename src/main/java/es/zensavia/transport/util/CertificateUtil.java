package es.zensavia.transport.util;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers for reading X.509 certificates: choosing one of several, serializing it, and extracting
 * subject DN fields.
 */
public class CertificateUtil {

    /**
     * Идентификатор типа данных UTF-16 (BMPSTRING) в сертификатах. В основном используется в сертификатах, созданных
     * в ОС Windows
     */
    public static final int BMPSTRING_DATA_TYPE = 0x1E; // 30

    /**
     * Возвращает алиас действующего сертификата с максимальной датой начала действия из указанного списка
     */
    public static String findRecentCertificateAlias(String[] aliases, X509Certificate[] certs) {
        // Returns null when no certificate is valid at this moment. The two arrays are matched by
        // index. A null certs array throws NullPointerException.
        if (aliases == null || aliases.length == 0) {
            throw new IllegalStateException("Список сертификатов пуст");
        }

        if (aliases.length != certs.length) {
            throw new IllegalStateException("Алиасы и сертификаты не соответствуют");
        }
        Date now = new Date();

        String currentAlias = null;
        Date currentDate = null;

        for (int i = 0; i < aliases.length; i++) {
            final String alias = aliases[i];
            final X509Certificate cert = certs[i];
            final Date startDate = cert.getNotBefore();
            final Date stopDate = cert.getNotAfter();

            //если сертификат уже действует и еще не просрочен
            if (!now.before(startDate) && !now.after(stopDate)) {
                // The strict comparison keeps the earlier alias when two start dates are equal.
                if (currentDate == null || currentDate.before(startDate)) {
                    currentDate = startDate;
                    currentAlias = alias;
                }
            }
        }
        return currentAlias;
    }

    /**
     * Формирование XML документа из данных сертификата
     *
     * @param certificate сертификат
     * @param pretty      признак, следует ли форматировать XML документ (отступы, перенос строк)
     * @return XML документ
     * @throws ParserConfigurationException в случае серьезных ошибок конфигурирования парсера XML
     * @throws TransformerException         в случае ошибок трансформации с DOM представления в XML
     */
    public static String getCertificateXML(X509Certificate certificate, boolean pretty) throws ParserConfigurationException,
            TransformerException {
        // Получаем фабрику продуцирования документов
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();

        // используем фабрику по созданию DOM парсера
        DocumentBuilder builder = dfactory.newDocumentBuilder();

        // создаем пустой XML документ
        Document doc = builder.newDocument();

        //Создаем корневой элемент
        Element rootElement = doc.createElement("CERTIFICATE");
        doc.appendChild(rootElement);

        final Principal p = certificate.getSubjectDN();
        final String dn = p.getName();

        try {
            LdapName ln = new LdapName(dn);

            // LdapName orders its RDNs from the rightmost one in the DN string, so the elements
            // come out in reverse of the printed DN. The RDN type becomes the element name, so a
            // type that is not a legal XML name, such as a dotted OID, makes createElement throw
            // DOMException.
            for (Rdn rdn : ln.getRdns()) {
                String type = rdn.getType();
                // Values that LdapName keeps as byte[] are decoded as in getCertificateProperty.
                String value = decodeRdnValue(rdn.getValue());
                Element e = doc.createElement(type.toUpperCase());
                e.appendChild(doc.createTextNode(value));
                rootElement.appendChild(e); //додаємо вузол
            }

            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tfactory = TransformerFactory.newInstance();
            Transformer transformer = tfactory.newTransformer();
            //делаем отступы для удобства чтения
            if (pretty) {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // This extra key is needed because INDENT alone may add line breaks with no
                // indentation.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);

            return writer.toString();
        } catch (InvalidNameException e) {
            throw new IllegalStateException("Ошибка формирования XML документа с данными сертификата", e);
        }
    }

    /**
     * Возвращает текстовое представление сертификата, закодированное методом Base64.
     * Данный формат удобен для передачи на сервер.
     *
     * @param certificate сертификат
     * @return текстовое представление сертификата, закодированное методом Base64.
     * @throws CertificateEncodingException ошибка сериализации сертификата
     */
    public static String getCertificateString(final X509Certificate certificate) throws CertificateEncodingException {
        if (certificate == null) {
            throw new IllegalArgumentException("Не задан сертификат для сериализации");
        }
        final byte[] cert = certificate.getEncoded();
        // Uses the DER encoding and single-line Base64 without chunking. The result is pure ASCII,
        // so the default charset in new String does not change it.
        final byte[] data = Base64.encodeBase64(cert);
        return new String(data);
    }

    /**
     * Получение значения поля записанного в сертификате
     *
     * @param certificate сертификат
     * @param property    аббревиатура поля
     * @return значение поля
     */
    public static String getCertificateProperty(final X509Certificate certificate, final String property) {
        final Principal p = certificate.getSubjectDN();
        final String dn = p.getName();

        try {
            LdapName ln = new LdapName(dn);
            for (Rdn rdn : ln.getRdns()) {
                String type = rdn.getType();
                if (property.equalsIgnoreCase(type)) {
                    return decodeRdnValue(rdn.getValue());
                }
            }
            throw new IllegalStateException("Поле [" + property + "] не найдено в сертификате");

        } catch (InvalidNameException ex) {
            throw new IllegalStateException("Поле [" + property + "] не найдено в сертификате", ex);
        }
    }

    static String decodeRdnValue(final Object rdnValue) {
        //значение может быть строкой или закодированным массивом байт
        if (rdnValue instanceof String) {
            return (String) rdnValue;
        }
        byte[] rdnValueArr = (byte[]) rdnValue;
        // A DER value starts with one tag byte and one length byte.
        int offset = 2;//заголовочная часть ASN1 - значение по умолчанию

        //длина записана в длинной форме, пропускаем байты длины
        if ((rdnValueArr[1] & 0xFF) > 128) {
            offset += (rdnValueArr[1] & 0x7F);
        }
        final byte[] rdnValueArrMsg = Arrays.copyOfRange(rdnValueArr, offset, rdnValueArr.length);

        // The tag byte selects the charset. UTF_16 with no BOM decodes big-endian,
        // which matches BMPString.
        if (rdnValueArr[0] == BMPSTRING_DATA_TYPE) {
            return new String(rdnValueArrMsg, StandardCharsets.UTF_16);
        }
        return new String(rdnValueArrMsg, StandardCharsets.UTF_8);
    }

    /**
     * Валидация сертификата: просрочен ли? сроки действия и т.п.
     *
     * @param cert сертификат
     * @return true, если сертификат действителен
     */
    public static boolean checkValidity(X509Certificate cert) {
        Date certStartDate = cert.getNotBefore();
        Date certStopDate = cert.getNotAfter();
        Date now = new Date();

        // Both bounds are strict, so a certificate exactly at notBefore or notAfter is reported as
        // not valid.
        return now.after(certStartDate) && now.before(certStopDate);
    }

}
