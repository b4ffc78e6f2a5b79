package es.zensavia.transport.monitoring.bundle.update;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class BundleUpdate214$BundleUpdate218 {

    static String e(String text) {
        return text;
    }
}
