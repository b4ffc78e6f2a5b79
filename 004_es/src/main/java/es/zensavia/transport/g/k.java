package es.zensavia.transport.g;

/**
 * Данные клиента из запроса: тип клиента (1 - ...).
 */
public class k {

    private int l;

    /** Тип клиента. */
    public int l() {
        return l;
    }
}
