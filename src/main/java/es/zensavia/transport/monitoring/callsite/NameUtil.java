package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class NameUtil {

    private NameUtil() {
    }

    static String lookupName(String text) {
        return text;
    }
}
