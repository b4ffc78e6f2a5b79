package es.zensavia.transport.monitoring.util;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class OsExecuteUtilText {

    static String decode(String text) {
        return text;
    }
}
