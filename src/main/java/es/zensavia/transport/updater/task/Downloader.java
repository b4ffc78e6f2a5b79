/*
 * Fetches the update archive at the environment's download URL into a subdirectory of the download
 * directory, decrypting and verifying it when asked. It then unpacks it into an "up" folder and
 * records the archive and that folder in the environment. Each subdirectory keeps a source.txt
 * naming the URL it came from. A subdirectory whose source.txt matches the current URL is reused:
 * as a finished download when up.zip exists, otherwise as an interrupted one resumed from its
 * .parted file. Without a match, a new subdirectory is made. download() must run before the
 * getters, which tell callers which directory was reused and which was used.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.util.Decryptor;
import es.zensavia.transport.updater.util.PartialDownload;
import es.zensavia.transport.updater.util.Unzipper;
import es.zensavia.transport.updater.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Downloader {

    private static final Logger log = LoggerFactory.getLogger(Downloader.class);
    private static final String ZIP_FILENAME = "up.zip";
    /**
     * These are the names of the encrypted download and its decrypted form inside the download
     * subdirectory.
     */
    private final String P7B_ENC_FILENAME = "up.p7b.enc";
    private final String P7B_FILENAME = "up.p7b";
    private static final String SOURCE_LINK_FILE = "source.txt";

    private Environment env;
    private File newDownloadSubDir;
    private File alreadyDownloadedDir;
    /**
     * This field is static and not final. When true, decrypting downloads go through the resumable
     * partial download; otherwise they use one plain copy.
     */
    private static boolean USE_PARTIAL_DOWNLOADER = true;
    private URL url;

    public File getAlreadyDownloadedDir() {
        return alreadyDownloadedDir;
    }

    public File getNewDownloadSubDir() {
        return newDownloadSubDir;
    }

    public Downloader(Environment env) {
        this.env = env;
    }

    public void download() throws IOException {
        url = env.getDownloadURL();
        final File downloadDir = env.getDownloadDir();
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        // This must come after url is set, because the scan compares each source.txt against it.
        alreadyDownloadedDir = checkAlreadyDownloadedDir(downloadDir);
        newDownloadSubDir = null;
        if (alreadyDownloadedDir != null) {
            newDownloadSubDir = alreadyDownloadedDir;
            final File zipFile = new File(alreadyDownloadedDir, ZIP_FILENAME);
            // If up.zip is present, an earlier complete download is reused without any network
            // access.
            if (zipFile.exists()) {
                log.info("Дистрибутив уже скачен: {}", zipFile.getAbsolutePath());
            } else {
                //значит скачка остановилась на половине
                //пробуем его скачать с докачкой
                File partedFile = new File(zipFile.getParent(), P7B_ENC_FILENAME + ".parted");
                File p7bEncFile = new File(zipFile.getParent(), P7B_ENC_FILENAME);
                //Если не присутствует файл частичной загрузки,
                //но p7bEncFile скачался - очищаем папку,
                //чтобы не было конфликтов по имени файла
                if (!partedFile.exists()) {
                    FileUtils.cleanDirectory(alreadyDownloadedDir);
                }
                partialDownload(p7bEncFile);
                // The decrypt flag chooses whether the downloaded file goes through decryption and
                // the signature check, or is copied unchanged to up.zip.
                if (env.isDecrypt()) {
                    decrypt(p7bEncFile, zipFile);
                } else {
                    FileUtils.copyFile(p7bEncFile, zipFile);
                }

            }
            env.setZipFile(zipFile);
            // This value is replaced after a successful unpack below by the same path, because
            // newDownloadSubDir equals alreadyDownloadedDir here.
            final File unzipDir = new File(alreadyDownloadedDir, "up");
            env.setUnzipDir(unzipDir);
        } else {
            final String dirName = Util.makeFileNameWithDateTime();
            newDownloadSubDir = new File(downloadDir, dirName);
            // The mkdir result is not checked.
            newDownloadSubDir.mkdir();
            log.info("Скачиваем файл в директорию:{}", newDownloadSubDir.getAbsolutePath());
            final String zipFileName = ZIP_FILENAME;
            final File zipFile = new File(newDownloadSubDir, zipFileName);
            if (env.isDecrypt()) {
                downloadAndDecrypt(newDownloadSubDir, zipFile);
            } else {
                // Without decryption, the URL content is saved straight as up.zip, and source.txt
                // is written only after the copy completes. An interrupted copy therefore leaves
                // no source.txt, and later scans will not match that folder.
                FileUtils.copyURLToFile(url, zipFile);
                makeSourceFile(url, zipFile);
            }
            env.setZipFile(zipFile);
        }

        final File unzipDir = new File(newDownloadSubDir, "up");

        if (!unzipDir.exists()) {
            unzipDir.mkdir();
        }
        log.debug("Чистим директорию: {} ", unzipDir);
        // Clears what an earlier unpack left in a reused directory, so old files do not mix with
        // the new contents.
        FileUtils.cleanDirectory(unzipDir);
        final File zipFile = env.getZipFile();
        log.debug("Разархивируем: {} в {}", zipFile, unzipDir);
        try {
            Unzipper.unzip(zipFile, unzipDir);
            env.setUnzipDir(unzipDir);
        } catch (IOException e) {
            log.error("Разархивировать не удалось", e);
            //в случае если не получилось разархивировать файл
            //удаляем всю созданную папку, чтобы в следующий раз
            //можно было создать такую же новую, 
            //а если оставить то будет ошибка о том, что такая папка уже существует
            log.debug("Удаляем созданную директорию: {}", newDownloadSubDir);
            // In a reused directory this also removes the downloaded files, so the next run
            // downloads everything again.
            FileUtils.deleteDirectory(newDownloadSubDir);
            throw e;
        }
    }

    private void makeSourceFile(URL url, File zipFile) throws IOException {
        // source.txt is written next to the given file. Callers pass a file inside the download
        // subdirectory.
        File sourceFile = new File(zipFile.getParent(), SOURCE_LINK_FILE);
        FileUtils.writeStringToFile(sourceFile, url.toString(), StandardCharsets.UTF_8);
    }

    /**
     * This method reads the url field, so download() must already have set it.
     */
    public void downloadAndDecrypt(File newDownloadSubDir, File zipFile) throws IOException {
        final File p7bEncFile = new File(newDownloadSubDir, P7B_ENC_FILENAME);
        if (USE_PARTIAL_DOWNLOADER) {
            partialDownload(p7bEncFile);
        } else {
            log.debug("Загрузка без докачки:{}", url);
            FileUtils.copyURLToFile(url, p7bEncFile);
            //добавляем в папку с файлами дистрибутива файл "dir_name/source.txt",
            //в котором сохраняется строка откуда был загружен дистрибутив           
            makeSourceFile(url, zipFile);
        }
        decrypt(p7bEncFile, zipFile);
    }

    /**
     * source.txt is written before the transfer, so an interrupted download is found by the next
     * run's scan and resumed from the .parted file. Once the transfer completes, the .parted file
     * is copied to the final name and deleted; the delete result is not checked.
     */
    private void partialDownload(File p7bEncFile) throws IOException {
        log.debug("Загрузка с докачкой:{}", url);

        final File partedFile = new File(p7bEncFile.getParentFile(), p7bEncFile.getName() + ".parted");
        PartialDownload partialDownload = new PartialDownload(url, partedFile);
        //добавляем в папку с файлами дистрибутива файл "dir_name/source.txt",
        //в котором сохраняется строка откуда был загружен дистрибутив           
        makeSourceFile(url, p7bEncFile);
        if (partedFile.exists()) {
            log.info("Размер загруженного файла: {}", partedFile.length());
        }
        partialDownload.download();
        //все загружено, копируем его в файл p7bEncFile
        log.info("Загрузка файла закончена. Копирование: {}", partedFile.getAbsolutePath());
        FileUtils.copyFile(partedFile, p7bEncFile);
        partedFile.delete();
    }

    private void decrypt(File p7bEncFile, File zipFile) throws IOException {
        log.info("Зашифрованный файл:{}", p7bEncFile);
        Decryptor decryptor = Decryptor.getInstance();
        // The decrypted file goes to up.p7b in newDownloadSubDir, which must already be set.
        // verify receives it together with the zip path that unpacking later reads.
        final File p7bFile = new File(newDownloadSubDir, P7B_FILENAME);
        log.info("Расшифрование");
        decryptor.decrypt(p7bEncFile, p7bFile);
        log.info("Расшифрование завершено. Начало проверки подписи");
        decryptor.verify(p7bFile, zipFile);
        log.info("Проверка подписи завершена");
    }

    /**
     * Проверяет, скачан или нет этот дистрибутив.
     *
     * @param dir папка с загруженными дистрибутивами
     */
    private File checkAlreadyDownloadedDir(File dir) {
        // Returns the first subdirectory whose trimmed source.txt equals the url exactly, or null.
        // The order follows listFiles, which is unspecified. Unreadable files are logged and
        // skipped.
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
}
