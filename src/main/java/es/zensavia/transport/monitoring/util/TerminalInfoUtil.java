package es.zensavia.transport.monitoring.util;

import es.zensavia.transport.util.SocketUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Вспомогательный класс
 * 
 * 
 */
public class TerminalInfoUtil {

	/**
	 * Логгер.
	 */
	private static final Logger log = LoggerFactory
			.getLogger(TerminalInfoUtil.class);

	/**
	 * Корень диска Транспортной поддержки.
	 */
	public static File TRANSPORT_DRIVE;

	/**
	 * Включен ли Транспортный программно-технический комплекс.
	 * 
	 * @param utmHost
	 *            Адрес утм.
	 * @param utmPort
	 *            Порт утм.
	 * @return Значение.
	 */
	public static boolean isUtmOn(String utmHost, int utmPort) {
		try {
			// The terminal counts as on only if it answers "pid" with a non-blank, all-digit reply
			// after trimming.
			String res = SocketUtil.send(utmHost, utmPort, "pid");
			boolean utmOn = StringUtils.isNotBlank(res)
					&& StringUtils.isNumeric(res.trim());
			return utmOn;
		} catch (IOException e) {
			log.info("Проверка работы транспортного терминала: ", e);
			return false;
		}
	}

	/**
	 * Получить диск с транспортной поддержкой
	 * 
	 * @param utmHost
	 *            Адрес утм.
	 * @param utmPort
	 *            Порт утм.
	 * @param transportComplexPath
	 *            Путь к Транспортному комплексу.
	 * @throws IOException
	 *             Исключение
	 */
	public static void getDrive(String utmHost, int utmPort,
			String transportComplexPath) throws IOException {
		String res = SocketUtil.send(utmHost, utmPort, transportComplexPath);
		// A blank reply leaves TRANSPORT_DRIVE unchanged.
		if (StringUtils.isBlank(res)) {
			return;
		}

		File transportDir = new File(res.trim());
		// Climbs to the topmost parent, for example "C:\a\b" gives "C:\" and "/opt/x" gives "/".
		while (transportDir.getParentFile() != null) {
			transportDir = transportDir.getParentFile();
		}

		// A root that does not exist keeps the previous TRANSPORT_DRIVE.
		if (transportDir.exists()) {
			TRANSPORT_DRIVE = transportDir;
		}
	}

}
