package es.zensavia.transport.g;

import es.zensavia.transport.document.DocumentEntry;

/**
 * Документ клиента в очереди на отправку (запись WAYBILL_ENVELOPE) с числовым статусом.
 */
public class QueuedDocument extends DocumentEntry {

    private final int status;

    public QueuedDocument(Long id, String replyId, String type, byte[] xml, String statusMessage, int status) {
        super(id, replyId, type, xml, statusMessage);
        this.status = status;
    }

    /** Текст состояния последней отправки. */
    public String a() {
        return getStatus();
    }

    public long b() {
        return getId();
    }

    /** Статус: 0 - новый, 1 - отправлен, 8 - ошибка связи, 1000 и выше - служебные. */
    public int c() {
        return status;
    }

    /** Идентификатор документа (REPLY_ID). */
    public String d() {
        return getReplyId();
    }

    /** Тип документа (адрес, по которому его прислал клиент). */
    public String e() {
        return getType();
    }
}
