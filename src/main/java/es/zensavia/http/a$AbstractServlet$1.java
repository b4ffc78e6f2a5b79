package es.zensavia.http;

// Returns the text it is given, unchanged.
final class a$AbstractServlet$1 {
    static String H(String text) {
        return text;
    }
}
