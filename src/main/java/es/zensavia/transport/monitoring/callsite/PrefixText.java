package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class PrefixText {

    private PrefixText() {
    }

    static String value(String text) {
        return text;
    }
}
