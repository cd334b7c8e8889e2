/*
 * Reads a source group that a test stored in a private shared preferences file. An unset value, or
 * one that Strings.isNullOrEmpty accepts, reads as null, so callers need to check only for null.
 */
package com.amazon.mls.sushi.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.mls.core.util.Strings;

/**
 * Reads the source group that an automated test sets for the uploads of MLS. A test writes it in
 * the shared preferences {@value #SHARED_PREFERENCES_TEST}, key {@value #KEY_TEST_SOURCE_GROUP},
 * before MLS starts.
 */
public final class TestUtils {

    static final String SHARED_PREFERENCES_TEST = "com.amazon.mls.test.TestSP";
    static final String KEY_TEST_SOURCE_GROUP = "TEST_SOURCE_GROUP";

    private TestUtils() {
    }

    /**
     * @param context the context whose shared preferences are read
     * @return the test source group, or null when none is set
     */
    public static String getTestSourceGroup(final Context context) {
        // MODE_PRIVATE opens the app's own preferences file, so the test must write the value from
        // within the same app.
        final SharedPreferences preferences =
                context.getSharedPreferences(SHARED_PREFERENCES_TEST, Context.MODE_PRIVATE);
        // With a null default, a missing key yields null instead of throwing.
        final String sourceGroup = preferences.getString(KEY_TEST_SOURCE_GROUP, null);
        return Strings.isNullOrEmpty(sourceGroup) ? null : sourceGroup;
    }
}
