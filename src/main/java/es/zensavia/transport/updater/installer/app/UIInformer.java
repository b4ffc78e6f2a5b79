/*
 * Sends installer messages and progress states to the console, or to a GUIInstaller once
 * setGuiInstaller has supplied one. Every method checks the shared static field on each call, so
 * switching modes takes effect at the next message.
 */
package es.zensavia.transport.updater.installer.app;

import es.zensavia.transport.updater.installer.gui.GUIInstaller;

public class UIInformer {

    /**
     * null means console mode; setGuiInstaller can set it or reset it to null.
     */
    private static GUIInstaller guiInstaller = null;

    public static void info(String text) {
        if (guiInstaller == null) {
            System.out.println(text);
        } else {
            guiInstaller.showMessage(text);
        }
    }

	public static void showProgress() {
		if (guiInstaller == null) {
			System.out.println("starting...");
		} else {
			guiInstaller.showProgress();
		}
	}

	public static void hideProgress() {
		if (guiInstaller == null) {
			System.out.println("finished");
		} else {
			guiInstaller.hideProgress();
		}
	}

	public static void finishSuccessfuly() {
		if (guiInstaller == null) {
			System.out.println("finished");
		} else {
			guiInstaller.finishedSuccessfull();
		}
	}

	public static void finishWithError() {
		if (guiInstaller == null) {
			System.out.println("finished with error");
		} else {
			guiInstaller.finishedWithError();
		}
	}

	public static GUIInstaller getGUIInstaller() {
		return guiInstaller;
	}

	public static void setGuiInstaller(GUIInstaller guiInstaller) {
		UIInformer.guiInstaller = guiInstaller;
	}
}
