package ru.branora.daemon;

/**
 * A service command that ended with a non-zero exit value; the value says why (8: the service is
 * already installed).
 */
public class DaemonException extends Exception {

    private final int value;

    public DaemonException(String message, int value) {
        super(message);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
