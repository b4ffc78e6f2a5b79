/*
 * Stand-in for the exchange server client's getFileChunk fault (not served anywhere): a plain
 * exception.
 */
package ru.fsrar.services.dataexchange._2014._03;

public class IUploadServiceGetFileChunkArgumentNullExceptionFaultFaultMessage extends Exception {

    public IUploadServiceGetFileChunkArgumentNullExceptionFaultFaultMessage(String message) {
        super(message);
    }
}
