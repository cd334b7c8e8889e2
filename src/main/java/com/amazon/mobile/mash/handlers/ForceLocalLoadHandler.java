/*
 * Answers a web resource request with the shared default bootstrap script response. It does so
 * only when debug mode is enabled and LocalLoadHelper asks for forced local loading; otherwise it
 * returns null so the chain moves on.
 */
package com.amazon.mobile.mash.handlers;

import android.webkit.WebResourceResponse;

import com.amazon.mobile.mash.util.MASHDebug;
import com.amazon.mobile.mash.util.MASHLog;

/**
 * A debug only handler to intercept web resource requests and answer them with the default
 * local MASH asset.
 */
public class ForceLocalLoadHandler extends WebResourceHandler {

    private static final String TAG = ForceLocalLoadHandler.class.getSimpleName();

    @Override
    WebResourceResponse handlePackage(UrlWebviewPackage uwp) {
        MASHLog.v(TAG, "MASH is forcing local loading for: " + uwp.getUrl());
        // The URL is only logged. Every forced request gets the same script with no-cache headers.
        return LocalLoadHelper.getDefaulAssetResource();
    }

    @Override
    boolean shouldHandlePackage(UrlWebviewPackage uwp) {
        if (MASHDebug.isEnabled()) {
            return LocalLoadHelper.shouldForceLocalLoading(uwp.getUrl());
        }
        return false;
    }
}
