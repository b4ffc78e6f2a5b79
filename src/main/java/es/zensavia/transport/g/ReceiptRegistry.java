package es.zensavia.transport.g;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Реестр выданных квитанций в памяти: квитанция по ключу клиента и отметка ключей,
 * запрос по которым сейчас обрабатывается.
 */
public class ReceiptRegistry {

    private static final ReceiptRegistry INSTANCE = new ReceiptRegistry();

    private final Map<String, IssuedReceipt> entries = new ConcurrentHashMap<>();
    private final Set<String> busy = ConcurrentHashMap.newKeySet();

    public static ReceiptRegistry getInstance() {
        return INSTANCE;
    }

    /** Квитанция по ключу или null. */
    public IssuedReceipt get(String key) {
        return entries.get(key);
    }

    public void put(String key, IssuedReceipt entry) {
        entries.put(key, entry);
    }

    /**
     * По ключу клиента data уже выдана квитанция на те же сертификат и ключ, что и entry.
     */
    public boolean a(IssuedReceipt entry, k data) {
        IssuedReceipt stored = entries.get(data.f());
        return stored != null && java.util.Objects.equals(stored.c(), entry.c())
                && java.util.Objects.equals(stored.h(), entry.h());
    }

    /** Убирает квитанцию из реестра. */
    public void remove(String key) {
        entries.remove(key);
    }

    /** Отмечает ключ как обрабатываемый; false, если он уже обрабатывается. */
    public boolean markBusy(String key) {
        return busy.add(key);
    }

    /** Снимает отметку обработки с ключа. */
    public void clearBusy(String key) {
        busy.remove(key);
    }

    /** Обрабатывается ли запрос по ключу. */
    public boolean isBusy(String key) {
        return busy.contains(key);
    }
}
