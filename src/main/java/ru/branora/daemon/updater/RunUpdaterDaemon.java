package ru.branora.daemon.updater;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class RunUpdaterDaemon {

    public static void run(String[] args) throws IOException, DaemonException {
        Procrun.execute("ES", "Transport-Updater", args);
    }
}
