package ru.branora.keytool.a;

// String helper: returns the text it is given, unchanged.
final class b$d {

    private b$d() {
    }

    static String l(String text) {
        return text;
    }
}
