/*
 * Tells the page whether direct shipping is on, taking the answer from the feature manager of the
 * application it was given. The boolean is sent in a JSON object under the action's own key.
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
 * Smash action to tell whether direct shipping is offered.
 */
public class IsDirectShipEnabled extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(IsDirectShipEnabled.class);

    // String constants
    public static final String KEY = "isDirectShipEnabled";

    // Dependencies
    private final WFMApplication application;

    public IsDirectShipEnabled(final CordovaInterface cordova, final WFMApplication application,
            final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.application = application;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "IsDirectShipEnabled";
    }

    /**
     * Replies {"isDirectShipEnabled": true|false}, as the feature manager decides.
     */
    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            final JSONObject response = new JSONObject();
            // The flag is read on every call, so a change in the feature manager shows up on the
            // next request without rebuilding this action.
            response.put(KEY, application.getFeatureManager().isDirectShipEnabled());
            cc.success(response);
            return true;
        } catch (Exception e) {
            // Any exception, including one thrown by the feature manager, becomes an error
            // callback that carries its message.
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
