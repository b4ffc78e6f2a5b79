package es.zensavia.transport.f;

// String helper: returns the text it is given, unchanged.
final class c$c {

    private c$c() {
    }

    static String r(String text) {
        return text;
    }
}
