package com.amazon.mobile.mash.urlrules;

import android.net.Uri;

import com.amazon.mobile.mash.MASHWebView;

/**
 * A URL that a MASH web view is about to load, handed to its {@link NavigationDelegate}.
 */
public class NavigationRequest {
    private final Uri mUri;
    private final NavigationType mNavigationType;
    private final long mNavigationStartTime;
    private final MASHWebView mWebView;

    public NavigationRequest(final Uri uri, final NavigationType navigationType,
            final long navigationStartTime, final MASHWebView webView) {
        mUri = uri;
        mNavigationType = navigationType;
        mNavigationStartTime = navigationStartTime;
        mWebView = webView;
    }

    public Uri getUri() {
        return mUri;
    }

    public NavigationType getNavigationType() {
        return mNavigationType;
    }

    /** @return when the navigation started (the user's click), in epoch milliseconds */
    public long getNavigationStartTime() {
        return mNavigationStartTime;
    }

    public MASHWebView getWebView() {
        return mWebView;
    }
}
