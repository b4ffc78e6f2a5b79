package es.zensavia.transport.monitoring.updater;

/**
 * String helper: returns the text it is given, unchanged.
 */
public final class StringCipher {

    public static String decode(String text) {
        return text;
    }
}
