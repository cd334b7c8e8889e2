/*
 * Sends one byte stream to the URL built for a source group as a single HTTP request, then turns
 * the reply status into a result or an exception. upload resolves the URL from the endpoint. It
 * then hands off to uploadInputStreamToURL, which opens a fixed-length connection through the
 * factory, copies the data with writeBuffered, reads the status and closes the connection. A
 * malformed URL or any IOException becomes a false return. HTTP rejections surface as
 * ClientSideException or ServerSideException. The factory can be supplied through the second
 * constructor.
 */
package com.amazon.mls.core.network;

import com.amazon.mls.core.exceptions.ClientSideException;
import com.amazon.mls.core.exceptions.ServerSideException;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.util.SafeStreamCloser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

class InputStreamUploader {

    /**
     * Status 429 is handled like a 5xx reply, so the caller gets a retryable ServerSideException
     * rather than a ClientSideException.
     */
    private static final int HTTP_TOO_MANY_REQUESTS = 429;
    /**
     * Used as the last path segment of the upload URL.
     */
    private String sourceGroup;
    private UploadConnection.Factory uploadConnectionFactory;

    InputStreamUploader(String sourceGroup) {
        this(sourceGroup, new UploadConnection.Factory());
    }

    InputStreamUploader(String sourceGroup, UploadConnection.Factory connectionFactory) {
        this.sourceGroup = sourceGroup;
        this.uploadConnectionFactory = connectionFactory;
    }

    /**
     * Returns true only when the server answered 200. streamLength must equal the number of bytes
     * the stream yields, because the connection is opened in fixed-length streaming mode.
     */
    public boolean upload(InputStream inputStream, long streamLength, SushiEndpoint targetEndpoint) throws ClientSideException, ServerSideException {
        boolean success = false;
        try {
            final URL url = targetEndpoint.getURL(sourceGroup);
            uploadInputStreamToURL(inputStream, url, streamLength);
            // Reached only when no exception was thrown, which means the status was 200.
            success = true;
        } catch (MalformedURLException e) {
            LogcatProxy.log(LogLevel.ERROR, "Can't upload files because the url is malformed!", e);
        } catch (IOException e) {
            LogcatProxy.log(LogLevel.ERROR, "Exception caught during file upload!", e);
        }
        return success;
    }

    private void uploadInputStreamToURL(InputStream pInputStream, URL url, long streamLength) throws IOException, ClientSideException, ServerSideException {
        int response;

        UploadConnection connection = null;
        try {
            // The factory opens the connection with the length declared up front and obtains its
            // output stream before any data is copied.
            connection = uploadConnectionFactory.createWithFixedLength(url, streamLength);

            // Copy the contents of the InputStream into the OutputStream of the connection.
            OutputStream outputStream = connection.getOutputStream();
            writeBuffered(pInputStream, outputStream);

            // Needed to send the request content to the server.
            response = connection.getResponseCode();
        } finally {
            // The status has already been read when this runs. If writing throws, the connection
            // is still released and the exception propagates without reaching the classification
            // below.
            SafeStreamCloser.close(connection);
        }

        // Example: 503 and 429 both end here; 404 becomes a ClientSideException; 204 or 302 falls
        // to the next branch and is also treated as retryable.
        if (response >= 500 || response == HTTP_TOO_MANY_REQUESTS) {
            throw new ServerSideException(String.format(Locale.US, "Request was rejected by backend service with HTTP code %d. Retry later", response));
        } else if (response >= 400) {
            throw new ClientSideException("The request was rejected by the backend service");
        } else if (response != HttpURLConnection.HTTP_OK) {
            LogcatProxy.log(LogLevel.ERROR, String.format(Locale.US, "Unexpected message code received from the server %d", response));
            throw new ServerSideException(String.format(Locale.US, "Unexpected response code received from the server %d. Retry later", response));
        } else {
            LogcatProxy.log(LogLevel.INFO, "Received HTTP_OK when uploading file");
        }
    }

    private void writeBuffered(InputStream pInputStream, OutputStream outputStream) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        byte[] buffer = new byte[8192];

        try {
            in = new BufferedInputStream(pInputStream);
            out = new BufferedOutputStream(outputStream);

            int read;
            // read returns -1 at end of stream, which ends the loop; each pass forwards only the
            // bytes actually read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Closing out first flushes its buffer into the connection, so every byte is sent
            // before the response code is read. Closing in also closes the caller's stream.
            SafeStreamCloser.close(out);
            SafeStreamCloser.close(in);
        }
    }
}
