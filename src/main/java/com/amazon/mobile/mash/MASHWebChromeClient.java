/*
 * Adapts Cordova's system chrome client for MASH web views. It filters console output, answers
 * geolocation prompts from the app's own location permissions, and sends file inputs through a
 * Cordova-based delegate before falling back to the default chooser. The Cordova interface held in
 * mCordova is used by both the permission request and the file chooser, so each constructor must
 * supply one. Permission results arrive asynchronously through a one-off CordovaPlugin that then
 * answers the WebView's prompt callback.
 */
package com.amazon.mobile.mash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.amazon.mobile.mash.api.HTMLFileInputDelegate;
import com.amazon.mobile.mash.api.MASHCordovaInterface;
import com.amazon.mobile.mash.util.ContextPermissionChecker;
import com.amazon.mobile.mash.util.MASHDebug;
import com.amazon.mobile.mash.util.PermissionChecker;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Implementation of WebChromeClient.
 */
public class MASHWebChromeClient extends SystemWebChromeClient {

    private static final String TAG = "MASHWebChromeClient";

    private CordovaInterface mCordova;

    /**
     * Constructs a new MASHWebChromeClient for the given MASHWebViewEngine.
     */
    public MASHWebChromeClient(final MASHWebViewEngine engine) {
        super(engine);
        // This constructor takes the Cordova interface from the engine itself, while the other
        // constructor receives it directly.
        mCordova = engine.getCordovaInterface();
    }

    /**
     * Constructs a new MASHWebChromeClient.
     */
    public MASHWebChromeClient(final CordovaInterface cordova, final MASHWebView webview) {
        // The web view's engine must be a SystemWebViewEngine, or this cast throws
        // ClassCastException.
        super((SystemWebViewEngine) webview.getCordovaWebView().getEngine());
        mCordova = cordova;
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        // With debugging off, only error-level messages reach the base class. Anything else is
        // swallowed by returning true, which tells the WebView the message was handled.
        if (MASHDebug.isEnabled() || consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            return super.onConsoleMessage(consoleMessage);
        } else {
            return true;
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissions.Callback callback) {
        final Context context = parentEngine.getView().getContext();
        final PermissionChecker permissionChecker = new ContextPermissionChecker();
        // Only the location permissions that the app actually declares are checked and requested,
        // so the WebView never gets more than the app itself can hold.
        final String[] declaredPermissions = permissionChecker.findDeclaredPermissions(context, new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});

        if (permissionChecker.hasPermissions(context, declaredPermissions)) {
            // If the app has permissions to access location, then grant the permissions to the WebView.
            // This will allow the WebView to only have permissions that the app also has.
            callback.invoke(origin, true, false);
        } else {
            // Request the location permissions and answer the prompt once the result arrives.
            final CordovaPlugin permissionPlugin = new CordovaPlugin() {
                @Override
                public void onRequestPermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
                    // Request code 1 ties this result to the request made below. One granted entry
                    // is enough: for example, results [DENIED, GRANTED] grant the origin, while an
                    // empty results array denies it.
                    if (requestCode == 1) {
                        boolean hasPermissions = false;
                        for (final int result : grantResults) {
                            if (result == PackageManager.PERMISSION_GRANTED) {
                                hasPermissions = true;
                            }
                        }

                        if (hasPermissions) {
                            callback.invoke(origin, true, false);
                        } else {
                            callback.invoke(origin, false, false);
                        }
                    }
                }
            };
            ((MASHCordovaInterface) mCordova).requestPermissions(permissionPlugin, 1, declaredPermissions);
        }
    }

    /**
     * If the delegate's onShowFileChooser returns false, the base class chooser is shown instead.
     */
    @Override
    public boolean onShowFileChooser(final WebView webView,
                                     final ValueCallback<Uri[]> callback,
                                     final WebChromeClient.FileChooserParams fileChooserParams) {
        // First try and use the Cordova flow for a file upload. If the Cordova file upload isn't available, use the default
        // upload method.
        return (new HTMLFileInputDelegate(mCordova, callback, fileChooserParams)
                .onShowFileChooser() || super.onShowFileChooser(webView, callback, fileChooserParams));
    }
}
