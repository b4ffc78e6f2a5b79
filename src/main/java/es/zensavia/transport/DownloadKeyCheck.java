package es.zensavia.transport;

import es.zensavia.transport.pki.PkiCertificates;

/**
 * Проверка ключа перед получением документов: ключ на токене доступен.
 */
public class DownloadKeyCheck extends es.zensavia.a.a {

    @Override
    public boolean a() {
        return PkiCertificates.getInstance().checkKey();
    }
}
