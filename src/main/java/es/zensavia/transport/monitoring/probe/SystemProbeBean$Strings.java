package es.zensavia.transport.monitoring.probe;

// String helper: returns the text it is given, unchanged.
final class SystemProbeBean$Strings {

    private SystemProbeBean$Strings() {
    }

    static String get(String text) {
        return text;
    }
}
