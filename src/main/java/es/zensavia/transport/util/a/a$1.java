package es.zensavia.transport.util.a;

// String helper: returns the text it is given, unchanged.
final class a$1 {

    private a$1() {
    }

    static String W(String text) {
        return text;
    }
}
