/*
 * Callbacks the tab listener uses to navigate and to learn which item is checked.
 */
package com.landeza.wholefoodsmarket.util;

import android.content.Intent;

public interface TabNavigationListenerDelegate {
    void navigateToSameTab();
    void navigateToDifferentTab(Intent intent);
    int getBottomNavigationBarItemId();
}
