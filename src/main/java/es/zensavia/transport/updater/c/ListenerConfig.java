package es.zensavia.transport.updater.c;

/**
 * Settings of the updater's listener {@link UpdaterListener}: the port Main reads from its properties.
 */
public class ListenerConfig {

	final int port;

	public ListenerConfig(int port) {
		this.port = port;
	}
}
