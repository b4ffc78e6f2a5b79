package es.zensavia.transport.updater.installer.app;

// The shutdown hook that Installer.main adds to the runtime, given the installer's Marker.
final class e extends Thread {

    e(Marker mark) {
    }
}
