package com.amazon.mls.core.network;

import com.amazon.mls.core.exceptions.ClientSideException;
import com.amazon.mls.core.exceptions.ServerSideException;
import com.amazon.mls.core.util.SafeStreamCloser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Sends JSON as a gzipped UTF-8 body so the content matches the gzip and JSON headers of
 * UploadConnection.
 */
public class JSONUploader {

    InputStreamUploader inputStreamUploader;

    public JSONUploader(String sourceGroup) {
        this.inputStreamUploader = new InputStreamUploader(sourceGroup);
    }

    JSONUploader(String sourceGroup, UploadConnection.Factory connectionFactory) {
        this.inputStreamUploader = new InputStreamUploader(sourceGroup, connectionFactory);
    }

    /**
     * Uploads a JSONObject to a given endpoint.
     * @param json The JSONObject that should be uploaded.
     * @param targetEndpoint The endpoint the data should be uploaded to.
     * @return A boolean indicating whether the upload was successful or not.
     * @throws ServerSideException If the server returns a specific error code. Upload should be retried at a later point in time.
     * @throws ClientSideException If the backend rejects the request.
     */
    public boolean uploadJSON(JSONObject json, SushiEndpoint targetEndpoint) throws ServerSideException, ClientSideException {
        // A null json throws NullPointerException here, before any request is made.
        return uploadString(json.toString(), targetEndpoint);
    }

    /**
     * Uploads a String that is formatted as JSON to a given endpoint.
     * @param json The String formatted as JSON that you want to upload.
     * @param targetEndpoint The endpoint the data should be uploaded to.
     * @return A boolean indicating whether the upload was successful or not.
     * @throws ServerSideException If the server returns a specific error code. Upload should be retried at a later point in time.
     * @throws ClientSideException If the backend rejects the request.
     */
    public boolean uploadString(String json, SushiEndpoint targetEndpoint) throws ServerSideException, ClientSideException {
        ByteArrayInputStream in = null;
        boolean successful = false;

        try {
            // The charset is named as a string, so an unsupported encoding shows up as an
            // IOException and gives false.
            final byte[] data = json.getBytes("UTF-8");
            final byte[] gzippedData = compressGZIP(data);

            in = new ByteArrayInputStream(gzippedData);
            // The compressed size is passed because the fixed-length header must count the bytes
            // actually sent, not the JSON text.
            successful = inputStreamUploader.upload(in, gzippedData.length, targetEndpoint);
        } catch (IOException e) {
            // Encoding or compression failed; the upload is reported as unsuccessful.
        } finally {
            SafeStreamCloser.close(in);
        }

        return successful;
    }

    /**
     * Closing the gzip stream writes the trailer; reading the buffer before close would give a
     * truncated archive.
     */
    private byte[] compressGZIP(byte[] uncompressedData) throws IOException {
        ByteArrayOutputStream uncompressedData_in = new ByteArrayOutputStream();

        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(uncompressedData_in);
        gzipOutputStream.write(uncompressedData);
        gzipOutputStream.close();

        return uncompressedData_in.toByteArray();
    }
}
