/*
 * Triggers update checks and bundle loads at app launch and when the app returns from the
 * background, following the frequencies stored in SessionSharedPrefs. One instance is registered
 * for both activity and component callbacks: onTrimMemory marks the app as backgrounded, and
 * onActivityResumed acts on that mark and then clears it.
 */
package com.amazon.amazonbundlestoreandroid;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.amazon.amazonbundlestoreandroid.Constants.LoadBundleFrequency;
import com.amazon.amazonbundlestoreandroid.Constants.UpdateFrequency;
import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;

/**
 * This class is the callback for Activity Life Cycle changes.
 *
 */

class AbsActivityLifeCycleCallback implements  Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Set only by onTrimMemory when the UI is hidden, and cleared on every resume.
     */
    private boolean background;
    /**
     * Stays null until the first activity is created, so null marks the first launch in this
     * process.
     */
    private String activityName;
    private final AmazonBundleStoreUpdateManager updateManager;
    private final SessionSharedPrefs sessionSharedPrefs;

    AbsActivityLifeCycleCallback(@NonNull Context context) {
        updateManager = AmazonBundleStoreUpdateManager.getInstance(context);
        sessionSharedPrefs = SessionSharedPrefs.getInstance();
        background = false;
        activityName = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // On first launch, updates are checked unless the update frequency is MANUAL.
        if((activityName == null) && (sessionSharedPrefs.getUpdateFrequency() != UpdateFrequency.MANUAL)) {
            updateManager.checkForUpdates();
        }
        if(activityName == null){
            // Clears the load flag at launch, so a load on resume needs the flag to be set again
            // afterwards.
            sessionSharedPrefs.setShouldLoadBundle(false);
        }
        activityName = activity.getComponentName().getClassName();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        activityName = activity.getComponentName().getClassName();
        // Both checks require background, so switching between the app's own activities never
        // triggers them.
        if((background) && (sessionSharedPrefs.getUpdateFrequency() == UpdateFrequency.APP_RESUME)) {
            updateManager.checkForUpdates();
        }
        if((background) && sessionSharedPrefs.getLoadBundleFrequency() == LoadBundleFrequency.ON_APP_RESUME && sessionSharedPrefs.shouldLoadBundle()) {
            Utilities.printLog("load bundle getting called");
            updateManager.loadBundle();
        }
        // Cleared after both checks, since both read it.
        background = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }


    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
        // Android sends TRIM_MEMORY_UI_HIDDEN when all of the app's UI leaves the screen, which is
        // what marks a move to the background.
        if(level == TRIM_MEMORY_UI_HIDDEN){
            background = true;
        }
    }
}
