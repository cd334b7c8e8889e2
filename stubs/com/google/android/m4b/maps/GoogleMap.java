package com.google.android.m4b.maps;

import android.graphics.Point;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps for Business (not served). The map renderer is not rebuilt: this map
 * keeps its camera (target and zoom), its padding, its markers and its listeners, and draws
 * nothing. Its view ({@link SupportMapFragment}) tells it its size, which counts as loaded, and
 * its taps: a tap within {@link #TAP_RADIUS_PX} of a marker goes to the marker listener, any
 * other tap (or one the marker listener does not take) to the map click listener.
 */
public final class GoogleMap {

    static final int TAP_RADIUS_PX = 24;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    int width;
    int height;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;

    GoogleMap() {
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /**
     * Moves the camera at once (nothing is drawn, so there is nothing to animate). Fitting a box
     * needs the map's size: before the map has one it throws IllegalStateException, as the
     * library does.
     */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds != null) {
            int fitWidth = width - paddingLeft - paddingRight - 2 * update.padding;
            int fitHeight = height - paddingTop - paddingBottom - 2 * update.padding;
            if (fitWidth <= 0 || fitHeight <= 0) {
                throw new IllegalStateException("The map has no size yet: lay it out before fitting the camera to bounds");
            }
            LatLngBounds bounds = update.bounds;
            double spanLongitude = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
            double spanLatitude = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
            double pixelsPerDegree = Math.min(fitWidth / spanLongitude, fitHeight / spanLatitude);
            // Unlike Google Maps, the zoom is not held within the map's zoom range, and latitude
            // is not Mercator-stretched.
            zoom = (float) (Math.log(pixelsPerDegree / Projection.pixelsPerDegree(0)) / Math.log(2));
        } else if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        target = update.target;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Called once the map is loaded: at once if it already has its size.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (width > 0 && height > 0) {
            loaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * The map view has its size: the map is loaded.
     */
    void onSize(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        if (width > 0 && height > 0) {
            loaded();
        }
    }

    private void loaded() {
        OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    /**
     * A tap on the map view at (x, y) px.
     */
    void onTap(int x, int y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= TAP_RADIUS_PX) {
                if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
                    return;
                }
                // Google Maps would instead centre on the marker and show its info window without
                // reporting a map click; this stub passes the tap on to the map click listener.
                break;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }
}
