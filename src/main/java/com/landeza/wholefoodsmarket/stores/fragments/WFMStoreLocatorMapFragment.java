/*
 * Shows stores as markers on a Google map and lets the user search for more by address. Store data
 * arrives as Bundles through updateMap or updateLocations(Bundle); when a store list is present,
 * these clear and rebuild the marker list, the marker-id lookup and the store list. After
 * recreation, onCreateView replays the saved list through updateLocations(String, WFMStore).
 * Searches and location requests go to WFMStoreDataManager and to the hosting activity, which must
 * implement WFMStoreFragmentListener. Tablets apply the fragment arguments in onActivityCreated
 * and phones in onStart; on tablets a passed STORE opens its info window once the map has loaded.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;
import com.landeza.wholefoodsmarket.stores.customviews.CustomMapFragment;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map tab of the store locator. Keeps one inflated view across view recreation, draws store
 * markers plus an optional reference-location marker, and shows a child info-window fragment for a
 * tapped store marker. Store markers are looked up in mStoreHashMap by marker.getId(); the
 * reference-location marker is never put in that map, so tapping it falls through to the map's
 * default handling.
 */
public class WFMStoreLocatorMapFragment extends WFMBaseFragment {

    private static final String TAG = WFMStoreLocatorMapFragment.class.getName();
    /**
     * Holds every marker drawn in the last rebuild, the reference-location marker included, so
     * loaded callbacks and updateSelectedStore can scan for the marker whose store matches by
     * coordinates.
     */
    ArrayList<Marker> mMarkerList = new ArrayList<>();
    /**
     * Maps Marker.getId() to its store; it is null until the first updateLocations call, which is
     * why the marker click listener checks it for null.
     */
    HashMap<String, WFMStore> mStoreHashMap;
    private CustomMapFragment mSupportMapFragment;
    private GoogleMap mGoogleMap;
    /**
     * Reused for each reference location that is parsed, rather than allocating a new Location
     * each time.
     */
    private Location mCurrentLocation;
    /**
     * A "lat,lng" text pair that is saved and restored with the store list and handed to
     * updateLocations(String, WFMStore) on restore.
     */
    private String mReferenceLatLng = "";
    private ArrayList<WFMStore> mStoreList;
    /**
     * Non-null only when the inflated layout has map_info_window_container; showCustomInfoWindow
     * does nothing to the info window without it.
     */
    ViewGroup mMapInfoLayout;
    private View mMapView;
    private WFMMapWindowFragment mMapWindowFragment;
    /**
     * Null when the layout has no searchLayout, in which case the search box, search button and
     * clear button are never wired.
     */
    private ViewGroup mSearchLayout;
    private WFMStoreFragment.WFMStoreFragmentListener mCallback;
    EditText mSearch_et;
    ImageView mEditBoxClearButton;
    private WFMApptentiveEventManager mWFMApptentiveEventManager;


    /**
     * Falls back to retrying on map load when animateCamera throws IllegalStateException, as the
     * Maps API does for a bounds update before the map has been laid out. Setting a loaded
     * callback replaces any loaded callback registered earlier.
     */
    private void moveCamera(final CameraUpdate cameraUpdate) {
        try {
            animateCamera(cameraUpdate);

        } catch (IllegalStateException e) {
            if (mGoogleMap != null) {
                // The map is not laid out yet, so retry once it has loaded
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        animateCamera(cameraUpdate);
                    }
                });
            }
        }
    }

    void animateCamera(CameraUpdate cameraUpdate) {
        // Accepts a null update so callers that found nothing to frame can pass their result
        // straight through.
        if (mGoogleMap != null && cameraUpdate != null) {
            mGoogleMap.animateCamera(cameraUpdate);
        }
    }

    void hideCustomInfoWindow() {
        // Only acts when an info-window fragment is attached under its class-name tag.
        if (null != getChildFragmentManager().findFragmentByTag(WFMMapWindowFragment.class.getName())) {
            // Removal is skipped only when the fragment is at once removing, detached and hidden.
            if (!(isRemoving() && isDetached() && isHidden())) {
                mMapWindowFragment = (WFMMapWindowFragment) getChildFragmentManager().findFragmentByTag(WFMMapWindowFragment.class.getName());
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(mMapWindowFragment);
                // Allowing state loss lets this run from updateLocations even after the host state
                // has been saved, without throwing.
                fragmentTransaction.commitAllowingStateLoss();
                // Clearing the reference makes the next showCustomInfoWindow create and add a
                // fresh window fragment.
                mMapWindowFragment = null;
            }
        }
    }

    void locationIconClicked() {
        WFMStoreUtils.closeSoftKeyboard(getActivity());
        // mCallback is set in onActivityCreated, so this must not run before that.
        mCallback.onLocationIconClick();
    }

    void search(String address) {
        WFMStoreUtils.closeSoftKeyboard(getActivity());
        // The search result is not handled here; this only starts the request with the typed
        // address and the activity's current location.
        WFMStoreDataManager dataManager = new WFMStoreDataManager(getActivity().getApplicationContext());
        // The cast cannot fail once onActivityCreated has returned, because it already checks that
        // the activity implements the listener.
        dataManager.getStoreList(address, ((WFMStoreFragment.WFMStoreFragmentListener) getActivity()).getCurrentLocation());
        mWFMApptentiveEventManager.setApptentiveSection("FindAStore");
    }

    private void setCustomInfoWindow() {
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true for a store marker consumes the click so the map's own centering
                // and default info window do not run; the reference marker and any unknown marker
                // return false.
                if (mStoreHashMap != null && mStoreHashMap.containsKey(marker.getId())) {
                    showCustomInfoWindow(marker);
                    return true;
                }
                return false;
            }
        });
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Any tap on bare map closes an open store window.
                hideCustomInfoWindow();
            }
        });
    }

    /**
     * Precondition: mGoogleMap is non-null and the marker's id is in mStoreHashMap.
     */
    void showCustomInfoWindow(Marker marker) {
        Projection proj = mGoogleMap.getProjection();
        Point mapPoint = proj.toScreenLocation(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
        // Centers the camera on the screen point 60 px left of and 20 px above the marker, so the
        // marker lands 60 px right of and 20 px below the map center. For a marker at screen (500,
        // 400), the new center is the map location at (440, 380).
        CameraUpdate animation = CameraUpdateFactory.newLatLng(proj.fromScreenLocation(new Point(mapPoint.x - 60, mapPoint.y - 20)));
        mGoogleMap.animateCamera(animation);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mMapInfoLayout != null) {
            // A window already open is reused and given the new store through setUIArguments
            // instead of adding a second fragment under the same tag.
            if (mMapWindowFragment == null) {
                mMapWindowFragment = new WFMMapWindowFragment();
                Bundle bdl = new Bundle();
                // Passes the store under "STORE", looked up by the marker's id.
                bdl.putSerializable("STORE", mStoreHashMap.get(marker.getId()));
                mMapWindowFragment.setArguments(bdl);
                fragmentTransaction.add(R.id.map_info_window_container, mMapWindowFragment, WFMMapWindowFragment.class.getName()).commit();
                fragmentTransaction.show(mMapWindowFragment);
            } else {
                Bundle bdl = new Bundle();
                bdl.putSerializable("STORE", mStoreHashMap.get(marker.getId()));
                mMapWindowFragment.setUIArguments(bdl);
                fragmentTransaction.show(mMapWindowFragment);
            }
        }
    }

    public void hideAndShowClearBtn() {
        // Only installs the clear action; the button is made visible by the search box's text
        // watcher in onCreateView.
        mEditBoxClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSearch_et.setText("");
                mEditBoxClearButton.setVisibility(View.GONE);

            }
        });
    }

    public void initializeMap() {
        if (mSupportMapFragment != null) {

            // Any touch on the map fragment closes an open store window, in addition to the
            // map-click listener set in setCustomInfoWindow.
            mSupportMapFragment.setTouchListener(new CustomMapFragment.OnTouchListener() {

                @Override
                public void onTouch() {
                    hideCustomInfoWindow();
                }
            });
            // The map may not be ready yet; then mGoogleMap stays null and later updates call this
            // method again.
            mGoogleMap = mSupportMapFragment.getMap();

            if (mGoogleMap != null) {
                // Sets the custom info window for the map
                setCustomInfoWindow();
                float defaultHeaderHeight = getResources().getDimension(R.dimen.header_height);
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                // Top padding keeps markers clear of the overlaid header: 1.4 header heights on
                // tablets, 2.7 on phones. With a 100 px header that gives 140 px or 270 px.
                int mapLayoutTopMargin = isTablet ? (int) (defaultHeaderHeight * 1.4f) : (int) (defaultHeaderHeight * 2.7f);
                // Padding shifts the map's visible center and the area that bounds updates fit
                // into.
                mGoogleMap.setPadding(12, mapLayoutTopMargin, 12, 8);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Fails fast with a readable message when the host activity does not implement the
            // listener.
            mCallback = (WFMStoreFragment.WFMStoreFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement WFMStoreFragmentListener");
        }


        // Tablets apply arguments here once; phones do it in onStart instead, so each device type
        // applies them in only one of the two.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (getArguments() != null) {
                // setSearchText writes to mSearch_et, which exists only when the layout has the
                // search area.
                if (mSearchLayout != null) {
                    setSearchText(getArguments());
                }
                updateMap(getArguments());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view inflated on the first call is kept and reused; a view can have only one parent,
        // so it is taken off its old container before being returned again.
        if (mMapView != null) {
            ViewGroup parent = (ViewGroup) mMapView.getParent();
            if (parent != null) {
                parent.removeView(mMapView);
            }
        } else {
            mMapView = inflater.inflate(R.layout.fragment_wfmstore_locator_map, container, false);
            // Tablet and phone layouts differ, so the header, info-window container and search
            // area may each be missing.
            ViewGroup headerView = (ViewGroup) mMapView.findViewById(R.id.header_fragment_layout);
            mMapInfoLayout = (ViewGroup) mMapView.findViewById(R.id.map_info_window_container);
            mSearchLayout = (ViewGroup) mMapView.findViewById(R.id.searchLayout);
            if (headerView != null) {

                WFMStoreHeaderFragment headerFragment;
                headerFragment = new WFMStoreHeaderFragment();
                final FragmentTransaction fragmentTransaction = getChildFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(headerView.getId(), headerFragment, WFMStoreHeaderFragment.class.getName());
                final Bundle bundle = new Bundle();
                // Tells the header which tab it is shown on.
                bundle.putString("TAB", "MAP");
                headerFragment.setArguments(bundle);
                fragmentTransaction.commit();
            }

            // A map fragment restored with the child fragments is reused rather than added again.
            mSupportMapFragment = (CustomMapFragment) getChildFragmentManager().findFragmentByTag(CustomMapFragment.class.getName());
            if (mSupportMapFragment == null) {
                mSupportMapFragment = CustomMapFragment.newInstance();
                final FragmentTransaction fragmentTransaction = getChildFragmentManager()
                        .beginTransaction();
                fragmentTransaction.add(R.id.activity_store_locator_map_container, mSupportMapFragment, CustomMapFragment.class.getName());
                fragmentTransaction.commit();
            }
            // Runs the header and map transactions now so the map fragment is attached before this
            // method returns.
            getChildFragmentManager().executePendingTransactions();
        }
        if (savedInstanceState != null) {
            // Reads the keys written in onSaveInstanceState; "STORE" is not written there, so it
            // is null unless the Bundle comes from elsewhere.
            mStoreList = (ArrayList<WFMStore>) savedInstanceState.getSerializable("STORE_LIST");
            mReferenceLatLng = savedInstanceState.getString("REF_LAT_LNG");
            WFMStore store = (WFMStore) savedInstanceState.getSerializable("STORE");

            // Redraws only when there is something to show; an empty saved list leaves the map as
            // it is.
            if (mStoreList != null && !mStoreList.isEmpty()) {
                updateLocations(mReferenceLatLng, store);
            }
        }

        if (mSearchLayout != null) {

            ImageView mImageView = (ImageView) mMapView.findViewById(R.id.btnSearch);
            mEditBoxClearButton = (ImageView) mMapView.findViewById(R.id.searchClearBtn);
            mSearch_et = (EditText) mMapView.findViewById(R.id.etSearchText);

            mSearch_et.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    String text = mSearch_et.getText().toString();
                    // Only shows the clear button; clearing the text to empty through the keyboard
                    // leaves it visible, and only the clear button's own click hides it.
                    if (text.length() > 0) {
                        mEditBoxClearButton.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    // not being used now
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not being used now
                }
            });
            mSearch_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true for the keyboard's search action consumes it; other actions
                    // keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search(v.getText().toString());
                        return true;
                    }
                    return false;
                }
            });


            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    search(mSearch_et.getText().toString());
                }
            });

            hideAndShowClearBtn();
        }
        return mMapView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mStoreList may be null here, which is saved as null and skipped on restore.
        outState.putSerializable("STORE_LIST", mStoreList);
        outState.putString("REF_LAT_LNG", mReferenceLatLng);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
        // Runs on every start on phones, so the arguments are re-applied each time the fragment
        // returns to the foreground.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (getArguments() != null) {
                if (mSearchLayout != null) {
                    setSearchText(getArguments());
                }
                updateMap(getArguments());
            }
        }
    }

    public void setSearchText(Bundle b) {
        // A missing SEARCH_TEXT leaves the current text untouched rather than clearing it.
        if (b != null && b.getString("SEARCH_TEXT") != null) {
            mSearch_et.setText(b.getString("SEARCH_TEXT"));
        }
    }

    /**
     * STORE_LIST supplies every marker, SELECTED_STORE_LIST decides how the camera frames the
     * result, REF_LAT_LNG adds a location marker that is not part of the framing, and STORE opens
     * a window on tablets. A null STORE_LIST changes nothing but closing any open window.
     */
    public void updateLocations(Bundle data) {
        Log.i(TAG, "Updating MAP for bundle");
        ArrayList<WFMStore> Storelist = (ArrayList<WFMStore>) data.getSerializable("STORE_LIST");
        ArrayList<WFMStore> NewStoreList = (ArrayList<WFMStore>) data.getSerializable("SELECTED_STORE_LIST");
        // Closed first because its marker is about to be removed.
        hideCustomInfoWindow();

        if (Storelist != null) {
            if (mStoreList != null)
                mStoreList.clear();
            else
                mStoreList = new ArrayList<>();

            if (mStoreHashMap != null)
                mStoreHashMap.clear();
            else
                mStoreHashMap = new HashMap<>();

            if (mMarkerList != null)
                mMarkerList.clear();
            else
                mMarkerList = new ArrayList<>();

            // Clearing the map removes all markers, which is why the marker list and lookup map
            // are emptied alongside it.
            if (mGoogleMap != null)
                mGoogleMap.clear();
            else
                initializeMap();

            // An empty STORE_LIST leaves the map cleared with no markers.
            if (mGoogleMap != null && !Storelist.isEmpty()) {
                LatLngBounds bounds = null;
                LatLng currentLatLng = null;
                mStoreList.addAll(Storelist);
                String referenceLocation = data.getString("REF_LAT_LNG");
                if (mStoreList != null && !mStoreList.isEmpty()) {
                    Log.i(TAG, "Number of elements in the all store list: " + mStoreList.size());
                    for (WFMStore store : mStoreList) {
                        Log.i(TAG, "Store name is: " + store.getName());
                        Log.i(TAG, "Store lat is: " + store.getLat() + "Store long is: " + store.getLon());
                        // Stores without both coordinates get no marker and so cannot be clicked
                        // or matched later.
                        if (store.getLat() != null && store.getLon() != null) {
                            currentLatLng = new LatLng(store.getLat(), store.getLon());
                            Marker storeMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.store_marker_t)).position(currentLatLng));
                            mStoreHashMap.put(storeMarker.getId(), store);
                            mMarkerList.add(storeMarker);
                        }
                    }
                }

                if (NewStoreList != null) {
                    for (WFMStore store : NewStoreList) {
                        if (store != null && store.getLat() != null && store.getLon() != null) {
                            currentLatLng = new LatLng(store.getLat(), store.getLon());

                            // The first selected point seeds a zero-size box, and each further
                            // point widens it.
                            if (bounds == null) {
                                bounds = new LatLngBounds(currentLatLng, currentLatLng);
                            } else {
                                bounds = bounds.including(currentLatLng);
                            }
                        }
                    }
                }

                if (referenceLocation != null && !TextUtils.isEmpty(referenceLocation)) {
                    // Expects "lat,lng"; for "12.5,-40.25" the marker goes at latitude 12.5,
                    // longitude -40.25. Text without a comma or with non-numeric parts throws.
                    String latlong[] = referenceLocation.split(",");
                    if (mCurrentLocation == null) {
                        mCurrentLocation = new Location("gps");
                    }
                    mCurrentLocation.setLatitude(Double.valueOf(latlong[0]));
                    mCurrentLocation.setLongitude(Double.valueOf(latlong[1]));
                    LatLng referenceLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    Marker locationMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.currentlocationmarker)).position(referenceLatLng));
                    mMarkerList.add(locationMarker);

                }

                final WFMStore store = (WFMStore) data.getSerializable("STORE");

                // The window waits for the map to load, because showCustomInfoWindow needs a
                // working projection.
                if (store != null && getResources().getBoolean(R.bool.isTablet)) {
                    mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                        @Override
                        public void onMapLoaded() {
                            for (Marker marker : mMarkerList) {
                                WFMStore markerStore = mStoreHashMap.get(marker.getId());
                                // Matches by coordinates, not by object; the first marker in list
                                // order with equal latitude and longitude wins.
                                if (markerStore != null && store.getLat() != null && store.getLat().equals(markerStore.getLat())
                                        && store.getLon() != null && store.getLon().equals(markerStore.getLon())) {
                                    showCustomInfoWindow(marker);
                                    break;
                                }
                            }
                        }
                    });
                }

                CameraUpdate cameraUpdate = null;

                if (NewStoreList != null && !NewStoreList.isEmpty()) {
                    // One selected store zooms to level 14 on currentLatLng, the last coordinate
                    // assigned above; several are fitted into their bounds with 50 px padding.
                    // With no selected list the update stays null and the camera does not move.
                    if (NewStoreList.size() == 1) {
                        if (currentLatLng != null)
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 14);
                    } else {
                        if (bounds != null) {
                            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                        }
                    }
                }
                moveCamera(cameraUpdate);
            }

        }

    }

    /**
     * Rebuilds markers from the saved mStoreList instead of a Bundle. Unlike
     * updateLocations(Bundle), all stores and the reference location together form the bounds.
     */
    public void updateLocations(String referenceLocation, final WFMStore store) {
        if (mStoreHashMap != null)
            mStoreHashMap.clear();
        else
            mStoreHashMap = new HashMap<>();

        if (mMarkerList != null)
            mMarkerList.clear();
        else
            mMarkerList = new ArrayList<>();

        if (mGoogleMap != null)
            mGoogleMap.clear();
        else
            initializeMap();

        // An empty or null saved list leaves the map cleared with no markers.
        if (mGoogleMap != null && mStoreList != null && !mStoreList.isEmpty()) {
            LatLngBounds bounds = null;
            for (WFMStore currentStore : mStoreList) {
                if (currentStore != null && currentStore.getLat() != null && currentStore.getLon() != null) {
                    LatLng currentLatLng = new LatLng(currentStore.getLat(), currentStore.getLon());
                    Marker storeMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.store_marker_t)).position(currentLatLng));
                    mStoreHashMap.put(storeMarker.getId(), currentStore);
                    mMarkerList.add(storeMarker);

                    if (bounds == null) {
                        bounds = new LatLngBounds(currentLatLng, currentLatLng);
                    } else {
                        bounds = bounds.including(currentLatLng);
                    }

                }
            }

            LatLng currentLatLng = null;

            // Same "lat,lng" format as in updateLocations(Bundle); malformed text throws.
            if (referenceLocation != null && !TextUtils.isEmpty(referenceLocation)) {
                String latlong[] = referenceLocation.split(",");
                if (mCurrentLocation == null) {
                    mCurrentLocation = new Location("gps");
                }
                mCurrentLocation.setLatitude(Double.valueOf(latlong[0]));
                mCurrentLocation.setLongitude(Double.valueOf(latlong[1]));
                currentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                Marker storeMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.currentlocationmarker)).position(currentLatLng));
                mMarkerList.add(storeMarker);

                if (bounds == null) {
                    bounds = new LatLngBounds(currentLatLng, currentLatLng);
                } else {
                    bounds = bounds.including(currentLatLng);
                }
            }

            CameraUpdate cameraUpdate = null;
            // With a store to open, the camera is not moved here at all; only tablets act, by
            // opening that store's window after load.
            if (store != null) {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                        @Override
                        public void onMapLoaded() {
                            for (Marker marker : mMarkerList) {
                                WFMStore markerStore = mStoreHashMap.get(marker.getId());
                                if (markerStore != null && store.getLat() != null && store.getLat().equals(markerStore.getLat())
                                        && store.getLon() != null && store.getLon().equals(markerStore.getLon())) {
                                    showCustomInfoWindow(marker);
                                    break;
                                }
                            }
                        }
                    });
                }

            } else {
                // Several stores are fitted with 50 px padding; a single store gets zoom 12 on its
                // own coordinates.
                if (mStoreList.size() > 1)
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                else if (mStoreList.size() == 1) {
                    WFMStore currentStore = mStoreList.get(0);
                    // Uses the first store's coordinates only when present, like the marker
                    // loop above.
                    if (currentStore != null && currentStore.getLat() != null && currentStore.getLon() != null)
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(currentStore.getLat(), currentStore.getLon()), 12);
                } else if (currentLatLng != null)
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 12);

                moveCamera(cameraUpdate);
            }
        }
    }

    public void updateMap(Bundle data) {

        // Lazily binds the map on the first update; if it is still not ready, the Bundle is
        // dropped.
        if (mGoogleMap == null) {
            initializeMap();
        }

        if (mGoogleMap != null) {
            updateLocations(data);
        }
    }

    public void updateSelectedStore(final Bundle b) {
        // Posts to the UI thread so callers on other threads can use it; map and view calls must
        // run there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (b != null && mGoogleMap != null) {
                    WFMStore clickedStore = (WFMStore) b.getSerializable("STORE");
                    if (clickedStore == null || clickedStore.getLat() == null || clickedStore.getLon() == null) {
                        return;
                    }

                    // Recenters on the store without changing zoom.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(clickedStore.getLat(), clickedStore.getLon()));
                    if (cameraUpdate != null) {
                        mGoogleMap.animateCamera(cameraUpdate);
                    }

                    // Only tablets open the window; phones just move the camera.
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        for (Marker marker : mMarkerList) {
                            WFMStore markerStore = mStoreHashMap.get(marker.getId());
                            if (markerStore != null && clickedStore.getLat().equals(markerStore.getLat())
                                    && clickedStore.getLon().equals(markerStore.getLon())) {
                                showCustomInfoWindow(marker);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    public void updateStoreListForLocation(Location location) {
        // Records the location for later reference-marker parsing to reuse; the store request
        // itself does not redraw the map here.
        mCurrentLocation = location;
        WFMStoreDataManager dataManager = new WFMStoreDataManager(getActivity().getApplicationContext());
        dataManager.getStoreListForLocation(location);
    }

}
