package es.zensavia.transport.monitoring.util;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class MonitoringTextDecoder {

    static String decode(String text) {
        return text;
    }

    static String N(String text) {
        return text;
    }
}
