/*
 * Shows one store passed in through the arguments bundle: its name, address, hours and phone, a
 * home-store button, a map, and counts of sale items and events. onCreate builds the two data
 * managers and the two broadcast receivers. onCreateView binds the views and the child map
 * fragment, and onActivityCreated starts the location client. onStart fills the views through
 * updateStore, reads both counts from the local stores, registers the receivers and reconnects the
 * client; onStop reverses each of these, and the receivers refresh the counts when background
 * loads broadcast results for this store.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.SupportMapFragment;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMEvent;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.activities.WFMStoreBaseActivity;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreEventDataManager;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreFlyerDataManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Implements the connection callbacks and LocationListener itself, because initiateLocationUpdates
 * and onConnected pass this fragment to the client, so the client calls back into onConnected and
 * onLocationChanged here.
 */
public class WFMStoreDetailsFragment extends WFMBaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private final static String TAG = WFMStoreDetailsFragment.class.getSimpleName();
    TextView mTvEventCount;
    TextView mTvEventCountExplore;
    TextView mTvSaleCount;
    Button mBtnSetAsHomeStoreBtn;
    WFMStore mSelectedStore;
    TextView mTvPhoneValue;
    /**
     * Singleton fetched in onStart; the last screen name it holds decides which Apptentive event,
     * if any, is engaged on return.
     */
    WFMApptentiveEventManager mWFMApptentiveEventManager;
    GoogleMap mGoogleMap;
    /**
     * Latest location fix, or null until the client connects and reports one;
     * showMapWithDirections falls back to a toast while it is null.
     */
    private Location mLocation;
    private SupportMapFragment mSupportMapFragment;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocalBroadcastManager mLocalBroadcastManager;
    private WFMStoreDetailsFragment.StoreEventsReceiver mWFMStoreEventsListReceiver;
    private TextView mTVAddressValue;
    private TextView mTvStoreName;
    private TextView mTvTimings1;
    private TextView mTvSaleCountExplore;
    private StoreFlyersReceiver mWFMStoreFlyersReceiver;
    private WFMStoreFlyerDataManager mFlyerDataManager;
    /**
     * The two counts are written both by onStart and by the receivers, and each decides whether
     * the count view or its explore view is shown.
     */
    int mSaleCount = 0;
    int mEventCount = 0;
    private WFMStoreEventDataManager mWFMStoreEventDataManager;

    /**
     * The request is created without settings here; priority and interval are set in onConnected.
     * connect is asynchronous, so mLocation stays null until onConnected runs.
     */
    private void initiateLocationUpdates(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).build();
        mLocationRequest = LocationRequest.create();
        mGoogleApiClient.connect();
    }

    /**
     * The store goes in under the key "STORE", which onCreateView and onStart read back, so the
     * fragment must be made through this method or getArguments returns null there.
     */
    public static WFMStoreDetailsFragment newInstance(WFMStore store) {
        WFMStoreDetailsFragment fragment = new WFMStoreDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("STORE", store);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The store is captured when the listener is set. Latitude and longitude are null-checked
     * before they are unboxed to double, because unboxing null throws NullPointerException.
     */
    private void setClickListenerForMapDisplay(View view, final WFMStore store) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (store != null && store.getLat() != null && store.getLon() != null) {
                    double tlat = store.getLat();
                    double tlong = store.getLon();
                    showMapWithDirections(tlat, tlong);
                }
            }
        });
    }

    /**
     * Only a non-null number of exactly 10 characters opens the dialog, so "5125551234" passes and
     * "512-555-1234" (12 characters) is silently ignored. The dialog gets the formatted number and
     * is shown in the child fragment manager.
     */
    final void showCallConfirmDialog(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() == 10) {
            FragmentManager fm = getChildFragmentManager();
            WFMCallConfirmDialog dialog = WFMCallConfirmDialog.newInstance(WFMUtils.formatPhoneNumber(phoneNumber));
            dialog.show(fm, "CALCONFIRMDIALOG");
        }
    }

    /**
     * Display the directions in maps app from the current location to the destination lat and lng
     */
    final void showMapWithDirections(final double destLatitude, double destLongitude) {
        // The route starts at mLocation, which comes from getLastLocation in onConnected or from
        // the latest onLocationChanged.
        if (mLocation != null) {
            WFMUtils.showMapWithDirections(getActivity(), mLocation.getLatitude(), mLocation.getLongitude(), destLatitude, destLongitude);
        } else {
            Toast.makeText(getActivity(), "Unable to get current location, please enable location services", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns quietly without a store position or a map. clear drops any earlier marker, so
     * repeated calls leave a single store marker.
     */
    final void updateMapDetails() {
        if (mSelectedStore == null || mSelectedStore.getLon() == null || mSelectedStore.getLat() == null || mGoogleMap == null) {
            return;
        }
        Marker markerLandeza;
        mGoogleMap.clear();

        markerLandeza = mGoogleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.store_marker_t))
                .position(new LatLng(mSelectedStore.getLat(), mSelectedStore.getLon())));

        // The camera centre is moved 0.01 degrees of latitude north of the marker, so the marker
        // sits below the middle of the view; a store at latitude 30.27 gives a centre near 30.28,
        // at zoom level 12.
        LatLng target = new LatLng(markerLandeza.getPosition().latitude + 0.01F, markerLandeza.getPosition().longitude);
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 12));

    }

    /**
     * Runs before onStart, so mGoogleApiClient already exists when onStart calls connect and when
     * onStop calls disconnect.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initiateLocationUpdates(getActivity());
    }

    /**
     * Requests high-accuracy updates every 1000 ms with this fragment as the listener, then seeds
     * mLocation with the last known location, which may be null until a first update arrives.
     */
    @Override
    public void onConnected(Bundle arg0) {
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000L);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * The managers are given the application context rather than the activity. The receivers are
     * built once here and are registered and unregistered as the same instances in every onStart
     * and onStop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mWFMStoreEventDataManager = new WFMStoreEventDataManager(getActivity().getApplicationContext());
        mWFMStoreEventsListReceiver = new WFMStoreDetailsFragment.StoreEventsReceiver();
        mFlyerDataManager = new WFMStoreFlyerDataManager(getActivity().getApplicationContext());
        mWFMStoreFlyersReceiver = new StoreFlyersReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_store_details, container, false);
        // Reads the store that newInstance put in the arguments.
        mSelectedStore = (WFMStore) getArguments().getSerializable("STORE");
        mTvStoreName = (TextView) view.findViewById(R.id.tv_storeName);
        mTVAddressValue = (TextView) view.findViewById(R.id.tv_addressValue);
        mTvPhoneValue = (TextView) view.findViewById(R.id.tv_phone_value);
        mTvTimings1 = (TextView) view.findViewById(R.id.tv_timings1);
        mTvEventCount = (TextView) view.findViewById(R.id.tvEventCount);
        mTvEventCountExplore = (TextView) view.findViewById(R.id.tvEventCountExplore);
        mTvSaleCount = (TextView) view.findViewById(R.id.tv_onsale_count);
        mTvSaleCountExplore = (TextView) view.findViewById(R.id.tv_onsale_count_explore);
        mBtnSetAsHomeStoreBtn = (Button) view.findViewById(R.id.btn_set_home_store);
        // Looking up the map fragment by its class-name tag lets a recreated fragment reuse the
        // map fragment the FragmentManager restored, instead of adding a second one.
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(SupportMapFragment.class.getName());
        if (mSupportMapFragment == null) {
            mSupportMapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mSupportMapFragment,
                    SupportMapFragment.class.getName()).commit();
        }
        // getMap can return null right after the commit, because commit is asynchronous; onStart
        // retries the lookup while mGoogleMap is null.
        mGoogleMap = mSupportMapFragment.getMap();

        // Every click handler casts the host to WFMStoreBaseActivity, so the fragment must be
        // hosted by that activity or the click throws ClassCastException.
        mTvEventCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((WFMStoreBaseActivity) getActivity()).onEventsClick();
            }
        });
        mTvEventCountExplore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((WFMStoreBaseActivity) getActivity()).onEventsClick();
            }
        });
        // tvEvents and tv_onsale are looked up in the activity's layout, not the fragment's, and
        // are wired only when that layout contains them.
        if (getActivity().findViewById(R.id.tvEvents) != null) {
            getActivity().findViewById(R.id.tvEvents).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((WFMStoreBaseActivity) getActivity()).onEventsClick();
                }
            });
        }
        mTvSaleCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((WFMStoreBaseActivity) getActivity()).onSaleItemsClick();
            }
        });
        mTvSaleCountExplore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((WFMStoreBaseActivity) getActivity()).onSaleItemsClick();
            }
        });
        if (getActivity().findViewById(R.id.tv_onsale) != null) {
            getActivity().findViewById(R.id.tv_onsale).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((WFMStoreBaseActivity) getActivity()).onSaleItemsClick();
                }
            });
        }

        // Tapping the address opens directions to the store's coordinates.
        if (mTVAddressValue != null) {
            setClickListenerForMapDisplay(mTVAddressValue, mSelectedStore);
        }
        if (getResources().getBoolean(R.bool.isTablet)) {
            updateHeader(1, "FIND A STORE");
        } else {
            updateHeader(1, "FIND A STORE");
        }
        return view;
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    /**
     * Each update replaces mLocation, so directions always start from the newest fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    /**
     * Runs on every return to the screen, so it recomputes the visible state each time.
     */
    @Override
    public void onStart() {
        super.onStart();
        mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
        // If the last screen was unset, or was neither "Events" nor "Sales", the screen becomes
        // "StoreDetail". Coming back from "Events" engages "StoreDetail/Events/Back" and leaves
        // the screen name as it was; coming back from "Sales" engages "StoreDetail/Sales/Back" in
        // the same way.
        if (mWFMApptentiveEventManager.getApptentiveScreen() != null) {
            if ((mWFMApptentiveEventManager.getApptentiveScreen().equals("Events") == false) &&
                    (mWFMApptentiveEventManager.getApptentiveScreen().equals("Sales") == false)) {
                mWFMApptentiveEventManager.setApptentiveScreen("StoreDetail");
            } else if (mWFMApptentiveEventManager.getApptentiveScreen().equals("Events")) {
                Apptentive.engage(getActivity(), "StoreDetail/Events/Back");
                Log.i("APPTENTIVE_EVENTS", "Event is: StoreDetail/Events/Back");
            } else if (mWFMApptentiveEventManager.getApptentiveScreen().equals("Sales")) {
                Apptentive.engage(getActivity(), "StoreDetail/Sales/Back");
                Log.i("APPTENTIVE_EVENTS", "Event is: StoreDetail/Sales/Back");
            }
        } else {
            mWFMApptentiveEventManager.setApptentiveScreen("StoreDetail");
        }
        // Retries getting the map only while it is still null, so the UI settings and the marker
        // listener are set once, the first time the map is available.
        if (mGoogleMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(SupportMapFragment.class.getName());
            if (mSupportMapFragment != null) {
                mGoogleMap = mSupportMapFragment.getMap();
                if (mGoogleMap != null) {
                    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                    // Returning true consumes the marker tap, so the map's default marker
                    // behaviour is skipped and directions to the store open instead.
                    mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            if (mSelectedStore != null && mSelectedStore.getLat() != null && mSelectedStore.getLon() != null) {
                                double tlat = mSelectedStore.getLat();
                                double tlong = mSelectedStore.getLon();
                                showMapWithDirections(tlat, tlong);
                            }
                            return true;
                        }
                    });

                }
            }
        }
        // Both flyer actions share one filter for the flyer receiver; the event action gets its
        // own filter. Each registration here is paired with an unregister in onStop.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_NOS_READY");
        intentFilter.addAction("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_ERROR");
        mLocalBroadcastManager.registerReceiver(mWFMStoreFlyersReceiver, intentFilter);
        mLocalBroadcastManager.registerReceiver(mWFMStoreEventsListReceiver,
                new IntentFilter("com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_READY"));
        // Read again so that onStart has the store even when no view was rebuilt.
        mSelectedStore = (WFMStore) getArguments().getSerializable("STORE");
        if (mSelectedStore != null) {
            updateStore();
            try {
                // The sale count comes from the local flyer data, keyed by the store's tlc. A
                // missing tlc or an SQLException gives 0.
                if (mSelectedStore.getTlc() != null) {
                    mSaleCount = mFlyerDataManager.getSaleItemNo(mSelectedStore.getTlc());
                } else {
                    mSaleCount = 0;
                }
            } catch (SQLException e) {
                mSaleCount = 0;
            }
            mTvSaleCount.setText(WFMStoreUtils.getSaleOrEventCountText(mSaleCount));
            // The event count is the size of the stored event list; a null list, a missing tlc or
            // an SQLException gives 0.
            try {
                mEventCount = 0;
                if (mSelectedStore.getTlc() != null) {
                    List<WFMEvent> eventList = mWFMStoreEventDataManager.getStoreEvents(mSelectedStore.getTlc());
                    if (eventList != null) {
                        mEventCount = eventList.size();
                    }
                }

            } catch (SQLException e) {
                mEventCount = 0;
            }
            mTvEventCount.setText(WFMStoreUtils.getSaleOrEventCountText(mEventCount));
        }

        // A count above zero shows the count view and hides its explore view; 0 shows the explore
        // view instead. Without a store the counts keep their earlier values.
        if (mSaleCount > 0) {
            mTvSaleCount.setVisibility(View.VISIBLE);
            mTvSaleCountExplore.setVisibility(View.GONE);
        } else {
            mTvSaleCount.setVisibility(View.GONE);
            mTvSaleCountExplore.setVisibility(View.VISIBLE);
        }
        if (mEventCount > 0) {
            mTvEventCount.setVisibility(View.VISIBLE);
            mTvEventCountExplore.setVisibility(View.GONE);
        } else {
            mTvEventCount.setVisibility(View.GONE);
            mTvEventCountExplore.setVisibility(View.VISIBLE);
        }
        // Reconnects the client that onStop disconnected, so location updates resume while the
        // fragment is visible.
        mGoogleApiClient.connect();

    }

    @Override
    public void onStop() {
        // Unregistering here stops broadcasts from reaching views while the fragment is not
        // started.
        super.onStop();
        mLocalBroadcastManager.unregisterReceiver(mWFMStoreFlyersReceiver);
        mLocalBroadcastManager.unregisterReceiver(mWFMStoreEventsListReceiver);
        mGoogleApiClient.disconnect();
    }

    /**
     * Fills the home-store button and the store text views from mSelectedStore; onStart calls it
     * after reading the store.
     */
    void updateStore() {

        if (mSelectedStore != null && mBtnSetAsHomeStoreBtn != null) {
            WFMStore homestore = WFMPreferencesUtils.getInstance(getActivity()).getHomeStore();
            // The button shows the disabled "my store" state only when a home store is saved, the
            // home-store flag is set and the two tlc codes match ignoring case; in every other
            // case it is enabled and its tap asks the activity to make this store the home store.
            if (homestore != null && mSelectedStore != null && WFMPreferencesUtils.getInstance(getActivity()).isHomeStoreFlag() && mSelectedStore.getTlc() != null
                    && homestore.getTlc() != null && mSelectedStore.getTlc().equalsIgnoreCase(homestore.getTlc())) {
                mBtnSetAsHomeStoreBtn.setTextColor(getResources().getColor(R.color.orangelightcolor));
                mBtnSetAsHomeStoreBtn.setBackgroundResource(R.drawable.storedetail_mystore_btn);
                mBtnSetAsHomeStoreBtn.setText(R.string.mystorebtntext);
                mBtnSetAsHomeStoreBtn.setEnabled(false);
            } else {
                mBtnSetAsHomeStoreBtn.setEnabled(true);
                mBtnSetAsHomeStoreBtn.setTextColor(getResources().getColor(R.color.homestore_color));
                mBtnSetAsHomeStoreBtn.setText(R.string.setasmystore);
                mBtnSetAsHomeStoreBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {((WFMStoreBaseActivity)getActivity()).manageHomeStoreSetting(mSelectedStore,false,false);
                    }
                });
                mBtnSetAsHomeStoreBtn.setBackgroundResource(R.drawable.ripple_set_home);
            }
        }
        if (mSelectedStore != null) {
            if (!TextUtils.isEmpty(mSelectedStore.getName())) {
                mTvStoreName.setText(mSelectedStore.getName());
            }
            // Builds the address from line one, a newline, then city, state and country joined
            // with "," by joinString, then a space and the zip code if present, such as "550 Main
            // St\nAustin,TX,US 78703". With an empty first line the address view is left
            // unchanged.
            String addressLine1 = mSelectedStore.getAddress();
            if (!TextUtils.isEmpty(addressLine1)) {
                StringBuilder storeAddress = new StringBuilder(addressLine1);
                storeAddress.append("\n");// newline
                String cityName = mSelectedStore.getCity();
                String stateName = mSelectedStore.getState();
                String countryName = mSelectedStore.getCountry();
                String zipcode = mSelectedStore.getZipchar();
                storeAddress.append(WFMStoreUtils.joinString(",", new String[]{cityName, stateName,
                        countryName}));
                if (!TextUtils.isEmpty(zipcode)) {
                    storeAddress.append(" ").append(zipcode);
                }
                mTVAddressValue.setText(storeAddress);
            }
            String hourData = mSelectedStore.getHours();
            // The hours string is passed through trimHtmlString before it is shown.
            mTvTimings1.setText(WFMUtils.trimHtmlString(hourData));
            final String phoneString = mSelectedStore.getPhone();
            // The phone text is set whenever a number exists, but it becomes tappable only when
            // the device supports telephony; the tap goes through showCallConfirmDialog and its
            // 10-character rule.
            if (mTvPhoneValue != null && !TextUtils.isEmpty(phoneString)) {
                mTvPhoneValue.setText(phoneString);
                if (WFMStoreUtils.isTelephonyEnabled(getActivity())) {
                    mTvPhoneValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCallConfirmDialog(phoneString);
                        }
                    });
                }
            }
        }
    }

    /**
     * Takes the event list from the "EventList" entry of the "EventListBundle" extra and updates
     * the event views on the UI thread; it does nothing once the fragment is detached and
     * getActivity returns null.
     */
    class StoreEventsReceiver extends BroadcastReceiver {

        private StoreEventsReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_READY")) {
                Bundle eventBundle = intent.getBundleExtra("EventListBundle");
                if (eventBundle != null) {
                    final List<WFMEvent> eventList = (List<WFMEvent>) eventBundle.getSerializable("EventList");
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null list counts as 0, and a non-empty list shows its size in
                                // the count view.
                                mEventCount = 0;
                                if (eventList != null) {
                                    mEventCount = eventList.size();
                                }
                                if (mEventCount > 0) {
                                    mTvEventCount.setVisibility(View.VISIBLE);
                                    mTvEventCountExplore.setVisibility(View.GONE);
                                } else {
                                    mTvEventCount.setVisibility(View.GONE);
                                    mTvEventCountExplore.setVisibility(View.VISIBLE);
                                }

                                mTvEventCount.setText(WFMStoreUtils.getSaleOrEventCountText(mEventCount));
                            }
                        });
                    }
                } else {
                    // Without a bundle the count is reset to 0 and the explore view is shown; the
                    // count text itself is left as it was.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEventCount = 0;
                                if (mEventCount > 0) {
                                    mTvEventCount.setVisibility(View.VISIBLE);
                                    mTvEventCountExplore.setVisibility(View.GONE);
                                } else {
                                    mTvEventCount.setVisibility(View.GONE);
                                    mTvEventCountExplore.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Acts only on broadcasts whose "wflstoretlc" extra matches the selected store's tlc ignoring
     * case, so results for other stores are ignored.
     */
    class StoreFlyersReceiver extends BroadcastReceiver {

        private StoreFlyersReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_NOS_READY")
                    && intent.getStringExtra("wflstoretlc")
                    .equalsIgnoreCase(mSelectedStore.getTlc())) {
                String saleItemNo = intent.getStringExtra("wfmsalesnos");
                mSaleCount = 0;
                if (!TextUtils.isEmpty(saleItemNo)) {
                    // The "wfmsalesnos" extra is trimmed and parsed, so " 12 " becomes 12 and
                    // shows at 50sp; an empty value gives 0, which shows the explore view and sets
                    // the size to 16sp.
                    mSaleCount = Integer.parseInt(saleItemNo.trim());
                }
                if (mSaleCount > 0) {
                    mTvSaleCount.setVisibility(View.VISIBLE);
                    mTvSaleCountExplore.setVisibility(View.GONE);
                    mTvSaleCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                } else {
                    mTvSaleCount.setVisibility(View.GONE);
                    mTvSaleCountExplore.setVisibility(View.VISIBLE);
                    mTvSaleCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvSaleCount.setText(String.valueOf(mSaleCount));
                    }
                });
            } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_ERROR")
                    && intent.getStringExtra("wflstoretlc")
                    .equalsIgnoreCase(mSelectedStore.getTlc())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvSaleCount.setText(String.valueOf(mSaleCount));
                    }
                });
            }
        }
    }
}
