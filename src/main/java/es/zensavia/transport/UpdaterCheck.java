/*
 * Decides whether the Transport Updater service counts as running. It asks the updater for its
 * version over a socket and compares the answer with the "updater.version" value in the freshly
 * reloaded AppConfig.
 */
package es.zensavia.transport;

import es.zensavia.transport.config.AppConfig;
import es.zensavia.transport.util.SocketConnector;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Проверка состояния сервиса Transport Updater
 *
 */
public class UpdaterCheck {

    private static final Logger logger = LoggerFactory.getLogger(UpdaterCheck.class);

    /**
     * Read once, when the class loads, so changing the property later has no effect.
     */
    private static final String checkMode = System.getProperty("check.updater", "enable");

    /**
     * Проверка состояния сервиса Transport Updater.
     * @return - состояние
     */
    public static boolean isUpdaterCheckEnabled() {
		// Only "enable" triggers a real check; "disable" and any other value report success.
		if ("enable".equals(checkMode)) {
			return checkUpdaterState();
		} else if ("disable".equals(checkMode)) {
			logger.debug("Проверка запуска ПО Terminal Updater отключена");
			return true;
		} else {
			return true;
		}
    }

    private static boolean checkUpdaterState() {
        try {
            logger.info("Проверка состояния Transport Updater");
            String answer = SocketConnector.requestUpdaterVersion();
            // Reloading first means the comparison uses the version currently on disk, not a
            // cached one.
            AppConfig.reload();
            String version = AppConfig.getInstance().getValue("updater.version");
            if (version.equals(answer)) {
                return true;
            } else {
                logger.error("Ошибка проверки состояния Transport Updater. Не верный ответ: [{}].", answer);
            }
        } catch (IOException e) {
            logger.error("Ошибка проверки состояния Transport Updater.", e);
        }
        logger.info("Проверьте запущен ли Transport Updater.");
        logger.info("Проверьте не занят ли порт [{}] другим приложением", "8193");
        // Reached both on a version mismatch and on an IOException.
        return false;
    }
}
