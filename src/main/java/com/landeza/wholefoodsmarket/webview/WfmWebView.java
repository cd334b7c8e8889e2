/*
 * Configures a WebView as soon as it is constructed, from code or from an XML layout. JavaScript
 * is on, content and file access are off, the HTTP cache is bypassed, and the app's user agent
 * string is applied.
 */
package com.landeza.wholefoodsmarket.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.landeza.wholefoodsmarket.util.AndroidUtils;

public class WfmWebView extends WebView {

    public WfmWebView(Context context) {
        super(context);
        this.initializeWebSettings();
    }

    public WfmWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initializeWebSettings();
    }

    /**
     * Both constructors call this, so an inflated view gets the same settings as one built in
     * code.
     */
    private void initializeWebSettings() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        // LOAD_NO_CACHE makes every load go to the network, so pages reflect the current session
        // and store.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString(AndroidUtils.getUserAgent(this.getContext()));
    }
}
