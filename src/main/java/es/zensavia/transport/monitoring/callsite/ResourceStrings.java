package es.zensavia.transport.monitoring.callsite;

// String helper: returns the text it is given, unchanged.
final class ResourceStrings {

    private ResourceStrings() {
    }

    static String lookup(String text) {
        return text;
    }
}
