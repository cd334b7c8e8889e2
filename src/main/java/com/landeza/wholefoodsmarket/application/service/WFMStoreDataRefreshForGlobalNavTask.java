/*
 * Recomputes the home store's sale item count and event count and saves both as strings in
 * preferences, at background priority. The store comes from WFMPreferencesUtils, and nothing runs
 * when there is no home store or its tlc is null. Each count is read from its own data manager
 * keyed by that tlc and saved on its own, so one failing lookup does not stop the other.
 */
package com.landeza.wholefoodsmarket.application.service;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMEvent;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreEventDataManager;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreFlyerDataManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Refreshes the sale item and event counts for the home store.
 */
public class WFMStoreDataRefreshForGlobalNavTask implements Runnable {

    private final String TAG = WFMStoreDataRefreshForGlobalNavTask.class.getName();

    private Context mContext;

    public WFMStoreDataRefreshForGlobalNavTask(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        WFMStoreFlyerDataManager storeSaleManager = new WFMStoreFlyerDataManager(mContext);
        WFMStoreEventDataManager storeEventManager = new WFMStoreEventDataManager(mContext);
        WFMPreferencesUtils preferencesUtils = WFMPreferencesUtils.getInstance(mContext);
        WFMStore homeStore = preferencesUtils.getHomeStore();

        if (homeStore != null && homeStore.getTlc() != null) {
            // Get sale items for the selected home store. Sale items depend on the selected store
            int countSaleItems = -1;
            // countSaleItems starts at -1 to mark a failed lookup; only counts of zero or more are
            // saved, so an SQLException keeps the previously stored value.
            try {
                countSaleItems = storeSaleManager.getSaleItemNo(homeStore.getTlc());
            } catch (SQLException e) {
                Log.e(TAG, "Error retrieving sale count", e);
            }
            if(countSaleItems >= 0) {
                preferencesUtils.setWFMSaleItemsNos(String.valueOf(countSaleItems));
            }

            // Get store events for the selected home store. Store events depend on the selected store
            List<WFMEvent> storeEvents = null;
            // storeEvents stays null when the lookup throws, which leaves the stored event count
            // unchanged; otherwise only the list size is saved, so three events store "3".
            try {
                storeEvents = storeEventManager.getStoreEvents(homeStore.getTlc());
            } catch (SQLException e) {
                Log.e(TAG, "Error retrieving store event count", e);
            }
            if (storeEvents != null) {
                preferencesUtils.setWFMEventsDetails(String.valueOf(storeEvents.size()));
            }

        }
    }
}
