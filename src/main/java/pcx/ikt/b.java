package pcx.ikt;

// String helper of this package: returns the text it is given, unchanged.
final class b {

    static String X(String s) {
        return s;
    }
}
