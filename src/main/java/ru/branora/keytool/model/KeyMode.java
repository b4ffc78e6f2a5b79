package ru.branora.keytool.model;

/**
 * Kind of a key store entry as the key list parsers classify it. NONE means no usable entry.
 */
public enum KeyMode {
    NONE,
    PRIVATE,
    PUBLIC,
    PREFIXED,
    SUFFIXED,
    OTHER,
    FORMATTED,
    PLAIN
}
