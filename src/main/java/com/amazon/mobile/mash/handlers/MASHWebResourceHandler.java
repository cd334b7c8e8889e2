/*
 * Gates MASH-specific request packages. The final handle method runs handlePackage only when
 * shouldHandlePackage accepts the package, and otherwise returns null so a handler chain tries the
 * next handler.
 */
package com.amazon.mobile.mash.handlers;

import android.webkit.WebResourceResponse;

/**
 * A contract for handling MASH web resource requests.
 */
public abstract class MASHWebResourceHandler
        implements Handler<WebResourceResponse, UrlMASHWebviewPackage> {

    @Override
    public final WebResourceResponse handle(UrlMASHWebviewPackage umashwp) {
        if (shouldHandlePackage(umashwp)) {
            return handlePackage(umashwp);
        }
        return null;
    }

    abstract boolean shouldHandlePackage(UrlMASHWebviewPackage umashwp);

    abstract WebResourceResponse handlePackage(UrlMASHWebviewPackage umashwp);
}
