package es.zensavia.transport.probe;

/**
 * Unchecked failure raised when the probe bean cannot be introspected.
 */
public class ProbeIntrospectionException extends RuntimeException {

    public ProbeIntrospectionException(Throwable cause) {
        super(cause);
    }
}
