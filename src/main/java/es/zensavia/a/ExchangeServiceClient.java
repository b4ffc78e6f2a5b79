package es.zensavia.a;

import es.zensavia.ws.DocumentDirectories;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import ru.fsrar.services.dataexchange._2014._03.IUploadService;

/**
 * Клиент веб-службы обмена документами (настраивается в ExchangeClientFactory.createClient()).
 */
public class ExchangeServiceClient extends DocumentDirectories {

    /** Значения, которые задаёт ExchangeClientFactory.createClient(); заглушка сервера обмена их не использует. */
    private boolean modeEnabled;
    private String mode;
    private boolean flag;

    /** Адрес веб-службы. */
    public void c(String address) {
        setAddress(address);
    }

    /** Размер порции при скачивании. */
    public void a(int chunkSize) {
        setChunkSize(chunkSize);
    }

    /** Хранилище с клиентским сертификатом. */
    public void a(KeyStore keyStore) {
        setKeyStore(keyStore);
    }

    public void a(boolean modeEnabled) {
        this.modeEnabled = modeEnabled;
    }

    public void b(String mode) {
        this.mode = mode;
    }

    public void b(boolean flag) {
        this.flag = flag;
    }

    /** Каталог для скачиваемых файлов. */
    public void a(File workDir) {
        setWorkDir(workDir);
    }

    public File a() {
        return getDirectory();
    }

    /** Проверка ключа перед обращением к веб-службе. */
    public void a(a keyChecker) {
        setKeyChecker(keyChecker);
    }

    public IUploadService a(Map<String, String> headers) throws IOException, GeneralSecurityException {
        return getService();
    }

    /** Отправка документа на сервер. */
    public void a(String replyId, String type, byte[] xml, Map<String, String> headers) throws IOException {
        try {
            send(replyId, type, xml);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
