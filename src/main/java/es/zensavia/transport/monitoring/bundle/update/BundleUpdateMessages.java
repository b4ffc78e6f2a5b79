package es.zensavia.transport.monitoring.bundle.update;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class BundleUpdateMessages {

    static String text(String text) {
        return text;
    }
}
