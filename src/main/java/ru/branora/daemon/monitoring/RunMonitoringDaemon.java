package ru.branora.daemon.monitoring;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class RunMonitoringDaemon {

    public static void run(String[] args) throws IOException, DaemonException {
        Procrun.execute("ES", "Transport-Monitoring", args);
    }
}
