/*
 * Stand-in for the JNI wrapper of the GOST crypto provider's native library (libtranscrypt). No
 * native library is loaded here: the path is only kept; the token's contents come from the PKCS#12
 * file read by Cryptographer.
 */
package ru.branora.crypto;

public final class CryptographerWrapper {

    private static String nativeCryptoLibraryPath;

    private CryptographerWrapper() {
    }

    /** Absolute path of the native crypto library; the stand-in loads nothing. */
    public static synchronized void setNativeCryptoLibraryPath(String path) {
        nativeCryptoLibraryPath = path;
    }

    static synchronized String getNativeCryptoLibraryPath() {
        return nativeCryptoLibraryPath;
    }
}
