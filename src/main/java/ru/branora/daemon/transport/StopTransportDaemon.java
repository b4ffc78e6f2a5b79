package ru.branora.daemon.transport;

import java.io.IOException;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.util.Procrun;

public class StopTransportDaemon {

    public static void stop(String[] args) throws IOException, DaemonException {
        Procrun.execute("SS", "Transport", args);
    }
}
