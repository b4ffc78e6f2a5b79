/*
 * Loads a properties file from the conf subdirectory of the directory named by the app.home system
 * property, then serves that directory, the loaded settings and dates read from them. parse must
 * run first, since appHome and config stay null until it does; setConfigFileName only matters if
 * called before parse.
 */
package es.zensavia.transport.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Класс, предоставляющий вспомогательные методы:
 * - доступ к файлу конфигурации
 * - доступ к корневой директории приложения
 */
public class AppHelper {
    private File appHome;
    private Properties config;
    private String configFileName = "transport.properties";

    public void parse(String[] args) throws IOException {
        // If app.home is not set, path is null and new File throws NullPointerException.
        String path = System.getProperty("app.home");
        appHome = new File(path);

        Path appHomePath = appHome.toPath();

        Path configPath = appHomePath.resolve("conf").resolve(configFileName);

        Properties props = new Properties();
        try (BufferedReader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        config = props;
    }

    public Date parseDateOrNow(String property) throws ParseException {
        String firstTimeConfig = config.getProperty(property);
        Date firstTime;
        if (firstTimeConfig == null) {
            firstTime = new Date();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            firstTime = sdf.parse(firstTimeConfig);
            // A missing key gives the current time, and a configured time already past, such as
            // "2000-01-01 00:00:00", is also replaced by now, so the result is never earlier than
            // the call.
            if (firstTime.before(new Date())) {
                firstTime = new Date();
            }
        }

        return firstTime;
    }

    public File getAppHome() {
        return appHome;
    }

    public Properties getConfig() {
        return config;
    }

    public void setConfigFileName(String configFileName) {
        this.configFileName = configFileName;
    }
}
