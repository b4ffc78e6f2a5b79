package es.zensavia.transport.updater;

// The mark that Main hands to its shutdown hook (as the monitoring agent's b): it keeps only its text.
final class b_2 {

	final String text;

	b_2(String text) {
		this.text = text;
	}
}
