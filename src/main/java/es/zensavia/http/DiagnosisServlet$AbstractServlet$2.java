package es.zensavia.http;

// Returns the text it is given, unchanged.
final class DiagnosisServlet$AbstractServlet$2 {
    static String F(String text) {
        return text;
    }
}
