/*
 * Answers forceTemporaryPrime by building a PrimeInfo that grants WFM benefits with membership
 * type PRIME. It hands that info to CharlieClient as if it had been fetched, then returns the same
 * two fields that CustomerHasPrimeBenefits returns. The update header is stamped with the current
 * time from TimeInSecondsProvider.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.client.CharlieClient;
import com.landeza.wholefoodsmarket.client.PrimeInfo;
import com.landeza.wholefoodsmarket.time.TimeInSecondsProvider;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action that forces temporary Prime info and publishes it.
 */
public class ForceTemporaryPrime extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForceTemporaryPrime.class);

    // String constants
	public static final String KEY = "forceTemporaryPrime";

    // private fields
    private CharlieClient charlieClient;
    private TimeInSecondsProvider timeInSecondsProvider;
	
	public ForceTemporaryPrime(final MetricsFactory metricsFactory, final CharlieClient charlieClient,
	        TimeInSecondsProvider timeInSecondsProvider) {
		super();
		this.metricsFactory = metricsFactory;
		this.smashMetric = "ForceTemporaryPrime";
        this.charlieClient = charlieClient;
        this.timeInSecondsProvider = timeInSecondsProvider;
	}
	
	@Override
	public boolean execute(final JSONObject js, final CallbackContext cc) {
        final JSONObject response = new JSONObject();
		try {
            int nowSeconds = timeInSecondsProvider.currentTimeSeconds();
            // Last refresh and expiration are both set to now, with a zero update frequency. For
            // example, at nowSeconds = 1000 the header reads refreshed at 1000 and expiring at
            // 1000, so the forced info is already at its expiration when it is handed over.
            WebUpdateHeader wuh = new WebUpdateHeader.Builder()
                    .withLastRefreshEpochSecond(nowSeconds)
                    .withExpirationEpochSecond(nowSeconds)
                    .withUpdateFrequencySeconds(0L)
                    .build();
            PrimeInfo primeInfo = new PrimeInfo(true, "PRIME", wuh);

            // The forced info goes through the same handleFetchedPrimeInfo entry point as fetched
            // data; if that call throws, no success is sent and the catch reports the error.
            charlieClient.handleFetchedPrimeInfo(primeInfo);

            // Build response
            response.put(CustomerHasPrimeBenefits.HAS_WFM_BENEFITS, primeInfo.getHasWfmBenefits());
            response.put(CustomerHasPrimeBenefits.PRIME_MEMBERSHIP_TYPE, primeInfo.getPrimeMembershipType());
            
            // Success
            cc.success(response);
        	
            return true;
			
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
			return false;
		}
	}
}
