/*
 * Base activity for bottom-navigation tabs whose content lives in a fragment stack. onCreate
 * inflates the subclass layout and seeds the stack with the home route. It then wires a
 * TabNavigationListener to the navigation bar and finally pushes any app-link route on top. While
 * the activity exists it stays registered on the application event bus, and refresh or sign-in
 * events rebuild the stack from the home route. pushUrlOntoStack sends URLs that match a tabbed
 * route to that tab's activity instead of pushing them here.
 */
package com.landeza.wholefoodsmarket;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.widget.ProgressBar;

import com.landeza.wholefoodsmarket.applinks.AppLinkUtils;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.RouteConstants;
import com.landeza.wholefoodsmarket.util.TabNavigationListener;
import com.landeza.wholefoodsmarket.util.TabNavigationListenerDelegate;

import org.greenrobot.eventbus.Subscribe;

/**
 * An {@link WFMTabActivity} class for tabs that use SMASH
 */
public abstract class SMASHTabbedActivity extends WFMSmashActivity implements TabNavigationListenerDelegate {

    protected ProgressBar spinner;
    protected BottomNavigationView navigationView;
    protected TabNavigationListener tabNavigationListener;

    public static final String INTENT_DATA = "wholefoodsmarket://SMASHTabbedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewId());
        spinner = findViewById(R.id.spinner);

        // The stack must be found and given the fragment manager before any push; the home route
        // is pushed first so it sits at the bottom.
        stack = findViewById(getWFMFragmentStack());
        stack.setFragmentManager(getSupportFragmentManager());
        stack.pushFragment(getHomeRoute());

        navigationView = findViewById(R.id.navigation);
        // This activity is passed in and implements the TabNavigationListenerDelegate callbacks
        // defined below.
        tabNavigationListener = new TabNavigationListener(this, this,
                navigationView, metricsFactory, clickstreamMetricsHelper);

        navigationView.setOnNavigationItemSelectedListener(tabNavigationListener);
        tabNavigationListener.configureTabs();

        // Runs last so an app-link page lands above the home route rather than under it.
        handleAppLinkRoute();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, but unregistering happens only in
        // onDestroy; the guard avoids EventBus rejecting a second registration.
        if (!WFMApplication.wfmInstance.getEventBus().isRegistered(this)) {
            WFMApplication.wfmInstance.getEventBus().register(this);
        }

        tabNavigationListener.updateNavigationBarState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zero animation resources turn off the transition when leaving this tab.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The load timer is restarted only when the home route is not yet in the stack, that is,
        // when a fresh load is pending.
        if (!pageExistsInStack()) {
           setLoadStartTime();
        }

        // Write this preference to indicate that the welcome screens have been completed
        DataStore.putBoolean("welcomeScreenCompleted", true);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WFMApplication.wfmInstance.getEventBus().unregister(this);
    }

    @Override
    public void navigateToSameTab() {
        // Guards against pushing fragments while the activity is being torn down.
        if (!isFinishing() && (!isDestroyed())) {
            stack.pushFragment(getHomeRoute());
        }
    }

    @Override
    public void navigateToDifferentTab(final Intent intent) {
        // Request code 0; the tab intent built by getTabIntent reorders an existing instance to
        // the front.
        startActivityIfNeeded(intent, 0);
    }

    @Override
    public int getBottomNavigationBarItemId() {
        return getNavigationMenuItemId();
    }

    @Override
    public void pushUrlOntoStack(String url) {
        // Substring match, checked in key iteration order: the first key contained in url launches
        // that tab's activity and nothing is pushed on this stack.
        for (String singularRoute : RouteConstants.TABBED_ROUTES.keySet()) {
            if (url.contains(singularRoute)) {
                startActivityIfNeeded(getTabIntent(RouteConstants.TABBED_ROUTES.get(singularRoute)), 0);
                return;
            }
        }

        stack.pushFragment(url);
    }

    @Subscribe
    public void onRefreshFragmentStackEvent(Events.RefreshFragmentStackEvent event){
        resetStack();
    }

    @Subscribe
    public void onSignInEvent(Events.SignInEvent event){
        resetStack();
    }

    /**
     * Empties the stack, records LoadStart and sets loadStarted before pushing the home route, so
     * the new load is tracked like a first load from onStart.
     */
    private void resetStack() {
        stack.emptyStack();
        recordPageViewClickstreamMetric("LoadStart");
        setLoadStarted(true);
        stack.pushFragment(getHomeRoute());
    }

    /**
     * Subclasses supply the view id of their fragment stack, their navigation menu item id and
     * their layout id.
     */
    protected abstract int getWFMFragmentStack();
    protected abstract int getNavigationMenuItemId();
    protected abstract int getContentViewId();

    protected void handleAppLinkRoute() {
        String route = AppLinkUtils.getRouteFromIntent(getIntent());
        // A null route means the launching intent carries no app link, so the stack keeps only the
        // home route.
        if (route != null) {
            stack.pushFragment(route);
        }
    }
}
