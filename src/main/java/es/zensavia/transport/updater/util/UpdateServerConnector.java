package es.zensavia.transport.updater.util;

import es.zensavia.transport.updater.core.Environment;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Запрос к серверу обновлений адреса загрузки обновления для текущей версии транспорта.
 */
public class UpdateServerConnector {

	private static final Logger log = LoggerFactory.getLogger(UpdateServerConnector.class);
	private static final String REQUEST_TEMPLATE = "/url?v=%s&cid=%s";

	/**
	 * @return адрес загрузки или пустое значение, если обновления нет
	 */
	public static String getUpdateURL(Environment env) throws IOException {
		String url = env.getUpdateAddress()
				+ Util.encode(REQUEST_TEMPLATE, env.getTransportVersion(), env.getClientId());
		log.debug("Запрос адреса обновления: {}", url);
		String xml = IOUtils.toString(new URL(url), "UTF-8");
		log.debug("Ответ сервера обновлений: {}", xml);
		try {
			return Util.parseXML(xml).getURL();
		} catch (SAXException | ParserConfigurationException e) {
			throw new IOException(e);
		}
	}
}
