/*
 * Stand-in for the service-wrapper library's process helper: runs an OS command and waits for it.
 */
package ru.branora.service.process;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ProcessRunner {

    private ProcessRunner() {
    }

    /** Runs the command and returns its exit value. */
    public static int run(List command) throws IOException {
        Process process = start(command);
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroy();
            throw new IOException("Interrupted: " + command, e);
        }
    }

    /** Runs the command, waiting at most timeoutSeconds; returns its exit value. */
    public static int runWithTimeout(List command, int timeoutSeconds) throws IOException {
        Process process = start(command);
        try {
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException("Timeout " + timeoutSeconds + " s: " + command);
            }
            return process.exitValue();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroy();
            throw new IOException("Interrupted: " + command, e);
        }
    }

    private static Process start(List command) throws IOException {
        ProcessBuilder builder = new ProcessBuilder((List<String>) command);
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        return builder.start();
    }
}
