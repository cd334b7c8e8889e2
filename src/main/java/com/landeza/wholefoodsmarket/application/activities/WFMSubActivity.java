/*
 * Implements IWFMApplicationNavigation for screens with a single fragment container. Every request
 * to show a fragment goes through showFragment, which replaces the container's content and stacks
 * every fragment but the first. Requests for parts of the main screen simply finish() this
 * activity. Subclasses supply the container id and must set a layout holding that container before
 * showing a fragment.
 */
package com.landeza.wholefoodsmarket.application.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.landeza.wholefoodsmarket.application.fragments.WFMFavoritesFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMNewShoppingListFragment;
import com.landeza.wholefoodsmarket.core.common.IWFMApplicationNavigation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A screen opened over the main screen that shows the older app's fragments in one container.
 * The fragments navigate through it as they do through the main screen: a shown card or frame
 * replaces the container's fragment (back returns to it); the menu, the drawer, home and the
 * stores live on the main screen, so asking for them closes this screen and returns there.
 */
public abstract class WFMSubActivity extends AppCompatActivity implements IWFMApplicationNavigation {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMSubActivity.class);

    /** The id of the container the fragments are shown in. */
    protected abstract int getContainerId();

    /** Shows the fragment in the container; the first one is not put on the back stack. */
    protected void showFragment(Fragment fragment, String tag) {
        // The container is empty only for the first fragment; leaving that one off the back stack
        // makes back from it close the screen rather than show an empty container.
        boolean first = getSupportFragmentManager().findFragmentById(getContainerId()) == null;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment, tag);
        if (!first) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Override
    public void closeGlobalMenu() {
        // There is nothing to close here; the call is only logged.
        LOGGER.debug("{} has no global menu to close", getClass().getSimpleName());
    }

    @Override
    public void closeNavigationDrawer() {
        LOGGER.debug("{} has no navigation drawer to close", getClass().getSimpleName());
    }

    @Override
    public void openNavigationDrawer() {
        finish();
    }

    @Override
    public void performPodAction(Object podData) {
        // The pod data is only logged; finishing returns the user to the screen below.
        LOGGER.info("{} leaves the pod action to the main screen: {}", getClass().getSimpleName(), podData);
        finish();
    }

    @Override
    public void showCard(Fragment fragment, String tag) {
        showFragment(fragment, tag);
    }

    @Override
    public void showCustomCard(Fragment fragment, String tag, int width) {
        // The width is not used; the card fills the container like any other fragment.
        showFragment(fragment, tag);
    }

    @Override
    public void showFrameInContentLayout(Fragment fragment, String tag) {
        showFragment(fragment, tag);
    }

    @Override
    public void showFrameInContentLayout(Fragment fragment, String tag, int enterAnimation, int exitAnimation) {
        // The animations are not used; this is the same replace as the two-argument form.
        showFragment(fragment, tag);
    }

    @Override
    public void showGlobalMenu() {
        finish();
    }

    @Override
    public void showFavoriteFragment() {
        // Shown over the current fragment and stacked, so back returns to it.
        showFragment(new WFMFavoritesFragment(), "favourites");
    }

    @Override
    public void showShoppingListFragment() {
        showFragment(new WFMNewShoppingListFragment(), "shopping list");
    }

    @Override
    public void showHomeFragment() {
        finish();
    }

    @Override
    public void showStoreFragment() {
        finish();
    }

    @Override
    public void updateHeader(int mode, String title) {
        // Only the title is used; the mode is ignored.
        setTitle(title);
    }
}
