package es.zensavia.transport.util.a;

// String helper: returns the text it is given, unchanged.
final class a$0 {

    private a$0() {
    }

    static String S(String text) {
        return text;
    }
}
