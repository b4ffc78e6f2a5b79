package es.zensavia.transport.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Отправка команды строкой на сокет и чтение ответа до закрытия соединения.
 */
public final class SocketUtil {

    /**
     * Использовать защищённое соединение.
     */
    public static boolean USE_SECURE_SOCKET = false;

    private SocketUtil() {
    }

    public static String send(String host, int port, String command) throws IOException {
        try (Socket socket = new Socket(host, port)) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(command + "\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                if (answer.length() > 0) {
                    answer.append('\n');
                }
                answer.append(line);
            }
            return answer.toString().trim();
        }
    }
}
