/*
 * Holds a store's coordinates as nullable Doubles, set one at a time; @Expose marks both fields
 * for a Gson that writes only exposed fields.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A store's position as the store API gives it: latitude and longitude in degrees.
 */
public class Pos implements Serializable {

    private static final long serialVersionUID = 2310640779687082790L;

    @Expose
    private Double lat;
    @Expose
    private Double lng;

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
