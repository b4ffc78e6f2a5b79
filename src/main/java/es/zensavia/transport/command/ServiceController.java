package es.zensavia.transport.command;

import es.zensavia.transport.config.AppConfig;
import es.zensavia.transport.resources.VersionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Приём команд управления транспортом (от Transport Updater) на локальном порту
 * transport.control.port (по умолчанию 8192): "pid" - идентификатор процесса, "version" - версия транспорта, "stop" - остановка.
 */
public class ServiceController {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceController.class);

    private ServerSocket serverSocket;

    public void start() throws IOException {
        if (serverSocket != null) {
            throw new IllegalStateException("Приём команд уже запущен");
        }
        int port = AppConfig.getInstance().readInt("transport.control.port", 8192);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        LOG.info("Приём команд на порту {}", serverSocket.getLocalPort());
        Thread acceptor = new Thread(this::acceptCommands, "ServiceController");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptCommands() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                PrintStream out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
                String command = String.valueOf(in.readLine()).trim();
                LOG.debug("Команда: {}", command);
                if ("pid".equals(command)) {
                    out.println(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
                } else if ("version".equals(command)) {
                    out.println(VersionInfo.getVersion());
                } else if ("stop".equals(command)) {
                    out.println("OK");
                    serverSocket.close();
                    LOG.info("Остановка по команде");
                    new Thread(() -> System.exit(0), "ServiceController-stop").start();
                } else {
                    out.println("UNKNOWN");
                }
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    LOG.error("Ошибка приёма команды", e);
                }
            }
        }
    }
}
