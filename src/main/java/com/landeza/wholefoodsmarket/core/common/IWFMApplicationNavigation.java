package com.landeza.wholefoodsmarket.core.common;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity that hosts the app's fragments: its menus, its navigation drawer,
 * and the cards and frames fragments are shown in.
 */
public interface IWFMApplicationNavigation {

    void closeGlobalMenu();

    void closeNavigationDrawer();

    void openNavigationDrawer();

    /** Does what a tapped content pod asks for (opens a recipe, a guide, a link...). */
    void performPodAction(Object podData);

    void showCard(Fragment fragment, String tag);

    void showCustomCard(Fragment fragment, String tag, int width);

    void showFrameInContentLayout(Fragment fragment, String tag);

    void showFrameInContentLayout(Fragment fragment, String tag, int enterAnimation, int exitAnimation);

    void showGlobalMenu();

    void showHomeFragment();

    void showStoreFragment();

    /** Sets the header: its mode (which icons it shows) and its title. */
    void updateHeader(int mode, String title);
}
