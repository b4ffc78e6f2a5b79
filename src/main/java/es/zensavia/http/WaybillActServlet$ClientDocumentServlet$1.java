package es.zensavia.http;

// Returns the text it is given, unchanged.
final class WaybillActServlet$ClientDocumentServlet$1 {
    static String H(String text) {
        return text;
    }
}
