package ru.branora.daemon.updater;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class StopUpdaterDaemon {

    public static void stop(String[] args) throws IOException, DaemonException {
        Procrun.execute("SS", "Transport-Updater", args);
    }
}
