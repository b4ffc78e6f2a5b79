package ru.branora.daemon.monitoring;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class StopMonitoringDaemon {

    public static void stop(String[] args) throws IOException, DaemonException {
        Procrun.execute("SS", "Transport-Monitoring", args);
    }
}
