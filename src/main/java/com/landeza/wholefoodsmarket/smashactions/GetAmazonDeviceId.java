/*
 * Returns the device id from DeviceIdUtil to the web layer as an AmazonCustomerDeviceId field, or
 * an error when no id is available.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.common.base.Optional;
import com.landeza.wholefoodsmarket.util.DeviceIdUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Smash action to return the Amazon device id
 */
public class GetAmazonDeviceId extends SmashAction {

	public static final String DEVICE_ID = "AmazonCustomerDeviceId"; 
	public static final String KEY = "getAmazonDeviceId";
	
	// Dependencies
	private final DeviceIdUtil deviceIdUtil;

	public GetAmazonDeviceId(final DeviceIdUtil deviceIdUtil, final CordovaInterface cordova, final MetricsFactory metricsFactory) {
	    this.deviceIdUtil = deviceIdUtil;
		this.cordova = cordova;
		this.metricsFactory = metricsFactory;
		this.smashMetric = "GetAmazonDeviceId";
	}

	@Override
	public boolean execute(final JSONObject js, final CallbackContext cc) {
		JSONObject message = new JSONObject();
		try {
		    Optional<String> deviceId = this.deviceIdUtil.getDeviceId();
		    // An absent Optional is reported as an error rather than as a success with an empty
		    // value.
		    if (deviceId.isPresent()) {
			    message.put(DEVICE_ID, deviceId.get());
			    cc.success(message);
	            return true;
		    }
		    
            cc.error("DeviceId is not available");
            return false;
		    
		} catch (JSONException e) {
			cc.error(e.getMessage());
		}
		// This line is reached only after the JSONException branch has sent its error.
		return false;
	}
}
