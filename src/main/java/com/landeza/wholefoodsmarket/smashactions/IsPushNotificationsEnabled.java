/*
 * Tells the page whether push notifications are available by asking the application's feature
 * manager on each call. It replies with the boolean under the action's own key.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.WFMApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to tell whether push notifications are available on this device.
 */
public class IsPushNotificationsEnabled extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(IsPushNotificationsEnabled.class);

    // String constants
    public static final String KEY = "isPushNotificationsEnabled";

    // Dependencies
    private final WFMApplication application;

    public IsPushNotificationsEnabled(final CordovaInterface cordova, final WFMApplication application,
            final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.application = application;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "IsPushNotificationEnabled";
    }

    /**
     * Replies {"isPushNotificationsEnabled": true|false}, as the feature manager decides.
     */
    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            final JSONObject response = new JSONObject();
            // The answer is computed fresh for each request; this action keeps no copy of it
            // between calls.
            response.put(KEY, application.getFeatureManager().isPushNotificationEnabled());
            cc.success(response);
            return true;
        } catch (Exception e) {
            // On failure only the message is logged and sent back, so the page gets no boolean at
            // all.
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
