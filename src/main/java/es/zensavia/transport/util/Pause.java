package es.zensavia.transport.util;

/**
 * Пауза в обработке запроса (настройка отладки).
 */
public class Pause {

    /** Ждёт заданное число секунд; при прерывании восстанавливает флаг прерывания. */
    public static void sleepSeconds(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
