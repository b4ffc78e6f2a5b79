package es.zensavia.transport.monitoring.probe;

// String helper: returns the text it is given, unchanged.
final class SystemProbeBean$SystemProbeBean {

    private SystemProbeBean$SystemProbeBean() {
    }

    static String get(String text) {
        return text;
    }
}
