/*
 * Stand-in for the exchange server's client data type (not served anywhere): one file waiting on
 * the server for download.
 */
package org.datacontract.schemas._2004._07.dataexchange;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

public class FileInfo {

    private static final String NS = "http://schemas.datacontract.org/2004/07/DataExchange";

    private final JAXBElement<String> fileId;
    private final JAXBElement<String> replyId;
    private final Integer fileSize;
    private final JAXBElement<String> replyDocType;
    private final JAXBElement<String> senderId;

    public FileInfo(String fileId, String replyId, int fileSize, String replyDocType, String senderId) {
        this.fileId = element("FileId", fileId);
        this.replyId = element("ReplyId", replyId);
        this.fileSize = fileSize;
        this.replyDocType = element("ReplyDocType", replyDocType);
        this.senderId = element("SenderId", senderId);
    }

    private static JAXBElement<String> element(String name, String value) {
        return new JAXBElement<>(new QName(NS, name), String.class, value);
    }

    public JAXBElement<String> getFileId() {
        return fileId;
    }

    public JAXBElement<String> getReplyId() {
        return replyId;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public JAXBElement<String> getReplyDocType() {
        return replyDocType;
    }

    public JAXBElement<String> getSenderId() {
        return senderId;
    }
}
