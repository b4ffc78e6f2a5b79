package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class KeyUtil {

    private KeyUtil() {
    }

    static String lookupKey(String text) {
        return text;
    }
}
