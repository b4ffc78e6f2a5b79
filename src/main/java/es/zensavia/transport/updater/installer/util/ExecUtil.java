/*
 * Runs an external command and collects its exit code, standard output and error output into a
 * string map. Both output streams are drained on separate threads while the caller waits up to a
 * timeout in seconds; a timeout kills the process and raises an IOException.
 */
package es.zensavia.transport.updater.installer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Утилита выполнения внешних команд
 *
 */
public class ExecUtil {
    private final static Logger log = LoggerFactory.getLogger(ExecUtil.class);

    /**
     * Timeout in seconds used by the single-argument overload.
     */
    public static final int DEFAULT_WAIT_FOR = 15;

    /**
     * Keys of the returned map; every value, including the exit code, is stored as a string.
     */
    public static final String EXIT_VALUE = "exitValue";
    public static final String STD_INPUT = "stdInput";
    public static final String ERR_INPUT = "errInput";

    /**
     * The first list element is the program and the rest are its arguments; second is how many
     * seconds to wait for it to exit.
     */
    public static Map<String, String> execute(List<String> commands, int second) throws IOException {
        log.debug("Выполнение команды: [{}]", StringUtils.join(commands, " "));
        Map<String, String> result = new HashMap<>();

        ProcessBuilder pb = new ProcessBuilder(commands);
        Process p = pb.start();
        // Each stream is read to its end on its own thread so the process cannot stall on a full
        // output pipe; bytes are decoded as Cp866.
        FutureTask<String> stdOut = new FutureTask<>(() -> IOUtils.toString(p.getInputStream(), "Cp866"));
        FutureTask<String> errOut = new FutureTask<>(() -> IOUtils.toString(p.getErrorStream(), "Cp866"));
        new Thread(stdOut).start();
        new Thread(errOut).start();

        try {
            // Output is read while the process runs and returned once it has exited within the
            // timeout. On timeout an IOException is thrown instead.
            if (p.waitFor(second, TimeUnit.SECONDS)) {

                BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream(), "Cp866"));

                // A normal exit is stored as "0".
                result.put(EXIT_VALUE, String.valueOf(p.exitValue()));
                result.put(STD_INPUT, stdOut.get());
                result.put(ERR_INPUT, errOut.get());
            } else {
                log.error("Выполнение команды: [{}] было прервано после [{}] секунд ожидания", StringUtils.join(commands, " "), second);
                // Killing the process and closing its streams lets both reader threads reach end
                // of stream.
                p.destroyForcibly();
                IOUtils.closeQuietly(p.getOutputStream());
                IOUtils.closeQuietly(p.getInputStream());
                IOUtils.closeQuietly(p.getErrorStream());
                throw new IOException("\"Wait For\" time is expired");
            }
        } catch (InterruptedException ex) {
            log.error("Прервали ожидание ответа от процесса", ex);
        } catch (ExecutionException ex) {
            // A failure inside a reader task is rethrown with its original cause.
            throw new IOException(ex.getCause());
        }
        return result;
    }

    /**
     * Same as the two-argument form with a 15 second timeout.
     */
    public static Map<String, String> execute(List<String> commands) throws IOException {
        return execute(commands, DEFAULT_WAIT_FOR);
    }
}
