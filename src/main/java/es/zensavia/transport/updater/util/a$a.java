package es.zensavia.transport.updater.util;

/**
 * String helper: returns the text it is given, unchanged.
 */
public final class a$a {

    public static String I(String text) {
        return text;
    }
}
