package es.zensavia.transport.g;

/**
 * Документ в хранилище транспорта: тип, отправитель, номер записи, статус (2 - обработан,
 * 1002 - служебная запись), имя файла (схемы) и контрольная сумма MD5, по которой документ запрашивают.
 */
public class j {

    private final String a;
    private final String b;
    private final long c;
    private final int d;
    private final String e;
    private final String f;

    public j(String type, String clientId, long id, int status, String name, String md5) {
        this.a = type;
        this.b = clientId;
        this.c = id;
        this.d = status;
        this.e = name;
        this.f = md5;
    }

    /** Тип документа. */
    public String a() {
        return a;
    }

    /** Идентификатор отправителя. */
    public String b() {
        return b;
    }

    /** Номер записи. */
    public long c() {
        return c;
    }

    /** Статус. */
    public int d() {
        return d;
    }

    /** Имя файла (схемы) документа. */
    public String e() {
        return e;
    }

    /** Контрольная сумма MD5 содержимого. */
    public String f() {
        return f;
    }
}
