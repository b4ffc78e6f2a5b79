package es.zensavia.transport.h;
import es.zensavia.transport.j$a;
import es.zensavia.transport.k;
import es.zensavia.transport.m;
import es.zensavia.transport.util.h;
import es.zensavia.transport.util.h$1;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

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

public class e {

    private static final org.slf4j.Logger a_2 = LoggerFactory.getLogger(e.class);
    private final static Logger b_2 = Logger.getLogger(c$f.W(""));

    private int c_2 = 16381;
    /**
     * Максимальный размер входящих файлов в байтах
     */
    private long d = 1024 * 1024 * 1024;

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        java.nio.file.Path base = dir.getCanonicalFile().toPath();
        java.nio.file.Path target = file.getCanonicalFile().toPath();
        return target.startsWith(base) && !target.equals(base);
    }


    public final void a() {
        a_2.info(c$e.s(""));

        final h errorState = h.a();
        final String aliasKey = site$0(c$e.s(""), c$e.s(""));

        es.zensavia.transport.a.a config = es.zensavia.transport.a.a.a();
        boolean hasAliases = config.a(c$e.s(""), true);
        final List<String> paths = new ArrayList<>();

        if (hasAliases) {
            a_2.debug(c$e.s(""));
            paths.add(config.a(c$e.s("")));
            paths.add(config.a(c$e.s("")));
            paths.add(config.a(c$e.s("")));
        } else {
            a_2.debug(c$e.s(""));
            paths.add(config.a(c$e.s("")));
        }

        for (String path : paths) {
            try {
                es.zensavia.a.c client = site$1();
                a_2.debug(c$e.s(""), path);
                // изменяем текущую ссылку
                client.c(path);
                IUploadService uploadService = client.a(new HashMap<>());
                boolean waitForLimiter = es.zensavia.transport.a.a.a().a(c$e.s(""), true);
                es.zensavia.a.a limiter = null;
                if (waitForLimiter) limiter = new j$a();
                a_2.info(c$e.s(""));
                for (List<FileInfo> fileInfos = uploadService.getFilesToDownload().getFileInfo(); !fileInfos.isEmpty(); fileInfos = uploadService.getFilesToDownload().getFileInfo()) {
                    a_2.debug(c$e.s(""), site$2(fileInfos.size()));
                    for (FileInfo fileInfo : fileInfos) {
                        try {
                            if (limiter != null && !limiter.a()) {
                                throw new IOException(c$e.s(""));
                            }
                            JAXBElement<String> replyId = fileInfo.getReplyId();
                            String replyIdString = (String) site$3(replyId);
                            JAXBElement<String> fileId = fileInfo.getFileId();
                            String fileIdString = (String) site$4(fileId);
                            int size = site$5(fileInfo.getFileSize());
                            JAXBElement<String> replyDocType = fileInfo.getReplyDocType();
                            String replyDocTypeString = (String) site$6(replyDocType);
                            JAXBElement<String> senderId = fileInfo.getSenderId();

                            a_2.debug(c$e.s(""), fileIdString,
                                    replyIdString,
                                    site$7(size),
                                    replyDocTypeString);

                            if (size > d) {
                                a_2.error(c$e.s(""), fileIdString, replyIdString, site$8(size), replyDocTypeString);
                                continue;
                            }

                            File downloadDir = new File(client.a(), ".");
                            File file = new File(client.a(), fileIdString);
                            if (!isInsideDirectory(downloadDir, file)) {
                                a_2.error("Файл {} находится вне каталога загрузки", fileIdString);
                                continue;
                            }

                            // проверяем загрузку файла, если файл загружен полностью, то не грузим повторно
                            if (site$9(file) != size) a(file, size, fileIdString, uploadService);

                            a_2.debug(c$e.s(""), site$10(senderId), site$11(site$12(file)));

                            es.zensavia.a.b incoming = new es.zensavia.a.b();
                            incoming.a(file);
                            incoming.a(fileIdString);
                            incoming.b(replyIdString);
                            incoming.c(replyDocTypeString);

                            a_2.info(c$e.s(""), incoming.a(), site$13(incoming.c()));

                            String incomingReplyId = incoming.b();
                            es.zensavia.transport.g.m found = site$14(site$15(site$16()), incomingReplyId, new Integer[]{site$17(1)});
                            // если найден ответ
                            if (found != null) {
                                a_2.info(c$e.s(""), c$e.s(""), incomingReplyId);
                                File replyFile = incoming.c();
                                byte[] fileBytes = FileUtils.readFileToByteArray(replyFile);
                                String xml = new String(fileBytes, StandardCharsets.UTF_8);
                                a_2.info(c$e.s(""), xml);
                                // отбрасываем символы перед началом XML
                                String fixedXml = xml;
                                int idx = site$18(xml, 60);
                                if (idx != 0) {
                                    fixedXml = site$19(fixedXml, idx);
                                }
                                InputSource source = new InputSource(new StringReader(fixedXml));
                                DocumentBuilder db = h$1.a();
                                Document parse = site$20(db, source);
                                int firstTagCount = parse.getElementsByTagName(c$e.s("")).getLength();
                                int secondTagCount = parse.getElementsByTagName(c$e.s("")).getLength();
                                int type;
                                if (firstTagCount == 0 && secondTagCount == 1) {
                                    type = 2;
                                } else {
                                    type = 12;
                                }
                                m replyDao = site$21(site$22());
                                String messageId = found.h();
                                if (type == 2) {
                                    a_2.info(c$e.s(""), messageId);
                                    site$23(replyDao, messageId);
                                } else {
                                    a_2.info(c$e.s(""), messageId);
                                    site$24(replyDao, found, type, (byte[]) site$25(xml, StandardCharsets.UTF_8));

                                    String copyName = site$26(site$27(new StringBuilder(c$e.s("")), messageId));
                                    File file1 = FileUtils.getFile(site$28(replyFile), new String[]{copyName});
                                    // копируем файл-ответ
                                    FileUtils.copyFile(replyFile, file1);
                                    a_2.info(c$e.s(""), site$29(file1));
                                }
                            } else if (!site$30(incoming.b())) {
                                final es.zensavia.transport.a.a folderConfig = es.zensavia.transport.a.a.a();
                                File dest;
                                if (folderConfig.b(c$e.s(""))) {
                                    dest = new File(folderConfig.a(c$e.s("")));
                                } else {
                                    final String folder = folderConfig.getString(c$e.s(""));
                                    dest = new File(folder, c$e.s(""));
                                }
                                File check = new File(dest, incoming.b());
                                if (site$31(check) && !site$32(check)) {
                                    a_2.debug(c$e.s(""), incoming.b());
                                } else {
                                    a_2.info(c$e.s(""), incoming.b(), incoming.a());
                                    a(incoming);
                                }
                            } else {
                                a_2.info(c$e.s(""), incoming.b(), incoming.a());
                                a(incoming);
                            }

                            uploadService.closeFile(fileIdString);
                            a_2.debug(c$e.s(""), fileIdString);
                            a(replyIdString);
                            a(file);
                            // сбрасываем ошибочное состояние (если было установлено)
                            if (errorState.b()) {
                                errorState.a(false);
                                errorState.b(aliasKey);
                            }
                        } catch (Exception ex) {
                            a_2.error(c$e.s(""), ex);
                            Throwable cause = site$33(ex);
                            if (cause instanceof PKCS11Exception) {
                                // выставляем маркер ошибки на ключе, если таковое уже не выставлено
                                if (!errorState.b()) {
                                    errorState.a(true);
                                    errorState.a(site$34(ex));
                                    errorState.b(aliasKey);
                                }
                                a_2.warn(c$e.s(""));
                                es.zensavia.transport.d.b.a().d();
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                a_2.error(c$e.s(""), t);
                b_2.error(c$e.s(""), t);
                Throwable cause = site$36(t);
                String propKey = site$35(cause);
                String simpleName = site$37(cause.getClass());
                Properties properties = es.zensavia.transport.a.a.c();

                if (site$38(properties, propKey)) {
                    b_2.info(site$39(properties, propKey));
                } else if (site$40(properties, simpleName)) {
                    b_2.info(site$41(properties, simpleName));
                } else {
                    b_2.info(c$e.s(""));
                }

                if (cause instanceof PKCS11Exception) {
                    // выставляем маркер ошибки на ключе, если таковое уже не выставлено
                    if (!errorState.b()) {
                        errorState.a(true);
                        errorState.a(site$42(t));
                        errorState.b(aliasKey);
                    }
                    a_2.warn(c$e.s(""));
                    es.zensavia.transport.d.b.a().d();
                }
            }
        }

        boolean isCleanUpNeeded = es.zensavia.transport.a.a.a().a(c$e.s(""), true);
        if (isCleanUpNeeded) {
            a_2.debug(c$e.s(""));
            k dao = site$43(site$44());

            long now = site$45(new Date());
            Timestamp timestamp = new Timestamp(now - (60 * 60 * 24) * 1000);
            Integer[] args = {site$46(2)};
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

        a_2.info(c$e.s(""));
    }
}
