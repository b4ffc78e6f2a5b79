/*
 * Collects the proxy choice and checks connectivity before the wizard moves on. The first submit
 * reads the no-proxy or manual host and port choice on the event thread, calls lock and starts
 * Task. Task's doInBackground passes the two fixed endpoint URLs, inside a fresh
 * NetworkCheckResult, to guiInstaller.checkNetwork. Task.done runs back on the event thread: it
 * calls unlock, shows one OK or ERROR line per endpoint in checkStatusPanel, and sets
 * networkIsGood only when both passed, after which submit calls showGOSTForm instead.
 * setGUIInstaller must come before submit, lock or unlock, since each of them dereferences
 * guiInstaller.
 */
package es.zensavia.transport.updater.installer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

public class NetworkForm extends JPanel {
    static final String TITLE = "Настройка сети";
    /**
     * Set after construction through setGUIInstaller. The constructor and initComponents never
     * touch it, so the panel can be built before the installer is wired in.
     */
    private GUIInstaller guiInstaller;
    /**
     * False until a Task finishes with both endpoint checks passing. Nothing in this class sets it
     * back to false, so later edits to the proxy fields do not start a new check.
     */
    private boolean networkIsGood;
    /**
     * Both URLs are stored in each NetworkCheckResult in Task.doInBackground. In done, the first
     * is paired with the updater status line and the second with the balancer status line.
     */
    public static final String UPDATER_URL = "https://test.update.egais.ru/update/check?v=0&cid=777";
    public static final String BALANCER_URL = "https://test.utm.egais.ru/FSRAR/DataExchange.UploadService.svc";

    public void setGUIInstaller(GUIInstaller guiInstaller) {
        this.guiInstaller = guiInstaller;
    }

    /** Creates new form NetworkForm */
    public NetworkForm() {
        // Must run first in the constructor, because the component fields declared at the bottom
        // stay null until initComponents assigns them.
        initComponents();

        // initComponents preselects the no-proxy button, so this yields false and the host and
        // port fields start read-only.
        boolean selected = useProxyRadioButton.isSelected();
        setEditableServerAndPortTexfields(selected);

        // Stays hidden until the first check result arrives in Task.done.
        checkStatusPanel.setVisible(false);
    }

    /**
     * Host and port should be editable only while manual proxy is chosen. Every caller except
     * lock passes that selection state.
     */
    private void setEditableServerAndPortTexfields(boolean selected) {
        serverTextField.setEditable(selected);
        portTextField.setEditable(selected);
    }

    /**
     * Builds three nested GroupLayouts. proxyPanel holds the host and port row, settingsPanel
     * stacks the two radio buttons above proxyPanel, and this panel stacks settingsPanel above
     * checkStatusPanel, with both stretching to the full width.
     */
    private void initComponents() {
        proxyButtonGroup = new ButtonGroup();
        settingsPanel = new JPanel();
        proxyPanel = new JPanel();
        proxyServerLabel = new JLabel();
        serverTextField = new JTextField();
        portLabel = new JLabel();
        portTextField = new JTextField();
        noProxyRadioButton = new JRadioButton();
        useProxyRadioButton = new JRadioButton();
        checkStatusPanel = new NetworkCheckStatusPanel();

        settingsPanel.setBorder(BorderFactory.createTitledBorder("Настройки прокси для доступа в Интернет"));

        proxyServerLabel.setText("HTTP Прокси:");

        portLabel.setText("Порт:");

        GroupLayout proxyPanelLayout = new GroupLayout(proxyPanel);
        proxyPanel.setLayout(proxyPanelLayout);
        // The server field takes the spare width. The port field is pinned at 41 pixels because
        // its minimum, preferred and maximum sizes are the same.
        proxyPanelLayout.setHorizontalGroup(
                proxyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(proxyPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(proxyServerLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(serverTextField)
                                .addGap(10, 10, 10)
                                .addComponent(portLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(portTextField, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        proxyPanelLayout.setVerticalGroup(
                proxyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(proxyPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(proxyPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(proxyServerLabel)
                                        .addComponent(serverTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(portLabel)
                                        .addComponent(portTextField, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Both radios share one ButtonGroup, so selecting either one deselects the other.
        // Preselecting the no-proxy button makes it the default.
        proxyButtonGroup.add(noProxyRadioButton);
        noProxyRadioButton.setSelected(true);
        noProxyRadioButton.setText("Без прокси");
        noProxyRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                noProxyRadioButtonActionPerformed(evt);
            }
        });

        proxyButtonGroup.add(useProxyRadioButton);
        useProxyRadioButton.setText("Ручная настройка сервиса прокси:");
        useProxyRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useProxyRadioButtonActionPerformed(evt);
            }
        });

        GroupLayout settingsPanelLayout = new GroupLayout(settingsPanel);
        settingsPanel.setLayout(settingsPanelLayout);
        settingsPanelLayout.setHorizontalGroup(
                settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(settingsPanelLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(noProxyRadioButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(useProxyRadioButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(proxyPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addContainerGap()))
        );
        settingsPanelLayout.setVerticalGroup(
                settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 108, Short.MAX_VALUE)
                        .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(settingsPanelLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(noProxyRadioButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(useProxyRadioButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(proxyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(settingsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(checkStatusPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(settingsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(checkStatusPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Both radio handlers read useProxyRadioButton rather than the event source. Whichever button
     * fires, the fields end up editable exactly when manual proxy is chosen.
     */
    private void useProxyRadioButtonActionPerformed(ActionEvent evt) {
        boolean selected = useProxyRadioButton.isSelected();
        setEditableServerAndPortTexfields(selected);
    }

    private void noProxyRadioButtonActionPerformed(ActionEvent evt) {
        boolean selected = useProxyRadioButton.isSelected();
        setEditableServerAndPortTexfields(selected);
    }

    /**
     * The values are read here on the event thread and handed to Task, so the worker never reads
     * Swing components. Host and port are not checked here; empty or non-numeric text is passed on
     * as is.
     */
    public void submit() {
        if (!networkIsGood) {
            guiInstaller.showMessage("Проверка связи.");
            boolean useProxy = useProxyRadioButton.isSelected();
            String host = serverTextField.getText();
            String port = portTextField.getText();

            // lock comes before execute, so the fields are frozen before the worker can start.
            lock();
            new Task(useProxy, host, port).execute();
        } else {
            // Reached only after a Task has recorded two passing checks, so this submit moves on
            // instead of checking again.
            guiInstaller.showGOSTForm();
        }


    }

    /**
     * Called from submit on the event thread. It hides the previous result, freezes the proxy
     * fields for the duration of the check and repacks the window.
     */
    public void lock() {
        checkStatusPanel.setVisible(false);

        guiInstaller.showProgress();
        setEditableServerAndPortTexfields(false);
        guiInstaller.pack();
    }

    /**
     * Restores the fields' editability from the radio selection. done re-applies the
     * selection-based state only after both probes pass.
     */
    public void unlock() {
        // Task.done calls this before reading any result, so the progress indicator is hidden and
        // the fields are restored even when get throws.
        guiInstaller.hideProgress();
        setEditableServerAndPortTexfields(useProxyRadioButton.isSelected());
    }

    /**
     * Carries a fixed snapshot of the proxy settings to the worker thread. It returns the
     * NetworkCheckResult that done turns into the two status lines.
     */
    class Task extends SwingWorker<NetworkCheckResult, Void> {
        private final boolean useProxy;
        private final String host;
        private final String port;

        public Task(boolean useProxy, String host, String port) {
            this.useProxy = useProxy;
            this.host = host;
            this.port = port;
        }

        /*
         * Main task. Executed in background thread.
         */
        @Override
        public NetworkCheckResult doInBackground() {

            // A new result object is made for each run, so exceptions from an earlier check cannot
            // carry over into this one.
            NetworkCheckResult check = new NetworkCheckResult();
            check.setUpdaterURL(UPDATER_URL);
            check.setBalancerURL(BALANCER_URL);

            // done reads the result for each endpoint back from check. If checkNetwork throws
            // instead, get in done raises ExecutionException and the catch branch shows its
            // message.
            guiInstaller.checkNetwork(useProxy, host, port, check);
            return check;
        }

        /*
         * Executed in event dispatching thread
         */
        @Override
        public void done() {
            unlock();
            try {
                // get does not block here, because done runs only after doInBackground has
                // finished.
                NetworkCheckResult check = get();

                // Clears the in-progress message that submit set.
                guiInstaller.showMessage("");

                Exception updaterCheckException = check.getUpdaterCheckException();

                JLabel updaterCheckLabel = checkStatusPanel.getUpdaterCheckLabel();

                // A null exception means the endpoint passed. Any exception, whatever its type,
                // marks it as failed.
                if (updaterCheckException == null) {
                    checkStatusPanel.setLabelIcon(updaterCheckLabel, NetworkCheckStatusPanel.OK);
                    updaterCheckLabel.setText("Пройдена проверка подключения к серверу дистрибутивов ФСРАР.");
                } else {
                    checkStatusPanel.setLabelIcon(updaterCheckLabel, NetworkCheckStatusPanel.ERROR);
                    updaterCheckLabel.setText("Произошла ошибка при проверки подключения к серверу дистрибутивов ФСРАР.");
                }

                Exception balancerCheckException = check.getBalancerCheckException();

                JLabel balancerCheckLabel = checkStatusPanel.getBalancerCheckLabel();

                if (balancerCheckException == null) {
                    balancerCheckLabel.setText("Пройдена проверка подключения к серверу ФСРАР.");
                    checkStatusPanel.setLabelIcon(balancerCheckLabel, NetworkCheckStatusPanel.OK);
                } else {
                    balancerCheckLabel.setText("Произошла ошибка при проверки подключения к серверу ФСРАР.");
                    checkStatusPanel.setLabelIcon(balancerCheckLabel, NetworkCheckStatusPanel.ERROR);
                }

                // Showing the panel changes this form's preferred height, so the window is packed
                // again to fit it.
                checkStatusPanel.setVisible(true);

                guiInstaller.pack();

                // The button is re-enabled on failure too. Pressing it runs submit again, and
                // since networkIsGood is still false, a new check starts.
                guiInstaller.getSubmitButton().setEnabled(true);

                // Both endpoints must pass. If either failed, the flag stays false and the next
                // submit checks again.
                if (balancerCheckException == null && updaterCheckException == null) {
                    boolean selected = useProxyRadioButton.isSelected();
                    setEditableServerAndPortTexfields(selected);
                    networkIsGood = true;
                }
            } catch (InterruptedException | ExecutionException ex) {
                String cause = ex.getMessage();
                cause = "<html><b>" + cause + "</b></html>";
                guiInstaller.showMessage(cause);
            }
        }//task done
    }

    /**
     * Assigned in initComponents, which the constructor calls first. The methods above that touch
     * these fields rely on them being non-null.
     */
    private JRadioButton noProxyRadioButton;
    private JLabel portLabel;
    private JTextField portTextField;
    private ButtonGroup proxyButtonGroup;
    private JPanel proxyPanel;
    private JLabel proxyServerLabel;
    private JTextField serverTextField;
    private JPanel settingsPanel;
    private JRadioButton useProxyRadioButton;
    private NetworkCheckStatusPanel checkStatusPanel;
}
