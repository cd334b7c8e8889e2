package com.amazon.mls.core.network;

import com.amazon.mls.core.util.SafeStreamCloser;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A decorator for a {@link java.net.HttpURLConnection} which has
 * default values of connection timeout and read timeout and more
 * configurations.
 */
class UploadConnection implements Closeable {

    /**
     * Applied to both connect and read, so one request may wait up to 60 seconds for each.
     */
    private static final int CONNECTION_TIMEOUT_SEC = 60;

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    private static final String HEADER_UPLOAD_TIMESTAMP = "X-Upload-Timestamp";
    private static final String HEADER_VALUE_JSON = "application/json";
    private static final String HEADER_VALUE_GZIP = "gzip";
    private static final String TIMESTAMP_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private HttpURLConnection urlConnection;
    private OutputStream outputStream;

    /**
     * The output stream is opened here, after setup, because headers and streaming mode can no
     * longer change once it exists.
     */
    UploadConnection(URL url, long fixedLength) throws IOException {
        urlConnection = (HttpURLConnection) url.openConnection();
        decorateConnection(urlConnection, fixedLength);
        outputStream = urlConnection.getOutputStream();
    }

    OutputStream getOutputStream() {
        return outputStream;
    }

    int getResponseCode() throws IOException {
        return urlConnection.getResponseCode();
    }

    /**
     * Safe to call more than once, since both fields are cleared after release.
     */
    @Override
    public void close() {
        SafeStreamCloser.close(outputStream);
        outputStream = null;

        if (urlConnection != null) {
            urlConnection.disconnect();
            urlConnection = null;
        }
    }

    private void decorateConnection(HttpURLConnection urlConnection, long fixedLength) {
        // The timestamp is taken when the connection is built, not when the body is sent.
        urlConnection.setRequestProperty(HEADER_UPLOAD_TIMESTAMP, getUploadTimestampString());

        // Configure the connection timeout.
        int connectionTimeoutMs = (int) TimeUnit.MILLISECONDS.convert(CONNECTION_TIMEOUT_SEC, TimeUnit.SECONDS);
        urlConnection.setConnectTimeout(connectionTimeoutMs);
        urlConnection.setReadTimeout(connectionTimeoutMs);

        // Data is written to this connection from an InputStream, therefore it should have output enabled.
        urlConnection.setDoOutput(true);

        // The file is a JSON file and the content is GZIPPED.
        urlConnection.setRequestProperty(HEADER_CONTENT_TYPE, HEADER_VALUE_JSON);
        urlConnection.setRequestProperty(HEADER_CONTENT_ENCODING, HEADER_VALUE_GZIP);

        // Make sure that we know the content length that will be sent to the server.
        urlConnection.setFixedLengthStreamingMode((int) fixedLength);
    }

    private String getUploadTimestampString() {
        // A new formatter per call because SimpleDateFormat is not thread-safe; UTC matches the
        // literal Z suffix.
        SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT_STRING, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Kept as a separate class so tests can pass in a factory that returns substitute connections.
     */
    public static class Factory {
        public UploadConnection createWithFixedLength(URL url, long fixedLength) throws IOException {
            return new UploadConnection(url, fixedLength);
        }
    }
}
