/*
 * Replaces requests for a stale MASH asset variant with the default bootstrap script, and reports
 * each replacement. Matching is done by LocalLoadHelper.shouldFixStaleVariant. The metric is sent
 * during the check itself, so one event goes out for every matching request before the replacement
 * response is built.
 */
package com.amazon.mobile.mash.handlers;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.amazon.mobile.mash.metrics.MetricSender;
import com.amazon.mobile.mash.util.MASHDebug;
import com.amazon.mobile.mash.util.MASHLog;

/**
 * Fixes stale variant of MASH.
 */
public class StaleVariantHandler extends WebResourceHandler {

    private static final String TAG = StaleVariantHandler.class.getSimpleName();

    private static final String STALE_METRIC_DEBUG = "staleVariantDebug";
    private static final String STALE_METRIC = "staleVariant";

    @Override
    WebResourceResponse handlePackage(UrlWebviewPackage uwp) {
        MASHLog.v(TAG, "MASH is fixing stale variant for: " + uwp.getUrl());
        // Stale requests get the same default script as forced local loads.
        return LocalLoadHelper.getDefaulAssetResource();
    }

    @Override
    boolean shouldHandlePackage(UrlWebviewPackage uwp) {
        // The metric is sent as a side effect of the check, so the package's MetricSender must be
        // set for any URL that matches.
        if (LocalLoadHelper.shouldFixStaleVariant(uwp.getUrl())) {
            logMetric(uwp);
            return true;
        }
        return false;
    }

    private void logMetric(UrlWebviewPackage uwp) {
        // Debug sessions use a separate metric value, so they can be told apart from normal
        // stale-variant hits.
        String metricValue = MASHDebug.isEnabled() ? STALE_METRIC_DEBUG : STALE_METRIC;
        MetricSender sender = uwp.getMetricSender();
        sender.sendEvent(sender.obtainEvent(Uri.parse(uwp.getUrl()))
                .setServiceName("MASH.WebView")
                .setMetricValue(metricValue));
    }
}
