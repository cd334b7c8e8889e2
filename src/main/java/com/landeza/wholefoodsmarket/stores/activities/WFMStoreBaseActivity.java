package com.landeza.wholefoodsmarket.stores.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;

/**
 * Base of the activities that host the store screens. The store details screen hands the user's
 * choices to its activity through these methods: the activity decides which screen shows a
 * store's events or sales, and how a store becomes the home store.
 */
public abstract class WFMStoreBaseActivity extends AppCompatActivity {

    /**
     * The user asked for the events of the store on screen.
     */
    public abstract void onEventsClick();

    /**
     * The user asked for the sale items of the store on screen.
     */
    public abstract void onSaleItemsClick();

    /**
     * Makes the store the home store.
     *
     * @param store the store to keep as the home store
     * @param isNearestStore true when the store was chosen for being the nearest one rather than by
     *            the user (the details screen passes false)
     * @param isSilent true to change the setting without telling the user (the details screen
     *            passes false)
     */
    public abstract void manageHomeStoreSetting(WFMStore store, boolean isNearestStore, boolean isSilent);
}
