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
}
