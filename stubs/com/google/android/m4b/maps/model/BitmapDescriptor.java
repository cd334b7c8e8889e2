package com.google.android.m4b.maps.model;

/**
 * Stand-in for Google Maps for Business (not served): a marker image, kept as the drawable
 * resource it names (the map draws nothing).
 */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
