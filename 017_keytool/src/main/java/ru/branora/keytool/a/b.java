package ru.branora.keytool.a;

final class b {
    static {
        new a((byte) 0);
    }
}
