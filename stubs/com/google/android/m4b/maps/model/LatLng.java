package com.google.android.m4b.maps.model;

import java.io.Serializable;

/**
 * Stand-in for Google Maps for Business (not served): a point in degrees.
 */
public final class LatLng implements Serializable {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        // Unlike Google Maps, longitude is not wrapped into -180..180.
        this.longitude = longitude;
    }
}
