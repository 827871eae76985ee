/*
 * Downloads a URL to a file with GET and resumes downloads cut short before. Success is reported
 * with the request itself, and an interrupted download keeps its partial file for the next
 * attempt.
 */
package com.brisanor.android.cmn.network;

import java.io.File;

public class FileDownloadNetworkRequest extends NetworkRequest {
    public FileDownloadNetworkRequest(String downloadURL, String downloadDestination) {
        super(downloadURL, NetworkRequestMethod.GET);
        this.setDownloadDestination(downloadDestination);
        File destinationFile = getDownloadDestinationFile();
        // An existing file asks the server for the rest of it, so a 4096-byte partial file sends
        // "bytes=4096-".
        if (destinationFile.exists()){
            this.setRequestHeader("Range", "bytes=" + destinationFile.length() + "-");
        }
    }

    @Override
    public void runWithCompletionHandler(INetworkRequest.CompletionHandler completionHandler) {
        super.runWithCompletionHandler(completionHandler);
    }

    @Override
    protected void dispatchSuccessWithoutResponseSerializer() {
        this.completionHandler.onSuccess(this);
    }

    @Override
    protected void deleteDestinationFileWithInterruptedDownload() {
        // Do nothing.
    }
}
