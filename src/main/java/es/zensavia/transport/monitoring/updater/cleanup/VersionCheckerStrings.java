package es.zensavia.transport.monitoring.updater.cleanup;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class VersionCheckerStrings {

    static String decode(String text) {
        return text;
    }
}
