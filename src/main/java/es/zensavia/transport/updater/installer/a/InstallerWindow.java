package es.zensavia.transport.updater.installer.a;

import java.beans.PropertyChangeListener;

import es.zensavia.transport.updater.installer.gui.GUIInstaller;

/**
 * The installer window that Installer.main opens and the forms here report to: gui.GUIInstaller,
 * with its message-update listener as field messageUpdateListener (read by PinForm).
 */
public class InstallerWindow extends GUIInstaller {

    final PropertyChangeListener messageUpdateListener = getMessageUpdateListener();
}
