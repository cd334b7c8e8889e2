package com.amazon.weblab.mobile.service;

import android.net.TrafficStats;
import android.net.Uri;

import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/*
 * This class is responsible for handling the communications with the weblab service.
 */
class ServiceClient {

    /**
     * Built URLs whose length reaches this value are rejected before any connection is opened.
     */
    protected static final int MAX_REQUEST_LINE_SIZE = 8190;
    private static final int EXPERIMENTS_THREAD_ID = 87561;
    private static final String CACHE_CONTROL_HEADER = "Cache-Control";
    private static final String NO_CACHE = "no-cache";
    private static final String SCHEME = "https";
    private static final String UNKNOWN = "Unknown";
    private static final Charset CHARSET_UTF_8 = Charset.forName("UTF-8");
    private static final int THROTTLED_REQUEST_STATUS_CODE = 429;

    private String mWeblabClientIdentifier;
    /**
     * Number of extra attempts after the first; 0 means a single attempt, and the constructor
     * rejects negative values.
     */
    private int mMaxNumOfRetries = 0;

    ServiceClient(final int maxNumOfRetries,
                  final String weblabClientIdentifier) {

        if (maxNumOfRetries < 0) {
            throw new IllegalArgumentException("maxNumOfRetries can't be less than 0.");
        }
        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("weblabClientIdentifier can't be null nor empty");
        }

        mMaxNumOfRetries = maxNumOfRetries;
        mWeblabClientIdentifier = weblabClientIdentifier;
    }

    private void buildBaseUrl(final Uri.Builder uriBuilder,
                              final String basePath) {

        // A base path given as a URL (the service URL setting) keeps its own scheme.
        final int schemeEnd = basePath.indexOf("://");
        uriBuilder.scheme(schemeEnd < 0 ? SCHEME : basePath.substring(0, schemeEnd));
        // The base path is set as an already-encoded authority, so it must be a host with an
        // optional port, not a path.
        uriBuilder.encodedAuthority(schemeEnd < 0 ? basePath : basePath.substring(schemeEnd + 3));
    }

    private String readPayload(final InputStream input)
    throws IOException {

        // Read the payload from input stream, assume CHARSET_UTF_8
        final StringBuilder sb = new StringBuilder();
        final BufferedReader in = new BufferedReader(new InputStreamReader(input, CHARSET_UTF_8));
        try {
            final char[] buf = new char[1024];
            int i;
            // Reads until the stream reports end of input; an empty stream yields an empty string.
            while ((i = in.read(buf)) > 0) {
                sb.append(buf, 0, i);
            }
        } finally {
            // The reader is closed even when a read fails, which also closes the underlying
            // stream.
            in.close();
        }
        return sb.toString();
    }

    /**
     * Reads the connection's response payload and builds a service response from it and the headers.
     *
     * @param conn the connection that answered with OK
     * @return the service response
     * @throws IOException if the payload can't be read
     */
    private ServiceResponse createResponse(final HttpURLConnection conn)
    throws IOException {

        final String payload = readPayload(conn.getInputStream());
        return new ServiceResponse(conn.getHeaderFields(), payload, mWeblabClientIdentifier);
    }

    // Do not complain about catching OkHttp specific throwables
    // CHECKSTYLE:OFF IllegalCatch
    ServiceResponse invoke(final String basePath,
                           final ServiceRequest request)
    throws IOException,
        MobileWeblabException,
        UriTooLongException {

        // An empty base path is rejected as well, although the message mentions only null.
        if (basePath == null || basePath.isEmpty()) {
            throw new IllegalArgumentException("basePath can't be null.");
        }
        if (request == null) {
            throw new IllegalArgumentException("request can't be null.");
        }

        final Uri.Builder builder = new Uri.Builder();
        buildBaseUrl(builder, basePath);
        request.appendParamToUrl(builder);
        // The length check covers the scheme, authority and query parameters; a request body is
        // not counted.
        final int size = builder.toString().length();

        // Rejects the request locally, so an over-long URL never reaches the network and is never
        // retried.
        if (size >= MAX_REQUEST_LINE_SIZE) {
            throw new UriTooLongException("Request line too long", size);
        }
        final URL url = new URL(builder.toString());

        // The caller's traffic tag is saved so the finally block can restore it after each
        // attempt.
        final int tagId = TrafficStats.getThreadStatsTag();
        TrafficStats.setThreadStatsTag(EXPERIMENTS_THREAD_ID);

        // With mMaxNumOfRetries = 2 the loop runs for i = 0, 1 and 2, giving three attempts in
        // all.
        for (int i = 0; i <= mMaxNumOfRetries; i++) {

            ServiceResponse response;
            // Each attempt opens a new connection, so no headers or body carry over from a failed
            // attempt.
            final HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            try {

                // Set the cache control to the experiments url connection to no-cache to avoid the platform returning responses were cached.
                urlConnection.setRequestProperty(CACHE_CONTROL_HEADER, NO_CACHE);

                for (final Map.Entry<String, String> entry : request.getHttpHeaders().entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
                // A body is written only when the request builds one; otherwise the request
                // carries no output stream.
                String payload = request.constructPayload();
                if (payload != null) {
                    final byte[] byteArray = payload.getBytes(CHARSET_UTF_8);
                    urlConnection.setDoOutput(true);
                    urlConnection.getOutputStream().write(byteArray);
                }

                final int responseCode = urlConnection.getResponseCode();
                // 204 gives a response built from headers only, with no payload.
                if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    response = new ServiceResponse(urlConnection.getHeaderFields());
                    return response;
                } else if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = createResponse(urlConnection);
                    return response;
                } else if (responseCode == HttpURLConnection.HTTP_REQ_TOO_LONG) {
                    // A 414 from the server uses the locally measured URL size.
                    throw new UriTooLongException("Request too long", size);
                } else if (responseCode == THROTTLED_REQUEST_STATUS_CODE) {
                    // ThrottledServiceCallException is thrown as is; whether it is retried depends
                    // on its type, since only IOException reaches the retry catch.
                    throw new ThrottledServiceCallException("Request was throttled");
                } else if (responseCode >= java.net.HttpURLConnection.HTTP_INTERNAL_ERROR
                           && responseCode <= 599) {
                    String message = UNKNOWN;
                    if (urlConnection.getErrorStream() != null) {
                        message = readPayload(urlConnection.getErrorStream());
                    }
                    throw new InternalServerErrorException(String.format("Service doesn't respond OK or No Content." +
                                                                         " Response message: %s. Detail: %s",
                                                                         urlConnection.getResponseMessage(),
                                                                         message));
                } else {
                    // All other statuses, including 3xx and 4xx other than 414 and 429, raise a
                    // plain IOException, which the catch below retries.
                    String message = UNKNOWN;
                    if (urlConnection.getErrorStream() != null) {
                        message = readPayload(urlConnection.getErrorStream());
                    }
                    throw new IOException(String.format("Service doesn't respond OK or No Content." +
                                                        " Response message: %s. Detail: %s",
                                                        urlConnection.getResponseMessage(),
                                                        message));
                }
            } catch (final ArrayIndexOutOfBoundsException e) {
                // The OkHttp layer may throw an ArrayIndexOutOfBoundsException. Catch it here
                // and translate it into a general io exception.
                throw new IOException("OkHttp client threw an ArrayIndexOutOfBoundsException", e);
            } catch (final IOException e) {
                // Earlier attempts swallow the IOException and loop again; only the last attempt
                // rethrows it.
                if (i >= mMaxNumOfRetries) {
                    throw e;
                }
            } finally {
                if (urlConnection != null) {
                    // The input stream comes first: a JVM connection drops its response when
                    // getOutputStream fails after the response, and would send the request again.
                    try {
                        if (urlConnection.getInputStream() != null) {
                            urlConnection.getInputStream().close();
                        }
                    } catch (final IOException e) {
                        // ignore the exception here, it should still close the resources;
                    }
                    try {
                        if (urlConnection.getOutputStream() != null) {
                            urlConnection.getOutputStream().close();
                        }
                    } catch (final IOException e) {
                        // ignore the exception here, it should still close the resources;
                    }
                    try {
                        if (urlConnection.getErrorStream() != null) {
                            urlConnection.getErrorStream().close();
                        }
                    } catch (final IOException e) {
                        // ignore the exception here, it should still close the resources;
                    }
                    
                    // Force the socket to disconnect in case there was input left on the stream.
                    // if leftover data isn't read we can't re-use the socket.
                    urlConnection.disconnect();
                }

                // Runs after every attempt, so the thread's original tag is restored however the
                // attempt ends.
                TrafficStats.setThreadStatsTag(tagId);
            }
        }
        // Reached only if a retry loop finishes without returning or throwing.
        throw new IOException("Exceeds max number of retries.");
    }
    // CHECKSTYLE:ON
}
