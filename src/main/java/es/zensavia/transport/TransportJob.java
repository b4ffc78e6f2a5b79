/*
 * Runs as a scheduled Quartz job that sends stored cheques and then wholesale documents to a
 * remote processing service, and writes a result status back on each record. Each phase first
 * retries records in status 8 and then sends records in status 0, so records that hit connection
 * errors in earlier runs go out before new work. Cheques can go by multipart HTTP upload, by the
 * web service, or both, depending on the static flags as they are at dispatch time. Documents
 * always go through the web service. Each send maps its outcome to a code: 1 or 2 for success, 8
 * for I/O errors, 9 for serialization or runtime errors, and 10 for anything else.
 */
package es.zensavia.transport;

import es.zensavia.transport.config.AppConfig;
import es.zensavia.transport.cheque.Receipt;
import es.zensavia.transport.document.DocumentEntry;
import es.zensavia.transport.http.MultipartUploader;
import es.zensavia.transport.util.Base64Codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Таск по выгрузке данных в ЕГАИС.
 *
 */
public class TransportJob implements Job {
    private static final Logger logger = LoggerFactory.getLogger(TransportJob.class);
    private static boolean running = false;
    /**
     * Отправка через HTTP.
     */
    public static boolean useHttp = false;
    /**
     * Включение веб-службы.
     */
    public static boolean useWebService = true;
    /**
     * Отправка через веб-службу зашифрованного конверта вместо сырых данных.
     */
    public static boolean useEncryption = false;

    @Override
    public void execute(final JobExecutionContext jobExecutionContext) {
        logger.info("Отправка данных на сервер ЕГАИС по расписанию");
        /* статусы для отбора: 8 — ошибка связи при прошлой отправке, 0 — новые */
        Integer[] transportedStatuses = new Integer[] {8};
        // Only codes 8 and 0 are selected, so records left in status 9 or 10 are never picked up
        // again by this job.
        Integer[] newStatuses = new Integer[] {0};
        /* Хранилище чеков */
        ChequeStorage chequeStorage = AppContext.getInstance().getChequeStorage();
        /* Отправка новых и отправленных чеков */
        try {
        	// The retry list is read before the new list is sent. A new record that fails with an
        	// I/O error in this run moves to status 8 and waits for the next run instead of being
        	// retried twice in one run.
        	List<Long> transportedDocuments = chequeStorage.findIdsByStatus(transportedStatuses);
        	if (!transportedDocuments.isEmpty()) {
        		logger.info("Публикация (предыдущих) данных в кол-ве: {}", transportedDocuments.size());
				dispatchCheques(transportedDocuments, chequeStorage);
				logger.info("Конец публикации данных");
        	}
        	List<Long> newDocuments = chequeStorage.findIdsByStatus(newStatuses);
        	logger.info("Публикация новых данных в кол-ве: {}", newDocuments.size());
        	if (!newDocuments.isEmpty()) {
				dispatchCheques(newDocuments, chequeStorage);
				logger.info("Конец публикации (новых) данных");
        	}
        } catch (Throwable e) {
			// Catching Throwable keeps a failure in the cheque phase from skipping the document
			// phase. Per-record send errors are handled inside the dispatch methods, so this
			// mostly catches lookup failures, such as an exception from getCheque, which also ends
			// the rest of that batch.
			logger.error("Ошибка при публикации данных", e);
        }
        // The document phase repeats the same retry-then-new order against the document store.
        DocumentStorage documentStorage = AppContext.getInstance().getDocumentStorage();
        /* Отправка новых и отправленных документов */
        try {
        	List<Long> transportedDocuments = documentStorage.findIdsByStatus(transportedStatuses);
        	if (!transportedDocuments.isEmpty()) {
        		logger.info("Отправка (предыдущих) оптовых документов в кол-ве: {}", transportedDocuments.size());
				dispatchDocuments(transportedDocuments, documentStorage);
				logger.info("Конец публикации данных");
        	}
        	List<Long> newDocuments = documentStorage.findIdsByStatus(newStatuses);
        	logger.info("Публикация новых данных в кол-ве: {}", newDocuments.size());
        	if (!newDocuments.isEmpty()) {
				dispatchDocuments(newDocuments, documentStorage);
				logger.info("Конец публикации (новых) данных");
        	}
        } catch (Throwable e) {
			logger.error("Ошибка при публикации данных", e);
        }
    }

    /**
     * The two paths run independently. With both flags set, each cheque is sent twice, once by
     * each path, and only the web-service outcome is stored.
     */
    private void dispatchCheques(final List<Long> cheques, final ChequeStorage storage) {
        if (useHttp) {
	        logger.debug("Отправка через HTTP");
	        String address = AppConfig.getInstance().getString("processing.address");
	        MultipartUploader uploader = new MultipartUploader();
	        uploader.setEndpoint(address);
	        for (Long chequeId : cheques) {
	        	Receipt cheque = storage.getCheque(chequeId);
	            byte[] data = cheque.getRawData();
	            final String replyId = cheque.getReplyId();
	            logger.debug("Публикация чека с идентификатором: {}", cheque.getReplyId()); 
	            String statusMessage;
	            // Every branch below sets a nonzero value, so after the try status is always 2, 8,
	            // 9 or 10.
	            int status = 0;
	            try {
	                // The raw data goes as UTF-8 text, and the envelope goes Base64-encoded
	                // alongside it, all in one upload call.
	                byte[] envelope = cheque.getEnvelope();
	                String message = new String(data, StandardCharsets.UTF_8);
	                final String reply = uploader.upload(message, replyId, Base64Codec.encode(envelope));
	                logger.debug("Публикация: {}. Ответ сервера: {}", message, reply);
	                statusMessage = reply;
	                status = 2;
	            } catch (IOException e) {
	                logger.error("Ошибка связи: " + cheque, e);
	                statusMessage = messageOf(e);
	                status = 8;
	            } catch (RuntimeException e) {
	                logger.error("Ошибка при публикации: " + cheque, e);
	                statusMessage = messageOf(e);
	                status = 9;
	            } catch (Exception e) {
	                logger.error("Неизвестная ошибка: " + cheque, e);
	                statusMessage = messageOf(e);
	                status = 10;
	            }
	            // Recording is skipped when the web service also runs, because
	            // sendChequesViaWebService then writes its own status for the same cheque.
	            if (!useWebService && (status > 0)) {
	            	storage.updateStatus(cheque, status, statusMessage.getBytes(StandardCharsets.UTF_8));
	            }
	        }
        }
        if (useWebService) {
        	sendChequesViaWebService(cheques, storage);
        }
    }

    /**
     * Sends each cheque by id and stores its outcome right away, so a failure on one cheque does
     * not stop the others.
     */
    private void sendChequesViaWebService(final List<Long> chequeIds, final ChequeStorage storage) {
        logger.debug("Отправка через веб-службу");
        for (Long chequeId : chequeIds) {
        	Receipt cheque = storage.getCheque(chequeId);
            int status = 0;
            String statusMessage = "";
            try {
                String replyId = cheque.getReplyId();
                byte[] data;
                // The useEncryption flag decides which stored bytes are sent: the encrypted
                // envelope or the raw cheque data.
                if (useEncryption) {
                	data = cheque.getEnvelope();
                    logger.debug("Используем зашифрованный конверт");
                } else {
                	data = cheque.getRawData();
                    logger.debug("Используем сырые данные");
                }
                sendMessage(replyId, "Cheque", data);
                // Web-service success is stored as 1, which keeps it apart from the 2 written by
                // the HTTP path.
                status = 1;
                statusMessage = "OK";
            } catch (IOException e) {
                logger.error("Ошибка при отправки через веб-службу", e);
                status = 8;
                statusMessage = messageOf(e);
            } catch (ParserConfigurationException | TransformerException e) {
                logger.error("Ошибка сериализации чека в XML", e);
                status = 9;
                statusMessage = messageOf(e);
            } catch (Exception e) {
                logger.error("Неизвестная ошибка: " + cheque, e);
                status = 10;
                statusMessage = messageOf(e);
            }
            // The catch chain always leaves status above 0, so this check passes once the try has
            // finished.
            if (status > 0) {
                storage.updateStatus(cheque, status, statusMessage.getBytes(StandardCharsets.UTF_8));
            }
        }
        logger.debug("Отправка через веб-службу завершена");
    }

    /**
     * A new client is built through WebServiceConfig for every message. The type argument is
     * "Cheque" for cheques or the document's own type for documents.
     */
    private static void sendMessage(String replyId, String type, final byte[] xml) throws Exception {
        WebServiceConfig.buildClient().send(replyId, type, xml);
    }

    /**
     * Documents go through sendMessage whatever useHttp and useWebService are set to. They use the
     * same status codes as the cheque web-service path.
     */
    private void dispatchDocuments(final List<Long> documents, final DocumentStorage storage) {
        String address = AppConfig.getInstance().getString("processing.address");
        MultipartUploader uploader = new MultipartUploader();
        uploader.setEndpoint(address);
        logger.debug("Отправка через веб-службу");
        for (Long documentId : documents) {
        	DocumentEntry document = storage.getDocument(documentId);
            int status = 0;
            String statusMessage = "";
            try {
                String replyId = document.getReplyId();
                byte[] deliveryXml = document.getXml();
                sendMessage(replyId, document.getType(), deliveryXml);
                status = 1;
                statusMessage = "OK";
            } catch (IOException e) {
                logger.error("Ошибка при отправки через веб-службу", e);
                status = 8;
                statusMessage = messageOf(e);
            } catch (ParserConfigurationException | TransformerException e) {
                logger.error("Ошибка сериализации чека в XML", e);
                status = 9;
                statusMessage = messageOf(e);
            } catch (Exception e) {
                logger.error("Неизвестная ошибка: " + document, e);
                status = 10;
                statusMessage = messageOf(e);
            }
            if (status > 0) {
                storage.updateStatus(document, status, statusMessage.getBytes(StandardCharsets.UTF_8));
            }
            logger.debug("Отправка через веб-службу успешно завершена");
        }
    }

    /** The exception's message, or its description when it has none, for the status column. */
    private static String messageOf(final Exception e) {
        // An exception created without a message, such as new IOException(), yields its
        // toString(), which is just the class name, so the status column never receives null.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
