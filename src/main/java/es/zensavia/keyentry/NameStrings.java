package es.zensavia.keyentry;

// String helper: returns the text it is given, unchanged.
final class NameStrings {

    private NameStrings() {
    }

    static String decode(String text) {
        return text;
    }
}
