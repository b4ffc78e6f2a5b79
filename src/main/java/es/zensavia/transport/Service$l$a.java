package es.zensavia.transport;

// String helper: returns the text it is given, unchanged.
final class Service$l$a {

    private Service$l$a() {
    }

    static String G(String text) {
        return text;
    }
}
