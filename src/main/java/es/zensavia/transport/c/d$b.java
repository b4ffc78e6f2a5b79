package es.zensavia.transport.c;

// String helper: returns the text it is given, unchanged.
final class d$b {

    private d$b() {
    }

    static String M(String text) {
        return text;
    }
}
