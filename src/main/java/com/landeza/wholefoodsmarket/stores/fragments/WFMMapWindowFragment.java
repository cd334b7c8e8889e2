/*
 * Fills a store detail window shown over a map with the selected store's name, address, phone,
 * hours and sale and event counts. It lets the user call, get directions, open sales or events, or
 * make the store the home store. The store comes from the "STORE" argument: onCreateView fills the
 * views, and onStart fills the counts again, registers receivers for late flyer and event data,
 * and connects Play Services for location, all undone in onStop. Receivers pass updates to
 * runnables on the UI thread that share mSaleCount and mEventCount.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularButton;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMEvent;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreConstants;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreEventDataManager;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreFlyerDataManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Custom map info window fragment
 */
public class WFMMapWindowFragment extends WFMBaseFragment implements
        ConnectionCallbacks, OnConnectionFailedListener,
        LocationListener {

    /**
     * Store details
     */
    WFMStore mSelectedStore;

    /**
     * Fetched in onStart, where it is told the current screen is "StoreDetail".
     */
    WFMApptentiveEventManager mWFMApptentiveEventManager;

    /**
     * Name
     */
    private TextView mTvStoreName;

    /**
     * Phone number
     */
    TextView mTvPhoneValue;

    /**
     * Shows either the disabled "my store" state or an enabled "set as my store" button;
     * setHomeButton chooses between them.
     */
    WFMLegalGothicRegularButton mBtnHomeButton;

    private TextView mTvTimings1;

    /**
     * Taken from the grandparent fragment in onCreate and told of each change of home store.
     */
    WFMHomeStoreSetListener homeStoreSetListener;

    TextView mTvSaleCount;

    TextView mTvEventCount;

    /**
     * Local broadcast manager
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    private TextView mTvSales;

    /**
     * Store flyers receiver
     */
    private StoreFlyersReceiver mWFMStoreFlyersReceiver;

    /**
     * Store events receiver
     */
    private StoreEventsReceiver mWFMStoreEventsListReceiver;

    /**
     * Flyer data manager
     */
    private WFMStoreFlyerDataManager mFlyerDataManager;

    private WFMStoreEventDataManager mWFMStoreEventDataManager;

    private TextView mTvEvents;

    /**
     * Last sale count shown; flyer runnables overwrite it, and an error broadcast shows it again.
     */
    int mSaleCount = 0;

    /**
     * Last event count shown; event runnables overwrite it, and an error broadcast shows it again.
     */
    int mEventCount = 0;

    private TextView mTVAddressValue;

    /**
     * A new client is built and connected in each onStart and disconnected in onStop.
     */
    private GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;
    /**
     * Latest known device position; null until the client connects and reports a fix, which makes
     * directions unavailable.
     */
    private Location mLocation;

    /**
     * Method to init Play Services and fused location API
     *
     * @param creatingActivity
     */
    private void initiateLocationUpdates(Context creatingActivity) {

        // The fragment is its own connection and failure callback, so onConnected starts the
        // updates once the connection succeeds.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API).addConnectionCallbacks((ConnectionCallbacks) this)
                .addOnConnectionFailedListener((OnConnectionFailedListener) this).build();
        // Priority and interval are set only in onConnected, just before updates are requested.
        mLocationRequest = LocationRequest.create();
        mGoogleApiClient.connect();
    }

    private void attachHomeStoreSetListener(Fragment context) {
        try {
            // The cast fails when the given fragment does not implement the interface; the rethrow
            // names that fragment in the message.
            homeStoreSetListener = (WFMHomeStoreSetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WFMHomeStoreSetListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener must be two fragment levels up: this fragment has to be nested inside a
        // child fragment of the listening fragment, or getParentFragment returns null here.
        attachHomeStoreSetListener(getParentFragment().getParentFragment());
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Managers use the application context, so they do not keep the activity alive.
        mWFMStoreEventDataManager = new WFMStoreEventDataManager(getActivity().getApplicationContext());
        mWFMStoreEventsListReceiver = new StoreEventsReceiver();
        mFlyerDataManager = new WFMStoreFlyerDataManager(getActivity().getApplicationContext());
        mWFMStoreFlyersReceiver = new StoreFlyersReceiver();
    }

    /*
     * Called to inflate the view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        View customInfoWindowView = inflater.inflate(
                R.layout.layout_info_window_ll, container, false);

        mTvStoreName = (TextView) customInfoWindowView
                .findViewById(R.id.tv_storeName);

        mTVAddressValue = (TextView) customInfoWindowView
                .findViewById(R.id.tv_addressValue);
        mTvPhoneValue = (TextView) customInfoWindowView
                .findViewById(R.id.tv_phone_value);
        mTvTimings1 = (TextView) customInfoWindowView.findViewById(R.id.tv_timings1);
        mTvEventCount = (TextView) customInfoWindowView.findViewById(R.id.tvEventCount);
        mTvSaleCount = (TextView) customInfoWindowView.findViewById(R.id.tv_onsale_count);
        mBtnHomeButton = (WFMLegalGothicRegularButton) customInfoWindowView.findViewById(R.id.btn_set_home_store);
        mTvEvents = (TextView) customInfoWindowView.findViewById(R.id.tvEvents);
        mTvSales = (TextView) customInfoWindowView.findViewById(R.id.tv_onsale);

        /**
         * Setting touch listener to the info window container
         */
        LinearLayout mapInfoWindowContainer = (LinearLayout) customInfoWindowView.findViewById(R.id.mapInfoWindowContainer);
        // The container consumes touches that none of its children take.
        mapInfoWindowContainer.setOnTouchListener(new MapInfoWindowTouchListener(this));
        // Called after every view is found, since setUIArguments writes to those views.
        setUIArguments(getArguments());

        return customInfoWindowView;
    }

    public interface WFMHomeStoreSetListener {
        public void onHomeStoreSet(WFMStore oldStore, WFMStore newStore);
    }

    /**
     * Method to set the arguments for UI
     *
     * @param args
     */
    public void setUIArguments(Bundle args) {
        // Null arguments or a missing store leave the views as inflated.
        if (args != null) {
            this.mSelectedStore = (WFMStore) args.getSerializable("STORE");
            if (mSelectedStore != null) {
                // Sets the home button first, since it depends only on the store and the saved
                // preferences.
                setHomeButton();
                String storePhoneNumber = this.mSelectedStore.getPhone();

                // The phone view is only clickable when the device can place calls; otherwise the
                // number is plain text.
                if (mTvPhoneValue != null && !TextUtils.isEmpty(storePhoneNumber)) {
                    mTvPhoneValue.setText(storePhoneNumber);
                    if (WFMStoreUtils.isTelephonyEnabled(getActivity())) {
                        mTvPhoneValue.setOnClickListener(new PhoneClickListener(this));
                    }
                }

                String storeName = mSelectedStore.getName();
                if (!TextUtils.isEmpty(storeName)) {
                    mTvStoreName.setText(storeName);
                }

                String storeAddress = mSelectedStore.getAddress();

                // The address line is built only when a street address exists; with none, the
                // address view keeps its inflated text and gets no click listener.
                if (!TextUtils.isEmpty(storeAddress)) {
                    // Builds the street address, a newline, then what joinString returns for the
                    // city and the state code; the zip code follows after a space only when
                    // present.
                    StringBuilder storeAddressBuilder = new StringBuilder(storeAddress);
                    storeAddressBuilder.append("\n");
                    String zipCode= mSelectedStore.getZipchar();

                    storeAddressBuilder.append(WFMStoreUtils.joinString(",", new String[]{mSelectedStore.getCity(),
                            WFMStoreUtils.getStateCode(this.mSelectedStore.getState())}));

                    if (!TextUtils.isEmpty(zipCode)) {
                        storeAddressBuilder.append(" ").append(zipCode);
                    }

                    mTVAddressValue.setText(storeAddressBuilder);
                    // Tapping the address asks for directions from the device's position to this
                    // store.
                    setClickListenerForMapDisplay(mTVAddressValue, mSelectedStore);

                }

                // Store hours come as HTML-like text; trimHtmlString turns them into plain display
                // text.
                String storeHours = WFMUtils.trimHtmlString(mSelectedStore.getHours());
                mTvTimings1.setText(storeHours);

                /**
                 * updating sale count
                 */
                int saleCount;

                try {
                    // A database failure here leaves the sale count view as it was; onStart fills
                    // it again.
                    saleCount = mFlyerDataManager
                            .getSaleItemNo(mSelectedStore.getTlc());
                    mTvSaleCount.setText(WFMStoreUtils.getSaleOrEventCountText(saleCount));
                    // A non-zero count is shown large at 50sp; zero is shown at 16sp.
                    if (saleCount != 0) {
                        mTvSaleCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0f);
                    } else {
                        mTvSaleCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    }
                } catch (SQLException e) {
                }

                /**
                 * Updating Event count
                 */
                WFMStoreEventDataManager eventDataManager = new WFMStoreEventDataManager(getActivity().getApplicationContext());
                try {
                    List<WFMEvent> storeEvents = eventDataManager.getStoreEvents(mSelectedStore.getTlc());
                    // A null or empty list shows the explore string instead of a count, as does a
                    // database failure below.
                    if (storeEvents != null && !storeEvents.isEmpty()) {
                        mEventCount = storeEvents.size();
                        mTvEventCount.setText(WFMStoreUtils.getSaleOrEventCountText(mEventCount));
                        if (mEventCount != 0) {
                            mTvEventCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0f);
                        } else {
                            mTvEventCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                        }
                    } else {
                        mTvEventCount.setText(getString(R.string.explore));
                        mTvEventCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    }

                } catch (SQLException e) {
                    mTvEventCount.setText(getString(R.string.explore));
                    mTvEventCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called on the main thread about once a second while connected; the newest fix replaces
        // the old one.
        mLocation = location;
    }

    @Override
    public void onStart() {
        super.onStart();
        mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
        mWFMApptentiveEventManager.setApptentiveScreen("StoreDetail");
        // Connects a fresh client on every start; onStop disconnects it.
        initiateLocationUpdates(getActivity());
        /**
         *Register flyer broadcast
         */
        mLocalBroadcastManager.registerReceiver(mWFMStoreFlyersReceiver, new IntentFilter("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_NOS_READY"));
        // One receiver is registered under two filters, one for counts and one for errors;
        // onReceive tells them apart by action.
        mLocalBroadcastManager.registerReceiver(mWFMStoreFlyersReceiver, new IntentFilter("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_ERROR"));

        /**
         * Register receiver for store events
         */
        mLocalBroadcastManager.registerReceiver(mWFMStoreEventsListReceiver, new IntentFilter("com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_READY"));
        mLocalBroadcastManager.registerReceiver(mWFMStoreEventsListReceiver, new IntentFilter("com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_ERROR"));

        // Reads the store again, because onStart also runs when the fragment comes back from being
        // stopped.
        this.mSelectedStore = (WFMStore) getArguments().getSerializable("STORE") ;
        if (mSelectedStore != null) {
            try {
                // A store with no getTlc value keeps the sale count from before.
                if (null != mSelectedStore.getTlc()) {
                    mSaleCount = mFlyerDataManager.getSaleItemNo(mSelectedStore.getTlc());
                }
            } catch (SQLException e) {
                // A read failure shows the zero state.
                mSaleCount = 0;
            }
            mTvSaleCount.setText(WFMStoreUtils.getSaleOrEventCountText(mSaleCount));
            if (mSaleCount != 0) {
                mTvSaleCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0f);
            } else {
                mTvSaleCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            }

            // A fresh event manager replaces the one made in onCreate.
            mWFMStoreEventDataManager = new WFMStoreEventDataManager(getActivity().getApplicationContext());

            try {
                if (null != mSelectedStore.getTlc()) {
                    List<WFMEvent> storeEvents = mWFMStoreEventDataManager.getStoreEvents(mSelectedStore.getTlc());
                    if (storeEvents != null && storeEvents.size() > 0) {
                        mEventCount = storeEvents.size();
                    }
                }
            } catch (SQLException e) {
                // A read failure shows the zero state.
                mEventCount = 0;
            }

            mTvEventCount.setText(WFMStoreUtils.getSaleOrEventCountText(mEventCount));
            if (mEventCount != 0) {
                mTvEventCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0f);
            } else {
                mTvEventCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            }
            // Refreshed here too, since the home store may have changed while the fragment was
            // stopped.
            setHomeButton();
        }

        // The counts and their labels lead to the same screens; the listeners are set again on
        // each start.
        mTvEventCount.setOnClickListener(new EventCountClickListener(this));
        mTvSaleCount.setOnClickListener(new SaleCountClickListener(this));

        mTvEvents.setOnClickListener(new EventsClickListener(this));
        mTvSales.setOnClickListener(new SalesClickListener(this));
    }

    /**
     * Does nothing before onCreateView has found the button.
     */
    private void setHomeButton() {
        if (mBtnHomeButton != null) {
            WFMStore mCurrentStore = WFMPreferencesUtils.getInstance(getActivity())
                    .getHomeStore();
            // The selected store counts as home only when the saved flag is set, both stores and
            // both getTlc values exist, and the values match ignoring case; e.g. "ABC" matches
            // "abc".
            if (WFMPreferencesUtils.getInstance(getActivity())
                    .isHomeStoreFlag()
                    && mCurrentStore != null
                    && mSelectedStore != null
                    && mSelectedStore.getTlc() != null
                    && mCurrentStore.getTlc() != null
                    && mSelectedStore.getTlc().equalsIgnoreCase(
                    mCurrentStore.getTlc())) {
                // Disabled so that the current home store cannot be set again.
                mBtnHomeButton.setEnabled(false);
                mBtnHomeButton
                        .setBackgroundResource(R.drawable.storedetail_mystore_btn);
                mBtnHomeButton.setText(R.string.mystorebtntext);
                mBtnHomeButton.setTextColor(getResources().getColor(
                        R.color.orangelightcolor));
            } else {
                mBtnHomeButton.setEnabled(true);
                mBtnHomeButton.setTextColor(getResources().getColor(
                        R.color.homestore_color));
                mBtnHomeButton.setText(R.string.setasmystore);

                // The listener remembers the home store as it is now, so its click can report the
                // old store next to the new one.
                mBtnHomeButton.setOnClickListener(new HomeStoreClickListener(this, mCurrentStore));

                mBtnHomeButton
                        .setBackgroundResource(R.drawable.eclipse3copy2);
            }
        }
    }

    /**
     * Disconnect location updates and unregister data receivers when fragment is stopped
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            // Disconnecting the client also ends the location updates requested in onConnected.
            mGoogleApiClient.disconnect();
        }
        // With LocalBroadcastManager, one call removes every filter the receiver was registered
        // with, so one call per receiver is enough.
        mLocalBroadcastManager.unregisterReceiver(mWFMStoreFlyersReceiver);
        mLocalBroadcastManager.unregisterReceiver(mWFMStoreEventsListReceiver);
    }

    final void showCallConfirmDialog(String phoneNumber) {
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        FragmentManager fmgr = this.getChildFragmentManager();
        // The formatted number is both the dialog title and the number it dials.
        WFMCallConfirmDialog.newInstance(WFMUtils.formatPhoneNumber(phoneNumber)).show(fmgr, "CALCONFIRMDIALOG");
    }

    final void showMapWithDirections(double latitude,double longitude) {
        // With no fix yet, a toast asks the user to enable location instead of opening directions.
        if (mLocation != null) {
            WFMUtils.showMapWithDirections(getActivity(),mLocation.getLatitude(),mLocation.getLongitude(), latitude, longitude);
        } else {
            Toast.makeText(getActivity(), "Unable to get current location, please enable location services", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if(mGoogleApiClient.isConnected()) {
            // High accuracy with a one-second interval keeps mLocation fresh while the window is
            // shown.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(1000L);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest,this);
            // The last known position fills mLocation at once; it may be null until the first
            // update arrives.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }


    /**
     * Handles the flyer count and flyer error broadcasts, acting only on those for the selected
     * store.
     */
    class StoreFlyersReceiver extends BroadcastReceiver {

        private StoreFlyersReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action decides the branch: counts go to FlyerCountRunnable, errors to
            // FlyerErrorRunnable.
            if (intent.getAction().equals(
                    "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_NOS_READY")) {
                String storetlc = intent
                        .getStringExtra("wflstoretlc");
                // FIRING ONLY FOR STORES WE NEED
                if (storetlc.equalsIgnoreCase(mSelectedStore.getTlc())) {
                    // The count arrives as text; FlyerCountRunnable parses it.
                    String numberOfSales = intent
                            .getStringExtra("wfmsalesnos");

                    // runOnUiThread runs the work at once when already on the UI thread and posts
                    // it otherwise; getActivity is set while the receiver is registered, between
                    // onStart and onStop.
                    getActivity().runOnUiThread(new FlyerCountRunnable(this, numberOfSales));

                }
            } else if (intent.getAction().equals(
                    "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_ERROR")) {
                String storetlc = intent
                        .getStringExtra("wflstoretlc");
                // Error broadcasts for other stores are ignored, like counts.
                if (storetlc.equalsIgnoreCase(mSelectedStore.getTlc())) {
                    getActivity().runOnUiThread(new FlyerErrorRunnable(this));
                }

            }
        }
    }

    private void setClickListenerForMapDisplay(View view, WFMStore store) {
        view.setOnClickListener(new MapDisplayClickListener(this, store));
    }

    /**
     * On a ready broadcast it reads the selected store's events from the database; on an error
     * broadcast it shows the last event count again.
     */
    class StoreEventsReceiver extends BroadcastReceiver {

        private StoreEventsReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_READY")) {
                try {
                    // The broadcast carries no data, only the signal to read the events from the
                    // database again.
                    List<WFMEvent> storeEvents = mWFMStoreEventDataManager
                            .readStoreEventsFromDB(mSelectedStore.getTlc());
                    // An empty or null list leaves the event view unchanged.
                    if (storeEvents != null && !storeEvents.isEmpty()) {
                        getActivity().runOnUiThread(new EventsLoadedRunnable(this, storeEvents));
                    }
                } catch (SQLException e) {
                    // A read failure shows the explore string at the small size.
                    getActivity().runOnUiThread(new EventsLoadFailedRunnable(this));
                }
            } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_ERROR")) {
                getActivity().runOnUiThread(new EventErrorRunnable(this));
            }
        }
    }

    /**
     * Shows a count in its view: large when there is one, small for the word shown for none.
     */
    final void showCount(TextView countView, int count) {
        // For example, a count of 3 shows at 50sp; 0 shows whatever getSaleOrEventCountText
        // returns for it, at 16sp.
        countView.setText(WFMStoreUtils.getSaleOrEventCountText(count));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, count != 0 ? 50.0f : 16.0f);
    }

    /**
     * Shows the events of the selected store in the content area.
     */
    final void showStoreEvents() {
        // Shown in the content area under the tag the constant names, for the store this window
        // shows.
        showFrameInContentLayout(WFMStoreEventsFragment.newInstance(WFMStoreConstants.STORE_EVENT_FRAGMENT_TITLE, mSelectedStore),
                WFMStoreConstants.STORE_EVENT_FRAGMENT);
    }

    /**
     * Shows the sale items of the selected store in the content area.
     */
    final void showStoreSales() {
        // Shown in the content area under the tag the constant names, for the store this window
        // shows.
        showFrameInContentLayout(WFMStoreFlyersFragment.getInstance(WFMStoreConstants.SALE_FRAGMENT_TITLE, mSelectedStore),
                WFMStoreConstants.SALE_FRAGMENT);
    }

    /**
     * Tapping the events label shows the store's events.
     */
    private class EventsClickListener implements View.OnClickListener {
        private final WFMMapWindowFragment mFragment;

        EventsClickListener(WFMMapWindowFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            mFragment.showStoreEvents();
        }
    }

    /**
     * Tapping the sales label shows the store's sale items.
     */
    private class SalesClickListener implements View.OnClickListener {
        private final WFMMapWindowFragment mFragment;

        SalesClickListener(WFMMapWindowFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            mFragment.showStoreSales();
        }
    }

    /**
     * Tapping the event count shows the store's events, as the label does.
     */
    private class EventCountClickListener extends EventsClickListener {
        EventCountClickListener(WFMMapWindowFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Tapping the sale count shows the store's sale items, as the label does.
     */
    private class SaleCountClickListener extends SalesClickListener {
        SaleCountClickListener(WFMMapWindowFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Tapping the phone number asks whether to call the store.
     */
    private class PhoneClickListener implements View.OnClickListener {
        private final WFMMapWindowFragment mFragment;

        PhoneClickListener(WFMMapWindowFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Reads the phone number when tapped, so the selected store at that moment is the one
            // called.
            mFragment.showCallConfirmDialog(mFragment.mSelectedStore.getPhone());
        }
    }

    /**
     * Tapping the address shows the directions to the store, when it has a position.
     */
    private class MapDisplayClickListener implements View.OnClickListener {
        private final WFMMapWindowFragment mFragment;
        private final WFMStore mStore;

        MapDisplayClickListener(WFMMapWindowFragment fragment, WFMStore store) {
            mFragment = fragment;
            mStore = store;
        }

        @Override
        public void onClick(View v) {
            // A store without a latitude or longitude makes the tap do nothing.
            if (mStore != null && mStore.getLat() != null && mStore.getLon() != null) {
                mFragment.showMapWithDirections(mStore.getLat(), mStore.getLon());
            }
        }
    }

    /**
     * Makes the selected store the home store and tells the store locator, which renames the rows
     * of the old and the new home store.
     */
    private class HomeStoreClickListener implements View.OnClickListener {
        private final WFMMapWindowFragment mFragment;
        private final WFMStore mOldHomeStore;

        /**
         * @param oldHomeStore the home store until now, or null
         */
        HomeStoreClickListener(WFMMapWindowFragment fragment, WFMStore oldHomeStore) {
            mFragment = fragment;
            mOldHomeStore = oldHomeStore;
        }

        @Override
        public void onClick(View v) {
            WFMPreferencesUtils preferences = WFMPreferencesUtils.getInstance(mFragment.getActivity());
            // The preferences are written before setHomeButton runs, so its comparison finds the
            // new home store and disables the button.
            preferences.setHomeStore(mFragment.mSelectedStore);
            preferences.setHomeStoreFlag(true);
            // The listener gets the old store, which may be null, and the new one.
            mFragment.homeStoreSetListener.onHomeStoreSet(mOldHomeStore, mFragment.mSelectedStore);
            mFragment.setHomeButton();
        }
    }

    /**
     * Keeps touches on the info window from reaching the map below it, where a tap would close
     * the window.
     */
    private class MapInfoWindowTouchListener implements View.OnTouchListener {

        /**
         * @param fragment the fragment whose window it is
         */
        MapInfoWindowTouchListener(WFMMapWindowFragment fragment) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only called for touches no child view took, so the child click listeners still work.
            return true;
        }
    }

    /**
     * Shows the sale count that a flyer broadcast gave (text of a number; anything else counts as
     * none).
     */
    private class FlyerCountRunnable implements Runnable {
        private final String mNumberOfSales;

        /**
         * @param receiver the receiver that got the count
         * @param numberOfSales the count as the broadcast gave it
         */
        FlyerCountRunnable(StoreFlyersReceiver receiver, String numberOfSales) {
            mNumberOfSales = numberOfSales;
        }

        @Override
        public void run() {
            try {
                // For example, "12" or " 12 " gives 12; null, "" or "abc" gives 0.
                mSaleCount = TextUtils.isEmpty(mNumberOfSales) ? 0 : Integer.parseInt(mNumberOfSales.trim());
            } catch (NumberFormatException e) {
                mSaleCount = 0;
            }
            showCount(mTvSaleCount, mSaleCount);
        }
    }

    /**
     * The flyers could not be had: shows the last sale count again.
     */
    private class FlyerErrorRunnable implements Runnable {

        /**
         * @param receiver the receiver that got the error
         */
        FlyerErrorRunnable(StoreFlyersReceiver receiver) {
        }

        @Override
        public void run() {
            // Shows mSaleCount again, which keeps the last value shown.
            showCount(mTvSaleCount, mSaleCount);
        }
    }

    /**
     * Shows the number of events read after an events broadcast.
     */
    private class EventsLoadedRunnable implements Runnable {
        private final List<WFMEvent> mStoreEvents;

        /**
         * @param receiver the receiver that got the broadcast
         * @param storeEvents the store's events
         */
        EventsLoadedRunnable(StoreEventsReceiver receiver, List<WFMEvent> storeEvents) {
            mStoreEvents = storeEvents;
        }

        @Override
        public void run() {
            // The list is non-empty, since the receiver only posts this runnable then.
            mEventCount = mStoreEvents.size();
            showCount(mTvEventCount, mEventCount);
        }
    }

    /**
     * The events could not be read: shows the word for none, as when the window is filled.
     */
    private class EventsLoadFailedRunnable implements Runnable {

        /**
         * @param receiver the receiver that got the broadcast
         */
        EventsLoadFailedRunnable(StoreEventsReceiver receiver) {
        }

        @Override
        public void run() {
            // Leaves mEventCount unchanged, so an error broadcast later shows the count from
            // before.
            mTvEventCount.setText(getString(R.string.explore));
            mTvEventCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        }
    }

    /**
     * The events could not be had: shows the last event count again.
     */
    private class EventErrorRunnable implements Runnable {

        /**
         * @param receiver the receiver that got the error
         */
        EventErrorRunnable(StoreEventsReceiver receiver) {
        }

        @Override
        public void run() {
            // Shows mEventCount again, which keeps the last value shown.
            showCount(mTvEventCount, mEventCount);
        }
    }
}
