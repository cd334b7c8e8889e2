/*
 * Tells the page whether someone is signed in by asking the application-wide authentication
 * manager, reached through the static wfmInstance instead of a dependency passed to the
 * constructor.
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
 * Smash action to tell whether a customer is signed in on this device.
 */
public class IsCustomerAuthenticated extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(IsCustomerAuthenticated.class);

    // String constants
    public static final String KEY = "isCustomerAuthenticated";

    public IsCustomerAuthenticated(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "IsCustomerAuthenticated";
    }

    /**
     * Replies {"isCustomerAuthenticated": true|false}.
     */
    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            final JSONObject response = new JSONObject();
            // The reply uses the action's own KEY as the field name, so the action name and the
            // response field are the same string.
            response.put(KEY, WFMApplication.wfmInstance.getAuthenticationManager().isAuthenticated());
            cc.success(response);
            return true;
        } catch (Exception e) {
            // A failure, for example a NullPointerException while wfmInstance is still null, is
            // logged by message only and passed on to the page.
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
