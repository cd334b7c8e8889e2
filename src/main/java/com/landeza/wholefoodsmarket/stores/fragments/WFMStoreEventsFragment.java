/*
 * Shows the upcoming events of one store in a list or a header grid, whichever the inflated layout
 * contains. newInstance puts the store into the arguments, and onCreate reads it and builds the
 * broadcast manager, data manager and receiver. onCreateView inflates the layout.
 * onActivityCreated adds a header with the store name and a change-store link, then loads the
 * store's events from the local database and binds them. While the fragment is resumed, a local
 * broadcast announcing new event data makes the receiver reread the events and bind them again.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMEvent;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.adapters.StoreEventsListAdapter;
import com.landeza.wholefoodsmarket.stores.customviews.HeaderGridView;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreEventDataManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Implements the adapter's offline-share callback, so a share tried without network shows a dialog
 * through this fragment's child fragment manager.
 */
public class WFMStoreEventsFragment extends WFMBaseFragment implements StoreEventsListAdapter.WFMShareOfflineListener {
    private static final String TAG = WFMStoreEventsFragment.class.getSimpleName();

    private LocalBroadcastManager mLocalBroadcastManager;
    private StoreEventsReceiver mWFMStoreEventsListReceiver;

    private View mWFMStoreEventsFragmentView;

    private WFMStore mWfmStore;

    /**
     * The events currently bound. They are replaced on first load and on each broadcast, and may
     * be null or empty; bindEvents treats both cases alike as no events.
     */
    private List<WFMEvent> mEventList;

    public static final int STORE_EVENT_REQUEST_CODE = 1991;
    public static final int STORE_EVENT_SPECIAL_REQUEST_CODE = 1992;
    public static String mStoreEventShareText;

    private WFMStoreEventDataManager mWFMStoreEventDataManager;

    ListView mEvents_lv;
    HeaderGridView mWFMGridView;
    /**
     * Empty-state view shared across bindEvents calls for one view hierarchy. onActivityCreated
     * resets it to null so a new hierarchy gets a fresh one. Which layout it holds depends on the
     * branch that first inflated it.
     */
    private View mEmptyEventsView;

    /**
     * Populate list of events accordingly
     */
    private void bindEvents() {

        // A new adapter is built from the current mEventList on every call, so a rebind fully
        // replaces what was shown.
        StoreEventsListAdapter eventsListAdapter = new StoreEventsListAdapter(getActivity(), this, mEventList);

        // The grid is checked first. In the grid the empty view goes in as a header, while the
        // list branch below adds it as a footer.
        if (mWFMGridView != null) {

            // This view is inflated once per list and reused, so the removeHeaderView below
            // matches the view added on an earlier call.
            if (mEmptyEventsView == null) {
                mEmptyEventsView = getActivity().getLayoutInflater().inflate(R.layout.store_events_noevents_footer, null);
            }
            final View footerView = mEmptyEventsView;

            // Removing before adding keeps exactly one copy of the empty view when bindEvents runs
            // again with still no events, for example after a broadcast. When there are events,
            // the view is only removed.
            if (mEventList == null || mEventList.size() == 0) {
                mWFMGridView.removeHeaderView(footerView);
                mWFMGridView.addHeaderView(footerView);
            } else {
                if (footerView != null) {
                    mWFMGridView.removeHeaderView(footerView);
                }
            }
            mWFMGridView.setAdapter(eventsListAdapter);
            // Posted to the UI thread after the adapter is set, so the relayout runs with the new
            // data in place.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWFMGridView.forceLayout();
                }
            });
        } else {

            if (mEmptyEventsView == null) {
                mEmptyEventsView = getActivity().getLayoutInflater().inflate(R.layout.store_event_list_empty_item, null);
            }
            final View footerView = mEmptyEventsView;

            if (mEventList == null || mEventList.size() == 0) {
                mEvents_lv.removeFooterView(footerView);
                mEvents_lv.addFooterView(footerView);
            } else {
                if (footerView != null) {
                    mEvents_lv.removeFooterView(footerView);
                }
            }
            mEvents_lv.setAdapter(eventsListAdapter);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEvents_lv.deferNotifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Method to set events table from Local db
     */
    private void getEventsList() {
        try {
            // A new data manager replaces the one built in onCreate, and the receiver later uses
            // this one. mWfmStore must be set, as newInstance arranges.
            mWFMStoreEventDataManager = new WFMStoreEventDataManager(getActivity());
            mEventList = mWFMStoreEventDataManager.getStoreEvents(mWfmStore.getTlc());
            bindEvents();
        } catch (SQLException e) {
            // On a database error the exception is only logged and bindEvents is skipped, so no
            // adapter is set.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Stores the title and the serializable store under the keys that onCreate reads. Later steps
     * dereference the store, so it must not be null.
     */
    public static WFMStoreEventsFragment newInstance(String title, WFMStore storeDetails) {
        WFMStoreEventsFragment fragment = new WFMStoreEventsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("Storedetails", storeDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEvents_lv = (ListView) mWFMStoreEventsFragmentView
                .findViewById(R.id.lstStoreEvents);
        mWFMGridView = (HeaderGridView) mWFMStoreEventsFragmentView
                .findViewById(R.id.gvStoreEvents);
        // Cleared so bindEvents inflates a new empty view for this view hierarchy instead of
        // reusing one attached to an earlier list or grid.
        mEmptyEventsView = null;


        final RelativeLayout headerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.store_events_list_header, null);
        TextView storeTV = (TextView) headerView.findViewById(R.id.tvStoreName);
        storeTV.setText(mWfmStore.getName());
        headerView.setOnClickListener(null);

        TextView changeStoreTV = (TextView) headerView.findViewById(R.id.tvChangeStore);
        changeStoreTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Changing store needs network. When offline, a dialog keyed by the given string
                // is shown instead.
                if (WFMUtils.isNetworkAvailable(getActivity())) {
                    showStoreFragment();
                } else {
                    WFMUtils.showNetworkErrorDialog("STORE_LINK_OFFLINE_ALERT", getActivity(), getChildFragmentManager());
                }

            }
        });

        // The header goes on the list when the layout has one, otherwise on the grid. This happens
        // before getEventsList sets an adapter.
        if (mEvents_lv != null) {
            mEvents_lv.addHeaderView(headerView);
        } else {
            mWFMGridView.addHeaderView(headerView);
        }
        getEventsList();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The store must be present here, because onActivityCreated, getEventsList and onStart
            // all dereference it.
            mWfmStore = (WFMStore) getArguments().getSerializable("Storedetails");

        }
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mWFMStoreEventDataManager = new WFMStoreEventDataManager(getActivity());
        mWFMStoreEventsListReceiver = new StoreEventsReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the earlier root view is detached from its old parent before a new one is
        // inflated.
        if (mWFMStoreEventsFragmentView != null) {
            ViewGroup parent = (ViewGroup) mWFMStoreEventsFragmentView.getParent();
            if (parent != null) {
                parent.removeView(mWFMStoreEventsFragmentView);
            }
        }
        try {
            mWFMStoreEventsFragmentView = inflater.inflate(R.layout.fragment_store_events, container, false);
        } catch (InflateException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        updateHeader(1, "EVENTS");
        return mWFMStoreEventsFragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts rebind the events only while the
        // fragment is resumed.
        mLocalBroadcastManager.unregisterReceiver(mWFMStoreEventsListReceiver);
    }

    @Override
    public void onResume() {
        // Setup a receiver to detect new store events
        IntentFilter iFilter = new IntentFilter();
        // The receiver compares against this same action string, so the two must change together.
        iFilter.addAction("com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_READY");

        mLocalBroadcastManager.registerReceiver(mWFMStoreEventsListReceiver, iFilter);

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        WFMApptentiveEventManager.getInstance().setApptentiveScreen("Events");
        //Analytics screen Event
        WFMScreenMetaData metaData = new WFMScreenMetaData("Store Events", "Store");
        metaData.addJanrainId();
        metaData.addSelectedStore();
        // The store code is sent as the content detail of the screen event.
        metaData.addContentDetail(mWfmStore.getTlc());
        WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), metaData);
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Catches intents that finished with new data on the store events
     */
    private class StoreEventsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    "com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_READY")) {
                try {
                    // Rereads through readStoreEventsFromDB rather than getStoreEvents, which the
                    // first load uses. LocalBroadcastManager delivers on the main thread, so
                    // bindEvents runs there.
                    mEventList = mWFMStoreEventDataManager.readStoreEventsFromDB(mWfmStore.getTlc());
                    bindEvents();
                } catch (SQLException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    @Override
    public void showOfflineAlert() {
        // Called by the adapter when sharing an event needs network that is not available.
        WFMUtils.showNetworkErrorDialog("SHARE_OFFLINE_ALERT", getActivity(), getChildFragmentManager());
    }
}
