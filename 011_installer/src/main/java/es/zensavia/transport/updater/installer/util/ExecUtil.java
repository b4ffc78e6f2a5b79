/*
 * Runs an external command as a child process, waits up to a given number of seconds for it to
 * exit, and returns its exit code, standard output and error output in a map keyed by the three
 * public constants. The one-argument overload delegates with the 15-second default.
 */
package es.zensavia.transport.updater.installer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
     * Wait in seconds used by the overload that takes no timeout.
     */
    public static final int DEFAULT_WAIT_FOR = 15;

    public static final String EXIT_VALUE = "exitValue";
    public static final String STD_INPUT = "stdInput";
    public static final String ERR_INPUT = "errInput";

    /**
     * If the wait is interrupted, the error is logged and the map comes back empty, so callers
     * should check for missing keys.
     */
    public static Map<String, String> execute(List<String> commands, int second) throws IOException {
        log.debug("Выполнение команды: [{}]", StringUtils.join(commands, " "));
        Map<String, String> result = new HashMap<>();

        ProcessBuilder pb = new ProcessBuilder(commands);
        Process p = pb.start();

        try {
            if (p.waitFor(second, TimeUnit.SECONDS)) {

                BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream(), "Cp866"));

                result.put(EXIT_VALUE, String.valueOf(p.exitValue()));
                // Output is read only once the process has exited, decoded as Cp866.
                result.put(STD_INPUT, IOUtils.toString(p.getInputStream(), "Cp866"));
                result.put(ERR_INPUT, IOUtils.toString(p.getErrorStream(), "Cp866"));
            } else {
                log.error("Выполнение команды: [{}] было прервано после [{}] секунд ожидания", StringUtils.join(commands, " "), second);
                // A timeout yields no map at all, only this exception.
                throw new IOException("\"Wait For\" time is expired");
            }
        } catch (InterruptedException ex) {
            log.error("Прервали ожидание ответа от процесса", ex);
        }
        return result;
    }

    public static Map<String, String> execute(List<String> commands) throws IOException {
        return execute(commands, DEFAULT_WAIT_FOR);
    }
}
