package es.zensavia.keyentry;

// String helper: returns the text it is given, unchanged.
final class KeyListParserStrings {

    private KeyListParserStrings() {
    }

    static String decode(String text) {
        return text;
    }
}
