package es.zensavia.ws;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import ru.fsrar.services.dataexchange._2014._03.IUploadService;
import ru.fsrar.services.dataexchange._2014._03.UploadServiceClient;

/**
 * Клиент веб-службы обмена документами и каталог для скачиваемых файлов.
 */
public class DocumentDirectories {

    private String address;
    private int chunkSize;
    private KeyStore keyStore;
    private File workDir;
    private KeyChecker keyChecker;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * Хранилище с клиентским сертификатом для защищённого соединения.
     */
    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public void setWorkDir(File workDir) {
        this.workDir = workDir;
    }

    /**
     * Каталог для скачиваемых файлов.
     */
    public File getDirectory() {
        return workDir;
    }

    public void setKeyChecker(KeyChecker keyChecker) {
        this.keyChecker = keyChecker;
    }

    public IUploadService getService() throws IOException, GeneralSecurityException {
        if (address == null) {
            throw new IllegalStateException("Не задан адрес веб-службы (processing.ws.address)");
        }
        if (keyChecker != null) {
            keyChecker.check();
        }
        SSLSocketFactory socketFactory = null;
        if (keyStore != null) {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            socketFactory = context.getSocketFactory();
        }
        return new UploadServiceClient(address, socketFactory);
    }

    /**
     * Отправка документа на сервер.
     */
    public void send(String replyId, String type, byte[] xml) throws IOException, GeneralSecurityException {
        getService().uploadFile(replyId, type, xml);
    }
}
