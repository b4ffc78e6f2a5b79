package es.zensavia.callsite2;

// String helper: returns the text it is given, unchanged.
final class Messages {

    private Messages() {
    }

    static String get(String text) {
        return text;
    }
}
