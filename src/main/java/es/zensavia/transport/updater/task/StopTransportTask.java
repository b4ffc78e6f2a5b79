/*
 * Stops the running transport before an update. It first asks the transport for its process id
 * over the socket and refuses to go on if none comes back, then marks the server as stopped in the
 * environment. A daemon is stopped and uninstalled as a service; otherwise the transport is asked
 * to shut down over the socket and, after a fixed wait, its process is killed by pid whether or
 * not that request worked.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.UpdaterException;
import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.SocketConnector;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * На остановку транспорта.<br>
 * Метод остановки зависит от того, запущен ли транспорт как служба.
 *
 */
public class StopTransportTask implements Task {
    private static final Logger log = LoggerFactory.getLogger(StopTransportTask.class);

    /**
     * Number of one-second sleeps before the forced kill, about ten seconds in total.
     */
    private static long WAITING_SEC = 10;

    @Override
    public boolean todo(Environment env) {
        try {
            String pid = SocketConnector.requestPID(env);
            //если pid определить не удалось, то как то черевато продолжать
            if(StringUtils.isBlank(pid)){
                // A blank pid would leave nothing to kill in the non-daemon path, so the task
                // fails here before anything is stopped or flagged.
                throw new UpdaterException(this, "\u0422\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442 \u0432\u0435\u0440\u043d\u0443\u043b \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u043e\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 pid=\"" + pid + "\"");
            }
            // The flag is set before either stop path runs, so it stays true even if a later step
            // throws.
            env.setServerStopped(true);
            //Организуем опциональный выбор останова клиента.
            if(env.isDaemon()) {
                TerminalController.stopTerminalAsDaemon();
                TerminalController.uninstallTerminalAsDaemon();
                return true;
            }
            //если не служба, то сначала пробуем остановить через сокет
            try {
                log.debug("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c \u0441\u0438\u0433\u043d\u0430\u043b \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u0443 \u043d\u0430 \u043e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435");
                // A failure of this request is only logged at debug level, because the kill below
                // runs in any case.
                String result = SocketConnector.requestShutdown(env);
                log.debug("\u041e\u0442\u0432\u0435\u0442 \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u0430: {} ", result);
            } catch (Exception e) {
                log.debug("\u041f\u0440\u043e\u0431\u043b\u0435\u043c\u0430 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u0430 \u0447\u0435\u0440\u0435\u0437 \u0441\u043e\u043a\u0435\u0442", e);
            }
            //а затем всё равно принудительно убиваем процесс
            return kill(pid);
        } catch (IOException e) {
            //нужно уведомить сервер об ошибке тут
            throw new UpdaterException(this, e);
        }
    }

    /**
     * Убивание сервака
     */
    private boolean kill(String pid) {
        try {
            for(int i = 0; i < WAITING_SEC ; i++){
                Thread.sleep(1000);
                log.debug("\u041f\u0440\u0438\u043d\u0443\u0434\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0447\u0435\u0440\u0437: {} \u0441\u0435\u043a ", i);

            }
        } catch (InterruptedException e) {
            log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438", e);
            // An interrupt during the wait returns false, and no kill command is sent.
            return false;
        }
        try {
            log.debug("PID \u043f\u0440\u043e\u0446\u0435\u0441\u0441\u0430:{}", pid);
            // On an OS that is neither Windows nor Linux no branch runs, no kill is sent, and the
            // method still returns true.
            if (SystemUtils.IS_OS_WINDOWS) {
                String cmd = String.format("taskkill /pid %s /f", pid);
                // exec only launches the command and does not wait for it, so true means the kill
                // was started, not that the process has ended.
                Runtime.getRuntime().exec(cmd);
            } else if(SystemUtils.IS_OS_LINUX) {
                String cmd = String.format("kill -KILL %s", pid);
                Runtime.getRuntime().exec(cmd);
            }
        } catch (IOException ex) {
            //нужно уведомить сервер об ошибке тут
            throw new UpdaterException(this, ex);
        }
        //если ничего не возникло, то хороший сценарий
        return true;
    }

}
