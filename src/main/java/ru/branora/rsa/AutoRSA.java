/*
 * Command-line entry point that reissues an RSA certificate held on a hardware token. start loads
 * the settings, decides between EGAIS and ASKP mode, and detects the token type. It then applies
 * the timeout, logging and proxy settings and builds one HTTP client. Finally it hands everything
 * to the JaCarta procedure or the generic token procedure.
 */
package ru.branora.rsa;

import java.util.Map;
import java.util.Properties;

import lombok.SneakyThrows;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.usb4java.Loader;

import ru.branora.token.TokenManager;
import ru.branora.token.TokenType;

public class AutoRSA {

    private static final Logger log = LoggerFactory.getLogger(AutoRSA.class);
    /**
     * Holds the detected token type. It stays EMPTY until start runs detection, and start
     * overwrites it on each call.
     */
    private static TokenType keyVendor = TokenType.EMPTY;

    /**
     * Catching Throwable means any failure is logged and "The end" is printed instead of a stack
     * trace reaching the console.
     */
    public static void main(String zArgs[]) {
        try {
            start(zArgs);
        } catch (Throwable e) {
            log.error("Ошибка перевыпуска сертификата", e);
            System.out.println("The end");
        }
    }

    /**
     * Loads the native USB library that token detection uses, ahead of {@link #start(String[])}.
     *
     * @param settings the RSA settings (the library reads none of them)
     */
    public static void initNative(Properties settings) {
        Loader.load();
    }

    /**
     * Точка входа в программу
     *
     * @param zArgs параметры (игнорируются)
     */
    @SneakyThrows
    public static void start(String zArgs[]) {
        System.out.println("Starting RSA generation procedure");
        log.info("Начало процедуры перевыпуска RSA сертификата");
        //Загрузка и инициализация настроек
        System.out.println("Initialisation");
        Properties zConf = ConfigHelper.loadProperties();
        // Throws when both kpp and askp are set, so a bad config stops the run before the token is
        // touched.
        final boolean zIsEgais = ConfigHelper.isEgaisMode(zConf);
        if (zIsEgais) {
            System.out.println("Run in EGAIS mode");
            log.info("Run in EGAIS mode");
        } else {
            System.out.println("Run in ASKP mode");
            log.info("Run in ASKP mode");
        }

        //подключение и настройка Токена
        keyVendor = TokenManager.detectToken(zConf);
        // EMPTY means no token was found. The checked Exception escapes through @SneakyThrows.
        if (keyVendor == TokenType.EMPTY) {
            log.error("Не вставлен ключ или не удалось определить устройство");
            throw new Exception("Не вставлен ключ или не удалось определить устройство");
        } else {
            log.info("Token: " + keyVendor.name());
            System.out.println("Token: " + keyVendor.name());
        }

        Map<String, Object> tokenConfig = TokenManager.buildTokenConfig(keyVendor, zConf);

        // These settings go into JVM system properties and logger levels, so they must be applied
        // before any network call is made.
        ConfigHelper.configureTimeouts(zConf);
        ConfigHelper.configureHttpLogging(zConf);

        // LaxRedirectStrategy also follows redirects on POST responses, not only on GET and HEAD.
        final HttpClientBuilder clientBuilder = HttpClients.custom().setRedirectStrategy(new LaxRedirectStrategy());
        ConfigHelper.configureProxy(zConf, clientBuilder);
        // The client is closed after the procedure returns or throws.
        try (final CloseableHttpClient httpClient = clientBuilder.build()) {
            // JaCarta tokens go through the slot- and label-based procedure; every other token
            // type uses TokenRsaProcedure.
            if(keyVendor == TokenType.JACARTA){
                JacartaRsaProcedure.run(tokenConfig, zConf, keyVendor, httpClient, zIsEgais);
            } else {
                TokenRsaProcedure.run(tokenConfig, zConf, keyVendor, httpClient, zIsEgais);
            }
        }

        log.info("Завершение процедуры перевыпуска RSA сертификата");
        System.out.println("Success \nThe end");
    }
}
