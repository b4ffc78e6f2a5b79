package es.zensavia.transport.monitoring.util;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class f$i {

    static String H(String text) {
        return text;
    }
}
