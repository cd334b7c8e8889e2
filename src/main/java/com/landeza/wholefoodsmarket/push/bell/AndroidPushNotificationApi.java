/*
 * Wraps a generated push notifications client so that callers pass an access token with every
 * call. Each public method first checks its required strings and rejects null or empty ones with
 * ApiIllegalArgumentException before any request is made. It then puts the token on the shared
 * client's bearer authentication and makes one request: register or deregister the device token,
 * read the topic list, or change one topic.
 */
package com.landeza.wholefoodsmarket.push.bell;

import com.google.common.base.Strings;
import com.landeza.wholefoodsmarket.client.mas.ApiClient;
import com.landeza.wholefoodsmarket.client.mas.ApiException;
import com.landeza.wholefoodsmarket.client.mas.ApiIllegalArgumentException;
import com.landeza.wholefoodsmarket.client.mas.auth.HttpBearerAuth;
import com.landeza.wholefoodsmarket.client.mas.push.PushNotificationsApi;
import com.landeza.wholefoodsmarket.client.mas.push.RegistrationRequest;
import com.landeza.wholefoodsmarket.client.mas.push.Topic;
import com.landeza.wholefoodsmarket.client.mas.push.UpdateSubscriptionRequest;

import java.util.List;

/**
 * Sets up communication with Android Push Notification backend
 * This service registers and deregisters the device registration token
 * Retrieves and updates topic subscriptions
 */

public class AndroidPushNotificationApi  {

    /**
     * Name under which the API client keeps the bearer authentication object that setAccessToken
     * looks up.
     */
    public static final String PUSH_API_SCHEME_AUTH_NAME = "loginWithAmazon";
    private final PushNotificationsApi pushNotificationsApi;
    private final ApiClient pushApiClient;

    /**
     * Attaches the client to the API object, so every request from pushNotificationsApi goes
     * through pushApiClient and carries the token set on it.
     */
    public AndroidPushNotificationApi(final PushNotificationsApi api, final ApiClient apiClient) {
        pushNotificationsApi = api;
        pushApiClient = apiClient;
        pushNotificationsApi.setApiClient(pushApiClient);
    }

    /**
     * The token is written into the client's authentication object and stays there, so it also
     * covers later requests until the next call replaces it; each public method calls this before
     * its request.
     */
    private void setAccessToken(String accessToken) {
        // Enable bearer token authentication in headers for the request
        HttpBearerAuth auth = (HttpBearerAuth)pushApiClient.getAuthentication(PUSH_API_SCHEME_AUTH_NAME);
        auth.setBearerToken(accessToken);
    }

    public void registerDevice(String accessToken, String registrationToken) throws ApiException {
        if (Strings.isNullOrEmpty(accessToken) || Strings.isNullOrEmpty(registrationToken)) {
            throw new ApiIllegalArgumentException();
        }
        setAccessToken(accessToken);
        RegistrationRequest registrationRequest = new RegistrationRequest()
                .registrationToken(registrationToken);
        pushNotificationsApi.registerDevice(registrationRequest);
    }

    public void deregisterDevice(String accessToken) throws ApiException {
        if (Strings.isNullOrEmpty(accessToken)) {
            throw new ApiIllegalArgumentException();
        }
        setAccessToken(accessToken);
        pushNotificationsApi.deregisterDevice();
    }

    public List<Topic> getSubscription(String accessToken) throws ApiException {
        if (Strings.isNullOrEmpty(accessToken)) {
            throw new ApiIllegalArgumentException();
        }
        setAccessToken(accessToken);
        // Only the topic list is taken from the subscription response; the rest of the response is
        // dropped.
        return pushNotificationsApi.getSubscription().getTopics();
    }

    public void updateSubscription(String accessToken, String topicName, boolean isTopicSubscribed) throws ApiException {
        if (Strings.isNullOrEmpty(accessToken) ||Strings.isNullOrEmpty(topicName)) {
            throw new ApiIllegalArgumentException();
        }
        setAccessToken(accessToken);

        // isTopicSubscribed is sent as the wanted subscription state of that single topic.
        UpdateSubscriptionRequest subscriptionRequest = new UpdateSubscriptionRequest()
                .topic(topicName)
                .subscribe(isTopicSubscribed);
        pushNotificationsApi.updateSubscription(subscriptionRequest);
    }
}
