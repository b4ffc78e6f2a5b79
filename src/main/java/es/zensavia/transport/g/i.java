package es.zensavia.transport.g;

import java.util.Date;

/**
 * Настройки, полученные с сервера и сохранённые в хранилище транспорта: содержимое и дата получения.
 */
public class i {

    private final byte[] a;
    private final Date b;

    public i(byte[] content, Date received) {
        this.a = content;
        this.b = received;
    }

    /** Содержимое (XML). */
    public byte[] a() {
        return a;
    }

    /** Дата получения. */
    public Date b() {
        return b;
    }
}
