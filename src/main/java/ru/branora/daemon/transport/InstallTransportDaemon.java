package ru.branora.daemon.transport;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class InstallTransportDaemon {

    public static void install(String[] args) throws IOException, DaemonException {
        Procrun.execute("IS", "Transport", args);
    }
}
