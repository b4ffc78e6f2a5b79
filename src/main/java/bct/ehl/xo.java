package bct.ehl;

// String helper of this package: returns the text it is given, unchanged.
final class xo {

    static String r(String s) {
        return s;
    }
}
