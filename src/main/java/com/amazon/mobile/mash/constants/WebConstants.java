/*
 * Single place for the intent extra key that carries a web view's URL to its hosting activity; the
 * key is reached only through the getter.
 */
package com.amazon.mobile.mash.constants;

/**
 * Keys shared by the activities that host MASH web views.
 */
public final class WebConstants {
    private static final String WEB_VIEW_URL_KEY = "com.amazon.mobile.mash.webViewUrl";

    private WebConstants() {
    }

    /**
     * @return the intent extra key under which an activity receives the URL its web view loads
     */
    public static String getWebViewUrlKey() {
        return WEB_VIEW_URL_KEY;
    }
}
