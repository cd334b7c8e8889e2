/*
 * Keeps a lazily created, process-wide holder for the activity that the home tab opens. It starts
 * as PrimeCodeActivity and can be replaced through the setter. TabNavigationListener reads it on
 * every home tab tap.
 */
package com.landeza.wholefoodsmarket.util;

import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;

public class TabNavigationHelper {
    private static TabNavigationHelper instance = null;
    private Class homeTabTopActivity = null;

    public static TabNavigationHelper getInstance() {
        if (instance == null) {
            instance = new TabNavigationHelper();
            // default home tab activity
            instance.setHomeTabTopActivity(PrimeCodeActivity.class);
        }
        return instance;
    }

    public Class getHomeTabTopActivity() {
        return homeTabTopActivity;
    }

    public void setHomeTabTopActivity(Class homeTabTopActivity) {
        this.homeTabTopActivity = homeTabTopActivity;
    }
}
