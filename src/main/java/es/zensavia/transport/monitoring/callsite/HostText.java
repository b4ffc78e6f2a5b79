package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class HostText {

    private HostText() {
    }

    static String decode(String text) {
        return text;
    }
}
