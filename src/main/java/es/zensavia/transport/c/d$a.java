package es.zensavia.transport.c;

// String helper: returns the text it is given, unchanged.
final class d$a {

    private d$a() {
    }

    static String X(String text) {
        return text;
    }
}
