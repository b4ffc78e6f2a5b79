package es.zensavia.keyentry;

// String helper: returns the text it is given, unchanged.
final class StringTable {

    private StringTable() {
    }

    static String decode(String text) {
        return text;
    }

    static String get(String text) {
        return text;
    }
}
