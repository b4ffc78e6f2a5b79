/*
 * Checked exception for installer failures, carrying a message and cause.
 */
package es.zensavia.transport.updater.installer.app;

public class InstallerException extends Exception {
    public InstallerException(String message, Throwable e) {
        super(message, e);
    }
}
