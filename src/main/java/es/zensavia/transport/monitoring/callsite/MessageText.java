package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class MessageText {

    private MessageText() {
    }

    static String decode(String text) {
        return text;
    }
}
