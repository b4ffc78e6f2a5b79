package es.zensavia.transport;

import es.zensavia.transport.pki.PkiCertificates;

/**
 * Проверка ключа перед обращением к веб-службе обмена: RSA ключ на токене доступен.
 */
public class l$a extends es.zensavia.a.a {

    @Override
    public boolean a() {
        return PkiCertificates.getInstance().checkKey();
    }
}
