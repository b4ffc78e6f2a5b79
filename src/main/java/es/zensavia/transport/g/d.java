package es.zensavia.transport.g;

import java.util.Date;

/**
 * Запись журнала транспорта: код записи (1000 - запрос регистрации, 1001 - токен, 1008),
 * статус, идентификатор, имя, содержимое, подпись содержимого и дата записи.
 */
public class d {

    private int a;
    private int b;
    private String c;
    private String d;
    private byte[] e;
    private byte[] f;
    private Date g;

    /** Код записи. */
    public void a(int code) {
        this.a = code;
    }

    public int c() {
        return a;
    }

    /** Статус. */
    public void b(int status) {
        this.b = status;
    }

    /** Идентификатор. */
    public String f() {
        return c;
    }

    public void a(String id) {
        this.c = id;
    }

    /** Имя (тип) записи. */
    public String h() {
        return d;
    }

    public void b(String name) {
        this.d = name;
    }

    /** Содержимое. */
    public void c(byte[] content) {
        this.e = content;
    }

    /** Подпись содержимого. */
    public byte[] a() {
        return f;
    }

    public void a(byte[] sign) {
        this.f = sign;
    }

    /** Дата записи. */
    public Date e() {
        return g;
    }

    public void a(Date date) {
        this.g = date;
    }
}
