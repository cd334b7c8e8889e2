package com.google.android.m4b.maps.model;

/**
 * Stand-in for Google Maps for Business (not served): a marker the map keeps; its id is unique on
 * its map ("m0", "m1", ...).
 */
public final class Marker {

    private final String id;
    private final LatLng position;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }
}
