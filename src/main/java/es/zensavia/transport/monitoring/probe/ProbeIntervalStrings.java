package es.zensavia.transport.monitoring.probe;

// String helper: returns the text it is given, unchanged.
final class ProbeIntervalStrings {

    private ProbeIntervalStrings() {
    }

    static String decode(String text) {
        return text;
    }
}
