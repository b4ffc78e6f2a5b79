package es.zensavia.transport.util.a;

// String helper: returns the text it is given, unchanged.
final class dd {

    private dd() {
    }

    static String e(String text) {
        return text;
    }
}
