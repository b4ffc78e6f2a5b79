package es.zensavia.transport;

// String helper: returns the text it is given, unchanged.
final class j$j$1 {

    private j$j$1() {
    }

    static String Y(String text) {
        return text;
    }
}
