package es.zensavia.transport.monitoring.bundle.update;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class BundleUpdate218Strings {

    static String decode(String text) {
        return text;
    }
}
