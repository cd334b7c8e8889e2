/*
 * Opens the store selector over the activity hosting the calling web view and replies success to
 * the page. The reply means only that the selector was launched, not that a store was chosen. Any
 * exception from the launch becomes an error reply carrying its message.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.util.StoreSelectorHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to open the store selector over the hosting activity.
 */
public class ShowStoreSelector extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShowStoreSelector.class);

    // String constants
    public static final String KEY = "showStoreSelector";

    public ShowStoreSelector(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "ShowStoreSelector";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            // Success is sent only if the launch returns without throwing.
            StoreSelectorHelper.launchStoreSelector(cordova.getActivity());
            cc.success();
            return true;
        } catch (Exception e) {
            // The full exception goes to the log; the page gets only its message.
            LOGGER.error("failed to open the store selector", e);
            cc.error(e.getMessage());
            return false;
        }
    }
}
