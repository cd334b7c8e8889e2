/*
 * Gates plain URL packages. The final handle method calls handlePackage only after
 * shouldHandlePackage accepts the package, and otherwise returns null for the chain to move on.
 */
package com.amazon.mobile.mash.handlers;

import android.webkit.WebResourceResponse;

/**
 * A handler class to handle different urls.
 */
public abstract class WebResourceHandler implements Handler<WebResourceResponse, UrlWebviewPackage> {

    /**
     * Final, so subclasses cannot skip the should-handle gate.
     */
    @Override
    public final WebResourceResponse handle(UrlWebviewPackage uwp) {
        if (shouldHandlePackage(uwp)) {
            return handlePackage(uwp);
        }

        return null;
    }

    abstract WebResourceResponse handlePackage(UrlWebviewPackage uwp);
    abstract boolean shouldHandlePackage(UrlWebviewPackage uwp);
}
