package ru.branora.daemon.util;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs an external command and returns its exit value.
 */
public class ExecUtil {

    /**
     * Waits up to waitFor seconds; a command still running then is killed and reported as an
     * IOException.
     */
    public static int execute(List<String> commands, int waitFor) throws IOException {
        Process process = new ProcessBuilder(commands)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        try {
            if (!process.waitFor(waitFor, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException("Command " + commands + " did not end in " + waitFor + " seconds");
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return process.exitValue();
    }
}
