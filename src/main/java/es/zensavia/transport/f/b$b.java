package es.zensavia.transport.f;

// String helper: returns the text it is given, unchanged.
final class b$b {

    private b$b() {
    }

    static String Y(String text) {
        return text;
    }
}
