package es.zensavia.transport.key;

/**
 * SSL settings of the key tools; the installer turns the permissive host name check off.
 */
public class SSLConfigurator {

    public static boolean USE_DUMMY_HOSTNAME_VERIFIER = true;
}
