/*
 * Maps each push notification operation to a path and HTTP method and sends it synchronously
 * through one ApiClient. All four share call, which sets the JSON headers, names the bearer scheme
 * and returns the decoded body. Without an explicit client it uses the shared one from
 * Configuration, so a token set on that client applies here.
 */
package com.landeza.wholefoodsmarket.client.mas.push;

import com.landeza.wholefoodsmarket.client.mas.ApiClient;
import com.landeza.wholefoodsmarket.client.mas.ApiException;
import com.landeza.wholefoodsmarket.client.mas.Configuration;
import com.landeza.wholefoodsmarket.client.mas.Pair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The push notification API: the device's registration token and the customer's topic
 * subscriptions, as the customer of the bearer token set on the client.
 */
public class PushNotificationsApi {

    /**
     * Replaceable through setApiClient; later calls use the new client.
     */
    private ApiClient localVarApiClient;

    public PushNotificationsApi() {
        this(Configuration.getDefaultApiClient());
    }

    public PushNotificationsApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public void registerDevice(RegistrationRequest registrationRequest) throws ApiException {
        // Registration and deregistration share one path, told apart by POST and DELETE; neither
        // reads a response body.
        call("/push/registration", "POST", registrationRequest, null);
    }

    public void deregisterDevice() throws ApiException {
        call("/push/registration", "DELETE", null, null);
    }

    public SubscriptionResponse getSubscription() throws ApiException {
        // The only operation that asks for a body, decoded as SubscriptionResponse.
        return call("/push/subscription", "GET", null, SubscriptionResponse.class);
    }

    public void updateSubscription(UpdateSubscriptionRequest updateSubscriptionRequest) throws ApiException {
        call("/push/subscription", "PUT", updateSubscriptionRequest, null);
    }

    /**
     * Returns null when returnType is null or the body is empty; throws ApiException for HTTP
     * errors and when no connection is made.
     */
    private <T> T call(String path, String method, Object body, Type returnType) throws ApiException {
        final Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Accept", localVarApiClient.selectHeaderAccept(new String[] {"application/json"}));
        headerParams.put("Content-Type", localVarApiClient.selectHeaderContentType(new String[] {"application/json"}));
        // No query, cookie or form parameters; the null callback fits the blocking execute below.
        final okhttp3.Call call = localVarApiClient.buildCall(path, method, new ArrayList<Pair>(),
                new ArrayList<Pair>(), body, headerParams, new HashMap<String, String>(),
                new HashMap<String, Object>(), new String[] {"loginWithAmazon"}, null);
        return localVarApiClient.<T>execute(call, returnType).getData();
    }
}
