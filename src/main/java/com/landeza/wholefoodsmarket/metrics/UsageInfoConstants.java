/*
 * Holds string constants for usage-info reporting: team name, site variant, hit type and page
 * action.
 */
package com.landeza.wholefoodsmarket.metrics;

public final class UsageInfoConstants {

    private UsageInfoConstants() {}

    // usage-info constants
    public static final String TEAM_NAME = "IHM-WFM";
    public static final String SITE_VARIANT = "Android";
    public static final String HIT_TYPE_PAGE_HIT = "pageHit";
    public static final String PAGE_ACTION_OPEN = "Open";
}
