package ru.branora.keytool.c;

// String helper: returns the text it is given, unchanged.
final class c$a {

    private c$a() {
    }

    static String G(String text) {
        return text;
    }
}
