package es.zensavia.transport.updater.util;

import es.zensavia.transport.updater.xml.XMLResponseHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Вспомогательные методы updater.
 */
public class Util {

	/**
	 * Секунд ожидания после запуска транспорта перед проверкой его работы.
	 */
	private static final int WAIT_BEFORE_CHECK_SEC = 30;

	/**
	 * Имя для новой папки (загрузки, резервной копии) по текущим дате и времени.
	 */
	public static String makeFileNameWithDateTime() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	/**
	 * Подставляет в шаблон запроса значения, закодированные для URL.
	 */
	public static String encode(String template, String... values) {
		Object[] encoded = new Object[values.length];
		try {
			for (int i = 0; i < values.length; i++) {
				encoded[i] = URLEncoder.encode(StringUtils.defaultString(values[i]), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return String.format(template, encoded);
	}

	/**
	 * Разбор ответа сервера обновлений.
	 */
	public static XMLResponseHandler parseXML(String xml) throws SAXException, ParserConfigurationException, IOException {
		XMLResponseHandler handler = new XMLResponseHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler;
	}

	/**
	 * Ожидание, пока запущенный транспорт начнет отвечать.
	 */
	public static void waitBeforeCheck() {
		es.zensavia.transport.monitoring.util.Util.waitBefore(WAIT_BEFORE_CHECK_SEC);
	}
}
