package ru.branora.keytool.b;

// String helper: returns the text it is given, unchanged.
final class b$a {

    private b$a() {
    }

    static String c(String text) {
        return text;
    }
}
