/*
 * Shows a native dialog holding the page's message, an optional title and an OK button, then
 * replies success to the page. Missing arguments are rejected before anything is built. The dialog
 * is built on the calling thread and shown later on the UI thread. Each outcome sets the two 0/1
 * error counters, "smashShowAlertBadArgs" and "smashShowAlertException".
 */
package com.landeza.wholefoodsmarket.smashactions;

import android.app.Activity;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.util.ProxyAlertDialogBuilder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to show a native alert with the page's texts and an OK button.
 */
public class ShowAlert extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShowAlert.class);

    // String constants
    public static final String KEY = "showAlert";
    // Args: the message is required, the title optional
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";

    public ShowAlert(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "ShowAlert";
    }

    @Override
    public boolean execute(final JSONObject args, final CallbackContext context) {
        // A null argument object or one without "message" is the only bad-args case; the title may
        // be absent.
        if (args == null || !args.has(MESSAGE)) {
            MetricsHelper.recordCounter(metricsFactory, "smashShowAlertBadArgs", "Error", 1.0);
            LOGGER.error("Bad args: failed to execute {}", "ShowAlert");
            context.error("Bad args");
            return false;
        }

        try {
            final Activity activity = cordova.getActivity();
            // With no "title", optString returns the given default null, so the dialog gets a null
            // title.
            final ProxyAlertDialogBuilder builder = new ProxyAlertDialogBuilder(activity)
                    .setTitle(args.optString(TITLE, null))
                    .setMessage(args.getString(MESSAGE))
                    .setPositiveButton(R.string.ok, null);
            // Dialogs are made on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs after execute has already replied, so the page hears success
                    // before the dialog appears.
                    builder.show();
                }
            });

            // On success both error counters are recorded as 0, so every call adds a sample to
            // each counter, not only the failures.
            MetricsHelper.recordCounter(metricsFactory, "smashShowAlertBadArgs", "Error", 0.0);
            MetricsHelper.recordCounter(metricsFactory, "smashShowAlertException", "Error", 0.0);
            context.success();
            return true;
        } catch (Exception ex) {
            MetricsHelper.recordCounter(metricsFactory, "smashShowAlertException", "Error", 1.0);
            LOGGER.error("{} unsuccessful: {}", "ShowAlert", ex);
            context.error("ShowAlert unsuccessful: " + ex.getMessage());
            return false;
        }
    }
}
