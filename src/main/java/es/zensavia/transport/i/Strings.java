package es.zensavia.transport.i;

// String helper of ServerTime's hidden strings: returns the text given, unchanged (no decoding).
final class Strings {

    private Strings() {
    }

    static String q(String text) {
        return text;
    }

}
