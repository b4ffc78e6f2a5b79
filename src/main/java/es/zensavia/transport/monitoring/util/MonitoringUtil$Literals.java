package es.zensavia.transport.monitoring.util;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class MonitoringUtil$Literals {

    static String get(String text) {
        return text;
    }
}
