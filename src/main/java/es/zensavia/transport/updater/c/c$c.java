package es.zensavia.transport.updater.c;

/**
 * String helper: returns the text it is given, unchanged.
 */
final class c$c {

    static String h(String text) {
        return text;
    }
}
