/*
 * Relaunches an activity with the fragment it should show again. It passes the fragment as its
 * class name and arguments, not as the instance itself.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Activity helpers.
 */
public final class CommonUtils {

    /** Extras of a restarted activity: the class name and the arguments of the fragment it shows. */
    public static final String EXTRA_FRAGMENT_CLASS = "RESTART_FRAGMENT_CLASS";
    /**
     * The value stored under this key is the fragment's arguments Bundle, which may be null.
     */
    public static final String EXTRA_FRAGMENT_ARGUMENTS = "RESTART_FRAGMENT_ARGUMENTS";

    private CommonUtils() {
    }

    /**
     * Starts the activity again, naming the fragment it is to show; the caller finishes the old one.
     */
    public static void restartActivity(Activity activity, Fragment fragment) {
        // Targets the caller's own class, so the new activity is of the same type as the old one.
        Intent intent = new Intent(activity, activity.getClass());
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragment.getClass().getName());
        intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, fragment.getArguments());
        // CLEAR_TOP removes any activities stacked above an existing instance of this class in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
