/*
 * Process-wide singleton that opens main-document connections through a GzipConnectionFactory,
 * attaching a MetricLogger for the URI being loaded. canHandleRequest tells callers which requests
 * qualify: https GETs only. getConnection blocks on the network and wraps I/O failures in
 * ConnectionException.
 */
package com.amazon.mobile.mash.connections;

import android.net.Uri;

import com.amazon.mobile.mash.MASHApplicationFactory;
import com.amazon.mobile.mash.metrics.MetricLogger;
import com.amazon.mobile.mash.metrics.MetricSenderProvider;
import com.amazon.mobile.mash.scheduling.SchedulerKey;

import java.io.IOException;

/**
 * Hands main-document connections to MASH web views: the connection named by a
 * {@link SchedulerKey} is opened through gzip-aware https.
 */
public final class ConnectionManager {
    private static ConnectionManager sInstance;

    private final ConnectionFactory mConnectionFactory = new GzipConnectionFactory();

    private ConnectionManager() {
    }

    public static synchronized ConnectionManager getInstance() {
        // Created lazily; the method is synchronized so threads racing here share one instance.
        if (sInstance == null) {
            sInstance = new ConnectionManager();
        }
        return sInstance;
    }

    /**
     * @return true for the requests this manager can serve: https GETs
     */
    public static boolean canHandleRequest(final Uri uri, final String method) {
        // Both comparisons ignore case; a URI without a scheme gives null and is refused.
        return "GET".equalsIgnoreCase(method) && "https".equalsIgnoreCase(uri.getScheme());
    }

    public MetricLogger newMetricLogger(final Uri uri) {
        // Makes a new logger on each call, sending through the process-wide sender from
        // MetricSenderProvider.
        return new MetricLogger(new MetricSenderProvider()
                .get(MASHApplicationFactory.getInstance().getApplicationContext()), uri);
    }

    /**
     * @throws ConnectionException if the connection fails
     */
    public EstablishedHttpURLConnection getConnection(final SchedulerKey key)
            throws ConnectionException {
        try {
            return mConnectionFactory.establishConnection(key.getUri(), newMetricLogger(key.getUri()));
        } catch (final IOException e) {
            // Keeps the IOException as the cause and names the URI in the message.
            throw new ConnectionException("Connection to " + key.getUri() + " failed", e);
        }
    }
}
