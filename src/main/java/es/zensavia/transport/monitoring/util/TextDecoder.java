package es.zensavia.transport.monitoring.util;

/**
 * String helper: returns the text it is given, unchanged.
 */
public final class TextDecoder {

    public static String decode(String text) {
        return text;
    }

    public static String H(String text) {
        return text;
    }
}
