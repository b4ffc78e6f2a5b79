package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class LabelUtil {

    private LabelUtil() {
    }

    static String lookupLabel(String text) {
        return text;
    }
}
