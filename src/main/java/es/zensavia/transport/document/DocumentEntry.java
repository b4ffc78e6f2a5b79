package es.zensavia.transport.document;

/**
 * Оптовый документ для отправки на сервер (запись WAYBILL_ENVELOPE).
 */
public class DocumentEntry {
    private final Long id;
    private final String replyId;
    private final String type;
    private final byte[] xml;
    /** Текст состояния, сохранённый при последней отправке. */
    private final String status;

    public DocumentEntry(Long id, String replyId, String type, byte[] xml, String status) {
        this.id = id;
        this.replyId = replyId;
        this.type = type;
        this.xml = xml;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getType() {
        return type;
    }

    public byte[] getXml() {
        return xml;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "DocumentEntry[" + "id=" + id + ", " + "replyId=" + replyId + ", " + "type=" + type + ", " + "status=" + status + "]";
    }
}
