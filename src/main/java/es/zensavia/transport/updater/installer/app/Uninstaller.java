/*
 * Removes three Windows services, Transport, Transport-Updater and Transport-Monitoring, one after
 * another. For each service, it first stops and uninstalls it through the matching daemon classes.
 * If either call throws IOException or DaemonException, it falls back to the sc command-line tool,
 * running stop and then delete. Errors are logged rather than thrown, so a caught failure on one
 * service does not stop the next one from being tried.
 */
package es.zensavia.transport.updater.installer.app;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.monitoring.StopMonitoringDaemon;
import ru.branora.daemon.monitoring.UninstallMonitoringDaemon;
import ru.branora.daemon.transport.StopTransportDaemon;
import ru.branora.daemon.transport.UninstallTransportDaemon;
import ru.branora.daemon.updater.StopUpdaterDaemon;
import ru.branora.daemon.updater.UninstallUpdaterDaemon;
import ru.branora.daemon.util.ExecUtil;

public class Uninstaller {
    private static final Logger log = LoggerFactory.getLogger(Uninstaller.class);
    /**
     * Passed to ExecUtil.execute as the wait argument for each sc command.
     */
    private static final int WAIT_FOR = 10;

    /**
     * Service names given to sc when removal through the daemon classes fails.
     */
    public static final String TRANSPORT = "Transport";
    public static final String UPDATER = "Transport-Updater";
    public static final String MONITORING = "Transport-Monitoring";

    public static void uninstall() {
        uninstallTransport();
        uninstallUpdater();
        uninstallMonitoring();
    }

    /**
     * Stop runs before uninstall. If stop throws, uninstall is skipped and the sc fallback handles
     * this service; the other two methods follow the same pattern.
     */
    public static void uninstallTransport() {
        try {
            StopTransportDaemon.stop(new String[0]);
            UninstallTransportDaemon.uninstall(new String[0]);
        } catch (IOException | DaemonException ex) {
            log.error("Ошибка удаления службы Transport средствами Procrun", ex);
            uninstallWithSC(TRANSPORT);
        }
    }

    public static void uninstallUpdater() {
        try {
            StopUpdaterDaemon.stop(new String[0]);
            UninstallUpdaterDaemon.uninstall(new String[0]);
        } catch (IOException | DaemonException ex) {
            log.error("Ошибка удаления службы Updater средствами Procrun", ex);
            uninstallWithSC(UPDATER);
        }
    }

    public static void uninstallMonitoring() {
        try {
            StopMonitoringDaemon.stop(new String[0]);
            UninstallMonitoringDaemon.uninstall(new String[0]);
        } catch (IOException | DaemonException ex) {
            log.error("Ошибка удаления службы Monitoring средствами Procrun", ex);
            uninstallWithSC(MONITORING);
        }
    }

    /**
     * Deletes only after sc stop exits with 0. Exit code 1060 from stop is logged and ends the
     * attempt without a delete. Any other nonzero code from stop or delete becomes an IOException,
     * which the catch below logs, so this method never passes an IOException to its caller.
     */
    private static void uninstallWithSC(String name) {
        log.info("Попытка удалить службу [{}] командой SC", name);
        List<String> stopCommands = getCommands("stop", name);
        List<String> deleteCommands = getCommands("delete", name);
        try {
            int exitValue;
            if ((exitValue = ExecUtil.execute(stopCommands, WAIT_FOR)) != 0) {
                // 1060: the specified service does not exist
                if (exitValue == 1060) {
                    log.error("Cлужба [{}] не установлена", name);
                }
                else {
                    throw new IOException("Error in stop [" + name + "]. Exit value [" + exitValue + "]");
                }
            }
            else {
                if ((exitValue = ExecUtil.execute(deleteCommands, WAIT_FOR)) != 0) {
                    throw new IOException("Error in delete [" + name + "]. Exit value [" + exitValue + "]");
                }
            }
        } catch (IOException ex) {
            log.error("Ошибка удаления службы [{}] командой SC", name, ex);
        }
    }

    /**
     * Builds the process argument list; for example, ("stop", "Transport") gives [sc, stop,
     * Transport].
     */
    private static List<String> getCommands(String command, String name) {
        List<String> commands = new ArrayList<>();
        commands.add("sc");
        commands.add(command);
        commands.add(name);
        return commands;
    }
}
