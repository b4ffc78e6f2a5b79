/*
 * Polls one or more configured exchange-service addresses for pending incoming files, downloads
 * each file in chunks into a local directory, and then either updates a matching receipt or
 * registers the file in the document store, optionally purging old store records at the end.
 * receive drives everything. For each address it repeatedly fetches the file list, and for each
 * file it checks size and path, resumes the download through downloadRemainingChunks, and handles
 * the reply or calls storeDocument. It then closes the remote file and calls deleteIncomingFile
 * and deleteDownloadedFile. A shared KeyErrorMarker records PKCS11Exception failures and is
 * cleared after the next fully handled file. Almost every call goes through a site$N helper that
 * links a call site on first use, using the bootstrap handle from handle$0, and caches either the
 * site or the link error in Linkage$.cells.
 */
package es.zensavia.transport.h;
import es.zensavia.transport.DownloadKeyCheck;
import es.zensavia.transport.DocumentStore;
import es.zensavia.transport.m;
import es.zensavia.transport.util.KeyErrorMarker;
import es.zensavia.transport.jobs.DocumentDownloadTask;
import es.zensavia.transport.util.XmlParsers;
import es.zensavia.exchange.DocumentRecord;
import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.cheque.Receipt;
import es.zensavia.transport.pki.PkiCertificates;
import org.apache.commons.configuration.ConfigurationConverter;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.datacontract.schemas._2004._07.dataexchange.FileInfo;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ru.fsrar.services.dataexchange._2014._03.IUploadService;

import sun.security.pkcs11.wrapper.PKCS11Exception;
import es.zensavia.transport.h_2;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import ru.fsrar.services.dataexchange._2014._03.IUploadServiceGetFileChunkArgumentNullExceptionFaultFaultMessage;
import ru.fsrar.services.dataexchange._2014._03.IUploadServiceGetFileChunkArgumentOutOfRangeExceptionFaultFaultMessage;
import ru.fsrar.services.dataexchange._2014._03.IUploadServiceGetFileChunkSqlExceptionFaultFaultMessage;
import java.nio.file.Path;
import es.zensavia.transport.f_2;
import es.zensavia.transport.g.j;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Instances carry only the two download limits below. Loggers, linkage cells and all helpers
 * except receive and downloadRemainingChunks are static.
 */
public class DocumentReceiveTask {

    /**
     * Main logger. receive, the store and delete helpers and the chunk loop all report progress
     * and failures here, with message texts produced by c$e.s or c$f.W at each call.
     */
    private static final org.slf4j.Logger a_2 = LoggerFactory.getLogger(DocumentReceiveTask.class);
    /**
     * Second logger, named by a c$f.W result. Only receive's per-address failure handler writes to
     * it, sending both the raw throwable and an explanation selected from configuration.
     */
    private final static Logger b_2 = Logger.getLogger(c$f.W(""));

    /**
     * Bytes requested per getFileChunk call in downloadRemainingChunks. The request offset
     * advances by exactly this amount each time, so a 40,000-byte file starting from empty is
     * requested at offsets 0, 16381 and 32762.
     */
    private int chunkSize = 16381;
    /**
     * Максимальный размер входящих файлов в байтах
     */
    private long maxFileSize = 1024 * 1024 * 1024;

    /**
     * Resolves both arguments to canonical paths, which removes '.' and '..' segments and follows
     * symbolic links, then tests containment. receive, deleteIncomingFile and the already-received
     * check call it before touching a file whose name came from the service.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        java.nio.file.Path base = dir.getCanonicalFile().toPath();
        java.nio.file.Path target = file.getCanonicalFile().toPath();
        // Path.startsWith compares whole name elements, so /data/in2/x is not under /data/in, and
        // the equality test makes the directory itself count as outside. Example: dir /data/in
        // with name ../etc resolves to /data/etc and yields false.
        return target.startsWith(base) && !target.equals(base);
    }


    /**
     * Runs one full receive pass: builds the address list, drains each address's pending files,
     * then optionally purges old store records. A failure of a single file is caught by the inner
     * handler and a failure of a whole address by the outer one, so one bad address does not stop
     * the rest; the cleanup block at the end has no handler of its own.
     */
    public final void receive() {
        a_2.info(c$e.s(""));

        // Shared marker for token failures (PKCS11Exception). This pass sets it on the first such
        // failure and clears it after the next completed file, calling remember with aliasKey on
        // each change.
        final KeyErrorMarker errorState = KeyErrorMarker.getInstance();
        // Computed once per pass from two configured strings and passed to every remember call
        // below, so all marker changes in one pass are recorded under the same key.
        final String aliasKey = site$0(c$e.s(""), c$e.s(""));

        TransportConfig config = TransportConfig.getInstance();
        // Defaults to true when the key is absent. True polls three configured addresses in the
        // order added; false polls a single one.
        boolean hasAliases = config.getBoolean(c$e.s(""), true);
        final List<String> paths = new ArrayList<>();

        if (hasAliases) {
            a_2.debug(c$e.s(""));
            paths.add(config.getString(c$e.s("")));
            paths.add(config.getString(c$e.s("")));
            paths.add(config.getString(c$e.s("")));
        } else {
            a_2.debug(c$e.s(""));
            paths.add(config.getString(c$e.s("")));
        }

        // Each address gets its own client, service handle, limiter and skipped set. Anything that
        // escapes the inner per-file handler lands in the outer catch, and the loop moves on to
        // the next address.
        for (String path : paths) {
            try {
                es.zensavia.a.ExchangeServiceClient client = site$1();
                a_2.debug(c$e.s(""), path);
                // изменяем текущую ссылку
                client.c(path);
                // The service is obtained after client.c has switched the address, so this
                // iteration's IUploadService talks to the address in path. An empty map is the
                // only argument.
                IUploadService uploadService = client.a(new HashMap<>());
                // Defaults to true. When true a DownloadKeyCheck is consulted before every file;
                // when false limiter stays null and the check is skipped.
                boolean waitForLimiter = TransportConfig.getInstance().getBoolean(c$e.s(""), true);
                es.zensavia.a.a limiter = null;
                if (waitForLimiter) limiter = new DownloadKeyCheck();
                a_2.info(c$e.s(""));
                // Ids of files rejected or failed during this address's session. They are passed
                // to hasPending together with each fresh list, and the set starts empty again for
                // the next address.
                Set<String> skipped = new HashSet<>();
                // getFilesToDownload is called again after each full pass over the returned list,
                // so files that appear mid-pass are seen on the next poll. The loop ends when
                // hasPending, given the latest list and the skipped ids, returns false.
                for (List<FileInfo> fileInfos = uploadService.getFilesToDownload().getFileInfo(); DocumentDownloadTask.hasPending(fileInfos, skipped); fileInfos = uploadService.getFilesToDownload().getFileInfo()) {
                    a_2.debug(c$e.s(""), site$2(fileInfos.size()));
                    for (FileInfo fileInfo : fileInfos) {
                        try {
                            // A refused limiter check throws inside the per-file try. The file is
                            // therefore logged, added to skipped and not closed on the service,
                            // exactly like any other per-file failure.
                            if (limiter != null && !limiter.a()) {
                                throw new IOException(c$e.s(""));
                            }
                            JAXBElement<String> replyId = fileInfo.getReplyId();
                            String replyIdString = (String) site$3(replyId);
                            JAXBElement<String> fileId = fileInfo.getFileId();
                            String fileIdString = (String) site$4(fileId);
                            // The size is held as an int here and in downloadRemainingChunks. The
                            // comparison against the long maxFileSize widens it.
                            int size = site$5(fileInfo.getFileSize());
                            JAXBElement<String> replyDocType = fileInfo.getReplyDocType();
                            String replyDocTypeString = (String) site$6(replyDocType);
                            JAXBElement<String> senderId = fileInfo.getSenderId();

                            a_2.debug(c$e.s(""), fileIdString,
                                    replyIdString,
                                    site$7(size),
                                    replyDocTypeString);

                            // Oversized announcements are never fetched. With the
                            // 1,073,741,824-byte limit, a size of 1,073,741,825 is logged and
                            // recorded in skipped, and the loop moves on without closeFile or any
                            // delete for that file.
                            if (size > maxFileSize) {
                                a_2.error(c$e.s(""), fileIdString, replyIdString, site$8(size), replyDocTypeString);
                                skipped.add(DocumentDownloadTask.idOf(fileInfo));
                                continue;
                            }

                            // Both File objects sit under the same client.a() directory. The
                            // trailing '.' collapses away when isInsideDirectory canonicalises it,
                            // leaving the download directory itself as the base.
                            File downloadDir = new File(client.a(), ".");
                            File file = new File(client.a(), fileIdString);
                            // A file id such as ../outside would resolve beyond the download
                            // directory, so that file is skipped before any byte is written.
                            if (!isInsideDirectory(downloadDir, file)) {
                                a_2.error("Файл {} находится вне каталога загрузки", fileIdString);
                                skipped.add(DocumentDownloadTask.idOf(fileInfo));
                                continue;
                            }

                            // проверяем загрузку файла, если файл загружен полностью, то не грузим повторно
                            if (site$9(file) != size) downloadRemainingChunks(file, size, fileIdString, uploadService);

                            a_2.debug(c$e.s(""), site$10(senderId), site$11(site$12(file)));

                            // The record bundles the local file with the three service
                            // identifiers. storeDocument reads exactly these four values back out.
                            DocumentRecord incoming = new DocumentRecord();
                            incoming.setFile(file);
                            incoming.setFileId(fileIdString);
                            incoming.setReplyId(replyIdString);
                            incoming.setReplyDocType(replyDocTypeString);

                            a_2.info(c$e.s(""), incoming.getFileId(), site$13(incoming.getFile()));

                            String incomingReplyId = incoming.getReplyId();
                            // Looks up a receipt for the reply id through a DAO taken from a fresh
                            // session, passing a one-element Integer array holding 1. A non-null
                            // result takes the reply branch below.
                            Receipt found = site$14(site$15(site$16()), incomingReplyId, new Integer[]{site$17(1)});
                            // если найден ответ
                            if (found != null) {
                                a_2.info(c$e.s(""), c$e.s(""), incomingReplyId);
                                File replyFile = incoming.getFile();
                                // The whole reply is read into memory and decoded as UTF-8. That
                                // one string is logged and parsed, and for type 12 it is turned
                                // back into bytes for the update.
                                byte[] fileBytes = FileUtils.readFileToByteArray(replyFile);
                                String xml = new String(fileBytes, StandardCharsets.UTF_8);
                                a_2.info(c$e.s(""), xml);
                                // отбрасываем символы перед началом XML
                                String fixedXml = xml;
                                // Per the comment above, text before the XML start is dropped.
                                // When site$18 reports a non-zero index, site$19 cuts the text at
                                // that index; an index of zero leaves fixedXml as xml.
                                int idx = site$18(xml, 60);
                                if (idx != 0) {
                                    fixedXml = site$19(fixedXml, idx);
                                }
                                InputSource source = new InputSource(new StringReader(fixedXml));
                                DocumentBuilder db = XmlParsers.getDocumentBuilder();
                                // Parsing uses the shared builder from XmlParsers. A parse failure
                                // goes to the per-file handler, which skips the file before
                                // closeFile or any delete runs.
                                Document parse = site$20(db, source);
                                int firstTagCount = parse.getElementsByTagName(c$e.s("")).getLength();
                                int secondTagCount = parse.getElementsByTagName(c$e.s("")).getLength();
                                int type;
                                // Chooses the update kind from two element counts. Example: zero
                                // first-tag elements and exactly one second-tag element gives type
                                // 2; one of each, or two second-tag elements, gives type 12.
                                if (firstTagCount == 0 && secondTagCount == 1) {
                                    type = 2;
                                } else {
                                    type = 12;
                                }
                                m replyDao = site$21(site$22());
                                String messageId = found.getUuid();
                                // Type 2 passes only the receipt's uuid to the DAO, and the reply
                                // file is not copied in this branch.
                                if (type == 2) {
                                    a_2.info(c$e.s(""), messageId);
                                    site$23(replyDao, messageId);
                                } else {
                                    a_2.info(c$e.s(""), messageId);
                                    // Type 12 hands over the receipt, the type and the byte[] that
                                    // site$25 derives from xml, the untrimmed text, with UTF-8.
                                    site$24(replyDao, found, type, (byte[]) site$25(xml, StandardCharsets.UTF_8));

                                    // The copy is named by a fixed prefix followed by messageId
                                    // and placed in the directory that site$28 derives from the
                                    // reply file. The later deleteDownloadedFile call therefore
                                    // does not remove this copy.
                                    String copyName = site$26(site$27(new StringBuilder(c$e.s("")), messageId));
                                    File file1 = FileUtils.getFile(site$28(replyFile), new String[]{copyName});
                                    // копируем файл-ответ
                                    FileUtils.copyFile(replyFile, file1);
                                    a_2.info(c$e.s(""), site$29(file1));
                                }
                            } else if (!site$30(incoming.getReplyId())) {
                                final TransportConfig folderConfig = TransportConfig.getInstance();
                                File dest;
                                // An explicit directory key wins; otherwise a fixed subdirectory
                                // of a base folder is used. deleteIncomingFile resolves its
                                // directory with the same two-step rule, with key names produced
                                // by c$f.W.
                                if (folderConfig.containsKey(c$e.s(""))) {
                                    dest = new File(folderConfig.getString(c$e.s("")));
                                } else {
                                    final String folder = folderConfig.getString(c$e.s(""));
                                    dest = new File(folder, c$e.s(""));
                                }
                                File check = new File(dest, incoming.getReplyId());
                                // Storing is skipped only when all three conditions hold: site$31
                                // is true, site$32 is false on the file named after the reply id,
                                // and that file lies inside dest. If any of them fails, the
                                // document is stored.
                                if (site$31(check) && !site$32(check) && isInsideDirectory(dest, check)) {
                                    a_2.debug(c$e.s(""), incoming.getReplyId());
                                } else {
                                    a_2.info(c$e.s(""), incoming.getReplyId(), incoming.getFileId());
                                    storeDocument(incoming);
                                }
                            } else {
                                // When site$30 is true on the reply id, no directory check is made
                                // and the document is stored directly.
                                a_2.info(c$e.s(""), incoming.getReplyId(), incoming.getFileId());
                                storeDocument(incoming);
                            }

                            // The remote file is closed only after successful handling. An
                            // exception anywhere earlier leaves it open on the service and puts
                            // its id in skipped.
                            uploadService.closeFile(fileIdString);
                            a_2.debug(c$e.s(""), fileIdString);
                            // The incoming-directory file named after the reply id is removed
                            // next. Then the local download is removed, which deleteDownloadedFile
                            // may instead keep, depending on configuration.
                            deleteIncomingFile(replyIdString);
                            deleteDownloadedFile(file);
                            // сбрасываем ошибочное состояние (если было установлено)
                            if (errorState.isError()) {
                                errorState.setError(false);
                                // remember is called on clearing just as on setting, so the
                                // cleared state is recorded under aliasKey too.
                                errorState.remember(aliasKey);
                            }
                        } catch (Exception ex) {
                            // Catches every Exception from one file, including the limiter refusal
                            // and parse failures. Throwables that are not Exceptions skip this
                            // handler and end the whole address in the outer catch.
                            a_2.error(c$e.s(""), ex);
                            skipped.add(DocumentDownloadTask.idOf(fileInfo));
                            // The PKCS11Exception test is made on site$33's result rather than on
                            // ex itself.
                            Throwable cause = site$33(ex);
                            if (cause instanceof PKCS11Exception) {
                                // выставляем маркер ошибки на ключе, если таковое уже не выставлено
                                if (!errorState.isError()) {
                                    // Because the marker is set only when it is clear, the stored
                                    // message comes from the first token failure. Later failures
                                    // in the same pass only log and reset.
                                    errorState.setError(true);
                                    errorState.setMessage(site$34(ex));
                                    errorState.remember(aliasKey);
                                }
                                a_2.warn(c$e.s(""));
                                // PkiCertificates is reset on every token failure, even when the
                                // marker was already set. Processing then continues with the next
                                // file in the list.
                                PkiCertificates.getInstance().reset();
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // Reached when something escapes the per-file loop, such as a failure creating the
                // client, obtaining the service or polling, or any Error. Both loggers receive the
                // full throwable.
                a_2.error(c$e.s(""), t);
                b_2.error(c$e.s(""), t);
                Throwable cause = site$36(t);
                // Builds two lookup keys for an explanation text: site$35 on the cause and site$37
                // on the cause's class. The configuration is flattened to Properties for the
                // lookup.
                String propKey = site$35(cause);
                String simpleName = site$37(cause.getClass());
                Properties properties = ConfigurationConverter.getProperties(TransportConfig.getInstance());

                // The first configured key wins, and if neither is configured a fixed message is
                // logged. Example: if only the class-based key is present, the second branch logs
                // its value.
                if (site$38(properties, propKey)) {
                    b_2.info(site$39(properties, propKey));
                } else if (site$40(properties, simpleName)) {
                    b_2.info(site$41(properties, simpleName));
                } else {
                    b_2.info(c$e.s(""));
                }

                // Same token handling as the per-file handler, but tested on site$36's cause and
                // with the message taken from the outer throwable.
                if (cause instanceof PKCS11Exception) {
                    // выставляем маркер ошибки на ключе, если таковое уже не выставлено
                    if (!errorState.isError()) {
                        errorState.setError(true);
                        errorState.setMessage(site$42(t));
                        errorState.remember(aliasKey);
                    }
                    a_2.warn(c$e.s(""));
                    PkiCertificates.getInstance().reset();
                }
            }
        }

        // Defaults to on. Runs once per pass after every address, whether or not the addresses
        // succeeded.
        boolean isCleanUpNeeded = TransportConfig.getInstance().getBoolean(c$e.s(""), true);
        if (isCleanUpNeeded) {
            a_2.debug(c$e.s(""));
            DocumentStore dao = site$43(site$44());

            long now = site$45(new Date());
            // One day is 60*60*24*1000 = 86,400,000 ms and the week below is 604,800,000 ms. Both
            // products are evaluated in int, which stays under 2,147,483,647 for windows up to 24
            // days, so a longer window needs a long operand before the multiplication.
            Timestamp timestamp = new Timestamp(now - (60 * 60 * 24) * 1000);
            // Both purge calls share this one-element array holding 2.
            Integer[] args = {site$46(2)};
            // The first call passes the one-day cut-off with eight labels from c$e.s. The second
            // call, below it, passes the one-week cut-off with an empty label array.
            site$47(dao, timestamp, args,
                    new String[]{c$e.s(""),
                    c$e.s(""),
                    c$e.s(""),
                    c$e.s(""),
                    c$e.s(""),
                    c$e.s(""),
                    c$e.s(""),
                    c$e.s("")});
            // a week
            site$48(dao, new Timestamp(now - (60 * 60 * 24 * 7) * 1000), args, new String[0]);
        }

        // Logged once per pass, after all addresses and the optional cleanup.
        a_2.info(c$e.s(""));
    }


    /**
     * Сохраняет полученный файл в хранилище, если он там ещё не зарегистрирован,
     * и при включённой опции передаёт его содержимое дальше.
     */
    private static void storeDocument(DocumentRecord received) throws IOException {
        // The whole body is wrapped so that any Throwable, checked or not, is rethrown unchanged
        // by rethrow$. Callers therefore see the exception actually thrown even though only
        // IOException is declared.
        try {
            // The reply id held in type is what the insert receives as its type argument and what
            // the forwarding match below compares against.
            String type = received.getReplyId();
            String fileName = received.getFileId();
            String description = received.getReplyDocType();
            // A session is obtained for this call alone. The store comes from it, and the
            // forwarding step later calls site$66 on it.
            h_2 session = site$51();
            DocumentStore store = site$50(session);
            // Duplicate guard: a non-null lookup by file id means the document is already
            // registered, so nothing is inserted or forwarded and no completion message is logged.
            if (site$49(store, fileName) != null) {
                a_2.debug(c$e.s(""), fileName);
                return;
            }
            File file = received.getFile();
            // The stream is opened before the insert and must be closed on every path; the nested
            // tries below do this by hand.
            FileInputStream stream = new FileInputStream(file);
            Throwable primary = null;
            long id;
            // The inner catch records the insert failure as primary before rethrowing, so the
            // outer catch can tell whether a failure is pending when it closes the stream.
            try {
                try {
                    id = site$52(store, type, fileName, description, stream);
                } catch (Throwable ex) {
                    primary = ex;
                    throw ex;
                }
            } catch (Throwable ex) {
                // With a primary failure, a close failure is passed to site$54 together with it
                // instead of replacing it. Without one, the stream is closed plainly before
                // rethrowing.
                if (primary != null) {
                    try {
                        site$53(stream);
                    } catch (Throwable closeEx) {
                        site$54(primary, closeEx);
                    }
                } else {
                    site$55(stream);
                }
                throw ex;
            }
            // Success path: the stream is closed here, after the insert has returned the new
            // record id.
            site$56(stream);

            TransportConfig settings = TransportConfig.getInstance();
            es.zensavia.transport.e.a sink;
            String header;
            // Short-circuit order matters. The flag (default true) is read first, the sink is
            // created only when the flag is on, and site$59 runs only on a non-null header,
            // comparing it with the reply id.
            if (settings.getBoolean(c$e.s(""), true)
                    && (header = site$57(sink = site$58())) != null
                    && site$59(header, type)) {
                // Forwarding marks the store with 1002 and the new record with 1002 before reading
                // the record back. It then sends the record's f() text as UTF-8 bytes to the sink
                // and finally passes 1001 to the object derived from the session.
                site$60(store, 1002);
                site$61(store, id, 1002);
                String payload = site$62(store, id).f();
                site$63(sink, new ByteArrayInputStream((byte[]) site$64(payload, StandardCharsets.UTF_8)));
                site$65(site$66(session), 1001);
            }

            // Logged for every newly inserted document, whether or not it was forwarded.
            a_2.info(
                    c$e.s(""),
                    received.getReplyId(),
                    received.getFileId()
            );
        } catch (Throwable undeclared$) {
            // rethrow$ never returns; its RuntimeException return type only lets this line be
            // written as a throw statement.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Удаляет файл с указанным именем из каталога, заданного в настройках,
     * если он существует и не является каталогом.
     */
    private static void deleteIncomingFile(String fileName) throws IOException {
        // Returns early when site$67 holds for the name. receive passes the reply id here, the
        // same name it checked in the store directory earlier.
        if (site$67(fileName)) {
            return;
        }
        TransportConfig settings = TransportConfig.getInstance();
        File inDirectory;
        // Directory resolution mirrors receive's already-received check: an explicit key if
        // configured, else a fixed subfolder of a base folder.
        if (settings.containsKey(
                c$f.W(""))) {
            inDirectory = new File(settings.getString(
                    c$f.W("")
            ));
        } else {
            String folder = settings.getString(
                    c$f.W(""));
            inDirectory = new File(folder,
                    c$f.W(""));
        }
        File file = new File(inDirectory, fileName);
        // Names that resolve outside the directory, such as ../x, are ignored without deleting
        // anything.
        if (!isInsideDirectory(inDirectory, file)) {
            return;
        }
        // The two checks stop on site$68 false or site$69 true, so only a file passing both is
        // logged and removed.
        if (!site$68(file)) {
            return;
        }
        if (site$69(file)) {
            return;
        }
        a_2.info(
                c$f.W(""),
                site$70(file)
        );
        // Removal goes through the Path from site$72. A failure is logged as a warning with the
        // exception and not rethrown; the declared IOException comes from the canonical-path
        // check.
        try {
            site$71(site$72(file));
        } catch (Exception ex) {
            a_2.warn(
                    c$f.W(""),
                    site$73(file),
                    ex
            );
        }
    }

    /**
     * Удаляет файл, если это разрешено настройками.
     */
    private static void deleteDownloadedFile(File file) {
        // Returns at once when site$74 is false for the file, before the configuration is read.
        if (!site$74(file)) {
            return;
        }
        TransportConfig settings = TransportConfig.getInstance();
        // Keeping downloads requires this flag to be set to false; when absent it defaults to true
        // and the file is deleted.
        boolean deleteFlag = settings.getBoolean(
                c$f.W(""), true);
        if (!deleteFlag) {
            a_2.debug(
                    c$f.W(""));
            return;
        }
        a_2.info(
                c$f.W(""),
                site$75(file));
        // A deletion failure only produces a warning, so receive goes on to reset the error marker
        // regardless.
        try {
            site$76(site$77(file));
        } catch (Exception ex) {
            a_2.warn(
                    c$f.W(""),
                    site$78(file),
                    ex);
        }
    }

    /**
     * Догружает недостающую часть файла порциями по chunkSize байт,
     * дописывая их в конец файла.
     */
    private void downloadRemainingChunks(final File outputFile,
                   final int size,
                   final String hash,
                   final IUploadService service)
            throws IUploadServiceGetFileChunkArgumentNullExceptionFaultFaultMessage,
            IUploadServiceGetFileChunkArgumentOutOfRangeExceptionFaultFaultMessage,
            IUploadServiceGetFileChunkSqlExceptionFaultFaultMessage,
            IOException {
        // Same pattern as storeDocument: any Throwable, including the declared service faults,
        // leaves through rethrow$ unchanged, and the stream is closed by hand on every path.
        try {
            // Append mode keeps the bytes already on disk and the loop starts at their count, so a
            // partial earlier download is continued rather than restarted.
            FileOutputStream stream = new FileOutputStream(outputFile, true);
            Throwable primary = null;
            try {
                try {
                    // The local length is cast to int to match size, and it becomes both the first
                    // request offset and the starting value of totalRead.
                    int currentSize = (int) site$79(outputFile);
                    a_2.trace(
                            c$f.W(""),
                            new Object[] {hash, site$80(size), site$81(currentSize)});
                    // totalRead starts from the bytes already present, so the trace output and the
                    // limit check refer to the whole file, not just this call's share.
                    int totalRead = currentSize;
                    // The offset i advances by chunkSize whatever each reply returns. Example:
                    // size 40,000 with 20,000 bytes on disk requests offsets 20,000 and 36,381,
                    // then stops because 52,762 is not below 40,000.
                    for (int i = currentSize;
                         i < size;
                         i += chunkSize) {
                        // Requests chunkSize bytes at offset i for the file id passed in as hash.
                        // The service faults declared on this method originate here.
                        byte[] part = service.getFileChunk(
                                hash, site$82(i), site$83(chunkSize));
                        // A null chunk aborts with IllegalStateException. Bytes already appended
                        // stay in the file, so a later pass resumes after them.
                        if (part == null) {
                            throw new IllegalStateException(
                                    c$f.W(""));
                        }
                        site$84(stream, part);
                        // Counts what was actually returned, which can be less than chunkSize on
                        // the last request.
                        totalRead += part.length;
                        a_2.trace(
                                c$f.W(""),
                                new Object[] {hash, site$85(size), site$86(totalRead)});
                        // Exceeding maxFileSize only logs an error here; the loop bound is still
                        // size.
                        if (totalRead > maxFileSize) {
                            a_2.error(
                                    c$f.W(""),
                                    site$87(totalRead));
                        }
                    }
                } catch (Throwable ex) {
                    primary = ex;
                    throw ex;
                }
            } catch (Throwable ex) {
                // Mirrors storeDocument's close logic: a close failure is joined to a primary
                // failure through site$89, otherwise the stream is closed with site$90 before
                // rethrowing.
                if (primary != null) {
                    try {
                        site$88(stream);
                    } catch (Throwable closeEx) {
                        site$89(primary, closeEx);
                    }
                } else {
                    site$90(stream);
                }
                throw ex;
            }
            // Normal completion closes the stream here, before receive goes on to read the file.
            site$91(stream);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Связывает место вызова: расшифровывает описание цели ключом и
     * находит статический или виртуальный метод.
     */
    private static Object DW(Object lookup, Object keySource, Object callType, Object descriptorSource) {
        MethodHandle handle;
        try {
            // Four 32-bit state words drive the keystream. They start at zero on every call, so
            // the output depends only on the key and the data, not on earlier links.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            // Key words come from the first eight characters of keySource. With fewer than eight,
            // the array access throws, and the catch at the end turns that into
            // BootstrapMethodError.
            int[] key = new int[4];
            char[] keyChars;
            // keySource may be a char[] or a String. The cast is tried first, and a
            // ClassCastException falls back to toCharArray.
            try {
                keyChars = (char[]) keySource;
            } catch (Exception ex) {
                keyChars = ((String) keySource).toCharArray();
            }
            // Each word packs two characters, the odd-indexed one in the high 16 bits. Example:
            // characters 0x0001 and 0x0002 give key[0] = 0x00020001.
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            try {
                // A char[] argument is transformed in place, so the caller's array holds the
                // decoded text afterwards; a String is copied first.
                data = (char[]) descriptorSource;
            } catch (Exception ex) {
                data = ((String) descriptorSource).toCharArray();
            }
            int length = data.length;
            for (int i = 0; i < length; i++) {
                // каждые 8 символов ключевой поток обновляется
                if (i % 8 == 0) {
                    // Forty-eight rounds each fold the partner word and key[round % 4] + round
                    // into the four words, updated in two interleaved pairs. The words keep their
                    // values across blocks, so each 8-character block depends on all earlier
                    // mixing.
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
                    }
                }
                // Even positions take the high 16 bits of a state word and odd positions the low
                // 16 bits through the char cast. Positions 0–3 and 4–7 reuse the same four words
                // within a block.
                switch (i % 8) {
                    case 0:
                        data[i] = (char) (state0 >> 16 ^ data[i]);
                        break;
                    case 1:
                        data[i] = (char) (state1 ^ data[i]);
                        break;
                    case 2:
                        data[i] = (char) (state2 >> 16 ^ data[i]);
                        break;
                    case 3:
                        data[i] = (char) (state3 ^ data[i]);
                        break;
                    case 4:
                        data[i] = (char) (state0 >> 16 ^ data[i]);
                        break;
                    case 5:
                        data[i] = (char) (state1 ^ data[i]);
                        break;
                    case 6:
                        data[i] = (char) (state2 >> 16 ^ data[i]);
                        break;
                    case 7:
                        data[i] = (char) (state3 ^ data[i]);
                        break;
                    default:
                        break;
                }
            }
            // data: вид вызова, длина и имя класса, длина и имя метода, дескриптор
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            // Worked layout: if data[1] is 3, the class name is chars 2–4. data[5] then gives the
            // method-name length, say 2, for chars 6–7, and the descriptor starts at 3 + 2 + 3 = 8
            // and runs to the end.
            MethodHandle target;
            switch (data[0]) {
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), DocumentReceiveTask.class.getClassLoader()));
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), DocumentReceiveTask.class.getClassLoader()));
                    break;
            }
            // asType adapts the found handle to the call site's declared type, for example from
            // Object parameters to the real ones. An incompatible shape throws here and becomes
            // BootstrapMethodError.
            handle = target.asType((MethodType) callType);
        } catch (Exception ex) {
            // Every Exception is replaced by a BootstrapMethodError with no cause attached, so the
            // underlying reason is not carried out of this method.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite fixes the target, so the cell that stores this site keeps invoking
        // the same method for the life of the class.
        return new ConstantCallSite(handle);
    }

    /**
     * The cast to the type variable T is erased, so thrown is rethrown as it is, checked or not,
     * without wrapping; the declared RuntimeException is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0. Links on the first call and reuses the stored CallSite afterwards. The (String) cast
     * is part of invokeExact's symbolic signature (Object,Object)String, which must equal type$1
     * exactly.
     */
    private static String site$0(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            // Any exception from the target, or the cached LinkageError thrown by get(), is
            // rethrown unchanged through Linkage$.pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Looks up a static method of this class with the four-Object signature from type$0 and caches
     * the handle, or the failure, in cell 1, so all sites share a single lookup.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(DocumentReceiveTask.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError by failure,
                // so the get() call below rethrows them like any other link error.
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Object,Object,Object,Object)Object, which receives lookup, name, call type and extra data
     * in the order Linkage$.site passes them.
     */
    private static MethodType type$0() {
        final Class<?>[] types = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Two Object parameters returning String, shared by site$0, site$39 and site$41.
     */
    private static MethodType type$1() {
        final Class<?>[] types = {Object.class, Object.class};
        return MethodType.methodType(String.class, types);
    }


    /** Links call site #2 on first use (caching a link failure as well) and invokes it with no arguments. */
    private static es.zensavia.a.ExchangeServiceClient site$1() {
        // Cell 2. From here on each site$N uses cell N+1, because cell 1 holds the bootstrap
        // handle.
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(2, null, t);
            }
        }
        try {
            // invokeExact with no arguments must see the exact return type ExchangeServiceClient,
            // matching type$2.
            return (es.zensavia.a.ExchangeServiceClient) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {};
        return MethodType.methodType(es.zensavia.a.ExchangeServiceClient.class, parameters);
    }

    /**
     * Cell 3. Boxes an int for logging; receive passes the size of the fetched file list.
     */
    private static Integer site$2(int value) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(3, null, t);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * (int)Integer, shared by every int-boxing site used for log arguments and for the Integer
     * filter values.
     */
    private static MethodType type$3() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 4. Unwraps the reply id element in receive; the cast to String happens at the caller,
     * not here.
     */
    private static Object site$3(Object value) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(4, null, t);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * (Object)Object, used by site$3, site$4, site$6 and site$10, each of which takes a
     * JAXBElement from FileInfo.
     */
    private static MethodType type$4() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 5. Unwraps the file id that later names the local file and the remote close.
     */
    private static Object site$4(Object value) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(5, null, t);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 6. Returns a primitive int from the file-size value, so invokeExact needs the (int)
     * cast and type$5.
     */
    private static int site$5(Object value) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(6, null, t);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * (Object)int; the primitive return must match exactly for invokeExact in site$5.
     */
    private static MethodType type$5() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 7. Unwraps the reply document type stored on the record.
     */
    private static Object site$6(Object value) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(7, null, t);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 8. Same shape as site$2 but with its own cell, so each call point links on its own.
     */
    private static Integer site$7(int value) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(8, null, t);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 9. Boxes the size for the oversized-file error message.
     */
    private static Integer site$8(int value) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(9, null, t);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 10. Returns a long for the local file, which receive compares with the announced size
     * to decide whether downloadRemainingChunks runs.
     */
    private static long site$9(Object value) {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(10, null, t);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * (Object)long, shared by site$9, site$12, site$45 and site$79.
     */
    private static MethodType type$6() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Cell 11. Unwraps the sender id, used only in the debug message after download.
     */
    private static Object site$10(Object value) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(11, null, t);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 12. Boxes a long for that same debug message.
     */
    private static Long site$11(long value) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(12, null, t);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * (long)Long, used only by site$11.
     */
    private static MethodType type$7() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Cell 13. Supplies the long about the file that site$11 boxes.
     */
    private static long site$12(Object value) {
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(13, null, t);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 14. Returns a Path for the record's file, logged just before the document is handled.
     */
    private static Path site$13(Object value) {
        Linkage$ linked = Linkage$.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage$.keep(14,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(14, null, t);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * (Object)Path, shared by site$13, site$72 and site$77.
     */
    private static MethodType type$8() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Path.class, parameters);
    }

    /**
     * Cell 15. Receipt lookup taking the DAO, the reply id and an Integer[] filter; a null return
     * sends receive to the store path.
     */
    private static Receipt site$14(Object first, Object second, Integer[] values) {
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage$.keep(15,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(15, null, t);
            }
        }
        try {
            return (Receipt) ((CallSite) linked.get()).getTarget().invokeExact(first, second, values);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * The Integer[] parameter is declared exactly, so callers must pass an Integer[] rather than
     * Object.
     */
    private static MethodType type$9() {
        Class<?>[] parameters = {Object.class, Object.class, Integer[].class};
        return MethodType.methodType(Receipt.class, parameters);
    }

    /**
     * Cell 16. Obtains the m-typed DAO from a session for the receipt lookup; site$21 does the
     * same for the update through its own cell.
     */
    private static m site$15(Object value) {
        Linkage$ linked = Linkage$.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage$.keep(16,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        ""),
                        null);
            } catch (LinkageError t) {
                linked = Linkage$.keep(16, null, t);
            }
        }
        try {
            return (m) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * (Object)m, shared by site$15 and site$21.
     */
    private static MethodType type$10() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(m.class, parameters);
    }


    /**
     * Cell 17. Supplies the session for the receipt lookup; site$22, site$44 and site$51 supply
     * others through separate cells.
     */
    private static h_2 site$16() {
        Linkage$ linked = Linkage$.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage$.keep(17, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * No parameters, returning h_2; shared by the four session-supplying sites.
     */
    private static MethodType type$11() {
        Class<?>[] parameters = new Class<?>[]{};
        return MethodType.methodType(h_2.class, parameters);
    }

    /**
     * Cell 18. Boxes the 1 placed in the lookup filter array.
     */
    private static Integer site$17(int value) {
        Linkage$ linked = Linkage$.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage$.keep(18, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(18, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 19. Called with the raw XML and 60; its int result decides whether site$19 trims.
     */
    private static int site$18(Object target, int index) {
        Linkage$ linked = Linkage$.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage$.keep(19, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(19, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(target, index);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object,int)int, shared by site$18, site$60 and site$65.
     */
    private static MethodType type$12() {
        Class<?>[] parameters = new Class<?>[]{Object.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 20. Produces the trimmed text from the XML and the index found by site$18.
     */
    private static String site$19(Object target, int index) {
        Linkage$ linked = Linkage$.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage$.keep(20, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, index);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object,int)String, used only by site$19.
     */
    private static MethodType type$13() {
        Class<?>[] parameters = new Class<?>[]{Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 21. Parses the InputSource with the shared DocumentBuilder; parse exceptions pass out
     * unchanged through Linkage$.pass.
     */
    private static Document site$20(Object source, Object options) {
        Linkage$ linked = Linkage$.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage$.keep(21, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(21, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(source, options);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object,Object)Document, used only by site$20.
     */
    private static MethodType type$14() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 22. Obtains the DAO used for both reply updates.
     */
    private static m site$21(Object value) {
        Linkage$ linked = Linkage$.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage$.keep(22, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(22, null, error);
            }
        }
        try {
            return (m) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 23. Supplies the session from which site$21 takes the reply DAO.
     */
    private static h_2 site$22() {
        Linkage$ linked = Linkage$.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage$.keep(23, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(23, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 24. The type-2 update by message id; receive does not check its boolean result.
     */
    private static boolean site$23(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage$.keep(24, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(24, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object,Object)boolean, shared by the two-argument tests and updates: site$23, site$38,
     * site$40, site$59 and site$63.
     */
    private static MethodType type$15() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 25. The type-12 update taking receipt, type and XML bytes; its result is also not
     * checked.
     */
    private static boolean site$24(Object first, Object second, int count, byte[] bytes) {
        Linkage$ linked = Linkage$.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage$.keep(25, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(25, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second, count, bytes);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The int and byte[] parameters are declared exactly, so the type value and the cast byte[]
     * are passed without conversion.
     */
    private static MethodType type$16() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, int.class, byte[].class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 26. Turns the XML string and charset into the Object that receive casts to byte[].
     */
    private static Object site$25(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage$.keep(26, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(26, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object,Object)Object, shared by site$25 and site$64.
     */
    private static MethodType type$17() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 27. Finishes the copy's file name from the builder.
     */
    private static String site$26(Object value) {
        Linkage$ linked = Linkage$.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage$.keep(27, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object)String, the most widely shared shape, used for every single-argument site returning
     * text.
     */
    private static MethodType type$18() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 28. Appends messageId to the builder holding the fixed prefix and returns the builder
     * for site$26.
     */
    private static StringBuilder site$27(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage$.keep(28, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object,Object)StringBuilder, used only by site$27.
     */
    private static MethodType type$19() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 29. Derives the directory for the reply copy from the reply file.
     */
    private static File site$28(Object value) {
        Linkage$ linked = Linkage$.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage$.keep(29, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(29, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object)File, used only by site$28.
     */
    private static MethodType type$20() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(File.class, parameters);
    }

    /**
     * Cell 30. Text of the copy's location for the log message after copying.
     */
    private static String site$29(Object value) {
        Linkage$ linked = Linkage$.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage$.keep(30, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }


    /**
     * Cell 31. Boolean test on the reply id that chooses between the already-received check and
     * direct storing.
     */
    private static boolean site$30(Object value) { Linkage$ site = Linkage$.cells.get(31); if (site == null) { try { site = Linkage$.keep(31, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(31, null, error); } } try { return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * (Object)boolean, shared by every single-argument test: site$30 to site$32, site$67 to
     * site$69 and site$74.
     */
    private static MethodType type$21() { Class<?>[] parameters = {Object.class}; return MethodType.methodType(boolean.class, parameters); }
    /**
     * Cell 32. First condition on the file named after the reply id; it must be true to skip
     * storing.
     */
    private static boolean site$31(Object value) { Linkage$ site = Linkage$.cells.get(32); if (site == null) { try { site = Linkage$.keep(32, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(32, null, error); } } try { return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 33. Second condition on that file; it must be false to skip storing.
     */
    private static boolean site$32(Object value) { Linkage$ site = Linkage$.cells.get(33); if (site == null) { try { site = Linkage$.keep(33, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(33, null, error); } } try { return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 34. Derives the Throwable tested for PKCS11Exception in the per-file handler.
     */
    private static Throwable site$33(Object value) { Linkage$ site = Linkage$.cells.get(34); if (site == null) { try { site = Linkage$.keep(34, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(34, null, error); } } try { return (Throwable) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * (Object)Throwable, shared by site$33 and site$36.
     */
    private static MethodType type$22() { Class<?>[] parameters = {Object.class}; return MethodType.methodType(Throwable.class, parameters); }
    /**
     * Cell 35. Message stored on the marker for a per-file token failure.
     */
    private static String site$34(Object value) { Linkage$ site = Linkage$.cells.get(35); if (site == null) { try { site = Linkage$.keep(35, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(35, null, error); } } try { return (String) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 36. First lookup key for the explanation text, taken from the cause.
     */
    private static String site$35(Object value) { Linkage$ site = Linkage$.cells.get(36); if (site == null) { try { site = Linkage$.keep(36, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(36, null, error); } } try { return (String) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 37. Derives the cause used by the per-address handler for both the key lookup and the
     * token test.
     */
    private static Throwable site$36(Object value) { Linkage$ site = Linkage$.cells.get(37); if (site == null) { try { site = Linkage$.keep(37, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(37, null, error); } } try { return (Throwable) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 38. Second lookup key, taken from the cause's class.
     */
    private static String site$37(Object value) { Linkage$ site = Linkage$.cells.get(38); if (site == null) { try { site = Linkage$.keep(38, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(38, null, error); } } try { return (String) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 39. Tests whether the properties contain the first key.
     */
    private static boolean site$38(Object first, Object second) { Linkage$ site = Linkage$.cells.get(39); if (site == null) { try { site = Linkage$.keep(39, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(39, null, error); } } try { return (boolean) ((CallSite) site.get()).getTarget().invokeExact(first, second); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 40. Fetches the text for the first key.
     */
    private static String site$39(Object first, Object second) { Linkage$ site = Linkage$.cells.get(40); if (site == null) { try { site = Linkage$.keep(40, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(40, null, error); } } try { return (String) ((CallSite) site.get()).getTarget().invokeExact(first, second); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 41. Tests whether the properties contain the class-based key.
     */
    private static boolean site$40(Object first, Object second) { Linkage$ site = Linkage$.cells.get(41); if (site == null) { try { site = Linkage$.keep(41, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(41, null, error); } } try { return (boolean) ((CallSite) site.get()).getTarget().invokeExact(first, second); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 42. Fetches the text for the class-based key.
     */
    private static String site$41(Object first, Object second) { Linkage$ site = Linkage$.cells.get(42); if (site == null) { try { site = Linkage$.keep(42, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(42, null, error); } } try { return (String) ((CallSite) site.get()).getTarget().invokeExact(first, second); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 43. Message stored on the marker for an address-level token failure.
     */
    private static String site$42(Object value) { Linkage$ site = Linkage$.cells.get(43); if (site == null) { try { site = Linkage$.keep(43, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(43, null, error); } } try { return (String) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 44. Obtains the DocumentStore used by the cleanup step from a session.
     */
    private static DocumentStore site$43(Object value) { Linkage$ site = Linkage$.cells.get(44); if (site == null) { try { site = Linkage$.keep(44, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(44, null, error); } } try { return (DocumentStore) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * (Object)DocumentStore, shared by site$43 and site$50.
     */
    private static MethodType type$23() { Class<?>[] parameters = {Object.class}; return MethodType.methodType(DocumentStore.class, parameters); }
    /**
     * Cell 45. Supplies the session for the cleanup store.
     */
    private static h_2 site$44() { Linkage$ site = Linkage$.cells.get(45); if (site == null) { try { site = Linkage$.keep(45, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(45, null, error); } } try { return (h_2) ((CallSite) site.get()).getTarget().invokeExact(); } catch (Throwable t) { throw Linkage$.pass(t); } }
    /**
     * Cell 46. Returns the long for the current Date, the base from which both cut-offs are
     * subtracted.
     */
    private static long site$45(Object value) { Linkage$ site = Linkage$.cells.get(46); if (site == null) { try { site = Linkage$.keep(46, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null); } catch (LinkageError error) { site = Linkage$.keep(46, null, error); } } try { return (long) ((CallSite) site.get()).getTarget().invokeExact(value); } catch (Throwable t) { throw Linkage$.pass(t); } }


	/**
	 * Cell 47. Boxes the 2 placed in the purge argument array.
	 */
	private static java.lang.Integer site$46(int value) {
		Linkage$ slot = Linkage$.cells.get(47);
		if (slot == null) {
			try {
				slot = Linkage$.keep(47, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(47, null, error);
			}
		}
		try {
			return (java.lang.Integer) ((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 48. First purge call, with the one-day cut-off and the eight labels; receive does not
	 * check its result.
	 */
	private static boolean site$47(Object other, Object value, Integer[] fields, String[] labels) {
		Linkage$ slot = Linkage$.cells.get(48);
		if (slot == null) {
			try {
				slot = Linkage$.keep(48, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$24(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(48, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) slot.get()).getTarget().invokeExact(other, value, fields, labels);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * (Object,Object,Integer[],String[])boolean, shared by both purge sites; the array types are
	 * declared exactly.
	 */
	private static MethodType type$24() {
		Class<?>[] shape = {java.lang.Object.class, java.lang.Object.class, Integer[].class, String[].class};
		return MethodType.methodType(boolean.class, shape);
	}

	/**
	 * Cell 49. Second purge call, with the one-week cut-off and an empty label array.
	 */
	private static boolean site$48(Object other, Object value, Integer[] fields, String[] labels) {
		Linkage$ slot = Linkage$.cells.get(49);
		if (slot == null) {
			try {
				slot = Linkage$.keep(49, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$24(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(49, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) slot.get()).getTarget().invokeExact(other, value, fields, labels);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 50. Looks up an existing entry by file id; any non-null result makes storeDocument
	 * return early.
	 */
	private static es.zensavia.transport.g.k site$49(Object receiver, Object fallback) {
		Linkage$ slot = Linkage$.cells.get(50);
		if (slot == null) {
			try {
				slot = Linkage$.keep(50, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$25(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(50, null, error);
			}
		}
		try {
			return (es.zensavia.transport.g.k) ((CallSite) slot.get()).getTarget().invokeExact(receiver, fallback);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * (Object,Object) returning the k type, used only by site$49.
	 */
	private static MethodType type$25() {
		Class<?>[] shape = {java.lang.Object.class, java.lang.Object.class};
		return MethodType.methodType(es.zensavia.transport.g.k.class, shape);
	}

	/**
	 * Cell 51. Obtains the store from storeDocument's session.
	 */
	private static DocumentStore site$50(Object value) {
		Linkage$ slot = Linkage$.cells.get(51);
		if (slot == null) {
			try {
				slot = Linkage$.keep(51, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(51, null, error);
			}
		}
		try {
			return (DocumentStore) ((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 52. Supplies the session that storeDocument uses for both the store and the forwarding
	 * step.
	 */
	private static h_2 site$51() {
		Linkage$ slot = Linkage$.cells.get(52);
		if (slot == null) {
			try {
				slot = Linkage$.keep(52, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(52, null, error);
			}
		}
		try {
			return (es.zensavia.transport.h_2) ((CallSite) slot.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 53. The insert, taking store, reply id, file id, document type and stream, and
	 * returning the new id as a long.
	 */
	private static long site$52(Object value, Object part, Object count, Object source, Object assigned) {
		Linkage$ slot = Linkage$.cells.get(53);
		if (slot == null) {
			try {
				slot = Linkage$.keep(53, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$26(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(53, null, error);
			}
		}
		try {
			return (long) ((CallSite) slot.get()).getTarget().invokeExact(value, part, count, source, assigned);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Five Object parameters returning long, used only by site$52.
	 */
	private static MethodType type$26() {
		Class<?>[] shape = {java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};
		return MethodType.methodType(long.class, shape);
	}

	/**
	 * Cell 54. Closes the stream when the insert has failed.
	 */
	private static void site$53(Object value) {
		Linkage$ slot = Linkage$.cells.get(54);
		if (slot == null) {
			try {
				slot = Linkage$.keep(54, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(54, null, error);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * (Object)void, shared by every single-argument close and delete site.
	 */
	private static MethodType type$27() {
		Class<?>[] shape = {java.lang.Object.class};
		return MethodType.methodType(void.class, shape);
	}

	/**
	 * Cell 55. Receives the primary failure and the close failure together when both occur.
	 */
	private static void site$54(Object value, Object entry) {
		Linkage$ slot = Linkage$.cells.get(55);
		if (slot == null) {
			try {
				slot = Linkage$.keep(55, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$28(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(55, null, error);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(value, entry);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * (Object,Object)void, shared by site$54 and site$89.
	 */
	private static MethodType type$28() {
		Class<?>[] shape = {java.lang.Object.class, java.lang.Object.class};
		return MethodType.methodType(void.class, shape);
	}

	/**
	 * Cell 56. Closes the stream when a failure occurred without a recorded primary.
	 */
	private static void site$55(Object value) {
		Linkage$ slot = Linkage$.cells.get(56);
		if (slot == null) {
			try {
				slot = Linkage$.keep(56, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(56, null, error);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 57. Closes the stream after a successful insert.
	 */
	private static void site$56(Object value) {
		Linkage$ slot = Linkage$.cells.get(57);
		if (slot == null) {
			try {
				slot = Linkage$.keep(57, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(57, null, error);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 58. Header read from the sink; a null value stops forwarding.
	 */
	private static String site$57(Object value) {
		Linkage$ slot = Linkage$.cells.get(58);
		if (slot == null) {
			try {
				slot = Linkage$.keep(58, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(58, null, error);
			}
		}
		try {
			return (java.lang.String) ((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 59. Creates the sink, only reached when forwarding is enabled.
	 */
	private static es.zensavia.transport.e.a site$58() {
		Linkage$ slot = Linkage$.cells.get(59);
		if (slot == null) {
			try {
				slot = Linkage$.keep(59, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$29(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(59, null, error);
			}
		}
		try {
			return (es.zensavia.transport.e.a) ((CallSite) slot.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * No parameters, returning the sink type; used only by site$58.
	 */
	private static MethodType type$29() {
		Class<?>[] shape = {};
		return MethodType.methodType(es.zensavia.transport.e.a.class, shape);
	}

	/**
	 * Cell 60. Compares the sink's header with the reply id to decide forwarding.
	 */
	private static boolean site$59(Object other, Object value) {
		Linkage$ slot = Linkage$.cells.get(60);
		if (slot == null) {
			try {
				slot = Linkage$.keep(60, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(60, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) slot.get()).getTarget().invokeExact(other, value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}



    /**
     * Cell 61. Passes 1002 to the store before the record is updated; its int result is not used.
     */
    private static int site$60(Object receiver, int argument) {
        Linkage$ linked = Linkage$.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage$.keep(61, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(61, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 62. Passes the new record id and 1002 to the store.
     */
    private static boolean site$61(Object receiver, long first, int second) {
        Linkage$ linked = Linkage$.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage$.keep(62, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$30(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(62, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object,long,int)boolean; the long id and the int value are passed without boxing.
     */
    private static MethodType type$30() {
        Class<?>[] parameters = {Object.class, long.class, int.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 63. Reads the stored record back by id so its f() text can be forwarded.
     */
    private static j site$62(Object receiver, long argument) {
        Linkage$ linked = Linkage$.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage$.keep(63, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$31(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(63, null, error);
            }
        }
        try {
            return (j) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object,long) returning the j type, used only by site$62.
     */
    private static MethodType type$31() {
        Class<?>[] parameters = {Object.class, long.class};
        return MethodType.methodType(j.class, parameters);
    }

    /**
     * Cell 64. Sends the payload stream to the sink.
     */
    private static boolean site$63(Object receiver, Object argument) {
        Linkage$ linked = Linkage$.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage$.keep(64, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(64, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 65. Converts the payload and charset into the Object cast to byte[] for the stream.
     */
    private static Object site$64(Object receiver, Object argument) {
        Linkage$ linked = Linkage$.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage$.keep(65, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(65, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 66. Passes 1001 to the object derived from the session, the last forwarding step.
     */
    private static int site$65(Object receiver, int argument) {
        Linkage$ linked = Linkage$.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage$.keep(66, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(66, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 67. Derives that object from the session.
     */
    private static f_2 site$66(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage$.keep(67, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$32(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(67, null, error);
            }
        }
        try {
            return (f_2) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * (Object) returning the f_2 type, used only by site$66.
     */
    private static MethodType type$32() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(f_2.class, parameters);
    }

    /**
     * Cell 68. Early-exit test on the file name in deleteIncomingFile.
     */
    private static boolean site$67(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage$.keep(68, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(68, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 69. Test on the incoming file that must be true before deletion.
     */
    private static boolean site$68(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage$.keep(69, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(69, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 70. Test on the incoming file that must be false before deletion.
     */
    private static boolean site$69(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage$.keep(70, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(70, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 71. File text for the deletion log message.
     */
    private static String site$70(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage$.keep(71, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(71, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 72. Performs the deletion on the Path from site$72.
     */
    private static void site$71(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage$.keep(72, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(72, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 73. Converts the incoming file to the Path passed to site$71.
     */
    private static Path site$72(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage$.keep(73, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(73, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 74. File text for the warning when deletion fails.
     */
    private static String site$73(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage$.keep(74, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(74, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 75. Test on the downloaded file; false ends deleteDownloadedFile at once.
     */
    private static boolean site$74(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage$.keep(75, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(75, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 76. File text for the download-deletion log message.
     */
    private static String site$75(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage$.keep(76, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(76, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 77. Performs the deletion on the Path from site$77.
     */
    private static void site$76(Object receiver) {
        Linkage$ linked = Linkage$.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage$.keep(77, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(77, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }



  /**
   * Cell 78. Converts the downloaded file to the Path passed to site$76.
   */
  private static Path site$77(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(78);
    if (linked == null) {
      try {
        linked = Linkage$.keep(78,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(78, null, error);
      }
    }
    try {
      return (Path) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 79. File text for the warning when deleting the download fails.
   */
  private static String site$78(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(79);
    if (linked == null) {
      try {
        linked = Linkage$.keep(79,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(79, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 80. Returns the long that downloadRemainingChunks casts to int as its starting offset.
   */
  private static long site$79(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(80);
    if (linked == null) {
      try {
        linked = Linkage$.keep(80,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(80, null, error);
      }
    }
    try {
      return (long) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 81. Boxes the expected size for the opening trace message.
   */
  private static Integer site$80(int value) {
    Linkage$ linked = Linkage$.cells.get(81);
    if (linked == null) {
      try {
        linked = Linkage$.keep(81,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(81, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 82. Boxes the starting size for that same trace message.
   */
  private static Integer site$81(int value) {
    Linkage$ linked = Linkage$.cells.get(82);
    if (linked == null) {
      try {
        linked = Linkage$.keep(82,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(82, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 83. Boxes the offset for getFileChunk, which takes Integer arguments.
   */
  private static Integer site$82(int value) {
    Linkage$ linked = Linkage$.cells.get(83);
    if (linked == null) {
      try {
        linked = Linkage$.keep(83,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(83, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 84. Boxes chunkSize for the same request.
   */
  private static Integer site$83(int value) {
    Linkage$ linked = Linkage$.cells.get(84);
    if (linked == null) {
      try {
        linked = Linkage$.keep(84,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(84, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 85. Appends one chunk to the output stream.
   */
  private static void site$84(Object receiver, byte[] bytes) {
    Linkage$ linked = Linkage$.cells.get(85);
    if (linked == null) {
      try {
        linked = Linkage$.keep(85,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$33(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(85, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(receiver, bytes);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * (Object,byte[])void, used only by site$84; the byte[] is passed without conversion.
   */
  private static MethodType type$33() {
    Class<?>[] parameters = {Object.class, byte[].class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 86. Boxes the size for the per-chunk trace message.
   */
  private static Integer site$85(int value) {
    Linkage$ linked = Linkage$.cells.get(86);
    if (linked == null) {
      try {
        linked = Linkage$.keep(86,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(86, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 87. Boxes the running total for the per-chunk trace message.
   */
  private static Integer site$86(int value) {
    Linkage$ linked = Linkage$.cells.get(87);
    if (linked == null) {
      try {
        linked = Linkage$.keep(87,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(87, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 88. Boxes the running total for the over-limit error message.
   */
  private static Integer site$87(int value) {
    Linkage$ linked = Linkage$.cells.get(88);
    if (linked == null) {
      try {
        linked = Linkage$.keep(88,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(88, null, error);
      }
    }
    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 89. Closes the output stream when the loop has failed.
   */
  private static void site$88(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(89);
    if (linked == null) {
      try {
        linked = Linkage$.keep(89,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(89, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 90. Receives the primary loop failure and the close failure together.
   */
  private static void site$89(Object first, Object second) {
    Linkage$ linked = Linkage$.cells.get(90);
    if (linked == null) {
      try {
        linked = Linkage$.keep(90,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$28(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(90, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(first, second);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 91. Closes the output stream when a failure occurred without a recorded primary.
   */
  private static void site$90(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(91);
    if (linked == null) {
      try {
        linked = Linkage$.keep(91,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(91, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 92, the last one. Closes the output stream after the loop completes.
   */
  private static void site$91(Object receiver) {
    Linkage$ linked = Linkage$.cells.get(92);
    if (linked == null) {
      try {
        linked = Linkage$.keep(92,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(92, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * <p>Se guarda, por celda, el callsite enlazado o el error de enlace.
   */
  private static final class Linkage$ {
    /**
     * One slot per link: cell 0 for site$0, cell 1 for the bootstrap handle and cells 2 to 92 for
     * site$1 to site$91, 93 in all.
     */
    static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(93);
    /**
     * Holds a CallSite for site cells or a MethodHandle for cell 1; it is null when error is set.
     */
    final Object value;
    final LinkageError error;

    /**
     * Exactly one of the two fields is meant to be non-null, as each keep call passes either a
     * value or an error.
     */
    Linkage$(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * <p>Se guarda el resultado solo si la celda sigue vacía; se devuelve el que quede.
     */
    static Linkage$ keep(int cell, Object value, LinkageError error) {
      // compareAndSet installs the entry only into an empty cell. If another thread linked first,
      // its entry is kept and returned, so every caller ends up using one shared entry.
      cells.compareAndSet(cell, null, new Linkage$(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows a cached link failure on every use, so a site that failed to link fails the same
     * way each time without retrying.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Invokes the bootstrap with (lookup, name, type, extra) and requires a CallSite whose target
     * type equals arguments[2], the type the caller then uses with invokeExact.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Variant for a bootstrap that produces a value rather than a call site. It requires at least
     * two parameters, the first being Lookup, and converts the result through identity on the
     * class in arguments[2].
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // identity(...).invoke applies invoke's argument conversion, so a result of the wrong
        // class fails here as a ClassCastException wrapped in BootstrapMethodError.
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Maps reflective lookup failures onto the LinkageError a direct reference would raise, and a
     * cause that is already a LinkageError is returned as it is. Example: NoSuchMethodException
     * becomes NoSuchMethodError, IllegalAccessException becomes IllegalAccessError, and anything
     * else becomes IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      // The reflective exception, or its own cause if it has one, becomes the cause of the new
      // error.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * <p>Se relanza cualquier excepción sin declararla.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // Same erased-cast rethrow as rethrow$. Every site$N wrapper uses it, so exceptions from
      // targets reach callers unwrapped.
      throw (T) thrown;
    }
  }
}
