package es.zensavia.transport.monitoring.security;

// String helper: returns the text it is given, unchanged.
final class UserListText {

    private UserListText() {
    }

    static String decode(String text) {
        return text;
    }
}
