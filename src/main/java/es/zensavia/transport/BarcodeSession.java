package es.zensavia.transport;

import java.util.Date;

/**
 * Сессия выдачи штрих-кодов: дата открытия последней сессии (первый сохранённый ключ)
 * и дата последнего принятого запроса.
 */
public final class BarcodeSession {

    private static volatile Date a;
    private static volatile Date b;

    private BarcodeSession() {
    }

    /** Дата открытия последней сессии или null, если сессия не открыта. */
    public static Date a() {
        return a;
    }

    public static void a(Date opened) {
        a = opened;
    }

    /** Дата последнего принятого запроса. */
    public static void b(Date requested) {
        b = requested;
    }
}
