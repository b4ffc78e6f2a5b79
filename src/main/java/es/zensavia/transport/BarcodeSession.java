package es.zensavia.transport;

import java.util.Date;

/**
 * Сессия выдачи штрих-кодов: дата открытия последней сессии (первый сохранённый ключ)
 * и дата последнего принятого запроса.
 */
public final class BarcodeSession {

    private static volatile Date openedAt;
    private static volatile Date lastRequestAt;

    private BarcodeSession() {
    }

    /** Дата открытия последней сессии или null, если сессия не открыта. */
    public static Date getOpenedAt() {
        return openedAt;
    }

    public static void setOpenedAt(Date opened) {
        openedAt = opened;
    }

    /** Дата последнего принятого запроса. */
    public static void setLastRequestAt(Date requested) {
        lastRequestAt = requested;
    }
}
