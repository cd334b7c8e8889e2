package com.amazon.mobile.mash.urlrules;

/**
 * How a navigation in a MASH web view came about.
 */
public enum NavigationType {
    /** The app loaded the URL from code. */
    INITIAL_LOAD,
    /** The user followed a link or the page navigated. */
    USER_NAV,
    /** The server redirected a load that was still in flight. */
    REDIRECT
}
