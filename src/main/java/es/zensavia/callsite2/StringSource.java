package es.zensavia.callsite2;

// String helper: returns the text it is given, unchanged.
final class StringSource {

    private StringSource() {
    }

    static final class Strings {

        private Strings() {
        }

        static String value(String text) {
            return text;
        }
    }
}
