/*
 * Brings the terminal back up after a restore and records the version it reports. In daemon mode
 * the service is installed and then started; otherwise the start script is launched directly.
 * After a pause it asks the running transport for its version over the socket and stores it in the
 * environment, and an IOException from any step becomes an UpdaterException.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.UpdaterException;
import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.SocketConnector;
import es.zensavia.transport.updater.util.Util;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Задание на восстановление из бэкапа.<br>
 * Но не все так плохо - поднимаем клиента
 *
 */
public class ResurectTask implements Task {
    private static final Logger log = LoggerFactory.getLogger(ResurectTask.class);

    @Override
    public boolean todo(Environment env) {
        try {
            if(env.isDaemon()){
                TerminalController.installTerminalAsDaemon();
                TerminalController.startTerminalAsDaemon(env);
            } else {
                TerminalController.startTerminal(env);
            }
            Util.waitBeforeCheck();
            String newVersion = SocketConnector.requestTransportVersion(env);
            // SendUpdateCompletedTask reads this value when it builds its completion request.
            env.setTransportVersion(newVersion);
            return true;
        } catch (IOException e) {
            throw new UpdaterException(this, e);
        }
    }
}
