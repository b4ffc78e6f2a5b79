package es.zensavia.transport.h;

// String helper: returns the text it is given, unchanged.
final class c$e {

    private c$e() {
    }

    static String s(String text) {
        return text;
    }
}
