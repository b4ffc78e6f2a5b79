package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class TextUtil {

    private TextUtil() {
    }

    static String lookupText(String text) {
        return text;
    }
}
