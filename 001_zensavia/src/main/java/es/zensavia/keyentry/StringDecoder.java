package es.zensavia.keyentry;

// String helper: returns the text it is given, unchanged.
final class StringDecoder {

    private StringDecoder() {
    }

    static String decode(String text) {
        return text;
    }
}
