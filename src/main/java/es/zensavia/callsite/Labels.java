package es.zensavia.callsite;

// String helper: returns the text it is given, unchanged.
final class Labels {

    private Labels() {
    }

    static String decode(String text) {
        return text;
    }
}
