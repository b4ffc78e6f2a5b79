package es.zensavia.exchange;

import java.io.File;

/**
 * Документ, скачанный с сервера.
 */
public class DocumentRecord {
    private File file;
    private String fileId;
    private String replyId;
    private String replyDocType;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyDocType() {
        return replyDocType;
    }

    public void setReplyDocType(String replyDocType) {
        this.replyDocType = replyDocType;
    }
}
