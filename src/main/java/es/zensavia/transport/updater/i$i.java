package es.zensavia.transport.updater;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class i$i {

    static String O(String text) {
        return text;
    }
}
