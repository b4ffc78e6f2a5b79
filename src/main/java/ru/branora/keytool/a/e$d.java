package ru.branora.keytool.a;

// String helper: returns the text it is given, unchanged.
final class e$d {

    private e$d() {
    }

    static String g(String text) {
        return text;
    }
}
