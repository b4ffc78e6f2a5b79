/*
 * Asks the running transport for its version over a socket and stores it. Then it asks the update
 * server for the update's download address and stores it in the environment as a URL. It returns
 * false when the transport cannot be reached or the server returns a blank address, so the update
 * does not go on. A malformed address or another I/O error in the server step throws
 * UpdaterException.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.UpdaterException;
import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.SocketConnector;
import es.zensavia.transport.updater.util.UpdateServerConnector;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Проверяю версию транспорта и получаю адрес загрузки обновления
 *
 */
public class CheckVersionTask implements Task {

    private static final Logger log = LoggerFactory.getLogger(CheckVersionTask.class);

    @Override
    public boolean todo(final Environment env) {
        try {
            log.debug("Отправка запроса на получение текущей версии транспорта");

            final String version;
            // An unreachable transport is treated as not running. It yields false instead of
            // aborting with an exception.
            try {
                version = SocketConnector.requestTransportVersion(env);
            } catch (IOException e) {
                log.info("Транспорт не запущен");
                log.error("Ошибка при получении версии транспортного терминала", e);
                return false;
            }

            log.debug("Ответ транспорта: {} ", version);
            // The version is stored before the server call because getUpdateURL receives the whole
            // environment.
            env.setTransportVersion(version);

            final String updateURL = UpdateServerConnector.getUpdateURL(env);
            log.debug("Обновление будет загружено по URL:  {} ", updateURL);
            // A null, empty or whitespace-only answer ends the task with false without setting a
            // download URL.
            if (StringUtils.isBlank(updateURL)) {
                return false;
            }
            final URL downloadURL = new URL(updateURL);
            env.setDownloadURL(downloadURL);

        } catch (IOException e) {
            throw new UpdaterException(this, e);
        }
        return true;
    }

}
