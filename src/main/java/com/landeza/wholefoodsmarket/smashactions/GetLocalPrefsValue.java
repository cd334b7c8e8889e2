/*
 * Looks up a string in DataStore under the key given in the prefsKey argument and returns it
 * through the success callback.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.util.DataStore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLocalPrefsValue  extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetLocalPrefsValue.class);

    // String constants
	public static final String KEY = "getLocalPrefsValue";
	public static final String PREFS_KEY =  "prefsKey";
	
	public GetLocalPrefsValue(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
		super();
        this.cordova = cordova;
		this.metricsFactory = metricsFactory;
		this.smashMetric = "GetLocalPrefsValue";
		
	}
	
	@Override
	public boolean execute(final JSONObject js, final CallbackContext cc) {
		try {
            // A missing prefsKey throws JSONException here, and the catch turns it into an error
            // callback with the message.
            final String key = js.getString(PREFS_KEY);
            // No check is made on the stored value: whatever DataStore returns for the key,
            // including null, is passed to success.
            cc.success(DataStore.getString(key));
            return true;
		} catch (Exception e) {
            LOGGER.error(e.getMessage());
			cc.error(e.getMessage());
			return false;
		}
	}
}
