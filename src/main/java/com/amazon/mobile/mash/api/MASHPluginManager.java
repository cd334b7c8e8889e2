/*
 * Filters each JavaScript-to-native plugin call before it reaches Cordova's PluginManager. exec
 * records an invocation metric and drops calls once the Cordova activity is gone. It answers
 * blocked services with a NOT_SUPPORTED error and forwards only the actions the MASHWebView
 * reports as enabled; any other action gets a PERMISSION_DENIED error. Metrics go through a
 * MetricSender created once in the constructor. Error callbacks are built against the web view's
 * CordovaWebView using the caller's callbackId.
 */
package com.amazon.mobile.mash.api;

import android.content.Context;
import android.util.Log;

import com.amazon.mobile.mash.MASHWebView;
import com.amazon.mobile.mash.error.MASHError;
import com.amazon.mobile.mash.metrics.MetricSender;
import com.amazon.mobile.mash.metrics.MetricSenderProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;

/**
 * MASH restricted {@link PluginManager}.
 *
 */
public class MASHPluginManager extends PluginManager {

    private static final String TAG = MASHPluginManager.class.getSimpleName();

    /**
     * These services are rejected whatever the web view permits; File is handled separately in
     * exec so that only its requestAllPaths action gets through.
     */
    private static final Set<String> BLOCKED_SERVICES = new HashSet<String>(Arrays.asList("App",
            "CoreAndroid", "FileTransfer"));

    private final MASHWebView mWebView;

    private final CordovaInterface mCordovaInterface;

    private final MetricSender mMetricSender;


    /**
     * @param webView the {@link MASHWebView} being managed.
     * @param cordovaInterface the {@link CordovaInterface} being managed.
     * @param webViewEngine the {@link CordovaWebView} engine.
     */
    public MASHPluginManager(final MASHWebView webView, final CordovaInterface cordovaInterface,
            final CordovaWebView webViewEngine) {
        // Starts with no plugin entries; the empty list is handed to the superclass.
        this(webView, cordovaInterface, webViewEngine, new ArrayList<PluginEntry>());
    }


    /**
     * @param webView the {@link MASHWebView} being managed.
     * @param cordovaInterface the {@link CordovaInterface} being managed.
     * @param webViewEngine the {@link CordovaWebView} engine.
     * @param pluginEntries each {@link PluginEntry}.
     */
    public MASHPluginManager(final MASHWebView webView, final CordovaInterface cordovaInterface,
            final CordovaWebView webViewEngine, final List<PluginEntry> pluginEntries) {
        super(webViewEngine, cordovaInterface, pluginEntries);

        this.mWebView = webView;
        this.mCordovaInterface = cordovaInterface;

        // The metric sender is obtained from the application context rather than from the web
        // view's own context.
        final Context context = webView.getContext().getApplicationContext();
        this.mMetricSender = new MetricSenderProvider().get(context);
    }

    private void logMetric(
        final ActionName actionName,
        final String metricName
    ) {
        // Each event carries the fixed service name, the string form of actionName as the method
        // name, and the outcome (invocation, error-stale or error-permission) as the value.
        mMetricSender.sendEvent(
            mMetricSender.obtainEvent()
                .setServiceName("MASH.JavascriptInvocation")
                .setMethodName(actionName.toString())
                .setMetricValue(metricName)
        );
    }

    @Override
    public void exec(
        final String service,
        final String action,
        final String callbackId,
        final String rawArgs
    ) {
        final ActionName actionName = new ActionName(service, action);
        // This is recorded for every call, before any check, so each later error metric has a
        // matching invocation; blocked calls record only this one.
        logMetric(actionName, "invocation");

        // check if the activity is already recycled.
        if (null == mCordovaInterface.getActivity()) {
            // Returns without calling back, so the JavaScript callback for callbackId never fires
            // in this case.
            Log.w(TAG, "Cannot execute MASH plugin without activity");
            logMetric(actionName, "error-stale");
            return;
        }

        // Example: File/readAsText is rejected with NOT_SUPPORTED and logged with "(action:
        // readAsText blocked)", while File/requestAllPaths falls through to the permission check
        // below.
        if (BLOCKED_SERVICES.contains(service) || ("File".equals(service)
                && !"requestAllPaths".equals(action))) {
            Log.w(TAG, "Service not supported in MASH: " + service
                    + ("File".equals(service) ? " (action: " + action + " blocked)" : ""));
            final CordovaWebView cordovaWebView = mWebView.getCordovaWebView();
            new CallbackContext(callbackId, cordovaWebView)
                    .error(MASHError.NOT_SUPPORTED.toJSONObject());

        } else if (mWebView.isPluginActionEnabled(actionName.getService(), actionName.getAction())) {
            // Only on this branch does the call reach Cordova's normal plugin dispatch.
            super.exec(actionName.getService(), actionName.getAction(), callbackId, rawArgs);

        } else {
            Log.e(TAG, "Permission denied for plugin invocation: " + actionName);
            logMetric(actionName, "error-permission");
            final CordovaWebView cordovaWebView = mWebView.getCordovaWebView();
            new CallbackContext(callbackId, cordovaWebView)
                    .error(MASHError.PERMISSION_DENIED.toJSONObject());
        }
    }
}
