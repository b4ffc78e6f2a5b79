package es.zensavia.transport.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Маркер ошибки ключа (PKCS#11): выставляется при ошибке обращения к ключу и сбрасывается после
 * успешного получения документа; состояние запоминается по псевдониму ключа.
 */
public class KeyErrorMarker {

    private static final KeyErrorMarker INSTANCE = new KeyErrorMarker();

    private final Map<String, String> states = new ConcurrentHashMap<>();

    private volatile boolean error;
    private volatile String message;

    public static KeyErrorMarker getInstance() {
        return INSTANCE;
    }

    /** Ошибка выставлена. */
    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /** Текст ошибки. */
    public void setMessage(String message) {
        this.message = message;
    }

    /** Запоминает текущее состояние для ключа. */
    public void remember(String key) {
        if (error) {
            states.put(key, message == null ? "" : message);
        } else {
            states.remove(key);
        }
    }
}
