/*
 * Wraps the map fragment's own view in a TouchableWrapper and returns the wrapper as the
 * fragment's view. The wrapper's touch event is forwarded to the listener set through
 * setTouchListener, while its release event is only logged. The listener is read at the moment of
 * each touch, not when the view is made.
 */
package com.landeza.wholefoodsmarket.stores.customviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.m4b.maps.SupportMapFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Map fragment whose view is wrapped in a {@link TouchableWrapper}, so that a listener hears when
 * the user touches the map while the map still gets every touch.
 */
public class CustomMapFragment extends SupportMapFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomMapFragment.class);

    /**
     * Null until setTouchListener is called; touches before then reach no one.
     */
    private OnTouchListener mListener;

    /**
     * Told when a finger goes down on the map.
     */
    public interface OnTouchListener {
        void onTouch();
    }

    public static CustomMapFragment newInstance() {
        return new CustomMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper becomes the fragment's root, so getView() returns the wrapper rather than
        // the map's own view.
        TouchableWrapper touchView = new TouchableWrapper(getActivity());
        touchView.addView(mapView);
        touchView.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onRelease() {
                // Release is logged only and never forwarded to mListener.
                LOGGER.debug("Map released");
            }

            @Override
            public void onTouch() {
                // Read at each touch, so a listener set after onCreateView still hears touches.
                if (mListener != null) {
                    mListener.onTouch();
                }
            }
        });
        return touchView;
    }

    /**
     * The listener may be set before or after the view exists; the last one set is told.
     */
    public void setTouchListener(OnTouchListener listener) {
        // Passing null stops the forwarding without removing the wrapper.
        mListener = listener;
    }
}
