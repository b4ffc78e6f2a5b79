package es.zensavia.transport;

// String helper: returns the text it is given, unchanged.
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String text) {
        return text;
    }
}
