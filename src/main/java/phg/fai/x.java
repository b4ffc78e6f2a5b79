package phg.fai;

// String helper of this package: returns the text it is given, unchanged.
final class x {

    static String I(String s) {
        return s;
    }
}
