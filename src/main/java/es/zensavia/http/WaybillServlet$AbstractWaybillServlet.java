package es.zensavia.http;

// Returns the text it is given, unchanged.
final class WaybillServlet$AbstractWaybillServlet {
    static String m(String text) {
        return text;
    }
}
