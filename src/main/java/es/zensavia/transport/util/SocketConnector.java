package es.zensavia.transport.util;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketConnector {
    private static final Logger log = LoggerFactory.getLogger(SocketConnector.class);

    public static final String UPDATER_PORT = "8193";
    /**
     * Loopback address: the updater is reached only on this machine.
     */
    public static final String UPDATER_CONNECTOR = "127.0.0.1:" + UPDATER_PORT;

    //команды апдейтера
    private static final String VERSION = "version";

    public static String requestUpdaterVersion() throws IOException {
        String version = request(UPDATER_CONNECTOR, VERSION);
        log.debug("version: {} ", version);
        return version;
    }

    /**
     * Запрос с сокета с разбором IP и порта
     *
     * @param connector IP:PORT
     * @param command   команда, прим: version - запрос версии аппдейтера
     * @return результат выполнения командной стоки терминала
     * @throws IOException ошибка выполнения
     */
    public static String request(String connector, String command) throws IOException {

        // The connector must be "host:port" with exactly one colon. A missing port throws
        // ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
        String[] s = connector.split(":");
        String terminalHost = s[0];
        int terminalPort = Integer.parseInt(s[1]);

        log.debug("Отправка на {}:{} команды [{}]", new Object[]{terminalHost, terminalPort, command});

        String result;
        if (SocketUtil.USE_SECURE_SOCKET) {
            result = SocketUtil.send(terminalHost, terminalPort, command);
        } else {
            result = SocketUtil.send(terminalHost, terminalPort, command);
        }
        log.debug("Ответ аппдейтера: {} ", result);

        return result;
    }
}
