package es.zensavia.transport.monitoring.security;

// String helper: returns the text it is given, unchanged.
final class User$User {

    private User$User() {
    }

    static String B(String text) {
        return text;
    }
}
