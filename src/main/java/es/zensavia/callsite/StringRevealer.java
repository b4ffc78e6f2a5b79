package es.zensavia.callsite;

// String helper: returns the text it is given, unchanged.
final class StringRevealer {

    private StringRevealer() {
    }

    static String reveal(String text) {
        return text;
    }
}
