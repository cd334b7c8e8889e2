/*
 * Returns the customer's first name from the SSO details held by the hosting activity, as a
 * customerFirstName field. It fails when the activity does not implement SsoRequesterActivity,
 * when it has no SSO details, or when the details yield no first name. The failWithMessage and
 * succeedWithMessage helpers from WfmSmashAction settle the callback and supply the value that
 * execute returns.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.authentication.SsoDetails;
import com.landeza.wholefoodsmarket.authentication.SsoRequesterActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCustomerNameForSso extends WfmSmashAction {
    public static final String KEY = "getCustomerNameForSso";
    private static final Logger LOG = LoggerFactory.getLogger(GetCustomerNameForSso.class);

    private static final String CUSTOMER_FIRST_NAME = "customerFirstName";

    public GetCustomerNameForSso(CordovaInterface cordova, MetricsFactory metricsFactory) {
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "GetCustomerNameForSso";
    }

    @Override
    public boolean execute(JSONObject js, CallbackContext cc) {
        if (!(cordova.getActivity() instanceof SsoRequesterActivity)) {
            LOG.error("Not an instance of SsoRequesterActivity; cannot provide SSO bundle");
            return failWithMessage(cc, "Not an instance of SsoRequesterActivity; cannot provide SSO bundle");
        }

        // May be null
        SsoDetails ssoDetails = ((SsoRequesterActivity) cordova.getActivity()).getSsoDetails();
        JSONObject result = new JSONObject();

        // This check runs before the try, so get() below is only called when a name is present;
        // evaluateCustomerFirstName is called again there rather than reusing this result.
        if (ssoDetails == null || !ssoDetails.evaluateCustomerFirstName().isPresent()) {
            LOG.error("SSO details or customer name not available");
            return failWithMessage(cc, "SSO details or customer name not available");
        }

        try {
            result.put(CUSTOMER_FIRST_NAME, ssoDetails.evaluateCustomerFirstName().get());
            return succeedWithMessage(cc, result);
        }
        catch (JSONException e) {
            LOG.error("Encountered a JSON failure when forming up response", e.getMessage());
            return failWithMessage(cc, e.getMessage());
        }
    }
}
