package es.zensavia.ws;

import es.zensavia.transport.pki.PkiCertificates;

import java.io.IOException;

/**
 * Проверка доступности RSA ключа перед обращением к веб-службе.
 */
public class KeyChecker {

    public void check() throws IOException {
        if (!PkiCertificates.getInstance().checkKey()) {
            throw new IOException("RSA ключ недоступен");
        }
    }
}
