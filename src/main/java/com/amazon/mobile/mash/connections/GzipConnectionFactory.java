/*
 * Opens a gzip-capable connection for a Uri and wraps it in an EstablishedHttpURLConnection. The
 * public method logs a creation metric and builds the connection with the default Accept value.
 * The wrapper detects redirects, and only for a response that is not a redirect does it add a GZIP
 * decoder when Content-Encoding lists gzip and then start buffering.
 */
package com.amazon.mobile.mash.connections;

import android.net.Uri;

import com.amazon.mobile.mash.metrics.MetricLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

class GzipConnectionFactory implements ConnectionFactory {

  @Override
  public EstablishedHttpURLConnection establishConnection(Uri uri, MetricLogger metricLogger)
      throws IOException {
    metricLogger.logMetric("ConnectionCreation");
    EstablishedHttpURLConnection connection = establishConnection(createConnection(uri),
        metricLogger);
    if (!connection.wasRedirected()) {
      // Buffer only if hasn't been redirected
      connection.startBuffering();
    }
    return connection;
  }

  protected HttpURLConnection createConnection(Uri uri) throws IOException {
    return new GzipConnectionBuilder()
        .withUrl(new URL(uri.toString()))
        .withAcceptValue(HttpURLConnectionBuilder.getDefaultAcceptValue())
        .build();
  }

  protected EstablishedHttpURLConnection establishConnection(HttpURLConnection connection,
      MetricLogger metricLogger) throws IOException {
    EstablishedHttpURLConnection establishedConnection =
        new EstablishedHttpURLConnection(connection, metricLogger);
    if (!establishedConnection.wasRedirected()) {
      String contentEncoding = connection.getContentEncoding();
      // Tokens are matched exactly, so "deflate, gzip" matches but "x-gzip" or "GZIP" do not.
      if (HttpURLConnectionBuilder.containsToken(contentEncoding,
          GzipConnectionBuilder.ENCODING_GZIP)) {
        // "GZIP" becomes the suffix of the ByteCount and TimeToDrain metric names.
        establishedConnection.setDecodedStream(new GZIPInputStream(establishedConnection
            .getDecodedStream()), "GZIP");
      }
    }
    return establishedConnection;
  }
}
