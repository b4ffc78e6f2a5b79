package es.zensavia.transport.updater;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class c$j {

    static String T(String text) {
        return text;
    }
}
