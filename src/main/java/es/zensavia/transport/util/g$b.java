package es.zensavia.transport.util;

// String helper: returns the text it is given, unchanged.
final class g$b {

    private g$b() {
    }

    static String J(String text) {
        return text;
    }

    static String e(String text) {
        return text;
    }
}
