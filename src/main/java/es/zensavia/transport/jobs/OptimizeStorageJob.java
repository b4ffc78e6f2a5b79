/*
 * Quartz job that prunes local storage. Cheque records and other database data older than
 * retentionDays are deleted, then two envelope tables are compressed if compressTables is set.
 */
package es.zensavia.transport.jobs;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.ChequeStorage;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Задание оптимизации локального хранилища
 */
public class OptimizeStorageJob implements Job {
    private static final Logger logger = LoggerFactory.getLogger(OptimizeStorageJob.class);


    /**
     * Age limit in days passed to both cleanups; for example, 30 removes data older than thirty
     * days.
     */
    private static int retentionDays = 30;
    /**
     * Public and mutable, and read on each run, so a change takes effect at the next trigger;
     * false skips compression.
     */
    public static boolean compressTables = false;


    @Override
    public void execute(JobExecutionContext context) {

        logger.info("Оптимизация локального хранилища");

        // A failure in any step is logged and stops the steps after it, so compression is skipped
        // if a deletion throws.
        try {
            AppContext appCtx = AppContext.getInstance();
            ChequeStorage chequeStore = appCtx.getChequeStorage();

            logger.debug("Удаление старых записей ранее: {} дней", retentionDays);
            chequeStore.deleteOlderThan(retentionDays);
            appCtx.getDatabaseCleaner().cleanOlderThan(retentionDays);

            if (compressTables) {
                logger.debug("Сжатие таблиц");
                appCtx.compressTable("TICKET_ENVELOPE");
                appCtx.compressTable("WAYBILL_ENVELOPE");
            }

            logger.info("Оптимизация локального хранилища завершена");

        } catch (Throwable e) {
            logger.error("Ошибка удалении старых квитанций", e);
        }
    }

}
