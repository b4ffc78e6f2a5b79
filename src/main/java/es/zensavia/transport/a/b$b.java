package es.zensavia.transport.a;

// String helper: returns the text it is given, unchanged.
final class b$b {

    private b$b() {
    }

    static String w(String text) {
        return text;
    }
}
