/*
 * Fetches an update archive into a new date-and-time-named subdirectory of the environment's
 * download directory, unpacks it, and records the zip file and unpack directory back on the shared
 * InstallEnvironment. download() is the entry point. When the environment asks for decryption it
 * hands off to downloadAndDecrypt(), which pulls an encrypted file with retries, decrypts it and
 * runs a verify step that is given the zip path; otherwise the URL is copied straight to the zip
 * file. newDownloadSubDir is only assigned inside download(), so its getter returns null before
 * the first call.
 */
package es.zensavia.transport.updater.installer.app;

import es.zensavia.transport.key.KeyMaster;
import es.zensavia.transport.updater.util.Decryptor;
import es.zensavia.transport.updater.util.PartialDownload;
import es.zensavia.transport.updater.util.Unzipper;
import es.zensavia.transport.updater.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Downloader {

    private static final Logger log = LoggerFactory
            .getLogger(Downloader.class);

    private static final String ZIP_FILENAME = "up.zip";

    private final String P7B_ENC_FILENAME = "up.p7b.enc";
    private final String P7B_FILENAME = "up.p7b";

    private InstallEnvironment env;
    private File newDownloadSubDir;

    public File getNewDownloadSubDir() {
        return newDownloadSubDir;
    }

    private URL url;

    /**
     * Retry budget for the encrypted download: up to 1000 attempts with a 10 second pause after
     * each failure, so a lasting outage keeps the loop sleeping for roughly 10000 seconds before
     * the last error is thrown.
     */
    private int MAX_TRIES = 1000;
    private int DELAY_SECOND = 10;



    public Downloader(InstallEnvironment env) {
        this.env = env;
    }

    public void download() throws IOException {
        this.url = env.getDownloadURL();
        File downloadDir = env.getDownloadDir();
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        this.newDownloadSubDir = null;
        String dirName = Util.makeFileNameWithDateTime();
        // Because the name comes from the current date and time, each call writes into its own
        // folder rather than over an earlier download.
        newDownloadSubDir = new File(downloadDir, dirName);
        newDownloadSubDir.mkdir();
        log.info("Скачиваем файл в директорию:{}", newDownloadSubDir.getAbsolutePath());

        String zipFileName = ZIP_FILENAME;
        File zipFile = new File(newDownloadSubDir, zipFileName);
        // The plain branch uses a single FileUtils copy with no retry loop; only the decrypt
        // branch retries.
        if(env.isDecrypt()) {
            this.downloadAndDecrypt(newDownloadSubDir, zipFile);
        } else {
            FileUtils.copyURLToFile(url, zipFile);
        }
        // The zip path is stored on the environment before unzipping, so it is set even when
        // unpacking fails below.
        env.setZipFile(zipFile);

        File unzipDir = new File(newDownloadSubDir, "up");
        unzipDir.mkdir();
        log.debug("Разархивируем: {} в {}", zipFile, unzipDir);
        try {
            Unzipper.unzip(zipFile, unzipDir);
            env.setUnzipDir(unzipDir);
        } catch (IOException e) {
            log.error("Разархивировать не удалось", e);
            log.debug("Удаляем созданную директорию: {}", newDownloadSubDir);
            FileUtils.deleteDirectory(newDownloadSubDir);
            throw e;
        }
    }


    public void downloadAndDecrypt(File newDownloadSubDir, File zipFile) throws IOException {
        File p7bEncFile = new File(newDownloadSubDir, P7B_ENC_FILENAME);
        log.debug("Загрузка с докачкой:{}", url);

        // Data goes to a .parted sibling and is copied to up.p7b.enc only after a successful
        // attempt, so the final name never holds a partial file.
        File partedFile = new File(p7bEncFile.getParentFile(), p7bEncFile.getName() + ".parted");
        // Resumable download, retried after a delay on failure
        IOException lastError = null;
        for (int i = 0; i < MAX_TRIES; i++) {
            try {
                // The hardware token check only warns the user; the attempt goes ahead either way.
                if (!KeyMaster.getInstance().checkTokenIsInserted()) {
                    UIInformer.info("Проверьте, вставлен ли аппаратный ключ!");
                }
                PartialDownload partialDownload = new PartialDownload(url, partedFile);
                if(partedFile.exists()) {
                    log.info("Размер загруженного файла: {}", partedFile.length());
                }
                partialDownload.download();
                // Clearing the error on success is what lets the check after the loop fall
                // through.
                lastError = null;
                break;
            } catch (IOException e) {
                lastError = e;
                UIInformer.info("Ошибка загрузки.");
                UIInformer.info("Повторная попытка начнется автоматически, через " + DELAY_SECOND + " секунд");
                try {
                    Thread.sleep(DELAY_SECOND * 1000);
                } catch (InterruptedException exc) {
                    UIInformer.info("Принудительное завершение работы");
                    log.debug("Interrupted", exc);
                    // The interrupt flag is restored and an InterruptedIOException is left as the
                    // last error, so the check after the loop throws it and interruption aborts
                    // instead of retrying.
                    Thread.currentThread().interrupt();
                    lastError = new InterruptedIOException("Interrupted");
                    break;
                }
            }
        }

        if (lastError != null) {
            throw lastError;
        }
        log.info("Загрузка файла закончена. Копирование: {}", partedFile.getAbsolutePath());
        FileUtils.copyFile(partedFile, p7bEncFile);
        partedFile.delete();

        UIInformer.info("Файл загружен.");
        log.info("Зашифрованный файл:{}", p7bEncFile);

        Decryptor decryptor = Decryptor.getInstance();

        File p7bFile = new File(newDownloadSubDir, P7B_FILENAME);
        log.info("Расшифрование");
        UIInformer.info("Распаковка с использованием ключа.");
        // Decryption writes up.p7b; verify then gets both that file and zipFile, the same path
        // download() unzips afterwards.
        decryptor.decrypt(p7bEncFile, p7bFile);

        log.info("Расшифрование завершено. Начало проверки подписи");
        UIInformer.info("Проверка подписи.");
        decryptor.verify(p7bFile, zipFile);
        UIInformer.info("Проверка подписи завершена");
        log.info("Проверка подписи завершена");
    }

    private void partialDownload(File p7bEncFile) throws IOException {
    }
}
