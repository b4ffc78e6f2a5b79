package es.zensavia.transport.b;

// String helper: returns the text it is given, unchanged.
final class a$a$1 {

    private a$a$1() {
    }

    static String n(String text) {
        return text;
    }
}
