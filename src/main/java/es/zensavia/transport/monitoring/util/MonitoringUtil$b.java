package es.zensavia.transport.monitoring.util;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class MonitoringUtil$b {

    static String N(String text) {
        return text;
    }
}
