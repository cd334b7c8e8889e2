/*
 * Holds a load error code and an online flag, both fixed at construction, and joins them into one
 * metric string; errors made while online carry no suffix.
 */
package com.amazon.mobile.mash.metrics;

/**
 * A web view load error as a metric value: the WebViewClient ERROR_* code, marked when the device
 * was offline, e.g. "onReceivedError:-2:Offline".
 */
public class WebViewError {
    private final int mErrorCode;
    private final boolean mOnline;

    public WebViewError(final int errorCode, final boolean isOnline) {
        mErrorCode = errorCode;
        mOnline = isOnline;
    }

    public String getMetricValue() {
        return "onReceivedError:" + mErrorCode + (mOnline ? "" : ":Offline");
    }
}
