package es.zensavia.transport.g;

/**
 * Квитанция в реестре ReceiptRegistry: данные клиента, по которым выдан штрих-код, и состояние её выдачи.
 */
public class IssuedReceipt {

    /** Пользователь (ключ реестра). */
    private final String b;
    /** Сертификат подписи. */
    private final String c;
    /** Ключ, который клиент предъявляет при подтверждении. */
    private final String h;
    /** Тип клиента. */
    private final Integer i;

    private String d;
    private String e;
    private String f;
    private String g;
    private int a;

    public IssuedReceipt(String user, String certificate, String key, Integer type) {
        this.b = user;
        this.c = certificate;
        this.h = key;
        this.i = type;
    }

    public String b() {
        return b;
    }

    public String c() {
        return c;
    }

    public String h() {
        return h;
    }

    public String i() {
        return i == null ? null : i.toString();
    }

    /** Штрих-код (адрес), выданный клиенту. */
    public String d() {
        return d;
    }

    public void d(String barcode) {
        this.d = barcode;
    }

    /** Идентификатор запроса. */
    public void e(String requestId) {
        this.e = requestId;
    }

    /** UUID регистрации штрих-кода. */
    public String f() {
        return f;
    }

    public void f(String uuid) {
        this.f = uuid;
    }

    /** Состояние выдачи. */
    public String g() {
        return g;
    }

    public void g(String state) {
        this.g = state;
    }

    /** Хэш данных клиента. */
    public void a(int hash) {
        this.a = hash;
    }

    @Override
    public String toString() {
        return "h[" + b + ", " + f + ", " + g + ", " + d + ", " + e + ", " + a + "]";
    }
}
