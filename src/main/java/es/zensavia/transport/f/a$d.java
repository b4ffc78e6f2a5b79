package es.zensavia.transport.f;

// String helper: returns the text it is given, unchanged.
final class a$d {

    private a$d() {
    }

    static String z(String text) {
        return text;
    }
}
