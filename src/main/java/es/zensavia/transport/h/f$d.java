package es.zensavia.transport.h;

// String helper: returns the text it is given, unchanged.
final class f$d {

    private f$d() {
    }

    static String B(String text) {
        return text;
    }
}
