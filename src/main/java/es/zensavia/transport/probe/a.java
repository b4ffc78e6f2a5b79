package es.zensavia.transport.probe;

/**
 * Unchecked failure raised when the probe bean cannot be introspected.
 */
public class a extends RuntimeException {

    public a(Throwable cause) {
        super(cause);
    }
}
