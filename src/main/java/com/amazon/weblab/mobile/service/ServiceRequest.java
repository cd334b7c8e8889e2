/*
 * Holds the client attributes, session and customer shared by every service request, and writes
 * them into the URL query. It also supplies the accept header asking for JSON, and leaves the body
 * to each subclass through constructPayload.
 */
package com.amazon.weblab.mobile.service;

import android.net.Uri;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;

import java.util.HashMap;
import java.util.Map;

/**
 * A call to the weblab service. The client, application, session and customer go in the query;
 * subclasses add their path and their JSON body.
 */
abstract class ServiceRequest {
    private static final String ACCEPT_KEY = "accept";
    private static final String JSON_CONTENT_TYPE = "application/json";

    private final IMobileWeblabClientAttributes mClientAttributes;
    private final SessionInfo mSessionInfo;
    private final CustomerInfo mCustomerInfo;

    /**
     * The session must not be null because appendParamToUrl reads it unconditionally; the customer
     * may be null.
     */
    ServiceRequest(final IMobileWeblabClientAttributes clientAttributes,
                   final SessionInfo sessionInfo,
                   final CustomerInfo customerInfo) {
        mClientAttributes = clientAttributes;
        mSessionInfo = sessionInfo;
        mCustomerInfo = customerInfo;
    }

    /**
     * Parameters go in a fixed order: the standard ones first, then customerId only when a
     * directed ID is known, then the client's custom attributes last, for example
     * clientId=c&...&marketplaceId=m&customerId=d&k=v. Uri.Builder encodes each value. A custom
     * attribute whose key equals a standard one adds a second parameter of that name rather than
     * replacing the first.
     */
    void appendParamToUrl(final Uri.Builder uriBuilder) {
        uriBuilder.appendQueryParameter("clientId", mClientAttributes.getIdentifier())
                .appendQueryParameter("appName", mClientAttributes.getApplicationName())
                .appendQueryParameter("appVersion", mClientAttributes.getApplicationVersion())
                .appendQueryParameter("os", mClientAttributes.getOSName().name())
                .appendQueryParameter("osVersion", mClientAttributes.getOSVersion())
                .appendQueryParameter("domain", mClientAttributes.getDomain().name())
                .appendQueryParameter("sessionId", mSessionInfo.getSessionId())
                .appendQueryParameter("marketplaceId", mSessionInfo.getMarketplaceId());
        if (mCustomerInfo != null && mCustomerInfo.getDirectedId() != null) {
            uriBuilder.appendQueryParameter("customerId", mCustomerInfo.getDirectedId());
        }
        for (Map.Entry<String, String> attribute : mClientAttributes.getClientAttributes().entrySet()) {
            uriBuilder.appendQueryParameter(attribute.getKey(), attribute.getValue());
        }
    }

    /**
     * @return a new map of the request headers, which subclasses may extend
     */
    Map<String, String> getHttpHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(ACCEPT_KEY, JSON_CONTENT_TYPE);
        return headers;
    }

    /**
     * @return the request body, or null for none
     */
    abstract String constructPayload() throws MobileWeblabException;
}
