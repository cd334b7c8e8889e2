/*
 * Base for the bottom-tab screens: each subclass supplies its layout, fragment-stack view and
 * selected menu item, and this class wires the stack, the navigation bar and the tab listener
 * together. On creation the tab's home route is pushed, and then any route carried by an app-link
 * intent is pushed on top of it. A URL that belongs to another tab starts that tab's activity
 * instead of growing this stack. The activity listens on the application event bus from its first
 * start until it is destroyed, and refresh or sign-in events empty the stack and reload the home
 * route.
 */
package com.landeza.wholefoodsmarket.smash;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.WFMFragmentStack;
import com.landeza.wholefoodsmarket.applinks.AppLinkUtils;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.RouteConstants;
import com.landeza.wholefoodsmarket.util.TabNavigationListener;
import com.landeza.wholefoodsmarket.util.TabNavigationListenerDelegate;

import org.greenrobot.eventbus.Subscribe;

public abstract class SMASHTabbedActivity extends WFMSmashActivity implements  TabNavigationListenerDelegate {

    public static final String INTENT_DATA = "wholefoodsmarket://SMASHTabbedActivity";

    public ProgressBar spinner;
    protected BottomNavigationView navigationView;
    protected TabNavigationListener tabNavigationListener;

    protected abstract int getContentViewId();
    protected abstract int getNavigationMenuItemId();
    protected abstract int getWFMFragmentStack();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById lookups below.
        setContentView(getContentViewId());

        spinner = (ProgressBar) findViewById(R.id.spinner);
        stack = (WFMFragmentStack) findViewById(getWFMFragmentStack());
        // The stack needs the fragment manager before the first push.
        stack.setFragmentManager(getSupportFragmentManager());
        stack.pushFragment(getHomeRoute());

        navigationView = (BottomNavigationView) findViewById(R.id.navigation);
        tabNavigationListener = new TabNavigationListener(this, this, navigationView, metricsFactory, clickstreamMetricsHelper);
        navigationView.setOnNavigationItemSelectedListener(tabNavigationListener);
        tabNavigationListener.configureTabs();
        handleAppLinkRoute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, and EventBus rejects registering
        // the same subscriber twice, hence the check.
        if(!WFMApplication.wfmInstance.getEventBus().isRegistered(this)) {
            WFMApplication.wfmInstance.getEventBus().register(this);
        }
        tabNavigationListener.updateNavigationBarState();
    }

    /**
     * Disable animation when switching between tabs
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load start time is reset only when pageExistsInStack reports false.
        if (!pageExistsInStack()) {
            this.setLoadStartTime();
        }

        // The Welcome Screen should not be visible after the User has reached a tab.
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

    public void navigateToSameTab(){
        // Nothing is pushed once the activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            stack.pushFragment(getHomeRoute());
        }
    }

    public void navigateToDifferentTab(Intent intent) {
        startActivityIfNeeded(intent, 0);
    }

    public int getBottomNavigationBarItemId() {
        return getNavigationMenuItemId();
    }

    public void pushUrlOntoStack(String url) {
        // For example, a url that contains one of the TABBED_ROUTES keys starts the intent for
        // that key's tab and returns; only a url matching no key is pushed onto this tab's stack.
        for (String tabRoute : RouteConstants.TABBED_ROUTES.keySet()) {
            if (url.contains(tabRoute)) {
                startActivityIfNeeded(getTabIntent(RouteConstants.TABBED_ROUTES.get(tabRoute)), 0);
                return;
            }
        }

        stack.pushFragment(url);
    }

    @Subscribe
    public void onRefreshFragmentStackEvent( Events.RefreshFragmentStackEvent event ) {
        resetStack();
    }

    @Subscribe
    public void onSignInEvent( Events.SignInEvent event ) {
        resetStack();
    }

    private void resetStack() {
        // Empty the stack before pushing the home route again
        stack.emptyStack();

        // The metric and the load-started flag are set before the push, so the new home page load
        // is tracked from its start.
        recordPageViewClickstreamMetric("LoadStart");
        setLoadStarted(true);

        stack.pushFragment(getHomeRoute());
    }

    protected void handleAppLinkRoute() {
        String initialRoute = AppLinkUtils.getRouteFromIntent(getIntent());
        // Null means the intent carried no app-link route, which leaves only the home route on the
        // stack.
        if (initialRoute != null) {
            stack.pushFragment(initialRoute);
        }
    }
}
