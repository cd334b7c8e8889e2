/*
 * Answers the forcePreparePrimeCode bridge call by logging the request and invoking the Cordova
 * success callback with no payload. The catch reports any exception from logging or from the
 * callback through the error callback, with its message.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.client.CharlieClient;
import com.landeza.wholefoodsmarket.time.TimeInSecondsProvider;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForcePreparePrimeCode extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForcePreparePrimeCode.class);

    // String constants
	public static final String KEY = "forcePreparePrimeCode";

    // Constants
    public static final int PRE_PRIME_REGISTER_EXPIRATION_PAD_SECONDS = 5 * 86400;

    // private fields
    private CharlieClient charlieClient;
    private TimeInSecondsProvider timeInSecondsProvider;
	
	public ForcePreparePrimeCode(final MetricsFactory metricsFactory, final CharlieClient charlieClient,
	        TimeInSecondsProvider timeInSecondsProvider) {
		super();
		this.metricsFactory = metricsFactory;
		this.smashMetric = "ForcePreparePrimeCode";
        this.charlieClient = charlieClient;
        this.timeInSecondsProvider = timeInSecondsProvider;
	}
	
	@Override
	public boolean execute(final JSONObject js, final CallbackContext cc) {
		try {
			LOGGER.info("preparing to show prime code");

			// Success
			cc.success();
			
			return true;
			
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
			return false;
		}
	}
}
