package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class DisplayStrings {

    private DisplayStrings() {
    }

    static String decode(String text) {
        return text;
    }
}
