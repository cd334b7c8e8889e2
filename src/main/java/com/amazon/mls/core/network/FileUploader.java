package com.amazon.mls.core.network;

import com.amazon.mls.core.exceptions.ClientSideException;
import com.amazon.mls.core.exceptions.ServerSideException;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.util.SafeStreamCloser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Uploads a file's bytes unchanged, so the file must already hold gzipped JSON to match the
 * headers UploadConnection always sets.
 */
public class FileUploader {

    private InputStreamUploader inputStreamUploader;

    public FileUploader(String sourceGroup) {
        inputStreamUploader = new InputStreamUploader(sourceGroup);

        LogcatProxy.log("Created Sushi FileUploader with source group '" + sourceGroup + '\'');
    }

    FileUploader(String sourceGroup, UploadConnection.Factory connectionFactory) {
        inputStreamUploader = new InputStreamUploader(sourceGroup, connectionFactory);
    }

    /**
     * Uploads a file to a given endpoint.
     * @param fileToUpload The file that should be uploaded.
     * @param targetEndpoint The endpoint the data should be uploaded to.
     * @return A boolean indicating whether the upload was successful or not.
     * @throws com.amazon.mls.core.exceptions.ClientSideException If the file doesn't exist or the backend rejects the request.
     * @throws com.amazon.mls.core.exceptions.ServerSideException If the server returns a specific error code. Upload should be retried at a later point in time.
     */
    public boolean uploadFile(File fileToUpload, SushiEndpoint targetEndpoint) throws ClientSideException, ServerSideException {
        LogcatProxy.log("Uploading sushi file '" + fileToUpload.getAbsolutePath() + "'...");

        // Checked up front so a missing file becomes a ClientSideException rather than a plain
        // false result.
        if (!fileToUpload.exists()) {
            LogcatProxy.log("Sushi file '" + fileToUpload.getAbsolutePath() + "' does not exist.");
            throw new ClientSideException(String.format(Locale.US, "The file doesn't exist! Path: %s", fileToUpload.getAbsolutePath()));
        }

        FileInputStream inputStream = null;
        boolean successful = false;
        try {
            inputStream = new FileInputStream(fileToUpload);
            // The length is read separately from the stream, so a file that changes size between
            // this call and the write breaks the fixed-length request.
            successful = inputStreamUploader.upload(inputStream, fileToUpload.length(), targetEndpoint);
            if (successful) {
                LogcatProxy.log("Upload of Sushi file '" + fileToUpload.getAbsolutePath() + "' successful.");
            } else {
                LogcatProxy.log("Upload of Sushi file '" + fileToUpload.getAbsolutePath() + "' failed.");
            }

        } catch (FileNotFoundException e) {
            LogcatProxy.log("Sushi file '" + fileToUpload.getAbsolutePath() + "' not found.", e);
            throw new ClientSideException(String.format(Locale.US, "The file doesn't exist! Path: %s", fileToUpload.getAbsolutePath()));
        } finally {
            // Runs on success, failure and exceptions alike; the stream is null here only if
            // opening it failed.
            SafeStreamCloser.close(inputStream);
        }

        return successful;
    }
}
