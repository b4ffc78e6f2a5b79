package es.zensavia.transport.monitoring.probe;

// String helper: returns the text it is given, unchanged.
final class ProbeIntervalText {

    private ProbeIntervalText() {
    }

    static String decode(String text) {
        return text;
    }
}
