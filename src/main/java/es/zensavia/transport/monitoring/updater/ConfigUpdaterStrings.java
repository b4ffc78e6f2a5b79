package es.zensavia.transport.monitoring.updater;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class ConfigUpdaterStrings {

    static String decode(String text) {
        return text;
    }
}
