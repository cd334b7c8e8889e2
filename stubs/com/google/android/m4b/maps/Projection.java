package com.google.android.m4b.maps;

import android.graphics.Point;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Stand-in for Google Maps for Business (not served): converts between points on the map view and
 * positions, for the camera the map has when it is made. The world is 256 px wide at zoom 0 and
 * twice as wide at each level; latitude and longitude are spread evenly (no Mercator stretch); the
 * camera target sits at the centre of the view less its padding.
 */
public final class Projection {

    private final double centreX;
    private final double centreY;
    private final LatLng target;
    private final double pixelsPerDegree;

    Projection(GoogleMap map) {
        centreX = map.paddingLeft + (map.width - map.paddingLeft - map.paddingRight) / 2.0;
        centreY = map.paddingTop + (map.height - map.paddingTop - map.paddingBottom) / 2.0;
        target = map.target;
        pixelsPerDegree = pixelsPerDegree(map.zoom);
    }

    static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centreX + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centreY - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centreY) / pixelsPerDegree,
                target.longitude + (point.x - centreX) / pixelsPerDegree);
    }
}
