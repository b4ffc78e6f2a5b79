/*
 * Quartz job that runs one document download pass. When a flag is set, the pass only runs if some
 * cheque is still waiting for its reply.
 */
package es.zensavia.transport.jobs;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.config.AppConfig;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Задание для получения документов
 */
public class DocumentRefreshJob implements Job {
    private static final Logger logger = LoggerFactory.getLogger(DocumentRefreshJob.class);


    @Override
    public void execute(JobExecutionContext context) {
        logger.info("Получение документов с сервера ЕГАИС по расписанию");

        // With refresh.server.doc.enable true (default false), the download is skipped when
        // countPending with filter {1} returns zero; with the flag off, the download runs on every
        // trigger.
        if (AppConfig.getInstance().getBoolean("refresh.server.doc.enable", false)) {
            int qtyChecks = AppContext.getInstance().getChequeStorage().countPending(new Integer[]{1});
            logger.info("Количество отправленных и непогашенных квитанцией документов розницы: [{}]", qtyChecks);
            if (!(qtyChecks != 0)) {
                logger.info("Получение документов с сервера ЕГАИС пропущено в связи с отсутствием необходимости");
                return;
            }
        }

        DocumentDownloadTask downloader = new DocumentDownloadTask();
        downloader.downloadDocuments();

        logger.info("Завершение задачи получения документов с сервера ЕГАИС по расписанию");
    }

}
