/*
 * Activity lifecycle callbacks that hide the system chrome through UiUtils each time an activity
 * is resumed.
 */
package com.amazon.ihm.android.common.ui;

import android.app.Activity;

import com.amazon.ihm.android.common.DefaultActivityLifecycleCallbacks;

/**
 * Activity.LifecycleCallbacks to keep the UI correct
 */
public class UiHidingLifecycleCallbacks extends DefaultActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        UiUtils.hideSystemChrome(activity);
    }

}
