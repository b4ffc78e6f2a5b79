package es.zensavia.transport.util;

// String helper: returns the text it is given, unchanged.
final class b$HttpUtil {

    private b$HttpUtil() {
    }

    static String j(String text) {
        return text;
    }
}
