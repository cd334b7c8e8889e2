/*
 * Mutable package that carries one web resource request through a handler chain: the URL, the
 * WebView, the raw request and a metric sender. It is filled by chained with* calls after get(),
 * and the handlers then read it through the getters.
 */
package com.amazon.mobile.mash.handlers;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.amazon.mobile.mash.metrics.MetricSender;

/**
 * Base class for models of web resource loading requests.
 */
public class UrlWebviewPackage {
    private String mUrl;
    private MetricSender mMetricSender;
    private WebView mWebView;
    private WebResourceRequest mWebResourceRequest;

    /**
     * Protected so subclasses can extend it; callers use get().
     */
    protected UrlWebviewPackage() {
    }

    public static UrlWebviewPackage get() {
        return new UrlWebviewPackage();
    }

    public UrlWebviewPackage withWebview(WebView webView) {
        mWebView = webView;
        return this;
    }

    public UrlWebviewPackage withMetricSender(MetricSender metricSender) {
        mMetricSender = metricSender;
        return this;
    }

    public UrlWebviewPackage withUrl(String url) {
        mUrl = url;
        return this;
    }

    public UrlWebviewPackage withWebResourceRequest(WebResourceRequest wrr) {
        mWebResourceRequest = wrr;
        // Overwrites any URL set earlier, so the last call of withUrl or withWebResourceRequest
        // decides the URL. The request must be non-null because its URL is read here.
        mUrl = wrr.getUrl().toString();
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public WebResourceRequest getWebResourceRequest() {
        return mWebResourceRequest;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public MetricSender getMetricSender() {
        return mMetricSender;
    }
}
