package com.amazon.mobile.mash.connections;

import android.net.Uri;

import com.amazon.mobile.mash.metrics.MetricLogger;

import java.io.IOException;

/**
 * Opens connections for main documents.
 */
public interface ConnectionFactory {

    /**
     * Runs the request; blocks on the network.
     */
    EstablishedHttpURLConnection establishConnection(Uri uri, MetricLogger metricLogger)
            throws IOException;
}
