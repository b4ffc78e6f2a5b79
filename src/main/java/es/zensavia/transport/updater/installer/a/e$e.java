package es.zensavia.transport.updater.installer.a;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class e$e {

    static String E(String text) {
        return text;
    }
}
