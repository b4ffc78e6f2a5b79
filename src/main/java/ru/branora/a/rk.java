package ru.branora.a;

// String helper: returns the text it is given, unchanged.
final class rk {

    private rk() {
    }

    static String Y(String text) {
        return text;
    }
}
