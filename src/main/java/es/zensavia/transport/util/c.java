package es.zensavia.transport.util;

import java.io.StringWriter;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Ответы веб-страниц транспорта: XML вида {@code <A><имя>значение</имя></A>}.
 */
public class c {

    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";

    /**
     * Новый уникальный идентификатор (UUID).
     */
    public static String a() {
        return UUID.randomUUID().toString();
    }

    /**
     * Замена подписи, когда ключи не создаются: хэш SHA-256 данных.
     */
    public static byte[] a(byte[] data) {
        return org.apache.commons.codec.digest.DigestUtils.sha256(data);
    }

    /**
     * Пустой ответ (сессия не открыта).
     */
    public static String b() {
        return HEADER + "<A></A>";
    }

    /**
     * Ответ с сообщением об ошибке.
     */
    public static String a(String error) {
        return a("error", error);
    }

    /**
     * Ответ с одним элементом name и его значением value.
     */
    public static String a(String name, String value) {
        return HEADER + "<A><" + name + ">"
                + StringEscapeUtils.escapeXml(value) + "</" + name + "></A>";
    }

    /**
     * Ответ с данными квитанции: идентификатор, пользователь, сертификат, тип клиента и штрих-код.
     */
    public static String a(String id, String user, String certificate, String type, String barcode) {
        return HEADER + "<A>" + element("id", id)
                + element("user", user) + element("certificate", certificate) + element("type", type)
                + element("url", barcode) + "</A>";
    }

    /**
     * Ответ на принятый документ: адрес url и подпись sign; indent - с отступами.
     */
    public static String a(String sign, String url, boolean indent) throws ParserConfigurationException, TransformerException {
        Document document = XmlParsers.getDocumentBuilder().newDocument();
        Element root = (Element) document.appendChild(document.createElement("A"));
        root.appendChild(document.createElement("url")).setTextContent(url);
        root.appendChild(document.createElement("sign")).setTextContent(sign);
        return write(document, indent);
    }

    /**
     * Список документов: адрес каждого с его атрибутами; indent - с отступами.
     */
    public static String a(Map<String, Map<String, String>> documents, boolean indent)
            throws ParserConfigurationException, TransformerException {
        Document document = XmlParsers.getDocumentBuilder().newDocument();
        Element root = (Element) document.appendChild(document.createElement("A"));
        for (Map.Entry<String, Map<String, String>> entry : documents.entrySet()) {
            Element url = (Element) root.appendChild(document.createElement("url"));
            for (Map.Entry<String, String> attribute : entry.getValue().entrySet()) {
                url.setAttribute(attribute.getKey(), attribute.getValue());
            }
            url.setTextContent(entry.getKey());
        }
        return write(document, indent);
    }

    private static String write(Document document, boolean indent) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toString();
    }

    private static String element(String name, String value) {
        return value == null ? "" : "<" + name + ">" + StringEscapeUtils.escapeXml(value) + "</" + name + ">";
    }
}
