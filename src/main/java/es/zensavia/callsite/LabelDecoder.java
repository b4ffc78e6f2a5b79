package es.zensavia.callsite;

// String helper: returns the text it is given, unchanged.
final class LabelDecoder {

    private LabelDecoder() {
    }

    static String decode(String text) {
        return text;
    }
}
