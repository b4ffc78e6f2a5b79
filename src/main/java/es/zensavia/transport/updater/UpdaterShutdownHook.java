package es.zensavia.transport.updater;

// The shutdown hook that Main adds to the runtime (as the monitoring agent's c), named by the mark it is given.
final class UpdaterShutdownHook extends Thread {

	UpdaterShutdownHook(ShutdownHookName mark) {
		super(mark.text);
	}
}
