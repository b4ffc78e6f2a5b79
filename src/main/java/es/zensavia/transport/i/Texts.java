package es.zensavia.transport.i;

// String helper of ServerTime's hidden strings: returns the text given, unchanged (no decoding).
final class Texts {

    private Texts() {
    }

    static String l(String text) {
        return text;
    }

}
