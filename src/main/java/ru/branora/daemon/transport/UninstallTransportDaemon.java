package ru.branora.daemon.transport;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class UninstallTransportDaemon {

    public static void uninstall(String[] args) throws IOException, DaemonException {
        Procrun.execute("DS", "Transport", args);
    }
}
