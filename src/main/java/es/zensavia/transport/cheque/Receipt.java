package es.zensavia.transport.cheque;

/**
 * Чек розницы (запись TICKET_ENVELOPE).
 */
public class Receipt {
    private final Long id;
    private final String uuid;
    private final String replyId;
    /** Данные чека. */
    private final byte[] rawData;
    /** Зашифрованный конверт с данными чека. */
    private final byte[] envelope;
    private final int status;

    public Receipt(Long id, String uuid, String replyId, byte[] rawData, byte[] envelope, int status) {
        this.id = id;
        this.uuid = uuid;
        this.replyId = replyId;
        this.rawData = rawData;
        this.envelope = envelope;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getReplyId() {
        return replyId;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public byte[] getEnvelope() {
        return envelope;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Receipt[" + "id=" + id + ", " + "uuid=" + uuid + ", " + "replyId=" + replyId + ", " + "status=" + status + "]";
    }
}
