package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class Messages {

    private Messages() {
    }

    static String lookup(String text) {
        return text;
    }
}
