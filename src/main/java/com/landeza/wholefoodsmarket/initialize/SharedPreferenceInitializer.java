/*
 * Brings the stored preference version up to date on launch, and wipes the default shared
 * preferences when the stored version is 0.
 */
package com.landeza.wholefoodsmarket.initialize;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.landeza.wholefoodsmarket.util.DataStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upgrades the shared preferences to the current preference version, clearing them
 * when no version has been stored yet.
 */
public class SharedPreferenceInitializer implements Initializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(SharedPreferenceInitializer.class);
    private Context context;

    public SharedPreferenceInitializer(final Context context) {
        this.context = context;
    }

    @Override
    public void initialize(final InitializerCallback callback) {
        LOGGER.debug("Initializing shared preferences.");
        int preferenceVersion = DataStore.getInt("prefVersion");

        // Runs only when the stored version is behind the current one, so once the version is
        // written below, later launches skip this block.
        if (preferenceVersion < DataStore.CURRENT_PREFERENCE_VERSION) {
            switch (preferenceVersion) {
                // Example: a stored 0 clears every default preference, commits synchronously, then
                // falls through to the empty default; any other older version changes nothing but
                // the stored number.
                case 0:
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.clear();
                    editor.commit();
                default: {

                }
            }

            DataStore.putInt("prefVersion", DataStore.CURRENT_PREFERENCE_VERSION);
        }

        LOGGER.debug("Shared preferences initialized.");
        callback.onComplete();
    }

    @Override
    public boolean isOneTime() {
        return true;
    }

}
