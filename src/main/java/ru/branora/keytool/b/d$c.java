package ru.branora.keytool.b;

// String helper: returns the text it is given, unchanged.
final class d$c {

    private d$c() {
    }

    static String G(String text) {
        return text;
    }
}
