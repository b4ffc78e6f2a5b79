/*
 * Stand-in for the exchange server's client interface (not served anywhere). UploadServiceClient
 * implements it over HTTP against stubs.exchange.ExchangeServer.
 */
package ru.fsrar.services.dataexchange._2014._03;

import java.io.IOException;

import org.datacontract.schemas._2004._07.dataexchange.ArrayOfFileInfo;

public interface IUploadService {

    ArrayOfFileInfo getFilesToDownload() throws IOException;

    byte[] getFileChunk(String fileId, int position, int size) throws IOException;

    void closeFile(String fileId) throws IOException;

    void uploadFile(String replyId, String docType, byte[] data) throws IOException;
}
