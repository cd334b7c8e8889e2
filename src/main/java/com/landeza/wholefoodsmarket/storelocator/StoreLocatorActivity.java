package com.landeza.wholefoodsmarket.storelocator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.landeza.wholefoodsmarket.R;

/**
 * Store locator screen, opened by the store selector instead of the store-selector page while
 * FeatureManager.isStoreLocatorEnabled() is on.
 */
public class StoreLocatorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_locator);
    }
}
