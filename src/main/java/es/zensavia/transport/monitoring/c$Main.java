package es.zensavia.transport.monitoring;

// String helper: returns the text it is given, unchanged.
final class c$Main {

    private c$Main() {
    }

    static String C(String text) {
        return text;
    }
}
