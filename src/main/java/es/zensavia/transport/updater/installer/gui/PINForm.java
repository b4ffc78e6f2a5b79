/*
 * Provides a shared PIN entry panel for choosing a key: a prompt, a password field, a search
 * button, and below them a hidden key-found label and a confirmation checkbox. Pressing Enter in
 * the field or clicking search goes through searchAction, which rejects an empty PIN and passes
 * the characters to the subclass's search. submit makes the same check before calling
 * submit(char[]). Subclasses reveal the label and checkbox after a successful search, and ticking
 * the checkbox enables the installer's submit button through enableNext.
 */
package es.zensavia.transport.updater.installer.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public abstract class PINForm extends JPanel {
    /**
     * Created with one column and widened to 12 in the constructor.
     */
    protected JPasswordField pin1 = new JPasswordField(1);
    protected GUIInstaller guiInstaller;
    public static final Logger log = LoggerFactory.getLogger(PINForm.class);
    /**
     * Supplied by the installer and attached to the PIN field, so property changes on that field
     * are reported to it.
     */
    private final PropertyChangeListener listener;
    private final JButton searchButton;
    private final JCheckBox confirmCheckBox;
    private final JLabel keyFoundLabel;
    private final JLabel searchKeyLabel;

    static final String SEARCH_KEY_LABEL_TEXT =
            "<html>Вставьте носитель с ключом доступа к системе ЕГАИС (аппаратный ключ) <br>" +
                    "Введите ПИН-код и нажмите поиск для выбора ключа</html>";

    public PINForm(GUIInstaller guiInstaller) {

        this.guiInstaller = guiInstaller;

        setBorder(new EmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());

        // Row 0 holds the prompt alone across all columns. Row 1 holds the PIN label, the field
        // and the search button. Rows 2 and 3 hold the hidden label and the checkbox across the
        // full width.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.REMAINDER; //end row
        c.fill = GridBagConstraints.HORIZONTAL;

        searchKeyLabel = new JLabel(SEARCH_KEY_LABEL_TEXT);
        add(searchKeyLabel, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.0;
        c.insets = new Insets(5, 0, 10, 0);

        add(new JLabel("ПИН:"), c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.0;
        c.insets = new Insets(5, 5, 10, 0);

        pin1.setColumns(12);
        add(pin1, c);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        // Only this cell has weight, so any extra width goes here. The west anchor keeps the
        // button beside the PIN field.
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 10, 0);

        ImageIcon imageIcon = new ImageIcon(getClass().getResource("/search.png"));
        searchButton = new JButton("Поиск", imageIcon);
        add(searchButton, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 5, 0);

        keyFoundLabel = new JLabel("");
        keyFoundLabel.setVisible(false);

        add(keyFoundLabel, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 10, 0);

        // The text stays empty until a subclass fills it in after a successful search.
        confirmCheckBox = new JCheckBox("");
        confirmCheckBox.addActionListener(this::enableNext);
        confirmCheckBox.setVisible(false);
        add(confirmCheckBox, c);

        listener = guiInstaller.getMessageUpdateListener();
        pin1.addPropertyChangeListener(listener);

        pin1.addActionListener(this::searchAction);
        searchButton.addActionListener(this::searchAction);
    }

    public void searchAction(ActionEvent event) {
        // getPassword returns a new char array. isEmpty treats both null and zero length as empty,
        // and the array is passed on here without being cleared.
        char[] pswd1 = pin1.getPassword();

        if (ArrayUtils.isEmpty(pswd1)) {
            guiInstaller.showMessage("ПИН не указан!");
        } else {
            search(pswd1);
        }
    }

    protected void submit() {
        char[] pswd1 = pin1.getPassword();

        if (ArrayUtils.isEmpty(pswd1)) {
            guiInstaller.showMessage("ПИН не указан!");
            return;
        }

        submit(pswd1);
    }

    protected abstract void submit(char[] pswd1);

    protected abstract void search(char[] pswd1);

    public void lock() {
        guiInstaller.showProgress();
        pin1.setEditable(false);
    }

    public void unlock() {
        guiInstaller.hideProgress();
        pin1.setEditable(true);
    }

    /**
     * The event is not used, so callers may pass null. The submit button follows the checkbox: it
     * is enabled only while the box is ticked.
     */
    public void enableNext(ActionEvent event) {
        JButton submitButton = guiInstaller.getSubmitButton();
        submitButton.setEnabled(confirmCheckBox.isSelected());
    }

    public JCheckBox getConfirmCheckBox() {
        return confirmCheckBox;
    }

    public JLabel getKeyFoundLabel() {
        return keyFoundLabel;
    }

    public JLabel getSearchKeyLabel() {
        return searchKeyLabel;
    }
}
