package com.amazon.mobile.mash.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Carries the time a navigation started (the user's click) from one screen to the next, in an
 * intent or in fragment arguments.
 */
public final class MASHNavigationTimeUtil {
    private static final String NAVIGATION_START_TIME = "mashNavigationStartTime";
    private static final String CSM_APP_START = "mashCSMAppStart";

    private MASHNavigationTimeUtil() {
    }

    public static void putNavigationStartTime(final Bundle bundle, final long navigationStartTime) {
        if (bundle != null) {
            bundle.putLong(NAVIGATION_START_TIME, navigationStartTime);
        }
    }

    /**
     * @return the start time stored in the intent, or 0 if there is none; it is removed so a
     *         later screen does not reuse it
     */
    public static long getAndRemoveNavigationStartTime(final Intent intent) {
        if (intent == null) {
            return 0L;
        }
        final long time = intent.getLongExtra(NAVIGATION_START_TIME, 0L);
        intent.removeExtra(NAVIGATION_START_TIME);
        return time;
    }

    /**
     * @return the start time stored in the bundle, or 0 if there is none; it is removed
     */
    public static long getAndRemoveNavigationStartTime(final Bundle bundle) {
        if (bundle == null) {
            return 0L;
        }
        final long time = bundle.getLong(NAVIGATION_START_TIME, 0L);
        bundle.remove(NAVIGATION_START_TIME);
        return time;
    }

    /**
     * Marks the intent's navigation as one that included the app's start.
     */
    public static void putCSMAppStart(final Intent intent) {
        intent.putExtra(CSM_APP_START, true);
    }
}
