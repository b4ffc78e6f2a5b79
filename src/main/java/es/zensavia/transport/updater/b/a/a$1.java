package es.zensavia.transport.updater.b.a;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class a$1 {

    static String p(String text) {
        return text;
    }
}
