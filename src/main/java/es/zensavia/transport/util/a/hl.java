package es.zensavia.transport.util.a;

// String helper: returns the text it is given, unchanged.
final class hl {

    private hl() {
    }

    static String C(String text) {
        return text;
    }
}
