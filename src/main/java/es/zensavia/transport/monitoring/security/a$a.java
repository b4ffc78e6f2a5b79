package es.zensavia.transport.monitoring.security;

// String helper: returns the text it is given, unchanged.
final class a$a {

    private a$a() {
    }

    static String M(String text) {
        return text;
    }
}
