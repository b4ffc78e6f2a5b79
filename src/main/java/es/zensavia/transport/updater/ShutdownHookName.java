package es.zensavia.transport.updater;

// The mark that Main hands to its shutdown hook (as the monitoring agent's b): it keeps only its text.
final class ShutdownHookName {

	final String text;

	ShutdownHookName(String text) {
		this.text = text;
	}
}
