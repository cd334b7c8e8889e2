/*
 * Saves a key and a string value sent by the page into DataStore. It uses the same key argument
 * name as GetLocalPrefsValue, so a request to that action with the same key reads the value back.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.util.DataStore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to store a string preference, which GetLocalPrefsValue reads back.
 */
public class SetLocalPrefsValue extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SetLocalPrefsValue.class);

    // String constants
    public static final String KEY = "setLocalPrefsValue";
    /**
     * Because this constant is shared, renaming the argument in GetLocalPrefsValue renames it here
     * too, and the two actions stay in step.
     */
    public static final String PREFS_KEY = GetLocalPrefsValue.PREFS_KEY;
    /**
     * Name of the argument holding the value to store.
     */
    public static final String PREFS_VALUE = "prefsValue";

    public SetLocalPrefsValue(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "SetLocalPrefsValue";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            // A missing "prefsKey" or "prefsValue" throws and is reported as an error.
            DataStore.putString(js.getString(PREFS_KEY), js.getString(PREFS_VALUE));
            // Success carries no payload; the page learns only that putString returned without
            // throwing.
            cc.success();
            return true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
