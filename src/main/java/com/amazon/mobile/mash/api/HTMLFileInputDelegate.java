/*
 * Turns a web page's file input into a Cordova activity-for-result call. onShowFileChooser builds
 * the chooser intent from the web view's FileChooserParams and starts it through Cordova, with a
 * throwaway plugin as the receiver of the result. That plugin passes the parsed result to the web
 * view's ValueCallback.
 */
package com.amazon.mobile.mash.api;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.amazon.mobile.mash.util.MASHLog;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * Answers an HTML file input through Cordova: the file chooser runs as an activity for result and
 * the chosen files go back to the page.
 */
public class HTMLFileInputDelegate {
    private static final String TAG = HTMLFileInputDelegate.class.getSimpleName();
    /**
     * The request code that goes with the chooser intent to startActivityForResult.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 5173;

    private final CordovaInterface mCordova;
    private final ValueCallback<Uri[]> mCallback;
    private final WebChromeClient.FileChooserParams mParams;

    public HTMLFileInputDelegate(final CordovaInterface cordova, final ValueCallback<Uri[]> callback,
            final WebChromeClient.FileChooserParams params) {
        mCordova = cordova;
        mCallback = callback;
        mParams = params;
    }

    /**
     * @return true if the chooser was started; false leaves the file input to the caller
     */
    public boolean onShowFileChooser() {
        final Intent intent = mParams.createIntent();
        try {
            // The anonymous plugin exists only to receive this one result, which Cordova routes to
            // it.
            mCordova.startActivityForResult(new CordovaPlugin() {
                @Override
                public void onActivityResult(final int requestCode, final int resultCode,
                        final Intent result) {
                    // parseResult turns the result into the chosen file URIs, or null when the
                    // chooser was cancelled; either way the page's input gets its answer.
                    mCallback.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, result));
                }
            }, intent, FILE_CHOOSER_REQUEST_CODE);
            return true;
        } catch (final ActivityNotFoundException e) {
            MASHLog.w(TAG, "No file chooser: " + e.getMessage());
            // Returning false tells the caller that the callback was not taken, so the caller must
            // still answer it.
            return false;
        }
    }
}
