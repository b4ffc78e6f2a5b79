package es.zensavia.transport.util;

// String helper: returns the text it is given, unchanged.
final class c$HttpUtil {

    private c$HttpUtil() {
    }

    static String T(String text) {
        return text;
    }
}
