package ru.branora.daemon.updater;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class UninstallUpdaterDaemon {

    public static void uninstall(String[] args) throws IOException, DaemonException {
        Procrun.execute("DS", "Transport-Updater", args);
    }
}
