/*
 * Stand-in for the service-wrapper library: deletes a Windows service with procrun
 * (prunsrv //DS// [args]).
 */
package ru.branora.service.procrun;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.branora.service.ServiceException;
import ru.branora.service.process.ProcessRunner;

public final class DeleteService {

    private DeleteService() {
    }

    public static void run(String[] args) throws IOException, ServiceException {
        List<String> command = new ArrayList<>();
        command.add("prunsrv");
        command.add("//DS//");
        command.addAll(Arrays.asList(args));
        int exitValue = ProcessRunner.run(command);
        if (exitValue != 0) {
            throw new ServiceException("prunsrv //DS// exit value " + exitValue);
        }
    }
}
