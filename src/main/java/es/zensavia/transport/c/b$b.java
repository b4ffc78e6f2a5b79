package es.zensavia.transport.c;

// String helper: returns the text it is given, unchanged.
final class b$b {

    private b$b() {
    }

    static String f(String text) {
        return text;
    }
}
