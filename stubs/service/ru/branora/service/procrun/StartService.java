/*
 * Stand-in for the service-wrapper library: starts a Windows service with procrun
 * (prunsrv //ES// [args]).
 */
package ru.branora.service.procrun;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.branora.service.ServiceException;
import ru.branora.service.process.ProcessRunner;

public final class StartService {

    private StartService() {
    }

    public static void run(String[] args) throws IOException, ServiceException {
        List<String> command = new ArrayList<>();
        command.add("prunsrv");
        command.add("//ES//");
        command.addAll(Arrays.asList(args));
        int exitValue = ProcessRunner.run(command);
        if (exitValue != 0) {
            throw new ServiceException("prunsrv //ES// exit value " + exitValue);
        }
    }
}
