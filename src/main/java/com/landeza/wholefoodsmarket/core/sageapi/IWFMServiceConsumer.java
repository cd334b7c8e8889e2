package com.landeza.wholefoodsmarket.core.sageapi;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Abstract away the details of the volley response code. Consumer just needs to deal with a success ( as a String for
 * flexible serialization) or a failure ( as a VolleyError for inspect of error code and details )
 * 
 */
public interface IWFMServiceConsumer {

    /**
     * Receives the raw response body as text, so each consumer picks its own deserialization.
     */
    void onRequestSuccess(String response);

    /**
     * Receives the whole network response object, not only its body.
     */
    void onNetworkResponse(NetworkResponse response);

    /**
     * Receives the failure object, so the consumer can inspect its details.
     */
    void onRequestFailure(VolleyError error);
}
