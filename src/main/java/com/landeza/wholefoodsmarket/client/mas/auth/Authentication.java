/*
 * Each scheme adds its credentials by changing the given list and maps in place;
 * ApiClient.buildCall calls it for each auth name a request lists.
 */
package com.landeza.wholefoodsmarket.client.mas.auth;

import com.landeza.wholefoodsmarket.client.mas.Pair;

import java.util.List;
import java.util.Map;

/**
 * An authentication scheme of the API, applied to each request that names it.
 */
public interface Authentication {

    void applyToParams(List<Pair> queryParams, Map<String, String> headerParams, Map<String, String> cookieParams);
}
