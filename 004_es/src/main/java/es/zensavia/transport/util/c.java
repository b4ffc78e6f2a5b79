package es.zensavia.transport.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Ответы веб-страниц транспорта: XML вида {@code <A><имя>значение</имя></A>}.
 */
public class c {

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
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><A><" + name + ">"
                + StringEscapeUtils.escapeXml(value) + "</" + name + "></A>";
    }

    /**
     * Ответ с данными квитанции: идентификатор, пользователь, сертификат, тип клиента и штрих-код.
     */
    public static String a(String id, String user, String certificate, String type, String barcode) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><A>" + element("id", id)
                + element("user", user) + element("certificate", certificate) + element("type", type)
                + element("url", barcode) + "</A>";
    }

    private static String element(String name, String value) {
        return value == null ? "" : "<" + name + ">" + StringEscapeUtils.escapeXml(value) + "</" + name + ">";
    }
}
