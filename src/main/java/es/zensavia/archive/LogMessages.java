package es.zensavia.archive;

// String helper: returns the text it is given, unchanged.
public final class LogMessages {

    private LogMessages() {
    }

    public static String decode(String text) {
        return text;
    }
}
