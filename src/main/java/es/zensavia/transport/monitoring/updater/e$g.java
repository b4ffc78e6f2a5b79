package es.zensavia.transport.monitoring.updater;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class e$g {

    static String Y(String text) {
        return text;
    }
}
