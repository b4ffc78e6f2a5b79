package es.zensavia.transport.jobs;

import es.zensavia.transport.UpdaterCheck;

import java.util.Timer;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Завершает приложение, если проверка состояния Transport Updater не пройдена.
 */
public class RestartWatchdogJob implements Job {
    private static final Logger logger = LoggerFactory.getLogger(RestartWatchdogJob.class);

    public static int restartAttempts = 0;


    @Override
    public void execute(JobExecutionContext context) {

        try {
            // isUpdaterCheckEnabled is true when the updater answers its version or the check is
            // disabled; the job does nothing then. The application is stopped only when the check fails.
            if (UpdaterCheck.isUpdaterCheckEnabled()) {
                return;
            }
            try {
                // Timer threads are not daemons, so HaltTask can still fire 5000 ms later while
                // System.exit runs shutdown hooks.
                Timer timer = new Timer();
                long delayTime = 5000;

                logger.debug("Принудительная остановка запустится через:{} мс", delayTime);
                timer.schedule(new HaltTask(), delayTime);
                System.exit(0);

            } finally {
                // System.exit never returns normally, so this halt runs only if exit throws.
                Runtime.getRuntime().halt(0);
            }
        } catch (Throwable e) {
            logger.error("Ошибка проверки состояния Transport Updater.", e);
        }
    }
}
