/*
 * Lets MASH ask the host app for its context and settings: debug mode, URL interception and an
 * extra user agent string. The factory holds the single instance.
 */
package com.amazon.mobile.mash;

import android.content.Context;

/**
 * What MASH needs to know about the application that hosts it; set through
 * {@link MASHApplicationFactory#setInstance(MASHApplication)}.
 */
public interface MASHApplication {

    /**
     * @return true to log everything and enable debug-only MASH behaviour
     */
    boolean isDebugEnabled();

    /**
     * The app-wide context, for work that must not depend on any one activity.
     */
    Context getApplicationContext();

    /**
     * @return true if MASH should intercept the URLs its web views load
     */
    boolean shouldInterceptUrls();

    /**
     * @return a string appended to the web view's user agent, or null for none
     */
    String getAppCustomUserAgent();
}
