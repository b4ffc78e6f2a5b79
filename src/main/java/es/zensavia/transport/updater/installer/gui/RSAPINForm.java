/*
 * Handles the PIN step for the SSL key. search runs guiInstaller.initRSAPassword on a SwingWorker.
 * On success it reveals the key-found label and a checkbox naming the certificate CN from
 * KeyMaster; on failure it hides both, unticks the checkbox and disables submit. Submitting
 * ignores the PIN and opens the network form.
 */
package es.zensavia.transport.updater.installer.gui;

import es.zensavia.transport.key.KeyMaster;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

public class RSAPINForm extends PINForm {
	static final String TITLE = "Ключ ФСРАР УТМ";

	RSAPINForm(GUIInstaller guiInstaller) {
		super(guiInstaller);
	}

	@Override
	public void submit(char[] pswd) {
		guiInstaller.showNetworkForm();
	}

	@Override
	protected void search(char[] pswd) {
		lock();
		new Task(pswd).execute();
	}

	class Task extends SwingWorker<Void, Void> {
		private final char[] pswd;
		private Exception e;

		Task(char[] pswd) {
			this.pswd = pswd;
		}

		/*
		 * Main task. Executed in background thread.
		 */
		@Override
		public Void doInBackground() {
			try {
				guiInstaller.initRSAPassword(pswd);
			} catch (Exception e) {
				this.e = e;
				log.error("Ошибка при проверке корректности введеного ПИН для хранилища", e);
			}
			return null;
		}

		/*
		 * Executed in event dispatching thread
		 */
		@Override
		public void done() {
			unlock();

			if (e == null) {
				KeyMaster keyMaster = KeyMaster.getInstance();

				String certificateCN = keyMaster.getCertificateCN();

				JLabel keyFoundLabel = getKeyFoundLabel();

				keyFoundLabel.setText("Ключ для SSL-подключения найден.");

				keyFoundLabel.setVisible(true);

				JCheckBox confirmCheckBox = getConfirmCheckBox();

				confirmCheckBox.setVisible(true);

				confirmCheckBox.setText("Использовать сертифкат с кодом: " + certificateCN);
			} else {
				JLabel keyFoundLabel = getKeyFoundLabel();

				keyFoundLabel.setVisible(false);

				JCheckBox confirmCheckBox = getConfirmCheckBox();

				// Unticking does not fire an action event, so enableNext is called directly to
				// disable the submit button.
				confirmCheckBox.setSelected(false);
				enableNext(null);

				confirmCheckBox.setVisible(false);

				String cause = e.getMessage();

				guiInstaller.showMessage(cause);
			}
		}//task done
	}

}
