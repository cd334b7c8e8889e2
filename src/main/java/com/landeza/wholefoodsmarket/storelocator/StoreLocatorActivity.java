/*
 * Lists the stores that StoreManager already holds, one row per store showing its name and
 * address. Choosing a row passes that store to StoreManager.selectStore and closes the screen. The
 * list is read once, in onCreate, so stores loaded later by updateStores do not appear until the
 * screen is created again. When the list is empty the empty view shows instead.
 */
package com.landeza.wholefoodsmarket.storelocator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.client.mas.stores.model.StoreModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Store locator screen, opened by the store selector instead of the store-selector page while
 * FeatureManager.isStoreLocatorEnabled() is on. It lists the stores that {@link StoreManager} has
 * loaded, one row each (name, address); choosing one makes it the customer's store and closes the
 * screen.
 */
public class StoreLocatorActivity extends AppCompatActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(StoreLocatorActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_locator);

        // getStores() reads the Kotlin stores property as it is at this moment.
        final StoreManager storeManager = WFMApplication.wfmInstance.appComponent.getStoreManager();
        ListView storeList = findViewById(R.id.store_locator_list);
        // The ListView shows this view whenever the adapter has no items.
        storeList.setEmptyView(findViewById(R.id.store_locator_empty));
        // getView is overridden because each row is a layout with two text views.
        storeList.setAdapter(new ArrayAdapter<StoreModel>(this, R.layout.element_store_locator_list_item,
                storeManager.getStores()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when the list supplies one, and inflates a new one
                // otherwise.
                View view = convertView != null
                        ? convertView
                        : LayoutInflater.from(getContext())
                                .inflate(R.layout.element_store_locator_list_item, parent, false);
                StoreModel store = getItem(position);
                ((TextView) view.findViewById(R.id.store_locator_store_name)).setText(store.getName());
                ((TextView) view.findViewById(R.id.store_locator_store_address)).setText(store.getAddress());
                return view;
            }
        });
        storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the adapter's item, the same StoreModel that the row shows.
                StoreModel store = (StoreModel) parent.getItemAtPosition(position);
                LOGGER.debug("Store {} chosen in the store locator", store.getBu());
                // Saves the bu through CustomerStoreManager, which also prefetches the store's
                // details and posts a change event if the store differs.
                storeManager.selectStore(store);
                // The screen closes right after the choice and returns nothing to its caller.
                finish();
            }
        });
    }
}
