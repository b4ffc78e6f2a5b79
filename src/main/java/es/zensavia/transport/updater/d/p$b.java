package es.zensavia.transport.updater.d;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class p$b {

    static String K(String text) {
        return text;
    }
}
