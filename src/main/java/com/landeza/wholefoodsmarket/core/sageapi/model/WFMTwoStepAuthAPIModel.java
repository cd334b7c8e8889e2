/*
 * Gson shape of the token answer plus one local field; createdTimeInMillis stays 0 after parsing
 * unless the JSON carries it, so the receiver must set it.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

/**
 * The token response of the two-step sign-in: the access token, its refresh token, and the time
 * this device received them (set on arrival, so an expiry can be measured from it).
 */
public class WFMTwoStepAuthAPIModel {

    private String token;
    private String refresh_token;
    private long createdTimeInMillis;

    public String getToken() {
        return token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setCreatedTimeInMillis(long createdTimeInMillis) {
        this.createdTimeInMillis = createdTimeInMillis;
    }
}
