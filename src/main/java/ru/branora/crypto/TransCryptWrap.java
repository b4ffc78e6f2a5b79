package ru.branora.crypto;

/**
 * Класс-обёртка для вызова методов нативного транскрипт-провайдера через JNI
 */
public class TransCryptWrap {
    /**
     * Получение хранилищ ключей с учётом текущей ОС
     *
     * @return {@code String[]} - массив с типами хранилищ
     */
    public static native String[] getAvailableKeyStores();

    /**
     * Загрузка хранилища
     *
     * @param ksName   название хранилища
     * @param password пароль
     * @return {@code long} - идентификатор хранилища ключ-сертификат
     */
    public static native long loadKeystore(String ksName, String password);

    /**
     * Выгрузка хранилища ключ-сертификат
     *
     * @param ksId ид хранилища
     */
    public static native void unloadKeystore(long ksId);

    /**
     * Получение алиасов из хранилища
     *
     * @param ksId {@code long} - ид хранилища
     * @return {@code String[]} - массив алиасов в хранилище
     */
    public static native String[] getKeyAliases(long ksId);

    /**
     * Получение сертификата в виде массива байт
     *
     * @param ksId  {@code long} - ид хранилища
     * @param alias {@link String} - алиас
     * @return {@code byte[]} - массив с сертификатом
     */
    public static native byte[] getCertificateAsArrayOfByte(long ksId, String alias);

    /**
     * Выбор приватного ключа
     *
     * @param ksId  ид хранилища ключ-сертификат
     * @param alias алиас
     */
    public static native void selectPrivateKey(long ksId, String alias);
}
