package es.zensavia.transport.monitoring.util;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class Literals$Pool {

    static String get(String text) {
        return text;
    }
}
