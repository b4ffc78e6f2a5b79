package es.zensavia.transport.monitoring;

// String helper: returns the text it is given, unchanged.
final class c$c {

    private c$c() {
    }

    static String R(String text) {
        return text;
    }
}
