package es.zensavia.transport;

// String helper: returns the text it is given, unchanged.
final class b$c {

    private b$c() {
    }

    static String b(String text) {
        return text;
    }
}
