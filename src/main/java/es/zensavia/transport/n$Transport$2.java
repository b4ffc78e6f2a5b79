package es.zensavia.transport;

// String helper: returns the text it is given, unchanged.
final class n$Transport$2 {

    private n$Transport$2() {
    }

    static String I(String text) {
        return text;
    }
}
