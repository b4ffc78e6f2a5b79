/*
 * Stand-in for the result of the GOST token library's signing: the data signed and its signature.
 */
package ru.branora.crypto;

public final class g {

    private final byte[] data;
    private final byte[] signature;

    public g(byte[] data, byte[] signature) {
        this.data = data;
        this.signature = signature;
    }

    /** The data signed. */
    public byte[] a() {
        return data;
    }

    /** The signature of the data. */
    public byte[] b() {
        return signature;
    }
}
