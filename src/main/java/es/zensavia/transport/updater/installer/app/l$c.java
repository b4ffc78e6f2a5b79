package es.zensavia.transport.updater.installer.app;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class l$c {

    static String P(String text) {
        return text;
    }
}
