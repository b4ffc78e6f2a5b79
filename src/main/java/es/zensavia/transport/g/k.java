package es.zensavia.transport.g;

import java.util.Date;

/**
 * Данные клиента из запроса: тип клиента (1 - ...), пользователь, сертификат подписи, ключ,
 * дата разрешения и реквизиты периода. Заполняются разборщиками запроса этого пакета.
 */
public class k {

    int l;

    String a;
    Date b;
    String c;
    String d;
    String e;
    String f;
    String g;
    String h;
    String j;
    String k;
    boolean m;

    /** Тип клиента. */
    public int l() {
        return l;
    }

    /** Тип защиты (функция подписи). */
    public String a() {
        return a;
    }

    /** Дата разрешения. */
    public Date b() {
        return b;
    }

    /** Период: год. */
    public String c() {
        return c;
    }

    /** Период: месяц/квартал. */
    public String d() {
        return d;
    }

    /** Описание. */
    public String e() {
        return e;
    }

    /** Пользователь (ключ реестра квитанций). */
    public String f() {
        return f;
    }

    /** Сертификат подписи. */
    public String g() {
        return g;
    }

    /** Ключ, который клиент предъявляет при подтверждении. */
    public String h() {
        return h;
    }

    /** Идентификатор клиента типа 1. */
    public String j() {
        return j;
    }

    /** Идентификатор клиента другого типа. */
    public String k() {
        return k;
    }

    /** Дата разрешения не проверяется на срок. */
    public boolean m() {
        return m;
    }
}
