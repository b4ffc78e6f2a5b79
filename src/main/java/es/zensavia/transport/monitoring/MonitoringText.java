package es.zensavia.transport.monitoring;

// String helper: returns the text it is given, unchanged.
final class MonitoringText {

    private MonitoringText() {
    }

    static String decode(String text) {
        return text;
    }
}
