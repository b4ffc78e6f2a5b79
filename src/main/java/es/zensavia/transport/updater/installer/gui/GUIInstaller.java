/*
 * A Swing wizard that collects and checks the settings for an install: a PKCS#11 token PIN, a
 * second signature-key PIN and network/proxy settings, all written into one properties file. The
 * frame keeps exactly one form at a time as the single card of the content panel, and the Next
 * button hands off to whichever form is at index 0. Forms call back into the check methods, which
 * fill shared configuration and system properties. A caller can block on
 * waitSpecialSignalFromUIThread until the GUI sends a wake-up. Progress and result methods marshal
 * onto the event thread, so install code can call them from any thread.
 */
package es.zensavia.transport.updater.installer.gui;

import es.zensavia.transport.key.KeyMaster;
import es.zensavia.transport.key.NativeLibrarian;
import es.zensavia.transport.key.SSLConfigurator;
import es.zensavia.transport.updater.installer.app.InstallEnvironment;
import es.zensavia.transport.updater.installer.app.Installer;
import es.zensavia.transport.updater.installer.app.UIInformer;
import es.zensavia.transport.util.CertificateUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.security.auth.login.LoginException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.Cryptographer;
import ru.branora.crypto.CryptographerWrapper;

public class GUIInstaller extends JFrame {
    private static final Logger log = LoggerFactory.getLogger(GUIInstaller.class);

    private final static String TITLE = "Установка ФСРАР УТМ";

    public final static String SUBMIT_BUTTON_ACTION_COMMAND = "SubmitButtonActionCommand";

    private NativeLibrarian librarian;

    private PropertiesConfiguration propConfiguration; //один конфигурационный файл на всех

    private File appHome;
    private JPanel content;

    private static final int MIN_WIDTH = 550;
    private static final int MIN_HEIGHT = 350;

    private static final String THE_PASSWORD_IS_INCORRECT = "ВВЕДЕН НЕПРАВИЛЬНЫЙ ПИН-КОД!";

    private RSAPINForm rsaPINForm;
    private GOSTPINForm gostPINForm;

    private JLabel messageLabel;
    private JProgressBar progessBar;

    /**
     * Set true by the waiting thread and cleared by sendNotifySignal; volatile so isBlocked and
     * the wait loop see changes made on other threads.
     */
    private volatile boolean blocking = false;

    /**
     * Static monitor used only for the wait/notify handshake between the blocked caller and the
     * GUI.
     */
    private static Object LOCK_JFRAME_UI = new Object();


    private NetworkForm networkForm;

    private JTextArea logTextArea;

    private JScrollPane logTextAreaScrollPane;

    private JButton submitButton;

    private final ImageIcon titleImageIcon;

    private MessagePanel messagePanel;
    private JPanel contentPanel;

    /**
     * False after the first RSA attempt that reaches the token, so later attempts log out and drop
     * the previous PKCS#11 provider before logging in again.
     */
    private boolean firstCheckRSA = true;

    /**
     * Must match the name under which the token's PKCS#11 provider is registered, or
     * removeProvider on a retry has no effect.
     */
    private static final String PKCS11_PROVIDER_NAME = "SunPKCS11-TransportTerminal";

    /**
     * Order matters here: appHome must be set before initNativeComponents, because the librarian
     * is given appHome. initComponents must run before initPanels, because initPanels adds to the
     * content panel that initComponents creates.
     */
    public GUIInstaller() throws HeadlessException {
        super();
        try {
            // Without -Dapp.home the current directory is used; without -Dcfg the file is
            // app.home/conf/transport.properties.
            String appHomeProperty = System.getProperty("app.home", ".");
            File appHome = new File(appHomeProperty);
            String configPath = System.getProperty("cfg");
            File configFile = null;
            if (configPath == null) {
                File confDir = new File(appHome, "conf");
                configFile = new File(confDir, "transport.properties");
            } else {
                configFile = new File(configPath);
            }
            PropertiesConfiguration currentProp = new PropertiesConfiguration(configFile);
            setAppHome(appHome);
            setPropConfiguration(currentProp);

            initNativeComponents();

        } catch (ConfigurationException e) {
            log.error("Ошибка при настройке окружения для проверки введенных данных", e);
            // A configuration that cannot be loaded ends construction, so no frame exists without
            // a configuration.
            throw new IllegalStateException(e);
        }


        initComponents();
        initPanels();

        this.titleImageIcon = new ImageIcon(this.getClass().getResource("/icon.png"));
        this.setIconImage(titleImageIcon.getImage());
        this.setAlwaysOnTop(true);
        this.setLocationRelativeTo(null);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        this.pack();
        // Built hidden; configure() shows it with Next disabled.
        this.setVisible(false);
    }

    /**
     * Создание всех панелей
     */
    private void initPanels() {

        this.setTitle("Ключ ФСРАР УТМ");

        rsaPINForm = new RSAPINForm(this);
        // The RSA PIN form becomes the first and only card; submitAction finds it at index 0.
        content.add(rsaPINForm, 0);
    }


    public PropertyChangeListener getMessageUpdateListener() {
        return messageUpdateListener;
    }


    /**
     * Any property change hides the status label, for example when a form's input changes after an
     * error was shown.
     */
    public PropertyChangeListener messageUpdateListener = new PropertyChangeListener() {
        // This method is called every time the message is updated
        public void propertyChange(PropertyChangeEvent evt) {
            messageLabel.setVisible(false);
        }
    };


    /**
     * Создание всех компонентов
     */
    private void initComponents() {
        try {
            // A failure here is logged and the default look and feel is kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            log.error("Ошибка смены Look And Feel", ex);
        }

        this.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));

        Container root = getContentPane();
        JPanel buttonPanel = new JPanel();

        Box box;
        GridBagConstraints constraints;

        JSeparator separator = new JSeparator();
        box = new Box(BoxLayout.X_AXIS);

        contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());

        content = new JPanel();
        content.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));

        // CardLayout shows the first child, and the show* methods keep one child at a time, so the
        // visible form is always content's component 0.
        CardLayout cardLayout = new CardLayout();
        content.setLayout(cardLayout);

        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        contentPanel.add(content, constraints);


        messagePanel = new MessagePanel();
        messageLabel = messagePanel.getMessageLabel();

        progessBar = messagePanel.getProgressBar();
        // Indeterminate, so the bar only animates while visible; the values set later do not show
        // real progress.
        progessBar.setIndeterminate(true);
        progessBar.setVisible(false);

        logTextArea = messagePanel.getLogTextArea();
        logTextAreaScrollPane = messagePanel.getLogScrollPane();
        logTextAreaScrollPane.setVisible(false);


        messagePanel.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridy = 1;
        // Only the message panel takes extra vertical space, so the log area grows with the window
        // while the form keeps its preferred height.
        constraints.weighty = 1;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        contentPanel.add(messagePanel, constraints);

        submitButton = new JButton("Далее");
        submitButton.setActionCommand(SUBMIT_BUTTON_ACTION_COMMAND);
        // All clicks go through submitAction, which decides by the current card.
        submitButton.addActionListener(this::submitAction);


        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(separator, BorderLayout.NORTH);
        box.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));

        box.add(submitButton);
        buttonPanel.add(box, BorderLayout.EAST);

        root.add(buttonPanel, BorderLayout.SOUTH);
        root.add(contentPanel, BorderLayout.CENTER);

    }

    public JButton getSubmitButton() {
        return submitButton;
    }

    /**
     * Next starts disabled; the current form or a finished* call enables it.
     */
    public void configure() {
        submitButton.setEnabled(false);
        this.setVisible(true);
    }


    /**
     * <p>Метод блокирует текущий поток и ждет сигнала пробуждения с GUI
     *
     * @throws InterruptedException
     */
    public void waitSpecialSignalFromUIThread() throws InterruptedException {
        configure();
        Thread waitThread = new Thread() {

            @Override
            public void run() {
                synchronized (LOCK_JFRAME_UI) {
                    blocking = true;
                    try {
                        // Looping guards against spurious wake-ups; a notify while blocking is
                        // still true just waits again.
                        while (blocking && GUIInstaller.this.isVisible()) {
                            System.out.println("wait");
                            LOCK_JFRAME_UI.wait();

                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait, the waiter thread finishes and the caller's
                        // join returns as after a normal signal.
                        e.printStackTrace();
                    }
                    System.out.println("Working now");
                }
            }
        };
        waitThread.start();
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                GUIInstaller.this.setVisible(false);
                GUIInstaller.this.sendNotifySignal();
            }
        });
        waitThread.join();
    }

    /**
     * <p>Посылает сигнал пробуждения. Метод для вызова из GUI-потока
     */
    public void sendNotifySignal() {
        // Cleared before notify so the woken thread sees false and leaves its loop instead of
        // waiting again.
        blocking = false;
        synchronized (LOCK_JFRAME_UI) {
            LOCK_JFRAME_UI.notify();
        }
    }

    /**
     * Removes the last form, which leaves content empty. From then on, Next disposes the frame
     * (see submitAction), so after finishedSuccessfull or finishedWithError enables it, it acts as
     * a close button.
     */
    public void showInstallProgressForm() {
        setTitle("Установка ФСРАР УТМ");
        int componentCount = content.getComponentCount();
        if (componentCount > 0) {
            Component current = content.getComponent(0);
            content.remove(current);
        }

        cleanAndHideMessage();
        messageLabel.setVisible(true);
        logTextAreaScrollPane.setVisible(true);
        // Clears the log kept from the form stage so it shows only install messages.
        logTextArea.setText("");
        pack();
    }

    public void showMessage(final String m) {
        showMessageImpl(m, false);
    }

    public void showBoldMessage(final String m) {
        showMessageImpl(m, true);

    }


    /**
     * Can be called from any thread; the label and log are updated later on the event thread. Each
     * message replaces the label text and is added to the log on a new line, so a first message
     * "A" gives the log text "\nA".
     */
    private void showMessageImpl(final String m, boolean bold) {
        Runnable showTask = new Runnable() {
            @Override
            public void run() {
                messageLabel.setVisible(true);
                messageLabel.setText(m);
                messagePanel.setBoldMessageFont(bold);
                String text = logTextArea.getText();
                logTextArea.setText(text + "\n" + m);
            }
        };
        SwingUtilities.invokeLater(showTask);
    }

    public void cleanAndHideMessage() {
        messageLabel.setVisible(false);
        messageLabel.setText("");
    }


    /**
     * Dispatches to the submit of the form currently shown. When content has no card, which is the
     * case after showInstallProgressForm, the frame is disposed instead. A form not known to this
     * class is ignored.
     */
    public void submitAction(ActionEvent e) {
        Component current = null;
        int componentCount = content.getComponentCount();
        if (componentCount > 0) {
            current = content.getComponent(0);
        }
        if (current == rsaPINForm) {
            rsaPINForm.submit();
        } else if (current == networkForm) {
            networkForm.submit();
        } else if (current == gostPINForm) {
            gostPINForm.submit();
        } else if (current == null) {
            this.dispose();
        }
    }

    /**
     * Expects a card to be present: getComponent(0) throws on an empty panel. Next stays disabled
     * until the new form enables it.
     */
    public void showGOSTForm() {
        submitButton.setEnabled(false);
        cleanAndHideMessage();
        Component current = content.getComponent(0);
        content.remove(current);
        gostPINForm = new GOSTPINForm(this);
        content.add(gostPINForm);
        this.setTitle("Сертификат КЭП");
        pack();
    }


    public void showNetworkForm() {
        cleanAndHideMessage();
        Component current = content.getComponent(0);
        content.remove(current);
        // A new form is built on each call, so earlier field values are not kept.
        networkForm = new NetworkForm();
        networkForm.setGUIInstaller(this);
        content.add(networkForm);
        this.setTitle("Настройка сети");
        pack();
    }

    /**
     * The result is reported only through check. A missing token sets the same error on both
     * targets and nothing is fetched. Otherwise both URLs are fetched on their own, so a failure
     * of one does not skip the other.
     */
    public void checkNetwork(boolean useProxy, String host, String port, NetworkCheckResult check) {
        boolean b =KeyMaster.getInstance().checkTokenIsInserted();
        if(!b) {
            check.setUpdaterCheckException(new IllegalStateException("Проверьте, вставлен ли аппаратный ключ!"));
            check.setBalancerCheckException(new IllegalStateException("Проверьте, вставлен ли аппаратный ключ!"));
            return;
        }

        // Proxy settings go both to the configuration, which is written only when save() is
        // called, and to the JVM-wide system properties used by URL connections. Turning the proxy
        // off clears both, so a proxy from an earlier check does not stay in use.
        if (useProxy) {
            propConfiguration.setProperty("proxy.host", host);
            propConfiguration.setProperty("proxy.port", port);
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", port);

            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", port);
        } else {
            propConfiguration.clearProperty("proxy.host");
            propConfiguration.clearProperty("proxy.port");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");

            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }


        try {
            URL url = new URL(check.getUpdaterURL());
            log.debug("URL:  [{}]", url);
            // A response counts as valid if it is non-blank; its content is not parsed. An empty
            // or whitespace-only body is recorded as an IllegalArgumentException. Connection or
            // I/O errors are recorded as caught.
            String xml = IOUtils.toString(url, "UTF-8");
            log.debug("Ответ сервера:  [{}]", xml);
            if (StringUtils.isBlank(xml)) {
                check.setUpdaterCheckException(new IllegalArgumentException("Некорректный ответ сервера"));
            }
        } catch (Exception e) {
            check.setUpdaterCheckException(e);

        }

        try {
            URL url = new URL(check.getBalancerURL());
            log.debug("URL:  [{}]", url);
            String xml = IOUtils.toString(url, "UTF-8");
            log.debug("Ответ сервера:  [{}]", xml);
            if (StringUtils.isBlank(xml)) {
                check.setBalancerCheckException(new IllegalArgumentException("Некорректный ответ сервера"));
            }
        } catch (Exception e) {
            check.setBalancerCheckException(e);
        }
    }

    private void initNativeComponents() {

        // Hostname verification by the SSL configurator is switched to its normal mode before any
        // connection is opened.
        SSLConfigurator.USE_DUMMY_HOSTNAME_VERIFIER = false;

        librarian = new NativeLibrarian();
        librarian.setAppHome(appHome);
        // Both Windows and Linux library names are registered; initNativeComponents below is
        // called once, after all of them.
        librarian.addNativeLibrary("libtranscrypt.dll");
        librarian.addNativeLibrary("jcPKCS11.dll");
        librarian.addNativeLibrary("jcPKCS11x.dll");
        librarian.addNativeLibrary("pkcs11wrapper.dll");

        librarian.addNativeLibrary("libjcPKCS11.so");
        librarian.addNativeLibrary("libjcPKCS11.so.1");
        librarian.addNativeLibrary("libjcPKCS11x.so");
        librarian.addNativeLibrary("libjcPKCS11x.so.1");
        librarian.addNativeLibrary("libtoken.so.1.0");
        librarian.addNativeLibrary("libtranscrypt.so.1.0");
        librarian.initNativeComponents();
        // On Linux the GOST wrapper is given the absolute path of libtranscrypt.so in the
        // librarian's native directory; initGOSTPassword builds the same path for its own
        // Cryptographer.
        if (librarian.isLinux()) {
            File libFile = new File(librarian.getNativeLibDirPath(), "libtranscrypt.so");
            String cryptoPath = libFile.getAbsolutePath();
            CryptographerWrapper.setNativeCryptoLibraryPath(cryptoPath);

        }


    }

    /**
     * Проверка ПИН-кода при помощи системного пропойдера.
     *
     * @param password
     * @throws KeyStoreException
     * @throws IOException
     */

    public void initRSAPassword(char[] password) throws KeyStoreException, IOException {
        KeyMaster keyMaster = KeyMaster.getInstance();
        keyMaster.setPKCS11ConfigFile(librarian.getPKCS11ConfigFile());
        boolean found = false;
        try {
            keyMaster.setKeystorePassword(password);
            keyMaster.setKeyPassword(password);
            // Skipped on the first attempt, since no provider from this class is registered yet.
            if (!firstCheckRSA) {
                if (keyMaster.getPrivateKeyProvider() != null) {
                    keyMaster.logout();
                    Security.removeProvider(PKCS11_PROVIDER_NAME);
                }

            }
            keyMaster.initByPKCS11KeyStore();
            // Set only after a successful login. An IOException failure keeps it unchanged, so a
            // wrong first PIN still counts as a first check on the next try.
            firstCheckRSA = false;
            found = true;
        } catch (IllegalStateException e) {
            log.error("Check RSA password error", e);
            // An IllegalStateException with some other cause is swallowed here; found stays false
            // and the method ends with the "key cannot be found" message below.
            if (e.getCause() instanceof IOException) {
                throw new IllegalStateException(THE_PASSWORD_IS_INCORRECT);
            } else if (e.getCause() instanceof KeyStoreException) {
                firstCheckRSA = false;
                throw new IllegalStateException("Вставьте носитель содержащий ключ доступа к ЕГАИС");
            }

        } catch (ProviderException e) {
            firstCheckRSA = false;
            log.error("Check RSA password error", e);
            throw new IllegalStateException("Вставьте носитель содержащий ключ доступа к ЕГАИС");
        } catch (LoginException le) {
            log.error("Check RSA password error", le);
            throw new IllegalStateException("Ошибка иннициализации: " + le.getMessage() + ". Попробуйте еще раз");
        }
        if (found) {
            List<String> keyAliases = keyMaster.getKeyAliases();
            log.info("FOUND RSA KEYS:");
            // getCertificate takes no alias, so every iteration logs the same certificate; only
            // the alias line differs.
            for (int i = 0; i < keyAliases.size(); i++) {
                String keyAlias = keyAliases.get(i);
                log.info("" + i + ":" + keyAlias);

                log.info("-------------------");
                X509Certificate certificate = keyMaster.getCertificate();
                log.info("certificate:" + certificate);
                log.info("-------------------");
            }

            propConfiguration.setProperty("crypto.lib.pki.keystorePassword", new String(password));
        } else {
            throw new IllegalStateException("Ошибка. Ключ не может быть найден.");

        }

    }

    /**
     * Returns the certificate picked from the first keystore found. A failed load is reported as a
     * wrong PIN, and an empty keystore list as a missing carrier. On success the password is
     * stored under crypto.lib.gost.keystorePassword. The finally block resets the cryptographer on
     * every exit path.
     */
    public X509Certificate initGOSTPassword(char[]password) throws IOException {
        log.info("LOAD GOST CRYPTO");
        Cryptographer cryptographer;
        if (librarian.isLinux()) {
            File libFile = new File(librarian.getNativeLibDirPath(), "libtranscrypt.so");
            String cryptoPath = libFile.getAbsolutePath();

            cryptographer = new Cryptographer(cryptoPath);
        } else {
            cryptographer = new Cryptographer();
        }
        try {
            String[] availableKeyStores = cryptographer.getAvailableKeyStores();
            if (availableKeyStores == null || availableKeyStores.length == 0) {
                throw new IllegalStateException("Вставьте носитель с квалифицированной электронной подписью");
            }
            // Only the first keystore is used when several carriers are present.
            String keyStoreId = availableKeyStores[0];
            log.info("USE KEYSTORE WITH ID:" + keyStoreId);
            log.info("ENTER PASSWORD (GOST KEY):");
            boolean found = false;
            try {
                cryptographer.loadKeystore(keyStoreId, password);
                found = true;
            } catch (SecurityException | IllegalArgumentException e) {
                log.error("GOST ERROR",e);
                cryptographer.reset();
                throw new IllegalStateException(THE_PASSWORD_IS_INCORRECT);

            }
            if (found) {
                String[] keyAliases = cryptographer.getKeyAliases();
                X509Certificate[] certs = new X509Certificate[keyAliases.length];
                log.info("FOUND GOST KEYS:");
                try {
                    for (int i = 0; i < keyAliases.length; i++) {
                        String keyAlias = keyAliases[i];
                        // Each key is selected with the same password to read its certificate. If
                        // one fails, the loop stops and the remaining certs entries stay null; the
                        // selection below still runs on the partial array.
                        cryptographer.selectPrivateKey(keyAlias, password);
                        log.info("-------------------");
                        certs[i] = cryptographer.getCurrentCertificate();
                        log.info("-------------------");

                    }
                } catch (SecurityException | IOException | IllegalStateException | CertificateException e) {
                    System.err.println(e);

                }

                // keyAliases and certs are parallel arrays: certs[i] belongs to keyAliases[i], and
                // this match depends on it. For example, with aliases [a, b] and a result of b,
                // certs[1] is returned.
                String currentAlias = CertificateUtil.findRecentCertificateAlias(keyAliases, certs);


                // No suitable certificate is treated as an error even though the PIN was accepted.
                if (currentAlias == null) {
                    throw new IllegalStateException("ГОСТ хранилище не содержит подходящего сертификата");
                }
                X509Certificate currentCertificate = null;
                for (int i = 0; i < keyAliases.length; i++) {
                    String keyAlias = keyAliases[i];
                    if (currentAlias.equals(keyAlias)) {
                        currentCertificate = certs[i];
                        break;
                    }
                }

                cryptographer.reset();
                getPropConfiguration().setProperty("crypto.lib.gost.keystorePassword", new String(password));
                return currentCertificate;
            } else {
                throw new IllegalStateException("Произошла системная ошибка при работе с ГОСТ хранилищем ключей.");
            }
        } finally {
            cryptographer.reset();
        }


    }

    /**
     * Сохранение настроечного файла
     */
    public void save() {
        // Writes every property set so far (proxy and both passwords) back to the file it was
        // loaded from. A failure is only logged, so callers do not learn of it.
        try {
            propConfiguration.save();
        } catch (ConfigurationException e) {
            log.error("Ошибка сохранения конфигурационного файла", e);
        }
    }

    public File getAppHome() {
        return appHome;
    }

    public void setAppHome(File appHome) {
        this.appHome = appHome;
    }

    public PropertiesConfiguration getPropConfiguration() {
        return propConfiguration;
    }

    public void setPropConfiguration(PropertiesConfiguration propConfiguration) {
        this.propConfiguration = propConfiguration;
    }

    public NativeLibrarian getLibrarian() {
        return librarian;
    }


    /**
     * Thread-safe entry point: the change runs on the event thread. It shows the wait cursor and
     * disables Next so the user cannot submit again during work.
     */
    public void showProgress() {
        SwingUtilities.invokeLater(this::showProgressInUIThread);
    }

    private void showProgressInUIThread() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        progessBar.setVisible(true);
        progessBar.setValue(100);
        submitButton.setEnabled(false);
    }

    public void hideProgress() {
        SwingUtilities.invokeLater(this::hideProgressInUIThread);
    }

    private void hideProgressInUIThread() {
        progessBar.setValue(0);
        progessBar.setVisible(false);
        // The beep signals the end of a long operation, whether it succeeded or failed.
        Toolkit.getDefaultToolkit().beep();
        this.setCursor(null);
    }

    /**
     * Re-enables Next with an OK icon. With content empty, the next click disposes the frame.
     */
    public void finishedSuccessfull() {
        SwingUtilities.invokeLater(this::finishedSuccessfullImpl);
    }

    private void finishedSuccessfullImpl() {
        hideProgressInUIThread();
        ImageIcon okImageIcon = new ImageIcon(this.getClass().getResource("/ok.png"));
        messageLabel.setIcon(okImageIcon);
        submitButton.setEnabled(true);
    }

    /**
     * Same as finishedSuccessfull but with an error icon; Next is enabled again so the user can
     * close the frame.
     */
    public void finishedWithError() {
        SwingUtilities.invokeLater(this::finishedWithErrorImpl);
    }

    private void finishedWithErrorImpl() {
        hideProgressInUIThread();
        ImageIcon errorImageIcon = new ImageIcon(this.getClass().getResource("/error.png"));
        messageLabel.setIcon(errorImageIcon);
        submitButton.setEnabled(true);
    }

    public boolean isBlocked() {
        return blocking;
    }

    /**
     * The installer is registered with UIInformer before it is shown, so install code can reach
     * the frame. The command-line arguments then go to the shared install environment.
     */
    public static void main(String[] args) throws Exception {

        GUIInstaller installer = new GUIInstaller();
        UIInformer.setGuiInstaller(installer);
        installer.configure();
        InstallEnvironment env = Installer.getEnvironment();
        env.setArgs(args);
    }


}
