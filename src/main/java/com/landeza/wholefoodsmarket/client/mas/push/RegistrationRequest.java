/*
 * Gson request body that sends the device's push registration token. The caller fills it through
 * the chained setter and hands it to whatever serialises requests to JSON.
 */
package com.landeza.wholefoodsmarket.client.mas.push;

import com.google.gson.annotations.SerializedName;

/**
 * Registers the device's push registration token for the customer.
 */
public class RegistrationRequest {
    @SerializedName("registrationToken")
    private String registrationToken;

    /**
     * Stores the token and returns this same object, so the setter can be chained where the
     * request is built; a null token is kept as null.
     */
    public RegistrationRequest registrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
        return this;
    }
}
