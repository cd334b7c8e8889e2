/*
 * Hands main-frame document requests to connections the ConnectionManager already established. The
 * check accepts only requests whose Accept header is compatible, and records that header as the
 * builder default. The handle step claims the connection by the package's key and converts it into
 * a response. It logs exactly one outcome metric on every path, and any failure returns null.
 */
package com.amazon.mobile.mash.handlers;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.amazon.mobile.mash.connections.ConnectionException;
import com.amazon.mobile.mash.connections.ConnectionManager;
import com.amazon.mobile.mash.connections.EstablishedHttpURLConnection;
import com.amazon.mobile.mash.connections.HttpURLConnectionBuilder;
import com.amazon.mobile.mash.metrics.MetricLogger;

import java.util.Date;
import java.util.Map;

/**
 * Gets scheduled connections from the connection manager when possible.
 */
public class MainDocumentHandler extends MASHWebResourceHandler {

    @Override
    boolean shouldHandlePackage(UrlMASHWebviewPackage umashwp) {
        WebResourceRequest request = umashwp.getWebResourceRequest();
        // Subresource requests, and packages built without a WebResourceRequest, are never handled
        // here.
        if (request == null || !request.isForMainFrame()) {
            return false;
        }

        Map<String, String> requestHeaders = request.getRequestHeaders();
        if (requestHeaders == null) {
            return false;
        }

        String acceptHeaderValue = requestHeaders.get("Accept");
        // Declines unless the Accept value is empty, equals the current default, or contains a
        // wildcard.
        if (!isValidAcceptValue(acceptHeaderValue)) {
            return false;
        }

        // This runs before canHandleRequest, so the default Accept value is updated even when the
        // manager then declines the request.
        HttpURLConnectionBuilder.setDefaultAcceptValue(acceptHeaderValue);

        return ConnectionManager.canHandleRequest(
                request.getUrl(),
                request.getMethod()
        );
    }

    @Override
    WebResourceResponse handlePackage(UrlMASHWebviewPackage umashwp) {
        // Taken first, so FreeTime is the gap between the connection being made and being claimed.
        // For example, a connection made at 1000 ms and claimed at 1250 ms logs 250.
        Date claimFreeConnection = new Date();
        MetricLogger metricLogger = ConnectionManager.getInstance()
                .newMetricLogger(umashwp.getWebResourceRequest().getUrl());
        // Each exit path overwrites this name, and the finally block logs whichever one was set
        // last. A ConnectionException thrown after "JumpStart" was set is therefore recorded as
        // "ConnectionException".
        String metricName = "NoConnection";

        try {
            if (!umashwp.hasConnectionKey()) {
                metricName = "NoJumpStart-NoKey";
                return null;
            }
            EstablishedHttpURLConnection connection = ConnectionManager.getInstance()
                    .getConnection(umashwp.getConnectionKey());
            metricName = "JumpStart";
            metricLogger.logMetric("FreeTime", claimFreeConnection.getTime()
                - connection.getConnectionMadeTime());
            return connection.asWebResourceResponse(umashwp.getMASHWebview());
        } catch (IllegalStateException e) {
            metricName = "NoJumpStart-FailedConnection";
            return null;
        } catch (ConnectionException e) {
            metricName = "ConnectionException";
            return null;
        } finally {
            metricLogger.logMetric(metricName);
        }
    }

    private static boolean isValidAcceptValue(String acceptValue) {
        String defaultAcceptValue = HttpURLConnectionBuilder.getDefaultAcceptValue();
        // TextUtils.isEmpty treats null as empty, so a missing Accept header passes before equals
        // or contains can be called on it.
        return TextUtils.isEmpty(acceptValue)
                || acceptValue.equals(defaultAcceptValue)
                || acceptValue.contains("*/*");
    }
}
