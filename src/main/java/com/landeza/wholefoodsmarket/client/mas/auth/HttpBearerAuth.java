/*
 * Adds an Authorization header built from the scheme name and the current token while a call is
 * being built; with no token, the request goes out without one.
 */
package com.landeza.wholefoodsmarket.client.mas.auth;

import com.landeza.wholefoodsmarket.client.mas.Pair;

import java.util.List;
import java.util.Map;

/**
 * Sends the bearer token set last in the Authorization header; nothing while none is set.
 */
public class HttpBearerAuth implements Authentication {

    private final String scheme;
    /**
     * Null until set; it may change between calls, and each request reads the value current at
     * build time.
     */
    private String bearerToken;

    /**
     * @param scheme the scheme name in the header, e.g. "Bearer"
     */
    public HttpBearerAuth(String scheme) {
        this.scheme = scheme;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    @Override
    public void applyToParams(List<Pair> queryParams, Map<String, String> headerParams,
                              Map<String, String> cookieParams) {
        if (bearerToken != null) {
            // Replaces any Authorization value already in the map; e.g. scheme Bearer and token
            // abc give "Bearer abc".
            headerParams.put("Authorization", scheme + " " + bearerToken);
        }
    }
}
