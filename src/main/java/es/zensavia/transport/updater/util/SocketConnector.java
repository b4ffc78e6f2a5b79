package es.zensavia.transport.updater.util;

import es.zensavia.transport.updater.core.Environment;

import java.io.IOException;

/**
 * Команды транспорту через его сокет (адрес IP:PORT из окружения).
 */
public class SocketConnector extends es.zensavia.transport.util.SocketConnector {

	private static final String VERSION = "version";
	private static final String PID = "pid";
	private static final String STOP = "stop";

	public static String requestTransportVersion(Environment env) throws IOException {
		return request(env.getTransportConnector(), VERSION);
	}

	public static String requestPID(Environment env) throws IOException {
		return request(env.getTransportConnector(), PID);
	}

	public static String requestShutdown(Environment env) throws IOException {
		return request(env.getTransportConnector(), STOP);
	}
}
