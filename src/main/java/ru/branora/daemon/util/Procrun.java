package ru.branora.daemon.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.branora.daemon.DaemonException;

/**
 * Drives a Windows service through the procrun service runner ("//IS//name" installs, "//ES//"
 * starts, "//SS//" stops, "//DS//" deletes). The runner is the program named by the system
 * property procrun.exe (default prunsrv).
 */
public class Procrun {

    private static final int WAIT_FOR = 60;

    public static void execute(String action, String service, String[] args) throws IOException, DaemonException {
        List<String> commands = new ArrayList<>();
        commands.add(System.getProperty("procrun.exe", "prunsrv"));
        commands.add("//" + action + "//" + service);
        commands.addAll(Arrays.asList(args));
        int exitValue = ExecUtil.execute(commands, WAIT_FOR);
        if (exitValue != 0) {
            throw new DaemonException("Service [" + service + "] command " + action + " failed", exitValue);
        }
    }
}
