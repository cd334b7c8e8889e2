/*
 * Looks up the store the customer chose through the application-wide customer store manager and
 * replies with its business unit number. The number goes in a JSON object under SetSelectedStore's
 * STORE_BU name, so the reply uses the same key as that action.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.common.base.Optional;
import com.landeza.wholefoodsmarket.WFMApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to return the business unit of the customer's selected store.
 */
public class GetSelectedStore extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetSelectedStore.class);

    // String constants
    public static final String KEY = "getSelectedStoreBU";

    public GetSelectedStore(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "GetSelectedStore";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            final Optional<Integer> storeBu = WFMApplication.wfmInstance.getCustomerStoreManager().getCustomerStoreBu();
            // An absent store is sent as an error, not as an empty reply, so the page learns that
            // no store is set only through its failure callback.
            if (!storeBu.isPresent()) {
                cc.error("No store selected");
                return false;
            }

            final JSONObject response = new JSONObject();
            // Unboxed to a plain int: for business unit 10005 the page receives one field holding
            // the number 10005.
            response.put(SetSelectedStore.STORE_BU, storeBu.get().intValue());
            cc.success(response);
            return true;
        } catch (Exception e) {
            // Only the message is logged here, without the stack trace.
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
