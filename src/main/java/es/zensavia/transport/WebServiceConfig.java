/*
 * Builds a DocumentDirectories web-service client from AppConfig settings: the service address,
 * chunk size, optional client key store, a working directory and an optional key checker.
 */
package es.zensavia.transport;

import es.zensavia.ws.DocumentDirectories;
import es.zensavia.ws.KeyChecker;
import es.zensavia.transport.config.AppConfig;
import es.zensavia.transport.pki.PkiCertificates;

import java.io.File;

/**
 * Конфигуратор веб-сервиса.
 *
 */
public final class WebServiceConfig {

    /**
     * Подкаталог для файлов веб-сервиса.
     */
    private static String wsDirName = "ws";

    /**
     * Создание клиента веб-сервиса.
     *
     */
    public static DocumentDirectories buildClient() {
    	AppConfig config = AppConfig.getInstance();
    	String address = config.getValue("processing.ws.address");
    	DocumentDirectories client = new DocumentDirectories();
        // An empty or missing address leaves the client's own default in place.
        if ((address != null) && (address.length() != 0)) {
            client.setAddress(address);
        }

        int chunkSize = config.getIntValue("processing.ws.chunkSize", 16381);
        client.setChunkSize(chunkSize);

        /* Задаем клиентский сертификат */
        if (config.getBooleanValue("http.subject.enable", false)) {
            client.setKeyStore(PkiCertificates.getInstance().getClientKeyStore());
        }

        //1 024 * 1 024 * 100 = 100mb
        long lsize = config.getLongValue("processing.ws.maxFileSize", 100L * 1024 * 1024);
        File xmlDir;
        // Example: with no "xml.dir.path", an "app.home" of /opt/app gives a work dir of
        // /opt/app/xml/ws.
        if (config.hasValue("xml.dir.path")) {
            xmlDir = new File(config.getValue("xml.dir.path"));
        } else {
	        String appHome = config.getString("app.home");
	        xmlDir = new File(appHome, "xml");
        }
        File currentDir = new File(xmlDir, wsDirName);
        // Creates any missing parent directories; the result is not checked, so an existing
        // directory is fine.
        currentDir.mkdirs();
        client.setWorkDir(currentDir);

        // Defaults to true, so a KeyChecker is attached unless the setting explicitly turns it
        // off.
        boolean realestab = config.getBooleanValue("processing.ws.recheck_key", true);
        if (realestab) {
            client.setKeyChecker(new KeyChecker());
        }

        return client;
    }
}
