/*
 * Shows two status labels, the updater connection check above the balancer check, and either label
 * can carry an OK or an error icon. Both icons are loaded once from the classpath root in the
 * constructor. setLabelIcon picks an icon by its integer code and applies it to whichever label is
 * passed in.
 */
package es.zensavia.transport.updater.installer.gui;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class NetworkCheckStatusPanel extends JPanel {
    /**
     * Icon codes for setLabelIcon; NONE removes the icon.
     */
    public static final int NONE = -1;
    public static final int ERROR = 0;
    public static final int OK = 1;

    private final ImageIcon okImageIcon;
    private final ImageIcon errorImageIcon;

    private JLabel balancerCheckLabel;
    private JLabel updaterCheckLabel;

    public NetworkCheckStatusPanel() {
        initComponents();
        // The paths start with a slash, so the images are resolved from the classpath root, not
        // from this class's package.
        okImageIcon = new ImageIcon(getClass().getResource("/ok.png"));
        errorImageIcon = new ImageIcon(getClass().getResource("/error.png"));
    }

    private void initComponents() {
        updaterCheckLabel = new JLabel();
        balancerCheckLabel = new JLabel();

        updaterCheckLabel.setText("Проверка подключения к серверу ЕГАИС.");
        updaterCheckLabel.setToolTipText("");

        balancerCheckLabel.setText("Проверка подключения к серверу дистрибутивов ПО \"Универсальный транспортный модуль\".");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(updaterCheckLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(balancerCheckLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(updaterCheckLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(balancerCheckLabel)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Устанавливает нужную иконку. См. константы
     *
     * @param label Метка, которой задаётся иконка
     * @param icondId Идентификатор иконки (NONE, ERROR или OK)
     */
    public void setLabelIcon(JLabel label, int icondId) {
        // Any code other than ERROR or OK, including NONE, clears the icon; for example, 1 sets
        // the OK image and 5 sets no icon.
        switch (icondId) {
            case ERROR:
                label.setIcon(errorImageIcon);
                break;
            case OK:
                label.setIcon(okImageIcon);
                break;
            default:
                label.setIcon(null);
                break;
        }
    }

    public JLabel getBalancerCheckLabel() {
        return balancerCheckLabel;
    }

    public JLabel getUpdaterCheckLabel() {
        return updaterCheckLabel;
    }
}
