package es.zensavia.transport.e;

// String helper of LicenseChecker's hidden strings: returns the text given, unchanged (no decoding).
final class Keys {

    private Keys() {
    }

    static String text(String text) {
        return text;
    }
}
