package ru.branora.keytool.a;

final class b {
    // ConnectionSetup reaches the string helper b$d under this name.
    static final b$d d = null;

    static {
        new KeyConfig((byte) 0);
    }
}
