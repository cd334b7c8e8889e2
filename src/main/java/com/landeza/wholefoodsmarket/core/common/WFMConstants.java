/*
 * Shared build settings and the string keys that screens use for extras, arguments and fragment
 * tags. A sender and a receiver must use the same constant for a value to get through.
 */
package com.landeza.wholefoodsmarket.core.common;

import com.landeza.wholefoodsmarket.core.R;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainConfig;

/**
 * Settings and the keys the app's screens pass each other.
 */
public final class WFMConstants {

    /** Which Janrain settings the app signs in with. */
    public static final WFMJanRainConfig.JUMP_CONFIG JANRAIN_JUMP_CONFIG = WFMJanRainConfig.JUMP_CONFIG.PRODUCTION;

    /** The Tag Manager container used until a newer one is loaded. */
    public static final int DEFAULT_BINARY_CONTAINER_ASSET = R.raw.gtm_default_container;

    /** Tags of the offline alerts. */
    public static final String RECIPE_FAV_RESULT_OFFLINE_TAG = "RECIPE_FAV_RESULT_OFFLINE_ALERT";
    /**
     * Both tags name their alert fragment, so that showNetworkErrorDialog's check on the fragment
     * tag sees an alert that is already on screen.
     */
    public static final String RECIPE_FLAG_COMMENT_OFFLINE_TAG = "FLAG_COMMENT_OFFLINE_ALERT";

    /** Keys of the extras and arguments of the recipe and comment screens. */
    public static final String RECIPE_LATEST_PODS = "RECIPE_LATEST_PODS";
    /**
     * Extras of the comment screen: the recipe object and the id of the comment it concerns.
     */
    public static final String COMMENT_ACTIVITY_RECIPE_DO = "COMMENT_ACTIVITY_RECIPE_DO";
    public static final String COMMENT_ACTIVITY_COMMENT_DO_ID = "COMMENT_ACTIVITY_COMMENT_DO_ID";
    /**
     * Keys of the comment list: the list to populate, whether the screen writes a reply, and the
     * comment's owner.
     */
    public static final String COMMENTS_LIST_POPULATE_LIST = "COMMENTS_LIST_POPULATE_LIST";
    public static final String IS_COMMENT_REPLY = "IS_COMMENT_REPLY";
    public static final String COMMENT_OWNER = "COMMENT_OWNER";

    private WFMConstants() {
    }
}
