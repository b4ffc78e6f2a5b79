package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class MessageStrings {

    private MessageStrings() {
    }

    static String lookup(String text) {
        return text;
    }
}
