package es.zensavia.a;

import es.zensavia.ws.KeyChecker;

import java.io.IOException;

/**
 * Проверка доступности ключа перед обращением к веб-службе.
 */
public abstract class a extends KeyChecker {

    /**
     * Ключ доступен.
     */
    public abstract boolean a();

    @Override
    public void check() throws IOException {
        if (!a()) {
            throw new IOException("RSA ключ недоступен");
        }
    }
}
