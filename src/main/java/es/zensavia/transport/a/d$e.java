package es.zensavia.transport.a;

// String helper: returns the text it is given, unchanged.
final class d$e {

    private d$e() {
    }

    static String m(String text) {
        return text;
    }
}
