package es.zensavia.transport.monitoring.probe;

// String helper: returns the text it is given, unchanged.
final class SystemProbeBean$a {

    private SystemProbeBean$a() {
    }

    static String H(String text) {
        return text;
    }
}
