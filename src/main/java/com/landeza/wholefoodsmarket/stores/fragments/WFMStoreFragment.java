/*
 * Runs the store locator screen by putting a list child fragment and a map child fragment, plus a
 * header fragment when the layout has room for one, into containers found in its inflated layout.
 * Store results arrive as local broadcasts while the fragment is started. A receiver posts ready
 * and error work to a main-thread handler, and timeouts open a retry dialog. The store list, the
 * list/map preference and the reference point are kept in fields, saved under "STORE_BUNDLE" and
 * read back in onCreateView. The host activity must implement WFMStoreFragmentListener, and
 * onActivityCreated must run before onStart, because it builds the receiver and broadcast manager
 * that onStart and onStop use.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.fragments.WFMErrorDialog;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.utilities.WFMAlertDialog;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WFMStoreFragment extends WFMBaseFragment implements WFMMapWindowFragment.WFMHomeStoreSetListener {

    /**
     * Last list child found or created; most methods look it up again by its class-name tag before
     * using it.
     */
    private WFMStoreLocatorListFragment mListFragment;
    private WFMStoreLocatorMapFragment mMapFragment;
    /**
     * Stores currently held. Becomes null when loadAllStores hits an SQLException, or when a
     * restored bundle lacks "SELECTED_STORE_LIST".
     */
    private ArrayList<WFMStore> mStoreList = new ArrayList<WFMStore>();
    /**
     * Restored bundle, set and cleared within the same onCreateView call.
     */
    private Bundle savedState = null;
    /**
     * Either "LIST" or "MAP". On layouts with one container it decides which child onCreateView
     * adds. updateMapFragment sets "MAP", and updateListFragment sets "LIST" only when it creates
     * a list.
     */
    private String mStoreTabPreference = "LIST";
    /**
     * Reference point handed to the map and saved under "REF_LAT_LNG". Here it is only assigned
     * from restored state.
     */
    private String mReferenceLatLng = "";
    private boolean bServiceCalled = false;

    /**
     * Host activity, cast in onActivityCreated; the retry and hamburger listeners reach it through
     * the fragment.
     */
    WFMStoreFragmentListener mCallback;
    /**
     * Root view, kept across onCreateView calls; the update methods find their containers and the
     * search field in it.
     */
    View view;
    /**
     * Replaced on each onActivityCreated. The posted tasks compare their receiver with this field
     * to drop work from an older receiver.
     */
    private StoreListReceiver storeListReceiver;

    private LocalBroadcastManager localBroadcastManager;


    /**
     * Sorts store broadcasts by action. Timeouts open the retry dialog, while ready and error
     * actions are deferred to the handler as tasks that remember this receiver.
     */
    class StoreListReceiver extends BroadcastReceiver {

        /**
         * Created in onActivityCreated with no looper argument, so it posts to the main thread
         * that runs the fragment callbacks.
         */
        private final Handler handler;

        public StoreListReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // May be null. It is passed on as is: refreshList ignores a null bundle and
            // updateLocations skips one.
            final Bundle resultData = intent.getBundleExtra("STORE_LIST_BUNDLE");

            String strAction = intent.getAction();

            if (strAction != null) {
                // Timeout actions show the retry dialog straight away.
                if (strAction.equals("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_TIMEOUT_LOCATION_INTENT") || strAction.equals("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_TIMEOUT_SEARCH_INTENT")) {

                    showRetryAlertDialog(strAction);
                } else if (strAction.equals("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_READY") || intent.getAction().equals("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_MAP_READY_INTENT")) {
                    // Passing this receiver lets the task do nothing if a later onActivityCreated
                    // has installed a different one.
                    handler.post(new StoreListReadyTask(this, resultData));
                } else if (strAction.equals("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_ERROR")) {
                    handler.post(new StoreListErrorTask(this));
                }
            }

        }
    }

    /**
     * Builds the timeout dialog through WFMAlertDialog.showMessage. Retry re-requests according to
     * the timed-out action, and Cancel only dismisses the dialog.
     */
    private void showRetryAlertDialog(String strAction) {
        AlertDialog.Builder builder = WFMAlertDialog.showMessage(getActivity(), R.string.submission_time_out, getString(R.string.resubmit_message), true);
        builder.setPositiveButton(getString(R.string.retry), new RetryClickListener(this, strAction));
        builder.setNegativeButton(getString(R.string.cancel), new CancelClickListener(this));
        builder.create();
        builder.show();
    }

    /**
     * Runs after onCreateView, so the view field is already set when the hamburger icon is looked
     * up.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (WFMStoreFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement WFMStoreFragmentListener methods");
        }
        // Each call makes a new receiver and handler, so tasks already posted by the previous
        // receiver find themselves outdated and do nothing.
        storeListReceiver = new StoreListReceiver(new Handler());
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        // On phones this layout carries the hamburger icon. On tablets, WFMStoreHeaderFragment
        // wires any icon in its own layout.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (view.findViewById(R.id.hamburger_icon) != null) {
                view.findViewById(R.id.hamburger_icon).setOnClickListener(null);
                view.findViewById(R.id.hamburger_icon).setOnClickListener(new FragmentHamburgerClickListener(this));
            }
        }
    }

    /** finds initially checked list or map item and adds appropriately to container */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is removed from its old parent before the field is
        // overwritten by a fresh inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        view = inflater.inflate(R.layout.activity_store_locator, container, false);
        ViewGroup llLayoutList = (ViewGroup) view.findViewById(R.id.activity_store_locator_list_container);
        ViewGroup llLayoutMap = (ViewGroup) view.findViewById(R.id.activity_store_locator_map_container);
        ViewGroup llHeaderLayout = (ViewGroup) view.findViewById(R.id.header_fragment_layout);

        // if both containers exist, list and map are shown side by side
        if (llLayoutList != null && llLayoutMap != null) {
            if (llHeaderLayout != null) {
                addHeaderFragment();
            }
            addListFragment(view);
            addMapFragment(view);
        }
        else if (llLayoutList != null && mStoreTabPreference.compareTo("LIST") == 0) {
            addListFragment(view);
        }
        else if (llLayoutMap != null && mStoreTabPreference.compareTo("MAP") == 0) {
            addMapFragment(view);
        }

        // The instance bundle is read only when no restored bundle is held. The bundle is cleared
        // below, so a later save builds a new one from the fields.
        if (savedInstanceState != null && savedState == null) {
            savedState = savedInstanceState.getBundle("STORE_BUNDLE");
        }

        if (savedState != null) {
            // saveState writes the list under "SELECTED_STORE_LIST" and the reference point
            // under "REF_LAT_LNG".
            mStoreTabPreference = savedState.getString("PREFERENCE");
            // Unchecked cast; this yields null if the key is absent.
            mStoreList = (ArrayList<WFMStore>) savedState.getSerializable("SELECTED_STORE_LIST");
            mReferenceLatLng = savedState.getString("REF_LAT_LNG");
        }

        savedState = null;

        //Show Network error if not connected
        if (!WFMUtils.isNetworkAvailable(getActivity())) {
            WFMUtils.showNetworkErrorDialog("STORE_FRAGMENT", getActivity(), getFragmentManager());
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            updateHeader(1, "FIND A STORE");
        } else {
            updateHeader(4, "FIND A STORE");
        }
        return view;
    }

    /**
     * Reuses the list child found by tag, or makes a new one. It goes into the list container, or
     * into the map container when the layout has only that one. Unlike the map, it is not added to
     * the back stack.
     */
    private void addListFragment(View view) {
        ViewGroup llLayoutList = (ViewGroup) view.findViewById(R.id.activity_store_locator_list_container);
        ViewGroup llLayoutMap = (ViewGroup) view.findViewById(R.id.activity_store_locator_map_container);
        mListFragment = (WFMStoreLocatorListFragment) getChildFragmentManager().findFragmentByTag(WFMStoreLocatorListFragment.class.getName());

        if (mListFragment == null) {
            mListFragment = new WFMStoreLocatorListFragment();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (llLayoutList != null) {
            transaction.replace(llLayoutList.getId(), mListFragment, WFMStoreLocatorListFragment.class.getName());
        }
        else if (llLayoutMap != null) {
            transaction.replace(llLayoutMap.getId(), mListFragment, WFMStoreLocatorListFragment.class.getName());
        }

        transaction.commit();
    }

    /**
     * Adds a new header each time. Because it passes a "TITLE" argument, setUIArguments shows the
     * title and hides the list/map segments.
     */
    private void addHeaderFragment() {
        ViewGroup llHeaderLayout = (ViewGroup) view.findViewById(R.id.header_fragment_layout);

        if (llHeaderLayout != null) {
            WFMStoreHeaderFragment headerFragment = new WFMStoreHeaderFragment();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.replace(llHeaderLayout.getId(), headerFragment, WFMStoreHeaderFragment.class.getName());

            // Capacity 1, for the single title entry.
            Bundle bundle = new Bundle(1);
            bundle.putString("TITLE", getString(R.string.find_a_store_CAPS));
            headerFragment.setArguments(bundle);

            transaction.commit();
        }
    }

    /**
     * A new map gets the current list and reference point as arguments, and an existing map
     * receives them through updateMap. The transaction is added to the back stack under the map's
     * class name.
     */
    private void addMapFragment(View view) {
        ViewGroup llLayoutList = (ViewGroup) view.findViewById(R.id.activity_store_locator_list_container);
        ViewGroup llLayoutMap = (ViewGroup) view.findViewById(R.id.activity_store_locator_map_container);
        Bundle args = new Bundle();
        args.putSerializable("SELECTED_STORE_LIST", mStoreList);
        args.putString("REF_LAT_LNG", mReferenceLatLng);

        mMapFragment = (WFMStoreLocatorMapFragment) getChildFragmentManager().findFragmentByTag(WFMStoreLocatorMapFragment.class.getName());

        if (mMapFragment == null) {
            mMapFragment = new WFMStoreLocatorMapFragment();
            //Send the store list and reference location
            mMapFragment.setArguments(args);
        }
        else {
            mMapFragment.updateMap(args);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (llLayoutMap != null) {
            transaction.replace(llLayoutMap.getId(), mMapFragment, WFMStoreLocatorMapFragment.class.getName());
        }
        else if (llLayoutList != null) {
            transaction.replace(llLayoutList.getId(), mMapFragment, WFMStoreLocatorMapFragment.class.getName());
        }

        transaction.addToBackStack(WFMStoreLocatorMapFragment.class.getName());
        transaction.commit();
    }

    /**
     * onStart - register broadcast receiver for STORE_LIST_READY, STORE_LIST_MAP_READY_INTENT and STORE_LIST_ERROR
     */
    public void onStart() {

        super.onStart();

        // The two timeout actions are registered as well, so that showRetryAlertDialog can run for
        // them.
        IntentFilter storeListReadyFilter = new IntentFilter();

        storeListReadyFilter.addAction("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_READY");
        storeListReadyFilter.addAction("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_MAP_READY_INTENT");
        storeListReadyFilter.addAction("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_ERROR");
        storeListReadyFilter.addAction("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_TIMEOUT_LOCATION_INTENT");
        storeListReadyFilter.addAction("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_TIMEOUT_SEARCH_INTENT");

        // Registered only between onStart and onStop, so broadcasts sent while stopped never reach
        // this receiver.
        localBroadcastManager.registerReceiver(storeListReceiver, storeListReadyFilter);

        Bundle arg = getArguments();

        // On each start, a "STORE_LIST" argument overrides whatever list the field held, including
        // restored state.
        if (arg != null && arg.getSerializable("STORE_LIST") != null) {
            mStoreList = (ArrayList<WFMStore>) arg.getSerializable("STORE_LIST");
        }

        //Check if list is not populated - ask activity to pass the stores to the fragment

        if (mCallback != null && (mStoreList == null || mStoreList.isEmpty())) {
            mCallback.loadStoresForCurrentLocation();
        }
        else if (mStoreList != null && !mStoreList.isEmpty()){
            // This branch is reached only with a non-empty list. The list may have come from
            // restored state while arg is null, in which case no single store is passed.
            WFMStore singleStore = arg != null ? (WFMStore) arg.getSerializable("STORE_DETAILS_BUNDLE_DATA") : null;
            Bundle bundle = new Bundle();
            bundle.putSerializable("STORE_LIST", mStoreList);
            bundle.putSerializable("STORE", singleStore);
            refreshList(bundle);
        }

        //Analytics
        WFMScreenMetaData screenMetaData = new WFMScreenMetaData("Find a Store", "Store");
        screenMetaData.addJanrainId();
        screenMetaData.addSelectedStore();
        // Dereferences mCallback, so the host must have been set in onActivityCreated.
        screenMetaData.addGPSEnabled(mCallback.isLocationAvailable());
        WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), screenMetaData);
    }


    /**
     * onStop unregister the StoreListReceiver
     */
    public void onStop()
    {
        super.onStop();
        // Unregister the listener using the localBroadcastManager
        localBroadcastManager.unregisterReceiver(storeListReceiver);
    }

    /**
     * Its keys match the ones onCreateView reads back from "STORE_BUNDLE".
     */
    private Bundle saveState() {
        // Save UI state changes to the savedInstanceState.
        // This bundle is read back in onCreateView.
        Bundle bundle = new Bundle();
        bundle.putString("PREFERENCE", mStoreTabPreference);
        bundle.putSerializable("SELECTED_STORE_LIST", mStoreList);
        bundle.putString("REF_LAT_LNG", mReferenceLatLng);
        return bundle;
    }

    /**
     * Writes a restored bundle as is while one is held; otherwise it writes the current
     * preference, list and reference point through saveState.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedState != null) {
            savedInstanceState.putBundle("STORE_BUNDLE", savedState);
        }
        else {
            Bundle bundle = saveState();
            savedInstanceState.putBundle("STORE_BUNDLE", bundle);
        }
    }

    /**
     * Forwards the bundle to the map found by tag. It does nothing when there is no map or no
     * bundle. StoreListReadyTask calls it after refreshList.
     */
    public void updateLocations(Bundle bundle) {
        mMapFragment = (WFMStoreLocatorMapFragment)
                getChildFragmentManager().findFragmentByTag(WFMStoreLocatorMapFragment.class.getName());
        if (mMapFragment != null) {
            if (bundle != null) {
                mMapFragment.updateLocations(bundle);
            }
        }
    }

    /**
     * Uses the cached map reference without a tag lookup.
     */
    public void updateSelectedStore(Bundle bundle) {
        if (mMapFragment != null) {
            mMapFragment.updateSelectedStore(bundle);
        }
    }

    /**
     * Switches to the map. A missing map is created with the bundle as arguments, with the search
     * text added under "SEARCH_TEXT". An existing map gets the bundle through updateLocations and
     * the text under "SEARCHTEXT" through setSearchText. The creating path needs a non-null bundle
     * and writes into the caller's bundle, and both paths need etSearchText in the layout.
     */
    public void updateMapFragment(Bundle bundle) {
        ViewGroup llLayoutList = (ViewGroup) view.findViewById(R.id.activity_store_locator_list_container);
        ViewGroup llLayoutMap = (ViewGroup) view.findViewById(R.id.activity_store_locator_map_container);
        EditText etSearchText = (EditText) view.findViewById(R.id.etSearchText);

        mMapFragment = (WFMStoreLocatorMapFragment) getChildFragmentManager().findFragmentByTag(WFMStoreLocatorMapFragment.class.getName());

        mStoreTabPreference = "MAP";

        if (mMapFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            mMapFragment = new WFMStoreLocatorMapFragment();
            // Adds the key to the caller's own bundle object.
            bundle.putString("SEARCH_TEXT", etSearchText.getText().toString());
            mMapFragment.setArguments(bundle);
            if (llLayoutMap != null) {
                transaction.replace(llLayoutMap.getId(), mMapFragment, WFMStoreLocatorMapFragment.class.getName());
            }
            else if (llLayoutList != null) {
                transaction.replace(llLayoutList.getId(), mMapFragment, WFMStoreLocatorMapFragment.class.getName());
            }
            transaction.commit();
        }
        else {
            mMapFragment.updateLocations(bundle);
            Bundle searchText = new Bundle();
            searchText.putString("SEARCHTEXT",etSearchText.getText().toString());
            mMapFragment.setSearchText(searchText);
        }
    }

    public void updateListFragment(Bundle bundle) {
        ViewGroup llLayoutList = (ViewGroup) view.findViewById(R.id.activity_store_locator_list_container);
        ViewGroup llLayoutMap = (ViewGroup) view.findViewById(R.id.activity_store_locator_map_container);
        mListFragment = (WFMStoreLocatorListFragment) getChildFragmentManager().findFragmentByTag(WFMStoreLocatorListFragment.class.getName());

        // A new list is created only when none exists, and a shown one is refreshed; a detached or
        // removing fragment is left alone.
        if (mListFragment == null || !mListFragment.isDetached() && !mListFragment.isRemoving()) {
            // Only the creating path changes the preference and writes the search text into the
            // caller's bundle.
            if (mListFragment == null) {
                mStoreTabPreference = "LIST";
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                if (mListFragment == null) {
                    mListFragment = new WFMStoreLocatorListFragment();
                }
                bundle.putString("SEARCH_TEXT", ((EditText) view.findViewById(R.id.etSearchText)).getText().toString());
                mListFragment.setArguments(bundle);
                if (llLayoutList != null) {
                    transaction.replace(llLayoutList.getId(), mListFragment, WFMStoreLocatorListFragment.class.getName());
                }
                else if (llLayoutMap != null) {
                    transaction.replace(llLayoutMap.getId(), mListFragment, WFMStoreLocatorListFragment.class.getName());
                }
                transaction.commit();
            } else if (mListFragment.isAdded()){
                refreshList(bundle);
            }
        }
    }

    /**
     * Returns the field itself, which may be null after a failed load.
     */
    public ArrayList<WFMStore> getmStoreList() {
        return mStoreList;
    }

    public String getmReferenceLatLng() {
        return mReferenceLatLng;
    }

    /**
     * Reads every store through WFMStoreDataManager.readAllStores. A failed read or an empty
     * result shows a toast. Otherwise refreshList receives a copy, so the bundle does not share
     * the field's list object.
     */
    public void loadAllStores() {
        List<WFMStore> storesList;
        WFMStoreDataManager storemgr = new WFMStoreDataManager(getActivity().getApplicationContext());

        try {
            storesList = storemgr.readAllStores();
            mStoreList = new ArrayList<WFMStore>(storesList);
        } catch (SQLException e) {
            mStoreList = null;
        }

        if (mStoreList == null || mStoreList.isEmpty()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_stores_found), Toast.LENGTH_SHORT).show();
        }
        else {
            Bundle args = new Bundle();
            args.putSerializable("STORE_LIST", new ArrayList<WFMStore>(mStoreList));
            refreshList(args);
        }
    }

    /**
     * Does nothing for a null bundle or a detached or removing fragment. A missing or empty list
     * shows a toast. Otherwise an existing map is reinitialized, an existing list is refreshed
     * with the stores and reference point, and with no list the host gets onSearchComplete.
     * mStoreList is not changed here.
     */
    public void refreshList(Bundle args) {
        if (args != null && !isDetached() && !isRemoving()) {
            List<WFMStore> storesList;
            if (args.getSerializable("STORE_LIST") != null) {
                storesList = (List<WFMStore>) args.getSerializable("STORE_LIST");
            }
            else {
                storesList = null;
            }

            String refLatLng = args.getString("REF_LAT_LNG");

            // By operator precedence, an empty list with no activity skips the toast and takes the
            // else branch with the empty list.
            if (storesList == null || (storesList.isEmpty() && getActivity() != null)) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_stores_found), Toast.LENGTH_SHORT).show();
            }
            else {
                //update map and list fragment
                if (getChildFragmentManager() != null && getChildFragmentManager().findFragmentByTag(WFMStoreLocatorMapFragment.class.getName()) != null) {
                    mMapFragment = (WFMStoreLocatorMapFragment) getChildFragmentManager().findFragmentByTag(WFMStoreLocatorMapFragment.class.getName());
                    mMapFragment.initializeMap();
                }

                if (getChildFragmentManager() != null && getChildFragmentManager().findFragmentByTag(WFMStoreLocatorListFragment.class.getName()) != null) {
                    mListFragment = (WFMStoreLocatorListFragment) getChildFragmentManager().findFragmentByTag(WFMStoreLocatorListFragment.class.getName());
                    mListFragment.refreshList(storesList, refLatLng);
                }
                else {
                    if (mCallback != null) {
                        mCallback.onSearchComplete(new ArrayList<WFMStore>(storesList), refLatLng);
                    }
                }
            }
        }
    }

    /**
     * The list found by tag takes the location first. Without one, the cached map does.
     */
    public void updateStoreListForLocation(Location loc) {
        mListFragment = (WFMStoreLocatorListFragment)
                getChildFragmentManager().findFragmentByTag(WFMStoreLocatorListFragment.class.getName());
        if (mListFragment != null) {
            mListFragment.updateStoreListForLocation(loc);
        }
        else if (mMapFragment != null) {
            mMapFragment.updateStoreListForLocation(loc);
        }
    }

    /**
     * Relabels only the visible rows of the list, matching stores by getTlc ignoring case. A
     * non-null setStore has its row reset to its plain name, and isMyStore's row gets a suffix in
     * black. The loop stops once both are done. When setStore is null, that half counts as done
     * from the start. isMyStore must not be null.
     */
    @Override
    public void onHomeStoreSet(WFMStore setStore, WFMStore isMyStore) {
        boolean isRefreshNeeded = setStore == null;
        boolean isMyStoreUpdated = false;

        if (mListFragment != null) {
            ListView listView = mListFragment.getListView();
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();

            for (int i = first; i <= last; i++) {
                WFMStore store = (WFMStore) listView.getItemAtPosition(i);

                if(setStore != null && setStore.getTlc().equalsIgnoreCase(store.getTlc()) && !isRefreshNeeded) {
                    // getChildAt counts only visible children, so the first visible position is
                    // subtracted. For example, with first 5 and i 7, this gives child 2.
                    int wantedPosition = i - first;

                    View wantedView = listView.getChildAt(wantedPosition);
                    ((TextView) wantedView.findViewById(R.id.storeName)).setText(setStore.getName());

                    //Update listView
                    listView.getAdapter().getView(i, wantedView, listView);

                    isRefreshNeeded = true;
                }
                else if (!isMyStoreUpdated && isMyStore.getTlc().equalsIgnoreCase(store.getTlc())) {
                    int wantedPosition = i - first;

                    View wantedView = listView.getChildAt(wantedPosition);

                    StringBuilder storeName = new StringBuilder(isMyStore.getName());
                    // startIndex is the name length before " (" is appended, so startIndex+1 skips
                    // the space. With "Austin" (6) and a label of 5 characters, the text is 14
                    // long and the span covers 7 to 14, the parentheses and label.
                    int startIndex = storeName.length();
                    String myStoreText = getString(R.string.mystorebtntext);
                    storeName.append(" (").append(myStoreText).append(")");

                    Spannable spannableText = new SpannableString(storeName);

                    spannableText.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex+1, storeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ((TextView)wantedView.findViewById(R.id.storeName)).setText(spannableText);

                    //Update listView
                    listView.getAdapter().getView(i, wantedView, listView);

                    isMyStoreUpdated = true;
                }

                if (isRefreshNeeded && isMyStoreUpdated) {
                    break;
                }
            }

        }

        // Sent even when there is no list fragment.
        WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Stores", "Set Home Store", isMyStore.getTlc(), "Store Details");

    }

    /**
     * Shown through the child fragment manager under a fixed tag.
     */
    public void showError() {
        WFMErrorDialog dialog = WFMErrorDialog.newInstance(getString(R.string.server_error), "");
        dialog.show(getChildFragmentManager(), "WFM_ERROR_DIALOG_TAG");
    }

    /**
     * Callbacks that the host activity must provide; onActivityCreated enforces this with a cast.
     */
    public interface WFMStoreFragmentListener {
        public void onStoreListItemClick(WFMStore storeSelected);
        /**
         * A store of the list was tapped: the position in the list, the list shown and its
         * reference point ("lat,lng", or "").
         */
        void onListItemClick(int position, ArrayList<WFMStore> storeList, String refLatLng);
        public boolean isLocationAvailable();
        public Location getCurrentLocation();
        void onSearchComplete(ArrayList<WFMStore> storeList, String refLatLng);
        public void loadStoresForCurrentLocation();
        public void onLocationIconClick();
    }


    /**
     * Hands a ready store list (on the main thread) to the list and the map, unless the receiver
     * that got it has been replaced since.
     */
    private class StoreListReadyTask implements Runnable {
        private final StoreListReceiver mReceiver;
        private final Bundle mResultData;

        /**
         * @param receiver the receiver that got the list
         * @param resultData the list's bundle ("STORE_LIST", "REF_LAT_LNG"), or null
         */
        StoreListReadyTask(StoreListReceiver receiver, Bundle resultData) {
            mReceiver = receiver;
            mResultData = resultData;
        }

        @Override
        public void run() {
            // An identity comparison against the current field. refreshList, which reinitializes
            // an existing map, runs before updateLocations passes the same bundle to that map.
            if (mReceiver == storeListReceiver) {
                refreshList(mResultData);
                updateLocations(mResultData);
            }
        }
    }

    /**
     * Shows that the store list could not be had, unless the receiver that got the error has been
     * replaced since.
     */
    private class StoreListErrorTask implements Runnable {
        private final StoreListReceiver mReceiver;

        /**
         * @param receiver the receiver that got the error
         */
        StoreListErrorTask(StoreListReceiver receiver) {
            mReceiver = receiver;
        }

        @Override
        public void run() {
            // Errors from a replaced receiver are dropped in the same way.
            if (mReceiver == storeListReceiver) {
                showError();
            }
        }
    }

    /**
     * Asks again for what timed out: the stores near the current location, or the stores for the
     * search text.
     */
    private class RetryClickListener implements DialogInterface.OnClickListener {
        private final WFMStoreFragment mFragment;
        private final String mAction;

        RetryClickListener(WFMStoreFragment fragment, String action) {
            mFragment = fragment;
            mAction = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The location timeout asks the host again. Any other action, in practice the search
            // timeout, reruns the search through a new manager with the current search text and
            // location.
            if (WFMStoreDataManager.STORE_LIST_TIMEOUT_LOCATION_INTENT.equals(mAction)) {
                mFragment.mCallback.loadStoresForCurrentLocation();
            } else {
                EditText searchText = (EditText) mFragment.view.findViewById(R.id.etSearchText);
                // If the layout has no search field, Retry does nothing.
                if (searchText != null) {
                    new WFMStoreDataManager(mFragment.getActivity().getApplicationContext())
                            .getStoreList(searchText.getText().toString(), mFragment.mCallback.getCurrentLocation());
                }
            }
        }
    }

    /**
     * Closes the retry dialog.
     */
    private class CancelClickListener implements DialogInterface.OnClickListener {

        /**
         * @param fragment the fragment whose dialog it is
         */
        CancelClickListener(WFMStoreFragment fragment) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the navigation drawer.
     */
    private class FragmentHamburgerClickListener implements View.OnClickListener {
        private final WFMStoreFragment mFragment;

        FragmentHamburgerClickListener(WFMStoreFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // openNavigationDrawer comes from WFMBaseFragment.
            mFragment.openNavigationDrawer();
        }
    }
}
