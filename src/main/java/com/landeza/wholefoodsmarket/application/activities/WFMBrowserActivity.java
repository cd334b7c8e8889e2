/*
 * Shows one web page in a WebView under a title; the title goes both to the on-screen label and to
 * the window title.
 */
package com.landeza.wholefoodsmarket.application.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landeza.wholefoodsmarket.R;

/**
 * The in-app browser: shows the page of the extra {@code WEB_PAGE} under the title of the extra
 * {@code TITLE}; links open in the same view, and back goes back in the page's history first.
 */
public class WFMBrowserActivity extends AppCompatActivity {

    public static final String EXTRA_WEB_PAGE = "WEB_PAGE";
    public static final String EXTRA_TITLE = "TITLE";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_layout);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.browserTitleTV)).setText(title);
        setTitle(title);
        mWebView = (WebView) findViewById(R.id.browserWebView);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        String page = getIntent().getStringExtra(EXTRA_WEB_PAGE);
        // Without a page extra nothing is loaded and the view stays blank.
        if (page != null) {
            mWebView.loadUrl(page);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only when the WebView has no earlier page does it
        // leave the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
