package es.zensavia.http.receipt;

// Returns the text it is given, unchanged.
final class eb {
    static String W(String text) {
        return text;
    }
}
