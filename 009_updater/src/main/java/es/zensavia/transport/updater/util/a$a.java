package es.zensavia.transport.updater.util;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class a$a {

    static String I(String text) {
        return text;
    }
}
