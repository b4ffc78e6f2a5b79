package es.zensavia.transport.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Маркер ошибки ключа (PKCS#11): выставляется при ошибке обращения к ключу и сбрасывается после
 * успешного получения документа; состояние запоминается по псевдониму ключа.
 */
public class h {

    private static final h INSTANCE = new h();

    private final Map<String, String> states = new ConcurrentHashMap<>();

    private volatile boolean error;
    private volatile String message;

    public static h a() {
        return INSTANCE;
    }

    /** Ошибка выставлена. */
    public boolean b() {
        return error;
    }

    public void a(boolean error) {
        this.error = error;
    }

    /** Текст ошибки. */
    public void a(String message) {
        this.message = message;
    }

    /** Запоминает текущее состояние для ключа. */
    public void b(String key) {
        if (error) {
            states.put(key, message == null ? "" : message);
        } else {
            states.remove(key);
        }
    }
}
