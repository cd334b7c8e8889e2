/*
 * Holds the string constants used as log tags, all beginning with the same prefix.
 */
package com.amazon.amazonbundlestoreandroid.util;

public final class LogTags {

    //UIToolkitReact tags
    public static final String UITOOLKIT_RCT = "UIToolkitReact";
    /**
     * Has the same value as UITOOLKIT_RCT, so entries logged under either constant carry the same
     * tag.
     */
    public static final String DEFAULT = "UIToolkitReact";
    public static final String UPDATER = "UIToolkitReactUpdater";
    public static final String OFFLINE_MODE = "UIToolkitReactOffline";

    protected LogTags() { /* Hide */ }
}
