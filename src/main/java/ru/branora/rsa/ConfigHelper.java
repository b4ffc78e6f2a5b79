/*
 * Static helpers that load the settings file and apply it: timeouts become JVM system properties,
 * an HTTP log level goes to log4j, and proxy data goes onto the HTTP client builder. The kpp/askp
 * keys decide the working mode. loadProperties must run first, because every other method takes
 * its result.
 */
package ru.branora.rsa;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import lombok.SneakyThrows;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigHelper {
    /**
     * The logger uses the AutoRSA category, so these messages appear under that name.
     */
    private static final Logger log = LoggerFactory.getLogger(AutoRSA.class);

    /**
     * Загрузка конфигурационных параметров
     * @return параметры
     */
    @SneakyThrows
    public static Properties loadProperties() {
        // The config.file system property wins. Otherwise the file is
        // app.home/conf/autorsa.properties, and app.home must then be set, because new File(null)
        // throws NullPointerException.
        final String sConfigFile = System.getProperty("config.file");
        Path path;
        if (StringUtils.isBlank(sConfigFile)) {
            final String sAppHome = System.getProperty("app.home");
            final File zAppHome = new File(sAppHome).getCanonicalFile();
            path = Paths.get(zAppHome.getPath(), "conf", "autorsa.properties");
        } else {
            path = new File(sConfigFile).toPath();
        }

        final Properties ret = new Properties();
        // Reading through a UTF-8 Reader lets values hold Cyrillic text unescaped. A missing file
        // raises IOException, which escapes via @SneakyThrows.
        try (final BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            ret.load(reader);
        }
        return ret;
    }

    /**
     * Настройка таймаутов подключения
     * @param zConf параметры
     */
    public static void configureTimeouts(Properties zConf) {
        // parseBoolean yields true only for "true" in any case. A missing key falls back to
        // "true", while any other value, such as "yes", turns the timeouts off.
        final boolean timeoutEnabled = Boolean
                .parseBoolean(zConf.getProperty("sun.net.client.default.timeout.enable", "true"));
        if (timeoutEnabled) {
            // The defaults are 30000 ms to connect and 600000 ms (ten minutes) to read. The
            // strings are passed on without validation.
            final String connectTimeout = zConf.getProperty("sun.net.client.default.connect.timeout", "30000");
            final String readTimeout = zConf.getProperty("sun.net.client.default.read.timeout", "600000");
            log.debug("Настройка таймаутов для соединения: connectTimeout=[{} ms], readTimeout=[{} ms]", connectTimeout,
                    readTimeout);
            // The config keys use dotted names, but the JVM properties they set are
            // sun.net.client.defaultConnectTimeout and defaultReadTimeout.
            System.setProperty("sun.net.client.defaultConnectTimeout", connectTimeout);
            System.setProperty("sun.net.client.defaultReadTimeout", readTimeout);
        }
    }

    /**
     * Настройки логирования http-клиента
     * @param zConf параметры
     */
    public static void configureHttpLogging(Properties zConf) {
        final String httpLoggerLevel = zConf.getProperty("log4j.logger.org.apache.http");
        if (!StringUtils.isBlank(httpLoggerLevel)) {
            log.debug("Включение DEBUG для HTTP клиента");
            final org.apache.log4j.Logger httpLogger = org.apache.log4j.Logger.getLogger("org.apache.http");
            // log4j's Level.toLevel returns DEBUG for a name it does not recognise, so any
            // non-blank value turns on at least DEBUG logging.
            httpLogger.setLevel(Level.toLevel(httpLoggerLevel.trim().toUpperCase()));
        }
    }

    /**
     * Настройка прокси
     * @param zConf параметры
     * @param clientBuilder http-builder
     */
    public static void configureProxy(Properties zConf, HttpClientBuilder clientBuilder) {
        // Missing keys default to "" so that trim never sees null.
        final String proxyHost = zConf.getProperty("proxy.host", "").trim();
        final String proxyPort = zConf.getProperty("proxy.port", "").trim();
        final String proxyUsername = zConf.getProperty("proxy.username", "").trim();
        final String proxyPassword = zConf.getProperty("proxy.password", "").trim();

        // A proxy is set only when both host and port are present. A non-numeric port makes
        // parseInt throw NumberFormatException.
        if (!StringUtils.isBlank(proxyHost) && !StringUtils.isBlank(proxyPort)) {
            log.info("Настройка прокси соединения: хост=[{}], порт=[{}]", proxyHost, proxyPort);
            final HttpHost proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));
            clientBuilder.setProxy(proxy);

            // Credentials need both username and password and are scoped to the proxy host and
            // port alone.
            if (!StringUtils.isBlank(proxyUsername) && !StringUtils.isBlank(proxyPassword)) {
                log.info("Настройка аутентификации");
                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(new AuthScope(proxy),
                        new UsernamePasswordCredentials(proxyUsername, proxyPassword));
                clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
            }
        }
    }

    /**
     * Проверка корректности заполнения настроек
     * @param properties настройки
     * @return флаг работы для ЕГАИС
     * @throws IOException в случае неверных настроек
     */
    @SneakyThrows
    public static boolean isEgaisMode(Properties properties) {
        boolean egais;
        // The rules: neither key or only kpp gives EGAIS, only askp gives ASKP, and both is an
        // error. containsKey counts a key with an empty value as present.
        if (!properties.containsKey("kpp") && !properties.containsKey("askp")) {
            egais = true;
        } else if (!properties.containsKey("kpp") && properties.containsKey("askp")) {
            egais = false;
        } else if (properties.containsKey("kpp") && !properties.containsKey("askp")) {
            egais = true;
        } else {
            System.out.println("Некорректно заполнен конфигурационный файл. Заполнены КПП и АСКП. \n" +
                    "Уберите ненужный параметр.");
            log.error("Некорректно заполнен конфигурационный файл. Заполнены КПП и АСКП. " +
                    "Уберите ненужный параметр.");
            // The checked IOException escapes through @SneakyThrows; the reason goes to the
            // console and the log.
            throw new IOException();
        }

        return egais;
    }
}
