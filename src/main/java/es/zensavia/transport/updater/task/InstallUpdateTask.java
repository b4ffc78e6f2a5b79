package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.Task;
import es.zensavia.transport.updater.UpdaterException;
import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.util.DBUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Установка обновления (дистрибутива)
 * 
 */
public class InstallUpdateTask implements Task {

	private static final Logger log = LoggerFactory.getLogger(InstallUpdateTask.class);

	/**
	 * Имя директории с библиотеками в архиве обновления
	 */
	public static final String LIB_DIR_NAME = "lib";
	/**
	 * Имя директории с веб приложением в архиве обновления
	 */
	public static final String WEBAPPS_DIR_NAME = "webapps";

	/**
	 * Имя файла со списком файлов
	 */
	public static final String LIST_FILE_NAME = "dir.txt";

	/**
	 * Прочесть список файлов в файле.
	 * 
	 * @param listFile
	 *            файл списка файлов
	 * @return список имен файлов
	 * @throws IOException
	 */
	public List<String> parseDirFiles(File listFile) throws IOException {
		Path path = listFile.toPath();
		List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
		List<String> resultLines = new ArrayList<String>();
		for (String line : lines) {
			// Names are trimmed and blank lines dropped, but duplicates are kept. A list of a.jar
			// twice against a target holding one a.jar leaves one entry after the removal loop,
			// and the sync returns false.
			String trimLine = line.trim();
			if (trimLine.isEmpty()) {
				continue;
			}
			resultLines.add(trimLine);
		}
		return resultLines;
	}

	@Override
	public boolean todo(Environment env) {
		// Применить обновление
		File unzipDir = env.getUnzipDir();
		File appHomeDir = env.getAppHomeDir();
		try {
			log.debug("Установка обновления из: {}", unzipDir);
			// Папка обновления только одна
			File[] listFiles = unzipDir.listFiles();
			// Zero entries fail as well; the single entry is used as the root whether or not it is
			// a directory.
			if (listFiles.length != 1) {
				throw new UpdaterException(this,
						"Некорректная структура обновления. Слишком много файлов:" + listFiles.length);
			}
			File sourceDir = listFiles[0];
			String[] dirNames = { LIB_DIR_NAME, WEBAPPS_DIR_NAME };
			for (String dirName : dirNames) {
				File sourceSyncDir = new File(sourceDir, dirName);
				File destSyncDir = new File(appHomeDir, dirName);
				// lib is synced before webapps. A false from lib leaves webapps and the database
				// untouched, but files already copied into lib stay.
				boolean result = syncDirectory(env, sourceSyncDir, destSyncDir);
				if (!result) {
					return result;
				}
			}
			// Runs only after both directories synced successfully.
			updateDB(sourceDir, appHomeDir);
			return true;
		} catch (IOException ex) {
			throw new UpdaterException(this, ex);
		}
	}

	/**
	 * Copies every listed file from the update into destDir, then deletes target files not in the
	 * list. It fails if an update file is unlisted, or if a listed name is absent from the target
	 * afterwards.
	 */
	private boolean syncDirectory(Environment env, File sourceDir, File destDir) throws IOException {
		// Если нет каталога для обновлений - считаем что обновление
		// выполнено успешно
		if (!sourceDir.exists() || (sourceDir.isDirectory() && sourceDir.listFiles().length == 0)) {
			log.debug("Обновления для директории отсутствует: {} ==> {} ", sourceDir, destDir);
			return true;
		}

		// Файл со списком файлов
		File listFile = new File(sourceDir, LIST_FILE_NAME);
		// Прочесть файлы
		List<String> libFileNames = parseDirFiles(listFile);

		// Скопировать сначала файлы в библиотеку - потом удалить лишние
		// --------------------------------------------------------
		// Копирование
		// -------------------------------------------------------
		File[] sourceLibFiles = sourceDir.listFiles();

		for (File libFile : sourceLibFiles) {
			String name = libFile.getName();
			if (name.equals(LIST_FILE_NAME)) {
				continue;
			}

			// An unlisted update file aborts with false, and files copied earlier in this loop
			// remain in the target.
			if (!libFileNames.contains(name)) {
				log.debug("Ошибка обновления. Не должно быть файла: {}", name);
				return false;
			}

			// Marks the installation as changed before the copy, so the flag is set even if the
			// copy then throws.
			env.setAppHomeModified(true);
			log.debug("Копируем: {} в директорию: {}", libFile, destDir);
			// copyFileToDirectory creates destDir if needed and overwrites a file of the same
			// name.
			FileUtils.copyFileToDirectory(libFile, destDir);
		}

		// -------------------------------------------------------
		// Удаление
		// -------------------------------------------------------

		File[] destLibFiles = destDir.listFiles();
		for (File libFile : destLibFiles) {
			if (libFile.isDirectory()) {
				log.debug("Директория (пропускаем): {}", libFile);
				continue;
			}
			String name = libFile.getName();
			// Each target file removes one occurrence of its name from the expected list;
			// subdirectories were skipped above and never match.
			if (libFileNames.contains(name)) {
				libFileNames.remove(name);
			} else {
				env.setAppHomeModified(true);
				// deleteQuietly ignores failures, so an undeletable file stays without an error.
				FileUtils.deleteQuietly(libFile);
				log.debug("Удаляем файл: {}", libFile);
			}
		}
		// Должно остаться пусто!
		if (!libFileNames.isEmpty()) {
			log.debug("Ошибка обновления. Отсуствуют файлы: {}", libFileNames.toString());
			return false;
		}
		return true;
	}

	/**
	 * Обработка обновления в БД, при условии, что она есть.
	 * 
	 * @param sourceUnzipDir
	 *            корный каталог обновления
	 * @param appHomeDir
	 *            каталог приложения
	 */
	public void updateDB(File sourceUnzipDir, File appHomeDir) {
		// The database is updated only when a transportDB directory exists in the installed home.
		File transportDBDir = new File(appHomeDir, "transportDB");
		if (!transportDBDir.exists()) {
			log.debug("БД отсутствует. Обновление БД не применяется");
			return;
		}
		try {
			File sqlFile = new File(sourceUnzipDir, "update.sql");
			if (!sqlFile.exists()) {
				log.debug("SQL файл отсутствует. Обновлять БД не требуется.");
				return;
			}
			String updateSQL = FileUtils.readFileToString(sqlFile, StandardCharsets.UTF_8);
			if (log.isDebugEnabled()) {
				log.debug("SQL обновления");
				log.debug(updateSQL);
			}

			String absolutePath = transportDBDir.getAbsolutePath();
			// With C:\app\transportDB the URL becomes jdbc:derby:C:/app/transportDB;create=true.
			absolutePath = StringUtils.replaceChars(absolutePath, '\\', '/');

			String url = MessageFormat.format("jdbc:derby:{0};{1}", absolutePath, "create=true");
			log.debug("URL:{}", url);
			try (Connection conn = DriverManager.getConnection(url);
					Statement st = conn.createStatement()) {
				// Statements are separated by ';'. split drops empty pieces and blank ones are
				// skipped below; under the JDBC default auto-commit, statements run before a
				// failing one stay applied.
				String[] lines = StringUtils.split(updateSQL, ";");
				for (String sql : lines) {
					if (StringUtils.isBlank(sql)) {
						// empty
						continue;
					}
					sql = sql.trim();
					log.debug("Выполнение SQL запроса:{}", sql);
					int executeUpdate = st.executeUpdate(sql);
					log.debug("Результат выполнение SQL запроса:{}", executeUpdate);
				}
			} finally {
				// The shutdown URL goes to DBUtil in finally, so it runs even when a statement
				// fails.
				url = MessageFormat.format("jdbc:derby:{0};{1}", absolutePath, "shutdown=true");
				DBUtil.closeConnection(url);
			}
		} catch (SQLException | IOException ex) {
			throw new UpdaterException(this, ex);
		}
	}
}
