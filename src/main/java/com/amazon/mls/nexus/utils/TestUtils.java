/*
 * Reads the test source group once, at construction, and answers from that value, so a setting
 * changed later isn't seen by this instance.
 */
package com.amazon.mls.nexus.utils;

import android.content.Context;

/**
 * Tells whether MLS runs under an automated test, which names the source group that its uploads
 * go to instead of the application's one.
 */
public class TestUtils {

    private final String testSourceGroup;

    /**
     * @param context the context whose test settings are read
     */
    public TestUtils(final Context context) {
        // Delegates to the sushi helper of the same simple name, which is why the call is fully
        // qualified.
        this.testSourceGroup = com.amazon.mls.sushi.internal.util.TestUtils.getTestSourceGroup(context);
    }

    /**
     * @return true if a test source group is set
     */
    public boolean isUnderTest() {
        return testSourceGroup != null;
    }

    /**
     * @return the test source group, or null when not under test
     */
    public String getTestSourceGroup() {
        return testSourceGroup;
    }
}
