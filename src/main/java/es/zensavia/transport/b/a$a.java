package es.zensavia.transport.b;

// String helper: returns the text it is given, unchanged.
final class a$a {

    private a$a() {
    }

    static String i(String text) {
        return text;
    }

    static String s(String text) {
        return text;
    }

    static String T(String text) {
        return text;
    }
}
