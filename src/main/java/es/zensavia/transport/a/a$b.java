package es.zensavia.transport.a;

// String helper: returns the text it is given, unchanged.
final class a$b {

    private a$b() {
    }

    static String i(String text) {
        return text;
    }
}
