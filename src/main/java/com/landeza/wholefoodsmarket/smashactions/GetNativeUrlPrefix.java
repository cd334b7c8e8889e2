/*
 * Answers getNativeUrlPrefix with a fixed path prefix string, ignoring the request arguments.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to retrieve the native URL prefix.
 */
public class GetNativeUrlPrefix extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetNativeUrlPrefix.class);

    // String constants
	public static final String KEY = "getNativeUrlPrefix";
	
	public GetNativeUrlPrefix(final MetricsFactory metricsFactory) {
		super();
		this.metricsFactory = metricsFactory;
		this.smashMetric = "GetNativeUrlPrefix";
		
	}
	
	@Override
	public boolean execute(final JSONObject js, final CallbackContext cc) {
		try {
            // The prefix is a constant, so the catch only covers a failure inside the success
            // callback itself.
            cc.success("/wholefoodsapp/app/v1/content/");
            return true;
		} catch (Exception e) {
            LOGGER.error(e.getMessage());
			cc.error(e.getMessage());
			return false;
		}
	}
}
