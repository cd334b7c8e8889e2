/*
 * Runs the account screen as a tab of the shared tabbed activity base, supplying its home route,
 * layout, fragment stack, menu item and metric names. Navigation passes through loadNativePage
 * before the superclass: a route containing the notification center route pushes a native
 * fragment, anything else goes to the superclass as a URL. onNewIntent lets the home tab's account
 * button bring an existing account screen back to its home page.
 */
package com.landeza.wholefoodsmarket.tabs;

import android.content.Intent;
import android.os.Bundle;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.push.NotificationCenterFragment;
import com.landeza.wholefoodsmarket.push.NotificationCenterMatcher;
import com.landeza.wholefoodsmarket.smash.SMASHTabbedActivity;
import com.landeza.wholefoodsmarket.util.RouteConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Account screen, opened from the header's account button, in the home tab. Its pages come from
 * the account route; the notification settings page is shown natively by
 * {@link NotificationCenterFragment}.
 */
public class AccountActivity extends SMASHTabbedActivity {

    /**
     * Intent extra set by the account buttons; an account screen brought to the front with it
     * shows its home page again.
     */
    public static final String SHOW_ACCOUNT_HOME_PAGE_KEY = "showAccountHomePage";

    private static final Logger LOGGER = LoggerFactory.getLogger(AccountActivity.class);

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest extras rather
        // than those the activity was first started with.
        setIntent(intent);
        // The extra defaults to false, so intents without it keep the current page.
        if (intent.getBooleanExtra(SHOW_ACCOUNT_HOME_PAGE_KEY, false)) {
            navigateToSameTab();
        }
    }

    /**
     * The notification settings route opens the native notification center instead of a page.
     */
    @Override
    public boolean loadNativePage(String cacheId) {
        // Matches by substring, so any cache id or URL that contains the notification center route
        // opens the native page; null never matches.
        if (cacheId != null && cacheId.contains(RouteConstants.PUSH_NOTIFICATION_CENTER_ROUTE)) {
            // The fragment is pushed with an empty bundle, so it gets no arguments from the route.
            stack.pushFragment(new NotificationCenterMatcher(), NotificationCenterFragment.class.getName(),
                    new Bundle());
            // true tells the caller the route was handled here and must not be loaded as a web
            // page.
            return true;
        }
        return false;
    }

    @Override
    public void pushUrlOntoStack(String url) {
        // Native pages take priority; only URLs loadNativePage turns down reach the superclass.
        if (!loadNativePage(url)) {
            super.pushUrlOntoStack(url);
        }
    }

    /**
     * Shows the error page over the notification center when its topics fail to load or update.
     */
    public void showErrorView() {
        // The notification center route is passed on so the error view is tied to that page.
        showErrorView(RouteConstants.PUSH_NOTIFICATION_CENTER_ROUTE);
    }

    @Override
    public String getHomeRoute() {
        return RouteConstants.ACCOUNT_ROUTE;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_account;
    }

    @Override
    protected int getNavigationMenuItemId() {
        // Returns the same menu item as the home tab, so the account screen keeps that item
        // selected in the navigation menu.
        return R.id.prime_code;
    }

    @Override
    protected int getWFMFragmentStack() {
        return R.id.account_stack;
    }

    @Override
    protected String getPageLoadMetric() {
        return "AccountPage";
    }

    @Override
    protected String getPageViewMetric() {
        return "AccountTabView";
    }

    @Override
    protected String getPageViewOfflineMetric() {
        return "AccountTabViewOffline";
    }

    @Override
    protected String getPageViewTimeMetric() {
        return "AccountTabViewTime";
    }
}
