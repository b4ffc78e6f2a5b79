/*
 * Downloads the files the upload web service lists into a local directory, resuming partial
 * downloads chunk by chunk, then routes each one. A reply matching a stored cheque receipt updates
 * that cheque's status. A reply whose replyId already has a file in the xml directory is left
 * alone. Anything else is saved to the document store unless its fileId is already there. After
 * routing, the file is closed on the server and the local copies are removed. Files that are too
 * large or that throw are not closed, so they come back in later listings. A skipped set of their
 * fileIds lets the loop end once nothing else remains.
 */
package es.zensavia.transport.jobs;

import es.zensavia.exchange.DocumentRecord;
import es.zensavia.transport.AppContext;
import es.zensavia.transport.ChequeStorage;
import es.zensavia.transport.DocumentStore;
import es.zensavia.transport.WebServiceConfig;
import es.zensavia.transport.cheque.Receipt;
import es.zensavia.transport.config.AppConfig;
import es.zensavia.transport.util.XmlParsers;
import es.zensavia.ws.DocumentDirectories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.apache.commons.io.FileUtils;
import org.datacontract.schemas._2004._07.dataexchange.FileInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ru.fsrar.services.dataexchange._2014._03.IUploadService;

/**
 * Задача получение документов с сервера ЕГАИС.
 */
public class DocumentDownloadTask {

    private static final Logger logger = LoggerFactory.getLogger(DocumentDownloadTask.class);

    /**
     * Number of bytes requested from getFileChunk per call; downloadFile also advances its offset
     * by this amount after each chunk.
     */
    private int chunkSize = 16381;

    /**
     * Size limit of 100 MiB (104,857,600 bytes): larger listed files are skipped without any
     * download, and downloadFile only logs when the bytes it wrote pass this value.
     */
    private long maxFileSize = 100L * 1024 * 1024;

    /**
     * Keeps asking for the file list after each pass and stops when it comes back empty or lists
     * only files skipped or failed earlier in this run. A
     * failure on one file is logged and the rest continue, but a failure fetching the list ends
     * the whole run.
     */
    public final void downloadDocuments() {

        logger.info("Получение документов с сервера ЕГАИС");

        try {
            // The client bundle supplies both the service proxy and the directory where downloads
            // are stored under their fileId.
            DocumentDirectories dirs = WebServiceConfig.buildClient();
            IUploadService service = dirs.getService();


            logger.info("Запрос документов с сервера");
            List<FileInfo> fileInfo = service.getFilesToDownload().getFileInfo();
            // Holds the fileIds that were too large or threw; only hasPending reads it, and the
            // inner loop still attempts every listed item on each pass, so a failed file is
            // retried while other files keep the loop going.
            Set<String> skipped = new HashSet<>();

            while (hasPending(fileInfo, skipped)) {

                logger.debug("Документов для скачивания на сервере: [{}]", fileInfo.size());

                for (FileInfo item : fileInfo) {
                    File tempFile;
                    try {
                        String replyId = item.getReplyId().getValue();
                        String fileId = item.getFileId().getValue();
                        int fileSize = item.getFileSize();
                        String replyDocType = item.getReplyDocType().getValue();
                        JAXBElement<String> senderId = item.getSenderId();

                        logger.debug("Получение документа с сервера с параметрами: fileId:[{}], replyId:[{}], fileSize:[{}], replyDocType:[{}]", fileId, replyId, fileSize, replyDocType);

                        // fileSize is an int widened to long for this comparison; the continue
                        // skips closeFile, so the file stays on the server's list.
                        if (fileSize > maxFileSize) {
                            logger.error("Файл обрабатываться не будет. Размер превышает максимальны fileId:[{}], replyId:[{}], fileSize:[{}] байт, replyDocType:[{}]", fileId, replyId, fileSize, replyDocType);
                            skipped.add(fileId);
                            continue;
                        }

                        // fileInDirectory throws IOException for a fileId that would resolve
                        // outside the download directory, and the per-file catch handles it. A
                        // file whose length already equals fileSize is reused; any other length
                        // calls downloadFile, which appends from the current length.
                        tempFile = fileInDirectory(dirs.getDirectory(), fileId);
                        if ((tempFile.length() != fileSize))
                            downloadFile(tempFile, fileSize, fileId, service);

                        logger.debug("Получен документ с сервера. Отправитель:{} Размер файла: {}", senderId.getValue(), tempFile.length());

                        DocumentRecord doc = new DocumentRecord();
                        doc.setFile(tempFile);
                        doc.setFileId(fileId);
                        doc.setReplyId(replyId);
                        doc.setReplyDocType(replyDocType);

                        logger.info("Анализ содержимого документа {}: [{}]", doc.getFileId(), doc.getFile().toPath());

                        // Labeled block: each break handling jumps past the database save to the
                        // closeFile call, so cheque replies and already processed replies are
                        // still acknowledged to the server.
                        handling:
                        {
                            // 1. Документ - Квитанция на чек
                            Receipt receipt = AppContext.getInstance().getChequeStorage().findReceipt(
                                    doc.getReplyId(),
                                    new Integer[]{1}
                            );
                            // A non-null receipt for this replyId, found with the filter {1},
                            // makes the document a cheque reply that is handled entirely inside
                            // this branch.
                            if (receipt != null) {
                                logger.info("Тип документа - квитанция на чек ({}) с UUID [{}]", "Cheque", doc.getReplyId());
                                byte[] bytes = FileUtils.readFileToByteArray(doc.getFile());
                                String chequeResult = new String(bytes, StandardCharsets.UTF_8);
                                logger.info("Содержимое документа: [{}]", chequeResult);
                                // удаляем все символы до первого '<', иначе парсер не отработает
                                String chequeResultOriginal = chequeResult;
                                int headerEndIndex = chequeResult.indexOf('<');
                                // Text before the first '<' is cut so the parser starts at markup;
                                // for example, with '<' at index 3, parsing begins at
                                // substring(3). The untrimmed text is what gets stored on error.
                                if (headerEndIndex != 0) {
                                    chequeResultOriginal = chequeResult.substring(headerEndIndex);
                                }
                                // парсинг ответа сервера
                                Document xml = XmlParsers.getDocumentBuilder().parse(new InputSource(new StringReader(chequeResultOriginal)));
                                // ищем ошибки
                                NodeList errorNodes = xml.getElementsByTagName("error");
                                // Status depends only on whether the reply has any element named
                                // error: none gives 2 and one or more gives 12, so these are the
                                // only two values that reach the branch below.
                                int status = 2;
                                if (errorNodes.getLength() != 0) {
                                    status = 12;
                                }

                                ChequeStorage chequeStorage = AppContext.getInstance().getChequeStorage();
                                String chequeUuid = receipt.getUuid();

                                if (status == 2) {
                                    logger.info("Документ Cheque c UUID: [{}] - успешная фиксация на сервере ЕГАИС", chequeUuid);
                                    chequeStorage.markSent(chequeUuid);
                                } else {
                                    logger.info("Документ Cheque c UUID: [{}] - ошибка фиксации на сервере ЕГАИС", chequeUuid);
                                    // On error the full reply text, prefix included, is stored
                                    // with the receipt, and the downloaded file is copied next to
                                    // it as Error_ followed by the cheque uuid.
                                    chequeStorage.updateStatus(receipt, status, chequeResult.getBytes(StandardCharsets.UTF_8));
                                    // сохраняем все ответы с ошибкой
                                    File tempParent = doc.getFile().getParentFile();
                                    File yourFile = FileUtils.getFile(tempParent, "Error_" + chequeUuid);
                                    FileUtils.copyFile(doc.getFile(), yourFile);
                                    logger.info("Ответ сервера сохранен в файл: [{}]", yourFile.getAbsolutePath());
                                }

                                //пропускаем сохранение в БД
                                break handling;
                            }

                            // 2. Остальные документы сохраняем в БД
                            //ReplyId не пустой? Ответ проверен?
                            if (!doc.getReplyId().isEmpty()) {
                                // The xml directory comes from xml.dir.path when it is set,
                                // otherwise app.home/xml; deleteTempFile resolves it the same way,
                                // so both look at the same file named by replyId.
                                AppConfig config = AppConfig.getInstance();
                                File xmlDirPath;
                                if (config.hasProperty("xml.dir.path")) {
                                    //Получение пути каталога для обработки из настроек
                                    xmlDirPath = new File(config.getProperty("xml.dir.path"));
                                } else {
                                    xmlDirPath = new File(config.getString("app.home"), "xml");
                                }

                                //полное имя файла для проверки
                                File futureFile = fileInDirectory(xmlDirPath, doc.getReplyId());

                                //Если Файл есть и это не директория
                                if (futureFile.exists() && !futureFile.isDirectory()) {
                                    //есть значит уже обработан
                                    logger.debug("Чек ReplyId: [{}] уже обработан", doc.getReplyId());

                                    //пропускаем сохранение в БД
                                    break handling;
                                }
                            }

                            // Сохраняем в БД
                            logger.info("Получен оптовый документ. ReplyId: [{}] FileId: [{}]", doc.getReplyId(), doc.getFileId());

                            String replyId1 = doc.getReplyId();
                            String fileId1 = doc.getFileId();
                            String docType = doc.getReplyDocType();

                            DocumentStore store = AppContext.getInstance().getDocumentStore();
                            // The fileId lookup keeps a document listed twice from being stored
                            // twice; when a record already exists nothing is written, but the file
                            // is still closed below.
                            if (store.findByFileId(fileId1) == null) {

                                // try-with-resources closes the stream before the temporary file
                                // is deleted further down.
                                try (FileInputStream fis = new FileInputStream(doc.getFile())) {
                                    store.save(replyId1, fileId1, docType, fis);
                                }
                                logger.info("Документ ReplyId: [{}] FileId: [{}] сохранен в БД", doc.getReplyId(), doc.getFileId());

                            }
                        }

                        // Сообщить серверу, что файл получен
                        service.closeFile(fileId);
                        logger.debug("На сервер отправлено уведомление о том, что файл [{}] скачан", fileId);

                        // Reached only when handling finished without throwing and closeFile
                        // succeeded; the file named replyId in the xml directory is then removed.
                        deleteTempFile(replyId);
                        // Deleting the download is on unless processing.ws.deleteDownloadedFiles
                        // is false; a failed delete is only logged and the file is left in place.
                        if (AppConfig.getInstance().getBoolean("processing.ws.deleteDownloadedFiles", true)) {
                            logger.debug("Удаление временного файла: {}", tempFile.getAbsolutePath());
                            try {
                                Files.deleteIfExists(tempFile.toPath());
                            } catch (IOException e) {
                                logger.error("Не удалось удалить файл: {}", tempFile.getAbsolutePath(), e);
                            }
                        } else {
                            logger.debug("Удаление временных файлов, полученных с сервера ЕГАИС, отключено");
                        }

                    } catch (Exception e) {
                        logger.error("Ошибка при получении и чтении документа", e);
                        // Adding the id lets a listing made up only of failing files end the run;
                        // idOf tolerates a missing fileId element and adds null in that case.
                        skipped.add(idOf(item));
                    }
                }

                // Listing again after each full pass picks up files the server added in the
                // meantime; an exception here goes to the outer catch and ends the run.
                fileInfo = service.getFilesToDownload().getFileInfo();
            }


        } catch (Throwable e) {
            // Because Throwable is caught, neither client setup nor listing errors leave this
            // method; callers only see the log.
            logger.error("Ошибка при получении и чтении документов с сервера ЕГАИС", e);
        } finally {
            logger.info("Завершение задачи получения документов с сервера ЕГАИС");
        }
    }


    /**
     * Removes the file named replyId from the xml directory. It returns true for an empty replyId
     * or when the path is a directory. It returns false when the name escapes the directory or the
     * delete throws. Otherwise it returns whether a file existed and was deleted.
     */
    private static boolean deleteTempFile(String replyId) {

        if (replyId.isEmpty()) {
            return true;
        }

        AppConfig config = AppConfig.getInstance();
        File xmlDirPath;
        if (config.hasProperty("xml.dir.path")) {
            //Получение пути каталога для обработки из настроек
            xmlDirPath = new File(config.getProperty("xml.dir.path"));
        } else {
            xmlDirPath = new File(config.getString("app.home"), "xml");
        }

        //полное имя файла для проверки
        File futureFile;
        try {
            futureFile = fileInDirectory(xmlDirPath, replyId);
        } catch (IOException e) {
            logger.error("Не удалось удалить файл: {}", replyId, e);
            return false;
        }

        //Если это директория, ничего не удаляем
        if (futureFile.isDirectory()) {
            return true;
        }

        logger.info("Удаление временного файла: {}", futureFile.getPath());
        boolean deleted = false;
        try {
            deleted = Files.deleteIfExists(futureFile.toPath());
        } catch (IOException e) {
            logger.error("Не удалось удалить файл: {}", futureFile.getAbsolutePath(), e);
        }
        return deleted;
    }


    /**
     * Appends to file from its current length up to fileSize, requesting chunkSize bytes at each
     * offset. Example: with fileSize 40000 and 32762 bytes already on disk, one request is made at
     * offset 32762, then the offset becomes 49143 and the loop stops. A null chunk raises
     * IllegalStateException, and any error reaches the caller unwrapped.
     */
    private void downloadFile(File file, int fileSize, String fileId, IUploadService service) {
        // Opening in append mode is what lets an interrupted download resume at the existing
        // length instead of starting over.
        try (FileOutputStream tempFileStream = new FileOutputStream(file, true)) {
            int startPosition = (int) file.length();

            logger.trace("Начинаем скачивать/докачивать файл. FileId: [{}] FileSize: [{}] StartPosition: [{}]", fileId, fileSize, startPosition);

            int dowloaded = startPosition;
            while (startPosition < fileSize) {
                byte[] fileChunk = service.getFileChunk(fileId, startPosition, chunkSize);

                if (fileChunk != null) {
                    tempFileStream.write(fileChunk);
                    startPosition += chunkSize;
                    dowloaded += fileChunk.length;
                } else {
                    throw new IllegalStateException("Web Service getFileChunk method return null");
                }

                logger.trace("FileId: [{}] FileSize: [{}] Dowloaded : [{}]", fileId, fileSize, dowloaded);

                // Passing the limit is only logged; the loop still runs until the offset reaches
                // fileSize.
                if (dowloaded > maxFileSize) {
                    logger.error("Incorrect file size. Max size is reached: {}", dowloaded);
                }
            }

        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Resolves name against directory and refuses any result that, after '.' and '..' are
     * normalized, lies outside the directory or is the directory itself. For example, '../x' or
     * '.' throw IOException, while 'abc' returns directory/abc. Only paths are compared; nothing
     * is created or read.
     */
    private static File fileInDirectory(File directory, String name) throws IOException {
        File file = new File(directory, name);
        Path base = new File(directory, ".").toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Недопустимое имя файла: " + name);
        }
        return file;
    }

    /**
     * Null-tolerant, unlike the direct getFileId().getValue() in the main loop, which lets the
     * catch block record items whose processing failed there.
     */
    public static String idOf(FileInfo item) {
        JAXBElement<String> id = item.getFileId();
        return id == null ? null : id.getValue();
    }

    /**
     * Есть ли в списке файл, не пропущенный в этом проходе: пропущенные и не обработанные
     * файлы не закрываются на сервере и приходят в списке снова.
     */
    public static boolean hasPending(List<FileInfo> fileInfo, Set<String> skipped) {
        // Example: for items A and B with skipped {A} the result is true because of B; with
        // skipped {A, B} or an empty list it is false.
        for (FileInfo item : fileInfo) {
            if (!skipped.contains(idOf(item))) {
                return true;
            }
        }
        return false;
    }

    // пробрасывает любое исключение без объявления в сигнатуре
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged. At
        // the call site T is inferred as RuntimeException, so no throws clause is needed. The
        // return type only lets callers write throw rethrowUnchecked(e); the method never returns.
        throw (T) thrown;
    }

}
