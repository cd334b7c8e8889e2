/*
 * Answers the customerHasPrimeBenefits bridge call by reading Prime info from PrimeInfoDao and
 * returning whether the customer has WFM benefits plus the membership type as a JSON object. Any
 * failure, including a null PrimeInfo, goes to the Cordova error callback with the exception
 * message.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.client.PrimeInfo;
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to publish current account Prime info.
 */
public class CustomerHasPrimeBenefits extends SmashAction{
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomerHasPrimeBenefits.class);

    // String constants
	public static final String KEY = "customerHasPrimeBenefits";
    public static final String PRIME_TYPE_NONE = "NONE";

    // Top-level response keys
    public static final String HAS_WFM_BENEFITS = "hasWfmBenefits";
    /**
     * ForceTemporaryPrime also uses these two response keys, so both actions return the same
     * shape.
     */
    public static final String PRIME_MEMBERSHIP_TYPE = "primeMembershipType";

    // private fields
    private PrimeInfoDao primeInfoDao;
	
	public CustomerHasPrimeBenefits(final PrimeInfoDao primeInfoDao, final CordovaInterface cordova,
			final MetricsFactory metricsFactory) {
		super();
        this.primeInfoDao = primeInfoDao;
        this.cordova = cordova;	
		this.metricsFactory = metricsFactory;
		this.smashMetric = "CustomerHasPrimeBenefits";
		
	}
	
	@Override
	public boolean execute(final JSONObject js, final CallbackContext cc) {
		final JSONObject response = new JSONObject();
		try {
            // If the DAO returns null, the next dereference throws and the catch reports it as an
            // error.
            PrimeInfo primeInfo = primeInfoDao.getPrimeInfo();

            // Build response
            response.put(HAS_WFM_BENEFITS, primeInfo.getHasWfmBenefits());
            response.put(PRIME_MEMBERSHIP_TYPE, primeInfo.getPrimeMembershipType());
            
            // Success
            cc.success(response);
            return true;
			
		} catch (Exception e) {
		    // Error
            cc.error(e.getMessage());
            LOGGER.error("failed to retrieve prime status", e);
			return false;
		}
	}
}
