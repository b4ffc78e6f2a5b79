package es.zensavia.transport.e;

// String helper: returns the text it is given, unchanged.
final class a$0 {

    private a$0() {
    }

    static String W(String text) {
        return text;
    }
}
