package es.zensavia.transport.updater.installer.app;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class g$c {

    static String K(String text) {
        return text;
    }
}
