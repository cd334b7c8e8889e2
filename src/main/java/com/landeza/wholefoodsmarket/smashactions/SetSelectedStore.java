/*
 * Saves the store the page chose, given as the business unit number in the "storeBU" argument,
 * through CustomerStoreManager, and replies once to the page's callback. The previous number is
 * read before the new one is saved, so that only a real change adds one to the "ChangeStore"
 * counter. Any exception, including a bad argument, becomes an error reply and a false result.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.common.base.Optional;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to save the store (business unit) the customer selected.
 */
public class SetSelectedStore extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SetSelectedStore.class);

    // String constants
    public static final String KEY = "setSelectedStoreBU";
    /**
     * Name of the argument, and of the reply field of GetSelectedStore, holding the store's
     * business unit number.
     */
    public static final String STORE_BU = "storeBU";

    // Dependencies
    private final CustomerStoreManager customerStoreManager;

    public SetSelectedStore(final MetricsFactory metricsFactory, final CordovaInterface cordova,
            final CustomerStoreManager customerStoreManager) {
        super();
        this.metricsFactory = metricsFactory;
        this.cordova = cordova;
        this.customerStoreManager = customerStoreManager;
        this.smashMetric = "SetSelectedStore";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            // A missing or non-numeric "storeBU" throws and is reported as an error.
            final int storeBu = js.getInt(STORE_BU);
            // Must be read before setCustomerStoreBu, which overwrites it; read afterwards it
            // would always equal storeBu and the counter would never count a change.
            final Optional<Integer> previousStoreBu = customerStoreManager.getCustomerStoreBu();

            customerStoreManager.setCustomerStoreBu(storeBu);

            // Both sides are compared as int values: previous 12 and new 12 records nothing, while
            // a previous value that is absent or 7 and a new value of 12 records 1.
            if (!previousStoreBu.isPresent() || previousStoreBu.get() != storeBu) {
                MetricsHelper.recordCounter(metricsFactory, "ChangeStore", "Count", 1.0);
            }
            cc.success();
            return true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
