package es.zensavia.transport;

// String helper: returns the text it is given, unchanged.
final class j$e {

    private j$e() {
    }

    static String R(String text) {
        return text;
    }
}
