package ru.branora.daemon.monitoring;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class UninstallMonitoringDaemon {

    public static void uninstall(String[] args) throws IOException, DaemonException {
        Procrun.execute("DS", "Transport-Monitoring", args);
    }
}
