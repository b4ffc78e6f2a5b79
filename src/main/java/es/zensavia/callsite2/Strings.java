package es.zensavia.callsite2;

// String helper: returns the text it is given, unchanged.
final class Strings {

    private Strings() {
    }

    static String decode(String text) {
        return text;
    }

    static String get(String text) {
        return text;
    }
}
