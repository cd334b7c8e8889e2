/*
 * Gson shape of the answer; results is null, not empty, when the key is missing.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

import java.util.List;

/**
 * A reverse-geocoding answer: its status and the places found, best match first.
 */
public class ReverseGeocodingModel {

    private String status;
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
