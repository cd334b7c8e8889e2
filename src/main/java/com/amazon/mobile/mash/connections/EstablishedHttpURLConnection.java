/*
 * Wraps an already opened HttpURLConnection so its body can be handed to a web view as a
 * WebResourceResponse, while counting bytes and logging timing metrics. The constructor reads the
 * status at once: for 301, 302 or 303 it resolves the Location header to an absolute URL and
 * closes the body, and otherwise it chains the raw body through a BufferingInputStream and then a
 * ByteCountingInputStream that calls back into onDrained. A factory may then swap in a decoding
 * stream and start buffering before asWebResourceResponse is called. For a redirect, that method
 * posts a task that stops the view and loads the new URL, then returns an empty page; otherwise it
 * returns the decoded stream with the connection's type and headers and records the start time
 * that onDrained measures against.
 */
package com.amazon.mobile.mash.connections;

import android.util.Log;
import android.webkit.WebResourceResponse;

import com.amazon.mobile.mash.MASHWebView;
import com.amazon.mobile.mash.metrics.MetricLogger;
import com.amazon.mobile.mash.util.ContentType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EstablishedHttpURLConnection implements ByteCountingInputStream.StreamListener {

  private static final String TAG = EstablishedHttpURLConnection.class.getSimpleName();

  private static final String LOCATION = "Location";

  private final HttpURLConnection mConnection;

  private final ByteCountingInputStream mByteCountingInputStream;

  /**
   * Starts as the counting stream, and any decoder is stacked on top of it, so the logged byte
   * count is of the bytes as transferred, before decompression.
   */
  private InputStream mDecodedStream;

  private final BufferingInputStream mBufferingInputStream;

  private final MetricLogger mMetricLogger;

  private final String mRedirectUrl;

  /**
   * Makes only the first call on a redirected connection post the redirect task; later calls just
   * return the empty page.
   */
  private boolean mRedirectHandled;

  private final Object mRedirectLock = new Object();

  /**
   * Guarded by mRedirectLock: set by the posted task, and waited on by the thread that called
   * asWebResourceResponse.
   */
  private boolean mRedirected;

  private final Date mConnectionMadeTime;

  private String mCompressionType;

  /**
   * Stays null until a normal response is built, and while it is null onDrained logs nothing.
   */
  private Date mWebViewStartTime;

  protected EstablishedHttpURLConnection(HttpURLConnection connection,
      MetricLogger metricLogger) throws IOException {
    if (connection == null) {
      throw new NullPointerException("connection");
    }
    if (metricLogger == null) {
      throw new NullPointerException("metricLogger");
    }
    mConnection = connection;
    mMetricLogger = metricLogger;
    mCompressionType = "NONE";
    // HttpURLConnection throws from getInputStream for error statuses, so such responses make the
    // constructor fail with IOException instead of being wrapped.
    InputStream contentsStream = mConnection.getInputStream();
    mBufferingInputStream = new BufferingInputStream(contentsStream);
    mByteCountingInputStream = new ByteCountingInputStream(mBufferingInputStream, this);
    mDecodedStream = mByteCountingInputStream;
    mConnectionMadeTime = new Date();
    // Close a redirected stream and save the redirect url.
    if (isRedirected(connection)) {
      mRedirectUrl = getRedirectUrl(connection);
      mDecodedStream.close();
    } else {
      mRedirectUrl = null;
    }
  }

  static String getRedirectUrl(HttpURLConnection connection) throws IOException {
    String redirectString = connection.getHeaderField(LOCATION);
    try {
      URI redirectUri = new URI(redirectString);
      if (!redirectUri.isAbsolute()) {
        URI sourceUri = connection.getURL().toURI();
        redirectUri = sourceUri.resolve(redirectUri);
      }
      return redirectUri.toString();
    } catch (URISyntaxException e) {
      throw new IOException("Invalid redirect: " + redirectString, e);
    }
  }

  HttpURLConnection getConnection() {
    return mConnection;
  }

  InputStream getDecodedStream() {
    return mDecodedStream;
  }

  void setDecodedStream(final InputStream stream, final String compressionType) {
    mDecodedStream = stream;
    mCompressionType = compressionType;
  }

  void startBuffering() {
    mBufferingInputStream.startBuffering();
  }

  public long getConnectionMadeTime() {
    return mConnectionMadeTime.getTime();
  }

  @Override
  public void onDrained() {
    if (mWebViewStartTime != null) {
      Date finishTime = new Date();

      // Measures from the moment the response was handed to the web view until the counting stream
      // reports that it has drained.
      long timeToDrain = finishTime.getTime() - mWebViewStartTime.getTime();
      mMetricLogger.logMetric("ByteCount:" + mCompressionType,
          mByteCountingInputStream.getCount());
      mMetricLogger.logMetric("TimeToDrain:" + mCompressionType, timeToDrain);

      Date bufferingStartTime = mBufferingInputStream.getConsumptionStartTime();
      if (bufferingStartTime != null) {
        // Measures how long bytes were buffered before the view began reading; a connection made
        // at 1000 ms whose consumption began at 1250 ms gives 250.
        long bufferingTime = bufferingStartTime.getTime() - getConnectionMadeTime();
        mMetricLogger.logMetric("PreBufferedByteCount",
            mBufferingInputStream.getPreBufferedCount());
        mMetricLogger.logMetric("BufferingTime", bufferingTime);
      }
    }
  }

  public WebResourceResponse asWebResourceResponse(final MASHWebView mashWebView) {
    WebResourceResponse webResourceResponse = null;
    if (this.wasRedirected()) {
      if (!mRedirectHandled) {
        mRedirectHandled = true;
        // The stop and the new load run in the view's posted task, while this thread blocks below
        // until that task sets mRedirected, so the empty page is returned only after the view has
        // switched loads. The client may claim the URL through shouldOverrideUrlLoading, and if it
        // does the view does not load it.
        mashWebView.post(new Runnable() {
          @Override
          public void run() {
            if (!mashWebView.isDestroyed()) {
              mashWebView.stopLoading();
              synchronized (mRedirectLock) {
                mRedirected = true;
                mRedirectLock.notify();
              }
              if (!mashWebView.getWebViewClient().shouldOverrideUrlLoading(
                  mashWebView, mRedirectUrl)) {
                mashWebView.loadUrl(mRedirectUrl);
              }
            } else {
              synchronized (mRedirectLock) {
                mRedirected = true;
                mRedirectLock.notify();
              }
            }
          }
        });
        try {
          synchronized (mRedirectLock) {
            // Loop guards against spurious wakeups. The posted task notifies even when the view has
            // been destroyed.
            while (!mRedirected) {
              mRedirectLock.wait();
            }
          }
        } catch (InterruptedException e) {
          // An interrupted wait still falls through and returns the empty page.
          Log.e(TAG, "Redirect wait failure - return null and start over", e);
        }
      }
      // An empty HTML body is returned so the view receives something for the request whose load
      // has just been replaced.
      webResourceResponse = new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(
          new byte[] {}));
    } else {
      if (mDecodedStream != null) {

        ContentType contentType = new ContentType(mConnection);
        webResourceResponse = new WebResourceResponse(contentType.getMimeType(),
            contentType.getEncoding(), mDecodedStream);
        Map<String, String> headers = formatHeaders(mConnection.getHeaderFields());

        webResourceResponse.setResponseHeaders(headers);

        mWebViewStartTime = new Date();

      }
    }
    return webResourceResponse;
  }

  boolean wasRedirected() {
    return mRedirectUrl != null;
  }

  /**
   * Only these three codes count as redirects; a 307 or 308 takes the normal path and its body is
   * served as it is.
   */
  static boolean isRedirected(HttpURLConnection connection) throws IOException {
    int responseCode = connection.getResponseCode();
    return responseCode == HttpURLConnection.HTTP_MOVED_PERM
        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
        || responseCode == HttpURLConnection.HTTP_SEE_OTHER;
  }

  /**
   * We format the HTTP headers as:
   *
   * <pre>
   * "header_key1" -> "header_value1"
   * "header_key2" -> "header_value2, header_value3"
   * "header_key3" -> "header_value4"
   * </pre>
   *
   */
  private static Map<String, String> formatHeaders(Map<String, List<String>> headerFields) {
    // Multiple values for one header are joined with ", ", so Set-Cookie [a, b] becomes "a, b",
    // and a null or empty list becomes "". The null key that HttpURLConnection uses for the status
    // line is copied too, which HashMap allows.
    Map<String, String> headers = new HashMap<String, String>();
    if (headerFields != null) {
      for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
        List<String> values = entry.getValue();
        StringBuilder headerValue = new StringBuilder();
        if (values != null && values.size() > 0) {
          headerValue.append(values.get(0));
          for (int i = 1; i < values.size(); i++) {
            headerValue.append(", ").append(values.get(i));
          }
        }
        headers.put(entry.getKey(), headerValue.toString());
      }
    }
    return headers;
  }
}
