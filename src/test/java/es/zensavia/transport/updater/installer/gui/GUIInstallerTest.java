package es.zensavia.transport.updater.installer.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import es.zensavia.transport.updater.installer.app.Installer;
import es.zensavia.transport.updater.installer.app.UIInformer;

/**
 * The installer window's start: it opens with its first form, takes the arguments into the install environment, and the
 * install steps' messages (sent through UIInformer) reach its log.
 */
public class GUIInstallerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void windowOpensAndShowsInstallMessages() throws Exception {
        String[] args = {"-home", "target/install"};
        System.setProperty("app.home", folder.getRoot().getAbsolutePath());
        GUIInstaller.main(args);
        GUIInstaller window = null;
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof GUIInstaller && frame.isVisible()) {
                window = (GUIInstaller) frame;
            }
        }
        try {
            assertNotNull("window shown", window);
            assertTrue("first form: the RSA token PIN", contains(window, RSAPINForm.class));
            assertArrayEquals(args, Installer.getEnvironment().getArgs());
            UIInformer.info("step one done");
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(logText(window).contains("step one done"));
        } finally {
            UIInformer.setGuiInstaller(null);
            System.clearProperty("app.home");
            if (window != null) {
                window.dispose();
            }
        }
    }

    /**
     * The GOST form's submit saves the settings once: a second save would rewrite them while the install reads them.
     * The window waits for its signal (as when blocked), so the submit, with a PIN given, starts no install here.
     */
    @Test
    public void gostSubmitSavesSettingsOnce() throws Exception {
        System.setProperty("app.home", folder.getRoot().getAbsolutePath());
        GUIInstaller window = new GUIInstaller();
        AtomicInteger saves = new AtomicInteger();
        window.setPropConfiguration(new PropertiesConfiguration(new File(folder.getRoot(), "transport.properties")) {
            @Override
            public void save() throws ConfigurationException {
                saves.incrementAndGet();
                super.save();
            }
        });
        Thread waiting = new Thread(() -> {
            try {
                window.waitSpecialSignalFromUIThread();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            waiting.start();
            for (int i = 0; i < 500 && !window.isBlocked(); i++) {
                Thread.sleep(10);
            }
            assertTrue("window waits for its forms", window.isBlocked());
            SwingUtilities.invokeAndWait(window::showGOSTForm);
            SwingUtilities.invokeAndWait(() -> find(window, GOSTPINForm.class).pin1.setText("1234"));
            SwingUtilities.invokeAndWait(() -> window.submitAction(null));
            waiting.join(5000);
            assertEquals(1, saves.get());
        } finally {
            System.clearProperty("app.home");
            window.dispose();
        }
    }

    private static boolean contains(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) || child instanceof Container && contains((Container) child, type)) {
                return true;
            }
        }
        return false;
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            T found = type.isInstance(child) ? type.cast(child)
                    : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String logText(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component child : container.getComponents()) {
            if (child instanceof JTextArea) {
                text.append(((JTextArea) child).getText());
            } else if (child instanceof Container) {
                text.append(logText((Container) child));
            }
        }
        return text.toString();
    }
}
