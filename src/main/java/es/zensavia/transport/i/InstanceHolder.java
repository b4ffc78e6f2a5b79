/*
 * Creates one ServerTime when this class initialises and returns it from access$000.
 */
package es.zensavia.transport.i;

final class InstanceHolder {

    private static final ServerTime INSTANCE = new ServerTime((byte) 0);

    static ServerTime access$000() {
        return INSTANCE;
    }

}
