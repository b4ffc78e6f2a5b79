package ru.branora.keytool.c;

// String helper: returns the text it is given, unchanged.
final class a$f {

    private a$f() {
    }

    static String D(String text) {
        return text;
    }
}
