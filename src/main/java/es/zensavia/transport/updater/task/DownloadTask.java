package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.UpdaterException;
import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTask implements Task {

    private static final Logger log = LoggerFactory.getLogger(DownloadTask.class);
    private static final String SOURCE_LINK_FILE = "source.txt";
    private static final String REQUEST_TEMPLATE = "/done?v=%s&u=%s&cid=%s";

    @Override
    public boolean todo(final Environment env) {
        try {
            Downloader downloader = new Downloader(env);
            downloader.download();
            final File unzipDir = env.getUnzipDir();
            final File newDownloadSubDir = downloader.getNewDownloadSubDir();
            final File alreadyDownloadedDir = downloader.getAlreadyDownloadedDir();
            final File[] listFiles = unzipDir.listFiles();
            //Проверяем архив, в нем должна быть 1 папка с новой версией 
            if (listFiles.length != 1) {
                log.debug("Неправильное количество директорий в архиве: {}", listFiles.length);
                log.debug("Удаляем созданную директорию: {}", newDownloadSubDir);
                FileUtils.deleteDirectory(newDownloadSubDir);
                throw new UpdaterException(this, "Некорректный архив");
            }
            //проверяем версию в файле version 
            final File transportUpdateDir = listFiles[0];
            // The version is read from a file named "version" inside that single entry.
            // Surrounding whitespace and line breaks are trimmed.
            final String updateVersion = parseUpdateVersion(transportUpdateDir);
            log.info("Версия обновления: {}", updateVersion);
            //устанавливаем версию 
            env.setUpdateVersion(updateVersion);
            //отправляем на сервер данные об успешном получении версии
            if (alreadyDownloadedDir == null) {
                sendDownloadFinished(env);
            }
            //добавляем в папку с файлами дистрибутива файл "dir_name/source.txt",
            //в котором сохраняется строка откуда был загружен дистрибутив   
            if (newDownloadSubDir != null) {
                File file = new File(newDownloadSubDir, SOURCE_LINK_FILE);
                URL url = env.getDownloadURL();
                FileUtils.write(file, url.toString(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UpdaterException(this, e);
        }
        return true;
    }

    /**
     * Проверяет, скачан или нет этот дистрибутив.
     *
     * @param dir папка с загруженными дистрибутивами
     * @param url url файла
     */
    public File getAlreadyDownloadedDir(final File dir, URL url) {
        // Returns the first subdirectory whose trimmed source.txt equals the URL string exactly.
        // Unreadable files are logged and skipped, and null means no match. The comparison is
        // exact, so a URL differing only in letter case or a trailing slash counts as new.
        String urlString = url.toString();
        File downloadedDir = null;
        for (File subdir : dir.listFiles()) {
            if (subdir.isDirectory()) {
                File file = new File(subdir, SOURCE_LINK_FILE);
                if (file.exists()) {
                    try {
                        String link = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                        link = link.trim();
                        if (urlString.equals(link)) {
                            downloadedDir = subdir;
                            break;
                        }
                    } catch (IOException e) {
                        log.error("Scanning files for sources.txt", e);
                    }
                }
            }
        }
        return downloadedDir;
    }

    public String parseUpdateVersion(final File transportUpdateDir) throws IOException {
        final File versionFile = new File(transportUpdateDir, "version");
        final String version = FileUtils.readFileToString(versionFile, StandardCharsets.UTF_8);
        return version.trim();
    }

    /**
     * The notification is best-effort. Any failure, including a malformed URL, is logged and
     * swallowed, so the download still counts as successful. The reply body is only logged.
     */
    private void sendDownloadFinished(Environment env) {
        String clientId = env.getClientId();
        String url = env.getUpdateAddress();
        String updateVersion = env.getUpdateVersion();
        String version = env.getTransportVersion();
        // Parameters follow the same order as the permit request: v is the current version, u the
        // update version and cid the client id.
        url = url + Util.encode(REQUEST_TEMPLATE, version, updateVersion, clientId);
        log.debug("Уведомляем сервер о том, что обновление скачено успешно. URL:  {} ", url);
        try {
            String html = IOUtils.toString(new URL(url), "UTF-8");
            log.debug(html);
        } catch (Exception e) {
            log.error("Ошибка в отправке запроса по адресу:  {} ", url);
        }
    }
}
