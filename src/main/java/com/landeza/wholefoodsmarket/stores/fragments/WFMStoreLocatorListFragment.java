/*
 * Shows the store locator as a searchable list and reports store clicks, finished searches and
 * location prompts to the host activity through WFMStoreFragmentListener. A search typed in the
 * box starts a WFMStoreDataManager lookup but does not read its results; refreshList takes a store
 * list and reference point from outside and loads them into mStoreList and the adapter. mStoreList
 * and mReferenceLatLng are the shared state, filled from arguments, then from the saved
 * "LIST_BUNDLE", then by refreshList or a row click. The root view is inflated once and reused
 * each time the view is recreated. onResume decides whether to show the no-store-or-location
 * message or to ask the activity for a location.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.adapters.StoreListAdapter;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing the list of stores in the store locator.
 * Activities containing this fragment MUST implement the
 * {@link WFMStoreFragment.WFMStoreFragmentListener}
 * interface.
 */
public class WFMStoreLocatorListFragment extends WFMBaseFragment {

    /**
     * Log tag, used when the header container is missing from the inflated layout.
     */
    private static final String TAG = WFMStoreLocatorListFragment.class.getName();

    private ListView mListView;
    private View mListSeparatorView;

    /**
     * Current results; handed to the callback on row clicks and finished searches, and written to
     * the saved state under "STORE_LIST".
     */
    ArrayList<WFMStore> mStoreList = new ArrayList<WFMStore>();

    EditText mSearchEditText;
    ImageView mEditBoxClearButton;

    private StoreListAdapter mStoreListAdapter;
    private View mRootView;
    private WFMApptentiveEventManager mWFMApptentiveEventManager;

    /**
     * Reference point that goes with mStoreList; starts empty and is replaced by arguments, saved
     * state, refreshList or a row click.
     */
    private String mReferenceLatLng = "";

    /**
     * An instance of the listener activity, through which messages are sent when a store is selected.
     */
    WFMStoreFragment.WFMStoreFragmentListener mCallback;

    /**
     * Used for persisting and restoring state during lifecycle events.
     */
    private Bundle mSavedState = null;

    /**
     * Tracks whether the no-store-or-location views are shown, so search() hides them only when
     * needed.
     */
    private boolean mNoStoreOrLocationLayoutDisplaying = false;

    public WFMStoreLocatorListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This makes sure that the host activity has implemented the callback interface
        // If not, it throws an exception
        try {
            // Throws ClassCastException with a clearer message when the activity lacks the
            // interface, so the fragment fails at attach time rather than on the first click.
            mCallback = (WFMStoreFragment.WFMStoreFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement WFMStoreFragmentListener methods");
        }

        // Set an OnItemClickListener on the ListView
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-reads the current location on every click, so the callback gets the position
                // at click time rather than the reference point of the last search.
                mReferenceLatLng = WFMStoreUtils.getCurrentLocationLatLong(getActivity());

                mCallback.onListItemClick(position, mStoreList, mReferenceLatLng);
            }
        });

        if (savedInstanceState != null && mStoreListAdapter == null) {
            if (mSavedState == null) {
                mSavedState = savedInstanceState.getBundle("LIST_BUNDLE");
            }
        }
        // The restored bundle is already applied in onCreateView once the adapter exists, so it is
        // only read here when no adapter has been built.
        if (mSavedState != null) {
            mStoreList = (ArrayList<WFMStore>) mSavedState.getSerializable("STORE_LIST");
            // Writes the current reference point into the retained bundle; onSaveInstanceState
            // reuses that bundle while it is set, so the saved state keeps this value.
            mSavedState.putString("REF_LAT_LNG", mReferenceLatLng);
        }

        /*  Toggle the clear button depending on whether the editbox has text */
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchEditText.getText().toString().length() == 0) {
                    mEditBoxClearButton.setVisibility(View.GONE);
                } else {
                    mEditBoxClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // With location services off or no fix yet, asks the activity for a location (or shows the
        // offline dialog) as soon as the fragment starts.
        if (mCallback != null) {
            if (!(mCallback.isLocationAvailable())
                    || (mCallback.getCurrentLocation() == null)) {
                locationIconClicked();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations; a View can have only one parent, so it is
        // detached from the old container before being returned again.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_storelocator_list, container, false);

            // The layout containing the header fragment (it has an ID of 'id/header_fragment_layout')
            ViewGroup mHeaderFragmentLayout = (ViewGroup) mRootView.findViewById(R.id.header_fragment_layout);

            // Only attempt to instantiate the header fragment if the layout could be found
            if (mHeaderFragmentLayout != null) {
                // Instantiate and inject the header fragment into the corresponding container
                WFMStoreHeaderFragment mHeaderFragment = new WFMStoreHeaderFragment();
                // The header fragment is added only on first inflation; on later calls the reused
                // root view still holds it.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(mHeaderFragmentLayout.getId(),
                        mHeaderFragment, WFMStoreHeaderFragment.class.getName());

                // Add some arguments to the fragment to tell it which tab should be active
                Bundle args = new Bundle();
                // Tells the header fragment that the list tab is the active one.
                args.putString("TAB", "LIST");
                mHeaderFragment.setArguments(args);

                transaction.commit();
            } else {
                Log.e(TAG, "Error trying to create mHeaderFragmentLayout!");
            }
        }
        mListView = (ListView) mRootView.findViewById(R.id.searchList);
        mListSeparatorView = mRootView.findViewById(R.id.listViewTopDivider);

        // Arguments are read first and the saved bundle after, so saved state wins: arguments with
        // 3 stores and a saved bundle with 5 give an adapter with 5.
        if (getArguments() != null) {
            mStoreList = (ArrayList<WFMStore>) getArguments().getSerializable("STORE_LIST");
            mReferenceLatLng = getArguments().getString("REF_LAT_LNG");
        }
        if (savedInstanceState != null) {
            if (mSavedState == null) {
                mSavedState = savedInstanceState.getBundle("LIST_BUNDLE");
            }
        }
        if (mSavedState != null) {
            mStoreList = (ArrayList<WFMStore>) mSavedState.getSerializable("STORE_LIST");
            mReferenceLatLng = mSavedState.getString("REF_LAT_LNG");
        }
        // A new adapter is built on every view creation, because the ListView found in the root
        // view gets no adapter otherwise.
        mStoreListAdapter = new StoreListAdapter(getActivity(), mStoreList);
        mListView.setAdapter(mStoreListAdapter);

        // Grab the button that triggers newSearch
        ImageView searchButton = (ImageView) mRootView.findViewById(R.id.btnSearch);
        mSearchEditText = (EditText) mRootView.findViewById(R.id.etSearchText);

        mEditBoxClearButton = (ImageView) mRootView.findViewById(R.id.searchClearBtn);

        if (getArguments() != null) {
            // Must run after mSearchEditText is looked up; restores the search text passed in
            // under "SEARCH_TEXT".
            setmSearchEditText(getArguments());
        }

        /*  Process editbox enter action on keyboard done key */
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key starts a search; returning false leaves the event unconsumed
                // so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    search(mSearchEditText.getText().toString());
                }
                return false;
            }
        });

        // The restored bundle has now been applied; clearing it makes later saves call saveState()
        // and capture the live fields instead.
        mSavedState = null;
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mSearchEditText.getText().toString());
            }
        });

        hideAndShowClearBtn();

        return mRootView;
    }

    /**
     * Closes the keyboard, hides the no-store message, then starts a lookup with the typed text
     * and the activity's location, and logs analytics and Apptentive events. It relies on onStart
     * having set mWFMApptentiveEventManager.
     */
    final void search(String searchString) {
        WFMStoreUtils.closeSoftKeyboard(getActivity());

        if (mNoStoreOrLocationLayoutDisplaying) {
            hideNoStoreOrLocationLayout();
        }

        // Create a new data manager passing in the String in the EditText
        WFMStoreDataManager newSearch = new WFMStoreDataManager(getActivity().getApplicationContext());

        // Currently we're assuming this is ALWAYS true
        WFMStoreFragment.WFMStoreFragmentListener storeListener =
                (WFMStoreFragment.WFMStoreFragmentListener) getActivity();
        // May be null when no fix is available; it is passed to the data manager as is.
        Location currentLocation = storeListener.getCurrentLocation();

        // Start searching
        newSearch.getStoreList(searchString, currentLocation);
        WFMAnalyticsTracker.pushCustomEvent(this.getActivity(), "Search", "Store Search",
                searchString, "Find a Store");
        mWFMApptentiveEventManager.setApptentiveSection("FindAStore");
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity().getApplicationContext();

        // Hide or show this layout, depending on whether or not there's
        // a favorite-store and/or and enabled Location services.
        if (!WFMUtils.isFavoriteSelected(context) && !WFMUtils.isLocationEnabled(context)) {
            showNoStoreOrLocationLayout();
        } else {
            hideNoStoreOrLocationLayout();

            // We need to get the user to either select a favorite or provide a location
            if (mCallback != null) {
                // Same location check as in onActivityCreated, repeated each time the fragment
                // resumes.
                if (!(mCallback.isLocationAvailable())
                        || (mCallback.getCurrentLocation() == null)) {
                    locationIconClicked();
                }
            }
        }
    }

    /**
     * True when preferences hold a home store.
     */
    private boolean has_favorite() {
        WFMStore favoriteStore = WFMPreferencesUtils.getInstance(getActivity()).getHomeStore();
        return favoriteStore != null;
    }

    /**
     * Closes the keyboard, then either hands the location request to the activity or, with no
     * network, shows the offline error dialog keyed "STORE_LOCATOR_LIST_SEARCH__OFFLINE_ALERT".
     */
    final void locationIconClicked() {
        WFMStoreUtils.closeSoftKeyboard(getActivity());
        if ((WFMUtils.isNetworkAvailable(getActivity()))) {
            mCallback.onLocationIconClick();
        } else {
            WFMUtils.showNetworkErrorDialog("STORE_LOCATOR_LIST_SEARCH__OFFLINE_ALERT",
                    getActivity(), getChildFragmentManager());
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle;
        // Reuses the restored bundle if it has not been applied yet, so state survives a save that
        // comes before the view is rebuilt.
        if (mSavedState != null) {
            bundle = mSavedState;
        } else {
            bundle = saveState();
        }
        outState.putBundle("LIST_BUNDLE", bundle);
    }

    /**
     * Packs the live list and reference point under the same keys that onCreateView and
     * onActivityCreated read back.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();
        state.putSerializable("STORE_LIST", mStoreList);
        state.putString("REF_LAT_LNG", mReferenceLatLng);
        return state;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetched here, so search() must not run before onStart.
        mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
    }

    /**
     * The reference point is always replaced, but the list only when the new one is non-empty and
     * a callback is attached. With 4 stores shown, refreshList(emptyList, "x") keeps the 4 stores,
     * stores "x", and leaves the separator visible.
     */
    public void refreshList(List<WFMStore> storeList, String referenceLatLng) {

        mReferenceLatLng = referenceLatLng;
        // A null storeList yields an empty copy, and the null test below then leaves the list as
        // it is.
        ArrayList<WFMStore> localStoreList = storeList != null
                ? new ArrayList<WFMStore>(storeList) : new ArrayList<WFMStore>();

        if (storeList != null && !storeList.isEmpty() && mCallback != null) {
            mStoreList.clear();
            mStoreList.addAll(localStoreList);
            // The callback is told before the adapter is refilled, and gets mStoreList itself
            // rather than a copy.
            mCallback.onSearchComplete(mStoreList, mReferenceLatLng);

            // The adapter is cleared and refilled from the local copy, so it ends with exactly the
            // new stores.
            mStoreListAdapter.clear();
            mStoreListAdapter.addAll(localStoreList);

            // Marks the home store's row as checked when it appears in the new results.
            int selectedPositionInList = getSelectedStorePositionInList();
            if (selectedPositionInList != -1 && mListView != null) {
                mListView.setItemChecked(selectedPositionInList, true);
            }
        }

        // set up the horizontal black line if the list has data or the list is empty
        if (mListSeparatorView != null) {
            if (mStoreList == null || mStoreList.isEmpty()) {
                mListSeparatorView.setVisibility(View.GONE);
            } else {
                mListSeparatorView.setVisibility(View.VISIBLE);
            }
        }

        if (mStoreListAdapter != null) {
            // Runs even when the list was left unchanged, so the separator and the rows are
            // redrawn together.
            mStoreListAdapter.notifyDataSetChanged();
        }
    }

    public void setmSearchEditText(Bundle bundle) {
        if (bundle != null) {
            String searchString = bundle.getString("SEARCH_TEXT");
            // Requires onCreateView to have run, since mSearchEditText is assigned there.
            mSearchEditText.setText(searchString);
        }
    }

    public void updateStoreListForLocation(Location l) {
        // Starts a lookup for the given location; its results are not read here.
        WFMStoreDataManager newSearch = new WFMStoreDataManager(getActivity().getApplicationContext());
        newSearch.getStoreListForLocation(l);
    }

    /**
     * Linear scan for the home store, matching TLC values case-insensitively. The index is
     * advanced before each comparison, so for TLCs [a, B, c] and a home store of "b" the loop
     * stops with i = 1. Returns -1 for an empty list, no home store, or no match.
     */
    public int getSelectedStorePositionInList() {
        int result = -1;
        if (mStoreList == null || mStoreList.isEmpty()) {
            return result;
        }
        // get home store
        WFMStore favoriteStoreDetails = WFMPreferencesUtils.getInstance(
                getActivity()).getHomeStore();
        int i = -1;
        boolean found = false;
        for (WFMStore store : mStoreList) {
            i++;
            // Stores or a home store without a TLC are skipped rather than compared.
            if (favoriteStoreDetails != null && store.getTlc() != null && favoriteStoreDetails.getTlc() != null) {
                if (store.getTlc().equalsIgnoreCase(
                        favoriteStoreDetails.getTlc())) {
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            result = i;
        }
        return result;
    }

    public ListView getListView() {
        return mListView;
    }

    public void hideAndShowClearBtn() {
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Updates the clear button only while the fragment is visible.
                if (WFMStoreLocatorListFragment.this.isVisible()) {
                    if (mSearchEditText.getText().toString().length() > 0)
                        mEditBoxClearButton.setVisibility(View.VISIBLE);
                    else
                        mEditBoxClearButton.setVisibility(View.GONE);
                }
            }


            public void beforeTextChanged(
                    CharSequence s, int start,
                    int count, int after) {
            }


            public void onTextChanged(
                    CharSequence s, int start,
                    int before, int count) {

            }
        };

        mSearchEditText.addTextChangedListener(tw);

        mEditBoxClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watchers, which then hide the clear button.
                mSearchEditText.setText("");
            }
        });
    }

    private void showNoStoreOrLocationLayout() {
        // Show the layout with the info text and the settings-launching button.
        TextView vTv = (TextView) mRootView.findViewById(R.id.nothing_found_tv);
        vTv.setVisibility(View.VISIBLE);

        Button vBtn = (Button) mRootView.findViewById(R.id.goto_settings_btn);
        vBtn.setVisibility(View.VISIBLE);
        vBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system application settings screen.
                startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
            }
        });
        mNoStoreOrLocationLayoutDisplaying = true;
    }

    private void hideNoStoreOrLocationLayout() {
        // Hide the layout with the info text and the settings-launching button.
        TextView vTv = (TextView) mRootView.findViewById(R.id.nothing_found_tv);
        vTv.setVisibility(View.GONE);

        Button vBtn = (Button) mRootView.findViewById(R.id.goto_settings_btn);
        vBtn.setVisibility(View.GONE);
        // Hides only the two views; the click listener set when they were shown stays on the
        // button.
        mNoStoreOrLocationLayoutDisplaying = false;
    }
}
