package com.google.android.m4b.maps;

/**
 * Stand-in for Google Maps for Business (not served): the map's controls; the map draws none, so
 * this only keeps the choice.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
