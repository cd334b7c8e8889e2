/*
 * Keeps the application context so that app-context code can reach app-wide resources.
 */
package com.amazon.mobile.mash.appcontext;

import android.content.Context;

/**
 * Gives the app context access to the application, whatever context it was made from.
 */
public class CapabilityManager {
    private final Context mApplicationContext;

    public CapabilityManager(final Context context) {
        // Holding the application context rather than the given one keeps an activity passed here
        // from being retained.
        mApplicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
