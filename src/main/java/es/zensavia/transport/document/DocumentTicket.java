package es.zensavia.transport.document;

/**
 * Документ, полученный с сервера (запись SERVER_DOCUMENT).
 */
public class DocumentTicket {
    private final Long id;
    private final String replyId;
    private final String fileId;
    private final String type;
    /** Состояние документа, UNKNOWN пока документ не разобран. */
    private final String status;

    public DocumentTicket(Long id, String replyId, String fileId, String type, String status) {
        this.id = id;
        this.replyId = replyId;
        this.fileId = fileId;
        this.type = type;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "DocumentTicket[" + "id=" + id + ", " + "replyId=" + replyId + ", " + "fileId=" + fileId + ", " + "type=" + type + ", " + "status=" + status + "]";
    }
}
