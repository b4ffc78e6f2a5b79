package es.zensavia.transport.g;

/**
 * Виды операций, для каждого из которых в настройках задан свой адрес отправки (см. j.a).
 * Имена видов в исходных файлах не сохранились; константы идут в порядке ветвей j.a.
 */
public enum f {
    a,
    b,
    c;

    /**
     * Номер вида операции (с единицы) по его имени.
     */
    public static int b(String operation) {
        return valueOf(operation).ordinal() + 1;
    }
}
