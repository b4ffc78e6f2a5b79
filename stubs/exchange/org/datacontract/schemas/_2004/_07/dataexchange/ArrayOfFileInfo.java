/*
 * Stand-in for the exchange server's client data type (not served anywhere): the list of files
 * waiting on the server.
 */
package org.datacontract.schemas._2004._07.dataexchange;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfFileInfo {

    private final List<FileInfo> fileInfo = new ArrayList<>();

    public List<FileInfo> getFileInfo() {
        return fileInfo;
    }
}
