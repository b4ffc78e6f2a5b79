package es.zensavia.transport.util;

// String helper: returns the text it is given, unchanged.
final class c$e {

    private c$e() {
    }

    static String Y(String text) {
        return text;
    }
}
