package es.zensavia.transport.a;

// String helper: returns the text it is given, unchanged.
final class e$d {

    private e$d() {
    }

    static String o(String text) {
        return text;
    }
}
