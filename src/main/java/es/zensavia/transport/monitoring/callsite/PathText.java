package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class PathText {

    private PathText() {
    }

    static String decode(String text) {
        return text;
    }
}
