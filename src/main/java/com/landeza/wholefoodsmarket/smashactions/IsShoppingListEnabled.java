/*
 * Answers the page's check for the shopping list with a constant true. No manager or setting is
 * consulted, so the reply is the same on every call.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to tell whether the shopping list is available. The List tab is part of every
 * build, so it always is.
 */
public class IsShoppingListEnabled extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(IsShoppingListEnabled.class);

    // String constants
    public static final String KEY = "isShoppingListEnabled";

    public IsShoppingListEnabled(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "IsShoppingListEnabled";
    }

    /**
     * Replies {"isShoppingListEnabled": true}.
     */
    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            final JSONObject response = new JSONObject();
            // Because the value is fixed, the catch below can fire only if building or sending the
            // reply throws.
            response.put(KEY, true);
            cc.success(response);
            return true;
        } catch (Exception e) {
            // Such an error is logged by message only, like the other smash actions.
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
