/*
 * Token kinds recognised by TokenManager, with EMPTY meaning none identified.
 */
package ru.branora.token;

public enum TokenType {
    JACARTA,
    RUTOKEN,
    MSKEY,
    /**
     * Пустое значение
     */
    EMPTY;
}
