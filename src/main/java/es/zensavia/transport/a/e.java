package es.zensavia.transport.a;

/**
 * Flag set by the monitoring agent's start before it prepares the transport
 * (written from its caller, es.zensavia.transport.monitoring.Main).
 */
public final class e {

    public static boolean a;

    private e() {
    }
}
