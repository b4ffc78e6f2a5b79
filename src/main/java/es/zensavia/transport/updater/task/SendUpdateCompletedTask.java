/*
 * Tells the update server that the update has finished by issuing a GET to the update address
 * extended with the transport version and client id. The response body is only logged, and any
 * failure to build the URL, connect or read is logged and swallowed, so the task returns true in
 * every case.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.Util;

import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Задание отпраки на сервер цезаря, что обновление завершено
 * по тем или иным причинам
 *
 */
public class SendUpdateCompletedTask implements Task {
    private static final Logger log = LoggerFactory.getLogger(SendUpdateCompletedTask.class);

    private static final String REQUEST_TEMPLATE ="/complete?v=%s&cid=%s";

    @Override
    public boolean todo(Environment env) {
        String clientId = env.getClientId();
        String newTransportVersion = env.getTransportVersion();
        String url = env.getUpdateAddress();
        // The array gives the version first and the client id second, matching the order of the v
        // and cid placeholders in the template.
        url += Util.encode(REQUEST_TEMPLATE, new String[]{newTransportVersion, clientId});
        log.debug("\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u044f\u0435\u043c \u0441\u0435\u0440\u0432\u0435\u0440 \u043e \u0442\u043e\u043c, \u0447\u0442\u043e \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e \u0443\u0441\u043f\u0435\u0448\u043d\u043e. URL:  {} ", url);
        try {
            String html = IOUtils.toString(new URL(url), "UTF-8");
            log.debug(html);
        } catch (Exception e) {
            log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0435 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u043f\u043e \u0430\u0434\u0440\u0435\u0441\u0443:  {} ", url);
        }
        return true;
    }
}
