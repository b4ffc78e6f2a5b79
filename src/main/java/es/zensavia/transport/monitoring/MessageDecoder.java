package es.zensavia.transport.monitoring;

// String helper: returns the text it is given, unchanged.
final class MessageDecoder {

    private MessageDecoder() {
    }

    static String decode(String text) {
        return text;
    }
}
