/*
 * Stand-in for the service-wrapper library: stops a Windows service with procrun
 * (prunsrv //SS// [args]).
 */
package ru.branora.service.procrun;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.branora.service.ServiceException;
import ru.branora.service.process.ProcessRunner;

public final class StopService {

    private StopService() {
    }

    public static void run(String[] args) throws IOException, ServiceException {
        List<String> command = new ArrayList<>();
        command.add("prunsrv");
        command.add("//SS//");
        command.addAll(Arrays.asList(args));
        int exitValue = ProcessRunner.run(command);
        if (exitValue != 0) {
            throw new ServiceException("prunsrv //SS// exit value " + exitValue);
        }
    }
}
