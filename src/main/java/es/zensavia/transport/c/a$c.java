package es.zensavia.transport.c;

// String helper: returns the text it is given, unchanged.
final class a$c {

    private a$c() {
    }

    static String B(String text) {
        return text;
    }
}
