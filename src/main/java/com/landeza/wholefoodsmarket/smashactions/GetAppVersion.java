/*
 * Returns the app's version stage name as a plain string through the Cordova success callback,
 * looking it up via AndroidUtils with the application context.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to retrieve the native app's version stage name.
 */
public class GetAppVersion extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetAppVersion.class);

    // String constants
	public static final String KEY = "getAppVersion";
	
	public GetAppVersion(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
		super();
		this.cordova = cordova;
		this.metricsFactory = metricsFactory;
		this.smashMetric = "GetAppVersion";
		
	}
	
	@Override
	public boolean execute(final JSONObject js, final CallbackContext cc) {
		try {
            // The context comes from the static accessor on WFMApplication, not from the stored
            // cordova interface.
            String appVersionStageName = AndroidUtils.getAppVersionStageName(WFMApplication.getContext());
            cc.success(appVersionStageName);
            return true;
		} catch (Exception e) {
            LOGGER.error("failed to get app version", e);
			cc.error(e.getMessage());
			return false;
		}
	}
}
