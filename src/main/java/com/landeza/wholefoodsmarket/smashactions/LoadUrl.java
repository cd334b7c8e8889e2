/*
 * Takes a URL from the page's arguments and asks the hosting WFMSmashActivity to show it, failing
 * early when the argument is missing or the host is some other activity. The push runs later on
 * the UI thread, so the page's callback reports success, echoing the URL, as soon as the work is
 * queued and before the page is actually shown.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.smash.WFMSmashActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to open a page of the app in the hosting activity: a tab's route switches to that
 * tab, any other URL goes on top of the activity's web stack.
 */
public class LoadUrl extends WfmSmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoadUrl.class);

    // String constants
    public static final String KEY = "loadUrl";
    /**
     * Name of the argument holding the URL, relative to the app's web content.
     */
    public static final String URL = "url";

    public LoadUrl(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "LoadUrl";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        final String url;
        try {
            // getString throws when "url" is absent, so a call without it never reaches the
            // activity.
            url = js.getString(URL);
        } catch (JSONException e) {
            LOGGER.error(e.getMessage());
            return failWithMessage(cc, e.getMessage());
        }

        // instanceof is also false for a null activity, so a plugin with no activity fails here
        // instead of with a NullPointerException.
        if (!(cordova.getActivity() instanceof WFMSmashActivity)) {
            LOGGER.error("Not hosted by a WFMSmashActivity; cannot load {}", url);
            return failWithMessage(cc, "Not hosted by a WFMSmashActivity");
        }

        final WFMSmashActivity activity = (WFMSmashActivity) cordova.getActivity();
        // The stack holds fragments, so it changes on the UI thread only.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.pushUrlOntoStack(url);
            }
        });
        return succeedWithMessage(cc, url);
    }
}
