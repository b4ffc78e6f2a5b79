package ru.branora.daemon.updater;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class InstallUpdaterDaemon {

    public static void install(String[] args) throws IOException, DaemonException {
        Procrun.execute("IS", "Transport-Updater", args);
    }
}
