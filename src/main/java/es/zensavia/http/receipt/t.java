package es.zensavia.http.receipt;

// Returns the text it is given, unchanged.
final class t {
    static String i(String text) {
        return text;
    }
}
