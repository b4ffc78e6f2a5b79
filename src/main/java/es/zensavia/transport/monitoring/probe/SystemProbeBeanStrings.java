package es.zensavia.transport.monitoring.probe;

// String helper: returns the text it is given, unchanged.
final class SystemProbeBeanStrings {

    private SystemProbeBeanStrings() {
    }

    static String decode(String text) {
        return text;
    }
}
