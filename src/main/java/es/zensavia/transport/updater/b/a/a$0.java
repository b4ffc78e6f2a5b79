package es.zensavia.transport.updater.b.a;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class a$0 {

    static String m(String text) {
        return text;
    }
}
