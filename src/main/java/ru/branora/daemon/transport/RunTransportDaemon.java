package ru.branora.daemon.transport;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class RunTransportDaemon {

    public static void run(String[] args) throws IOException, DaemonException {
        Procrun.execute("ES", "Transport", args);
    }
}
