/*
 * Provides the installer step for a GOST qualified-signature certificate: it reuses the PIN form
 * with its own prompt, finds the certificate in the background when the user searches, and on
 * submit saves settings and starts installation. A search locks the form and passes the PIN to
 * guiInstaller.initGOSTPassword on a SwingWorker thread. In done, it unlocks the form and either
 * shows the certificate's organization in a confirm checkbox, or hides and clears that checkbox,
 * calls enableNext(null) and shows a message.
 */
package es.zensavia.transport.updater.installer.gui;

import es.zensavia.transport.updater.installer.app.InstallerApps;

import java.security.Principal;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

public class GOSTPINForm extends PINForm {

    static final String TITLE = "Сертификат КЭП";
    static final String SEARCH_KEY_LABEL_TEXT = "<html>Вставьте носитель с квалифицированной электронной подписью (аппаратный ключ) <br>"
            + "Введите ПИН-код для хранилища ГОСТ и нажмите поиск для выбора сертификата КЭП</html>";

    public GOSTPINForm(final GUIInstaller guiInstaller) {
        super(guiInstaller);
        JLabel searchKeyLabel = getSearchKeyLabel();
        searchKeyLabel.setText(SEARCH_KEY_LABEL_TEXT);
    }

    @Override
    public void submit(char[] pswd) {
        // Settings are saved and the progress form is shown before either branch runs. When the
        // installer is blocked, only a notify signal is sent; otherwise a new InstallerApps is
        // created and its install is called.
        guiInstaller.save();
        guiInstaller.showInstallProgressForm();
        if (guiInstaller.isBlocked()) {
            guiInstaller.sendNotifySignal();
        }
        else {
            InstallerApps installerApps = new InstallerApps();
            installerApps.install();
        }
    }

    @Override
    protected void search(char[] pswd) {
        // Unlocked again in Task.done, which SwingWorker runs on the event dispatch thread after
        // doInBackground returns.
        lock();
        new Task(pswd).execute();
    }

    class Task extends SwingWorker<Void, Void> {
        private char[] pswd;
        /**
         * Holds the failure from the background lookup, which done reads to pick its branch; it
         * stays null when the lookup returns normally.
         */
        private Exception e;
        private X509Certificate currentCertificate;

        Task(char[] pswd) {
            this.pswd = pswd;
        }

        @Override
        public Void doInBackground() {
            try {
                // Runs off the event dispatch thread. Any exception is stored and logged instead
                // of thrown, and null is returned in both cases.
                currentCertificate = guiInstaller.initGOSTPassword(pswd);
            } catch (Exception e) {
                this.e = e;
                log.error("Ошибка при проверке корректности введеного ПИН для хранилища", e);
            }
            return null;
        }

        @Override
        public void done() {
            unlock();
            // There are three outcomes: a certificate is found, the lookup threw, or there was no
            // exception but the certificate is null. Each failure hides the found label and the
            // confirm checkbox, unchecks the checkbox and calls enableNext(null).
            if (e == null && currentCertificate != null) {
                String organization;
                try {
                    organization = getCertificateProperty(currentCertificate, "O");
                } catch (IllegalStateException ex) {
                    getKeyFoundLabel().setVisible(false);
                    getConfirmCheckBox().setSelected(false);
                    enableNext(null);
                    getConfirmCheckBox().setVisible(false);
                    guiInstaller.showMessage(ex.getMessage());
                    return;
                }
                JLabel keyFoundLabel = getKeyFoundLabel();
                keyFoundLabel.setText("Найден сертификат КЭП.");
                keyFoundLabel.setVisible(true);
                JCheckBox confirmCheckBox = getConfirmCheckBox();
                confirmCheckBox.setVisible(true);
                String message = "Использовать сертифкат: " + organization;
                confirmCheckBox.setText(message);
            }
            else if (e != null) {
                JLabel keyFoundLabel = getKeyFoundLabel();
                keyFoundLabel.setVisible(false);
                JCheckBox confirmCheckBox = getConfirmCheckBox();
                confirmCheckBox.setSelected(false);
                enableNext(null);
                confirmCheckBox.setVisible(false);
                String cause = e.getMessage();
                guiInstaller.showMessage(cause);
            }
            else {
                JLabel keyFoundLabel = getKeyFoundLabel();
                keyFoundLabel.setVisible(false);
                JCheckBox confirmCheckBox = getConfirmCheckBox();
                confirmCheckBox.setSelected(false);
                enableNext(null);
                confirmCheckBox.setVisible(false);
                guiInstaller.showMessage("Ошибка! Не найден ГОСТ сертификат.");
            }
        }
    }

    /**
     * Метод читает поле property из subjectDN сертификата и возвращает строку с его значением.
     * Если поле отсутствует, выбрасывает исключение.
     *
     * @param certificate Сертификат
     * @param property    Название читаемого поля (без учёта регистра). Например, для Common Name (CN) - "cn".
     * @return Значение поля
     */
    public String getCertificateProperty(X509Certificate certificate, String property) {
        String type;
        // Parses the subject name as an LDAP distinguished name and returns the value of the first
        // RDN whose type matches property, ignoring case. For example, with subject "CN=User,
        // O=Example" and property "o", the O=Example RDN matches and "Example" is returned. A name
        // that cannot be parsed and a name with no match both end in IllegalStateException.
        Principal p = certificate.getSubjectDN();
        String dn = p.getName();

        try {
            LdapName ln = new LdapName(dn);

            for (Rdn rdn : ln.getRdns()) {
                type = rdn.getType();
                if (property.equalsIgnoreCase(type)) {
                    return (String) rdn.getValue();
                }
            }
        } catch (InvalidNameException e) {
            throw new IllegalStateException("Поле [" + property + "] не найдено в сертификате", e);
        }
        throw new IllegalStateException("Поле [" + property + "] не найдено в сертификате");
    }
}
