package es.zensavia.transport.h;

// String helper: returns the text it is given, unchanged.
final class c$f {

    private c$f() {
    }

    static String W(String text) {
        return text;
    }
}
