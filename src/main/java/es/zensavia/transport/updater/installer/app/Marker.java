/*
 * Marker holds no state, and its constructor ignores the given text.
 */
package es.zensavia.transport.updater.installer.app;

final class Marker {

  public Marker(String text) {}
}
