/*
 * Asks the update server whether this client may install the pending update, and returns the
 * server's answer as the task result. It builds a GET request from the server address and a query
 * carrying the current transport version, the update version and the client id. It reads the whole
 * reply as UTF-8 XML and passes it to the shared parser. Earlier steps must have stored those
 * three values in the environment. A network or parse failure becomes UpdaterException rather than
 * false.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.UpdaterException;
import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.Util;
import es.zensavia.transport.updater.xml.XMLResponseHandler;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Проверяю разрешение на обновление
 *
 */
public class CheckPermissionTask implements Task {

    private static final Logger log = LoggerFactory.getLogger(CheckPermissionTask.class);
    private static final String REQUEST_TEMPLATE = "/permit?v=%s&u=%s&cid=%s";

    @Override
    public boolean todo(final Environment env) {
        try {
            log.debug("Отправка запроса на получение текущей версии транспорта");
            String clientId = env.getClientId();
            String appVersion = env.getTransportVersion();
            String updateVersion = env.getUpdateVersion();
            log.debug("Версия транспорта: {} Версия обновления: {}", appVersion, updateVersion);
            // Util.encode fills the template in order: v is the current transport version, u the
            // update version and cid the client id. The template supplies the leading slash after
            // the update address.
            final String url = env.getUpdateAddress()
                    + Util.encode(REQUEST_TEMPLATE, appVersion, updateVersion, clientId);
            log.debug("Запрос на разрешения установки обновления URL:  {} ", url);
            final URL serverURL = new URL(url);
            final String xml = IOUtils.toString(serverURL, "UTF-8");
            // A refusal from the server ends the task with false. Errors take a different route
            // and throw.
            final boolean permit = parsePermitXML(xml);
            log.debug("Разрешение выдано:  {} ", permit);
            return permit;
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new UpdaterException(this, e);
        }
    }

    /**
     * Парсит ответ о разрешении в формате xml.
     */
    public boolean parsePermitXML(final String xml) throws SAXException, ParserConfigurationException, IOException {
        // Util.parseXML does the parsing, and only the permit flag of the resulting handler is
        // read.
        final XMLResponseHandler handler = Util.parseXML(xml);
        return handler.getPermit();
    }

}
