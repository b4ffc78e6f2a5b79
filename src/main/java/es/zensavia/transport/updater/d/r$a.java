package es.zensavia.transport.updater.d;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class r$a {

    static String r(String text) {
        return text;
    }
}
