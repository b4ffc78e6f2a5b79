package es.zensavia.callsite;

// String helper: returns the text it is given, unchanged.
final class Literals {

    private Literals() {
    }

    static String decode(String text) {
        return text;
    }
}
