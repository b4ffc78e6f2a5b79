package es.zensavia.transport.monitoring.probe;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.CompletableFuture;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;

/**
 * Runs an operating system command line and returns its output.
 */
public final class OsCommand {

    private OsCommand() {
    }

    /**
     * Runs the command (split on blanks) and waits for it to end.
     *
     * @param command command line
     * @return standard output at index 0, error output at index 1
     */
    @SneakyThrows
    public static String[] run(String command) {
        Process process = Runtime.getRuntime().exec(command);
        process.getOutputStream().close();
        CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
        String out = read(process.getInputStream());
        process.waitFor();
        return new String[]{out, err.get()};
    }

    @SneakyThrows
    private static String read(InputStream stream) {
        try (InputStream in = stream) {
            return IOUtils.toString(in, Charset.defaultCharset());
        }
    }
}
