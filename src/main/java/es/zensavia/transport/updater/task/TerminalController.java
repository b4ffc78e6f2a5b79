/*
 * Starts, stops, installs and uninstalls the transport process, choosing per operating system
 * between a launch script, a daemon library and the utm service command. On Windows each daemon
 * operation calls the matching library class and rewraps its DaemonException as IOException, apart
 * from the already-installed case in install. On Linux install and uninstall do nothing, and start
 * or stop run utm with start or stop through ExecUtil. Callers install before starting and stop
 * before uninstalling, as ResurectTask and StopTransportTask do. Any other operating system gets
 * an IllegalStateException from every method except uninstall, which returns without doing
 * anything.
 */
package es.zensavia.transport.updater.task;

import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.installer.util.ExecUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.daemon.DaemonException;
import ru.branora.daemon.transport.InstallTransportDaemon;
import ru.branora.daemon.transport.RunTransportDaemon;
import ru.branora.daemon.transport.StopTransportDaemon;
import ru.branora.daemon.transport.UninstallTransportDaemon;

/**
 * Управление терминалом и его демоном.
 * 
 */
public class TerminalController {
	private static final Logger log = LoggerFactory.getLogger(TerminalController.class);
	
	/**
	 * DaemonException value that install treats as the service already being present rather than
	 * as an error.
	 */
	private static final int DAEMON_ALREADY_INSTALLED = 8;
	
	/**
	 * Service name and its two arguments, passed to ExecUtil on Linux as separate command words.
	 */
	public static final String UTM_DAEMON_NAME = "utm";
	public static final String UTM_DAEMON_START_COMMAND = "start";
	public static final String UTM_DAEMON_STOP_COMMAND = "stop";

	/**
	 * Обычный пуск коменд лайн версии
	 */
	public static void startTerminal(Environment env) throws IOException {
		File appHomeDir = env.getAppHomeDir();
		// Both launch scripts are looked up in the bin subdirectory of the application home.
		File runDirectory = new File(appHomeDir, "bin");
		ProcessBuilder pb;
		if (SystemUtils.IS_OS_WINDOWS) {
			File batFile = new File(runDirectory, "transport.bat");
			log.debug("\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0434\u043b\u044f \u0437\u0430\u043f\u0443\u0441\u043a\u0430:{} {} {} {}","cmd","/c","start",batFile.getAbsolutePath());
			// start makes cmd open the batch file in a window of its own and return, so the batch
			// run is not tied to this cmd process.
			pb = new ProcessBuilder("cmd", "/c", "start",
					batFile.getAbsolutePath());
		} else if (SystemUtils.IS_OS_LINUX) {
			File shFile = new File(runDirectory, "transport.sh");
			log.debug("\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0434\u043b\u044f \u0437\u0430\u043f\u0443\u0441\u043a\u0430:{} {}","sh",shFile.getAbsolutePath());
			pb = new ProcessBuilder("sh", shFile.getAbsolutePath());
		} else {
			throw new IllegalStateException("Unsupported OS:" + SystemUtils.OS_NAME);
		}
		log.debug("\u041f\u044b\u0442\u0430\u0435\u043c\u0441\u044f \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0441\u0435\u0440\u0432\u0435\u0440");
		// The returned Process is discarded and not waited for, so this method returns once the
		// launch has begun, not when the server is up.
		pb.start();
		log.debug("\u041f\u043e\u043f\u044b\u0442\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0441\u0435\u0440\u0432\u0435\u0440 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0430");
	}

	public static void installTerminalAsDaemon() throws IOException{
	    try {
	        if (SystemUtils.IS_OS_WINDOWS) {
	            InstallTransportDaemon.install(new String[0]);
	        } else if (SystemUtils.IS_OS_LINUX) {
	            //на Linux устанавливать нечего
	        } else {
	            //нужно уведомить сервер об ошибке тут
	            throw new IllegalStateException("Unsupported OS:" + SystemUtils.OS_NAME);
	        }
	    } catch (DaemonException e) {
	        // Only value 8 is tolerated and logged at info, so a repeat install does not fail; any
	        // other value is rethrown as IOException.
	        if(e.getValue() != DAEMON_ALREADY_INSTALLED){
	            throw new IOException(e);
	        } else {
	            log.info("\u0421\u043b\u0443\u0436\u0431\u0430 \u0443\u0436\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430");
	        }
	    }
	}
	
	public static void startTerminalAsDaemon(Environment env) throws IOException {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                // The Windows service is started through the library with an empty argument array,
                // the same empty array every library call here passes.
                RunTransportDaemon.run(new String[0]);
            } else if (SystemUtils.IS_OS_LINUX) {
                log.debug("\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0434\u043b\u044f \u0437\u0430\u043f\u0443\u0441\u043a\u0430:{} {}", UTM_DAEMON_NAME, UTM_DAEMON_START_COMMAND);
                List<String> startCommand = new ArrayList<String>();
                startCommand.add(UTM_DAEMON_NAME);
                startCommand.add(UTM_DAEMON_START_COMMAND);
                log.debug("\u041f\u044b\u0442\u0430\u0435\u043c\u0441\u044f \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442");
                ExecUtil.execute(startCommand);
                log.debug("\u041f\u043e\u043f\u044b\u0442\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0430");
            } else {
                //нужно уведомить сервер об ошибке тут
                throw new IllegalStateException("Unsupported OS:" + SystemUtils.OS_NAME);
            }
        } catch (DaemonException ex) {
            // Only DaemonException from the Windows library is wrapped; the IllegalStateException
            // for an unknown OS propagates unchanged.
            throw new IOException(ex);
        }
    }
	
	public static void stopTerminalAsDaemon() throws IOException {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                StopTransportDaemon.stop(new String[0]);
            } else if (SystemUtils.IS_OS_LINUX) {
                log.debug("\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0434\u043b\u044f \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438:{} {}", UTM_DAEMON_NAME, UTM_DAEMON_STOP_COMMAND);
                List<String> stopCommand = new ArrayList<String>();
                stopCommand.add(UTM_DAEMON_NAME);
                stopCommand.add(UTM_DAEMON_STOP_COMMAND);
                log.debug("\u041f\u044b\u0442\u0430\u0435\u043c\u0441\u044f \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442");
                ExecUtil.execute(stopCommand);
                log.debug("\u041f\u043e\u043f\u044b\u0442\u043a\u0430 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0430");
            } else {
                //нужно уведомить сервер об ошибке тут
                throw new IllegalStateException("Unsupported OS:" + SystemUtils.OS_NAME);
            }
        } catch (DaemonException ex) {
            throw new IOException(ex);
        }
    }
	
	public static void uninstallTerminalAsDaemon() throws IOException{
	    try {
            if (SystemUtils.IS_OS_WINDOWS) {
                UninstallTransportDaemon.uninstall(new String[0]);
            } else if (SystemUtils.IS_OS_LINUX) {
                //на Linux удалять нечего
            }
        } catch (DaemonException e) {
                // Unlike install, no DaemonException value is tolerated here, and every one
                // surfaces as IOException.
                throw new IOException(e);
        }
	}
	
}
