package es.zensavia.transport.util;

// String helper: returns the text it is given, unchanged.
final class f$a {

    private f$a() {
    }

    static String E(String text) {
        return text;
    }
}
