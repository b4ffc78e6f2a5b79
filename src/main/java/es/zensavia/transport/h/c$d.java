package es.zensavia.transport.h;

// String helper: returns the text it is given, unchanged.
final class c$d {

    private c$d() {
    }

    static String t(String text) {
        return text;
    }
}
