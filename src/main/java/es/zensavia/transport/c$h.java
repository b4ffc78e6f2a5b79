package es.zensavia.transport;

// String helper: returns the text it is given, unchanged.
final class c$h {

    private c$h() {
    }

    static String M(String text) {
        return text;
    }
}
