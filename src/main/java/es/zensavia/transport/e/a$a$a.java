package es.zensavia.transport.e;

// String helper: returns the text it is given, unchanged.
final class a$a$a {

    private a$a$a() {
    }

    static String C(String text) {
        return text;
    }
}
