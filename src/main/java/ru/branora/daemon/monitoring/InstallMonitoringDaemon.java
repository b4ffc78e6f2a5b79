package ru.branora.daemon.monitoring;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class InstallMonitoringDaemon {

    public static void install(String[] args) throws IOException, DaemonException {
        Procrun.execute("IS", "Transport-Monitoring", args);
    }
}
