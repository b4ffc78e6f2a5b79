package es.zensavia.transport.monitoring;

// The mark that Main hands to its shutdown hook: like the installer's own app.Marker, it keeps only its text.
final class ShutdownMark {

    final String text;

    ShutdownMark(String text) {
        this.text = text;
    }
}
