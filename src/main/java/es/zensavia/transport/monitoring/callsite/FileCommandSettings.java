package es.zensavia.transport.monitoring.callsite;

import java.io.File;

// Settings of a file command: the directory its files are resolved in, the owner
// whose path holds the backups, and the store that records each file's backup.
class FileCommandSettings {

    final File baseDir;
    final Object helper;
    final Object store;

    FileCommandSettings(File baseDir, Object helper, Object store) {
        this.baseDir = baseDir;
        this.helper = helper;
        this.store = store;
    }
}
