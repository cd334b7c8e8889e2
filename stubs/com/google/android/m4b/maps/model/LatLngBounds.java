package com.google.android.m4b.maps.model;

/**
 * Stand-in for Google Maps for Business (not served): the box between a south-west and a
 * north-east corner.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Google Maps throws if the south-west is north of the north-east; this stub does not
        // check.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * A box that also holds the given point.
     */
    public LatLngBounds including(LatLng point) {
        return new LatLngBounds(
                new LatLng(Math.min(southwest.latitude, point.latitude), Math.min(southwest.longitude, point.longitude)),
                new LatLng(Math.max(northeast.latitude, point.latitude), Math.max(northeast.longitude, point.longitude)));
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }
}
