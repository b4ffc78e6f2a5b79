package es.zensavia.transport.monitoring.bundle.update;

// String helper: returns the text it is given, unchanged.
final class BundleUpdateStrings {

    private BundleUpdateStrings() {
    }

    static String decode(String text) {
        return text;
    }

    static String text(String text) {
        return text;
    }
}
