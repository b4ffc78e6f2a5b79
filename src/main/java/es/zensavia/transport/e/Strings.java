package es.zensavia.transport.e;

// String helper of LicenseChecker's hidden strings: returns the text given, unchanged (no decoding).
final class Strings {

    private Strings() {
    }

    static String text(String text) {
        return text;
    }
}
