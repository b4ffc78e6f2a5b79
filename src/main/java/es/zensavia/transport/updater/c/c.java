package es.zensavia.transport.updater.c;

/**
 * Settings of the updater's listener {@link b}: the port Main reads from its properties.
 */
public class c {

	final int port;

	public c(int port) {
		this.port = port;
	}
}
