/*
 * Extends the request package with the MASH WebView and an optional scheduler key for a prepared
 * connection. The overridden builder methods return this subclass, so one chained expression can
 * mix base and MASH-specific setters.
 */
package com.amazon.mobile.mash.handlers;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.amazon.mobile.mash.MASHWebView;
import com.amazon.mobile.mash.metrics.MetricSender;
import com.amazon.mobile.mash.scheduling.SchedulerKey;

/**
 * Models a web resource request made from a MASH web view.
 */
public final class UrlMASHWebviewPackage extends UrlWebviewPackage {
    private SchedulerKey mConnectionKey;
    private MASHWebView mMASHWebview;

    /**
     * Instances are created only through get().
     */
    private UrlMASHWebviewPackage() {
        super();
    }

    public static UrlMASHWebviewPackage get() {
        return new UrlMASHWebviewPackage();
    }

    /**
     * These overrides only narrow the return type; the values are still stored by the base class.
     */
    @Override
    public UrlMASHWebviewPackage withMetricSender(MetricSender metricSender) {
        super.withMetricSender(metricSender);
        return this;
    }

    @Override
    public UrlMASHWebviewPackage withUrl(String url) {
        super.withUrl(url);
        return this;
    }

    @Override
    public UrlMASHWebviewPackage withWebview(WebView webView) {
        super.withWebview(webView);
        return this;
    }

    @Override
    public UrlMASHWebviewPackage withWebResourceRequest(WebResourceRequest wrr) {
        super.withWebResourceRequest(wrr);
        return this;
    }

    /**
     * Also stored as the plain WebView, so getWebView and getMASHWebview return the same object.
     */
    public UrlMASHWebviewPackage withMASHWebview(MASHWebView mashWebView) {
        mMASHWebview = mashWebView;
        super.withWebview(mashWebView);
        return this;
    }

    public UrlMASHWebviewPackage withConnectionKey(SchedulerKey key) {
        // Null is rejected. A package without a key simply never has this called, and
        // hasConnectionKey reports that absence.
        if (key == null) {
            throw new IllegalArgumentException("key must not be null");
        }
        mConnectionKey = key;
        return this;
    }

    public MASHWebView getMASHWebview() {
        return mMASHWebview;
    }

    public SchedulerKey getConnectionKey() {
        return mConnectionKey;
    }

    public boolean hasConnectionKey() {
        return mConnectionKey != null;
    }
}
