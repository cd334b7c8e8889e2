/*
 * Static, stateless helpers for how an activity's window looks; the class can't be instantiated.
 */
package com.amazon.ihm.android.common.ui;

import android.app.Activity;
import android.view.View;

/**
 * UI helpers shared across the application.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Hides the status and navigation bars of the activity's window; a swipe from the edge shows
     * them for a moment.
     */
    public static void hideSystemChrome(Activity activity) {
        // The LAYOUT flags lay the content out as if the bars were hidden, so the content doesn't
        // resize when the bars appear or disappear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
