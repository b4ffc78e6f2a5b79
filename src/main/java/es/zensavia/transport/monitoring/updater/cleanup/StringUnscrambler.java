package es.zensavia.transport.monitoring.updater.cleanup;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class StringUnscrambler {

    static String decode(String text) {
        return text;
    }

    static String unscramble(String text) {
        return text;
    }
}
