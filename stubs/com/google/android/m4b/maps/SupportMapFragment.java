package com.google.android.m4b.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps for Business (not served): the fragment that holds a map. Its view is
 * an empty frame (nothing is drawn) that tells the map its size and its taps. The map exists from
 * the fragment's view on; before that {@link #getMap()} gives null.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        return new MapView(inflater.getContext(), map);
    }

    /**
     * The empty view of the map.
     */
    private static final class MapView extends FrameLayout {

        private final GoogleMap map;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            map.onSize(width, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a finger lift counts: drags, pinches and flings do not move the camera as
            // Google Maps gestures would.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                map.onTap((int) event.getX(), (int) event.getY());
            }
            return true;
        }
    }
}
