package es.zensavia.transport.crypto;

/**
 * Признаки работы с криптографией, выставляемые при запуске транспорта.
 */
public final class CryptoFlags {

    /**
     * Криптография настроена.
     */
    public static boolean enabled = false;

    /**
     * Отправка сервису дополнительного HTTP заголовка с клиентским сертификатом.
     */
    public static boolean httpSubjectEnabled = false;

    private CryptoFlags() {
    }
}
