/*
 * Answers the one static interception URL with the MASH JavaScript asset held by the requesting
 * MASH WebView. The body is wrapped as a no-cache JavaScript response, and returns null if the
 * asset cannot be read.
 */
package com.amazon.mobile.mash.handlers;

import android.webkit.WebResourceResponse;

import com.amazon.mobile.mash.util.MASHLog;

import java.io.IOException;

/**
 * Defines how certain interception URLS get return the appropriate result.
 */
public class StaticResourceURLHandler extends MASHWebResourceHandler {

    private static final String TAG = StaticResourceURLHandler.class.getSimpleName();

    @Override
    WebResourceResponse handlePackage(UrlMASHWebviewPackage umashwp) {
        MASHLog.v(TAG, "Handling " + umashwp.getUrl());
        try {
            String asset = umashwp
                    .getMASHWebview()
                    .getMASHAsset();
            // The asset text is sent as the response body unchanged.
            return LocalLoadHelper.creatWebResourceResponseFromCode(asset);
        } catch (IOException e) {
            // Returning null lets the chain try the next handler, if one exists.
            MASHLog.v(TAG, "Couldn't get the MASH JS asset.", e);
            return null;
        }
    }

    @Override
    boolean shouldHandlePackage(UrlMASHWebviewPackage umashwp) {
        return LocalLoadHelper.shouldInterceptStaticAssetUrl(umashwp.getUrl());
    }
}
