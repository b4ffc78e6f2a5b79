package es.zensavia.transport.updater.installer.a;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class f$i {

    static String Q(String text) {
        return text;
    }
}
