/*
 * Replaces an installed updater in place when a renewal archive sits under app.home/lib and the
 * updater.renewal.enable setting is true. renew() waits, stops and removes the running updater (a
 * Windows service through the procrun classes with an sc fallback, or the "updater stop" script on
 * Linux), unpacks the archive, syncs lib files, merges properties, restarts it and polls its
 * version over a socket. The static tempDir links these steps: renew sets it, replaceLibraries and
 * mergeConfig read it, and the finally block deletes it. Only a matched version deletes the
 * archive and resets the flag, so any failure leaves the renewal pending for the next call.
 */
package es.zensavia.transport.renewal;

import es.zensavia.transport.CertificateEncoder;
import es.zensavia.transport.config.AppConfig;
import es.zensavia.transport.util.SocketConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.service.ServiceException;
import ru.branora.service.procrun.DeleteService;
import ru.branora.service.procrun.InstallService;
import ru.branora.service.procrun.StartService;
import ru.branora.service.procrun.StopService;
import ru.branora.service.process.ProcessRunner;

public class Updater {
    private static final Logger LOG = LoggerFactory.getLogger(Updater.class);
    /**
     * Holds the unpacked archive; replaceLibraries and mergeConfig read it, so they must run only
     * after the unzip step in renew.
     */
    private static File tempDir;
    /**
     * With maxAttempts of 3, the version check waits up to 3 × 10 = 30 seconds in total, plus
     * socket time, before giving up.
     */
    private static int checkWaitSeconds = 10;
    /**
     * Delay before the old updater is stopped.
     */
    private static int renewalWaitSeconds = 20;
    private static int maxAttempts = 3;

    public static void renew() {
        File file = getUpdaterZip();
        if (file.exists()) {
            String val = AppConfig.getInstance().getValueOrDefault("updater.renewal.enable", "false");
            // Only a trimmed, case-insensitive "true" enables renewal: " TRUE " gives true, while
            // "yes" or "1" falls through to false.
            boolean enable = "TRUE".equalsIgnoreCase(val.trim()) || "FALSE".equalsIgnoreCase(val.trim()) ? Boolean.parseBoolean(val.trim()) : false;
            if (enable) {
                LOG.info("Обновление Transport Updater");

                try {
                    waitSeconds(renewalWaitSeconds);
                    LOG.debug("Удаление старой вервии Updater");
                    if (SystemUtils.IS_OS_WINDOWS) {
                        String name = "Transport-Updater";
                        LOG.info("Проверка установлена ли служба [{}]", name);
                        boolean status;
                        int exitVal;
                        // exit value 1060: the service is not installed
                        if ((exitVal = ProcessRunner.runWithTimeout(buildScCommand("query", name), 10)) != 0) {
                            // Any nonzero exit other than 1060 aborts the whole renewal through
                            // the IOException catch at the end of renew.
                            if (exitVal != 1060) {
                                throw new IOException("Error in SC query [" + name + "]. Exit value [" + exitVal + "]");
                            }

                            LOG.error("Cлужба [{}] не установлена", name);
                            status = false;
                        } else {
                            status = true;
                        }

                        // If the service is not installed, removal is skipped and the new version
                        // is still installed and started below.
                        if (status) {
                            try {
                                StopService.run(new String[0]);
                                DeleteService.run(new String[0]);
                            } catch (IOException | ServiceException procrunError) {
                                LOG.error("Ошибка удаления службы Transport-Updater средствами Procrun", procrunError);
                                String serviceName = "Transport-Updater";
                                LOG.info("Попытка удалить службу [{}] командой SC", serviceName);
                                List stopCommand = buildScCommand("stop", serviceName);
                                List deleteCommand = buildScCommand("delete", serviceName);

                                try {
                                    if ((exitVal = ProcessRunner.runWithTimeout(stopCommand, 10)) != 0) {
                                        if (exitVal != 1060) {
                                            throw new IOException("Error in stop [" + serviceName + "]. Exit value [" + exitVal + "]");
                                        }

                                        LOG.error("Cлужба [{}] не установлена", serviceName);
                                    } else if ((exitVal = ProcessRunner.runWithTimeout(deleteCommand, 10)) != 0) {
                                        throw new IOException("Error in delete [" + serviceName + "]. Exit value [" + exitVal + "]");
                                    }

                                } catch (IOException scError) {
                                    LOG.error("Ошибка удаления службы [{}] командой SC", serviceName, scError);
                                }
                            }
                        }
                    } else {
                        if (!SystemUtils.IS_OS_LINUX) {
                            throw new IllegalStateException("Unsupported OS:" + SystemUtils.OS_NAME);
                        }

                        LOG.debug("Команда для остановки:{} {}", "updater", "stop");
                        List script = new ArrayList();
                        script.add("updater");
                        script.add("stop");
                        LOG.debug("Пытаемся остановить транспорт");
                        // The script's result is not checked, so unpacking follows regardless of
                        // whether the stop worked.
                        ProcessRunner.run(script);
                        LOG.debug("Попытка остановить транспорт завершена");
                    }
                    LOG.debug("Распаковка обновления Updater");
                    File file1 = getUpdaterZip();
                    // createTempFile reserves a unique name; deleting that file and creating a
                    // directory at the same path yields a fresh unique directory.
                    tempDir = File.createTempFile("updaterrenewal", "");
                    tempDir.delete();
                    tempDir.mkdir();
                    CertificateEncoder.unzip(file1, tempDir);
                    LOG.debug("Обновление файлов Updater");
                    // Library sync runs before the config merge; both read from tempDir.
                    replaceLibraries();
                    LOG.debug("Настройка конфиг файла Updater");
                    mergeConfig();
                    LOG.debug("Запуск обновленной версии Updater");
                    if (SystemUtils.IS_OS_WINDOWS) {
                        InstallService.run(new String[0]);
                        StartService.run(new String[0]);
                    } else {
                        if (!SystemUtils.IS_OS_LINUX) {
                            throw new IllegalStateException("Unsupported OS:" + SystemUtils.OS_NAME);
                        }

                        LOG.debug("Команда для запуска:{} {}", "updater", "start");
                        List script = new ArrayList();
                        script.add("updater");
                        script.add("start");
                        LOG.debug("Пытаемся запустить транспорт");
                        ProcessRunner.run(script);
                        LOG.debug("Попытка запустить транспорт завершена");
                    }

                    LOG.debug("Проверка версии Updater");
                    String newVersion = null;

                    // Only IOException is retried. A version mismatch throws IllegalStateException
                    // at once, which escapes both this loop and the outer catch. With 3 attempts,
                    // failures at i=0 and i=1 log 2 and 1 remaining, and the failure at i=2
                    // throws.
                    for (int i = 0; i < maxAttempts; ++i) {
                        try {
                            waitSeconds(checkWaitSeconds);
                            String version = SocketConnector.requestUpdaterVersion();
                            String awaitVersion = AppConfig.getInstance().getValue("updater.version");
                            if (!version.equals(awaitVersion)) {
                                throw new IllegalStateException("Версия Terminal Updater: [" + version + "] ожидается: [" + awaitVersion + "]");
                            }
                            newVersion = version;
                            break;
                        } catch (IOException e) {
                            if (i == maxAttempts - 1) {
                                LOG.warn("Проверьте запущено ли ПО Terminal Updater");
                                LOG.warn("Возможно не хватает системных ресурсов для запуска");
                                LOG.warn("Закройте приложения нагружающие систему и перезапустите службы ПО ФСРАР УТМ");
                                throw new IllegalStateException("Ошибка проверки ПО Terminal Updater");
                            }

                            LOG.error("Ошибка проверки версии Updater", e);
                            LOG.error("Осталось попыток проверки: [{}]", maxAttempts - i - 1);
                        }
                    }

                    // Reached only after a matching version, so a failed renewal keeps both the
                    // archive and the enabled flag.
                    LOG.debug("Удаление файла обновления");
                    FileUtils.deleteQuietly(getUpdaterZip());
                    LOG.debug("Отметка об окончании обновления");
                    AppConfig config = AppConfig.getInstance();
                    config.setValue("updater.renewal.enable", "false");
                    config.save();
                    LOG.info("Transport Updater успешно обновлен. Версия: [{}]", newVersion);
                    return;
                } catch (ServiceException | IOException e) {
                    LOG.error("Ошибка обновления Transport Updater", e);
                    throw new IllegalStateException("Renewal Updater error");
                } finally {
                    // Runs on every exit path, including the unsupported-OS exception.
                    FileUtils.deleteQuietly(tempDir);
                }
            }
        }

        LOG.debug("Обновление Updater не требуется");
    }

    /**
     * Copies every file from tempDir/lib except dir.txt into updater/lib. It then deletes each
     * plain file in that directory that dir.txt does not list, and strikes the listed names it
     * finds. Leftover names mean files are missing. Example: dir.txt lists a.jar and b.jar, the
     * archive ships a.jar, and the target held old.jar. After the copy, old.jar is deleted, a.jar
     * is struck off and b.jar remains, so the method throws.
     */
    private static void replaceLibraries() throws IOException {
        File sourceFilesDir = new File(tempDir, "lib");
        File destDir = new File(getUpdaterDir(), "lib");
        if (sourceFilesDir.exists() && (!sourceFilesDir.isDirectory() || sourceFilesDir.listFiles().length != 0)) {
            // dir.txt must exist when lib is non-empty; readLines rethrows the read error
            // unchecked.
            List files = readLines(new File(sourceFilesDir, "dir.txt"));
            File[] entries;
            int count = (entries = sourceFilesDir.listFiles()).length;

            int index;
            File file;
            for (index = 0; index < count; ++index) {
                file = entries[index];
                if (!file.getName().equals("dir.txt")) {
                    FileUtils.copyFileToDirectory(file, destDir);
                }
            }

            count = (entries = destDir.listFiles()).length;

            for (index = 0; index < count; ++index) {
                file = entries[index];
                // Subdirectories of the target lib are left untouched by the cleanup.
                if (!file.isDirectory()) {
                    if (!files.contains(file.getName())) {
                        FileUtils.deleteQuietly(file);
                    } else {
                        // Removing matched names leaves only the listed files that were never
                        // found.
                        files.remove(file.getName());
                    }
                }
            }

            if (!files.isEmpty()) {
                LOG.debug("Ошибка обновления. Отсутсвуют файлы: {}", files.toString());
                throw new IllegalStateException("No file error. Files [" + files.toString() + "] are absent");
            }
        } else {
            LOG.debug("Обновления для директории отсутствует: {} ==> {} ", sourceFilesDir, destDir);
        }

    }

    private static File getUpdaterZip() {
        // Resolves app.home to an absolute path and appends lib/terminal-ur.zip; renew checks
        // whether this file exists to decide if renewal is due.
        return Paths.get(Paths.get(AppConfig.getInstance().getString("app.home")).toFile().getAbsolutePath(), "lib", "terminal-ur.zip").toFile();
    }

    @SneakyThrows
    private static File getUpdaterDir() {
        // The updater lives beside the canonical app.home: /opt/x/transport gives /opt/x/updater.
        // An IOException from getCanonicalFile is rethrown unchecked.
        File barDir = new File(AppConfig.getInstance().getString("app.home")).getCanonicalFile().getParentFile();
        return new File(barDir, "updater");
    }

    /**
     * Sleeps one second per step and logs the seconds left after each; for 3 it logs 3, 2, 1. An
     * interrupt ends the wait early instead of failing.
     */
    private static void waitSeconds(int seconds) {
        for (int i = 0; i < seconds; ++i) {
            try {
                Thread.sleep(1000L);
                LOG.debug("Обновление начнется через:[{}]", seconds - i);
            } catch (InterruptedException e) {
                LOG.error("Не дали подождать", e);
                break;
            }
        }

    }

    @SneakyThrows
    private static void mergeConfig() {
        Properties main = new Properties();
        Properties part = new Properties();
        File mainFile = Paths.get(getUpdaterDir().getAbsolutePath(), "conf", "transport.properties").toFile();
        File newPropFile = Paths.get(tempDir.getAbsolutePath(), "conf", "transport.properties").toFile();
        if (newPropFile.exists()) {
            try (

                    InputStream reader = new FileInputStream(mainFile);
                    InputStream partReader = new FileInputStream(newPropFile)) {
                main.load(reader);
                part.load(partReader);
            }

            Set<String> names;
            if ((names = part.stringPropertyNames()).isEmpty()) {
                return;
            }

            for (String key : names) {
                main.setProperty(key, part.getProperty(key));
            }

            try (OutputStream writer = new FileOutputStream(mainFile)) {
                // Properties.store rewrites the whole file, so its original comments and key order
                // are not preserved.
                main.store(writer, "");
            }
        }

    }

    /**
     * Builds an sc argument list, for example ["sc", "query", "Transport-Updater"].
     */
    private static List buildScCommand(String type, String updaterName) {
        List list = new ArrayList();
        list.add("sc");
        list.add(type);
        list.add(updaterName);
        return list;
    }

    @SneakyThrows
    private static List readLines(File file) {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        List result = new ArrayList();

        for (String line : lines) {
            line = line.trim();
            if (!line.isEmpty()) {
                result.add(line);
            }
        }

        return result;
    }
}
