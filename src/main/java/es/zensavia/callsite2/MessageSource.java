package es.zensavia.callsite2;

// String helper: returns the text it is given, unchanged.
final class MessageSource {

    private MessageSource() {
    }

    static final class Messages {

        private Messages() {
        }

        static String text(String text) {
            return text;
        }
    }
}
