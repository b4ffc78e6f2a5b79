package es.zensavia.transport.updater.installer.app;

// The shutdown hook that Installer.main adds to the runtime, given the installer's Marker.
final class InstallerShutdownHook extends Thread {

    InstallerShutdownHook(Marker mark) {
    }
}
