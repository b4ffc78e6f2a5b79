package es.zensavia.transport.updater.c;

import es.zensavia.transport.updater.VersionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves one connection accepted by the updater's listener {@link UpdaterListener}: reads one command line and
 * answers "version" with the updater's version (what the transport's UpdaterCheck asks on 8193).
 */
public class ConnectionHandler extends Thread {

	private static final Logger LOG = LoggerFactory.getLogger(ConnectionHandler.class);

	private static final String VERSION = "version";

	private final Socket socket;

	public ConnectionHandler(Socket socket, ListenerConfig config) {
		this.socket = socket;
		setDaemon(true);
	}

	@Override
	public void run() {
		try (Socket s = socket;
				BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintStream out = new PrintStream(s.getOutputStream(), true, "UTF-8")) {
			String request = reader.readLine();
			LOG.debug("Запрос: {}", request);
			if (request != null && VERSION.equals(request.trim())) {
				out.println(VersionInfo.getVersion());
			}
		} catch (IOException e) {
			LOG.debug("Соединение", e);
		}
	}
}
