package com.amazon.mobile.mash;

import android.content.Context;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Modifies webview calls so calls are intercepted and modified as necessary.
 */
public class MASHWebViewEngine extends SystemWebViewEngine {
    public MASHWebViewEngine(final SystemWebView webView) {
        super(webView);
    }

    public MASHWebViewEngine(final Context context, final CordovaPreferences preferences) {
        super(context, preferences);
    }

    public MASHWebViewEngine(
            final SystemWebView webView, final CordovaPreferences preferences) {
        super(webView, preferences);
    }

    public CordovaInterface getCordovaInterface() {
        return cordova;
    }

    @Override
    public void init(final CordovaWebView parentWebView, final CordovaInterface cordova,
            final Client client, final CordovaResourceApi resourceApi,
            final PluginManager pluginManager, final NativeToJsMessageQueue nativeToJsMessageQueue) {
        // A MASH view puts its own plugin manager in place of the one Cordova made.
        final PluginManager manager = parentWebView instanceof MASHCordovaWebViewImpl
                ? ((MASHCordovaWebViewImpl) parentWebView).installPluginManager(cordova, pluginManager)
                : pluginManager;
        super.init(parentWebView, cordova, client, resourceApi, manager, nativeToJsMessageQueue);
    }

    @Override
    public void loadUrl(final String url, final boolean clearNavigationStack) {
        // Loading goes through the MASH web view instead of the engine's own implementation.
        ((MASHWebView) webView).letSuperLoadUrl(url);
    }
}
