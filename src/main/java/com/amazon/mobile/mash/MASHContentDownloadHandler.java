/*
 * Turns a web view download into an ACTION_VIEW intent built from the URL and MIME type, so that
 * another app opens the content.
 */
package com.amazon.mobile.mash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.amazon.mobile.mash.util.MASHLog;

/**
 * Hands a download that a page starts to an app that can open it.
 */
final class MASHContentDownloadHandler implements DownloadListener {
    private static final String TAG = MASHContentDownloadHandler.class.getSimpleName();

    private final MASHWebView mWebView;

    MASHContentDownloadHandler(final MASHWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent,
            final String contentDisposition, final String mimetype, final long contentLength) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        // The web view's context need not be an activity, and starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mWebView.getContext().startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            MASHLog.e(TAG, "No app to open the download " + url);
        }
    }
}
